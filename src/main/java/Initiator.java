/*
 * Rebuilds the cache at start-up from the document directory. For each file whose name parses as
 * hexadecimal, it reads the time stamp, and the name becomes the string key and, parsed in base
 * 16, the numeric key passed to Cache.update.
 */
import java.io.File;
import java.io.FilenameFilter;
import java.math.BigInteger;

class Initiator implements FilenameFilter 
{

    // load the cached files of the directory into the cache
    public Initiator(Cache cache, String dir) 
    {
	File file = new File(dir);
	if ( ! (file.exists() && file.isDirectory()) )
	    return;
	
	FileHandler fh;
	Object o;
	// One Request is reused for every file; its references stay null, so update finds the bucket
	// by key each time.
	Request request = new Request();
	String[] files = file.list(this);
	if ( ! dir.endsWith("/")) dir = dir + "/";
	for (int i = 0; i < files.length; i++)
        {
	    fh =  new FileHandler(dir+files[i]);
	    
	    if ((o = fh.read(false)) != null) 
	    {  
		try 
		{
		    request.time = ((BigInteger) o).longValue();
		    request.skey = files[i];
		    request.key = (new BigInteger(request.skey, 16)).longValue();
		    cache.update(request);
		}
		catch (NumberFormatException e)
		{
		    System.out.println("ERROR: INITIATOR");
		}
	    }
	    else System.out.println("ERROR: INITIATOR");
	
	}
	return;
    }
    
    // check if the file is numeric/hex
    public boolean accept(File dir, String name) 
    {
	try 
        {
	    new BigInteger(name, 16);
	    return true;
	}
	catch (NumberFormatException e)
        {
	}

	return false;
    }

}
