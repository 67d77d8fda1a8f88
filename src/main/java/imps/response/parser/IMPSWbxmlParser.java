/*
 * Turns a WBXML IMPS response, read through a pull parser, into a Hashtable that maps each element
 * name to a Vector of its text values. Extension tokens are turned into strings through a static
 * table with hex keys, and opaque data becomes a big-endian integer in decimal. After a
 * PresenceNotification-Request or GetPresence-Response element is seen, each Presence element goes
 * to parsePresenceResponse. That method reads events up to the Presence end tag and builds one
 * Presence object, and the objects are gathered under the key "Presence". Both methods cast the
 * parser to WbxmlParser, so any other parser type fails with a ClassCastException.
 */
package imps.response.parser;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import org.kxml2.wap.Wbxml;
import org.kxml2.wap.WbxmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * IMPS Wbxml Parser
 */

public class IMPSWbxmlParser implements IMPSParser{

    /**
     * Keys are lowercase hex strings with no leading zeros, as Integer.toHexString makes them. A
     * code of 61 gives "3d", which maps to GROUP_ID. Codes missing from the table look up to null,
     * and a null value is never stored.
     */
    private static Hashtable WVExtensionMap;  //Table of IMPS namespace tokens
    
    static {
	WVExtensionMap = new Hashtable();
	WVExtensionMap.put("0","AccessType");
	WVExtensionMap.put("1","ActiveUsers");
	WVExtensionMap.put("2","Admin");
	WVExtensionMap.put("3","application/ ");
	WVExtensionMap.put("4","application/vnd.wap.mms-message");
	WVExtensionMap.put("5","application/x-sms");
	WVExtensionMap.put("31","AutoDelete");
	WVExtensionMap.put("6","AutoJoin");
	WVExtensionMap.put("7","BASE64");
	WVExtensionMap.put("8","Closed");
	WVExtensionMap.put("9","Default");
	WVExtensionMap.put("34","DENIED");
	WVExtensionMap.put("a","DisplayName");
	WVExtensionMap.put("b","F");
	WVExtensionMap.put("c","G");
	WVExtensionMap.put("32","GM");
	WVExtensionMap.put("d","GR");
	WVExtensionMap.put("35","GRANTED");
	WVExtensionMap.put("e","http://");
	WVExtensionMap.put("f","https://");
	WVExtensionMap.put("10","image/");
	WVExtensionMap.put("11","Inband");
	WVExtensionMap.put("12","IM");
	WVExtensionMap.put("13","MaxActiveUsers");
	WVExtensionMap.put("14","Mod");
	WVExtensionMap.put("15","Name");
	WVExtensionMap.put("16","None");
	WVExtensionMap.put("17","N");
	WVExtensionMap.put("18","Open");
	WVExtensionMap.put("19","Outband");
	WVExtensionMap.put("36","PENDING");
	WVExtensionMap.put("1a","PR");
	WVExtensionMap.put("1b","Private");
	WVExtensionMap.put("1c","PrivateMessaging");
	WVExtensionMap.put("1d","PrivilegeLevel");
	WVExtensionMap.put("1e","Public");
	WVExtensionMap.put("1f","P");
	WVExtensionMap.put("20","Request");
	WVExtensionMap.put("21","Response");
	WVExtensionMap.put("22","Restricted");
	WVExtensionMap.put("23","ScreenName");
	WVExtensionMap.put("24","Searchable");
	WVExtensionMap.put("25","S");
	WVExtensionMap.put("26","SC");
	WVExtensionMap.put("37","ShowID");
	WVExtensionMap.put("27","text/");
	WVExtensionMap.put("28","text/plain");
	WVExtensionMap.put("29","text/x-vCalendar");
	WVExtensionMap.put("2a","text/x-vCard");
	WVExtensionMap.put("2b","Topic");
	WVExtensionMap.put("2c","T");
	WVExtensionMap.put("2d","Type");
	WVExtensionMap.put("2e","U");
	WVExtensionMap.put("2f","US");
	WVExtensionMap.put("33","Validity");
	WVExtensionMap.put("30","www.wireless-village.org");
    	
	WVExtensionMap.put("3d","GROUP_ID");
	WVExtensionMap.put("3e","GROUP_NAME");
	WVExtensionMap.put("3f","GROUP_TOPIC");
	WVExtensionMap.put("40","GROUP_USER_ID_JOINED");
	WVExtensionMap.put("50","GROUP_USER_ID_AUTOJOIN");
	WVExtensionMap.put("41","GROUP_USER_ID_OWNER");
	WVExtensionMap.put("42","HTTP");
	WVExtensionMap.put("43","SMS");
	WVExtensionMap.put("44","STCP");
	WVExtensionMap.put("45","SUDP");
	WVExtensionMap.put("46","USER_ALIAS");
	WVExtensionMap.put("47","USER_EMAIL_ADDRESS");
	WVExtensionMap.put("48","USER_FIRST_NAME");
	WVExtensionMap.put("49","USER_ID 49");
	WVExtensionMap.put("4a","USER_LAST_NAME");
	WVExtensionMap.put("4b","USER_MOBILE_NUMBER");
	WVExtensionMap.put("4c","USER_ONLINE_STATUS");
	WVExtensionMap.put("4d","WAPSMS");
	WVExtensionMap.put("4e","WAPUDP");
	WVExtensionMap.put("4f","WSP");
	WVExtensionMap.put("a4","SSMS");
	WVExtensionMap.put("a5","SHTTP");

	//Presence namespace
	WVExtensionMap.put("5b","ANGRY");
	WVExtensionMap.put("5c","ANXIOUS");
	WVExtensionMap.put("5d","ASHAMED");
	WVExtensionMap.put("5e","AUDIO_CALL");
	WVExtensionMap.put("5f","AVAILABLE");
	WVExtensionMap.put("60","BORED");
	WVExtensionMap.put("61","CALL");
	WVExtensionMap.put("62","CLI");
	WVExtensionMap.put("63","COMPUTER");
	WVExtensionMap.put("64","DISCREET");
	WVExtensionMap.put("65","EMAIL");
	WVExtensionMap.put("66","EXCITED");
	WVExtensionMap.put("67","HAPPY");
	WVExtensionMap.put("69","IM_OFFLINE");
	WVExtensionMap.put("6a","IM_ONLINE");
	WVExtensionMap.put("6b","IN_LOVE");
	WVExtensionMap.put("6c","INVINCIBLE");
	WVExtensionMap.put("6d","JEALOUS");
	WVExtensionMap.put("6e","MMS");
	WVExtensionMap.put("6f","MOBILE_PHONE");
	WVExtensionMap.put("70","NOT_AVAILABLE");
	WVExtensionMap.put("71","OTHER");
	WVExtensionMap.put("72","PDA");
	WVExtensionMap.put("73","SAD");
	WVExtensionMap.put("74","SLEEPY");
	WVExtensionMap.put("75","SMS");
	WVExtensionMap.put("76","VIDEO_CALL");
	WVExtensionMap.put("77","VIDEO_STREAM");
    }

