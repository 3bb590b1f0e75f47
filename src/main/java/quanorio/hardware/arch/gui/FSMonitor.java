package quanorio.hardware.arch.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileNameExtensionFilter;

import quanorio.emul.c64.screen.C64Color;
import quanorio.emul.c64.screen.D64DirectoryScreen;
import quanorio.hardware.arch.io.DirectoryInfo;
import quanorio.hardware.arch.io.FileDescriptor;
import quanorio.hardware.arch.io.floppy.DeviceEmul1541;
import quanorio.hardware.arch.io.floppy.FileSystemCBM;

public class FSMonitor extends JFrame implements DropTargetListener {

    private DeviceEmul1541 floppy = new DeviceEmul1541();
    private FileSystemCBM fscbm;
    private String statusbar;
    public static final String VERSION = "D64M:V0.8.2 - GUI:V0.3.1";
    private static final byte[][] FLOPPY_CHAR = {
        {'p', 'C', 'r', 'C', 'C', 'C', 'C', 'C', 'C', 'r', 'C', 'n'},
        {']', ' ', ']', ' ', '\u0004', '6', '4', ' ', ' ', ']', ' ', ']'},
        {']', ' ', ']', ' ', ' ', ' ', ' ', ' ', ' ', ']', ' ', ']'},
        {']', ' ', 'm', 'C', 'C', 'C', 'C', 'C', 'C', '}', ' ', ']'},
        {']', ' ', ' ', ' ', 'U', 'C', 'C', 'I', ' ', ' ', ' ', ']'},
        {']', ' ', ' ', ' ', ']', 'U', 'I', ']', ' ', ' ', ' ', ']'},
        {']', ' ', ' ', ' ', ']', 'J', 'K', ']', ' ', ' ', ' ', ']'},
        {']', ' ', ' ', ' ', 'J', 'C', 'C', 'K', ' ', ' ', ' ', ']'},
        {']', ' ', ' ', ' ', ' ', 'U', 'I', ' ', ' ', ' ', ' ', ']'},
        {']', ' ', ' ', ' ', ' ', ']', ']', ' ', ' ', ' ', ' ', ']'},
        {']', ' ', ' ', ' ', ' ', ']', ']', ' ', ' ', ' ', ' ', ']'},
        {']', ' ', ' ', ' ', ' ', 'J', 'K', ' ', ' ', ' ', ' ', ']'},
        {'m', 'C', 'C', 'C', 'C', 'C', 'C', 'C', 'C', 'C', 'C', '}'}};

    public static boolean isMac() {
        return OS.contains("mac");
    }
    private static String OS = System.getProperty("os.name").toLowerCase();

