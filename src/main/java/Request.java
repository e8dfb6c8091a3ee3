import java.math.BigInteger;

/**
 * One client operation. After lookup, it also holds the bucket and entry so later calls skip the
 * search.
 */
class Request 	                
{ 
    static final int LOOKUP = 1;
    static final int UPDATE = 2;
    static final int CANCEL = 3;
    static final int UNKNOWN = 4;

    long key;
    String skey;
    String data;
    long time;
    String stime;
    String log;
    
    /**
     * After update or remove, holds the connections that were waiting on the entry.
     */
    Queue wq;            //this is used to return which objects wait to be inserted
    Connection connection;
    int type;

    Object list_ref;
    Object object_ref;    //this will reference lookups from lists and entries, so that we won't
                        //have to look again up (after lock and updates

    public void addRef(Object list, Object object)
    {
	list_ref = list;
	object_ref = object;

	return;
    }

    Request()
    {
	// A key and time of -1 mean unset.
	key = -1;
	skey = null;
	data = null;
	time = -1;
	stime = null;
	log = null;
	wq = null;
	connection = null;
	type = UNKNOWN;
	object_ref = null;
	list_ref = null;
    }

    public String toString()
    {
	   String s;
	   s = ":skey = "+skey;
	   // The key prints in hex; a negative key shows with a minus sign.
	   s+="key = "+ BigInteger.valueOf(key).toString(16);
	   if (type == LOOKUP) s = "LOOKUP:"+s;
	   else if (type == UPDATE) 
	   {
	       s = "UPDATE:"+s; 
	       s+=":stime = "+stime;
	       s+=":time = "+time;
	   }
	   else if (type == CANCEL) s = "CANCEL:"+s;
	   else s="UNKNOWN:"+s;
	   
	   return s;
	   
    }
}
