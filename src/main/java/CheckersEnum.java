//Enumerator over a linked list of CheckersListNode values
public class CheckersEnum{
    //instance variables
    private CheckersListNode node;
    // constructor
    CheckersEnum (CheckersListNode n){node = n;}
    //instance methods
    public boolean hasMoreElements(){return (node != null);}
    public Object nextElement ()
    {
        if(node == null) return null;
        Object nextItem=node.value;
        node=node.next;
        return nextItem;
    }
}
