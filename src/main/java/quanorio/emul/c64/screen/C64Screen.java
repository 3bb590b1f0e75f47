/*
 * Renders a grid of C64 screen codes in a Swing panel, one 8x8 glyph per cell, with each cell also
 * holding a palette index. The font bytes are read once into static state. setZoom then
 * pre-renders every glyph in all sixteen colors, and drawScreen copies the matching image for each
 * cell. Text arrives through writeString, which converts ASCII and advances a wrapping cursor, or
 * through putChar at the position given by setCharPosition.
 */
package quanorio.emul.c64.screen;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.JPanel;

public class C64Screen extends JPanel {

    public static final int FONT_PIXEL_WIDTH = 8;
    public static final int FONT_PIXEL_HEIGHT = 8;
    public static final String FONT_C64_FILE = "fontc64.bin";
    
    private byte indexColor;
    private int zoom = 2;

    private int x_charpos = 0;
    private int y_charpos = 0;

    /**
     * Indexed [row][column], 25 by 40 until setScreenSize replaces it. colorChar has the same
     * shape and holds the palette index of each cell.
     */
    protected byte[][] screen = new byte[25][40];
    protected byte[][] colorChar = new byte[25][40];
    private byte charClear = (byte) 0X20;
    /**
     * Shared by every instance, with eight bytes per glyph and one byte per pixel row. It stays
     * null if the file could not be read.
     */
    private static byte[] fileBytes = null;
    
    public static final int CHARSET_SIZE = 256;
    protected static BufferedImage[][] charSetImg = null;
    final AffineTransform at = AffineTransform.getScaleInstance(zoom, zoom);
	final AffineTransformOp ato = new AffineTransformOp(at,AffineTransformOp.TYPE_NEAREST_NEIGHBOR);

    private boolean autoScreenRefresh = true;

	public C64Screen() {
        // The font must be loaded before setZoom, which builds the glyph images from those bytes.
        // setColor must run before cleanScreen, which copies the current color into every cell.
        loadC64Font();
        setZoom(zoom);
        setColor(C64Color.WHITE);
        setBackground(C64Color.COLOR_BLUE);
        cleanScreen();
        initComponents();
    }

