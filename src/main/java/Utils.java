import java.util.Random;

public final class Utils {
	private static final Random random = new Random();

	/** `short count` then count UTF strings. */
	public static String[] readStrings(PlatformResource r) {
		String[] s = new String[r.readShort()];
		for (int i = 0; i < s.length; i++) {
			s[i] = r.readUTF();
		}
		return s;
	}

	/**
	 * One image and its colour variants into cache[index..]: `byte n` (bits 0..6 the variants, 0 = no image;
	 * 0x80 = each variant is followed by its mirrored copy), then each image as `ushort len` + PNG bytes.
	 * Returns the number of slots filled.
	 */
	public static int readDiffImage(PlatformResource r, PlatformImage[] cache, byte[] variantsCnt, int index, int unused) {
		int n = r.readByte();
		variantsCnt[index] = (byte) n;
		// For example n = 0x83 is 3 variants, each followed by its mirror: 6 images.
		int images = (n & 0x7F) * ((n & 0x80) != 0 ? 2 : 1);
		for (int i = 0; i < images; i++) {
			byte[] data = new byte[r.readUnsignedShort()];
			r.readFully(data);
			cache[index + i] = Platform.createImage(0, data, 0, data.length);
		}
		return images;
	}

	public static void readImages(PlatformResource r, PlatformImage[] cache, byte[] variantsCnt, int count) {
		for (int i = 0; i < count;) {
			// An entry with no image fills no slot but still counts as one, so the loop always
			// advances and that slot stays null.
			i += Math.max(1, readDiffImage(r, cache, variantsCnt, i, -1));
		}
	}

	public static int getFormHeight(int top, int bottom) {
		return GMain.canvasHeight - top - bottom;
	}

	public static String itoa(int n, int radix) {
		return Integer.toString(n, radix);
	}

	/** Writes n into buf at off and returns the number of chars. */
	public static int itoa(int n, int radix, char[] buf, int off) {
		String s = Integer.toString(n, radix);
		s.getChars(0, s.length(), buf, off);
		return s.length();
	}

	/** A random number from min to max, both included. */
	public static int randomInterval(int min, int max) {
		// The shift makes the number non-negative before %, so the result stays in min..max.
		return min + (random.nextInt() >>> 1) % (max - min + 1);
	}

	/** Draws tile (col, row) of img cut into cols x rows equal tiles with its top left at x, y. */
	public static void drawTileImage(PlatformImage img, int x, int y, int cols, int rows, int col, int row) {
		PlatformGraphics g = Platform.getDisplayGraphics();
		int w = img.getWidth() / cols;
		int h = img.getHeight() / rows;
		// The caller's clip is put back after drawing.
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		g.setClip(x, y, w, h);
		// The whole image is shifted so tile (col, row) lands at x, y; the clip hides the rest.
		g.drawImage(img, x - col * w, y - row * h, 20);
		g.setClip(cx, cy, cw, ch);
	}

	/** n with the digit strip img (0..9): at least `digits` digits (leading zeros when `zeros`), x the right edge when align is 1. */
	public static void drawNums10(PlatformImage img, int n, int digits, int x, int y, int align, boolean zeros) {
		String s = Integer.toString(n);
		while (zeros && s.length() < digits) {
			s = "0" + s;
		}
		int w = img.getWidth() / 10;
		if (align == 1) {
			// With align 1 the last digit ends at x: three digits 8 wide start at x - 24.
			x -= s.length() * w;
		}
		for (int i = 0; i < s.length(); i++) {
			drawTileImage(img, x + i * w, y, 10, 1, s.charAt(i) - '0', 0);
		}
	}

	/** The soft key labels in the bottom corners. */
	public static void drawLabels(String left, String right) {
		if (left != null) {
			Fonts.drawGraphicString(GForm.fontSoftLabel, left, 1, GMain.canvasHeight, 36);
		}
		if (right != null) {
			Fonts.drawGraphicString(GForm.fontSoftLabel, right, GMain.canvasWidth - 1, GMain.canvasHeight, 40);
		}
	}

	public static boolean intersectsBoxBox(int x1, int y1, int x2, int y2, int x, int y, int w, int h) {
		// Boxes that only touch at an edge do not intersect.
		return x1 < x + w && x < x2 && y1 < y + h && y < y2;
	}
}
