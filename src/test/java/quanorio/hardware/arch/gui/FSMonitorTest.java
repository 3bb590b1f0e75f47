/*
 * Tests the D64 Manager frame end to end. Each test builds a fresh FSMonitor on the event thread
 * and works on a private copy of test.d64. It triggers menu items, simulated drops and mouse
 * presses, and answers the dialogs through Dialogs. It then checks the screen rows, the title, the
 * status label and the image file as a new drive reads it back. Helpers build file contents with a
 * known pattern, so exported or reread bytes can be compared with what was written.
 */
package quanorio.hardware.arch.gui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static quanorio.hardware.arch.gui.Dialogs.choose;
import static quanorio.hardware.arch.gui.Dialogs.click;
import static quanorio.hardware.arch.gui.Dialogs.find;
import static quanorio.hardware.arch.gui.Dialogs.findAll;
import static quanorio.hardware.arch.gui.Dialogs.menuItem;
import static quanorio.hardware.arch.gui.Dialogs.message;
import static quanorio.hardware.arch.gui.Dialogs.onEdt;
import static quanorio.hardware.arch.gui.Dialogs.run;
import static quanorio.hardware.arch.gui.Dialogs.type;

import java.awt.Point;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JTextPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import quanorio.emul.c64.screen.C64Color;
import quanorio.emul.c64.screen.D64DirectoryScreen;
import quanorio.emul.c64.screen.ScreenText;
import quanorio.gui.tools.C64DiskStat;
import quanorio.hardware.arch.io.FileDescriptor;
import quanorio.hardware.arch.io.floppy.DeviceEmul1541;
import quanorio.hardware.arch.io.floppy.FileSystemCBM;

/**
 * The jobs of the D64 Manager, run through its menus, drops and dialogs.
 *
 * test.d64 was made with cc1541 -n "test disk" -i ab from four files whose byte i is
 * (i * 31 + seed) & 0xFF, a PRG's first two bytes being its load address: hello (PRG, 100 bytes,
 * $0801, seed 1), loader (PRG, 600, $C000, 2), notes (SEQ, 254, 3) and data (USR, 1000, 4).
 */
class FSMonitorTest {

    @TempDir
    Path tmp;
    private FSMonitor monitor;
    private D64DirectoryScreen screen;
    private Path image;

    @BeforeEach
    void start() throws Exception {
        // The frame is built on the event thread, as Swing requires. The screen is looked up only
        // once the frame exists.
        onEdt(() -> monitor = new FSMonitor());
        screen = find(monitor.getContentPane(), D64DirectoryScreen.class);
        image = tmp.resolve("test.d64");
        // A copy in the JUnit temp folder takes every write, so each test starts from the same
        // image and the resource stays untouched.
        Files.copy(Paths.get("src/test/resources/test.d64"), image);
    }

    @AfterEach
    void close() throws Exception {
        // Frames and dialogs left over from a test are disposed; otherwise waitForDialog in the
        // next test could pick one of them.
        onEdt(() -> Arrays.stream(Window.getWindows()).forEach(Window::dispose));
    }

