/*
 * Builds the character-table editor and the disk analyser panels without showing them and checks
 * what they display: the editor's three screens are read back as codes and text, a mouse move on
 * its strip is judged by what it prints, and the analyser is painted into an image whose pixels
 * are sampled and counted.
 */
package quanorio.hardware.arch.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static quanorio.hardware.arch.gui.Dialogs.findAll;
import static quanorio.hardware.arch.gui.Dialogs.onEdt;

import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import org.junit.jupiter.api.Test;

import quanorio.emul.c64.screen.C64Color;
import quanorio.emul.c64.screen.C64Screen;
import quanorio.emul.c64.screen.ScreenText;
import quanorio.gui.tools.C64DiskAnalizer;

/**
 * The two panels that the program itself does not use.
 */
class PanelsTest {

    @Test
    void charTableEditorShowsTheTableTheStripAndTheName() throws Exception {
        C64CharTableEditor editor = new C64CharTableEditor();
        editor.setFileName("FONTC64.BIN");
        // Index 0 must be the 128-code table, 1 the command strip and 2 the name line, as the
        // checks below rely on.
        List<C64Screen> screens = findAll(editor, C64Screen.class);
        C64Screen table = screens.get(0);
        for (int code = 0; code < 128; code++) {
            // Codes run 16 to a row, so code 37 sits at column 5, row 2.
            assertEquals(code, ScreenText.code(table, code % 16, code / 16));
        }
        assertEquals("<- -> DEL     OK", ScreenText.row(screens.get(1), 0));
        assertEquals("FONTC64.BIN", ScreenText.row(screens.get(2), 0).trim());

        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Standard output goes to a buffer so the printed reaction can be read; the finally
        // restores it even if dispatch throws.
        System.setOut(new PrintStream(printed));
        try {
            onEdt(() -> screens.get(1).dispatchEvent(new MouseEvent(screens.get(1), MouseEvent.MOUSE_MOVED, 0, 0, 3, 3, 0, false)));
        } finally {
            System.setOut(out);
        }
        // One mouse move at 3,3 on the strip must print exactly menu.
        assertEquals("menu", printed.toString().trim());
    }

    @Test
    void diskAnalizerPaintsTheDiscAndItsZones() {
        C64DiskAnalizer disk = new C64DiskAnalizer();
        disk.setSize(400, 300);
        BufferedImage shot = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        // Painting straight into a 400 by 300 image lets colours be checked pixel by pixel.
        disk.paint(shot.getGraphics());
        assertEquals(C64Color.COLOR_BLACK.getRGB(), shot.getRGB(40, 100));
        assertEquals(C64Color.COLOR_BLUE.getRGB(), shot.getRGB(200, 150));
        int spokes = 0;
        for (int x = 0; x < 400; x++) {
            for (int y = 0; y < 300; y++) {
                spokes += shot.getRGB(x, y) == C64Color.COLOR_GREY3.getRGB() ? 1 : 0;
            }
        }
        // Over 2000 grey pixels in the whole image are taken as the drawn spokes; the message
        // gives the count on failure.
        assertTrue(spokes > 2000, "grey pixels: " + spokes);
    }
}
