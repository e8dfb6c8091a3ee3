/**
 * Doubly linked node base; subclasses define matching through compare.
 */
abstract class ListNode  	                
{  
    abstract boolean compare (Object o);
    abstract void print();      
    
    protected ListNode next;
    protected ListNode prev;
    
}
