/*
 * Round-trip checks for FileHandler, which stores an expiry time ahead of the data, and for
 * UTCTime's text form.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.math.BigInteger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileHandlerTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void writeThenReadGivesTimeAndBytesBack()
    {
	String data = "caf\u00e9 \u00fc\u00ff";
	FileHandler fh = new FileHandler(new File(folder.getRoot(), "ddd").getPath());
	assertEquals(8 + data.length(), fh.write(-1358243185000L, data));
	assertEquals(BigInteger.valueOf(-1358243185000L), fh.read(false));
	assertEquals(data, fh.read(true));
    }

    @Test
    public void utcTimeRoundTrip()
    {
	UTCTime t = new UTCTime(-3600000);
	String s = t.toString();
	t.fromString(s);
	assertEquals(s, t.toString());
    }
}
