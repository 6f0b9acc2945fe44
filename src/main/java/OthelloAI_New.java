import java.util.Random;

/** Othello computer player: 0 greedy, 1 positional, 2 two-ply search with positional weights and mobility. */
public class OthelloAI_New {

	// square weights of one quadrant, [min(row,7-row)*4 + min(col,7-col)]
	private static final byte[] W = { 100, -20, 10, 5, -20, -50, -2, -2, 10, -2, -1, -1, 5, -2, -1, -1 };

	private final byte human, computer;
	private int difficulty;
	private final Random rnd = new Random();

	public OthelloAI_New(byte human, byte computer) {
		this.human = human;
		this.computer = computer;
	}

	public void setDifficulty(int d) {
		difficulty = d;
	}

	/** Returns {row + 1, column + 1} of the computer's move ({1, 1} when it has none). */
	public byte[] computerMove(byte[] stones) {
		OthelloBoard b = new OthelloBoard(2, human, computer);
		b.copyFrom(stones);
		int best = 0, bestV = Integer.MIN_VALUE;
		for (int i = 0; i < 64; i++) {
			if (!b.canMove(i & 7, i >> 3, computer, human)) continue;
			int v = difficulty == 0 ? b.turn(i & 7, i >> 3, computer, human, false)
					: -search(play(b, i, computer, human), human, computer, difficulty - 1);
			v = v * 4 + rnd.nextInt(4);
			if (v > bestV) { bestV = v; best = i; }
		}
		return new byte[] { (byte) ((best >> 3) + 1), (byte) ((best & 7) + 1) };
	}

	private static OthelloBoard play(OthelloBoard b, int i, byte c, byte o) {
		OthelloBoard n = new OthelloBoard(2, c, o);
		n.copyFrom(b.b);
		n.doMove(i & 7, i >> 3, c, o);
		return n;
	}

	/** Value of the position for c, to move, looking depth plies ahead. */
	private static int search(OthelloBoard b, byte c, byte o, int depth) {
		int best = Integer.MIN_VALUE, mob = 0;
		for (int i = 0; i < 64; i++) {
			if (!b.canMove(i & 7, i >> 3, c, o)) continue;
			mob++;
			if (depth > 0) {
				int v = -search(play(b, i, c, o), o, c, depth - 1);
				if (v > best) best = v;
			}
		}
		if (best != Integer.MIN_VALUE) return best;
		int v = 5 * mob;
		for (int i = 0; i < 64; i++) {
			int r = i >> 3, k = i & 7;
			int w = W[Math.min(r, 7 - r) * 4 + Math.min(k, 7 - k)];
			if (b.b[i] == c) v += w;
			else if (b.b[i] == o) v -= w;
			else if (b.canMove(k, r, o, c)) v -= 5;
		}
		return v;
	}
}
