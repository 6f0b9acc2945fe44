import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Classic Tutorial of each game through Main as the phone runs it: Start -> game -> Tutorial shows the steps'
 * texts, takes only the move asked for (the wrong one is refused), plays the computer's scripted replies and ends
 * back in the game's modes.
 */
public class TutorialTest {
	/**
	 * Started once and shared by every test, so each test must leave the phone where open() can
	 * find its way back.
	 */
	static Main main;

	@BeforeClass
	public static void start() throws Exception {
		main = Phone.start();
	}

	static BoardGame bg() {
		return BoardGame.instance;
	}


	/** Start -> game -> Tutorial: the level of Main.tutorial_levels; OK on the start rolls the board in. */
	static void open(int game, Class<?> c) throws Exception {
		if (GMain.game != null) { // quits what a failed test left
			Phone.key(15);
			Phone.choose(GMain.strings[4]);
			Phone.key(14);
		}
		// Bounded at five back presses so that a menu that is never reached fails the test instead
		// of hanging it.
		for (int i = 0; i < 5 && Phone.form() != main.mainMenu; i++) {
			Phone.key(15);
		}
		Phone.choose(GMain.strings[37]);
		Phone.choose(Main.getTxt(0, game + 1));
		Phone.choose(GMain.strings[72]);
		assertEquals(Main.tutorial_levels[game], GameCommon.level);
		assertTrue(c.isInstance(bg()));
		Phone.key(16);
	}

	/** Step `index` shows its text TXT[table][index]; OK runs it. */
	static void text(int table, int index) throws Exception {
		Phone.waitState(103);
		// Checking the pointer as well as the text makes sure no step was skipped or repeated.
		assertEquals(index, bg().tutorialPointer);
		assertEquals(Main.getTxt(table, index), Phone.field(bg(), BoardGame.class, "tutMsg"));
		Phone.key(14);
	}

	/** The move asked for waits in `state`: a wrong OK is refused. */
	static void refused(int state) throws Exception {
		Phone.waitState(state);
		int step = bg().tutorialPointer;
		Phone.key(16);
		// The pause gives the game time to react to the wrong OK. Only an unchanged state and step
		// after it show the move was refused.
		Thread.sleep(300);
		assertEquals(state, bg().gameStateCurrent);
		assertEquals(step, bg().tutorialPointer);
	}

	/** After the last text the board (107) until OK, which goes back to the game's modes. */
	static void end() throws Exception {
		Phone.waitState(107);
		Phone.key(14);
		// Waits at most 100 × 20 ms = 2 s for a form to come back before checking it.
		for (int i = 0; i < 100 && Phone.form() == null; i++) {
			Thread.sleep(20);
		}
		assertNull(GMain.game);
		assertEquals(4, GameCommon.quitStatus);
		assertSame(Phone.field(main, Main.class, "selectModeForm"), Phone.form());
	}

	static int stone(Class<?> c, int i) throws Exception {
		Object s = Phone.field(bg(), c, "stones");
		// The field is read through the given class and may be a byte[] or an int[], so both are
		// unpacked to an int.
		return s instanceof byte[] ? ((byte[]) s)[i] : ((int[]) s)[i];
	}

	@Test
	public void reversiTurnsOverWhatYourMoveCloses() throws Exception {
		open(0, Reversi.class);
		text(5, 0);
		refused(105); // the cursor's own square
		Phone.keys(20, 20, 16);
		text(5, 1);
		assertEquals(Reversi.PLAYER_C_ONE, stone(Reversi.class, 28)); // turned over
		assertEquals(Reversi.PLAYER_C_ONE, stone(Reversi.class, 29));
		text(5, 2); // after the computer's reply on 37
		assertEquals(Reversi.PLAYER_C_AI1, stone(Reversi.class, 37));
		assertEquals(Reversi.PLAYER_C_AI1, stone(Reversi.class, 36));
		Phone.keys(19, 16);
		text(5, 3); // the board of a finished game
		assertEquals(Reversi.PLAYER_C_AI1, stone(Reversi.class, 7));
		Phone.waitState(109);
		Phone.key(14);
		text(5, 4);
		end();
	}

	@Test
	public void connectFourDropsIntoTheLitColumnAndWinsWithFour() throws Exception {
		open(1, ConnectFour.class);
		text(6, 0);
		refused(105); // column 4, not 3
		Phone.keys(19, 16);
		text(6, 1);
		// Index 51 is 6 × 8 + 3.
		assertEquals(ConnectFour.PLAYER_C_ONE, stone(ConnectFour.class, 6 * 8 + 3));
		text(6, 2); // the computer's reply in column 4, then a board with three in a row
		Phone.waitState(109);
		Phone.key(14);
		text(6, 3);
		Phone.keys(19, 19, 19, 19, 16);
		text(6, 4);
		// Index 48 is 6 × 8, the same row at column 0.
		assertEquals(ConnectFour.PLAYER_C_ONE, stone(ConnectFour.class, 6 * 8));
		end();
	}

	@Test
	public void checkersMovesAPieceAndTakesByJumping() throws Exception {
		open(2, Checker.class);
		text(7, 0);
		refused(105); // the piece under the cursor, not the lit one
		Phone.keys(20, 16);
		text(7, 1);
		Phone.waitState(110);
		Phone.key(19);
		refused(110); // a square it cannot go to
		Phone.keys(20, 16);
		text(7, 2);
		assertEquals(Checker.PLAYER_WHITE, stone(Checker.class, 17));
		text(7, 3); // after the computer's move from 10 to 14
		assertEquals(Checker.PLAYER_BLACK, stone(Checker.class, 14));
		Phone.key(16);
		text(7, 4);
		Phone.key(16);
		text(7, 5);
		// 0 marks an empty square.
		assertEquals(0, stone(Checker.class, 14)); // taken
		assertEquals(Checker.PLAYER_WHITE, stone(Checker.class, 10));
		end();
	}
}
