/*
 * Tests OthelloBoard's capture rules and OthelloAI_New's choice of squares, on boards written as
 * 64-character strings read row by row. canMove and doMove take x as the column and y as the row.
 * The AI answers with a 1-based row and column pair.
 */
import static org.junit.Assert.*;

import java.util.Random;
import org.junit.Test;

public class OthelloEngineTest {

	static final byte H = 1, C = 3; // Reversi's colours: human 1, computer 3

	/** 'h' human, 'c' computer, anything else empty; row by row. */
	static byte[] stones(String rows) {
		byte[] s = new byte[64];
		for (int i = 0; i < 64; i++) {
			char ch = rows.charAt(i);
			s[i] = ch == 'h' ? H : ch == 'c' ? C : 0;
		}
		return s;
	}

	static OthelloBoard board(byte[] s) {
		OthelloBoard b = new OthelloBoard(2, H, C);
		b.copyFrom(s);
		return b;
	}

	@Test
	public void moveTurnsEnclosedLinesInAllEightDirections() {
		OthelloBoard b = board(stones("---c----" + "-c-h-c--" + "--hhh---" + "-ch-hhch"
				+ "--hhh---" + "-c-h-c--" + "---c----" + "h-----hh"));
		// On row 3 the left line turns column 2, closed by the c at column 1. The right line turns
		// columns 4 and 5, closed by the c at column 6, and the h at column 7 beyond it stays.
		assertTrue(b.canMove(3, 3, C, H));
		b.doMove(3, 3, C, H);
		assertArrayEquals(stones("---c----" + "-c-c-c--" + "--ccc---" + "-cccccch"
				+ "--ccc---" + "-c-c-c--" + "---c----" + "h-----hh"), b.b);
	}

	@Test
	public void squareThatEnclosesNothingOrIsTakenIsRefused() {
		OthelloBoard b = board(stones("chhc-hhh" + "--------" + "-hh-----" + "--------"
				+ "--------" + "--------" + "--------" + "--------"));
		assertFalse(b.canMove(1, 0, C, H)); // taken, though c on both sides
		assertFalse(b.canMove(4, 0, C, H)); // line runs into the edge
		assertFalse(b.canMove(0, 2, C, H)); // line ends on an empty square
		assertTrue(b.canMove(4, 0, H, C)); // h encloses the c at column 3
	}

	@Test
	public void computerAlwaysPlaysALegalSquare() {
		Random r = new Random(7);
		for (int d = 0; d <= 2; d++)
			for (int game = 0; game < 6; game++) {
				OthelloAI_New ai = new OthelloAI_New(H, C);
				ai.setDifficulty(d);
				OthelloBoard b = new OthelloBoard(2, H, C);
				b.b[27] = b.b[36] = H;
				b.b[28] = b.b[35] = C;
				// Games alternate who starts (game & 1) and end after both sides pass in a row;
				// the seeded Random replays the same games on every run.
				for (int passes = 0, turn = game & 1; passes < 2; turn ^= 1) {
					byte me = turn == 0 ? H : C, him = turn == 0 ? C : H;
					int n = 0, pick = -1;
					for (int i = 0; i < 64; i++)
						if (b.canMove(i & 7, i >> 3, me, him) && r.nextInt(++n) == 0) pick = i;
					if (n == 0) { passes++; continue; }
					passes = 0;
					if (me == C) {
						byte[] s = b.b.clone();
						// computerMove gets a clone, so any change it makes to its input shows up
						// against b.b.
						byte[] m = ai.computerMove(s);
						assertArrayEquals("stones untouched", b.b, s);
						assertTrue("difficulty " + d, b.canMove(m[1] - 1, m[0] - 1, C, H));
						// m is { row + 1, column + 1 }.
						pick = (m[0] - 1) * 8 + m[1] - 1;
					}
					b.doMove(pick & 7, pick >> 3, me, him);
				}
			}
	}

	@Test
	public void onlyLegalMoveIsTakenEvenIfBad() {
		// c's only move is the X-square by the empty corner: column 6, row 1
		byte[] s = stones("--------" + "----ch--" + "--------" + "--------"
				+ "--------" + "--------" + "--------" + "--------");
		for (int d = 0; d <= 2; d++) {
			OthelloAI_New ai = new OthelloAI_New(H, C);
			ai.setDifficulty(d);
			// { 2, 7 } is row 1, column 6 in 1-based numbers.
			assertArrayEquals(new byte[] { 2, 7 }, ai.computerMove(s));
		}
	}
}
