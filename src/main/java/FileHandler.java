/*
 * Stores one cached document per file in the layout that write produces: an 8-byte big-endian long
 * time stamp followed by the data bytes. read(false) returns the stamp as a BigInteger, and
 * read(true) returns the data after the stamp as a string. On failure, read returns null, write
 * returns -1 and removeFile leaves the file untouched; each records a message in error.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

class FileHandler 
{
    File file;
    String error;

    // file name to deal with
    public FileHandler(String filename) 
    {
	file = new File(filename);
	error = null;
    }
    
    // read request will either return a BigInteger or a String
    public Object read(boolean str)
    {
	try 
        {
	    if ( file.exists() )  
            {
		FileInputStream in = new FileInputStream(file);
		if (str)
                {
		    // The first Long.SIZE/8 = 8 bytes hold the stamp and are skipped, so a 13-byte file
		    // yields a 5-char string.
		    int len = (int) file.length();
		    byte[] temp = new byte[len];
		    in.read(temp, 0, len);
		    in.close();
		    return new String(temp, Long.SIZE/8, len-(Long.SIZE/8), StandardCharsets.ISO_8859_1);
		}
		else
                {
		    DataInputStream stream = new DataInputStream(in);
		    byte[] temp = new byte[Long.SIZE/8];
		    stream.read(temp);
		    stream.close();
		    // BigInteger reads the 8 bytes as a signed big-endian number, the same encoding
		    // writeLong uses, so the stored time comes back unchanged.
		    return new BigInteger(temp);
		}
	    }
	    else
		error="In FileHandler.java:read:ERROR:"+file.getName()+" does not exist";
	} 
	catch (IOException e)
	{
	    error="In FileHandler.java:read:ERROR:"+e.getMessage();
	}
	return null;
    }

    // write request
    public int write(long time, String data)
    { 
	try
        {
	    if (file.exists()) file.delete();
	    FileOutputStream out = new FileOutputStream(file);
	    DataOutputStream stream = new DataOutputStream(out);
	    stream.writeLong(time);
	    stream.writeBytes(data);
	    stream.close();
	    // Returns the bytes written: for example, the 5 chars of HELLO plus 8 for the long give
	    // 13.
	    return (data.length()+(Long.SIZE/8));  //long + string
	} 
	catch (IOException e)
        {
	    error="In FileHandler.java:write:ERROR:"+e.getMessage();
	    return -1;
	}
    }
    
    public void removeFile()
    {
	if ( file.exists() )
		file.delete();
	else
	    if ( error != null )
		error+="In FileHandler.java:removeFile:ERROR: file does not exist";
	    else
		error="In FileHandler.java:removeFile:ERROR: file does not exist";
    }

    public static void main(String args[]) 
    {
	// Writes stamp 9999 and HELLO to a file named ddd in the working directory, then reads both
	// back.
	FileHandler fh = new FileHandler("ddd");
	int len = fh.write(9999, "HELLO");
	System.out.println("len = "+len);
	BigInteger num = (BigInteger) fh.read(false);
	System.out.println("num = "+num.longValue());
	String data = (String) fh.read(true);
	System.out.println("data = "+data);
	
    }
}
