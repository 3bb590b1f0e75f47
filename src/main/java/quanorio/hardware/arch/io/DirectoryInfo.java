package quanorio.hardware.arch.io;

import java.util.List;

/**
 * What a directory read gives: the files in directory order and the free space of the disk.
 */
public class DirectoryInfo {

    private final List<FileDescriptor> files;
    private final int spaceAvailable;

    public DirectoryInfo(List<FileDescriptor> files, int spaceAvailable) {
        this.files = files;
        this.spaceAvailable = spaceAvailable;
    }

    public List<FileDescriptor> getFiles() {
        return files;
    }

    /**
     * Free space in bytes, 254 data bytes per free block.
     */
    public int getSpaceAvailable() {
        return spaceAvailable;
    }
}
