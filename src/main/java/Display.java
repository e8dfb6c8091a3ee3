/*
 * Log sink that copies each message to whichever of three targets are set: standard output, an AWT
 * text area and a file. write is synchronized, so calls from different threads on one Display do
 * not overlap. The no-argument constructor leaves every target off, so writes are discarded.
 */
import java.awt.TextArea;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

class Display 
{
    FileOutputStream out;
    TextArea textarea;
    boolean stdout;

    public Display() {}

    public Display(File f)
    {
	try
        {
	    // Open failures are swallowed, which leaves out null, so write skips the file.
	    out = new FileOutputStream(f);
	}
	catch (IOException e) {}
	textarea = null;
	stdout = false;
    }
    
    public Display(TextArea ta)
    {    out = null;
	textarea = ta;
	stdout = false;
    }
    
    public void setDisplay(boolean std)
    {
	stdout = std;
    }

    public void setDisplay(File f)
    {
	try
        {
	    if (out != null) out.close();
	    out = new FileOutputStream(f);
	}
	catch (IOException e) {}
    }

    public void setDisplay(TextArea ta)
    {
	textarea = ta;
    }

    synchronized public void write(String s)
    {
	if ( stdout )  System.out.println(s);
	if (textarea != null)  textarea.append(s);
	if (out != null)
        {
	    try
            {
		out.write(s.getBytes());
	    }
	    catch (IOException e) {}
	}
    }
}
