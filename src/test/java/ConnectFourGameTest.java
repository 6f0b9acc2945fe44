/*
 * Drives Connect Four through the headless phone with logical key codes and checks the results by
 * reflection on the board game's fields. play and quit frame most tests. play quits a running
 * game, backs out to the main menu and starts the chosen mode. quit leaves through the game menu
 * and its confirm. All tests share one MIDlet, started once, and the static BoardGame.instance.
 * Board squares are read as row * 8 + column.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;

/** Connect Four through Main as the phone runs it: the game, the duel, the game menu, the cheats and the rules. */
public class ConnectFourGameTest {
	static Main main;

	@BeforeClass
	public static void start() throws Exception {
		main = Phone.start();
	}

	static BoardGame bg() {
		return BoardGame.instance;
	}


	/** From anywhere to the main menu, then Start -> Connect Four -> mode, and OK: the board rolls in. */
	static void play(String mode) throws Exception {
		if (GMain.game != null) {
			quit();
		}
		// At most five back presses, so this loop cannot spin forever on a form that never leads
		// back to the main menu.
		for (int i = 0; i < 5 && Phone.form() != main.mainMenu; i++) {
			Phone.key(15);
		}
		Phone.choose(GMain.strings[37]);
		Phone.choose(Main.getTxt(0, 2));
		Phone.choose(mode);
		assertTrue(bg() instanceof ConnectFour);
		assertEquals(101, bg().gameStateCurrent);
		Phone.key(16);
		// Waits for the state of the side that moves first, which is 1 in both modes tested here.
		Phone.waitState(bg().gameStates[0]);
	}

	static void quit() throws Exception {
		Phone.key(15);
		assertSame(main.gameMenu, Phone.form());
		Phone.choose(GMain.strings[4]);
		Phone.key(14);
		assertNull(GMain.game);
		assertSame(main.mainMenu, Phone.form());
	}

	static int loadedImages() throws Exception {
		int n = 0;
		// Counts the non-null slots of the static image cache; the field is static, so it is read
		// with a null target.
		for (Object image : (Object[]) Phone.field(null, Sprite.class, "imageCache")) {
			n += image != null ? 1 : 0;
		}
		return n;
	}

	static int[] stones() throws Exception {
		return (int[]) Phone.field(bg(), ConnectFour.class, "stones");
	}

	@Test
	public void aClassicGameAgainstTheComputerEndsOnTheScoreScreen() throws Exception {
		play(GMain.strings[67]);
		assertEquals(1, bg().gameStates[0]);
		assertEquals(3, bg().gameStates[1]);
		assertEquals(Main.getTxt(3, Game.TXT_COMPUTER), bg().pTwoName);
		// a second holder of the stones' sprite gives it back: the stones on the board keep their images
		int loaded = loadedImages();
		new Entity(Main.stones_w_spriteIndex).clean();
		Sprite.ensureResources();
		// The count before and after must match: cleaning the extra Entity may not free images the
		// board still draws.
		assertEquals(loaded, loadedImages());
		// At most 3000 rounds of 50 ms each; in state 1 a fire drops a stone in the cursor's
		// column.
		for (int i = 0; i < 3000 && bg().gameStateCurrent != 127; i++) {
			if (bg().gameStateCurrent == 1) {
				Phone.key(16);
				if (bg().gameStateCurrent == 1) {
					Phone.key(20); // the column is full
				}
			}
			Thread.sleep(50);
		}
		Phone.waitState(127);
		// A null winner means a draw, as the next assertion pairs it with TXT_DRAW.
		assertTrue(Game.winerName == null || Game.winerName.equals(bg().pOneName) || Game.winerName.equals(bg().pTwoName));
		assertEquals(Game.winerName == null ? Game.TXT_DRAW : Game.TXT_WINS, Game.winMsgIndex);
		Phone.key(16);
		assertEquals(90, GameCommon.gameState);
		Phone.key(15); // back to the board
		assertEquals(127, bg().gameStateCurrent);
		Phone.key(16);
		int before = Main.getScoreFromProfile(Main.activeProfile), total = 0;
		for (int i = 0; i < 5; i++) {
			total += Game.gameStats[i];
		}
		Phone.key(14); // continue
		assertNull(GMain.game);
		// The sum of the five gameStats is added to the profile only when winerScoreS is set;
		// otherwise the score stays as before.
		assertEquals(before + (Game.winerScoreS ? total : 0), Main.getScoreFromProfile(Main.activeProfile));
	}

	@Test
	public void aDuelTakesTurnsOnOnePhone() throws Exception {
		play(GMain.strings[69]);
		assertEquals(1, bg().gameStates[0]);
		assertEquals(2, bg().gameStates[1]);
		assertEquals(Main.getTxt(3, Game.TXT_PLAYER2), bg().pTwoName);
		Phone.key(16);
		Phone.waitState(2);
		// Player two moves the cursor one column left and drops. On the empty board both stones
		// land in row 6: player one's in column 4 and player two's in column 3.
		Phone.keys(19, 16);
		Phone.waitState(1);
		assertEquals(ConnectFour.PLAYER_C_ONE, stones()[6 * 8 + 4]);
		assertEquals(ConnectFour.PLAYER_C_AI1, stones()[6 * 8 + 3]);
		quit();
	}

