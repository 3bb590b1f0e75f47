/*
 * Shows a summary of a CBM floppy file system in a dialog, all built once in the constructor. The
 * constructor reads the directory and passes the free byte count to a disk statistics panel. It
 * then sums each file's real byte length and its FILESIZE value and counts files per FILETYPE.
 * Last, it writes labelled lines into a read-only styled text pane. The OK button only hides the
 * dialog, while closing the window disposes it.
 */
package quanorio.hardware.arch.gui;

import java.awt.Color;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.UIDefaults;
import javax.swing.plaf.ColorUIResource;
import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import quanorio.emul.c64.screen.C64Color;
import quanorio.hardware.arch.io.DirectoryInfo;
import quanorio.hardware.arch.io.FileDescriptor;
import quanorio.hardware.arch.io.floppy.FileSystemCBM;

public class JDialogInfo extends javax.swing.JDialog {

    static final String[] fieldInfo = {"NAME : ", "NUMBER OF FILES : "};
    /**
     * Creates new form JDialogInfo
     */
    public JDialogInfo(java.awt.Frame parent, boolean modal, FileSystemCBM fscbm) {
        // The call to super must come first; the later steps rely on the components that
        // initComponents creates.
        super(parent, modal);
        initComponents();
        
        /* apply style */
        jTextInfo.setBackground(C64Color.COLOR_BLUE);
        jTextInfo.setForeground(C64Color.COLOR_LIGHT_BLUE);

        /* set disk stat info */
        this.setLocation(parent.getX() + (parent.getWidth() - this.getWidth()) / 2, parent.getY() + (parent.getHeight() - this.getHeight()) / 2);
        c64DiskStat2.setBytesFree(fscbm.readDirectory().getSpaceAvailable());
        
        Color bgColor = C64Color.COLOR_BLUE;
        // Under the Nimbus look and feel a plain setBackground on a text pane can be ignored, so
        // per-component overrides supply the background.
        UIDefaults defaults = new UIDefaults();
        defaults.put("TextPane.background", new ColorUIResource(bgColor));
        defaults.put("TextPane[Enabled].backgroundPainter", bgColor);
        jTextInfo.putClientProperty("Nimbus.Overrides", defaults);
        // Inheriting defaults keeps every Nimbus setting that the overrides do not name.
        jTextInfo.putClientProperty("Nimbus.Overrides.InheritDefaults", true);
        jTextInfo.setBackground(bgColor);


        /* set text info */
        Style defaut = jTextInfo.getStyle("default");
        
        Style style_field = jTextInfo.addStyle("field", defaut);
        StyleConstants.setForeground(style_field, C64Color.COLOR_WHITE);
        
        Style style_field2 = jTextInfo.addStyle("field2", defaut);
        StyleConstants.setForeground(style_field2, C64Color.COLOR_LIGHT_BLUE);
        
        Style style_value = jTextInfo.addStyle("field", defaut);
        StyleConstants.setForeground(style_value, C64Color.COLOR_YELLOW);
        
        
        // Uses the US locale with a space as grouping separator, so 1234567 prints as "1 234 567".
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(java.util.Locale.US);
        DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();

        symbols.setGroupingSeparator(' ');
        // The symbols object from the formatter is a copy, so it must be set back before the
        // change takes effect.
        formatter.setDecimalFormatSymbols(symbols);

        DirectoryInfo dirInf = fscbm.readDirectory();
        List<FileDescriptor> dfList = dirInf.getFiles();
        HashMap<String, Integer> typeStat = new HashMap<String, Integer>();
        int realSizeOccuped = 0;
        int sizeOccuped = 0;
        for (int i = 0; i < dfList.size(); i++) {
            FileDescriptor fd = dfList.get(i);
            // Real size is the length of the file's actual bytes, while the block size comes from
            // the descriptor's FILESIZE value.
            realSizeOccuped += fscbm.getFile(fd).length;
            // FILESIZE must be an Integer and FILETYPE a String; a missing FILESIZE throws on
            // unboxing.
            sizeOccuped += (Integer) fd.getParam("FILESIZE");
            String ftype = (String) fd.getParam("FILETYPE");
            // Counts files per type; types PRG, PRG and SEQ give PRG=2 and SEQ=1.
            int val = typeStat.get(ftype) == null ? 0 : typeStat.get(ftype);
            typeStat.put(ftype, val + 1);
        }

        // The first insert goes at 0 into the empty document, and every later insert appends at
        // the current length.
        StyledDocument sDoc = (StyledDocument) jTextInfo.getDocument();
        try {
            sDoc.insertString(0, "NAME : ", style_field);
            sDoc.insertString(sDoc.getLength(), fscbm.getDriveName() + "\n\n", style_value);
            sDoc.insertString(sDoc.getLength(), "FREE SPACE : ", style_field);
            sDoc.insertString(sDoc.getLength(), formatter.format(fscbm.readDirectory().getSpaceAvailable()) + " B\n", style_value);
            sDoc.insertString(sDoc.getLength(), "\nNUMBER OF FILES : ", style_field);
            sDoc.insertString(sDoc.getLength(), fscbm.readDirectory().getFiles().size() + "\n", style_value);
            // HashMap iteration order is not defined, so the per-type lines can appear in any
            // order.
            for (String key : typeStat.keySet()) {
                sDoc.insertString(sDoc.getLength(), "    TYPE " + key + " : ", style_field2);
                sDoc.insertString(sDoc.getLength(), typeStat.get(key) + "\n", style_value);
            }
            sDoc.insertString(sDoc.getLength(), "\nREAL SIZE : ", style_field);
            sDoc.insertString(sDoc.getLength(), formatter.format(realSizeOccuped) + " B\n", style_value);
            sDoc.insertString(sDoc.getLength(), "BLOCK SIZE : ", style_field);
            sDoc.insertString(sDoc.getLength(), formatter.format(sizeOccuped) + " B\n", style_value);
            sDoc.insertString(sDoc.getLength(), "    SPACE LOST : ", style_field2);
            // Percent of block space not used by file data. Real 1000 and block 1270 give 21.26.
            // With no files nothing is lost.
            sDoc.insertString(sDoc.getLength(), String.format("%.2f", sizeOccuped == 0 ? 0f : 100f - ((float) realSizeOccuped / sizeOccuped) * 100f) + "%\n", style_value);
            sDoc.insertString(sDoc.getLength(), "    BYTES LOST : ", style_field2);
            // Block size minus real size, so 1270 and 1000 give 270 B.
            sDoc.insertString(sDoc.getLength(), formatter.format(sizeOccuped - realSizeOccuped) + " B\n", style_value);

        } catch (BadLocationException ex) {
            // Only logged, so the pane can keep whatever text was inserted before the failure.
            Logger.getLogger(JDialogInfo.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        c64DiskStat2 = new quanorio.gui.tools.C64DiskStat();
        jButton1 = new javax.swing.JButton();
        jScrollPane2 = new javax.swing.JScrollPane();
        jTextInfo = new javax.swing.JTextPane();

        // The window close button disposes the dialog, while OK only hides it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("DISK INFO");
        setResizable(false);

        c64DiskStat2.setPreferredSize(new java.awt.Dimension(256, 256));

        javax.swing.GroupLayout c64DiskStat2Layout = new javax.swing.GroupLayout(c64DiskStat2);
        c64DiskStat2.setLayout(c64DiskStat2Layout);
        c64DiskStat2Layout.setHorizontalGroup(
            c64DiskStat2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 256, Short.MAX_VALUE)
        );
        c64DiskStat2Layout.setVerticalGroup(
            c64DiskStat2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 256, Short.MAX_VALUE)
        );

        jButton1.setText("OK");
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        jTextInfo.setEditable(false);
        // This generated colour is replaced by C64 blue in the constructor.
        jTextInfo.setBackground(new java.awt.Color(0, 0, 153));
        jScrollPane2.setViewportView(jTextInfo);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(c64DiskStat2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane2, javax.swing.GroupLayout.DEFAULT_SIZE, 186, Short.MAX_VALUE)
                .addContainerGap())
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jButton1)
                .addGap(186, 186, 186))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(c64DiskStat2, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jScrollPane2))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButton1)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Gives the dialog its preferred size, which the constructor reads when centring it on the
        // parent.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton1ActionPerformed
        // Hiding without disposing leaves the dialog and its text intact, and it ends the blocking
        // show call when the dialog is modal.
        setVisible(false);
    }//GEN-LAST:event_jButton1ActionPerformed


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private quanorio.gui.tools.C64DiskStat c64DiskStat2;
    private javax.swing.JButton jButton1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JTextPane jTextInfo;
    // End of variables declaration//GEN-END:variables
}
