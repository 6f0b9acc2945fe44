import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** Checkers through Main as the phone runs it: classic against the computer to the score screen, and the duel. */
public class CheckersGameTest {
	static Main main;

	@BeforeClass
	public static void start() throws Exception {
		// One phone for every test, so play() first quits a game an earlier test left running.
		main = Phone.start();
	}

	static Checker bg() {
		return (Checker) BoardGame.instance;
	}

	static int get(String f) throws Exception {
		return ((Integer) Phone.field(bg(), Checker.class, f)).intValue();
	}

	static int[] stones() throws Exception {
		return (int[]) Phone.field(bg(), Checker.class, "stones");
	}

	static int path() throws Exception {
		return ((Entity) Phone.field(bg(), Checker.class, "playedStone")).currentPath();
	}


	static void play(String mode) throws Exception {
		if (GMain.game != null) {
			Phone.key(15);
			Phone.choose(GMain.strings[4]);
			Phone.key(14);
		}
		// At most five backs to reach the main menu.
		for (int i = 0; i < 5 && Phone.form() != main.mainMenu; i++) {
			Phone.key(15);
		}
		Phone.choose(GMain.strings[37]);
		Phone.choose(Main.getTxt(0, 3));
		Phone.choose(mode);
		assertEquals(101, bg().gameStateCurrent);
		Phone.key(16);
		Phone.waitState(1);
	}

	static CheckersBoard board(int[] s, int colour) {
		CheckersBoard b = new CheckersBoard();
		b.copyFrom(s);
		b.setCurrentPlayer(colour);
		return b;
	}

	static int col(int sq) {
		// Column 0..7 of a square: 21 is row 5, column 2; 17 is row 4, column 3.
		return (sq & 3) * 2 + ((sq / 4 + 1) & 1);
	}

	/** Plays the side's first legal sequence with the keys: cursor to the piece, fire, arrows to each target, fire. */
	static int[] move() throws Exception {
		CheckersBoard b = board(stones(), bg().gameStateIndex == 0 ? Checker.PLAYER_WHITE : Checker.PLAYER_BLACK);
		CheckersList seq = (CheckersList) b.legalMoves().peek_head();
		int from = ((CheckersMove) seq.peek_head()).getFrom();
		for (int i = 0; i < 9 && get("playedStoneY") != from / 4; i++) {
			Phone.key(get("playedStoneY") > from / 4 ? 17 : 18);
		}
		for (int i = 0; i < 4 && get("playedStoneX") != col(from); i++) {
			Phone.key(20);
		}
		// playedStoneX is a column, so >> 1 gives the place in the row: row 4, column 3 is square
		// 17.
		assertEquals(from, get("playedStoneY") * 4 + (get("playedStoneX") >> 1));
		// Path 8 marks a piece that can move, 9 one that cannot.
		assertTrue(path() == 8 || path() == 10); // the piece can move
		Phone.key(16);
		int n = seq.length();
		for (CheckersEnum e = seq.elements(); e.hasMoreElements(); n--) {
			int to = ((CheckersMove) e.nextElement()).getTo(), dx = col(to) - get("planed_X"), dy = to / 4 - get("planed_Y");
			for (int i = 0; i < Math.abs(dx); i++) {
				Phone.key(dx < 0 ? 19 : 20);
			}
			for (int i = 0; i < Math.abs(dy); i++) {
				Phone.key(dy < 0 ? 17 : 18);
			}
			Phone.key(16);
			// Every target but the last is followed by a further jump.
			if (n > 1) {
				Phone.waitState(Checker.ST_P_CATCH2); // another jump follows
			}
		}
		// The expected position after the sequence, for comparing with the game.
		b.move(seq);
		return b.b;
	}

	/** The computer's answer to the position `mine` is one of black's sequences. */
	static void answered(int[] mine) throws Exception {
		Phone.waitState(1);
		boolean legal = false;
		// The computer's move must equal one of black's legal sequences applied to mine.
		for (CheckersEnum e = board(mine, Checker.PLAYER_BLACK).legalMoves().elements(); e.hasMoreElements();) {
			CheckersBoard b = board(mine, Checker.PLAYER_BLACK);
			b.move((CheckersList) e.nextElement());
			legal |= java.util.Arrays.equals(b.b, stones());
		}
		assertTrue(legal);
	}

