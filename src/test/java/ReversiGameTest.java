/*
 * Plays Reversi through phone keys on one shared Main and reads or writes the private fields of
 * Reversi by reflection. play quits any running game, goes through Start, Reversi and a mode, and
 * can restart the game on a board given as 64 characters. Squares run row by row, index = y * 8 +
 * x, which is why x = i & 7 and y = i >> 3. Whole boards built with pos and rep are compared
 * against stones.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

/** Reversi through Main as the phone runs it: classic, duel, the turning, a refused square, a pass and the end. */
public class ReversiGameTest {
	static Main main;

	@BeforeClass
	public static void start() throws Exception {
		main = Phone.start();
	}

	static Reversi bg() {
		return (Reversi) BoardGame.instance;
	}

	static Object get(String f) throws Exception {
		return Phone.field(bg(), Reversi.class, f);
	}

	static byte[] stones() throws Exception {
		return (byte[]) get("stones");
	}


	/** Start -> Reversi -> mode, OK; with rows ('h' the player, 'c' the other side) the game restarts on them. */
	static void play(String mode, String rows) throws Exception {
		// A game still running from an earlier test is quit through back, strings[4] and key 14.
		if (GMain.game != null) {
			Phone.key(15);
			Phone.choose(GMain.strings[4]);
			Phone.key(14);
		}
		for (int i = 0; i < 5 && Phone.form() != main.mainMenu; i++) {
			Phone.key(15);
		}
		Phone.choose(GMain.strings[37]);
		Phone.choose(Main.getTxt(0, 1));
		Phone.choose(mode);
		Phone.key(16);
		Phone.waitState(1);
		// The board fields are set first, then Restart (strings[32]) makes the new game begin from
		// that board.
		if (rows != null) {
			set("stonesXml", pos(rows));
			set("bStonesFromXML", Boolean.TRUE);
			Phone.key(15);
			Phone.choose(GMain.strings[32]);
			Phone.key(14);
			Phone.waitState(1);
		}
	}

	static void set(String name, Object v) throws Exception {
		Field f = Reversi.class.getDeclaredField(name);
		f.setAccessible(true);
		f.set(bg(), v);
	}

	/**
	 * Builds n copies recursively, so rep("-", 3) gives "---"; n must not be negative.
	 */
	static String rep(String s, int n) {
		return n == 0 ? "" : s + rep(s, n - 1);
	}

	static byte[] pos(String rows) {
		byte[] s = new byte[64];
		for (int i = 0; i < 64; i++) {
			// "-h-c".indexOf maps '-' to 0, 'h' to 1 and 'c' to 3, and any other character gives
			// -1.
			s[i] = (byte) "-h-c".indexOf(rows.charAt(i));
		}
		return s;
	}

	/** The arrows take the cursor to x, y; its path shows whether the square is a legal move (5) or not (6). */
	static int go(int x, int y) throws Exception {
		// Offsets from the cursor: 19/20 move left and right, 17/18 move up and down.
		int dx = x - (Integer) get("playedStoneX"), dy = y - (Integer) get("playedStoneY");
		for (int i = 0; i < Math.abs(dx); i++) {
			Phone.key(dx < 0 ? 19 : 20);
		}
		for (int i = 0; i < Math.abs(dy); i++) {
			Phone.key(dy < 0 ? 17 : 18);
		}
		// State 1 or 2, so that either duel side's turn counts as ready.
		Phone.waitState(1, 2);
		return ((Entity) get("playedStone")).currentPath();
	}

	static void place(int x, int y) throws Exception {
		assertEquals(5, go(x, y));
		Phone.key(16);
	}

