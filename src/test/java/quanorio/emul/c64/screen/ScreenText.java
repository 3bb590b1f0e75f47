package quanorio.emul.c64.screen;

/**
 * Test helper: reads a character screen back.
 */
public final class ScreenText {

    /**
     * Screen codes 0-31 come back as '@' to '_' (the letters), 32 and above as the char of the same
     * code, so a graphic written with putChar('p') reads 'p'.
     */
    public static String row(C64Screen screen, int y) {
        StringBuilder text = new StringBuilder();
        for (byte b : screen.screen[y]) {
            int code = b & 0xFF;
            text.append((char) (code < 32 ? code + 64 : code));
        }
        return text.toString();
    }

    public static int code(C64Screen screen, int x, int y) {
        return screen.screen[y][x] & 0xFF;
    }
}
