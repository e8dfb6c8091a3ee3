import java.net.Socket;

/**
 *  class that handled request processing
 */
class RequestHandler implements Runnable {
    
    /**
     * Appends a trailing "/" so that dir+key forms a path inside dir. A connection error is
     * logged here, and run then returns without reading.
     */
    public RequestHandler(Socket s, Cache cache, String dir) {
	this.cache = cache;
	connection = new Connection(s);
	this.dir = dir;
	if (!this.dir.endsWith("/")) this.dir += "/";
	if (connection.error != null) {
	    updateLog(connection.error);
	}
	hit  = false;
    }
    private Connection connection;
    private Cache cache;
    /**
     * Collects every message for one request; run writes it to the display in one piece at the
     * end.
     */
    private String log = "\nBEGIN NEW REQUEST";
    private String dir;
    private Display display;
    boolean hit;
/** 
 *  set the display
 */
 public void setDisplay(Display d) {
     display = d;
 }
  
/** 
 *  Assume connection with client
 *  and run the request 
 */
    public void run() { 
	String line; 
	// Returning here skips display.write and Cache.update, so this request's log is never shown.
	if(connection.error != null || (line = connection.read()) == null) {
	    updateLog(connection.error);
	    return;
	}
	// parse the request
	Request request = new Request();
	if(!RequestParser.parse(request, line)){
	    updateLog(request.log);
	    if(connection.write("ERROR") == -1) {
		updateLog("In RequestHandler.java:run:ERROR"+connection.error);
	    }
	    connection.close();
	}
	else {
	    // request was parsed properly
	    if(request.type == Request.UPDATE){
		// An UPDATE sends its data on the line after the request line.
		if((request.data = connection.read()) == null)
		    updateLog("In RequestHandler.java: unable to read from connection");
		else update(request);
		connection.close();
		log += "\nEND REQUEST";
	    }
	    else {
		// request is a LOOKUP, notify cache manager for lookup
		if (request.type == Request.LOOKUP){
		    // The cache lookup gets the client connection along with the request.
		    request.connection = connection; 
		    updateLog(request.toString());
		    lookup(request);
		}
		else {
		    updateLog(request.toString());
		    connection.write("ERROR");
		    connection.close();
		}
	    }
	}
	// setDisplay must be called before run, or this line fails on a null display.
	display.write(log);
	Cache.update(hit);
    }
    // lookup
    private void lookup(Request req) {
	int rval = cache.lookup(req);
	updateLog(req.log);
	// A value other than these four codes does nothing. EXIT neither writes to nor closes the
	// connection.
	switch (rval) {
	case Cache.OK:
	    // found: serve the cached file
	    FileHandler fHandler = new FileHandler(dir+req.skey);
	    // If the cached file is unreadable, the client gets ERROR, the entry and its waiters are
	    // handled by writeError, and the file is deleted.
	    if((req.data = (String)fHandler.read(true)) == null) {
		fatalError(req, fHandler.error);
		fHandler.removeFile();
		return;			
	    }			
	    if(connection.write(req.data) == -1) {
		connection.close();
		updateLog(connection.error);
		return;
	    }
	    connection.close();
	    updateLog(req.toString());
	    log += "\nEND REQUEST";
	    // hit is set only when a cached file was actually served, and run reports it to
	    // Cache.update.
	    hit = true;
	    return;
	case Cache.FAIL:
	    // not found: ask the client for an UPDATE or CANCEL
            if(connection.write("NOTFOUND") == -1) {
                fatalError(req, connection.error);
		return;
	    }
            String line;
	    if((line = connection.read()) == null) {
                fatalError(req, connection.error);
		return;
	    }
            if(!RequestParser.parse(req, line)) {
		fatalError(req, req.log);
		return;
	    }
            if(req.type == Request.CANCEL) {
		updateLog("In RequestHandler.java:lookup:OK:"); 
		updateLog(req.toString());
		connection.close();
                writeError(req);
		return;
	    }
            if(req.type == Request.UPDATE) {
		updateLog("In RequestHandler.java:lookup:OK:"); 
		updateLog(req.toString());
		if((req.data = connection.read()) == null)
		    fatalError(req, connection.error);
		else {
		    connection.close();
		    update(req);
		}
		log += "\nEND REQUEST";
		return;
            }
	    fatalError(req, "In RequestHandler.java:lookup:ERROR: bad request");
	    return;
	case Cache.EXIT:	
	    log += "\nIn server.java:OK: Exiting";
	    return;
	case Cache.ERROR:
	    if(connection.write("ERROR") == -1)
		updateLog(connection.error);
	    else {
		updateLog(req.log);
		updateLog(req.toString());
            }
	    connection.close();
	    return;
	} // end switch
    }	
    
    // update
    // assume request is well formed
    private void update(Request req){
	// On a failed write the entry and file are removed; on success the cache entry is updated.
	// Either way, every waiting connection gets req.data.
	FileHandler fHandler = new FileHandler(dir+req.skey);
	if(fHandler.write(req.time, req.data) == -1){
	    cache.remove(req);
	    updateLog(fHandler.error);
	    fHandler.removeFile();
	}
	else {
	    cache.update(req);
	    updateLog(req.log);
	}
	if(req.wq == null) return;
	while(!req.wq.isEmpty()) {
	    Connection waiting = (Connection)req.wq.remove(); 
	    updateLog("In RequestHandler.java:update:OK: removing waiting connection");
	    if(waiting.write(req.data) == -1)  updateLog(waiting.error);
	    waiting.close();		
	    updateLog("In RequestHandler.java:update:OK: responded to waiting connection");	
	}
    }
    
    /**
     * ERROR is sent and the client closed before writeError, which reassigns the connection field.
     */
    public void fatalError (Request req, String msg) {
	connection.write("ERROR");
	connection.close();
	updateLog(msg);
	writeError(req);
    }
    
    public void writeError (Request req) {
	// send request to cache manager to remove itself
	cache.remove(req);
	if(req.wq == null) return;
	while(!req.wq.isEmpty()) {
	    updateLog("In RequestHandler.java:writeError: responding to  waiting connection");
	    connection = (Connection)req.wq.remove();
	    if(connection.write("ERROR") == -1)
		updateLog(connection.error);
	    connection.close();
	}
	updateLog("In RequestHandler.java:writeError: responded to waiting connections");	
    }
    public void updateLog(String msg) {log = log + '\n'+ "   " + msg;}
    /**
     * Synchronized so that output from concurrent handlers does not interleave.
     */
    public static synchronized void print(String msg){
	System.out.println(msg);
    }
    
}
