package quanorio.hardware.arch.io.floppy;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import quanorio.hardware.arch.io.DirectoryInfo;
import quanorio.hardware.arch.io.FileDescriptor;

/**
 * CBM DOS file system of a 1541 disk: the BAM in track 18 sector 0, the directory as a chain of
 * sectors from track 18 sector 1 (8 entries of 32 bytes each), and every file as a chain of
 * sectors whose first two bytes link to the next one. addFile and renameFile write the image file
 * themselves; after format the caller commits the device.
 */
public class FileSystemCBM {

    private static final int DIRECTORY_TRACK = 18;
    /**
     * Indexed by the low 3 bits of the type byte.
     */
    private static final String[] FILE_TYPES = {"DEL", "SEQ", "PRG", "USR", "REL"};
    private static final byte PADDING = (byte) 0xA0;

    private final DeviceEmul1541 device;

    public FileSystemCBM(DeviceEmul1541 device) {
        this.device = device;
    }

    /**
     * Lists every used entry of the directory chain. Besides FILESIZE (blocks x 254) and FILETYPE,
     * each file gets TRACK and SECTOR, its first sector, and DIRTRACK, DIRSECTOR and DIRENTRY, where
     * its entry lies.
     */
    public DirectoryInfo readDirectory() {
        List<FileDescriptor> files = new ArrayList<>();
        int track = DIRECTORY_TRACK;
        int sector = 1;
        while (track != 0) {
            byte[] dir = device.readSector(track, sector);
            for (int entry = 0; entry < DeviceEmul1541.SECTOR_SIZE; entry += 32) {
                // Type 0 is an unused slot
                if (dir[entry + 2] != 0) {
                    FileDescriptor fd = new FileDescriptor();
                    fd.setFilename(readName(dir, entry + 5, 16));
                    fd.setFiletype(dir[entry + 2]);
                    fd.addParam("FILETYPE", FILE_TYPES[dir[entry + 2] & 0x07]);
                    fd.addParam("FILESIZE", ((dir[entry + 30] & 0xFF) | (dir[entry + 31] & 0xFF) << 8) * 254);
                    fd.addParam("TRACK", dir[entry + 3] & 0xFF);
                    fd.addParam("SECTOR", dir[entry + 4] & 0xFF);
                    fd.addParam("DIRTRACK", track);
                    fd.addParam("DIRSECTOR", sector);
                    fd.addParam("DIRENTRY", entry);
                    files.add(fd);
                }
            }
            track = dir[0] & 0xFF;
            sector = dir[1] & 0xFF;
        }

        // The free blocks of the directory track are kept for the directory
        byte[] bam = device.readSector(DIRECTORY_TRACK, 0);
        int blocksFree = 0;
        for (int t = 1; t <= DeviceEmul1541.TRACKS; t++) {
            if (t != DIRECTORY_TRACK) {
                blocksFree += bam[4 * t] & 0xFF;
            }
        }
        return new DirectoryInfo(files, blocksFree * 254);
    }

