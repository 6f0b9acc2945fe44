/*
 * Drives the profile screens of one shared Main through simulated phone keys, so every test shares
 * Main's static profile arrays and record 0. Each test calls openProfile first, which backs out to
 * the main menu, so a test does not depend on the screen the previous one left. Edits are checked
 * in memory, and through reload they are also checked against what was written to record 0.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** Profiles: choose, activate, edit name, colour and difficulty, reset; run through Main with keys. */
public class ProfileTest {
	static Main main;
	/**
	 * Each profile owns N consecutive entries of Main.profiles, so profile p's field k is at p * N
	 * + k, and N + PROFINFO_ID_COLOR is profile 1's colour.
	 */
	static final int N = Main.PROFINFO_CNT;

	@BeforeClass
	public static void start() throws Exception {
		main = Phone.start();
	}

	/** From the main menu to the buttons under profile `index`. */
	static void openProfile(int index) throws Exception {
		// At most five back presses (15), stopping as soon as the main menu shows.
		for (int i = 0; i < 5 && Phone.form() != main.mainMenu; i++) {
			Phone.key(15);
		}
		Phone.choose(GMain.strings[40]);
		// Key 18 steps the selection down until it reaches index, so index must be an entry of the
		// list or the loop never ends.
		while (Phone.form().selectedItemIndex != index) {
			Phone.key(18);
		}
		// OK on the entry opens its button row, which profSelected confirms.
		Phone.key(16);
		assertTrue(Main.profSelected);
	}

	/** Record 0 read back into the profiles, as the next start does. */
	static void reload() {
		// Clearing the names and setting colour 9 leaves values that differ from the saved ones,
		// so an equal value after loadRms(0) must have come from the record.
		Main.profileName[0] = Main.profileName[1] = Main.profileName[2] = null;
		Main.profiles[N + Main.PROFINFO_ID_COLOR] = 9;
		main.loadRms(0);
	}

	@Test
	public void theListShowsThreeProfilesAndItsButtons() throws Exception {
		openProfile(2);
		assertEquals(3, Phone.form().items.size());
		// Three right presses leave button 2 selected and one left press gives 1, so the row holds
		// buttons 0 to 2.
		Phone.key(20);
		Phone.key(20);
		Phone.key(20);
		assertEquals(2, Main.buttonSelected);
		Phone.key(19);
		assertEquals(1, Main.buttonSelected);
		// The first back closes only the buttons, key 17 moves the list up from 2 to 1, and the
		// second back returns to the main menu.
		Phone.key(15);
		assertFalse(Main.profSelected);
		Phone.key(17);
		assertEquals(1, Phone.form().selectedItemIndex);
		Phone.key(15);
		assertSame(main.mainMenu, Phone.form());
	}

	@Test
	public void activateMakesTheProfileTheActiveOneAndSavesIt() throws Exception {
		openProfile(1);
		Phone.key(16);
		assertEquals(1, Main.activeProfile);
		assertSame(main.mainMenu, Phone.form());
		assertEquals(Main.profileName[1], Main.getCurrentProfileName());
		// The active profile index is stored in record 0 after the options bytes, three further
		// bytes and three profiles of N bytes.
		assertEquals(1, Platform.readRecord(0)[GMain.options.length + 3 + 3 * N]);
		openProfile(0);
		Phone.key(16);
		assertEquals(0, Main.activeProfile);
	}

	@Test
	public void editNameColourAndDifficulty() throws Exception {
		openProfile(1);
		Phone.key(20);
		Phone.key(16);
		GForm edit = Phone.form();
		assertEquals(3, edit.items.size());
		Phone.key(16); // the name
		String old = Main.profileName[1];
		// One press of 19 per character clears the old name, because the typed result contains
		// nothing of it.
		for (int i = 0; i < old.length(); i++) {
			Phone.key(19);
		}
		Phone.keys(3, 3, 3, 5, 1, 7); // key 2 three times: C, then 4: g, 0: space, 6: M
		assertEquals("Cg M", EnterNameDialog.text);
		// Key 14 accepts the text, stores it as profile 1's name and returns to the edit form.
		Phone.key(14);
		assertSame(edit, Phone.form());
		assertEquals(EnterNameDialog.text, Main.profileName[1]);
		// Down to the colour, where OK sets 1; down to the difficulty, where two OKs give 2.
		Phone.key(18);
		Phone.key(16);
		assertEquals(1, Main.profiles[N + Main.PROFINFO_ID_COLOR]);
		Phone.key(18);
		Phone.key(16);
		Phone.key(16);
		assertEquals(2, Main.profiles[N + Main.PROFINFO_ID_DIFFICULTY]);
		Phone.key(15);
		assertSame(Phone.field(main, Main.class, "profilesForm"), Phone.form());
		String saved = Main.profileName[1];
		reload();
		assertEquals(saved, Main.profileName[1]);
		assertEquals(1, Main.profiles[N + Main.PROFINFO_ID_COLOR]);
	}

	@Test
	public void aCancelledNameEntryKeepsTheOldName() throws Exception {
		openProfile(2);
		Phone.key(20);
		Phone.key(16);
		GForm edit = Phone.form();
		Phone.key(16);
		String old = Main.profileName[2];
		// The typing makes the text differ from the old name, so keeping the name after back (15)
		// shows that the cancel discarded it.
		Phone.keys(3, 19, 19, 4);
		assertFalse(old.equals(EnterNameDialog.text));
		Phone.key(15);
		assertSame(edit, Phone.form());
		assertEquals(old, Main.profileName[2]);
	}

	@Test
	public void resetAsksAndRestoresTheDefaults() throws Exception {
		Main.profileName[0] = "Someone";
		Main.writeScoreToCurrentProfile(1234);
		openProfile(0);
		// Two right presses reach button 2, the reset, which first asks for confirmation.
		Phone.key(20);
		Phone.key(20);
		Phone.key(16);
		Phone.key(15); // No
		assertEquals("Someone", Main.profileName[0]);
		openProfile(0);
		Phone.keys(20, 20, 16);
		Phone.key(14); // Yes
		assertEquals(GameConstants.PROFILE_DEAFULT_NAME[0], Main.profileName[0]);
		assertEquals(0, Main.getScoreFromProfile(0));
		// Reading record 0 back shows that the reset also saved the default name.
		reload();
		assertEquals(GameConstants.PROFILE_DEAFULT_NAME[0], Main.profileName[0]);
	}
}
