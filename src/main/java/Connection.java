/*
 * Wraps a socket's streams in a length-prefixed message protocol: each message is a 4-byte
 * big-endian int length followed by that many bytes. Failures never throw. read returns null,
 * write returns -1, and the reason is kept in error for the caller. If the constructor fails, both
 * streams are null.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

class Connection
{
    private DataInputStream in;
    private DataOutputStream out;
    String error;

    public Connection(Socket s)
    {
	try
        {
	    in = new DataInputStream(s.getInputStream());
	    out = new DataOutputStream(s.getOutputStream());
	    error = null;
	}
	catch (IOException e)
        {
	    this.in = null;
	    this.out = null;
	    this.error = "In Connection.java:Constructor:ERROR: " + e.toString(); 
	}
    }

    public String read()
    {
	try
        {
	    // readInt blocks until four bytes arrive and throws EOFException if the stream ends first,
	    // which the catch turns into a null result.
	    int numbytes = in.readInt();
	    if (numbytes < 0)
            {
		this.error = "In Connection.java:read:ERROR: invalid length " + numbytes;
		return null;
	    }
	    // grow the buffer only as data actually arrives
	    byte[] chunk = new byte[8192];
	    // The starting capacity is capped at 8192, so a large claimed length is not allocated up
	    // front. For example, 100000 bytes are read in 13 chunks: 12 of 8192 bytes and one of
	    // 1696.
	    ByteArrayOutputStream buf = new ByteArrayOutputStream(Math.min(numbytes, chunk.length));
	    int remaining = numbytes;
	    while (remaining > 0)
            {
		int n = in.read(chunk, 0, Math.min(remaining, chunk.length));
		if (n < 0) throw new EOFException();
		buf.write(chunk, 0, n);
		remaining -= n;
	    }
	    // ISO-8859-1 maps each byte to one char, so write gives back the same bytes.
	    return (new String(buf.toByteArray(), StandardCharsets.ISO_8859_1));
	}
	catch (IOException e)
        {
	    this.error = "In Connection.java:read:ERROR: " + e.toString();
	    return null;
	}    
    }

    public int write(String data)
    {
	try
        {
	    int len = data.length();
	    out.writeInt(len);
	    
	    // writeBytes sends the low byte of each char, matching the ISO-8859-1 decoding in read, so
	    // the length prefix is the char count.
	    out.writeBytes(data);
	    return len;
	}
	catch (IOException e)
        {
	    this.error = "In Connection.java:write:ERROR: " + e.toString();
	    return -1;
	}    
    
    }

    public void close()
    {
	try 
        {
	    in.close();
	    out.close();
	}
	catch (IOException e)
        {
	    // Appends to any earlier error instead of overwriting it.
	    if ( error != null )
		error+='\n'+"In Connection.java:close:ERROR: " + e.toString();
	    else
		error = "In Connection.java:close:ERROR: " + e.toString();
	}
    }    
}