    /**
     * Follows the file's chain: 254 data bytes in each sector, and in the last one (next track 0)
     * the bytes up to the index its second byte holds.
     */
    public byte[] getFile(FileDescriptor fd) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        int track = (Integer) fd.getParam("TRACK");
        int sector = (Integer) fd.getParam("SECTOR");
        while (track != 0) {
            byte[] block = device.readSector(track, sector);
            track = block[0] & 0xFF;
            sector = block[1] & 0xFF;
            data.write(block, 2, track != 0 ? 254 : sector - 1);
        }
        return data.toByteArray();
    }

    public String getDriveName() {
        return readName(device.readSector(DIRECTORY_TRACK, 0), 0x90, 16);
    }

    /**
     * Writes a fresh BAM, every sector free but 18/0 and 18/1, and an empty directory. With id null
     * the disk keeps its ID, as CBM DOS's format without an ID does.
     */
    public void format(String name, String id) {
        byte[] oldBam = device.readSector(DIRECTORY_TRACK, 0);
        byte[] bam = new byte[DeviceEmul1541.SECTOR_SIZE];
        bam[0] = DIRECTORY_TRACK;
        bam[1] = 1;
        bam[2] = 0x41;
        for (int t = 1; t <= DeviceEmul1541.TRACKS; t++) {
            bam[4 * t] = (byte) DeviceEmul1541.getSectorsPerTrack(t);
            for (int s = 0; s < DeviceEmul1541.getSectorsPerTrack(t); s++) {
                bam[4 * t + 1 + s / 8] |= 1 << (s % 8);
            }
        }
        Arrays.fill(bam, 0x90, 0xAB, PADDING);
        writeName(bam, 0x90, name, 16);
        if (id != null) {
            writeName(bam, 0xA2, id, 2);
        } else {
            System.arraycopy(oldBam, 0xA2, bam, 0xA2, 2);
        }
        bam[0xA5] = '2';
        bam[0xA6] = 'A';
        allocate(bam, DIRECTORY_TRACK, 0);
        allocate(bam, DIRECTORY_TRACK, 1);
        device.writeSector(DIRECTORY_TRACK, 0, bam);

        byte[] dir = new byte[DeviceEmul1541.SECTOR_SIZE];
        dir[1] = (byte) 0xFF;
        device.writeSector(DIRECTORY_TRACK, 1, dir);
    }

    /**
     * Stores the data in free sectors off the directory track, then writes the entry (name, type
     * from fd, first sector, blocks) in the first unused slot of the directory; when every slot is
     * used, the directory's chain grows by a sector of track 18.
     *
     * @throws IllegalStateException when the disk or its directory has no room left; nothing is
     * written then
     */
    public void addFile(FileDescriptor fd, byte[] data) {
        byte[] bam = device.readSector(DIRECTORY_TRACK, 0);
        // An empty file still takes one block
        int blocks = Math.max(1, (data.length + 253) / 254);
        List<int[]> sectors = new ArrayList<>();
        for (int t = 1; t <= DeviceEmul1541.TRACKS && sectors.size() < blocks; t++) {
            for (int s = 0; t != DIRECTORY_TRACK && s < DeviceEmul1541.getSectorsPerTrack(t) && sectors.size() < blocks; s++) {
                if (isFree(bam, t, s)) {
                    sectors.add(new int[]{t, s});
                }
            }
        }
        if (sectors.size() < blocks) {
            throw new IllegalStateException("Not enough space on disk for " + fd.getFilename());
        }

        int dirTrack = DIRECTORY_TRACK;
        int dirSector = 1;
        byte[] dir = device.readSector(dirTrack, dirSector);
        int entry = 0;
        while (dir[entry + 2] != 0) {
            entry += 32;
            if (entry == DeviceEmul1541.SECTOR_SIZE) {
                entry = 0;
                boolean grow = dir[0] == 0;
                if (grow) {
                    dir[0] = DIRECTORY_TRACK;
                    dir[1] = (byte) takeFreeDirectorySector(bam);
                    device.writeSector(dirTrack, dirSector, dir);
                }
                dirTrack = dir[0] & 0xFF;
                dirSector = dir[1] & 0xFF;
                if (grow) {
                    dir = new byte[DeviceEmul1541.SECTOR_SIZE];
                    dir[1] = (byte) 0xFF;
                } else {
                    dir = device.readSector(dirTrack, dirSector);
                }
            }
        }

        for (int i = 0; i < blocks; i++) {
            byte[] block = new byte[DeviceEmul1541.SECTOR_SIZE];
            int length = Math.min(254, data.length - i * 254);
            if (i + 1 < blocks) {
                block[0] = (byte) sectors.get(i + 1)[0];
                block[1] = (byte) sectors.get(i + 1)[1];
            } else {
                // Last sector: next track 0, then the index of the last data byte
                block[1] = (byte) (length + 1);
            }
            System.arraycopy(data, i * 254, block, 2, length);
            device.writeSector(sectors.get(i)[0], sectors.get(i)[1], block);
            allocate(bam, sectors.get(i)[0], sectors.get(i)[1]);
        }

        Arrays.fill(dir, entry + 2, entry + 32, (byte) 0);
        dir[entry + 2] = fd.getFiletype();
        dir[entry + 3] = (byte) sectors.get(0)[0];
        dir[entry + 4] = (byte) sectors.get(0)[1];
        writeName(dir, entry + 5, fd.getFilename(), 16);
        dir[entry + 30] = (byte) blocks;
        dir[entry + 31] = (byte) (blocks >> 8);
        device.writeSector(dirTrack, dirSector, dir);
        device.writeSector(DIRECTORY_TRACK, 0, bam);
        device.commit();
    }

    /**
     * Writes the new name into the file's directory entry.
     */
    public void renameFile(FileDescriptor fd, String name) {
        int track = (Integer) fd.getParam("DIRTRACK");
        int sector = (Integer) fd.getParam("DIRSECTOR");
        byte[] dir = device.readSector(track, sector);
        writeName(dir, (Integer) fd.getParam("DIRENTRY") + 5, name, 16);
        device.writeSector(track, sector, dir);
        device.commit();
    }

    /**
     * Takes the first free sector of the directory track off the BAM.
     */
    private static int takeFreeDirectorySector(byte[] bam) {
        for (int s = 0; s < DeviceEmul1541.getSectorsPerTrack(DIRECTORY_TRACK); s++) {
            if (isFree(bam, DIRECTORY_TRACK, s)) {
                allocate(bam, DIRECTORY_TRACK, s);
                return s;
            }
        }
        throw new IllegalStateException("The directory is full");
    }

    /**
     * Bit (s mod 8) of bitmap byte (s div 8) of the track's BAM entry is set when s is free.
     */
    private static boolean isFree(byte[] bam, int track, int sector) {
        return (bam[4 * track + 1 + sector / 8] & (1 << (sector % 8))) != 0;
    }

    private static void allocate(byte[] bam, int track, int sector) {
        bam[4 * track + 1 + sector / 8] &= ~(1 << (sector % 8));
        bam[4 * track]--;
    }

    /**
     * Names are bytes: each one is read as the char of the same code, up to the 0xA0 padding.
     */
    private static String readName(byte[] block, int offset, int max) {
        int length = 0;
        while (length < max && block[offset + length] != PADDING) {
            length++;
        }
        return new String(block, offset, length, StandardCharsets.ISO_8859_1);
    }

    /**
     * Writes each char's low byte, padded with 0xA0 up to max bytes.
     */
    private static void writeName(byte[] block, int offset, String name, int max) {
        Arrays.fill(block, offset, offset + max, PADDING);
        for (int i = 0; i < Math.min(max, name.length()); i++) {
            block[offset + i] = (byte) name.charAt(i);
        }
    }
}
