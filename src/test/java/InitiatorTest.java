/*
 * Checks that building an Initiator over a directory loads its cache files into the Cache:
 * hex-named files whose stored expiry is ahead answer OK, an expired one misses, and a non-hex
 * name is refused by accept.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class InitiatorTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Round-trips through the text form so the stored time has only the precision that form keeps.
     */
    static long in(long ms)
    {
	UTCTime t = new UTCTime(ms);
	return t.fromString(t.toString());
    }

    static int lookup(Cache cache, String msg)
    {
	return cache.lookup(CacheTest.parse(msg));
    }

    @Test
    public void loadsHexNamedFilesWithTheirExpiry()
    {
	File dir = folder.getRoot();
	new FileHandler(new File(dir, "1f").getPath()).write(in(3600000), "fresh");
	new FileHandler(new File(dir, "8000000000000000").getPath()).write(in(3600000), "top bit");
	new FileHandler(new File(dir, "2e").getPath()).write(in(-3600000), "stale");
	new FileHandler(new File(dir, "notes.txt").getPath()).write(in(3600000), "other");

	Cache cache = new Cache();
	Initiator initiator = new Initiator(cache, dir.getPath());

	assertEquals(Cache.OK, lookup(cache, "LOOKUP:1f:"));
	assertEquals(Cache.OK, lookup(cache, "LOOKUP:8000000000000000:"));
	assertEquals(Cache.FAIL, lookup(cache, "LOOKUP:2e:"));
	assertFalse(initiator.accept(dir, "notes.txt"));
    }
}
