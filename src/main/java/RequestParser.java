/*
 * Parses one colon-separated request line into a Request, setting its type and key and, for
 * UPDATE, the expiry time; on failure it writes the reason into req.log and returns false. Every
 * field must end in ':', so CANCEL stops after the type and LOOKUP after the key.
 */
import java.math.BigInteger;

class RequestParser {
    /**
     * CANCEL:
     * LOOKUP:key:
     * UPDATE:key:extime:   
     */
    public static boolean parse(Request req, String msg) {
	// get the first field
	int index = msg.indexOf(':', 0); 
	if(index == -1){
	    req.log = "In RequestParser.java:parse:ERROR: unable to determine type";
	    return false;
	}	    
	String field = msg.substring(0, index);
	if(field . equals("CANCEL")){
	    req.type = Request.CANCEL;
	    return true;
	}
	if(field.equals("LOOKUP")) req.type = Request.LOOKUP;
	else if(field.equals("UPDATE")) req.type = Request.UPDATE;
	else {
	    req.log = "In RequestParser.java:parse:ERROR: unsupported type "+field;
	    return false;
	}
	// get the second field: key
	msg = msg.substring(index+1);
	index = msg.indexOf(':', 0);
	// An index of 0 means an empty key, as in "LOOKUP::", which is rejected before hex parsing.
	if(index <= 0){
	    req.log = "In RequestParser.java:parse:ERROR: unable to determine key";
	    return false;
	}
	field = msg.substring(0, index);
	req.skey = field;
	try{
	    // The key is read as hex, so "000000A0" gives 160; longValue keeps only the low 64 bits of
	    // a longer key.
	    req.key = (new BigInteger(field, 16)).longValue();
	} catch (NumberFormatException e){
	    req.log = "In RequestParser.java:parse:ERROR: malformed key ";
	    return false;
	}
	if(req.type == Request.LOOKUP)  return true;
		
	// get the third field
	msg = msg.substring(index+1);
	index = msg.indexOf(':', 0);
	if(index == -1){
	    req.log = "In RequestParser.java:parse:ERROR: unable to determine exp time";
	    return false;
	}
	try {
	    field = msg.substring(0, index);
	    req.stime = field;
	    req.time = (new UTCTime()).fromString(field);
	} catch (Exception e){
	    req.log = "In RequestParser.java:parse:ERROR: malformed exp time";
	    return false;	   
	}
	return true;
    }
}
