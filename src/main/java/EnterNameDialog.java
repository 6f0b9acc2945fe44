/**
 * Name entry with the phone keys: 2..9 write letters (pressing the same key again soon cycles its
 * letters), 1 a dash, 0 a space, left arrow or clear deletes, fire or the left soft key confirms,
 * the right soft key cancels.
 */
public class EnterNameDialog {
	/**
	 * Key codes 1..10 pick KEY_CHARS[key - 1], so code 3 cycles through "ABC2"; each entry ends
	 * with its digit.
	 */
	private static final String[] KEY_CHARS = { " 0", "-1", "ABC2", "DEF3", "GHI4", "JKL5", "MNO6", "PQRS7", "TUV8", "WXYZ9" };
	private static final int MAX_LENGTH = 12;
	private static final int MULTI_TAP_TIME = 1000;

	public static boolean finished;
	public static String text;

	private static String title;
	private static int x, y;
	private static int lastKey;
	private static int lastCharIndex;
	private static long lastTime;

	public static void init(String title_, int x_, int y_, String text_) {
		title = title_;
		x = x_;
		y = y_;
		text = text_ == null ? "" : text_;
		finished = false;
		lastKey = 0;
	}

	/** Returns false when the entry is cancelled. */
	public static boolean control(int key) {
		long now = Platform.clock();
		if (key >= 1 && key <= 10) {
			String chars = KEY_CHARS[key - 1];
			// A repeat of the same key within MULTI_TAP_TIME replaces the last character with the
			// key's next one, wrapping: four quick taps of code 3 give A, B, C, 2, then A again.
			// Cycling skips the MAX_LENGTH check, so it still works on a full name.
			if (key == lastKey && now - lastTime < MULTI_TAP_TIME && text.length() > 0) {
				lastCharIndex = (lastCharIndex + 1) % chars.length();
				text = text.substring(0, text.length() - 1);
			} else {
				lastCharIndex = 0;
				if (text.length() >= MAX_LENGTH) {
					return true;
				}
			}
			char c = chars.charAt(lastCharIndex);
			// Only the first character and one after a space stay upper case: "A" followed by a
			// new tap of code 3 gives "Ab".
			text += text.length() > 0 && text.charAt(text.length() - 1) != ' ' ? Character.toLowerCase(c) : c;
			lastKey = key;
			lastTime = now;
			return true;
		}
		// Any other key ends the multi-tap run, so the next letter key always appends.
		lastKey = 0;
		switch (key) {
		case 13:
		case 19:
			if (text.length() > 0) {
				text = text.substring(0, text.length() - 1);
			}
			break;
		case 14:
		case 16:
			// Confirming a blank or all-space name leaves finished false but still returns true.
			finished = text.trim().length() > 0;
			break;
		case 15:
			return false;
		}
		return true;
	}

	public static void draw(GForm form) {
		PlatformGraphics g = Platform.getDisplayGraphics();
		g.setClip(0, 0, GMain.canvasWidth, GMain.canvasHeight);
		int h = Fonts.getFontHeight(2) + 8;
		int w = GMain.canvasWidth - 40;
		int top = y - h / 2;
		Fonts.drawGraphicString(0, title, x, top - 4, 33);
		g.setColor(0x202040);
		g.fillRect(x - w / 2, top, w, h);
		g.setColor(0xFFFFFF);
		g.drawRect(x - w / 2, top, w, h);
		// The underscore cursor blinks, shown for 400 ms and hidden for 400 ms.
		String shown = ((Platform.clock() / 400) & 1) == 0 ? text + "_" : text;
		Fonts.drawGraphicString(2, shown, x - w / 2 + 4, top + 4, 20);
	}

	public static void drawLabels() {
		Utils.drawLabels(GMain.strings[Constants.STR_OK], GMain.strings[Constants.STR_BACK]);
	}
}
