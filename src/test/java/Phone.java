import java.lang.reflect.Field;

/** Starts PlatformMIDlet in MicroEmulator's headless phone, in this JVM, and sends it keys as the canvas does. */
public class Phone {
	static Main main;

	/** Starts the MIDlet and answers the first start's dialogs up to the main menu. */
	static Main start() throws Exception {
		Thread t = new Thread() {
			public void run() {
				// MicroEmulator's headless phone on a 240 by 320 screen, on the system class
				// loader, so the test sees the MIDlet's own classes.
				org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "--resizableDevice", "240", "320", "PlatformMIDlet" });
			}
		};
		t.setDaemon(true);
		t.start();
		// Up to 60 s for the MIDlet to reach its menu loop.
		long end = System.currentTimeMillis() + 60000;
		while ((GMain.instance == null || GMain.instance.runCmd != GMain.RUN_MENU) && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		main = (Main) GMain.instance;
		idle();
		if ((form().formId & GFormConstants.FORM_LANGUAGE_SELECTION) != 0) {
			key(14); // first language
		}
		if ((form().formId & GFormConstants.FORM_SOUND_ENABLE) != 0) {
			key(15); // no sound
		}
		return main;
	}

	static GForm form() {
		return main.activeForm;
	}

	/** Presses and releases a logical key, then waits until the program has taken it. */
	static void key(int code) throws Exception {
		// Waiting first as well makes sure the previous key has been read before this one is
		// pressed.
		idle();
		main.keyPressed(code);
		main.keyReleased(code);
		idle();
	}

	static void keys(int... codes) throws Exception {
		for (int i = 0; i < codes.length; i++) {
			key(codes[i]);
		}
	}

	/** Waits for the key to be read and for the menu animations to end. */
	static void idle() throws Exception {
		// Capped at 20 s. On timeout it returns anyway, and the next assertion fails.
		long end = System.currentTimeMillis() + 20000;
		do {
			Thread.sleep(100);
		} while ((GMain.pressedKeyCode != 0 || flag("doingMenuAnimation") || flag("moveLabelY") || flag("textAnimation"))
				&& System.currentTimeMillis() < end);
	}

	/** Waits until the board game is in one of the states. */
	static void waitState(int... states) throws Exception {
		// About 20 s, 1000 checks of 20 ms.
		for (int i = 0; i < 1000; i++, Thread.sleep(20)) {
			for (int s : states) {
				if (BoardGame.instance.gameStateCurrent == s) {
					return;
				}
			}
		}
		throw new AssertionError("state " + BoardGame.instance.gameStateCurrent);
	}

	/** Selects the item of the active form whose text is `text` and fires it. */
	static void choose(String text) throws Exception {
		GForm f = form();
		for (int i = 0; i < f.items.size(); i++) {
			if (text.equals(((Item) f.items.elementAt(i)).getText())) {
				// The selection moves one step per key until it reaches the item.
				while (f.selectedItemIndex != i) {
					key(f.selectedItemIndex < i ? 18 : 17);
				}
				key(16);
				return;
			}
		}
		throw new AssertionError("no item " + text + " in the form");
	}

	/** The texts of the active form's items, joined with spaces. */
	static String text() {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < form().items.size(); i++) {
			// Every text is followed by a space, so two items read "a b ", and the tests compare
			// against that.
			b.append(((Item) form().items.elementAt(i)).getText()).append(' ');
		}
		return b.toString();
	}

	static boolean flag(String name) throws Exception {
		// The flags are private fields of Main.
		Field f = Main.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.getBoolean(main);
	}

	static Object field(Object o, Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
