/**
 * Keeps a 1024-character circular text log and a per-frame list of up to 32 named integers, and
 * draws one or the other on the display. append writes text into the ring and wraps at the end of
 * the array. The public paint() either blanks the screen and draws the log shifted up by
 * debugConsoleScroll, or overlays the named numbers one per row. Every paint() empties the number
 * list, so callers must add numbers again each frame; font metrics are measured lazily on the
 * first paint().
 */
final class DebugConsole {
    private static final int DEBUG_FONT = Constants.FONT_TEXT; //Bitmap used for drawing chars
    private int pos;    //position in circular buffer.
    private int count;  // number of characters inserted into buffer.
    private char[] buffer = new char[1024];  //circular character buffer.
    private static final int MAX_NUMBERS = 32;
    private int numberCount;
    private int[] numberValues = new int[MAX_NUMBERS];
    private char[] numberNames = new char[MAX_NUMBERS];
    private int lastX, lastY, startX, startY; //счетчики для рисования
    private int debugFontWidth, debugFontHeight; // размер знака
    private char[] debugText = new char[32];

    static int debugConsoleScroll;          // how much to scroll by
    static boolean debugConsoleShow;        // if debug console is on

    public void append(String str) {
        if (str == null) return;
        int length = str.length();
        // string too big so ignore beginning
        if (length >= buffer.length) {
            // ignore beginning of string and copy the remainder.
            str.getChars(length - buffer.length, length, buffer, 0);
            pos = 0;	// position back at start
        } else {
            int free = buffer.length - pos;
            // still room
            if (length <= free) {
                str.getChars(0, length, buffer, pos);
                pos = (pos + length) % buffer.length;
            } else {
                // warping from the end
                str.getChars(0, free, buffer, pos);
                str.getChars(free, length, buffer, 0);
                // Example: pos 1000, length 50 gives free 24, so 24 chars fill 1000..1023, 26 go
                // to 0..25, and pos becomes 26.
                pos = length - free; // overflow characters
            }
        }
        // Capped so paint never reads more characters than the ring holds.
        count = Math.min(count + length, buffer.length); // length of data in buffer
    }

    public void paint(PlatformGraphics g, int x, int y, int width) {
        // The pen position lives in fields so the second segment drawn below continues exactly
        // where the first one stopped.
        startX = x;
        lastX = x;
        startY = y;
        lastY = y;
        int _count = Math.min(count, buffer.length);
        // When the text fits before pos it is one contiguous run; otherwise the oldest c
        // characters sit at the array's tail and are drawn first. Example: count 1024, pos 26
        // gives c 998, drawing 26..1023 and then 0..25.
        if (_count <= pos) {
            paint(g, buffer, pos - _count, _count, width);
        } else {
            int c = _count - pos;
            paint(g, buffer, buffer.length - c, c, width);
            paint(g, buffer, 0, pos, width);
        }
    }

    private void paint(PlatformGraphics g, char[] buffer, int index, int count, int maxWidth) {
        int x = lastX, y = lastY, fontIdx = DEBUG_FONT, h = debugFontHeight, lineStart = index;
        for (int i = 0; i < count; i++) {
            char ch = buffer[index];
            // Width of the pending line up to, but not including, the current character.
            int w = Platform.getFontTextWidth(fontIdx, buffer, lineStart, index - lineStart);
            // break the line on newline or when it gets too wide
            if ((ch == '\n') || (w > maxWidth)) {
                g.drawChars(fontIdx, buffer, lineStart, index - lineStart, x, y, 0);
                // On a width overflow the current character starts the next line; a newline is
                // skipped by the increment below.
                lineStart = index;
                x = startX;
                y += h;
                if (ch == '\n') lineStart++;
            }
            index++;
        }
        int rest = index - lineStart;
        if (rest > 0) {
            g.drawChars(fontIdx, buffer, lineStart, rest, x, y, 0);
            lastX = x + Platform.getFontTextWidth(fontIdx, buffer, lineStart, rest);
            lastY = y;
        } else {
            lastX = x;
            lastY = y;
        }
    }

    public void addNumber(char name, int value) {
        // Capacity is 32 entries per frame, reset by clearNumbers after each paint.
        Platform.assertTrue(numberCount < MAX_NUMBERS);
        numberValues[numberCount] = value;
        numberNames[numberCount] = name;
        numberCount++;
    }

    public void clearNumbers() {
        numberCount = 0;
    }

    public void paint() {
        // A zero height means the metrics have not been measured yet. The colon at index 1 is set
        // only once because paintNumber rewrites just index 0 and the digits from index 2.
        if (debugFontHeight == 0) {
            debugFontWidth = Platform.getFontTextWidth(DEBUG_FONT, "0") + 1;
            debugFontHeight = Platform.getFontHeight(DEBUG_FONT);
            debugText[1] = ':';
        }

        PlatformGraphics g = Platform.getDisplayGraphics();
        int displayW = GMain.canvasWidth;
        int displayH = GMain.canvasHeight;
        g.setClip(0, 0, displayW, displayH);
        if (debugConsoleShow) {
            g.setColor(0x000000);
            g.fillRect(0, 0, displayW, displayH);
            g.setColor(0x00ffffff);
            paint(g, 0, 0 - debugConsoleScroll, displayW);
        } else {
            g.setColor(0x00ffffff);
            paintNumbers();
        }
        // Numbers last for a single frame even while the log is shown.
        clearNumbers();
    }

    private void paintNumbers() {
        for (int i = 0; i < numberCount; i++) {
            paintNumber(numberValues[i], numberNames[i], i);
        }
    }

    private void paintNumber(int num, char id, int index) {
        debugText[0] = id;
        // The value returned by itoa is used as the count of digits written from index 2; for
        // example id 'f' and 42 give "f:42" with count 4.
        int count = 2 + Utils.itoa(num, 10, debugText, 2);
        int x = 0, y = index * debugFontHeight;
        PlatformGraphics g = Platform.getDisplayGraphics();
        g.setColor(0x00000000);
        // The black background is one character wider than the text so it covers any longer value
        // left from an earlier frame.
        g.fillRect(x, y, debugFontWidth * (count + 1), debugFontHeight);
        g.setColor(0x00ffffff);
        g.drawChars(DEBUG_FONT, debugText, 0, count, x, y, 0);
    }
}
