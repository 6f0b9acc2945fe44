/*
 * Wraps MIDP for the game code. Drawing goes into an offscreen Image kept the size of the canvas,
 * and redraw paints it and waits for it to be shown. The class also loads resources, images and
 * sounds, and reads and writes records of one record store. Text is measured with system fonts.
 * Its state is the buffer and its graphics object; both are replaced together whenever the canvas
 * size changes.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class Platform {
	/**
	 * Font numbers map onto these three sizes modulo 3: 0 small, 1 medium, 2 large, 3 small again.
	 */
	private static final int[] FONT_SIZES = { Font.SIZE_SMALL, Font.SIZE_MEDIUM, Font.SIZE_LARGE };

	private static Image buffer;
	private static PlatformGraphics graphics;

	/** The offscreen screen everything is drawn into; PlatformCanvas shows it. */
	public static PlatformGraphics getDisplayGraphics() {
		int w = getDisplayWidth();
		int h = getDisplayHeight();
		// A graphics object fetched before a size change keeps drawing into the old image.
		if (buffer == null || buffer.getWidth() != w || buffer.getHeight() != h) {
			buffer = Image.createImage(w, h);
			graphics = new PlatformGraphics(buffer.getGraphics());
		}
		return graphics;
	}

	static Image getBuffer() {
		return buffer;
	}

	public static int getDisplayWidth() {
		return PlatformMIDlet.canvas.getWidth();
	}

	public static int getDisplayHeight() {
		return PlatformMIDlet.canvas.getHeight();
	}

	/** Paints the current screen and shows it before returning. */
	public static void redraw() {
		PlatformCanvas canvas = PlatformMIDlet.canvas;
		// Called first so the buffer matches the canvas size before GMain paints into it.
		getDisplayGraphics();
		GMain.instance.paint();
		canvas.repaint();
		// serviceRepaints blocks until the queued repaint has been handled.
		canvas.serviceRepaints();
	}

	public static long clock() {
		return System.currentTimeMillis();
	}

	public static void sleep(int ms) {
		PlatformMIDlet.sleep(ms);
	}

	public static void exit() {
		PlatformMIDlet.canvas.exit();
		PlatformMIDlet.instance.notifyDestroyed();
	}

	public static void log(String s) {
		System.out.println(s);
	}

	public static void assertTrue(boolean b) {
		assertTrue(b, "assertion failed");
	}

	public static void assertTrue(boolean b, String msg) {
		// Failures are only logged, and execution goes on.
		if (!b) {
			log("ASSERT: " + msg);
		}
	}

	public static void arraycopy(byte[] src, int srcPos, byte[] dst, int dstPos, int len) {
		System.arraycopy(src, srcPos, dst, dstPos, len);
	}

	public static void arraycopy(Sprite[] src, int srcPos, Sprite[] dst, int dstPos, int len) {
		System.arraycopy(src, srcPos, dst, dstPos, len);
	}

	public static PlatformResource getResource(String name) {
		InputStream in = Platform.class.getResourceAsStream(name);
		return in == null ? null : new PlatformResource(new DataInputStream(in));
	}

	public static PlatformImage createImage(int type, String name) {
		// Any failure gives null instead of an exception, and type is not used.
		try {
			return new PlatformImage(Image.createImage(name));
		} catch (Exception e) {
			return null;
		}
	}

	public static PlatformImage createImage(int type, byte[] data, int off, int len) {
		return new PlatformImage(Image.createImage(data, off, len));
	}

	public static PlatformImage createRGBImage(int[] rgb, int w, int h) {
		// true makes the alpha bytes of rgb count.
		return new PlatformImage(Image.createRGBImage(rgb, w, h, true));
	}

	public static PlatformSound createSound(int format, byte[] data) {
		return new Sound_MM_API(format, data);
	}

	/** Record id + 1 of the store PlatformMIDlet.RMS_NAME; null when there is none. */
	public static byte[] readRecord(int id) {
		try {
			// The store is created on first use. Record ids start at 1, so id 0 is record 1.
			RecordStore rs = RecordStore.openRecordStore(PlatformMIDlet.RMS_NAME, true);
			try {
				// Only the count is checked: id is read when the store holds more than id records.
				return rs.getNumRecords() > id ? rs.getRecord(id + 1) : null;
			} finally {
				rs.closeRecordStore();
			}
		} catch (Exception e) {
			return null;
		}
	}

	public static void writeRecord(int id, byte[] data, int len) {
		try {
			RecordStore rs = RecordStore.openRecordStore(PlatformMIDlet.RMS_NAME, true);
			try {
				if (rs.getNumRecords() > id) {
					rs.setRecord(id + 1, data, 0, len);
				} else {
					rs.addRecord(data, 0, len);
				}
			} finally {
				// The store is closed even when the write throws; the error is then only logged.
				rs.closeRecordStore();
			}
		} catch (Exception e) {
			log("writeRecord: " + e);
		}
	}

	public static String getManifestProperty(String key) {
		return PlatformMIDlet.instance.getAppProperty(key);
	}

	static Font getFont(int font) {
		return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, FONT_SIZES[font % FONT_SIZES.length]);
	}

	public static int getFontTextWidth(int font, String s) {
		return getFont(font).stringWidth(s);
	}

	public static int getFontTextWidth(int font, char[] s, int off, int len) {
		return getFont(font).charsWidth(s, off, len);
	}

	public static int getFontHeight(int font) {
		return getFont(font).getHeight();
	}
}
