//One step of a move sequence: a piece goes from one dark square (0..31) to another
public class CheckersMove
{
	private int from;
	private int to;

	public CheckersMove(int from, int to)
	{
		this.from = from;
		this.to = to;
	}

	public int getFrom() { return from; }

	public int getTo() { return to; }
}
