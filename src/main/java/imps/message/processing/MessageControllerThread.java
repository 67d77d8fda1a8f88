/*
 * Runs a background loop that sends queued IMPS requests as WBXML over HTTP POST and hands the
 * parsed responses to observers. Callers queue builders with send, and the worker started by start
 * waits on that queue. When a full timeout passes with nothing queued and a session ID is known,
 * the worker queues a polling request itself. Each request gets a fresh connection and carries the
 * current session ID, and a SessionID in a response replaces the stored one. Non-OK HTTP codes and
 * exceptions go to error observers, and stop ends the loop by clearing the thread field.
 */
package imps.message.processing;

import imps.message.handler.Result;
import imps.request.building.IMPSPollingRequest;
import imps.request.building.IMPSRequestBuilder;
import imps.response.parser.IMPSParser;
import imps.response.parser.IMPSWbxmlParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import org.kxml2.wap.WbxmlParser;
import org.kxml2.wap.WbxmlSerializer;
import org.kxml2.wap.wv.WV;

public class MessageControllerThread extends Observable implements Runnable{
	/**
	 * The running worker; run loops only while this equals the current thread, so setting it to
	 * null in stop ends the loop.
	 */
	private Thread thread;
	private int transactionID;
	private String sessionID;
	/**
	 * Queue of IMPSRequestBuilder objects, and also the lock and monitor shared by send, run and
	 * stop.
	 */
	private Vector messagesOut;
	private Hashtable messagesIn;
	private String dest;
	private String msisdn;
	/**
	 * Idle wait in milliseconds before a poll is sent, set through setTimeOut.
	 */
	private int timeOut;
	private String userAgent;

	public MessageControllerThread(String impsServerAddress, String msisdn, String userAgent){
		this.dest = impsServerAddress;
		this.messagesOut = new Vector();
		this.messagesIn = new Hashtable();
		this.msisdn = msisdn;
		this.userAgent = userAgent;
	}

	public void send(IMPSRequestBuilder impsBuilder) throws InterruptedException{
		synchronized (messagesOut) {
			messagesOut.addElement(impsBuilder);
			// Wakes the worker if it is blocked in wait.
			messagesOut.notify();
		}
	}

