// Stands in for org.ksoap2.serialization.SoapObject of ksoap2-android, which is not on Maven Central.
// Only the members ProtocolMgr and ServerMutual rely on; toString keeps ksoap2's form "Name{prop=value; }".
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

	final String namespace;
	final String name;
	final List<String> propertyNames = new ArrayList<String>();
	final List<Object> propertyValues = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	/**
	 * Keeps the bare value, whereas ksoap2 wraps it in a PropertyInfo typed by the value's class.
	 */
	public SoapObject addProperty(String name, Object value) {
		propertyNames.add(name);
		propertyValues.add(value);
		return this;
	}

	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder(name).append('{');
		for (int i = 0; i < propertyNames.size(); i++) {
			buf.append(propertyNames.get(i)).append('=').append(propertyValues.get(i)).append("; ");
		}
		return buf.append('}').toString();
	}
}
