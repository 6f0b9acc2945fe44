//English draughts on the 32 dark squares: row = index / 4, x = (index % 4) * 2 + ((row + 1) & 1).
//0 empty, 2 white man, 3 white king, 4 black man, 5 black king; white moves up (to row 0), black down.
public class CheckersBoard
{
	int[] b = new int[32];
	private int player = 2;

	//the starting position: black on 0..11, white on 20..31
	public void clearBoard()
	{
		for (int i = 0; i < 32; i++) b[i] = i < 12 ? 4 : i < 20 ? 0 : 2;
	}

	public void copyFrom(int[] s)
	{
		System.arraycopy(s, 0, b, 0, 32);
	}

	public void setCurrentPlayer(int p)
	{
		player = p;
	}

	//square reached from i by (dx, dy), -1 when off the board
	private static int sq(int i, int dx, int dy)
	{
		int y = (i >> 2) + dy;
		int x = ((i & 3) << 1) + (((i >> 2) + 1) & 1) + dx;
		return (x < 0 || x > 7 || y < 0 || y > 7) ? -1 : (y << 2) + (x >> 1);
	}

	//the sequences of the current player; only captures when there is one
	public CheckersList legalMoves()
	{
		CheckersList jumps = new CheckersList();
		CheckersList steps = new CheckersList();
		for (int i = 0; i < 32; i++) {
			int p = b[i];
			if ((p & 6) != player) continue;
			jumps(i, new CheckersList(), jumps);
			for (int d = 0; d < 4; d++) {
				int dy = d < 2 ? -1 : 1;
				int t = sq(i, (d & 1) * 2 - 1, dy);
				if (t >= 0 && b[t] == 0 && ((p & 1) == 1 || dy == (p == 2 ? -1 : 1))) {
					CheckersList s = new CheckersList();
					s.push_back(new CheckersMove(i, t));
					steps.push_back(s);
				}
			}
		}
		return jumps.isEmpty() ? steps : jumps;
	}

	//adds to out every full jump sequence of the piece on i that continues path
	private void jumps(int i, CheckersList path, CheckersList out)
	{
		int p = b[i];
		boolean any = false;
		for (int d = 0; d < 4; d++) {
			int dx = (d & 1) * 2 - 1, dy = d < 2 ? -1 : 1;
			if ((p & 1) == 0 && dy != (p == 2 ? -1 : 1)) continue;
			int m = sq(i, dx, dy), t = sq(i, dx * 2, dy * 2);
			if (t < 0 || b[t] != 0 || b[m] == 0 || (b[m] & 6) == (p & 6)) continue;
			any = true;
			CheckersList np = new CheckersList();
			for (CheckersEnum e = path.elements(); e.hasMoreElements();) np.push_back(e.nextElement());
			np.push_back(new CheckersMove(i, t));
			int cap = b[m];
			move(i, t);
			if (b[t] != p) out.push_back(np); else jumps(t, np, out);	//	a promotion ends the sequence
			b[i] = p; b[m] = cap; b[t] = 0;
		}
		if (!any && !path.isEmpty()) out.push_back(path);
	}

	public void move(CheckersList moves)
	{
		for (CheckersEnum e = moves.elements(); e.hasMoreElements();) {
			CheckersMove m = (CheckersMove) e.nextElement();
			move(m.getFrom(), m.getTo());
		}
	}

	//one step or one jump (the jumped piece is removed); a man on the far row becomes a king
	public void move(int from, int to)
	{
		int p = b[from];
		b[from] = 0;
		if (Math.abs(from - to) > 5) b[(from + to + 1 - ((from >> 2) & 1)) >> 1] = 0;
		if ((p == 2 && to < 4) || (p == 4 && to > 27)) p++;
		b[to] = p;
	}
}
