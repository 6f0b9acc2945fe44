import static org.junit.Assert.*;
import org.junit.Test;

public class CheckersEngineTest {
	//board with the given {square, piece} pairs, player to move
	private static CheckersBoard board(int player, int[] pieces) {
		// 32 playable squares, 4 per row; pieces are 2 white man, 3 white king, 4 black man, 5
		// black king, and unlisted squares stay 0 (empty).
		int[] s = new int[32];
		for (int i = 0; i < pieces.length; i += 2) s[pieces[i]] = pieces[i + 1];
		CheckersBoard b = new CheckersBoard();
		b.copyFrom(s);
		b.setCurrentPlayer(player);
		return b;
	}

	private static String str(CheckersList seq) {
		StringBuffer sb = new StringBuffer();
		// A sequence prints as "from-to " per jump; all() brackets each sequence.
		for (CheckersEnum e = seq.elements(); e.hasMoreElements();) {
			CheckersMove m = (CheckersMove) e.nextElement();
			sb.append(m.getFrom()).append('-').append(m.getTo()).append(' ');
		}
		return sb.toString();
	}

	private static String all(CheckersList moves) {
		StringBuffer sb = new StringBuffer();
		for (CheckersEnum e = moves.elements(); e.hasMoreElements();) sb.append('[').append(str((CheckersList) e.nextElement())).append(']');
		return sb.toString();
	}

	@Test
	public void captureIsCompulsory() {
		// white men on 21 (x2,y5) and 30; black man on 17 (x3,y4) with 14 empty behind it
		CheckersBoard b = board(2, new int[] {21, 2, 30, 2, 17, 4});
		CheckersList moves = b.legalMoves();
		// White 30 has a plain step, but the capture leaves it out.
		assertEquals("[21-14 ]", all(moves));
		b.move(21, 14);
		assertEquals(0, b.b[17]);
		assertEquals(0, b.b[21]);
		assertEquals(2, b.b[14]);
	}

	@Test
	public void doubleJumpIsOneSequence() {
		CheckersBoard b = board(2, new int[] {21, 2, 17, 4, 9, 4});
		CheckersList moves = b.legalMoves();
		assertEquals("[21-14 14-5 ]", all(moves));
		b.move((CheckersList) moves.peek_head());
		assertEquals(0, b.b[17] + b.b[9] + b.b[21] + b.b[14]);
		assertEquals(2, b.b[5]);
		// a black king jumps down then back up; a black man stops after the first jump
		b = board(4, new int[] {5, 5, 9, 2, 10, 2});
		assertEquals("[5-14 14-7 ]", all(b.legalMoves()));
		b = board(4, new int[] {5, 4, 9, 2, 10, 2});
		// A man cannot jump back up the board, so only the first jump counts.
		assertEquals("[5-14 ]", all(b.legalMoves()));
	}

	@Test
	public void promotionEndsTheSequence() {
		// white man 8 jumps 5 into 1; as a king it could jump 6 next, but the move ends there
		CheckersBoard b = board(2, new int[] {8, 2, 5, 4, 6, 4});
		CheckersList moves = b.legalMoves();
		assertEquals("[8-1 ]", all(moves));
		b.move((CheckersList) moves.peek_head());
		assertEquals(3, b.b[1]);
		assertEquals(4, b.b[6]);
		// black man stepping onto the last row
		b = board(4, new int[] {24, 4});
		b.move(24, 28);
		assertEquals(5, b.b[28]);
	}

	@Test
	public void noMoveGivesEmptyList() {
		// white man on 4 (x0,y1) blocked by black on 0 with nothing behind it
		CheckersBoard b = board(2, new int[] {4, 2, 0, 4});
		assertTrue(b.legalMoves().isEmpty());
		assertEquals(0, b.legalMoves().length());
		b.setCurrentPlayer(4);
		// The same position is playable for black: man 0 steps to 5.
		assertEquals("[0-5 ]", all(b.legalMoves()));
	}

	@Test
	public void computerPlaysOnlyLegalMoves() {
		for (int d = 1; d <= 3; d++) {
			CheckersBoard b = new CheckersBoard();
			b.clearBoard();
			CheckersComputer[] ai = {new CheckersComputer(b, (byte) 2), new CheckersComputer(b, (byte) 4)};
			ai[0].setDifficulty(d);
			// Difficulties sum to 4: 1 against 3, 2 against 2, 3 against 1.
			ai[1].setDifficulty(4 - d);
			for (int ply = 0; ply < 60; ply++) {
				int colour = ply % 2 == 0 ? 2 : 4;
				CheckersBoard copy = new CheckersBoard();
				// play() moves on b itself; the copy replays the chosen sequence from the old
				// position and must end equal.
				copy.copyFrom(b.b);
				copy.setCurrentPlayer(colour);
				CheckersList legal = copy.legalMoves();
				if (legal.isEmpty()) break;
				CheckersList chosen = ai[ply % 2].play();
				String s = str(chosen);
				assertTrue(s + " not in " + all(legal), all(legal).indexOf("[" + s + "]") >= 0);
				// Checker's "choose a stone" walk reaches the chosen piece within one turn of the list
				int n = 0;
				while (((CheckersMove) ((CheckersList) legal.peek_head()).peek_head()).getFrom() != ((CheckersMove) chosen.peek_head()).getFrom()) {
					legal.goToNext();
					// The piece must be reached within fewer steps than the list holds.
					assertTrue(++n < legal.length());
				}
				copy.move(chosen);
				assertArrayEquals(copy.b, b.b);
			}
		}
	}
}
