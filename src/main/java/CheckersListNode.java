//ListNode Class 
public class CheckersListNode
{
	// instance variables
	CheckersListNode prev;
	CheckersListNode next;
	Object value;
	
	//constructor
	public CheckersListNode (Object element, CheckersListNode previous, CheckersListNode following)
	{ 
		// Stores the element and both links exactly as passed; the neighbouring nodes' own prev
		// and next links are not changed here.
		value = element;
		prev = previous;
		next = following;
	}
}