    /**
     * Creates new form FSMonitor
     */
    public FSMonitor() {
        initComponents();
        jMenuItemVersion.setText(VERSION);

        if (!isMac()) {
            jMenuItemFileOpen.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_DOWN_MASK));
            jMenuItemFileExit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, InputEvent.CTRL_DOWN_MASK));
            jMenuItemEditSelectAll.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_DOWN_MASK));
            jMenuItemEditDeselectAll.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.CTRL_DOWN_MASK));
            jMenuItemEditInverse.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, InputEvent.CTRL_DOWN_MASK));
            jMenuItemEditExport.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
            jMenuItemEditImport.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
            jMenuChangeType.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, InputEvent.CTRL_DOWN_MASK));
            jMenuDeleteFiles.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, InputEvent.CTRL_DOWN_MASK));
            jMenuItemRename.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_DOWN_MASK));
            menuItemD64Create.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_DOWN_MASK));
            menuItemD64Format.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK));

        }

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        this.setLocation((int) ((screenSize.getWidth() - getWidth()) / 2d), (int) ((screenSize.getHeight() - getHeight()) / 2d));

        dirScreen.setScreenSize(50, 20);
        dirScreen.cleanScreen();
        dirScreen.setCharPosition(15, 5);
        dirScreen.setColor(C64Color.LIGHT_BLUE);
        dirScreen.writeString("D64 file Manager ;)".toUpperCase());
        dirScreen.setCharPosition(15, 7);
        dirScreen.writeString(("Go to menu " + jMenuFile.getText() + '/' + jMenuItemFileOpen.getText()).toUpperCase());
        dirScreen.setCharPosition(15, 13);
        dirScreen.writeString("Written by ".toUpperCase());
        dirScreen.setCharPosition(15, 15);
        dirScreen.writeString("Alex MARTIN (c) 2022".toUpperCase());

        labelStatus.setText("No D64 file loaded");

        dirScreen.setColor(C64Color.WHITE);
        for (int j = 0; j < FLOPPY_CHAR.length; j++) {
            for (int i = 0; i < FLOPPY_CHAR[j].length; i++) {
                dirScreen.setCharPosition(2 + i, 4 + j);
                dirScreen.putChar(FLOPPY_CHAR[j][i]);
            }
        }
        new DropTarget(dirScreen, DnDConstants.ACTION_COPY_OR_MOVE, this, true, null);
    }

    /**
     * Load D64 image
     *
     * @param filename image D64
     */
    public void loadD64File(String filename) {
        floppy.setLocalFile(filename);
        fscbm = new FileSystemCBM(floppy);
        showDirectory();
    }

    public void showDirectory() {
        DirectoryInfo dir;
        FileDescriptor fd;

        dir = fscbm.readDirectory();

        List<FileDescriptor> filesC64 = dir.getFiles();
        if (dir.getFiles().isEmpty()) {
            dirScreen.setScreenSize(50, 4);
            dirScreen.cleanScreen();
            dirScreen.setCharPosition(2, 1);
            dirScreen.setColor(C64Color.WHITE);
            dirScreen.writeString("Your disk is empty...".toUpperCase());
            dirScreen.setColor(C64Color.LIGHT_BLUE);
            dirScreen.setCharPosition(2, 3);
            dirScreen.writeString(("Go to menu " + jMenuSelection.getText() + '/' + jMenuItemEditImport.getText()).toUpperCase());
        } else {
            dirScreen.setScreenSize(50, filesC64.size());
            dirScreen.cleanScreen();
            dirScreen.setCharPosition(0, 0);
            for (int i = 0; i < filesC64.size(); i++) {
                dirScreen.setColor(C64Color.VIOLET);
                fd = filesC64.get(i);
                Integer sf = (Integer) fd.getParam("FILESIZE");
                dirScreen.writeString(String.format("%3s", String.valueOf(Math.round(sf / 254))));
                dirScreen.setColor(C64Color.LIGHT_BLUE); // Couleur lettre
                dirScreen.setCharPosX(4);
                dirScreen.writeString(fd.getFilename());
                dirScreen.setCharPosX(22);
                dirScreen.writeString((String) fd.getParam("FILETYPE"));
                dirScreen.setCharPosX(25);
                dirScreen.setColor(C64Color.LIGHT_GREEN);
                int realsize = fscbm.getFile(fd).length;
                if (radioKilo.isSelected()&& (Integer) fd.getParam("FILESIZE")!=0) {
                    dirScreen.writeString(String.format("%6.1f", ((float) realsize / 1024)).replace(",", ".") + " KB");
                } else {

                    dirScreen.writeString(String.format("%7d", realsize) + " B");
                }

                // The first two bytes of the file hold the load address
                if (fscbm.getFile(fd).length > 2) {
                    int addrload = (((fscbm.getFile(fd)[1] & 0xFF) << 8) | (fscbm.getFile(fd)[0] & 0xFF));
                    if (fd.getParam("FILETYPE").equals("PRG")) {
                        dirScreen.setCharPosX(35);
                        if (addrload != 0x801) {
                            dirScreen.setColor(C64Color.GREY3);
                            dirScreen.writeString(String.format("$%04X", addrload) + " (" + addrload + ')');
                        }else{
                            dirScreen.setColor(C64Color.YELLOW);
                            dirScreen.writeString("BASIC MEM");                            
                        }
                    }
                }
                dirScreen.newLine();
            }
            dirScreen.setLinesRangeSelectable(0, filesC64.size() - 1);
        }
        setTitle("DISK : " + fscbm.getDriveName());

        statusbar = "";
        if (dir.getSpaceAvailable() != 0) {
            if (dir.getSpaceAvailable() < 1024) {
                statusbar += "Space available " + dir.getSpaceAvailable() + " bytes";
            } else {
                statusbar += "Space available " + (double) dir.getSpaceAvailable() / 1024 + " Kb";
            }
        } else {
            statusbar += "Disk is full";
        }
        statusbar += " - " + filesC64.size() + " files";
        labelStatus.setText(statusbar);

        if (filesC64.size() > 0) {
            dirScreen.setSelectionActived(true);
        } else {
            dirScreen.setSelectionActived(false);
        }

    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        c64Color1 = new C64Color();
        jScrollPane1 = new JScrollPane();
        dirScreen = new D64DirectoryScreen();
        jPanel2 = new JPanel();
        radioKilo = new JRadioButton();
        jPanel1 = new JPanel();
        labelStatus = new JLabel();
        jMenuBar1 = new JMenuBar();
        jMenuFile = new JMenu();
        jMenuItemFileOpen = new JMenuItem();
        jMenuItemFileExit = new JMenuItem();
        jMenuSelection = new JMenu();
        jMenuItemEditSelectAll = new JMenuItem();
        jMenuItemEditDeselectAll = new JMenuItem();
        jMenuItemEditInverse = new JMenuItem();
        jSeparator2 = new JPopupMenu.Separator();
        jMenuItemEditExport = new JMenuItem();
        jMenuItemEditImport = new JMenuItem();
        jMenuChangeType = new JMenuItem();
        jMenuDeleteFiles = new JMenuItem();
        jMenuItemRename = new JMenuItem();
        jMenuD64 = new JMenu();
        menuItemD64Create = new JMenuItem();
        menuItemD64Format = new JMenuItem();
        jSeparator1 = new JPopupMenu.Separator();
        menuItemD64Info = new JMenuItem();
        jMenuAbout = new JMenu();
        jMenuItemVersion = new JMenuItem();

        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("D64 Manager ");
        setBackground(new Color(51, 102, 255));
        setName("D64 Manager"); // NOI18N

        GroupLayout dirScreenLayout = new GroupLayout(dirScreen);
        dirScreen.setLayout(dirScreenLayout);
        dirScreenLayout.setHorizontalGroup(
            dirScreenLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 1024, Short.MAX_VALUE)
        );
        dirScreenLayout.setVerticalGroup(
            dirScreenLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 569, Short.MAX_VALUE)
        );

        jScrollPane1.setViewportView(dirScreen);

        jPanel2.setBorder(BorderFactory.createEtchedBorder());

        radioKilo.setText("Kilo Bytes");
        radioKilo.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                radioKiloStateChanged(evt);
            }
        });

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(radioKilo)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
                .addContainerGap(8, Short.MAX_VALUE)
                .addComponent(radioKilo)
                .addContainerGap())
        );

        jPanel1.setBorder(BorderFactory.createEtchedBorder());

        labelStatus.setText("jLabel1");

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(labelStatus, GroupLayout.PREFERRED_SIZE, 321, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(351, Short.MAX_VALUE))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(labelStatus)
                .addContainerGap(12, Short.MAX_VALUE))
        );

        jMenuFile.setText("File");

        jMenuItemFileOpen.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.META_DOWN_MASK));
        jMenuItemFileOpen.setText("Open D64 file");
        jMenuItemFileOpen.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemFileOpenActionPerformed(evt);
            }
        });
        jMenuFile.add(jMenuItemFileOpen);

        jMenuItemFileExit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, InputEvent.META_DOWN_MASK));
        jMenuItemFileExit.setText("Exit");
        jMenuItemFileExit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemFileExitActionPerformed(evt);
            }
        });
        jMenuFile.add(jMenuItemFileExit);

        jMenuBar1.add(jMenuFile);

        jMenuSelection.setText("Selection");

        jMenuItemEditSelectAll.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.META_DOWN_MASK));
        jMenuItemEditSelectAll.setText("Select All");
        jMenuItemEditSelectAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemEditSelectAllActionPerformed(evt);
            }
        });
        jMenuSelection.add(jMenuItemEditSelectAll);

        jMenuItemEditDeselectAll.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.META_DOWN_MASK));
        jMenuItemEditDeselectAll.setText("Deselect All");
        jMenuItemEditDeselectAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemEditDeselectAllActionPerformed(evt);
            }
        });
        jMenuSelection.add(jMenuItemEditDeselectAll);

        jMenuItemEditInverse.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, InputEvent.META_DOWN_MASK));
        jMenuItemEditInverse.setText("Inverse");
        jMenuItemEditInverse.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemEditInverseActionPerformed(evt);
            }
        });
        jMenuSelection.add(jMenuItemEditInverse);
        jMenuSelection.add(jSeparator2);

        jMenuItemEditExport.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.META_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
        jMenuItemEditExport.setText("Export");
        jMenuItemEditExport.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemEditExportActionPerformed(evt);
            }
        });
        jMenuSelection.add(jMenuItemEditExport);

        jMenuItemEditImport.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, InputEvent.META_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
        jMenuItemEditImport.setText("Import");
        jMenuItemEditImport.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemEditImportActionPerformed(evt);
            }
        });
        jMenuSelection.add(jMenuItemEditImport);

        jMenuChangeType.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, InputEvent.META_DOWN_MASK));
        jMenuChangeType.setText("Change Type");
        jMenuChangeType.setEnabled(false);
        jMenuSelection.add(jMenuChangeType);

        jMenuDeleteFiles.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, InputEvent.META_DOWN_MASK));
        jMenuDeleteFiles.setText("Delete file(s)");
        jMenuDeleteFiles.setEnabled(false);
        jMenuSelection.add(jMenuDeleteFiles);

        jMenuItemRename.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.META_DOWN_MASK));
        jMenuItemRename.setText("Rename file(s)");
        jMenuItemRename.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemRenameActionPerformed(evt);
            }
        });
        jMenuSelection.add(jMenuItemRename);

        jMenuBar1.add(jMenuSelection);

        jMenuD64.setText("D64");

        menuItemD64Create.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.META_DOWN_MASK));
        menuItemD64Create.setText("Create");
        menuItemD64Create.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                menuItemD64CreateActionPerformed(evt);
            }
        });
        jMenuD64.add(menuItemD64Create);

        menuItemD64Format.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.META_DOWN_MASK));
        menuItemD64Format.setText("Format");
        menuItemD64Format.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                menuItemD64FormatActionPerformed(evt);
            }
        });
        jMenuD64.add(menuItemD64Format);
        jMenuD64.add(jSeparator1);

        menuItemD64Info.setText("Info");
        menuItemD64Info.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                menuItemD64InfoActionPerformed(evt);
            }
        });
        jMenuD64.add(menuItemD64Info);

        jMenuBar1.add(jMenuD64);

        jMenuAbout.setText("About");

        jMenuItemVersion.setText("Version");
        jMenuAbout.add(jMenuItemVersion);

        jMenuBar1.add(jMenuAbout);

        setJMenuBar(jMenuBar1);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 806, Short.MAX_VALUE)
                    .addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                        .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 537, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void jMenuItemEditSelectAllActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemEditSelectAllActionPerformed
        dirScreen.selectAll();
        dirScreen.updateUI();
    }//GEN-LAST:event_jMenuItemEditSelectAllActionPerformed

    private void jMenuItemEditInverseActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemEditInverseActionPerformed
        dirScreen.inverseSelection();
        dirScreen.updateUI();
    }//GEN-LAST:event_jMenuItemEditInverseActionPerformed

    private void jMenuItemEditDeselectAllActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemEditDeselectAllActionPerformed
        dirScreen.deselectAll();
        dirScreen.updateUI();
    }//GEN-LAST:event_jMenuItemEditDeselectAllActionPerformed

    private void menuItemD64FormatActionPerformed(ActionEvent evt) {//GEN-FIRST:event_menuItemD64FormatActionPerformed
        String diskName = "";

        if (fscbm != null) {
            int res;
            diskName = getDiskName();
            if(diskName==null){return;}
            res = JOptionPane.showConfirmDialog(this, "Are you sure ?", "Format disk", JOptionPane.OK_CANCEL_OPTION);
            if (res == JOptionPane.CANCEL_OPTION) {
                return;
            }
            res = JOptionPane.showConfirmDialog(this, "Sure Sure Sure ???\nYou'll format current disk mounted \"" + fscbm.getDriveName() + "\"!!!", "Confirm format disk", JOptionPane.OK_CANCEL_OPTION);
            if (res == JOptionPane.OK_OPTION) {
                fscbm.format(diskName, null);
                floppy.commit();
                showDirectory();
                dirScreen.updateUI();
            }
        } else {
            JOptionPane.showMessageDialog(this, "Not disk loaded or created !\nStart again please :)", "Disk format Aborted :(", JOptionPane.WARNING_MESSAGE);            
        }


    }//GEN-LAST:event_menuItemD64FormatActionPerformed

    private void jMenuItemEditImportActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemEditImportActionPerformed
        JFileChooser fc = new JFileChooser();
        fc.setMultiSelectionEnabled(true);
        int result = fc.showDialog(this, "Import");
        if (result == 0) {
            try {
                addFiles(Arrays.asList(fc.getSelectedFiles()));
            } catch (IOException ex) {
                Logger.getLogger(FSMonitor.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }//GEN-LAST:event_jMenuItemEditImportActionPerformed

    private void jMenuItemFileOpenActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemFileOpenActionPerformed
        FileDialog fd = new FileDialog(this, "Choose D64 image file :", FileDialog.LOAD);
        fd.setFile("*.D64");
        fd.setVisible(true);
        String filename = fd.getFile();
        if (filename == null) {
            System.out.println("You cancelled the choice");
            return;
        } else {
            System.out.println("You chose " + fd.getDirectory() + '/' + filename);
        }

        loadD64File(fd.getDirectory() + '/' + filename);
        dirScreen.updateUI();
    }//GEN-LAST:event_jMenuItemFileOpenActionPerformed

    private void jMenuItemFileExitActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemFileExitActionPerformed
        setVisible(false);
        System.exit(0);
    }//GEN-LAST:event_jMenuItemFileExitActionPerformed

    private void radioKiloStateChanged(ChangeEvent evt) {//GEN-FIRST:event_radioKiloStateChanged
        if (fscbm != null) {
            showDirectory();
        }
        dirScreen.updateUI();
    }//GEN-LAST:event_radioKiloStateChanged

    private void jMenuItemEditExportActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemEditExportActionPerformed
        if (dirScreen.getLineSelected().length < 1) {
            System.out.println("Select at least one file ;)");
        } else {

            try {
                JFileChooser fc = new JFileChooser();
                fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                int result = fc.showDialog(this, "Export");
                if (result == 0) {
                    File selectedFile = fc.getSelectedFile();
                    System.out.println("Selected file: " + selectedFile.getAbsolutePath());
                } else {
                    return;
                }

                FileDescriptor fd;

                List<FileDescriptor> filesC64 = fscbm.readDirectory().getFiles();

                String baseDirectory = fc.getSelectedFile().getCanonicalPath();
                String localDirectory = baseDirectory + '/';
                for (int i = 0; i < dirScreen.getLineSelected().length; i++) {
                    fd = filesC64.get((Integer) dirScreen.getLineSelected()[i]);
                    String fileToExport = fd.getFilename();
                    byte[] data = fscbm.getFile(fd);
                    String strext = "";
                    // CBM directory file type codes
                    switch (fd.getFiletype()) {
                        case -128:
                            strext = ".DEL";
                            break;
                        case -127:
                            strext = ".SEQ";
                            break;
                        case -126:
                            strext = ".PRG";
                            break;
                        case -125:
                            strext = ".USR";
                            break;
                        case -124:
                            strext = ".REL";
                            break;
                    }

                    File target = new File(localDirectory + fileToExport + strext).getCanonicalFile();
                    if (!target.toPath().startsWith(Paths.get(baseDirectory)) || target.getPath().equals(baseDirectory)) {
                        Logger.getLogger(FSMonitor.class.getName()).log(Level.WARNING, "Skipping export of \"{0}\": target outside {1}", new Object[]{fileToExport, baseDirectory});
                        continue;
                    }

                    try (FileOutputStream fos = new FileOutputStream(target)) {
                        fos.write(data);
                    }
                }

            } catch (IOException ex) {
                Logger.getLogger(FSMonitor.class.getName()).log(Level.SEVERE, null, ex);
                JOptionPane.showMessageDialog(this, "Export failed :\n\n" + ex.getMessage(), "File export Aborted :(", JOptionPane.ERROR_MESSAGE);
            }
        }
    }//GEN-LAST:event_jMenuItemEditExportActionPerformed

    private void menuItemD64CreateActionPerformed(ActionEvent evt) {//GEN-FIRST:event_menuItemD64CreateActionPerformed
        String imageName = "";

        RandomAccessFile raf = null;
        File selectedFile=null;
        String diskname = getDiskName();
        if(diskname!=null){
            try {
                    // create a D64 image locally
                    JFileChooser fd = new JFileChooser();
                    FileNameExtensionFilter d64Filter = new FileNameExtensionFilter("D64 Image", "D64");
                    fd.addChoosableFileFilter(d64Filter);
                    fd.setFileFilter(d64Filter);
                    int result = fd.showDialog(this, "Create D64 Image");
                    if (result == 0) {
                        selectedFile = fd.getSelectedFile();
                        System.out.println("Selected file: " + selectedFile.getAbsolutePath());
                        imageName = selectedFile.getCanonicalPath();
                        if(selectedFile.getName().toUpperCase().lastIndexOf(".D64")<0){
                            imageName+=".D64";
                        }
                    } else {
                        return;
                    }
                    System.out.println(">>>"+imageName);
                    raf = new RandomAccessFile(imageName, "rw");
                    // 35-track image: 683 sectors of 256 bytes
                    raf.setLength(174848);
                } catch (FileNotFoundException ex) {
                Logger.getLogger(FSMonitor.class.getName()).log(Level.SEVERE, null, ex);
                return;
            } catch (IOException ex) {
                Logger.getLogger(FSMonitor.class.getName()).log(Level.SEVERE, null, ex);
                return;
            } finally {
                try {
                    if (raf != null) {
                        raf.close();
                    }
                } catch (IOException ex) {
                    Logger.getLogger(FSMonitor.class.getName()).log(Level.SEVERE, null, ex);
                }
            }

            floppy.setLocalFile(imageName);
            fscbm = new FileSystemCBM(floppy);
            fscbm.format(diskname, null);
            floppy.commit();
            showDirectory();
            dirScreen.updateUI();
        }
        

    }//GEN-LAST:event_menuItemD64CreateActionPerformed

    private void jMenuItemRenameActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemRenameActionPerformed

        if (dirScreen.getLineSelected().length >= 1) {
            JDialogRename jdr=new JDialogRename(this,true, dirScreen.getLineSelected(),fscbm);
            jdr.setVisible(true);
            System.out.println(">"+jdr.getValueReturn());
               
            HashMap<Integer, String> lnm = jdr.getListNameModified();
            for (Integer key : lnm.keySet()) {
                FileDescriptor fd = fscbm.readDirectory().getFiles().get(key);
                System.out.println("Registration number : " + key);
                System.out.println("Name: " + lnm.get(key));
                fscbm.renameFile(fd, lnm.get(key));
                showDirectory();
            }
            
        }else{
            JOptionPane.showMessageDialog(this, "No line ! No cry !", "No file to rename !!", JOptionPane.WARNING_MESSAGE);            
        }

    }//GEN-LAST:event_jMenuItemRenameActionPerformed

    private void menuItemD64InfoActionPerformed(ActionEvent evt) {//GEN-FIRST:event_menuItemD64InfoActionPerformed

        if(fscbm!=null){
            JDialogInfo jdi=new JDialogInfo(this,true,fscbm);
            jdi.setVisible(true);
        }
    }//GEN-LAST:event_menuItemD64InfoActionPerformed

    private String getDiskName(){    
        String diskName = "";
        do {
            if (diskName.length() > 16) {
                diskName = diskName.substring(0, 16).toUpperCase();
            }
            diskName = JOptionPane.showInputDialog(this, "Name of your disk (16 letters max):", diskName);
            if (diskName == null) {
                return null;
            }
        } while (diskName.trim().length() > 16 || diskName.trim().length() == 0);
        return diskName.toUpperCase();
    }

    /**
     * @param args the command line arguments
     */
    @SuppressWarnings("empty-statement")
    public static void main(String args[]) {
        /*
         * Set the Nimbus look and feel
         */
        //<editor-fold defaultstate="collapsed" desc=" Look and feel setting code (optional) ">
        try {
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            java.util.logging.Logger.getLogger(FSMonitor.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            java.util.logging.Logger.getLogger(FSMonitor.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            java.util.logging.Logger.getLogger(FSMonitor.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (javax.swing.UnsupportedLookAndFeelException ex) {
            java.util.logging.Logger.getLogger(FSMonitor.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }
        //</editor-fold>

        /*
         * Create and display the form
         */
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                new FSMonitor().setVisible(true);
            }
        });
    }

    @Override
    public void dragEnter(DropTargetDragEvent dtde) {

    }

    @Override
    public void dragOver(DropTargetDragEvent dtde) {

    }

    @Override
    public void dropActionChanged(DropTargetDragEvent dtde) {

    }

    @Override
    public void dragExit(DropTargetEvent dte) {

    }

    @Override
    public void drop(DropTargetDropEvent dtde) {
        dtde.acceptDrop(DnDConstants.ACTION_COPY);

        Transferable transferable = dtde.getTransferable();
        DataFlavor[] flavors = transferable.getTransferDataFlavors();
        for (DataFlavor flavor : flavors) {
            try {
                // Check whether it's a file
                if (flavor.isFlavorJavaFileListType()) {
                    List<File> filesList = (List<File>) transferable.getTransferData(flavor);
                    dtde.dropComplete(addFiles(filesList));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads a single D64 image, or adds the files to the loaded disk (dropped or imported)
     *
     * @param filesList the files
     * @return false when the files are refused
     */
    private boolean addFiles(List<File> filesList) throws IOException {
        boolean forAllFile = false;
        boolean autoType = false;
        // CBM file type codes: -128 DEL, -127 SEQ, -126 PRG, -125 USR, -124 REL
        byte defaultType = -127;
        String filename = "";
        for (File file : filesList) {

            // Load a D64 file ?
            filename = file.getName();
            String strext = filename.substring(filename.lastIndexOf(".")+1).toUpperCase();
            if (strext.toUpperCase().trim().equals("D64") && file.length() == 174848) {
                if (filesList.size() > 1) {
                    JOptionPane.showMessageDialog(this, "Confusion with your dropped files !?\nGo to sleep and come back!", "File uplaod Aborted :(", JOptionPane.WARNING_MESSAGE);
                    return false;
                }
                loadD64File(file.getCanonicalPath());
                dirScreen.updateUI();
                return true;
            }

            if(fscbm==null){
                    JOptionPane.showMessageDialog(this, "Not disk to put your file(s)\nAre you drunk ?", "File uplaod Aborted :(", JOptionPane.WARNING_MESSAGE);
                return false;
            }
            
            // Size of Drop files too big!?
            if (file.length() > 168656) {
                if (filesList.size() == 1) {
                    JOptionPane.showMessageDialog(this, "File too big !!!!\nWe are talking about a C64 not an Amiga!", "File uplaod Aborted :(", JOptionPane.WARNING_MESSAGE);
                } else {
                    JOptionPane.showMessageDialog(this, "Files too big !!!!\nWe are talking about a C64 not an Amiga!", "Files uplaod Aborted :(", JOptionPane.WARNING_MESSAGE);
                }
                return false;
            }

            // Has enough room? The space read below is what the files added before left
            long totalSectorSize = (file.length() / 254 + 1);

            byte fileType;
            // Small files are stored as PRG
            if (file.length() < 51308) {
                fileType = -126;
                if (totalSectorSize > fscbm.readDirectory().getSpaceAvailable() / 254) {
                    JOptionPane.showMessageDialog(this, "Not enougth space for :\n\n" + filename + "\n\nAre you an optimist !", "File uplaod Aborted :(", JOptionPane.WARNING_MESSAGE);
                    return false;
                }
            } else {

                if (totalSectorSize > fscbm.readDirectory().getSpaceAvailable() / 254) {
                    JOptionPane.showMessageDialog(this, "Not enougth space for :\n\n" + filename + "\n\nAre you an optimist !", "File uplaod Aborted :(", JOptionPane.WARNING_MESSAGE);
                    return false;
                }

                if (!forAllFile) {
                    // Show a dialog with a child checkbox
                    JCheckBox check = new JCheckBox("For all files");
                    Object[] options = {"SEQ", "REL", "USR", "[ AUTO ]", check};
                    int x = JOptionPane.showOptionDialog(this,
                            "Size file too big for PRG type, change it :", "Select an other type : ",
                            JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE,
                            null, options, options[0]);
                    // Closing the dialog stops the upload here
                    if (x == -1) {
                        return false;
                    }
                    // A ticked box keeps this choice for the remaining files
                    if (check.isSelected()) {
                        forAllFile = true;
                    }
                    System.out.println("Your choice was " + options[x]);

                    autoType = false;
                    if (options[x].equals("SEQ")) {
                        defaultType = -127;
                    } else if (options[x].equals("USR")) {
                        defaultType = -125;
                    } else if (options[x].equals("REL")) {
                        defaultType = -124;
                    } else {
                        autoType = true;
                    }
                }

                // Pick the type from the file extension
                if (autoType) {
                    System.out.println("ext="+ strext);
                    if (strext.equals("SEQ")) {
                        defaultType = -127;
                    } else if (strext.equals("USR")) {
                        defaultType = -125;
                    } else if (strext.equals("REL")) {
                        defaultType = -124;
                    } else // default
                    {
                        defaultType = -127;
                    }
                }
                fileType = defaultType;
            }

            String c64filename = filename.toUpperCase();
            if (c64filename.length() > 16) {
                c64filename = c64filename.substring(0, 16);
            }
            System.out.println("dir" + file.getCanonicalPath() + " C64 file=" + c64filename + " ext_code=" + (fileType & 0xFF));

            FileDescriptor fd = new FileDescriptor();
            fd.setFilename(c64filename);
            fd.setFiletype(fileType);
            fd.addParam("FILETYPE", fileType);
            byte[] data = Files.readAllBytes(Paths.get(file.getCanonicalPath()));

            fscbm.addFile(fd, data);
            showDirectory();
        }
        return true;
    }

    private boolean hasEnoughSpaceAvailable(File file) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
            

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private C64Color c64Color1;
    private D64DirectoryScreen dirScreen;
    private JMenu jMenuAbout;
    private JMenuBar jMenuBar1;
    private JMenuItem jMenuChangeType;
    private JMenu jMenuD64;
    private JMenuItem jMenuDeleteFiles;
    private JMenu jMenuFile;
    private JMenuItem jMenuItemEditDeselectAll;
    private JMenuItem jMenuItemEditExport;
    private JMenuItem jMenuItemEditImport;
    private JMenuItem jMenuItemEditInverse;
    private JMenuItem jMenuItemEditSelectAll;
    private JMenuItem jMenuItemFileExit;
    private JMenuItem jMenuItemFileOpen;
    private JMenuItem jMenuItemRename;
    private JMenuItem jMenuItemVersion;
    private JMenu jMenuSelection;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JScrollPane jScrollPane1;
    private JPopupMenu.Separator jSeparator1;
    private JPopupMenu.Separator jSeparator2;
    private JLabel labelStatus;
    private JMenuItem menuItemD64Create;
    private JMenuItem menuItemD64Format;
    private JMenuItem menuItemD64Info;
    private JRadioButton radioKilo;
    // End of variables declaration//GEN-END:variables
}
