/*
 * Contract for turning the XML a pull parser is positioned on into a Hashtable of extracted
 * values, with read and XML errors passed up to the caller.
 */
package imps.response.parser;

import java.io.IOException;
import java.util.Hashtable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * IMPS parser Interface
 *
 */
public interface IMPSParser {

    public Hashtable parse(XmlPullParser parser) throws IOException, XmlPullParserException;

}
