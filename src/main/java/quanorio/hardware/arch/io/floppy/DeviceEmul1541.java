package quanorio.hardware.arch.io.floppy;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The 1541 drive emulated over a local D64 image file: 35 tracks, 683 sectors of 256 bytes. The
 * image is held in memory from setLocalFile on, and commit writes it back to the same file.
 */
public class DeviceEmul1541 {

    public static final int SECTOR_SIZE = 256;
    public static final int TRACKS = 35;

    private String localFile;
    private byte[] image;

    /**
     * Tracks 1-17 hold 21 sectors, 18-24 hold 19, 25-30 hold 18 and 31-35 hold 17.
     */
    public static int getSectorsPerTrack(int track) {
        return track <= 17 ? 21 : track <= 24 ? 19 : track <= 30 ? 18 : 17;
    }

    public void setLocalFile(String filename) {
        localFile = filename;
        try {
            image = Files.readAllBytes(Paths.get(filename));
        } catch (IOException ex) {
            Logger.getLogger(DeviceEmul1541.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Writes the image back to the file it was loaded from.
     */
    public void commit() {
        try {
            Files.write(Paths.get(localFile), image);
        } catch (IOException ex) {
            Logger.getLogger(DeviceEmul1541.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Returns a copy of the sector, so a change counts only once it is written back.
     */
    public byte[] readSector(int track, int sector) {
        int offset = getOffset(track, sector);
        return Arrays.copyOfRange(image, offset, offset + SECTOR_SIZE);
    }

    public void writeSector(int track, int sector, byte[] data) {
        System.arraycopy(data, 0, image, getOffset(track, sector), SECTOR_SIZE);
    }

    /**
     * Sector (t, s) starts after all the sectors of the tracks before t: 18/0 is at 0x16500.
     */
    private static int getOffset(int track, int sector) {
        int sectors = sector;
        for (int t = 1; t < track; t++) {
            sectors += getSectorsPerTrack(t);
        }
        return sectors * SECTOR_SIZE;
    }
}
