/*
 * Feeds a hand-built WBXML document through a kXML WV parser into IMPSWbxmlParser.parse. The test
 * then checks the map it returns, which holds a Vector of texts for each tag name. The opaque Code
 * and the extension-token Name must both come out as plain strings.
 */
package imps.response.parser;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;
import org.kxml2.wap.WbxmlParser;
import org.kxml2.wap.wv.WV;

public class IMPSWbxmlParserTest {

	@Test
	public void decodesExtensionTokensAndOpaqueIntegers() throws Exception {
		byte[] wbxml = {
			0x03, 0x01, 0x6A, 0x00,                     // WBXML 1.3, unknown public identifier, UTF-8, no string table
			0x73, 0x71,                                 // <TransactionContent><Status>
			0x4B, (byte) 0xC3, 0x01, (byte) 0xC8, 0x01, // <Code> opaque 200 </Code>
			0x5E, (byte) 0x80, 0x09, 0x01,              // <Name> EXT_T_0 9, "Default" </Name>
			0x01, 0x01 };                               // </Status></TransactionContent>
		WbxmlParser parser = WV.createParser();
		parser.setInput(new ByteArrayInputStream(wbxml), "UTF-8");
		Hashtable map = new IMPSWbxmlParser().parse(parser);
		assertEquals("200", ((Vector) map.get("Code")).elementAt(0));
		assertEquals("Default", ((Vector) map.get("Name")).elementAt(0));
	}
}
