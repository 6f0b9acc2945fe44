/*
 * Walks the main menu's screens through the headless phone: selection, the volume and language
 * options and how they are saved in record 0, high scores, help, about, pointer taps, and a direct
 * save and load of the settings. All tests share one MIDlet that is started once. Each test begins
 * with toMainMenu, which backs out of whatever form the previous test left open.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The start and the main menu's screens, run through Main with keys as the phone sends them. */
public class MenuTest {
	static Main main;

	@BeforeClass
	public static void start() throws Exception {
		main = Phone.start();
	}

	static void toMainMenu() throws Exception {
		// At most five back presses, so the assertion fails instead of the loop spinning when the
		// menu is not reached.
		for (int i = 0; i < 5 && Phone.form() != main.mainMenu; i++) {
			Phone.key(15);
		}
		assertSame(main.mainMenu, Phone.form());
	}

	@Test
	public void startsOnTheMainMenuAndTheArrowsMoveTheSelection() throws Exception {
		toMainMenu();
		assertEquals(7, main.mainMenu.items.size());
		assertEquals(GMain.strings[37], main.mainMenu.selectedItem.getText());
		// Key 18 moves the selection down one item and key 17 moves it back up.
		Phone.key(18);
		assertEquals(GMain.strings[40], main.mainMenu.selectedItem.getText());
		Phone.key(17);
		assertEquals(0, main.mainMenu.selectedItemIndex);
		assertEquals(2, GMain.numbersLang);
	}

	@Test
	public void volumeCyclesThroughItsLevelsAndIsSaved() throws Exception {
		toMainMenu();
		Phone.choose(GMain.strings[18]);
		// Moves up to the first item of the options form, which the next lines expect to be the
		// volume.
		while (Phone.form().selectedItemIndex > 0) {
			Phone.key(17);
		}
		Item volume = Phone.form().selectedItem;
		assertEquals(GMain.strings[8], volume.getText());
		for (int level = 1; level <= 4; level++) {
			Phone.key(16);
			// Each fire steps the level 1, 2, 3 and then wraps to 0 (level % 4). At 0 the label is
			// strings[8] and the music stops, so lastSound is -1.
			assertEquals(level % 4, GMain.getOption(GMain.OPT_VOLUME));
			assertEquals(GMain.strings[new int[] { 8, 51, 52, 53 }[level % 4]], volume.getText());
			// the menu music: the player of /l's sound at the level's volume, or stopped
			int playing = ((Integer) Phone.field(null, Sound.class, "lastSound")).intValue();
			assertEquals(level < 4 ? 1 : -1, playing);
			Object player = ((Object[]) Phone.field(null, Sound.class, "soundPlayer"))[1];
			if (level < 4) {
				// The player's volume at level n is VOLUME_LEVELS[n - 1].
				assertEquals(Sound.VOLUME_LEVELS[level - 1], ((Integer) Phone.field(player, Sound_MM_API.class, "volume")).intValue());
			}
		}
		// One more fire sets level 1 before back, and record 0 holds that value at OPT_VOLUME. The
		// three later fires take it to 2, 3 and 0.
		Phone.key(16);
		Phone.key(15);
		assertSame(main.mainMenu, Phone.form());
		assertEquals(1, Platform.readRecord(0)[GMain.OPT_VOLUME]);
		Phone.choose(GMain.strings[18]);
		Phone.key(16);
		Phone.key(16);
		Phone.key(16);
		Phone.key(15);
		assertEquals(0, GMain.getOption(GMain.OPT_VOLUME));
	}

	@Test
	public void languageSwitchesTheTextsAndIsSaved() throws Exception {
		toMainMenu();
		Phone.choose(GMain.strings[18]);
		// One step down from the first item selects the language entry, and a fire switches to the
		// next language.
		Phone.key(18);
		String before = GMain.strings[63];
		Phone.key(16);
		assertEquals("us", GMain.langCodes[GMain.langIndex]);
		assertFalse(before.equals(GMain.strings[63]));
		Phone.key(15);
		// The byte just after the options in record 0 stores the language index.
		assertEquals(1, Platform.readRecord(0)[GMain.options.length]);
		Phone.choose(GMain.strings[18]);
		Phone.key(18);
		Phone.key(16);
		Phone.key(15);
		assertEquals("en", GMain.langCodes[GMain.langIndex]);
		assertEquals(before, GMain.strings[63]);
	}

