import java.awt.BorderLayout;

import javax.swing.JFrame;

import quanorio.gui.tools.C64DiskAnalizer;
import quanorio.hardware.arch.gui.C64CharTableEditor;

/**
 * Shows the two panels that the D64 Manager does not use: the character table editor, with a file
 * name, and the disk picture. Run it from the repository's root after the build, where the panels
 * read fontc64.bin: java -cp target/classes examples/PanelsExample.java
 */
public class PanelsExample {

    public static void main(String[] args) {
        C64CharTableEditor editor = new C64CharTableEditor();
        editor.setFileName("FONTC64.BIN");

        JFrame frame = new JFrame("C64 panels");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.add(editor, BorderLayout.WEST);
        frame.add(new C64DiskAnalizer(), BorderLayout.CENTER);
        frame.pack();
        frame.setVisible(true);
    }
}
