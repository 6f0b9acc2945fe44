/*
 * A thin wrapper that forwards drawing calls to a MIDP Graphics, so callers never touch lcdui
 * types. Images are unwrapped from PlatformImage, and font numbers are resolved through
 * Platform.getFont.
 */
import javax.microedition.lcdui.Graphics;

public class PlatformGraphics {
	Graphics g;

	PlatformGraphics(Graphics g) {
		this.g = g;
	}

	public void setClip(int x, int y, int w, int h) {
		g.setClip(x, y, w, h);
	}

	public int getClipX() {
		return g.getClipX();
	}

	public int getClipY() {
		return g.getClipY();
	}

	public int getClipWidth() {
		return g.getClipWidth();
	}

	public int getClipHeight() {
		return g.getClipHeight();
	}

	public void translate(int x, int y) {
		g.translate(x, y);
	}

	public int getTranslateX() {
		return g.getTranslateX();
	}

	public int getTranslateY() {
		return g.getTranslateY();
	}

	public void setColor(int rgb) {
		g.setColor(rgb);
	}

	public void fillRect(int x, int y, int w, int h) {
		g.fillRect(x, y, w, h);
	}

	public void drawRect(int x, int y, int w, int h) {
		g.drawRect(x, y, w, h);
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		g.drawLine(x1, y1, x2, y2);
	}

	public void drawImage(PlatformImage img, int x, int y, int anchor) {
		// This reads img.image directly, so a null img throws NullPointerException.
		g.drawImage(img.image, x, y, anchor);
	}

	public void drawChars(int font, char[] data, int off, int len, int x, int y, int anchor) {
		// The font is set on every call and stays on the wrapped Graphics after drawChars returns.
		g.setFont(Platform.getFont(font));
		g.drawChars(data, off, len, x, y, anchor);
	}
}
