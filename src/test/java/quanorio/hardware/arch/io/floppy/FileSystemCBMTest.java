/*
 * Gives each test a freshly formatted D64 image and checks how files added through FileSystemCBM
 * are laid out: their sector chains and the length byte of the last sector, the free space left,
 * refusal when the disk is full, and a directory that spills into another sector. Every file goes
 * through one helper that fills it with a size-dependent pattern, and a chain walker reads raw
 * sectors from the device.
 */
package quanorio.hardware.arch.io.floppy;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import quanorio.hardware.arch.io.FileDescriptor;

/**
 * The rules of the D64 format that adding files rests on, on a freshly formatted image.
 */
class FileSystemCBMTest {

    @TempDir
    Path tmp;
    private Path image;
    private DeviceEmul1541 floppy;
    private FileSystemCBM fscbm;

    @BeforeEach
    void format() throws Exception {
        // 174848 zero bytes is the size of a standard 35-track D64 image, which format then lays
        // out as an empty disk.
        image = Files.write(tmp.resolve("rules.d64"), new byte[174848]);
        floppy = new DeviceEmul1541();
        floppy.setLocalFile(image.toString());
        fscbm = new FileSystemCBM(floppy);
        fscbm.format("RULES", "ID");
        floppy.commit();
    }

    private byte[] add(String name, int size) {
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) {
            // The pattern depends on size, so files of different sizes hold different bytes and a
            // crossed chain shows up.
            data[i] = (byte) (i * 7 + size);
        }
        FileDescriptor fd = new FileDescriptor();
        fd.setFilename(name);
        fd.setFiletype((byte) -126);
        fscbm.addFile(fd, data);
        return data;
    }

    /**
     * The sector after the last one of the file's chain: its second byte.
     */
    private int lastSectorLength(FileDescriptor fd) {
        // Follows the track and sector link at the start of each block until the track byte is 0;
        // that block's second byte is the index of its last used byte.
        byte[] block = floppy.readSector((Integer) fd.getParam("TRACK"), (Integer) fd.getParam("SECTOR"));
        while (block[0] != 0) {
            block = floppy.readSector(block[0], block[1]);
        }
        return block[1] & 0xFF;
    }

    @Test
    void filesChainTheirSectors() {
        byte[] three = add("THREE", 600);
        byte[] two = add("TWO", 508);
        List<FileDescriptor> files = fscbm.readDirectory().getFiles();

        // 600 bytes take three sectors of 254 data bytes (254 + 254 + 92), so the size read back
        // is 3 × 254 = 762.
        assertEquals(762, files.get(0).getParam("FILESIZE"));
        assertArrayEquals(three, fscbm.getFile(files.get(0)));
        // 92 bytes in the last sector: the index of its last byte is 93
        assertEquals(93, lastSectorLength(files.get(0)));
        assertEquals(508, files.get(1).getParam("FILESIZE"));
        assertArrayEquals(two, fscbm.getFile(files.get(1)));
        // 508 bytes fill exactly two sectors, so the last one is full and its last byte sits at
        // index 255.
        assertEquals(255, lastSectorLength(files.get(1)));
        // The 3 + 2 sectors used leave 659 of the 664 free blocks.
        assertEquals((664 - 5) * 254, fscbm.readDirectory().getSpaceAvailable());
    }

    @Test
    void aDiskTooFullForAFileIsLeftAsItWas() throws Exception {
        // 168656 is 664 × 254, exactly the space a freshly formatted image reports.
        add("ALL", 168656);
        assertEquals(0, fscbm.readDirectory().getSpaceAvailable());
        byte[] full = Files.readAllBytes(image);

        // Not even one byte fits; after the failed add and a commit the file must still equal the
        // bytes read before.
        assertThrows(IllegalStateException.class, () -> add("ONE MORE", 1));
        floppy.commit();
        assertArrayEquals(full, Files.readAllBytes(image));
    }

    @Test
    void theDirectoryGrowsPastEightEntries() {
        // Nine entries are one more than a directory sector holds, so a second directory sector is
        // needed.
        for (int i = 0; i < 9; i++) {
            add("FILE " + i, 10);
        }
        // A new device on the same file reads the directory back from the image rather than
        // through the one that wrote it.
        DeviceEmul1541 reread = new DeviceEmul1541();
        reread.setLocalFile(image.toString());
        List<FileDescriptor> files = new FileSystemCBM(reread).readDirectory().getFiles();
        assertEquals(9, files.size());
        assertEquals("FILE 8", files.get(8).getFilename());

        // 18/1 links to a sector of track 18 that the BAM holds as used: 19 less 3 are free
        byte[] link = reread.readSector(18, 1);
        assertEquals(18, link[0]);
        assertEquals(16, reread.readSector(18, 0)[4 * 18]);
        // The link's sector byte must name the sector that holds the ninth entry.
        assertEquals(files.get(8).getParam("DIRSECTOR"), (int) link[1]);
    }
}