    protected static void loadC64Font() {
        // The null check means the file is read at most once per loaded class. If the read fails,
        // fileBytes stays null, setZoom builds nothing and every glyph image stays null.
        if (charSetImg == null) {
            charSetImg = new BufferedImage[16][CHARSET_SIZE];

            try {
                fileBytes = Files.readAllBytes(new File(FONT_C64_FILE).toPath());
                charSetImg = new BufferedImage[16][fileBytes.length / FONT_PIXEL_WIDTH];
            } catch (IOException ex) {
                Logger.getLogger(C64Screen.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    public void setColor(byte index) {
        indexColor = index;
    }

    public boolean isAutoScreenRefresh() {
        return autoScreenRefresh;
    }
	
	public void setAutoScreenRefresh(boolean autoScreenRefresh) {
        this.autoScreenRefresh = autoScreenRefresh;
    }
    
    /* (non-Javadoc)
	 * @see java.awt.Container#paint(java.awt.Graphics)
	 */
	@Override
	public void paint(Graphics g) {     
        super.paint(g);
        
        if (autoScreenRefresh) {
           drawScreen((Graphics2D)g); 
        }
	}
    
    public void drawScreen(Graphics2D g2) {
		int charCode;
        for (int j = 0; j < screen.length; j++) {
            for (int i = 0; i < screen[0].length; i++) {
                // Masking turns the signed byte into 0..255, so code 0xA0, stored as -96, picks
                // glyph 160.
                charCode = screen[j][i] & 0XFF;
                g2.setColor(C64Color.getColor(colorChar[j][i]));
                // The cell color selects which pre-coloured copy of the glyph to draw. The
                // destination is the cell origin scaled by zoom, so column 3 at zoom 2 lands at x
                // = 48.
                g2.drawImage(charSetImg[colorChar[j][i]][charCode], i * C64Screen.FONT_PIXEL_WIDTH * this.getZoom(), j * C64Screen.FONT_PIXEL_HEIGHT * this.getZoom(), this);
            }
        }
	}
    
    /**
     * Replaces both grids, discarding earlier content, homes the cursor and clears before sizing
     * the panel in pixels. For example, 40 columns by 25 rows at zoom 2 gives 640 by 400.
     */
    public void setScreenSize(int num_cols, int num_rows) {        
        screen = new byte[num_rows][num_cols];
        colorChar = new byte[num_rows][num_cols];
        x_charpos = 0;
        y_charpos = 0;
        cleanScreen();
        
        this.setSize(
                num_cols * C64Screen.FONT_PIXEL_WIDTH * zoom,
                num_rows * C64Screen.FONT_PIXEL_HEIGHT * zoom);
        this.setPreferredSize(this.getSize());
        this.setMinimumSize(this.getSize());
    }

    /**
     * put a char in the screen
     * @param code
     */
    public void putChar(byte code) {
        // Writes at the cursor without moving it; writeString does the advancing.
        screen[y_charpos][x_charpos] = code;
        colorChar[y_charpos][x_charpos] = indexColor;
    }

    /**
     * Wraps from the last row back to row 0 instead of scrolling.
     */
    public void newLine() {
        x_charpos = 0;
        if (y_charpos < screen.length - 1) {
            y_charpos++;
        } else {
            y_charpos = 0;
        }
    }

    public void writeString(String text) {
        int ascii;
        byte screenCode;
        for (int i = 0; i < text.length(); i++) {
            // Only the low byte of each char is kept, so characters above 255 alias onto 0..255.
            ascii = text.charAt(i) & 0xFF;
            // convert Ascii to C64 screen code
            if (ascii < 32) {
                screenCode = (byte) 0x1F;
            } else if (ascii >= 32 && ascii < 64) {
                screenCode = (byte) ascii;
            } else if (ascii >= 64 && ascii < 96) {
                // Upper-case letters map down, so 'A' (65) becomes screen code 1, while lower case
                // below maps 'a' (97) to 65.
                screenCode = (byte) (ascii - 64);
            } else if (ascii >= 96 && ascii < 128) {
                screenCode = (byte) (ascii - 32);
            } else if (ascii >= 160 && ascii < 192) {
                screenCode = (byte) (ascii - 64);
            } else if (ascii >= 192 && ascii < 224) {
                screenCode = (byte) (ascii - 128);
            } else if (ascii >= 224 && ascii < 255) {
                screenCode = (byte) (ascii - 128);
            } else if (ascii == 255) {
                screenCode = 0x5E;
            } else {
                // Bytes 128 to 159 reach this branch and become screen code 0.
                screenCode = 0;
            }

            putChar(screenCode);
            // Past the last column the cursor returns to column 0 of the next row, and past the
            // last row it returns to row 0.
            if (x_charpos < screen[0].length - 1) {
                x_charpos++;
            } else {
                x_charpos = 0;
                if (y_charpos < screen.length - 1) {
                    y_charpos++;
                } else {
                    y_charpos = 0;
                }
            }
        }
    }

    /**
     * Rebuilds all 16 x 256 glyph images at the new scale, taking glyph i from font bytes i*8 to
     * i*8+7. Nothing is rebuilt while fileBytes is null.
     */
    public void setZoom(int zoom) {
        this.zoom = zoom;
		if (fileBytes != null) {
            for (int c = 0; c < 16; c++) {
                for (int i = 0; i < CHARSET_SIZE; i++) {
                    charSetImg[c][i] = new BufferedImage(FONT_PIXEL_WIDTH * zoom, FONT_PIXEL_HEIGHT * zoom, BufferedImage.TYPE_INT_ARGB);
                    for (int j = 0; j < FONT_PIXEL_HEIGHT; j++) {
                        Graphics g2 = charSetImg[c][i].getGraphics();
                        byte lineData = fileBytes[i * FONT_PIXEL_HEIGHT + j];
                        for (int pix = 0; pix < FONT_PIXEL_WIDTH; pix++) {
                            // Bit 7 is the leftmost pixel, and shifting the row byte left brings
                            // up the next bit, so 0x81 lights pixels 0 and 7. Set bits take the
                            // palette color; clear bits are transparent so the background shows
                            // through.
                            if ((lineData & 0X80) != 0) {
                                g2.setColor(C64Color.getColor(c));
                                g2.fillRect(pix * zoom, j * zoom, zoom, zoom);
                            } else {
                                g2.setColor(new Color(0, 0, 0, 0));
                                g2.fillRect(pix * zoom, j * zoom, zoom, zoom);
                            }
                            lineData = (byte) (lineData << 1);
                        }
                        g2.dispose();
                    }
                }
            }
            this.updateUI();
		}
    }

    public int getZoom() {
        return zoom;
    }

    public void setClearChar(byte charclear) {
        this.charClear = charclear;
    }

    public void cleanScreen() {
        for (int j = 0; j < screen.length; j++) {
            for (int i = 0; i < screen[0].length; i++) {
                screen[j][i] = charClear;
                colorChar[j][i] = indexColor;
            }
        }
    }

    /**
     * Each coordinate is checked on its own, so an out-of-range x is ignored while a valid y is
     * still applied. setCharPosX and setCharPosY themselves accept any value.
     */
    public void setCharPosition(int x_cur, int y_cur) {
        if ((x_cur >= 0) && (x_cur < screen[0].length)) {
            this.setCharPosX(x_cur);
        }
        if ((y_cur >= 0) && (y_cur < screen.length)) {
            this.setCharPosY(y_cur);
        }
    }

    public void setCharPosY(int y_cursor) {
        this.y_charpos = y_cursor;
    }

    public void setCharPosX(int x_cursor) {
        this.x_charpos = x_cursor;
    }

    /**
     * The 400 by 300 gaps give the panel its size until setScreenSize sets one.
     */
    private void initComponents() {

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
}
