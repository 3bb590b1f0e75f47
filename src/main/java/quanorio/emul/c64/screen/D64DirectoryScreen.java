/*
 * Extends the character screen with row selection. Mouse movement tracks the hovered row, and a
 * click toggles that row in linesSelected, but only for rows inside the selectable range. This
 * class drives painting itself, so highlight bars are drawn first and the text on top of them. The
 * selecting LineSelector methods all build on selectLine, whose toggle behaviour shapes their
 * results.
 */
package quanorio.emul.c64.screen;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;

import javax.swing.GroupLayout;

import quanorio.gui.tools.LineSelector;

/**
 * Character screen whose rows can be highlighted and toggled by mouse. Only rows within
 * firstLineSelectable..lastLineSelectable are selectable.
 */
public class D64DirectoryScreen extends C64Screen implements LineSelector {
    
    ArrayList<Integer> linesSelected;
    private int mouse_y;
    private int firstLineSelectable;
    private int lastLineSelectable;
    private boolean selectionActived = false;

    public D64DirectoryScreen() {
        this.setAutoScreenRefresh(false);
        this.linesSelected = new ArrayList<>();
        initComponents();
    }

    public boolean isSelectionActived() {
        return selectionActived;
    }

    @Override
    public void cleanScreen() {
        super.cleanScreen();
        // The parent constructor calls cleanScreen before this class assigns linesSelected, so the
        // list can still be null here.
        if (this.linesSelected != null) {
            this.linesSelected.clear();
        }
    }

    public void setSelectionActived(boolean selectionActived) {
        this.selectionActived = selectionActived;
    }
    
     /* (non-Javadoc)
	 * @see java.awt.Container#paint(java.awt.Graphics)
	 */
	@Override
	public void paint(Graphics g) {     
        // With automatic refresh off, the parent paint only fills the background, leaving bars to
        // be drawn beneath the text.
        super.paint(g);
        Graphics2D g2 = (Graphics2D)g;
        if (this.isSelectionActived()) {
            Object[] lines = this.getLineSelected();
            for (int i =0; i < lines.length; i++) {
                g2.setColor(C64Color.COLOR_LIGHT_RED);
                // Each bar spans the full text width and stops one pixel short of the row height,
                // leaving a gap line between adjacent selected rows.
                g2.fillRect(0, ((int)lines[i]) * C64Screen.FONT_PIXEL_HEIGHT * getZoom(), (this.screen[0].length * getZoom()) * C64Screen.FONT_PIXEL_WIDTH, C64Screen.FONT_PIXEL_HEIGHT * getZoom() - 1);
            }
            //roll mouse
            if (this.mouse_y >= this.firstLineSelectable && this.mouse_y <= this.lastLineSelectable) {
                // The hovered row is drawn after the selection bars in darker red, so it covers
                // them, and only when it lies within the selectable range.
                g2.setColor(C64Color.COLOR_RED);
                g2.fillRect(0, this.mouse_y * C64Screen.FONT_PIXEL_HEIGHT * getZoom(), (this.screen[0].length * getZoom()) * C64Screen.FONT_PIXEL_WIDTH, C64Screen.FONT_PIXEL_HEIGHT * getZoom() - 1);
            }
        }
        drawScreen(g2);
	}

    // registers mouse and key listeners and sets up the layout
    private void initComponents() {
        this.addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseMoved(MouseEvent evt) {
                formMouseMoved(evt);
            }
        });
        this.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent evt) {
                formMousePressed(evt);
            }
        });
        this.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent evt) {
                formKeyPressed(evt);
            }
            @Override
            public void keyReleased(KeyEvent evt) {
                formKeyReleased(evt);
            }
        });

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 400, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 300, Short.MAX_VALUE)
        );
    }

    private void formMouseMoved(MouseEvent evt) {                                
        // Pixel y becomes a row by dividing by 8 and then by the zoom, so y 35 at zoom 2 gives row
        // 2. Repainting happens only when the row changes.
        if (this.mouse_y != evt.getY() / C64Screen.FONT_PIXEL_HEIGHT / this.getZoom()) {
            this.mouse_y = evt.getY() / C64Screen.FONT_PIXEL_HEIGHT / this.getZoom();
            this.repaint();
        }
    }                               

    private void formMousePressed(MouseEvent evt) {                                  
        // Uses the same pixel-to-row conversion, and selectLine ignores clicks outside the
        // selectable range.
        this.selectLine(evt.getY() / C64Screen.FONT_PIXEL_HEIGHT / this.getZoom());
    }                                 

    /**
     * Prints each pressed key's extended code to standard output, with an extra SHIFT line for the
     * shift key.
     */
    private void formKeyPressed(KeyEvent evt) {
        if (evt.getExtendedKeyCode() == KeyEvent.VK_SHIFT) {
            System.out.println("SHIFT");
        }
        System.out.println(evt.getExtendedKeyCode());
        
    }                               

    private void formKeyReleased(KeyEvent evt) {                                 
        
    }                                

    @Override
    public Object[] getLineSelected() {
        return this.linesSelected.toArray();
    }

    @Override
    public void setLinesRangeSelectable(int first, int last) {
        this.firstLineSelectable = first;
        this.lastLineSelectable = last;
    }

    @Override
    public void deselectAll() {
        this.linesSelected.clear();
    }

    @Override
    public void selectAll() {
        // Clearing first matters because selectLine toggles; without it, rows already selected
        // would become unselected.
        this.deselectAll();
        for (int i = this.firstLineSelectable; i <= this.lastLineSelectable; i++) {
            this.selectLine(i);
        }
    }

    @Override
    public void inverseSelection() {
        // Toggling every row in range flips the selection, so rows {3,5} in range 3..6 become
        // {4,6}.
        for (int i = this.firstLineSelectable; i <= this.lastLineSelectable; i++) {
            this.selectLine(i);
        }
    }

    @Override
    public void selectRange(int begin, int end) {
        // Rows are toggled, not forced on, and selectLine skips rows outside the selectable range.
        for (int i = begin; i <= end; i++) {
            this.selectLine(i);
        }
    }

    @Override
    public boolean selectLine(int line) {
        // Toggles the row: returns true when the row was added, and false when it was removed or
        // lies out of range.
        if (line >= this.firstLineSelectable && line <= this.lastLineSelectable) {
            if (!this.linesSelected.contains(line)) {
                this.linesSelected.add(line);
                return true;
            } else {
                // Boxing to Integer makes List.remove take the object overload; a plain int would
                // remove by index instead.
                this.linesSelected.remove(new Integer(line));
                return false;
            }
        }
        return false;
    }
}
