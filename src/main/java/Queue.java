/**
 * Singly linked FIFO used as an entry's waiting queue of connections. insert appends at last, and
 * remove takes from first, returning null when empty. Removing the only node resets both ends to
 * null, so the next insert starts a fresh list. It has no locking of its own; Cache calls insert
 * while holding the bucket lock.
 */
class Queue    //implement as linked list queue
{
    private class Node    
    {
	Object data;
	Node next;
	
	Node(Object d) {   data = d; next = null;}
    }
	
    private Node first;
    private Node last = null;

    public Queue() { first = null; }
    
    public boolean isEmpty() 
    {
	if (first != null) return false;
	else return true;
    }

    public boolean insert(Object data)
    {	
	Node n;

	n = new Node(data);
	if (n == null) return false;

	if (last == null) last = first = n;
	else 
	{
	    last.next = n; 
	    last = n; 
	}
	return true;
    }

    public Object remove()  //return value of remove
    {	
	if (first == null) return null;

	Object data = first.data;
	
	if (first == last) last = first = null;
	else first = first.next;
	return data;
    }
    
    void print()
    {
	Node n = this.first;

	if (this.first == null)
	    System.out.println("LIST IS EMPTY");

	for ( ;n!=null;n=n.next)
        {
	    System.out.println(n.data);
	    if (n == last) System.out.println("END OF LIST");
	}
    }        
}
