/**
 * Cache entry. key is the numeric form of the hex skey, and time is the expiry compared against
 * now.
 */
class HashObject extends ListNode  	                
{  
    String skey;
    long key;
    Object data;
    long time;
    String stime;

    boolean valid;   //entry is up to date (false while being updated)
    Queue wq;    //waiting queue


    HashObject(Request r)    //built from a request
    {
	key = r.key;
	skey = r.skey;
        time = r.time;
	stime = r.stime;
	
	// Starts invalid so lookups of this key queue until update marks it valid.
	valid = false;   
	wq = null;       //until we find out we need to queue or something

	next = null;
	prev = null;
    }

    // check if requests have the same key of the initial type object
    public boolean compare (Object o)    
    {
	Request r;
	r = (Request) o;
	// Entries match on the numeric key alone; skey is not compared.
	if ( this.key == r.key)
	    return true;
	else 
	    return false;
    }
    
    public void print()
    {
	System.out.print(skey);
    }


    
}

// checks validity of hashObject. if valid and the time, then entry is ok
// if valid but expired , then entry's time must b updated
// if already updated, entry exists and thread is released
