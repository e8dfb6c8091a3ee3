/**
 * Background thread that purges expired cache entries and deletes their stored files. Each pass
 * calls Cache.remove(Collector). That method scans every bucket under its lock and calls back
 * remove(String) with the key of each valid entry whose expiry time has passed. The callback
 * deletes the matching file under dir and counts it. The log text gathered during the pass is
 * written to the display before each sleep of period milliseconds.
 */
class Collector extends Thread 
{
    public static long DEFAULT_PERIOD = 180000;  // 3 minutes in milliseconds

    Cache cache;
    Display display;
    String log;
    String dir;     //directory of the files

    int count;
    long period;

    public Collector(Cache cache, Display display, String dir)
    {
	this.cache = cache;
	this.display = display;
	this.dir = dir;
	if (!dir.endsWith("/")) this.dir = this.dir + "/";
	this.period = DEFAULT_PERIOD;
    }

    public void setDisplay(Display display)
    {
	this.display = display;
	return;
    }

    public void setSleepingPeriod(long p)
    {
	this.period = p;
	return;
    }
    
    public long getSleepingPeriod(long p)
    {
	return this.period;
    }
    
    public void run() 
    {
	log = "";
	count = 0;

	// an unset period falls back to DEFAULT_PERIOD
	if ( period == -1 )  period = DEFAULT_PERIOD;  
	
	// Loops until the JVM exits; runServer marks this thread as a daemon, so it does not keep the
	// process alive.
	while (true) 
	{
	    log += "\nIn Collector:run: calling cache";
	    // remove expired from cache and then call remove for every filename/key
	    cache.remove(this);
	    log += "\nCollector removed "+count+" entries";
	    
	    
	    try 
	    {
		log += "\nIn Collector:run: about to go to sleep";
            if ( display != null )  display.write(log);
		Thread.sleep(period);
		
		// Replaces the text rather than appending to it, so each cycle's log starts fresh once the
		// previous one has been written.
		log = "\nIn Collector:run: waking up";
		
		// count is shown once per pass, so it must start from zero before the next cache.remove
		// call.
		count = 0;
	    }
	    catch (InterruptedException e) 
	    {
		log += e;
	    }
	}
    }

    // filename is the hex key string
    void remove(String filename)
    {
	FileHandler fh;

	if (filename != null)
        {
	    // The constructor makes dir always end in '/', so the path is just the directory plus the
	    // hex key.
	    fh = new FileHandler(dir+filename);
	    fh.removeFile();
	    // A missing file sets fh.error and is not added to count.
	    if (fh.error != null)
            {
		log += "\nIn Collector:remove:ERROR:file to be removed:"+filename;
		return;
	    }
	    count++;
	    log += "\nIn Collector:remove:OK:removed file "+filename;
	}
	else 
	    log += "\nIn Collector:remove:ERROR: filename = null";
	return; 
	
    }

}