    /**
     * Byte i is the low byte of i * 31 + seed. A non-zero load address replaces the first two
     * bytes, low byte first, so 0xC000 gives 0x00 then 0xC0. A load address of 0 leaves the
     * pattern whole.
     */
    static byte[] content(int size, int seed, int loadAddress) {
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) {
            data[i] = (byte) (i * 31 + seed);
        }
        if (loadAddress != 0) {
            data[0] = (byte) loadAddress;
            data[1] = (byte) (loadAddress >> 8);
        }
        return data;
    }

    private File file(String name, int size) throws Exception {
        // The seed is the name's length, e.g. 9 for small.prg.
        return Files.write(tmp.resolve(name), content(size, name.length(), 0)).toFile();
    }

    private void load() throws Exception {
        onEdt(() -> monitor.loadD64File(image.toString()));
    }

    private String row(int y) {
        // Trimmed, so the assertions need not count blank cells at either end.
        return ScreenText.row(screen, y).trim();
    }

    private String status() {
        // The first JLabel in the content pane holds the status text.
        return find(monitor.getContentPane(), JLabel.class).getText();
    }

    /**
     * The image file as a new drive reads it.
     */
    private FileSystemCBM reread() {
        // A separate device reads the file afresh, so the checks see what was committed to disk,
        // not what the monitor holds in memory.
        DeviceEmul1541 floppy = new DeviceEmul1541();
        floppy.setLocalFile(image.toString());
        return new FileSystemCBM(floppy);
    }

    private List<String> names(FileSystemCBM fscbm) {
        List<String> names = new ArrayList<>();
        for (FileDescriptor fd : fscbm.readDirectory().getFiles()) {
            // Entries read as NAME TYPE, e.g. HELLO PRG.
            names.add(fd.getFilename() + " " + fd.getParam("FILETYPE"));
        }
        return names;
    }

    /**
     * An answer that keeps the message of an option pane, then closes it.
     */
    private static Consumer<JDialog> keep(String[] message) {
        return d -> {
            message[0] = message(d);
            click(d, "OK");
        };
    }

    /**
     * A drop of the files, its dialogs answered in turn; returns what the drop was completed with.
     */
    @SafeVarargs
    private boolean drop(List<File> files, Consumer<JDialog>... answers) throws Exception {
        boolean[] completed = new boolean[1];
        // Offers the files in the Java file list flavor, the form a drop of files from the desktop
        // takes.
        Transferable transferable = new Transferable() {
            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[]{DataFlavor.javaFileListFlavor};
            }

            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return flavor.isFlavorJavaFileListType();
            }

            public Object getTransferData(DataFlavor flavor) {
                return files;
            }
        };
        // The DropTarget on a spare panel only supplies the context that the event's constructor
        // needs. The overrides hand out the files, ignore acceptDrop and record the flag passed to
        // dropComplete.
        DropTargetDropEvent event = new DropTargetDropEvent(new DropTarget(new JPanel(), null).getDropTargetContext(),
                new Point(), DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
            public Transferable getTransferable() {
                return transferable;
            }

            public void acceptDrop(int action) {
            }

            public void dropComplete(boolean success) {
                completed[0] = success;
            }
        };
        // The drop runs on the event thread; completed[0] is read only after run has waited for
        // the drop to end.
        run(() -> monitor.drop(event), answers);
        return completed[0];
    }

    private void select(int... rows) throws Exception {
        for (int row : rows) {
            // Rows are 16 pixels high, so y = row * 16 + 4 lands inside the row, at x 5. A press
            // toggles the row: select(1, 2, 1) leaves only row 2 selected.
            onEdt(() -> screen.dispatchEvent(new MouseEvent(screen, MouseEvent.MOUSE_PRESSED, 0, 0, 5, row * 16 + 4, 1, false)));
        }
    }

    private List<Object> selected() {
        // Indices of the selected rows, counted from 0.
        return Arrays.asList(screen.getLineSelected());
    }

    @Test
    void startShowsTheWelcomeScreen() throws Exception {
        assertEquals("No D64 file loaded", status());
        assertTrue(row(5).endsWith("D64 FILE MANAGER ;)"));
        assertTrue(row(7).endsWith("GO TO MENU FILE/OPEN D64 FILE"));
        assertTrue(row(15).endsWith("ALEX MARTIN (C) 2022"));
        assertEquals("pCrCCCCCCrCn", row(4).substring(0, 12));
        assertEquals("] ] D64  ] ]", row(5).substring(0, 12));

        // The glyphs of fontc64.bin are drawn: the floppy's left side in white
        BufferedImage shot = new BufferedImage(screen.getWidth(), screen.getHeight(), BufferedImage.TYPE_INT_RGB);
        onEdt(() -> screen.paint(shot.getGraphics()));
        // Both points lie in the cell at column 2, row 6. At x offset 7 the glyph is drawn white;
        // at offset 1 the blue background shows.
        assertEquals(C64Color.COLOR_WHITE.getRGB(), shot.getRGB(2 * 16 + 7, 6 * 16 + 1));
        assertEquals(C64Color.COLOR_BLUE.getRGB(), shot.getRGB(2 * 16 + 1, 6 * 16 + 1));

        // The floppy left the cursor on row 16: a screen made smaller is written from its top left
        onEdt(() -> {
            screen.setScreenSize(10, 2);
            screen.writeString("A");
        });
        assertEquals("A", row(0));
    }

    @Test
    void aboutShowsTheVersion() {
        // The item is found by its text, so the test passes only while that text names both
        // versions.
        assertEquals("D64M:V0.8.2 - GUI:V0.3.1", menuItem(monitor, "D64M:V0.8.2 - GUI:V0.3.1").getText());
    }

    @Test
    void openListsTheFiles() throws Exception {
        load();
        assertEquals("DISK : TEST DISK", monitor.getTitle());
        // 655 free blocks of 254 bytes make 166370 B, and 166370 / 1024 = 162.470703125 Kb.
        assertEquals("Space available 162.470703125 Kb - 4 files", status());
        // The first column is the block count: 100 B take 1 block, 600 B 3, 254 B 1 and 1000 B 4.
        // HELLO's load address $0801 shows as BASIC MEM, and LOADER's shows in hex and decimal.
        assertTrue(row(0).matches("1 HELLO +PRG +100 B +BASIC MEM"), row(0));
        assertTrue(row(1).matches("3 LOADER +PRG +600 B +\\$C000 \\(49152\\)"), row(1));
        assertTrue(row(2).matches("1 NOTES +SEQ +254 B"), row(2));
        assertTrue(row(3).matches("4 DATA +USR +1000 B"), row(3));
    }

    @Test
    void kiloBytesShowsSizesInKb() throws Exception {
        load();
        JRadioButton kilo = find(monitor.getContentPane(), JRadioButton.class);
        onEdt(kilo::doClick);
        // In KB one decimal is kept: 600 B show as 0.6 and 1000 B as 1.0.
        assertTrue(row(1).matches("3 LOADER +PRG +0\\.6 KB.*"), row(1));
        assertTrue(row(3).matches("4 DATA +USR +1\\.0 KB"), row(3));
        // A second click puts the sizes back in bytes.
        onEdt(kilo::doClick);
        assertTrue(row(3).matches("4 DATA +USR +1000 B"), row(3));
    }

    @Test
    void dropOfAnImageLoadsIt() throws Exception {
        // A drop of one image loads it and completes with true.
        assertTrue(drop(Arrays.asList(image.toFile())));
        assertEquals("DISK : TEST DISK", monitor.getTitle());

        String[] message = new String[1];
        // An image dropped together with another file is refused: a message is shown, then the
        // drop completes with false.
        assertFalse(drop(Arrays.asList(image.toFile(), file("other.prg", 10)), keep(message)));
        assertTrue(message[0].contains("Confusion with your dropped files"), message[0]);
    }

    @Test
    void dropAddsFilesToTheImage() throws Exception {
        load();
        File small = file("small.prg", 300);
        // Both files are added, in the order they were dropped.
        assertTrue(drop(Arrays.asList(small, file("a-very-long-name.prg", 2))));

        // 300 B take 2 blocks, and the names come out in upper case.
        assertTrue(row(4).matches("2 SMALL.PRG +PRG +300 B.*"), row(4));
        // a-very-long-name.prg is cut to its first 16 letters, which drops the extension.
        assertTrue(row(5).matches("1 A-VERY-LONG-NAME +PRG +2 B"), row(5));
        FileSystemCBM onDisk = reread();
        assertEquals(Arrays.asList("HELLO PRG", "LOADER PRG", "NOTES SEQ", "DATA USR", "SMALL.PRG PRG", "A-VERY-LONG-NAME PRG"), names(onDisk));
        // Entry 4 is small.prg, and its bytes read back from the image match the file.
        assertArrayEquals(Files.readAllBytes(small.toPath()), onDisk.getFile(onDisk.readDirectory().getFiles().get(4)));
    }

    @Test
    void dropRefusesWhatDoesNotFit() throws Exception {
        String[] message = new String[1];
        load();
        // 168657 B is one byte over 664 x 254 = 168656, the data space of an empty disk, so the
        // file is refused as too big before free space is considered.
        assertFalse(drop(Arrays.asList(file("huge.bin", 168657)), keep(message)));
        assertTrue(message[0].contains("File too big"), message[0]);
        // 662 blocks on a disk with 655 free
        assertFalse(drop(Arrays.asList(file("large.bin", 168000)), keep(message)));
        assertTrue(message[0].contains("Not enougth space for"), message[0]);
        // Neither refused drop wrote anything to the image.
        assertEquals(4, reread().readDirectory().getFiles().size());
    }

    @Test
    void typeDialogTypesLargeFiles() throws Exception {
        load();
        // 218 blocks each: both fit in the 655 free, and then a third file of 202 blocks
        List<File> files = Arrays.asList(file("big1.bin", 55372), file("small.prg", 10), file("big2.bin", 55372));
        // Only one dialog is answered, with its check box ticked before USR is chosen. Yet both
        // .bin files end up USR, while small.prg keeps PRG.
        assertTrue(drop(files, d -> {
            find(d, JCheckBox.class).setSelected(true);
            click(d, "USR");
        }));
        // [ AUTO ] gives big3.rel the type REL, which its extension names.
        assertTrue(drop(Arrays.asList(file("big3.rel", 51308)), d -> click(d, "[ AUTO ]")));
        // New entries follow the first four, in drop order.
        assertEquals(Arrays.asList("HELLO PRG", "LOADER PRG", "NOTES SEQ", "DATA USR",
                "BIG1.BIN USR", "SMALL.PRG PRG", "BIG2.BIN USR", "BIG3.REL REL"), names(reread()));
    }

    @Test
    void importAddsTheChosenFiles() throws Exception {
        String[] message = new String[1];
        File one = file("one.prg", 10);
        File two = file("two.prg", 600);
        // With no disk loaded, a message follows the chooser and nothing is added.
        run(menuItem(monitor, "Import")::doClick, d -> choose(d, one), keep(message));
        assertTrue(message[0].contains("Not disk to put your file(s)"), message[0]);

        load();
        // With a disk loaded, both chosen files are added: 10 B in 1 block and 600 B in 3.
        run(menuItem(monitor, "Import")::doClick, d -> choose(d, one, two));
        assertTrue(row(4).matches("1 ONE.PRG +PRG +10 B.*"), row(4));
        assertTrue(row(5).matches("3 TWO.PRG +PRG +600 B.*"), row(5));
        assertEquals(6, reread().readDirectory().getFiles().size());
    }

    @Test
    void selectionFollowsClicksAndMenus() throws Exception {
        load();
        select(1, 2, 1);
        assertEquals(Arrays.asList(2), selected());
        onEdt(menuItem(monitor, "Inverse")::doClick);
        // Inverse flips every row, so of the four files all but row 2 are selected.
        assertEquals(Arrays.asList(0, 1, 3), selected());
        onEdt(menuItem(monitor, "Select All")::doClick);
        assertEquals(Arrays.asList(0, 1, 2, 3), selected());
        onEdt(menuItem(monitor, "Deselect All")::doClick);
        assertEquals(Arrays.asList(), selected());

        // The row under the mouse in red, a selected one in light red
        select(3);
        // The mouse moves over row 2 with no button held. The background is then sampled at x 1 in
        // rows 1 to 3.
        onEdt(() -> screen.dispatchEvent(new MouseEvent(screen, MouseEvent.MOUSE_MOVED, 0, 0, 5, 2 * 16 + 4, 0, false)));
        BufferedImage shot = new BufferedImage(screen.getWidth(), screen.getHeight(), BufferedImage.TYPE_INT_RGB);
        onEdt(() -> screen.paint(shot.getGraphics()));
        assertEquals(C64Color.COLOR_RED.getRGB(), shot.getRGB(1, 2 * 16 + 1));
        assertEquals(C64Color.COLOR_LIGHT_RED.getRGB(), shot.getRGB(1, 3 * 16 + 1));
        assertEquals(C64Color.COLOR_BLUE.getRGB(), shot.getRGB(1, 1 * 16 + 1));
    }

    @Test
    void exportWritesTheSelectedFiles() throws Exception {
        load();
        File folder = Files.createDirectory(tmp.resolve("out")).toFile();
        select(1, 2);
        run(menuItem(monitor, "Export")::doClick, d -> choose(d, folder));
        // Exported files are named NAME.TYPE and hold the bytes as stored, the PRG load address
        // included.
        assertArrayEquals(content(600, 2, 0xC000), Files.readAllBytes(folder.toPath().resolve("LOADER.PRG")));
        assertArrayEquals(content(254, 3, 0), Files.readAllBytes(folder.toPath().resolve("NOTES.SEQ")));
    }

    @Test
    void exportSkipsANameThatLeavesTheFolder() throws Exception {
        FileSystemCBM fscbm = reread();
        // The NOTES entry is renamed through the file system directly, before the monitor loads
        // the image.
        fscbm.renameFile(fscbm.readDirectory().getFiles().get(2), "../ESCAPE");
        load();
        File folder = Files.createDirectory(tmp.resolve("out")).toFile();
        select(2, 3);
        run(menuItem(monitor, "Export")::doClick, d -> choose(d, folder));
        // The name holding .. is not written outside the folder, and DATA, selected with it, is
        // still exported.
        assertFalse(Files.exists(tmp.resolve("ESCAPE.SEQ")));
        assertEquals(Arrays.asList("DATA.USR"), Arrays.asList(folder.list()));
    }

    @Test
    void renameWritesTheNewNames() throws Exception {
        String[] message = new String[1];
        load();
        // With nothing selected, only a message is shown, not the rename dialog.
        run(menuItem(monitor, "Rename file(s)")::doClick, keep(message));
        assertTrue(message[0].startsWith("No file to rename !!"), message[0]);

        select(0, 2);
        run(menuItem(monitor, "Rename file(s)")::doClick, d -> {
            // With rows 0 and 2 selected, the first text field belongs to HELLO.
            findAll(d, JTextField.class).get(0).setText("nothing");
            click(d, "Cancel");
        });
        // Cancel leaves the image unchanged.
        assertEquals(Arrays.asList("HELLO PRG", "LOADER PRG", "NOTES SEQ", "DATA USR"), names(reread()));
        run(menuItem(monitor, "Rename file(s)")::doClick, d -> {
            findAll(d, JTextField.class).get(0).setText("greetings from c64");
            click(d, "OK");
        });
        // The 18-letter name is cut to 16 letters.
        assertTrue(row(0).matches("1 GREETINGS FROM C +PRG.*"), row(0));
        assertEquals(Arrays.asList("GREETINGS FROM C PRG", "LOADER PRG", "NOTES SEQ", "DATA USR"), names(reread()));
    }

    @Test
    void createWritesAFormattedImage() throws Exception {
        File chosen = tmp.resolve("blank").toFile();
        // An empty name and one of 17 letters are asked again
        run(menuItem(monitor, "Create")::doClick, d -> type(d, ""), d -> type(d, "seventeen letters"),
                d -> type(d, "new disk"), d -> choose(d, chosen));

        // The chosen name gets the .D64 extension.
        image = tmp.resolve("blank.D64");
        // 683 sectors of 256 bytes.
        assertEquals(174848, Files.size(image));
        assertEquals("DISK : NEW DISK", monitor.getTitle());
        assertEquals("YOUR DISK IS EMPTY...", row(1));
        assertEquals("GO TO MENU SELECTION/IMPORT", row(3));
        // 664 blocks x 254 = 168656 B, and 168656 / 1024 = 164.703125 Kb: every block outside
        // track 18 counts as free.
        assertEquals("Space available 164.703125 Kb - 0 files", status());
        byte[] bam = Arrays.copyOfRange(Files.readAllBytes(image), 0x16500, 0x16600);
        // The BAM starts with the link to the directory at 18/1, then the byte 0x41.
        assertArrayEquals(new byte[]{18, 1, 0x41, 0}, Arrays.copyOf(bam, 4));
        assertEquals(168656, reread().readDirectory().getSpaceAvailable());

        // An image that cannot be written is not shown
        run(menuItem(monitor, "Create")::doClick, d -> type(d, "lost"), d -> choose(d, tmp.resolve("missing/lost").toFile()));
        // The write into a folder that does not exist fails, and the title still names the earlier
        // disk.
        assertEquals("DISK : NEW DISK", monitor.getTitle());
    }

    @Test
    void formatEmptiesTheLoadedDisk() throws Exception {
        String[] message = new String[1];
        run(menuItem(monitor, "Format")::doClick, keep(message));
        assertTrue(message[0].contains("Not disk loaded or created"), message[0]);

        load();
        // Three dialogs follow: the new name, then two OKs.
        run(menuItem(monitor, "Format")::doClick, d -> type(d, "fresh"), d -> click(d, "OK"), d -> click(d, "OK"));
        assertEquals("DISK : FRESH", monitor.getTitle());
        assertEquals("Space available 164.703125 Kb - 0 files", status());
        FileSystemCBM onDisk = reread();
        // The name read back from the BAM is FRESH, in upper case.
        assertEquals("FRESH", onDisk.getDriveName());
        assertEquals(0, onDisk.readDirectory().getFiles().size());
        // The disk keeps its ID
        assertEquals("AB", new String(Files.readAllBytes(image), 0x165A2, 2, "ISO-8859-1"));
    }

    @Test
    void infoShowsTheDiskFigures() throws Exception {
        load();
        String[] text = new String[1];
        BufferedImage pie = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
        run(menuItem(monitor, "Info")::doClick, d -> {
            text[0] = find(d, JTextPane.class).getText();
            find(d, C64DiskStat.class).paint(pie.getGraphics());
            click(d, "OK");
        });
        // Free space is 655 x 254 B. Real size is 100 + 600 + 254 + 1000 = 1954 B, and block size
        // is 9 x 254 = 2286 B. The 332 B between them are 14.52 % of 2286.
        for (String line : new String[]{"NAME : TEST DISK", "FREE SPACE : 166 370 B", "NUMBER OF FILES : 4",
            "TYPE PRG : 2", "TYPE SEQ : 1", "TYPE USR : 1", "REAL SIZE : 1 954 B", "BLOCK SIZE : 2 286 B",
            "SPACE LOST : 14.52%", "BYTES LOST : 332 B"}) {
            assertTrue(text[0].contains(line), line + " in " + text[0]);
        }
        // 98.64 % free: green but for a thin red slice under the 3 o'clock line
        assertEquals(C64Color.COLOR_GREEN.getRGB(), pie.getRGB(200, 120));
        // 655 of 664 blocks free make 98.64 %.
        assertEquals(C64Color.COLOR_RED.getRGB(), pie.getRGB(220, 130));
    }
}
