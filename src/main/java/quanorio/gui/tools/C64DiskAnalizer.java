/*
 * Draws a stylised floppy disk on a Swing panel by overriding paint and using the current panel
 * size every time. It fills a black disk and punches a centre hole in the background colour. It
 * then draws four rings of radial spokes from the hole outwards, with 17, 18, 19 and 21 spokes.
 * Ring widths are multiples of one unit derived from the panel width.
 */
package quanorio.gui.tools;

import quanorio.emul.c64.screen.C64Color;

public class C64DiskAnalizer extends javax.swing.JPanel {

    /**
     * Margins in pixels between the panel edges and the disk outline.
     */
    private int HSPACING = 20;
    private int VSPACING = 20;
    /**
     * Size of the centre hole as a percentage of the panel width and height, so the hole is
     * elliptical when the panel is not square.
     */
    private int HOLE_PERCENT = 15;

    /**
     * Creates new form C64DiskAnalizer
     */
    public C64DiskAnalizer() {
        initComponents();
        // The background colour is also used to paint the hole, so the hole looks like a cutout.
        setBackground(C64Color.COLOR_BLUE);
    }

    @Override
    public void paint(java.awt.Graphics g) {
        // The superclass paints the background first, so everything drawn below lands on top of
        // it.
        super.paint(g);
        java.awt.Graphics2D g2 = (java.awt.Graphics2D) g;

        // Disk border
        g2.setColor(C64Color.COLOR_BLACK);
        g2.fillOval(HSPACING, VSPACING, getWidth() - 2 * HSPACING, getHeight() - 2 * VSPACING);

        // disk hole
        g2.setColor(getBackground());
        // At the 400x300 preferred size this gives a 60x45 hole whose top-left corner is at (170,
        // 128).
        int holeh = HOLE_PERCENT * getWidth() / 100;
        int holev = HOLE_PERCENT * getHeight() / 100;
        g2.fillOval(getWidth() / 2 - holeh / 2, getHeight() / 2 - holev / 2, holeh, holev);

        // disk circle
        int diamDisk = (getWidth() - holeh) / 2;
        g2.setColor(C64Color.COLOR_GREY3);
        drawCircle(g2, getWidth() / 2, getHeight() / 2, holeh, holev);
        g2.drawOval(HSPACING, VSPACING, getWidth() - 2 * HSPACING, getHeight() - 2 * VSPACING);

        // Horizontal line at mid-height from the left margin to x = diamDisk, for example from 20
        // to 170.
        g2.drawLine(HSPACING, getHeight() / 2, diamDisk, getHeight() / 2);

        // Track zones, each drawn with its own sector spacing
        int Zone0 = holeh + (diamDisk / 34) * 5;
        int Zone1 = Zone0 + (diamDisk / 34) * 6;
        int Zone2 = Zone1 + (diamDisk / 34) * 7;
        int Zone3 = Zone2 + (diamDisk / 34) * 17;

        // Each spoke runs between two radii of a ring around the panel centre; both radii use
        // integer halves, so Zone0 85 gives a radius of 42.
        for (double i = 0; i < 2 * Math.PI; i += 2 * Math.PI / 17) {
            int lx1, ly1, lx2, ly2;
            lx1 = (int) (holeh / 2 * Math.cos(i));
            ly1 = (int) (holeh / 2 * Math.sin(i));
            lx2 = (int) (Zone0 / 2 * Math.cos(i));
            ly2 = (int) (Zone0 / 2 * Math.sin(i));
            g2.drawLine(lx1 + getWidth() / 2, ly1 + getHeight() / 2, lx2 + getWidth() / 2, ly2 + getHeight() / 2);
        }
        for (double i = 0; i < 2 * Math.PI; i += 2 * Math.PI / 18) {
            int lx1, ly1, lx2, ly2;
            lx1 = (int) (Zone0 / 2 * Math.cos(i));
            ly1 = (int) (Zone0 / 2 * Math.sin(i));
            lx2 = (int) (Zone1 / 2 * Math.cos(i));
            ly2 = (int) (Zone1 / 2 * Math.sin(i));
            g2.drawLine(lx1 + getWidth() / 2, ly1 + getHeight() / 2, lx2 + getWidth() / 2, ly2 + getHeight() / 2);
        }
        for (double i = 0; i < 2 * Math.PI; i += 2 * Math.PI / 19) {
            int lx1, ly1, lx2, ly2;
            lx1 = (int) (Zone1 / 2 * Math.cos(i));
            ly1 = (int) (Zone1 / 2 * Math.sin(i));
            lx2 = (int) (Zone2 / 2 * Math.cos(i));
            ly2 = (int) (Zone2 / 2 * Math.sin(i));
            g2.drawLine(lx1 + getWidth() / 2, ly1 + getHeight() / 2, lx2 + getWidth() / 2, ly2 + getHeight() / 2);
        }
        for (double i = 0; i < 2 * Math.PI; i += 2 * Math.PI / 21) {
            int lx1, ly1, lx2, ly2;
            lx1 = (int) (Zone2 / 2 * Math.cos(i));
            ly1 = (int) (Zone2 / 2 * Math.sin(i));
            lx2 = (int) (Zone3 / 2 * Math.cos(i));
            ly2 = (int) (Zone3 / 2 * Math.sin(i));
            g2.drawLine(lx1 + getWidth() / 2, ly1 + getHeight() / 2, lx2 + getWidth() / 2, ly2 + getHeight() / 2);
        }
    }

    /**
     * Turns a centre point and diameters into the top-left corner of the oval's bounding box.
     */
    public void drawCircle(java.awt.Graphics2D g2, int cx, int cy, int diamh, int diamv) {
        g2.drawOval(cx - diamh / 2, cy - diamv / 2, diamh, diamv);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
// <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents() {

        // Gaps of min 0, preferred 400 and unbounded max make the panel prefer 400x300 and stretch
        // freely.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 400, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 300, Short.MAX_VALUE)
        );
    }// </editor-fold>                        
}
