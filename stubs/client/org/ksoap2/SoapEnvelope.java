// Stands in for org.ksoap2.SoapEnvelope of ksoap2-android, which is not on Maven Central.
// Only the members ProtocolMgr uses, plus the write/parse steps HttpTransportSE needs.
package org.ksoap2;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapEnvelope {

	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public Object bodyIn;
	public Object bodyOut;
	public String encodingStyle;
	public int version;

	public SoapEnvelope(int version) {
		this.version = version;
	}

	/** Writes a SOAP 1.1 Envelope whose Body holds what writeBody writes. */
	public void write(XmlSerializer writer) throws IOException {
		writer.startDocument("UTF-8", null);
		writer.setPrefix("v", ENV);
		writer.startTag(ENV, "Envelope");
		writer.startTag(ENV, "Body");
		writeBody(writer);
		writer.endTag(ENV, "Body");
		writer.endTag(ENV, "Envelope");
		writer.endDocument();
	}

	/** Moves a namespace-aware parser to the Body's first child element and hands it to parseBody. */
	public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
		// The scan goes straight to Body and passes over any Header, whereas ksoap2 reads Header
		// children into headerIn.
		int type = parser.next();
		while (type != XmlPullParser.END_DOCUMENT
				&& !(type == XmlPullParser.START_TAG && ENV.equals(parser.getNamespace()) && "Body".equals(parser.getName()))) {
			type = parser.next();
		}
		if (type == XmlPullParser.END_DOCUMENT) {
			throw new XmlPullParserException("no SOAP Body in the response");
		}
		if (parser.nextTag() == XmlPullParser.START_TAG) {
			parseBody(parser);
		}
	}

	public void writeBody(XmlSerializer writer) throws IOException {
	}

	public void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
	}
}
