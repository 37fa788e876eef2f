// Stands in for org.ksoap2.serialization.SoapSerializationEnvelope of ksoap2-android, which is not on
// Maven Central. Writes one SoapObject with string properties and reads the reply's first Body element
// (simple text children only) back into a SoapObject.
package org.ksoap2.serialization;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope extends SoapEnvelope {

	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/** The first property of the reply, or null when it has none. */
	public Object getResponse() {
		SoapObject response = (SoapObject) bodyIn;
		// Only the first property is returned, whereas ksoap2 returns a Vector of all of them when
		// there are several.
		return response == null || response.propertyValues.isEmpty() ? null : response.propertyValues.get(0);
	}

	@Override
	public void writeBody(XmlSerializer writer) throws IOException {
		SoapObject request = (SoapObject) bodyOut;
		writer.setPrefix("n0", request.namespace);
		writer.startTag(request.namespace, request.name);
		for (int i = 0; i < request.propertyNames.size(); i++) {
			writer.startTag("", request.propertyNames.get(i));
			writer.text(String.valueOf(request.propertyValues.get(i)));
			writer.endTag("", request.propertyNames.get(i));
		}
		writer.endTag(request.namespace, request.name);
	}

	/** A SOAP Fault throws; any other element becomes bodyIn. */
	@Override
	public void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
		if (ENV.equals(parser.getNamespace()) && "Fault".equals(parser.getName())) {
			String faultString = null;
			while (parser.nextTag() == XmlPullParser.START_TAG) {
				String text = parser.nextText();
				if ("faultstring".equals(parser.getName())) {
					faultString = text;
				}
			}
			// Throws while parsing, whereas ksoap2 keeps a SoapFault in bodyIn for getResponse to
			// throw.
			throw new IOException("SOAP Fault: " + faultString);
		}
		SoapObject response = new SoapObject(parser.getNamespace(), parser.getName());
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			String name = parser.getName();
			response.addProperty(name, parser.nextText());
		}
		bodyIn = response;
	}
}
