/*
 * Checks RequestParser on one valid LOOKUP, UPDATE and CANCEL, and on each error message it logs
 * into Request.log when parse returns false.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RequestParserTest
{
    /**
     * Asserts the parse fails, with the message as the assertion text, and returns what it logged.
     */
    static String error(String msg)
    {
	Request r = new Request();
	assertFalse(msg, RequestParser.parse(r, msg));
	return r.log;
    }

    @Test
    public void parsesTheThreeFormsAndReportsEachError()
    {
	Request r = new Request();
	assertTrue(RequestParser.parse(r, "LOOKUP:1f:"));
	assertEquals(Request.LOOKUP, r.type);
	assertEquals("1f", r.skey);
	// Keys are read as hex: 1f is 31, and 11111111 below is 286331153.
	assertEquals(31, r.key);

	r = new Request();
	assertTrue(RequestParser.parse(r, "UPDATE:11111111:261217101500Z:"));
	assertEquals(Request.UPDATE, r.type);
	assertEquals(286331153, r.key);
	assertEquals("261217101500Z", r.stime);
	assertEquals(new UTCTime().fromString("261217101500Z"), r.time);

	r = new Request();
	assertTrue(RequestParser.parse(r, "CANCEL:"));
	assertEquals(Request.CANCEL, r.type);

	assertEquals("In RequestParser.java:parse:ERROR: unable to determine type", error("LOOKUP"));
	assertEquals("In RequestParser.java:parse:ERROR: unsupported type FETCH", error("FETCH:1f:"));
	assertEquals("In RequestParser.java:parse:ERROR: unable to determine key", error("LOOKUP::"));
	assertEquals("In RequestParser.java:parse:ERROR: malformed key ", error("LOOKUP:xyz:"));
	// Without the closing colon the time field can't be cut out; with it, 2612 is too short to be
	// a time.
	assertEquals("In RequestParser.java:parse:ERROR: unable to determine exp time", error("UPDATE:1f:261217"));
	assertEquals("In RequestParser.java:parse:ERROR: malformed exp time", error("UPDATE:1f:2612:"));
    }
}