    /***********************************************************
     * Parser of the Wbxml XML file
     * @param parser Wbxml parser XML
     * @return separed data in a hashtable
     * @throws IOException
     * @throws XmlPullParserException
     ***********************************************************/
    public Hashtable parse(XmlPullParser parser) throws IOException, XmlPullParserException{
	
	Hashtable map = new Hashtable();
	// The loop calls next() before it examines anything, so the event the parser is on when parse
	// starts is skipped.
	int eventType = parser.getEventType();
	// Holds the name from the previous event, so text is filed under the tag that came before it.
	// In <A>x</A> the text event files "x" under "A".
	String tagName="";
	String texte=null;
	boolean saveTag=false;
	// Once set, this stays true for the rest of the document.
	boolean isPresence=false;
	Vector presence = new Vector();
	while ((eventType = parser.next()) != XmlPullParser.END_DOCUMENT) {
	    // Only the name is checked here, not the event type, so an end tag with one of these names
	    // also turns the flag on.
	    if (parser.getName()!=null && (parser.getName().equals("PresenceNotification-Request") ||
		    parser.getName().equals("GetPresence-Response"))) isPresence=true;
	    if (isPresence && parser.getName()!=null && parser.getName().equals("Presence") && eventType==XmlPullParser.START_TAG)
		presence.addElement(parsePresenceResponse(parser,map));
	    if (eventType==XmlPullParser.TEXT) {
		texte=parser.getText();
	    } else {
		// 128: extension token, 195: opaque data
		if (((WbxmlParser)parser).getWapCode()==Wbxml.EXT_T_0) {
		    // The extension data is read as a decimal number and then turned into a hex key. The
		    // data "61" gives 0x3d, the key "3d", and the value GROUP_ID.
		    int code=Integer.parseInt(((WbxmlParser)parser).getWapExtensionData().toString());
		    texte=(String)WVExtensionMap.get(Integer.toHexString(code));
		}  else if (((WbxmlParser)parser).getWapCode()==Wbxml.OPAQUE) {
		    // Two opaque bytes {0x01, 0x02} give 258, which is stored as the text "258".
		    texte=Integer.toString(byteArrayToInt((byte []) ((WbxmlParser)parser).getWapExtensionData()));
		}
	    }
	    // The text is dropped when the previous event had no name, such as a text event. Repeated
	    // elements add their values to the same Vector in document order.
	    if (texte!=null && tagName!=null)  {
		if (map.containsKey(tagName)) {
		    ((Vector)map.get(tagName)).addElement(texte);
		} else {
		    Vector list=new Vector();
		    list.addElement(texte);
		    map.put(tagName,list);
		}
	    }
	    tagName=parser.getName();
	    // saveTag is true only between the start and end of TransactionContent. The end tag turns
	    // it off before the check below, so TransactionContent itself is not recorded there.
	    if (tagName!=null && tagName.equals("TransactionContent")) {
		if (eventType==XmlPullParser.START_TAG) {
		    saveTag=true;
		} else {
		    saveTag=false;
		}
	    }
	    if (saveTag && tagName!=null) {
		    // Inside TransactionContent, an end tag whose name has no entry yet is recorded with
		    // texte, which may be null. An empty element still shows up in the map this way.
		    if (!map.containsKey(tagName) && eventType==XmlPullParser.END_TAG) {
			Vector list=new Vector();
			list.addElement(texte);
			map.put(tagName,list);
		}
	    } 
	    // The value is cleared so that each value is filed only once.
	    texte=null;
	}
	// This puts a Vector of Presence objects under "Presence" and replaces any text entry stored
	// under that name. The Vector is empty if no Presence element was found.
	if (isPresence) map.put("Presence",presence);
	return map;
    }
    