	@Test
	public void highScoresListNineNamesBestFirst() throws Exception {
		toMainMenu();
		Phone.choose(GMain.strings[29]);
		GForm f = Phone.form();
		assertEquals(Main.HI_SCORE_CNT, f.items.size());
		// The first line is the place number followed by the first default name; the defaults are
		// then checked to be non-increasing, best first.
		assertEquals("1. " + Main.getTxt(0, 78), ((Item) f.items.elementAt(0)).getText());
		for (int i = 1; i < Main.HI_SCORE_CNT; i++) {
			assertTrue(Main.HI_SCORE_defaults[i - 1] >= Main.HI_SCORE_defaults[i]);
		}
		Phone.key(15);
		assertSame(main.mainMenu, Phone.form());
	}

	@Test
	public void helpOpensControlsRulesAndScoringTexts() throws Exception {
		toMainMenu();
		Phone.choose(GMain.strings[2]);
		GForm help = Phone.form();
		Phone.choose(GMain.strings[65]);
		GForm controls = Phone.form();
		assertTrue(controls.items.size() > 1);
		Phone.key(15);
		assertSame(help, Phone.form());
		Phone.choose(GMain.strings[77]);
		Phone.choose(Main.getTxt(0, 3));
		GForm rules = Phone.form();
		// The rules form is longer than the screen: it can scroll down, and after one step down it
		// can also scroll up.
		assertTrue(rules.isScrollableDown());
		Phone.key(18);
		assertTrue(rules.isScrollableUp());
		Phone.key(15);
		Phone.key(15);
		Phone.choose(GMain.strings[78]);
		// The scoring screen has four items; firing the selected one opens a form with more than
		// five.
		assertEquals(4, Phone.form().items.size());
		Phone.key(16);
		assertTrue(Phone.form().items.size() > 5);
		Phone.key(15);
		Phone.key(15);
		Phone.key(15);
		assertSame(main.mainMenu, Phone.form());
	}

	@Test
	public void aboutShowsTheVersion() throws Exception {
		toMainMenu();
		Phone.choose(GMain.strings[3]);
		assertTrue(Phone.text(), Phone.text().indexOf("1.0.26") >= 0);
		Phone.key(15);
		assertSame(main.mainMenu, Phone.form());
	}

	@Test
	public void aTapOnAMenuItemRunsIt() throws Exception {
		toMainMenu();
		Item options = (Item) main.mainMenu.items.elementAt(2);
		int x = options.drawX + options.drawWidth / 2, y = options.drawY + options.drawHeight / 2;
		main.pointerPressed(x, y);
		main.pointerReleased(x, y);
		Phone.idle();
		// The form opened by the tap must have both bits of 0x8001 set in its formId.
		assertTrue((Phone.form().formId & 0x8001) == 0x8001);
		Phone.key(15);
		// a form scrolled down: a tap on its top line takes that line, not the one scrolled away under it
		Phone.choose(GMain.strings[2]);
		Phone.choose(GMain.strings[77]);
		Phone.choose(Main.getTxt(0, 3));
		GForm rules = Phone.form();
		Phone.key(18);
		Item top = (Item) rules.items.elementAt(rules.paintBegCursor);
		main.pointerPressed(top.drawX + top.drawWidth / 2, top.drawY + top.drawHeight / 2);
		// After the tap the top line stays at index 1 and becomes the selection.
		assertEquals(1, rules.paintBegCursor);
		assertEquals(1, rules.selectedItemIndex);
		toMainMenu();
	}

	@Test
	public void settingsRoundTripThroughRecordZero() throws Exception {
		toMainMenu();
		GMain.options[GMain.OPT_SHOW_HINTS] = 0;
		Main.profileName[2] = "Zed";
		// profiles holds PROFINFO_CNT values per profile, so this index is the colour field of
		// profile 2.
		Main.profiles[2 * Main.PROFINFO_CNT + Main.PROFINFO_ID_COLOR] = 1;
		main.saveRms(0);
		// The values are changed after the save so that only loadRms can bring back the saved
		// ones.
		GMain.options[GMain.OPT_SHOW_HINTS] = 1;
		Main.profileName[2] = null;
		Main.profiles[2 * Main.PROFINFO_CNT + Main.PROFINFO_ID_COLOR] = 0;
		main.loadRms(0);
		assertEquals(0, GMain.options[GMain.OPT_SHOW_HINTS]);
		assertEquals("Zed", Main.profileName[2]);
		assertEquals(1, Main.profiles[2 * Main.PROFINFO_CNT + Main.PROFINFO_ID_COLOR]);
	}
}
