/**
 * Keeps a doubly linked list of ListNode objects headed by first, inserting at the front and
 * searching from the front with each node's compare. remove clears the node's links and expects a
 * node other than first to be in this list, since it follows n.prev.
 */
class SimpleList{
    
    public SimpleList(){
	first = null;
    }
    
    ListNode first;
    
    boolean insert(ListNode n){
	if (n == null) return false;
	if(first != null){
	    first.prev = n;
	    n.next  = first;
	}
	first = n;
	return true;
    }
    
    boolean remove(ListNode n){
	if(n == null) return false;
	if(first == n) {
	    first = n.next;
	    if(first != null) first.prev = null;
	}
	else {
	    n.prev.next = n.next;
	    if(n.next != null) n.next.prev = n.prev;
	}
	n.next = null;
	n.prev = null;
	return true;
    }
    
    ListNode search(Object key){
	ListNode n = first;
	while (n != null){
	    if(n.compare(key)) return n;
	    n = n.next;
	}
	return null;
    }
    
    void print(){    
	ListNode n = first;
        System.out.print("\n");
	while (n != null) {
	    n.print();
            System.out.print("  ");
	    n = n.next;
	}
    }
}