	@Test
	public void aClassicGameAgainstTheComputer() throws Exception {
		// The difficulty is 2 only while the game starts, so the AI still holding 2 after the
		// reset to 0 shows it took the value at the start.
		int difficulty = Main.activeProfile * Main.PROFINFO_CNT + Main.PROFINFO_ID_DIFFICULTY;
		Main.profiles[difficulty] = 2;
		play(GMain.strings[67], null);
		Main.profiles[difficulty] = 0;
		assertEquals(2, Phone.field(get("othello"), OthelloAI_New.class, "difficulty")); // the profile's, as the AI plays
		// Classic pairs state 1 with 3 for the computer; the duel below pairs 1 with 2.
		assertArrayEquals(new byte[] { 1, 3 }, bg().gameStates);
		// Start board: h on 27 and 36, c on 28 and 35.
		byte[] start = pos(rep("-", 27) + "hc------ch" + rep("-", 27));
		assertArrayEquals(start, stones());
		assertEquals(6, go(5, 2)); // encloses nothing: refused
		Phone.key(16);
		assertEquals(5, go(4, 2));
		assertArrayEquals(start, stones());
		for (int turn = 0; turn < 3; turn++) {
			OthelloBoard b = new OthelloBoard(2, (byte) 1, (byte) 3);
			b.copyFrom(stones());
			int i = 0;
			// Takes the first legal square in index order, plays it on the model and then waits up
			// to five seconds for the computer's turn.
			while (!b.canMove(i & 7, i >> 3, (byte) 1, (byte) 3)) {
				i++;
			}
			place(i & 7, i >> 3);
			b.doMove(i & 7, i >> 3, (byte) 1, (byte) 3);
			for (int k = 0; k < 100 && bg().gameStateIndex == 0; k++) {
				Thread.sleep(50); // the computer's turn
			}
			Phone.waitState(1);
			boolean legal = false; // the computer's answer is one of its legal moves
			// The reply counts as legal if any of the computer's legal moves, applied to the
			// model, gives the shown board.
			for (int j = 0; j < 64; j++) {
				OthelloBoard c = new OthelloBoard(2, (byte) 1, (byte) 3);
				c.copyFrom(b.b);
				if (c.canMove(j & 7, j >> 3, (byte) 3, (byte) 1)) {
					c.doMove(j & 7, j >> 3, (byte) 3, (byte) 1);
					legal |= java.util.Arrays.equals(c.b, stones());
				}
			}
			assertTrue(legal);
		}
	}

	@Test
	public void aDuelTakesTurnsOnOnePhone() throws Exception {
		play(GMain.strings[69], null);
		assertArrayEquals(new byte[] { 1, 2 }, bg().gameStates);
		assertEquals(Main.getTxt(3, Game.TXT_PLAYER2), bg().pTwoName);
		place(4, 2);
		Phone.waitState(2);
		place(5, 2);
		Phone.waitState(1);
		// h on 20 turns 28 (enclosed by 36), then c on 21 turns 28 back along the diagonal to 35.
		assertArrayEquals(pos(rep("-", 20) + "hc-----hc------ch" + rep("-", 27)), stones());
	}

	@Test
	public void aStoneTurnsTheLinesItEnclosesInAllEightDirections() throws Exception {
		String e = "--------";
		play(GMain.strings[67], "---h----" + "-h-c-h--" + "--ccc---" + "-hc-cch-" + "--ccc---" + "-h-c-h--" + "---h----" + e);
		go(3, 4);
		place(3, 3);
		Phone.waitState(Reversi.ST_DEADLOCK); // the other side has no stone left: it passes
		assertArrayEquals(pos("---h----" + "-h-h-h--" + "--hhh---" + "-hhhhhh-" + "--hhh---" + "-h-h-h--" + "---h----" + e), stones());
	}

	@Test
	public void aSideWithoutAMovePassesAndTheMoreStonesWin() throws Exception {
		// h on 0 and 56, c on 1 and 57: each h move turns one c, leaving the other side without
		// stones, 6 : 0.
		play(GMain.strings[67], "hc" + rep("-", 54) + "hc------");
		place(2, 0);
		Phone.waitState(Reversi.ST_DEADLOCK); // the computer has no move: the board says so, OK goes on
		assertEquals(1, bg().gameStateIndex);
		Phone.key(14);
		Phone.waitState(1);
		place(2, 7);
		Phone.waitState(Reversi.ST_DEADLOCK);
		Phone.key(14); // neither can move
		Phone.waitState(126);
		Phone.waitState(127);
		assertEquals(bg().pOneName, Game.winerName);
		assertEquals("6 : 0", Game.gameSTxt[0]);
		// Continue (16) and then 14 add the sum of the five game stats to the profile's score.
		int before = Main.getScoreFromProfile(Main.activeProfile), total = 0;
		for (int i = 0; i < 5; i++) {
			total += Game.gameStats[i];
		}
		Phone.key(16);
		assertEquals(90, GameCommon.gameState);
		Phone.key(14);
		assertEquals(before + total, Main.getScoreFromProfile(Main.activeProfile));
		assertSame(Phone.field(main, Main.class, "selectModeForm"), Phone.form());
	}

	@Test
	public void aFullBoardWithEqualStonesIsADraw() throws Exception {
		// h on 0 turns only 1, giving 30 + 2 h against 33 - 1 c: 32 : 32 on a full board.
		play(GMain.strings[67], "-c" + rep("h", 30) + rep("c", 32));
		place(0, 0);
		Phone.waitState(127);
		assertNull(Game.winerName);
		assertFalse(Game.winerScoreS);
		assertEquals(Game.TXT_DRAW, Game.winMsgIndex);
		assertEquals("32 : 32", Game.gameSTxt[0]);
	}
}
