/*
 * Adapts a MIDP Canvas to Main. start() must run before the thread, because run() calls
 * app.start() and then loops update() until exit() clears the flag, then calls destroy(). Phone
 * callbacks are forwarded only once app exists, and key codes pass through mapKey so unmapped keys
 * are dropped.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** The start: creates Main, runs its update() loop on its own thread and hands it the phone's events. */
public class PlatformCanvas extends Canvas implements Runnable {
	private Main app;
	/**
	 * Volatile so that exit(), called from another thread, stops the loop in run().
	 */
	private volatile boolean running;

	public void start() {
		app = new Main();
		running = true;
		new Thread(this).start();
	}

	public void exit() {
		running = false;
	}

	public void run() {
		app.start();
		while (running) {
			app.update();
			// There is no sleep, so yielding is what lets other threads, including event delivery,
			// get time between frames.
			Thread.yield();
		}
		app.destroy();
	}

	protected void paint(Graphics g) {
		Image buffer = Platform.getBuffer();
		// Nothing is drawn until Platform has a buffer to copy.
		if (buffer != null) {
			g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
	}

	/** MIDP key code to the logical code Main reads: 1..10 digits 0..9, 11 '*', 12 '#', 13 clear,
	 *  14 left soft, 15 right soft, 16 fire, 17 up, 18 down, 19 left, 20 right; 0 = none. */
	int mapKey(int keyCode) {
		if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
			// Digit codes are consecutive, so KEY_NUM5 gives 5 - 0 + 1 = 6.
			return keyCode - KEY_NUM0 + 1;
		}
		switch (keyCode) {
		case KEY_STAR:
			return 11;
		case KEY_POUND:
			return 12;
		case -8:
			return 13;
		case -6:
			return 14;
		case -7:
			return 15;
		}
		// getGameAction may throw IllegalArgumentException for codes it does not recognise; those
		// fall through to 0.
		try {
			switch (getGameAction(keyCode)) {
			case FIRE:
				return 16;
			case UP:
				return 17;
			case DOWN:
				return 18;
			case LEFT:
				return 19;
			case RIGHT:
				return 20;
			}
		} catch (IllegalArgumentException e) {
		}
		return 0;
	}

	protected void keyPressed(int keyCode) {
		int key = mapKey(keyCode);
		if (key != 0 && app != null) {
			app.keyPressed(key);
		}
	}

	protected void keyReleased(int keyCode) {
		int key = mapKey(keyCode);
		if (key != 0 && app != null) {
			app.keyReleased(key);
		}
	}

	protected void pointerPressed(int x, int y) {
		if (app != null) {
			app.pointerPressed(x, y);
		}
	}

	protected void pointerReleased(int x, int y) {
		if (app != null) {
			app.pointerReleased(x, y);
		}
	}

	protected void pointerDragged(int x, int y) {
		if (app != null) {
			app.pointerDragged(x, y);
		}
	}

	protected void sizeChanged(int w, int h) {
		if (app != null) {
			app.sizeChanged(w, h);
		}
	}

	public void showNotify() {
		if (app != null) {
			app.resume();
		}
	}

	public void hideNotify() {
		if (app != null) {
			app.pause();
		}
	}
}
