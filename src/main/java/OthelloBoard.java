/** 8x8 Othello board, index = row * 8 + column, 0 = empty. */
public class OthelloBoard {

	final byte[] b = new byte[64];

	public OthelloBoard(int players, byte colourOne, byte colourTwo) {
	}

	public void copyFrom(byte[] stones) {
		System.arraycopy(stones, 0, b, 0, 64);
	}

	/** x = column, y = row; true when the empty square encloses at least one line of other's stones. */
	public boolean canMove(int x, int y, byte colour, byte other) {
		return b[y * 8 + x] == 0 && turn(x, y, colour, other, false) > 0;
	}

	public void doMove(int x, int y, byte colour, byte other) {
		turn(x, y, colour, other, true);
	}

	/** Counts the stones a stone of colour on (x, y) encloses; turns them and places it when apply. */
	int turn(int x, int y, byte colour, byte other, boolean apply) {
		int n = 0;
		for (int dy = -1; dy <= 1; dy++)
			for (int dx = -1; dx <= 1; dx++) {
				if (dx == 0 && dy == 0) continue;
				int k = x + dx, l = y + dy, m = 0;
				while (k >= 0 && k < 8 && l >= 0 && l < 8 && b[l * 8 + k] == other) {
					k += dx; l += dy; m++;
				}
				if (m > 0 && k >= 0 && k < 8 && l >= 0 && l < 8 && b[l * 8 + k] == colour) {
					n += m;
					if (apply)
						while (m-- > 0) { k -= dx; l -= dy; b[l * 8 + k] = colour; }
				}
			}
		if (apply) b[y * 8 + x] = colour;
		return n;
	}
}
