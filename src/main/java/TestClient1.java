/*
 * Test client that, for each key, connects to port 6799 on the local host and sends a LOOKUP. It
 * prints any reply other than NOTFOUND; on NOTFOUND it sends an UPDATE with an expiry and then a
 * data line. main runs the keys twice, each time with a new client.
 */
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

class TestClient1 {
    Socket client;
    String error;
    
    /**
     * A failed connect leaves client null and keeps the message, which runTestClient1 prints
     * instead of running.
     */
    TestClient1() {
	try {
	    client = new Socket(InetAddress.getLocalHost(), 6799);
	} catch (IOException e){
	    client = null;
	    error = e.toString();
	}	    
    }

    public void runTestClient1(String key) {
	if(client == null) {
	    System.out.println(error);	    
	    return;
	}
	Connection connection = new Connection(client);
	if(connection.error != null){
	    System.out.println(connection.error);
	    return;
	}
	if(connection.write( 	"LOOKUP:" +
				key + ':') == -1) {
	    System.out.println(connection.error);
	    connection.close();
	    return;
	}

	String reply;
	if((reply = connection.read()) == null) {
	    System.out.println(connection.error);
	    connection.close();
	    return;
	}
	if(!reply.equals("NOTFOUND")) {
	    System.out.println(reply);
	    connection.close();
	    return;
	}	
	if(reply.equals("ERROR")) 
	    System.out.println(reply+reply+reply+"!!!!");

	// 120*1000 ms sets the expiry two minutes after now, written as yyMMddHHmmss followed by Z.
	UTCTime time = new UTCTime(120*1000);
	String sTime = time.toString();
	System.out.println(sTime);
	if( connection.write( 	"UPDATE:" +
				key + ':' +
				time+ ':') == -1) {
	    System.out.println(connection.error);
	    connection.close();
	    return;
	}

	// The line after the UPDATE header is the data that is stored for this key.
	if(connection.write( 	"HELLO MY NAME IS ORVILLE:" +
				key) == -1) {
	    System.out.println(connection.error);
	    connection.close();
	    return;
	}
	connection.close();
    }    
    public static void main(String[] args){	
	String[] keys = new String [11];
	keys[0] =   "00000001";
	keys[1] =   "00000002";
	keys[2] =   "00000010";
	keys[3] =   "00000030";
	keys[4] =   "00000040";
	keys[5] =   "00000059";
	keys[6] =   "00000090";
	keys[7] =   "00000020";
	keys[8] =   "00000030";
	keys[9] =   "000000A0";
	keys[10] =   "11111111";
	// Runs keys[10] down to keys[0]. keys[3] and keys[8] share a key, and the second pass repeats
	// every key.
	for(int i = 10; i >= 0; i--) {
	    (new TestClient1()).runTestClient1(keys[i]);
	}
	for(int i = 10; i >= 0; i--) {
	    (new TestClient1()).runTestClient1(keys[i]);
	}
    }
}
