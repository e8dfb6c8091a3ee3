import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class UTCTime
{
    // Two-digit-year format, yyMMddHHmmss followed by 'Z'.

    private static String DATE_FORMAT = "yyMMddHHmmss'Z'";
    private static String DATE_FORMAT_IN = "yyMMddHHmmss'Z'";
	

	
    // ms since Jan 1 1970 that now is
    private Date d_time = new Date();

	
    // defaults to creating time for now().
    public UTCTime()
    {
    }
	
    // Creates a time for now plus the offset, in milliseconds.  If offset is
    // negative, creates a time in the past.
	
    // e.g.  UTCTime( - 1000 * 60 * 60) creates a time 1 hour in the past.
    public UTCTime( long offset )
    {
	// The offset is in ms, added to the creation time.
	d_time.setTime( d_time.getTime() + offset );
    }
	
    public long fromString(String timestring)
    {
	int year = 0;
	int month = 0;
	int date = 0;
	int hrs = 0;
	int min = 0;
	int sec = 0;

	// Reads fixed positions, so at least 12 characters are needed. Shorter or non-digit input
	// throws, and the trailing 'Z' is not checked.
	year = Integer.parseInt(timestring.substring(0,2));
	month = Integer.parseInt(timestring.substring(2,4));
	date = Integer.parseInt(timestring.substring(4,6));
	hrs = Integer.parseInt(timestring.substring(6,8));
	min = Integer.parseInt(timestring.substring(8,10));
	sec = Integer.parseInt(timestring.substring(10,12));

	// Date.UTC counts months from 0, hence month - 1, and takes the two-digit year as years after
	// 1900.
	long time = Date.UTC(year, month - 1, date, hrs, min, sec);
	d_time.setTime(time);
	return time;
    }
	
    public String toString()
    {
	// Only sb is used afterwards; fp just satisfies the format signature.
	FieldPosition fp = new FieldPosition(DateFormat.YEAR_FIELD);
	StringBuffer sb = new StringBuffer();		
		
	SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
	// Formats in GMT, so the text matches the UTC values fromString reads.
	sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
	sdf.format(d_time,sb,fp);
		
	return sb.toString();
    }
	
	
    public static void main(String args[])
    {
	UTCTime t = new UTCTime();
	String timea = t.toString();
	System.out.println("now is " + timea);
		
	t.fromString(timea);
	// Round-trip check: parse then format must give the same text, otherwise the program exits
	// with status 1.
	if (!timea.equals(t.toString()))
	    {
		System.out.println("CONVERSION DOES NOT WORK");
		System.exit(1);
	    }
		
	// Now make one for a time an hour ago.
	UTCTime onehrago = new UTCTime(- 1000 * 60 * 60);
	System.out.println("1 hour before now is (approx):" + onehrago);
		
		
	UTCTime onehrhence = new UTCTime(1000 * 60 * 60);
	System.out.println("1 hour from now is (approx):" + onehrhence);
    }
	
}
