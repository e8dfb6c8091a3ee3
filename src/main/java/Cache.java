// Fixed-size hash table of linked lists

class Cache 	                
{ 
    /**
     * Return codes of lookup; the comment block above lookup gives what each one tells the caller.
     */
    public static final int OK = 0;
    public static final int FAIL = 1;
    public static final int EXIT = 2;
    public static final int ERROR = 3;

    public static int SIZE = 11;  //default size of 11

    private static int hits;
    private static int misses;

    private SimpleList[] table;
    private int size;

    public Cache() 
    {
	size = SIZE;
	table = new SimpleList[size];
	for ( int i = 0; i < size; i++ )  table[i] = new SimpleList();
    }

    public Cache(int n) 
    {
	size = n;
	table = new SimpleList[size];
	for ( int i = 0; i < size; i++ )  table[i] = new SimpleList(); 
    }

    // OK     : entry was found in cache
    // FAIL   : server sends object
    // EXIT   : server sends 501 not implemented
    // ERROR  : server sends 503 temporarily unavailable

    public int lookup (Request r) 
    {
	SimpleList list;
	// Bucket is the key modulo the table size in 0..size-1, e.g. key 25 with size 11 lands in list 3.
	int index = Math.floorMod(r.key, size);
	list = table[index];

	HashObject new_object;
	HashObject object;

	// Every read or change of an entry in this bucket, including its valid flag and waiting queue,
	// happens while this list's lock is held.
	synchronized (list)
        {
	    if (!((object = (HashObject) list.search(r)) == null))  // if we already have
            {
		// An invalid entry belongs to a request still fetching it. This connection waits on the
		// entry's queue, and the caller gets EXIT instead of fetching again.
		if (object.valid == false)  // someone is updating
                {
		    if (object.wq == null) object.wq = new Queue();
		    if ((object.wq != null) && (object.wq.insert(r.connection)))  
                    {
			// inserted connection in waiting queue  
			// remove it from current list

			list.remove(object);

			// reinsert in first position in list (take out old one)

			list.insert(object); 
			r.log = "In Cache.java:lookup:OK: inserting in waiting queue";
			return EXIT;
		    }
		    else   // could not insert in waiting queue
                    {
			r.log = "In Cache.java:lookup:ERROR: inserting in wq (memory)";
			return ERROR;
		    }
		}
		else // object exists and is valid
                {
		    UTCTime now = new UTCTime();
		    // Expiry must be strictly later than now. An equal time counts as expired, matching
		    // the collector's <= test.
		    if (object.time > now.fromString(now.toString()))
			// time the object to expire is later than now, so it is valid
                    {
			r.log = "In Cache.java:lookup:OK:  entry was found";
			r.time = object.time;
			r.stime = object.stime;
			
			// Saving the bucket and entry lets update or remove use them without searching again.
			r.addRef(list, object);     // add refrence to update (same request)

			list.remove(object);
			list.insert(object);       // take out old entry, put new entry in first

			return OK;
		    }
		    else // object exists but time is invalid
                    {
			// Once the entry is invalid, later lookups of this key queue behind this request until
			// update sets it valid.
			object.valid = false;  //from now on this is a new object we have
			r.log = "In Cache.java:lookup:FAIL:  entry has expired";

			r.time = object.time;
			r.stime = object.stime;

			r.addRef(list, object);

			list.remove(object);
			list.insert(object);

			return FAIL;
		    }
		} // else
	    }
	    else // object is not there
            {
		// A new entry starts invalid, so concurrent lookups of the key queue until this request
		// calls update.
		new_object = new HashObject(r);
		if (new_object != null)
                {
		    list.insert(new_object);
		    r.addRef(list, new_object);
		    r.log = "In Cache.java:lookup:OK: new entry";
		    // FAIL tells the caller to fetch the object itself, as for an expired entry.
		    return FAIL;
		}
		else  // Could not allocate a new object (memory)
                {
		    r.log = "In Cache.java:lookup:ERROR: memory";
		    return ERROR;

		}
    	    }
	    
        } // end of synch
    } // end of lookup function


    /**
     * Marks the entry valid with the request's times. Without saved references, it finds the
     * bucket by key and creates the entry if it is missing. The entry's waiting connections are
     * passed back in r.wq.
     */
    public void update(Request r) 
    {
	SimpleList list_ref = (SimpleList) r.list_ref;   
	HashObject object_ref = (HashObject) r.object_ref;

	SimpleList list;
	if (list_ref == null)
	{
	    int index = Math.floorMod(r.key, size);
	    list = table[index];  // acquire list and list lock
	}
	else list = list_ref;

	synchronized (list)
        {
	    if (object_ref == null)
	    {
		if ((object_ref = (HashObject) list.search(r)) == null)
                {
		    object_ref = new HashObject(r);
		    list.insert(object_ref);		    
		}
		else
                {
		    object_ref.time = r.time;
		    object_ref.stime = r.stime;   //otherwise we've waited and we already have it, but its time is invalid
		}
	    }
	    else  // already have the list and object
            {
		object_ref.time = r.time;
		object_ref.stime = r.stime;
	    }
	    
	    object_ref.valid = true;
	    r.wq = object_ref.wq;     // hand the waiting queue back to the caller
	    object_ref.wq = null;
	}
	
	r.log = "In Cache.java:update:OK: object was updated";
	return;
    } // end of update(Request r)

    /**
     * Needs list_ref and object_ref saved by lookup. The entry's waiting connections are passed
     * back in r.wq.
     */
    public void remove(Request r)
    {
	SimpleList list_ref = (SimpleList) r.list_ref;
	HashObject object_ref = (HashObject) r.object_ref;
	
	synchronized (list_ref)   // this list_ref cannot be null
	{
	    list_ref.remove(object_ref);
	    r.wq = object_ref.wq;
	}

	object_ref.wq = null;
	r.log = "In Cache.java:remove:OK: object was removed";

    }  //remove existing object from its list

    /**
     * Each bucket is scanned under its own lock. Valid entries at or past expiry are dropped, and
     * the collector deletes the file named by skey. Invalid entries are left because a request is
     * updating them.
     */
    public void remove(Collector c)
    {
	HashObject x;
	HashObject temp;
	SimpleList list;

	for (int i = 0; i < size; i++)
	{
	    list = table[i];
	    synchronized (list)
            {		
		x = (HashObject) list.first;
		UTCTime now = new UTCTime();
		
		while (x != null)
                {
		    if ((x.valid == true) &&
			(x.time <= now.fromString(now.toString())))
			// time the object to expire is earlier than now, so it is expired
                    {
			temp = x;
			// Step past temp before unlinking it, so the walk does not use temp's links after
			// removal.
			x = (HashObject) x.next;
			list.remove(temp);
			c.remove(temp.skey);
		    }
		    else x = (HashObject) x.next;

		} // while
	    }// synch
	} // for

    } // remove every expired entry

    void print()      
    {
	System.out.println("misses = " + misses);
	System.out.println("hits = " + hits);

	for (int i = 0; i < size; i++)  (table[i]).print();
	return;
    }

    /**
     * Counters are static and shared by every cache, guarded by the class lock.
     */
    public static synchronized void update(boolean hit)
    {
	if (hit) hits++;
	else misses++;
    }


    
}
