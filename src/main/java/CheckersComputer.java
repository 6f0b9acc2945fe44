/*
 * Picks a move sequence for one colour by negamax with alpha-beta pruning over a material count.
 * Each candidate is played on the shared board and undone by copying a saved array back. Equal
 * best values at the root are chosen between at random.
 */
import java.util.Random;

//Negamax with alpha-beta over material (man 3, king 5)
public class CheckersComputer
{
	private CheckersBoard board;
	private int colour;
	private int depth = 1;
	private Random rnd = new Random();

	public CheckersComputer(CheckersBoard board, byte colour)
	{
		this.board = board;
		this.colour = colour;
	}

	//1..3 -> 1, 3, 5 plies
	public void setDifficulty(int d)
	{
		// Difficulty 1, 2 and 3 give 1, 3 and 5 plies.
		depth = d * 2 - 1;
	}

	//chooses a sequence for its colour, applies it to the board and returns it (null when there is none)
	public CheckersList play()
	{
		board.setCurrentPlayer(colour);
		CheckersList moves = board.legalMoves();
		int[] save = new int[32];
		System.arraycopy(board.b, 0, save, 0, 32);
		CheckersList best = null;
		int bestV = -100000, ties = 0;
		for (CheckersEnum e = moves.elements(); e.hasMoreElements();) {
			CheckersList m = (CheckersList) e.nextElement();
			board.move(m);
			// The child is cut off once the candidate is shown worse than bestV, while ties still
			// get their exact value.
			int v = -search(depth - 1, 6 - colour, -100000, 1 - bestV);
			board.copyFrom(save);
			if (v > bestV) {
				bestV = v; best = m; ties = 1;
			} else if (v == bestV && rnd.nextInt(++ties) == 0) best = m;
		}
		// search changed the current player, so it is set back before the chosen sequence is
		// applied.
		board.setCurrentPlayer(colour);
		if (best != null) board.move(best);
		return best;
	}

	private int search(int d, int side, int alpha, int beta)
	{
		if (d <= 0) {
			int v = 0;
			for (int i = 0; i < 32; i++) {
				// A man is worth 3 and a king 5, counted for side and against the other colour.
				int p = board.b[i], w = p == 0 ? 0 : 3 + 2 * (p & 1);
				v += (p & 6) == side ? w : -w;
			}
			return v;
		}
		board.setCurrentPlayer(side);
		CheckersList moves = board.legalMoves();
		// A larger d means the loss comes sooner, so it scores lower.
		if (moves.isEmpty()) return -1000 - d;	//	no move loses, sooner is worse
		int[] save = new int[32];
		System.arraycopy(board.b, 0, save, 0, 32);
		for (CheckersEnum e = moves.elements(); e.hasMoreElements();) {
			board.move((CheckersList) e.nextElement());
			int v = -search(d - 1, 6 - side, -beta, -alpha);
			board.copyFrom(save);
			if (v > alpha) alpha = v;
			if (alpha >= beta) break;
		}
		return alpha;
	}
}
