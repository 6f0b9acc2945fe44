import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The puzzles through Main as the phone runs them: Start, a game, Puzzles, a puzzle; solved with keys, or lost. */
public class PuzzleTest {
	static Main main;

	@BeforeClass
	public static void start() throws Exception {
		main = Phone.start();
	}

	static BoardGame bg() {
		return BoardGame.instance;
	}

	static int get(String name) throws Exception {
		// A field of the running game's own class, read as an int.
		return ((Integer) Phone.field(bg(), bg().getClass(), name)).intValue();
	}

	/** Waits until the board is in one of the states. */
	static void until(int... states) throws Exception {
		// About 15 s, 300 checks of 50 ms.
		for (int i = 0; i < 300; i++) {
			for (int s : states) {
				if (bg().gameStateCurrent == s) {
					return;
				}
			}
			Thread.sleep(50);
		}
		fail("state " + bg().gameStateCurrent);
	}

	static void press(int key, int times) throws Exception {
		for (int i = 0; i < Math.abs(times); i++) {
			// A negative count sends the key one code lower, the opposite arrow. For example,
			// press(20, -2) sends 19 twice.
			Phone.key(times > 0 ? key : key - 1);
		}
	}

	/** Start -> game -> Puzzles lists "Puzzle 1" and "Puzzle 2"; the chosen one shows its position and start message. */
	static void puzzle(int game, int n, int startMsg) throws Exception {
		for (int i = 0; i < 5 && Phone.form() != main.mainMenu; i++) {
			Phone.key(15);
		}
		Phone.choose(GMain.strings[37]);
		Phone.choose(Main.getTxt(0, 1 + game));
		Phone.choose(GMain.strings[68]);
		assertEquals("Puzzle 1 Puzzle 2 ", Phone.text());
		Phone.choose("Puzzle " + n);
		// The level is set when the puzzle is chosen, before OK.
		assertEquals(Main.puzzle_levels[game][n - 1], GameCommon.level);
		Phone.key(16);
		until(102);
		assertEquals(Main.getTxt(4, startMsg), Phone.field(bg(), BoardGame.class, "msg"));
		until(1);
	}

	/** The result and the end message on the score screen; Continue goes back to the puzzle list. */
	static void end(boolean won, int endMsg) throws Exception {
		until(127);
		assertEquals(won ? Game.TXT_YOU_WIN : Game.TXT_YOU_LOSE, Game.winMsgIndex);
		// A puzzle never adds to the profile's score.
		assertFalse(Game.winerScoreS);
		assertEquals(Main.getTxt(4, endMsg), Game.endMsg);
		Phone.key(16);
		assertEquals(90, GameCommon.gameState);
		Phone.key(14);
		assertNull(GMain.game);
		assertEquals("Puzzle 1 Puzzle 2 ", Phone.text());
	}

	/** Reversi: the cursor to the square, OK. */
	static void reversi(int sq) throws Exception {
		until(1);
		// The moves are relative to where the cursor stands.
		press(20, sq % 8 - get("playedStoneX"));
		press(18, sq / 8 - get("playedStoneY"));
		Phone.key(16);
	}

	static void connectFour(int col) throws Exception {
		until(1);
		press(20, col - get("playedStonePos"));
		Phone.key(16);
	}

	/** Checkers: picks the piece on square `from` (0..31), then jumps or steps to each square of `to`. */
	static void checkers(int from, int... to) throws Exception {
		until(1);
		// Squares 0..31 run four per row; up moves the cursor row by row to the piece's row, then
		// left to its square.
		for (int i = 0; i < 8 && get("playedStoneY") != from / 4; i++) {
			Phone.key(17);
		}
		for (int i = 0; i < 4 && get("playedStoneY") * 4 + get("playedStoneX") / 2 != from; i++) {
			Phone.key(19);
		}
		Phone.key(16);
		for (int t : to) {
			until(Checker.ST_P_CATCH, Checker.ST_P_CATCH2);
			// The board column of a dark square. For example, 17 is in row 4, and 1 * 2 + 1 gives
			// x = 3.
			int x = t % 4 * 2 + (t / 4 + 1) % 2;
			press(20, x - get("planed_X"));
			press(18, t / 4 - get("planed_Y"));
			Phone.key(16);
		}
	}

	@Test
	public void reversiPuzzleTwoTakesTheCornerAndWins() throws Exception {
		puzzle(0, 2, 2);
		// Three moves are allowed; after two of them, one is left.
		assertEquals(3, bg().movesLeftw);
		reversi(0);
		reversi(43);
		until(1);
		assertEquals(1, bg().movesLeftw);
		reversi(45);
		end(true, 3);
	}

	@Test
	public void connectFourPuzzleTwoWinsWithTwoThreats() throws Exception {
		puzzle(1, 2, 6);
		int[] stones = (int[]) Phone.field(bg(), ConnectFour.class, "stones");
		assertEquals(ConnectFour.PLAYER_C_ONE, stones[6 * 8 + 2]);
		connectFour(4);
		connectFour(4);
		connectFour(5);
		end(true, 7);
	}

	@Test
	public void connectFourPuzzleOneIsLostWhenTheMovesRunOut() throws Exception {
		puzzle(1, 1, 4);
		connectFour(0);
		until(1);
		assertEquals(1, bg().movesLeftw);
		connectFour(0);
		end(false, 5);
	}

	@Test
	public void checkersPuzzlesOneAndTwoWinByTheScoreAndByTakingAll() throws Exception {
		puzzle(2, 1, 8);
		checkers(22, 17);
		checkers(25, 18, 11);
		end(true, 9);
		Phone.choose("Puzzle 2");
		Phone.key(16);
		checkers(26, 22);
		checkers(30, 21, 12, 5);
		checkers(19, 10);
		end(true, 11);
	}
}
