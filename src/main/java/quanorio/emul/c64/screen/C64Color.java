/*
 * Maps the sixteen C64 palette indices to AWT colors. The byte constants are the values the screen
 * classes store for each cell, and getColor turns one back into a Color through a private lookup
 * array when drawing.
 */
package quanorio.emul.c64.screen;

import java.awt.Color;

public class C64Color {
    
    public static final Color COLOR_BLACK = new Color(0,0,0);
    public static final Color COLOR_WHITE = new Color(255,255,255);
    public static final Color COLOR_RED = new Color(104, 55, 43);
    public static final Color COLOR_CYAN = new Color(112, 164, 178);
    public static final Color COLOR_VIOLET = new Color(111, 61, 134);
    public static final Color COLOR_GREEN = new Color(88, 141, 67);
    public static final Color COLOR_BLUE = new Color(53, 40, 121);
    public static final Color COLOR_YELLOW = new Color(184, 199, 111);
    public static final Color COLOR_ORANGE = new Color(111, 79, 37);
    public static final Color COLOR_BROWN = new Color(67, 57, 0);
    public static final Color COLOR_LIGHT_RED = new Color(154, 103, 89);
    public static final Color COLOR_GREY1 = new Color(68, 68, 68);
    public static final Color COLOR_GREY2 = new Color(108, 108, 108);
    public static final Color COLOR_LIGHT_GREEN = new Color(154, 210, 132);
    public static final Color COLOR_LIGHT_BLUE = new Color(108, 94, 181);
    public static final Color COLOR_GREY3 = new Color(149, 149, 149);
    
    /**
     * Palette indices 0 to 15. Each value is the position of the matching COLOR_ constant in
     * COLOR_INDEXED, so both lists must stay in the same order.
     */
    public static final byte BLACK = 0;
    public static final byte WHITE = 1;
    public static final byte RED = 2;
    public static final byte CYAN = 3;
    public static final byte VIOLET = 4;
    public static final byte GREEN = 5;
    public static final byte BLUE = 6;
    public static final byte YELLOW = 7;
    public static final byte ORANGE = 8;
    public static final byte BROWN = 9;
    public static final byte LIGHT_RED = 10;
    public static final byte GREY1 = 11;
    public static final byte GREY2 = 12;
    public static final byte LIGHT_GREEN = 13;
    public static final byte LIGHT_BLUE = 14;
    public static final byte GREY3 = 15;
    
    
    /**
     * Lookup table indexed by the byte constants above. For example, getColor(RED), which is index
     * 2, yields COLOR_RED.
     */
    private static final Color[] COLOR_INDEXED = { COLOR_BLACK, COLOR_WHITE, COLOR_RED, COLOR_CYAN, COLOR_VIOLET, COLOR_GREEN, COLOR_BLUE, COLOR_YELLOW, COLOR_ORANGE, COLOR_BROWN, COLOR_LIGHT_RED, COLOR_GREY1, COLOR_GREY2, COLOR_LIGHT_GREEN, COLOR_LIGHT_BLUE, COLOR_GREY3};
    
    /**
     * There is no range check, so any index outside 0..15 throws ArrayIndexOutOfBoundsException.
     */
    public static Color getColor(int index) {
        return COLOR_INDEXED[index];
    }
}
