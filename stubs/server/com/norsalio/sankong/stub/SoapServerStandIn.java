// Stands in for the vendor's SOAP server (ConfigObject.WEBSERVICEURL, path /SKTcpServer/MobilseServerPort,
// operation CommonService) and its download host (ConfigObject.URL), so the app never needs the vendor's
// host. Written from the app's callers (ServerMutual, XMLHandler, XMLParser and the activities); it keeps
// users, fields, pre-crops, feedback and uploads in memory, and serves a catalogue seeded from
// stubs/server/catalogue.json.
package com.norsalio.sankong.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norsalio.sankong.action.CrytoTools;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SoapServerStandIn {

	public static final String SERVICE_PATH = "/SKTcpServer/MobilseServerPort";
	/** Relative to ConfigObject.URL, which ends with '/'. */
	public static final String APK_PATH = "download/SanKong.apk";
	/** Read relative to the working directory (the project root under Maven). */
	public static final File CATALOGUE = new File("stubs/server/catalogue.json");

	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	private HttpServer server;
	private int versionCode;
	private File apk;
	private final CrytoTools tools = new CrytoTools();

	private int nextUserId = 1;
	/** id -> {name, phone, pwd, email, address}, the order XMLHandler.saveOrUpdate writes. */
	private final Map<Integer, String[]> users = new LinkedHashMap<>();
	/** "userid:id" -> params as sent. Fields hold field_id at 0 and uid at 6. */
	private final Map<String, List<String>> fields = new LinkedHashMap<>();
	private final Map<String, List<String>> preCrops = new LinkedHashMap<>();
	private final Map<String, List<String>> feedbacks = new LinkedHashMap<>();
	/** userid -> table name -> uploaded rows. */
	private final Map<String, JsonObject> uploads = new LinkedHashMap<>();
	/** table name (FERTILIZER, RICE, ...) -> rows, as gson maps them onto the app's model classes. */
	private JsonObject catalogue;

	/** Starts on 127.0.0.1; port 0 takes a free port. Returns the bound port. */
	public int start(int port, int versionCode, File apk) throws IOException {
		this.versionCode = versionCode;
		this.apk = apk;
		try (Reader reader = Files.newBufferedReader(CATALOGUE.toPath(), StandardCharsets.UTF_8)) {
			catalogue = JsonParser.parseReader(reader).getAsJsonObject();
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(SERVICE_PATH, this::handleSoap);
		server.createContext("/" + APK_PATH, this::handleDownload);
		server.start();
		return getPort();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** The value for ConfigObject.WEBSERVICEURL. */
	public String getServiceUrl() {
		return "http://127.0.0.1:" + getPort() + SERVICE_PATH + "?wsdl";
	}

	/** The value for ConfigObject.URL. */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	private void handleSoap(HttpExchange exchange) throws IOException {
		int status = 200;
		String body;
		try {
			Document request = parse(exchange.getRequestBody());
			Element operation = (Element) request.getElementsByTagNameNS(ENV, "Body").item(0).getFirstChild();
			while (!(operation instanceof Element)) {
				operation = (Element) operation.getNextSibling();
			}
			String paramString = operation.getElementsByTagName("paramString").item(0).getTextContent();
			String reply = tools.encode(run(tools.decode(paramString)));
			String ns = operation.getNamespaceURI() == null ? "" : operation.getNamespaceURI();
			body = "<S:Envelope xmlns:S=\"" + ENV + "\"><S:Body><ns2:" + operation.getLocalName()
					+ "Response xmlns:ns2=\"" + escape(ns) + "\"><return>" + escape(reply) + "</return></ns2:"
					+ operation.getLocalName() + "Response></S:Body></S:Envelope>";
		} catch (Exception e) {
			status = 500;
			body = "<S:Envelope xmlns:S=\"" + ENV + "\"><S:Body><S:Fault><faultcode>S:Client</faultcode><faultstring>"
					+ escape(String.valueOf(e)) + "</faultstring></S:Fault></S:Body></S:Envelope>";
		}
		byte[] bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + body).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private void handleDownload(HttpExchange exchange) throws IOException {
		if (apk == null || !apk.isFile()) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
		exchange.sendResponseHeaders(200, apk.length());
		try (OutputStream out = exchange.getResponseBody()) {
			Files.copy(apk.toPath(), out);
		}
	}

	/** Runs one decoded request, <root><function>F</function><params><param>..</params></root>. */
	private String run(String xml) throws Exception {
		Document request = parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		String function = request.getElementsByTagName("function").item(0).getTextContent();
		NodeList nodes = request.getElementsByTagName("param");
		List<String> p = new ArrayList<>();
		for (int i = 0; i < nodes.getLength(); i++) {
			p.add(nodes.item(i).getTextContent());
		}
		System.out.println("SoapServerStandIn: " + function + " " + p.size() + " params");
		switch (function) {
		case "Register":
			return root(register(p), "");
		case "LoginOn":
			return login(p.get(0), p.get(1));
		case "Filed":
			fields.put(p.get(6) + ":" + p.get(0), p);
			return root(true, "");
		case "PreCrop":
			preCrops.put(p.get(8) + ":" + p.get(0), p);
			return root(true, "");
		case "Feedback":
			// Feedback from a user the server does not know is refused.
			if (!users.containsKey(Integer.valueOf(p.get(11)))) {
				return root(false, "");
			}
			feedbacks.put(p.get(11) + ":" + p.get(0), p);
			return root(true, "");
		case "deleteField":
			// The field's pre-crop rows go with it (pre_crop params: field_id at 2, uid at 8). A row
			// the server never held is absent all the same, unless the user is unknown too.
			preCrops.values().removeIf(c -> c.get(2).equals(p.get(0)) && c.get(8).equals(p.get(1)));
			return root(fields.remove(p.get(1) + ":" + p.get(0)) != null || users.containsKey(Integer.valueOf(p.get(1))), "");
		case "deleteFeedback":
			return root(feedbacks.remove(p.get(1) + ":" + p.get(0)) != null || users.containsKey(Integer.valueOf(p.get(1))), "");
		case "LocalToServer":
			return localToServer(p.get(0), p.get(1));
		case "GetAppLastVersionInfo":
			return root(true, "<VersionCode>" + versionCode + "</VersionCode><Url>" + escape(APK_PATH) + "</Url>");
		default:
			return root(false, "");
		}
	}

	/** params: name, phone, pwd, email, address, id. A known id updates that user; otherwise a new name is added. */
	private boolean register(List<String> p) {
		int id;
		try {
			id = Integer.parseInt(p.get(5));
		} catch (NumberFormatException e) {
			id = 0;
		}
		Integer owner = null;
		for (Map.Entry<Integer, String[]> user : users.entrySet()) {
			if (user.getValue()[0].equals(p.get(0))) {
				owner = user.getKey();
			}
		}
		if (owner != null && owner != id) {
			return false;
		}
		if (!users.containsKey(id)) {
			id = nextUserId++;
		}
		users.put(id, p.subList(0, 5).toArray(new String[0]));
		return true;
	}

	private String login(String name, String pwd) {
		for (Map.Entry<Integer, String[]> entry : users.entrySet()) {
			String[] u = entry.getValue();
			if (u[0].equals(name) && u[2].equals(pwd)) {
				return root(true, "<user id=\"" + entry.getKey() + "\"><uname>" + escape(u[0]) + "</uname><upwd>"
						+ escape(u[2]) + "</upwd><uaddress>" + escape(u[4]) + "</uaddress><uemail>" + escape(u[3])
						+ "</uemail><uphone>" + escape(u[1]) + "</uphone></user>");
			}
		}
		return root(false, "");
	}

	/**
	 * Keeps the uploaded tables ({"field":[{"0":{col:val}},..],..}) and answers with the catalogue in
	 * the shape SetActivity.serverToLocal reads: {"FERTILIZER":{"0":{..},"1":{..}},..}.
	 */
	private String localToServer(String userid, String json) {
		JsonObject upload;
		try {
			upload = JsonParser.parseString(json).getAsJsonObject();
		} catch (RuntimeException e) {
			return root(false, "");
		}
		JsonObject kept = uploads.computeIfAbsent(userid, k -> new JsonObject());
		for (Map.Entry<String, JsonElement> table : upload.entrySet()) {
			if (!kept.has(table.getKey())) {
				kept.add(table.getKey(), new JsonArray());
			}
			kept.getAsJsonArray(table.getKey()).addAll(table.getValue().getAsJsonArray());
		}
		JsonObject response = new JsonObject();
		for (Map.Entry<String, JsonElement> table : catalogue.entrySet()) {
			JsonObject rows = new JsonObject();
			JsonArray list = table.getValue().getAsJsonArray();
			for (int i = 0; i < list.size(); i++) {
				rows.add(String.valueOf(i), list.get(i));
			}
			response.add(table.getKey(), rows);
		}
		return root(true, "<response>" + escape(response.toString()) + "</response>");
	}

	/** XMLParser takes the result flag as Root's first attribute. */
	private static String root(boolean result, String content) {
		return "<Root result=\"" + result + "\">" + content + "</Root>";
	}

	private static String escape(String value) {
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;");
	}

	private static Document parse(InputStream in) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder().parse(in);
	}

	/** Arguments: port versionCode apkFile. Listens on 127.0.0.1 only. */
	public static void main(String[] args) throws IOException {
		if (args.length != 3) {
			System.err.println("usage: SoapServerStandIn <port> <versionCode> <apkFile>");
			System.exit(2);
		}
		SoapServerStandIn standIn = new SoapServerStandIn();
		standIn.start(Integer.parseInt(args[0]), Integer.parseInt(args[1]), new File(args[2]));
		System.out.println("ConfigObject.WEBSERVICEURL = " + standIn.getServiceUrl());
		System.out.println("ConfigObject.URL = " + standIn.getBaseUrl());
	}
}
