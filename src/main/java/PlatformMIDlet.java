/*
 * Drives the app lifecycle: the first startApp makes a full-screen PlatformCanvas current and
 * starts it, keeping display, canvas and instance in static fields for other code. Later startApp
 * and pauseApp calls pass visibility changes to that canvas, and destroyApp calls its exit.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public final class PlatformMIDlet extends MIDlet {
	public static Display display;

	public static PlatformCanvas canvas;
	public static PlatformMIDlet instance;

	public static final String MIDLET_VERSION = "1.${MinorVersion}.${buildNumber}";
	public static final String MIDLET_NAME = "Disney Board Games";

	public static final String RMS_NAME = "Disney Board Games";

	protected void startApp() throws MIDletStateChangeException {

		// first start creates the canvas, later calls resume it
		instance = this;
		// Display stays null until the first start sets it, so it tells a first launch from a
		// resume.
		if (PlatformMIDlet.display == null) {
			PlatformMIDlet.display = Display.getDisplay(this);
			canvas = new PlatformCanvas();
			canvas.setFullScreenMode(true);

			display.setCurrent(canvas);
			canvas.start();
		} else if (canvas != null) {
			canvas.showNotify();
		}
	}

	protected void pauseApp() {
		if (canvas != null) {
			canvas.hideNotify();
		}
	}

	protected void destroyApp(boolean unconditional) {
		canvas.exit();
	}

	public static void sleep(int i) {
		try {
			// An interrupt ends the sleep early and is ignored.
			Thread.sleep(i);
		} catch (InterruptedException e) {

		}
	}
}