	public void run() {
		HttpConnection conn = null;
		InputStream is = null;
		OutputStream os = null;
		WbxmlParser parser = null;
		WbxmlSerializer ws = null;
		int rc;
		IMPSParser impsParser;

		while(thread == Thread.currentThread()) {
			try{
				long startTime;
				synchronized (messagesOut) {
					// The thread check lets the notify in stop end the wait even while the queue
					// is empty.
					while(messagesOut.isEmpty() && thread == Thread.currentThread()){
						startTime = System.currentTimeMillis();
						messagesOut.wait(timeOut);
						// The 0.99 factor accepts a wait that returns slightly early: with timeOut
						// 30000, a wait lasting 29700 ms or more counts as a timeout, while an
						// earlier wake-up from send queues no poll.
						long currentTime = System.currentTimeMillis();
						// Nothing queued for a whole timeout: poll the server while a session is open
						if( !((currentTime - startTime) < (0.99*timeOut)) && (sessionID != null) && (!sessionID.equals("")) ){
							IMPSRequestBuilder impsBuilder = new IMPSPollingRequest();
							impsBuilder.setTransactionID("");
							impsBuilder.setSessionType("Inband");
							// Re-enters the messagesOut lock already held; the queued poll makes
							// the queue non-empty, so the inner loop exits.
							this.send(impsBuilder);
						}
					}
				}

				while(!messagesOut.isEmpty()){
					// Requests leave in FIFO order, and each one opens its own connection, which
					// is closed after its response.
					IMPSRequestBuilder impsBuilder = (IMPSRequestBuilder) messagesOut.elementAt(0);
					messagesOut.removeElementAt(0);
					conn = (HttpConnection) Connector.open(dest);

					conn.setRequestMethod(HttpConnection.POST);
					conn.setRequestProperty("Content-Type","application/vnd.wv.csp.wbxml");
					conn.setRequestProperty("Accept", "application/vnd.wv.csp.wbxml");
					conn.setRequestProperty("MSISDN", msisdn);
					conn.setRequestProperty("wap-network-info", "musermsisdn:" + msisdn);
					conn.setRequestProperty("User-Agent", userAgent);

					os = conn.openOutputStream();
					ws = createSerializer();
					ws.setOutput(os , "UTF-8");

					// Attaches the session ID taken from an earlier response; it stays null until
					// one arrives.
					impsBuilder.setSessionID(sessionID);
					impsBuilder.buildRequest(ws);
					// The body must be fully written and closed before getResponseCode sends the
					// request and reads the status.
					os.flush();
					os.close();

					rc = conn.getResponseCode();
					is = null;

					// Any status other than 200 is reported as a Result holding the code and
					// message text, and the body is not read.
					if (rc != HttpConnection.HTTP_OK) {
						System.out.println("Code :" + conn.getResponseCode() + " Description :" + conn.getResponseMessage());
						Result result = new Result();
						result.setCode(Integer.toString(conn.getResponseCode()));
						result.setDescription(conn.getResponseMessage());
						this.setChanged();
						this.notifyErrorObservers(result);
					} else {
						is = conn.openInputStream();
						// an empty body (answer to Status, MessageDelivered or an empty poll) holds no WBXML header
						if(conn.getLength() != 0){
							parser = WV.createParser();
							parser.setInput(is, "UTF-8");
							impsParser = new IMPSWbxmlParser();
							// Replaces messagesIn with the parser's table, whose values are
							// Vectors, so SessionID is read from its first element.
							messagesIn = impsParser.parse(parser);
							if(messagesIn.get("SessionID") != null){
								sessionID = (String)((Vector)messagesIn.get("SessionID")).elementAt(0);
							}
							this.setChanged();
							this.notifyObservers(messagesIn);
						}
					}
					if(is!=null){
						is.close();
					}
					conn.close();
				}
			} catch(Exception e){
				// A failed request is dropped, and the outer loop carries on with any requests
				// still queued.
				e.printStackTrace();
				this.notifyErrorObservers(e);
			}
		}
	}

	public synchronized void start() {
		// Repeat calls do nothing while a worker exists.
		if(thread==null) {
			thread = new Thread(this);
			thread.start();
		}
	}

	public synchronized void stop() {
		if(thread!=null) {
			Thread tmp = thread;
			// Cleared before notifying so the woken worker sees the change and leaves both loops.
			thread = null;
			synchronized (messagesOut) {
				messagesOut.notify();
			}
			try{
				// called from the controller thread itself (by an observer): the run loop ends on its own
				if(tmp != Thread.currentThread()) tmp.join();
			} catch(InterruptedException ie){
			}
		}
	}

	private static WbxmlSerializer createSerializer(){
		WbxmlSerializer ws = new WbxmlSerializer();
		// Registers the WV tag tables for pages 0 to A at indexes 0 to 10 so element names
		// serialize as WBXML tokens; attributes use the page 0 tables.
		String[][] tagTables = {WV.tagTablePage0, WV.tagTablePage1, WV.tagTablePage2, WV.tagTablePage3,
			WV.tagTablePage4, WV.tagTablePage5, WV.tagTablePage6, WV.tagTablePage7, WV.tagTablePage8,
			WV.tagTablePage9, WV.tagTablePageA};
		for(int i = 0; i < tagTables.length; i++){
			ws.setTagTable(i, tagTables[i]);
		}
		ws.setAttrStartTable(0, WV.attrStartTable);
		ws.setAttrValueTable(0, WV.attrValueTable);
		return ws;
	}

	public void setTimeOut(int timeOut){
		this.timeOut = timeOut;
	}
	
	public int getTransactionID(){
		// Pre-increments, so the first call returns 1.
		return ++transactionID;
	}
}
