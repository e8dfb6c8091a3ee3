import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.StringTokenizer;

/**
 * Reads a config file of keyword and value pairs, prepares the log and cache directories, loads
 * cached files, then serves connections.
 */
public class CacheManager
{
    // main lookup table
    static Cache cache = null;
    // display mechanisms
    static Display display = null;
    // log directory and log file name
    static String log_dir = null;
    static String log_file = null;
    // document store directory
    static String cache_dir = null;
    // server port number
    static int port = -1;
    // cache size, Cache.SIZE when the keyword is absent
    static int cache_size = Cache.SIZE;
    // time interval when the collector is activated (in milliseconds)
    static long period = -1; 
    // debug options turned on?
    static boolean debug; 

    public static void runServer()     
    {
	Initiator initiator = new Initiator(cache, cache_dir);
	Collector collector = new Collector(cache, display, cache_dir);
	// A daemon collector does not keep the JVM running on its own.
	collector.setDaemon(true);
	collector.setSleepingPeriod(period);    // milliseconds
	collector.start();
	Socket tempSocket;

	try
        {
	    // At most 5 pending connections wait in the accept backlog.
	    ServerSocket ssock = new ServerSocket(port, 5);
	    while (true)
            {
		// Each connection gets its own thread. The loop ends only when accept or socket setup
		// throws IOException.
		tempSocket = ssock.accept();
		RequestHandler rh = new RequestHandler(tempSocket, cache, cache_dir);
		rh.setDisplay(display);
		Thread rhThread = new Thread(rh);
		rhThread.start();
	    }
	}
	catch (IOException e)
        {
	    display.write(e.toString());
	}    
    }

    public static void main(String args[])
    {
	// read arguments
        String tempStr;

        // Exactly one argument, the config file path, is accepted.
        if (args.length != 1)
        {
            System.out.println("need a config file");
            System.exit(1);
        }
        File f = new File(args[0]);
        if (!f.exists())
        {
            System.out.println("Unable to find " + args[0]);
	    System.exit(1);
	}
        else
        {
            try
            {
		FileInputStream fis = new FileInputStream(f);
		BufferedReader arDis = new BufferedReader(new InputStreamReader(fis));
		String arLine = null;
		
		while ((arLine = arDis.readLine()) != null)
                {
		    // ignore commented stuff
		    if (!arLine.startsWith("#"))
                    {
			StringTokenizer st = new StringTokenizer(arLine);
			while (st.hasMoreElements())
                        {
			    tempStr = st.nextToken();
			    tempStr.trim();

			    if (tempStr.compareTo("CacheManagerLog") == 0)
                            {
				String logFile = st.nextToken();
				// The path splits at the last '/', e.g. "logs/cm.log" gives directory "logs" and
				// file "cm.log". A name without '/' is the file, in directory "./".
				if (logFile.lastIndexOf('/') >= 0)
                                {
				    log_dir = logFile.substring(0, logFile.lastIndexOf('/'));
				    log_file = logFile.substring(logFile.lastIndexOf('/') + 1,
								logFile.length());
				}
				else
                                {
				    log_dir = "./";
				    log_file = logFile;
				}
				System.out.println("LOG DIRECTORY : " + log_dir);
				System.out.println("LOG FILE : " + log_file);
				continue;
			    }	
			    if (tempStr.compareTo("CacheManagerCacheDir") == 0)
                            {
				cache_dir = st.nextToken();
				System.out.println("CACHE DIRECTORY : " + cache_dir);
				continue;
			    }	
			    if (tempStr.equals("CacheManagerPort"))
                            {
				BigInteger aBigInteger = new BigInteger(st.nextToken());
				// intValue keeps only the low 32 bits of a larger number.
				port = aBigInteger.intValue();
				System.out.println("PORT : " + port);
				continue;
			    }
			    if (tempStr.equals("CacheManagerLogLevel"))
                            {
				tempStr = st.nextToken();
				// "ON" matches in any case. Any other value leaves debug unchanged.
				if (tempStr.toUpperCase().equals("ON"))
				    debug = true;
				continue;
			    }
			    if (tempStr.compareTo("CacheManagerCacheSize") == 0)
                            {
				BigInteger aBigInteger = new BigInteger(st.nextToken());
				cache_size = aBigInteger.intValue();
				System.out.println("CACHE SIZE : " + cache_size); 
				continue;
			    }
			    if (tempStr.compareTo("CacheCertValidation") == 0)
                            {
				BigInteger aBigInteger = new BigInteger(st.nextToken());
				period = aBigInteger.longValue();
				System.out.println("CACHE CERTIFICATE VALIDITY (minutes) : " + 
						   period);
				// Minutes to milliseconds, e.g. 3 gives 180000. If the keyword is absent, period
				// stays -1 and the collector uses its default.
				period = (period*60*1000); // convert to milliseconds
				continue;
			    }
			}
		    }
		}
		arDis.close();
	    }
	    catch (IOException e)
            {
		System.out.println("Unable to read parameters");
		System.exit(1);
	    }
	}
	
	// create cache with the configured size
	cache = new Cache(cache_size);

	// logging stuff
	File log_f = new File(log_dir);
	if (!log_f.exists()) log_f.mkdir();
        else if (!log_f.isDirectory())
        {
	    System.out.println("IN CACHE MANAGER:ERROR: bad log directory");
	    System.exit(1);
	}
	// A trailing '/' lets the file name be appended as a path.
	if (!log_dir.endsWith("/"))  log_dir = log_dir + "/";
	log_f = new File(log_dir + log_file);
	if (debug)
        {
	    if (log_f.exists())  // rename and create new one
            {
		// The old log is kept under its name plus its last-modified milliseconds, e.g. "cm.log"
		// becomes "cm.log12345".
		log_f.renameTo(new File(log_dir + log_file + log_f.lastModified()));
		display = new Display(new File(log_dir + log_file));
	    }
	    else // create new one
		display = new Display(log_f);
	}
	else // no debugging
	    display = new Display();

	// caching stuff, i.e. check cache dir
	File cache_f = new File(cache_dir);
	if (!cache_f.exists()) cache_f.mkdir();
        else if (!cache_f.isDirectory())
        {
	    System.out.println("IN CACHE MANAGER:ERROR: bad cache directory");
	    System.exit(1);
	}

	// at this point all directories are ok, port was ok, and all
	// other options are as good as integers

	// time to activate our server
	runServer();
	
    }   

}  // end of CacheManager main class