	/** Restart (game menu) on the pieces {square, piece ...}, the side `first` (player kind) to move. */
	static int[] restart(int first, int... p) throws Exception {
		int[] s = new int[32];
		byte[] b = new byte[32];
		for (int i = 0; i < p.length; i += 2) {
			// int copy for the engine, byte copy for the game's start fields.
			s[p[i]] = b[p[i]] = (byte) p[i + 1];
		}
		// The restart from the game menu starts from these fields, with `first` as the player kind
		// to move (3 the computer).
		Object[] v = { b, true, true, (byte) first };
		String[] f = { "stonesXml", "bStonesFromXML", "bFirstPlayerXML", "firstPlayerXml" };
		for (int i = 0; i < 4; i++) {
			java.lang.reflect.Field x = Checker.class.getDeclaredField(f[i]);
			x.setAccessible(true);
			x.set(bg(), v[i]);
		}
		Phone.key(15);
		Phone.choose(GMain.strings[32]);
		Phone.key(14);
		return s;
	}

	@Test
	public void aClassicGameAgainstTheComputer() throws Exception {
		play(GMain.strings[67]);
		assertArrayEquals(new byte[] { 1, 3 }, bg().gameStates);
		int d = Main.getCurrentProfileDifficulty();
		assertEquals(d, bg().ai_difficulty);
		// For example difficulty 2 searches 5 deep.
		assertEquals(2 * d + 1, Phone.field(Phone.field(bg(), Checker.class, "computer"), CheckersComputer.class, "depth"));
		assertEquals(8, path()); // on a man that can move
		Phone.key(18);
		assertEquals(9, path()); // the row behind cannot move
		Phone.key(17);
		for (int turn = 0; turn < 3; turn++) {
			answered(move());
		}
		answered(restart(3, 0, 4, 5, 4, 9, 2, 18, 2, 28, 2)); // black 5 must jump 9 and 18
		// white 17 must jump 14 and 6 and becomes a king on 1; black 20 is blocked by 24 and 29
		restart(1, 17, 2, 24, 2, 29, 2, 6, 4, 14, 4, 20, 4);
		Phone.waitState(1);
		assertEquals(8, path()); // only 17 can move
		Phone.key(18);
		assertEquals(9, path());
		move();
		Phone.waitState(126); // black cannot move: it loses after a short pause
		// Black's 6 and 14 are gone and the king stands on 1.
		assertArrayEquals(new int[] { 0, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, java.util.Arrays.copyOf(stones(), 15));
		Phone.waitState(127);
		assertEquals(bg().pOneName, Game.winerName);
		assertTrue(Game.winerScoreS);
		assertEquals(Game.TXT_WINS, Game.winMsgIndex);
		Phone.key(16);
		assertEquals(90, GameCommon.gameState);
		int before = Main.getScoreFromProfile(Main.activeProfile), total = 0;
		for (int i = 0; i < 5; i++) {
			total += Game.gameStats[i];
		}
		assertTrue(Game.gameStats[0] > 0 && Game.gameStats[3] > 0);
		Phone.key(14); // continue
		assertNull(GMain.game);
		// The profile gains exactly the five point lines.
		assertEquals(before + total, Main.getScoreFromProfile(Main.activeProfile));
		assertSame(Phone.field(main, Main.class, "selectModeForm"), Phone.form());
	}

	@Test
	public void aDuelTakesTurnsOnOnePhone() throws Exception {
		play(GMain.strings[69]);
		assertArrayEquals(new byte[] { 1, 2 }, bg().gameStates);
		assertEquals(Main.getTxt(3, Game.TXT_PLAYER2), bg().pTwoName);
		// move() picks the side from gameStateIndex, so the same keys play both players.
		int[] s = move();
		Phone.waitState(2);
		assertArrayEquals(s, stones());
		s = move();
		Phone.waitState(1);
		assertArrayEquals(s, stones());
	}
}
