package quanorio.hardware.arch.io;

import java.util.HashMap;

/**
 * One file of a disk directory: its name, its raw type byte, and the named values that the file
 * system adds to it ("FILESIZE", "FILETYPE", and where the file and its entry lie on the disk).
 */
public class FileDescriptor {

    private String filename;
    private byte filetype;
    private final HashMap<String, Object> params = new HashMap<>();

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    /**
     * The type byte as the directory holds it, e.g. -126 (0x82) for a closed PRG file.
     */
    public byte getFiletype() {
        return filetype;
    }

    public void setFiletype(byte filetype) {
        this.filetype = filetype;
    }

    public void addParam(String key, Object value) {
        params.put(key, value);
    }

    /**
     * Returns null for a key that was never added.
     */
    public Object getParam(String key) {
        return params.get(key);
    }
}
