//Doubly linked list of CheckersListNode values
public class CheckersList
{
	private CheckersListNode head;
	private CheckersListNode tail;
	private int count;

	public void push_back(Object o)
	{
		CheckersListNode n = new CheckersListNode(o, tail, null);
		if (tail == null) head = n; else tail.next = n;
		tail = n;
		count++;
	}

	public void push_front(Object o)
	{
		CheckersListNode n = new CheckersListNode(o, null, head);
		if (head == null) tail = n; else head.prev = n;
		head = n;
		count++;
	}

	//removes and returns the first value, null when empty
	public Object pop_front()
	{
		if (head == null) return null;
		Object o = head.value;
		head = head.next;
		if (head == null) tail = null; else head.prev = null;
		count--;
		return o;
	}

	public Object peek_head()
	{
		return head == null ? null : head.value;
	}

	//moves the first value to the end and returns the new first value
	public Object goToNext()
	{
		if (count > 1) push_back(pop_front());
		return peek_head();
	}

	public int length() { return count; }

	public boolean isEmpty() { return count == 0; }

	public CheckersEnum elements() { return new CheckersEnum(head); }
}