	@Test
	public void theGameMenuResumesRestartsAndQuits() throws Exception {
		play(GMain.strings[67]);
		Phone.key(16);
		Phone.waitState(1);
		Phone.key(15);
		assertSame(main.gameMenu, Phone.form());
		Phone.choose(GMain.strings[14]); // resume
		assertNull(Phone.form());
		assertFalse(GameCommon.paused);
		Phone.key(15);
		Phone.choose(GMain.strings[32]); // restart: asks
		Phone.key(14);
		// Confirming restart passes through state 102, then play reaches state 1 again with every
		// square empty.
		assertEquals(102, bg().gameStateCurrent);
		Phone.waitState(1);
		for (int s : stones()) {
			assertEquals(0, s);
		}
		quit();
	}

	@Test
	public void theCheatsEndTheGameWonOrLost() throws Exception {
		play(GMain.strings[67]);
		quit();
		Phone.choose(GMain.strings[3]);
		Phone.keys(12, 3, 5, 7, 11, 12, 15); // on About: # 2 4 6 * switches the cheats on
		play(GMain.strings[67]);
		Phone.keys(11, 6, 7, 12); // * 5 6 #: CHEAT_GAME_WIN
		Phone.waitState(127);
		assertTrue(Game.winerScoreS);
		assertEquals(bg().pOneName, Game.winerName);
		assertEquals(Main.winSpirteIndex >= 0, Main.winSprites != null);
		Phone.key(16);
		int before = Main.getScoreFromProfile(Main.activeProfile), total = 0;
		for (int i = 0; i < 5; i++) {
			total += Game.gameStats[i];
		}
		assertTrue(total > 0);
		Phone.key(14);
		assertEquals(before + total, Main.getScoreFromProfile(Main.activeProfile));
		int place = 0; // the high scores take the profile's new score in its place
		// Skips only entries strictly higher than the new score, so a tie takes the first equal
		// slot; e.g. with 900, 500, 400 a new 500 gets place 1.
		while (main.HI_SCORE_score[place] > before + total) {
			place++;
		}
		assertEquals(Main.getCurrentProfileName(), main.HI_SCORE_names[place]);
		assertEquals(before + total, main.HI_SCORE_score[place]);
		play(GMain.strings[67]);
		Phone.keys(11, 6, 5, 12); // * 5 4 #: CHEAT_GAME_LOSE
		Phone.waitState(127);
		assertFalse(Game.winerScoreS);
		assertEquals(bg().pTwoName, Game.winerName);
		quit();
	}

	@Test
	public void fourInEachDirectionWinsAndAFullBoardIsADraw() throws Exception {
		play(GMain.strings[67]);
		Phone.key(15); // paused: the game stands while the test sets its board
		Method checkWin = ConnectFour.class.getDeclaredMethod("checkWin", int.class, int.class, int.class);
		checkWin.setAccessible(true);
		int[][] lines = { { 2, 6, 1, 0 }, { 5, 6, 0, -1 }, { 1, 6, 1, -1 }, { 0, 2, 1, 1 } }; // x, y, dx, dy
		int one = ConnectFour.PLAYER_C_ONE;
		// Each line is tried with three and then four stones, and checkWin is called at the last
		// stone. For { 2, 6, 1, 0 } with n = 4 the squares are 50 to 53 and the check is at (5,
		// 6). Only four stones return the player.
		for (int[] l : lines) {
			int[] s = stones();
			for (int n = 3; n <= 4; n++) {
				java.util.Arrays.fill(s, 0);
				for (int i = 0; i < n; i++) {
					s[(l[1] + i * l[3]) * 8 + l[0] + i * l[2]] = one;
				}
				int x = l[0] + (n - 1) * l[2], y = l[1] + (n - 1) * l[3];
				assertEquals(n == 4 ? one : 0, checkWin.invoke(bg(), x, y, one));
			}
		}
		int[] s = stones();
		for (int i = 0; i < s.length; i++) {
			// Column pairs alternate colour and each row flips the pattern, so runs are at most
			// two long in every direction and the full board holds no four.
			s[i] = (((i % 8) >> 1) + i / 8) % 2 == 0 ? one : ConnectFour.PLAYER_C_AI1;
		}
		// lastLine and whoWin are cleared so goNext finds no finished line and must judge the full
		// board, which the next assertion expects to give state 126.
		java.util.Arrays.fill((int[]) Phone.field(bg(), ConnectFour.class, "lastLine"), 0);
		Method goNext = ConnectFour.class.getDeclaredMethod("goNext");
		goNext.setAccessible(true);
		bg().whoWin = 0;
		goNext.invoke(bg());
		assertEquals(126, bg().gameStateCurrent);
		Phone.choose(GMain.strings[14]);
		Phone.waitState(127);
		assertNull(Game.winerName);
		assertEquals(Game.TXT_DRAW, Game.winMsgIndex);
		quit();
	}
}