    private Presence parsePresenceResponse(XmlPullParser parser, Hashtable map) throws XmlPullParserException, NumberFormatException, IOException {
	// This steps past the Presence start tag, so the loop below begins with the first child.
	int eventType = parser.next();	
	Presence pres = new Presence();
	String tagName="";
	// Holds the last start tag that is not one of the wrapper names. In
	// <OnlineStatus><PresenceValue>T</PresenceValue></OnlineStatus>, the T is stored as the online
	// status.
	String tagInfoName="";
	String texte=null;
	int index=0;
	boolean ok=true;
	while (ok) {
	    if (eventType==XmlPullParser.START_TAG && parser.getName()!=null && !parser.getName().equals("Qualifier") &&
		    !parser.getName().equals("PresenceValue") && !parser.getName().equals("UserID") &&
		    !parser.getName().equals("PresenceSubList")) tagInfoName=parser.getName();
	    if (eventType==XmlPullParser.TEXT) {
		texte=parser.getText();
	    } else {
		if (((WbxmlParser)parser).getWapCode()==Wbxml.EXT_T_0) {
		    int code=Integer.parseInt(((WbxmlParser)parser).getWapExtensionData().toString());
		    texte=(String)WVExtensionMap.get(Integer.toHexString(code));
		}  else if (((WbxmlParser)parser).getWapCode()==Wbxml.OPAQUE) {
		    texte=Integer.toString(byteArrayToInt((byte []) ((WbxmlParser)parser).getWapExtensionData()));
		}
	    }
	    if (texte!=null && tagName!=null) {
		// UserID is matched on the previous event's name, not on tagInfoName, because UserID is
		// one of the excluded wrapper names.
		if (tagName.equals("UserID")) {
		    pres.setUserID(texte);
		} else if (tagInfoName.equals("OnlineStatus")) {
		    pres.setOnlineStatus(texte);
		} else if (tagInfoName.equals("UserAvailability")) {
		    pres.setUserAvailability(texte);
		} else if (tagInfoName.equals("StatusText")) {
		    pres.setStatusText(texte);
		} else if (tagInfoName.equals("Alias")) {
		    pres.setAlias(texte);
		} else if (tagInfoName.equals("ClientType")) {
		    pres.setClientType(texte);
		}
	    }
	    tagName=parser.getName();
	    // The loop ends at the first later event named Presence, normally its end tag. The parser
	    // is left on that tag, without calling next().
	    if (tagName!=null && tagName.equals("Presence")) {
		ok=false; continue;
	    }
	    texte=null;
	    eventType = parser.next();
	}
	return pres;
    }

    /***********************************************************
     * Converter of the byte into Integer
     * @param byteArray Byte Array
     * @return Int value
     ***********************************************************/       
    private int byteArrayToInt(byte[] byteArray){
        // Reads the bytes as an unsigned big-endian number, so {0x01, 0x2C} gives 256 + 44 = 300.
        // An empty array gives 0.
        int value = 0;
        for (int i = 0; i < byteArray.length; i++) {
            int shift = (byteArray.length - 1 - i) * 8;
            // The & 0xFF mask stops sign extension, so the byte 0x80 adds 128 rather than -128.
            value += (byteArray[i] & 0x000000FF) << shift;
        } 
        return value;
    }  
}
