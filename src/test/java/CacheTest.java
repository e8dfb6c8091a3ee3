/*
 * Drives Cache through lookup, update and remove with parsed Requests and follows one key's
 * states: a first miss returns FAIL and makes its request the fetcher, a repeat lookup returns
 * EXIT and queues its connection, an update ahead makes lookups OK, and one already past makes
 * them FAIL again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.Socket;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CacheTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    static Request parse(String msg)
    {
	Request r = new Request();
	assertTrue(RequestParser.parse(r, msg));
	return r;
    }

    /**
     * Expiry text ms from now; the tests use 3600000 for an hour ahead and -3600000 for an hour
     * past.
     */
    static String in(long ms)
    {
	return new UTCTime(ms).toString();
    }

    @Test
    public void entryStatesFromNewToValidToExpired()
    {
	Cache cache = new Cache();
	Request fetcher = parse("LOOKUP:a:");
	assertEquals(Cache.FAIL, cache.lookup(fetcher));

	Request waiter = parse("LOOKUP:a:");
	// An unconnected socket is enough: the test only checks that this same Connection object comes
	// back out of the queue.
	waiter.connection = new Connection(new Socket());
	assertEquals(Cache.EXIT, cache.lookup(waiter));

	// The fetcher's own Request is reparsed as UPDATE, so update hands the waiters to its wq.
	assertTrue(RequestParser.parse(fetcher, "UPDATE:a:" + in(3600000) + ":"));
	cache.update(fetcher);
	assertSame(waiter.connection, fetcher.wq.remove());
	assertTrue(fetcher.wq.isEmpty());
	assertEquals(Cache.OK, cache.lookup(parse("LOOKUP:a:")));

	cache.update(parse("UPDATE:a:" + in(-3600000) + ":"));
	assertEquals(Cache.FAIL, cache.lookup(parse("LOOKUP:a:")));
    }

    @Test
    public void keyWithTopBitSetIsStoredAndFound()
    {
	Cache cache = new Cache();
	Request r = parse("LOOKUP:8000000000000000:");
	assertEquals(Cache.FAIL, cache.lookup(r));
	assertTrue(RequestParser.parse(r, "UPDATE:8000000000000000:" + in(3600000) + ":"));
	cache.update(r);
	assertEquals(Cache.OK, cache.lookup(parse("LOOKUP:8000000000000000:")));
    }

    @Test
    public void collectorPassDropsExpiredValidEntriesAndTheirFiles() throws Exception
    {
	Cache cache = new Cache();
	File dir = folder.getRoot();
	cache.update(parse("UPDATE:a:" + in(-3600000) + ":"));
	cache.update(parse("UPDATE:b:" + in(3600000) + ":"));
	// c stays pending after this FAIL, and the pass below keeps both its entry and its file.
	assertEquals(Cache.FAIL, cache.lookup(parse("LOOKUP:c:")));
	for (String name : new String[] { "a", "b", "c" })  new File(dir, name).createNewFile();

	Collector collector = new Collector(cache, null, dir.getPath());
	cache.remove(collector);

	// Only a counts: b hasn't expired and c has no data yet.
	assertEquals(1, collector.count);
	assertFalse(new File(dir, "a").exists());
	assertTrue(new File(dir, "b").exists());
	assertTrue(new File(dir, "c").exists());
	assertEquals(Cache.OK, cache.lookup(parse("LOOKUP:b:")));
	Request c = parse("LOOKUP:c:");
	c.connection = new Connection(new Socket());
	assertEquals(Cache.EXIT, cache.lookup(c));
	assertEquals(Cache.FAIL, cache.lookup(parse("LOOKUP:a:")));
    }
}
