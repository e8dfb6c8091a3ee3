import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * End to end: CacheManager.main serves on a config of its own, and clients talk to it through
 * Connection. main keeps its settings in statics, so it runs once for the whole class.
 */
public class CacheManagerTest
{
    // a name without '/', so the log lands in "./"
    static final String LOG = "cachemanager-test.log";
    static File cacheDir;
    static int port;

    @BeforeClass
    public static void startServer() throws Exception
    {
	cacheDir = Files.createTempDirectory("cache").toFile();
	try (ServerSocket s = new ServerSocket(0))
        {
	    port = s.getLocalPort();
	}
	File conf = File.createTempFile("cachemanager", ".conf");
	try (FileWriter w = new FileWriter(conf))
        {
	    w.write("# test settings\nCacheManagerLog " + LOG + "\nCacheManagerCacheDir " + cacheDir
		    + "\nCacheManagerPort " + port + "\nCacheManagerLogLevel ON\n"
		    + "CacheManagerCacheSize 5\nCacheCertValidation 3\n");
	}
	Thread server = new Thread(() -> CacheManager.main(new String[] { conf.getPath() }));
	server.setDaemon(true);
	server.start();
	for (int i = 0; ; i++)
        {
	    try (Socket s = new Socket(InetAddress.getLoopbackAddress(), port))
            {
		return;
	    }
	    catch (IOException e)
            {
		if (i == 100) throw e;
		Thread.sleep(100);
	    }
	}
    }

    @AfterClass
    public static void removeLog()
    {
	new File(LOG).delete();
    }

    static Connection connect() throws IOException
    {
	Socket s = new Socket(InetAddress.getLoopbackAddress(), port);
	s.setSoTimeout(10000);
	return new Connection(s);
    }

    static String future()
    {
	return new UTCTime(3600 * 1000).toString();
    }

    // waits until the server's log holds text; a handler writes its log after it answers
    static void awaitLog(String text) throws Exception
    {
	for (int i = 0; i < 100; i++)
        {
	    if (new String(Files.readAllBytes(new File(LOG).toPath())).contains(text)) return;
	    Thread.sleep(50);
	}
	throw new AssertionError("not in the log: " + text);
    }

    // the fetcher gets NOTFOUND for key, then a second client's LOOKUP of key queues behind it
    static Connection waiterBehind(Connection fetcher, String key) throws Exception
    {
	fetcher.write("LOOKUP:" + key + ":");
	assertEquals("NOTFOUND", fetcher.read());
	Connection waiter = connect();
	waiter.write("LOOKUP:" + key + ":");
	awaitLog("skey = " + key + "key = " + key + "\n   In Cache.java:lookup:OK: inserting in waiting queue");
	return waiter;
    }

    // the server closed c: its read ends at end of stream, not at the timeout
    static void assertClosedByServer(Connection c)
    {
	assertNull(c.read());
	assertEquals("In Connection.java:read:ERROR: java.io.EOFException", c.error);
    }

    @Test
    public void missThenUpdateIsStoredAndServedByteForByte() throws Exception
    {
	byte[] doc = "café ünï".getBytes(StandardCharsets.UTF_8);
	String data = new String(doc, StandardCharsets.ISO_8859_1);
	Connection c = connect();
	c.write("LOOKUP:a1:");
	assertEquals("NOTFOUND", c.read());
	c.write("UPDATE:a1:" + future() + ":");
	c.write(data);
	c.close();

	c = connect();
	c.write("LOOKUP:a1:");
	assertEquals(data, c.read());
	byte[] file = Files.readAllBytes(new File(cacheDir, "a1").toPath());
	assertArrayEquals(doc, Arrays.copyOfRange(file, 8, file.length));
	awaitLog("LOOKUP::skey = a1key = a1");
    }

    @Test
    public void cancelDropsTheEntryAndWaitingClientsGetError() throws Exception
    {
	Connection a = connect();
	Connection b = waiterBehind(a, "b2");
	a.write("CANCEL:");
	assertEquals("ERROR", b.read());
	assertClosedByServer(a);

	a = connect();
	a.write("LOOKUP:b2:");
	assertEquals("NOTFOUND", a.read());
	a.write("CANCEL:");
    }

    @Test
    public void directUpdateIsServedToWaitingAndLaterClients() throws Exception
    {
	Connection a = connect();
	Connection b = waiterBehind(a, "c3");
	Connection c = connect();
	c.write("UPDATE:c3:" + future() + ":");
	c.write("direct");
	assertEquals("direct", b.read());
	// the server closes a direct UPDATE's connection once the entry is stored
	assertClosedByServer(c);
	c = connect();
	c.write("LOOKUP:c3:");
	assertEquals("direct", c.read());
	a.write("CANCEL:");
    }

    @Test
    public void unknownRequestGetsError() throws Exception
    {
	Connection c = connect();
	c.write("FETCH:d4:");
	assertEquals("ERROR", c.read());
    }

    @Test
    public void waitingLookupGetsTheFetchersData() throws Exception
    {
	Connection a = connect();
	Connection b = waiterBehind(a, "e5");
	a.write("UPDATE:e5:" + future() + ":");
	a.write("fetched");
	assertEquals("fetched", b.read());
    }

    @Test
    public void pastExpiryIsNotFound() throws Exception
    {
	Connection c = connect();
	c.write("UPDATE:f6:" + new UTCTime(-3600 * 1000) + ":");
	c.write("old");
	assertNull(c.read());
	c = connect();
	c.write("LOOKUP:f6:");
	assertEquals("NOTFOUND", c.read());
	c.write("CANCEL:");
    }
}
