/*
 * Stand-in for the carriers' tracking web service, its geocoder, its info and FAQ pages and its
 * messages: a small HTTP server (JDK com.sun.net.httpserver) under /onetrack/ that works on the
 * data files beside it (parcels.xml, places.txt, messages.xml, info.html, faq.html). Searches
 * look a parcel up by reference and, when given, carrier; open searches are kept per
 * Commissioner Id, each under its own request id, at most MAX_OPEN_SEARCHES at a time.
 */
package com.belbefen.onetrack.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

public class TrackingServiceStub {

	public static final int MAX_OPEN_SEARCHES = 10;

	private final HttpServer server;
	private final Element parcels;
	private final Map<String, String> places = new HashMap<String, String>();
	/** Commissioner Id to its open searches, request id to reference, oldest first. */
	private final Map<String, LinkedHashMap<String, String>> openSearches = new HashMap<String, LinkedHashMap<String, String>>();
	private int lastRequestId = 1000;

	/** Starts a service on 127.0.0.1 at a free port. */
	public static TrackingServiceStub start() throws IOException {
		return new TrackingServiceStub();
	}

	private TrackingServiceStub() throws IOException {
		parcels = parse(data("parcels.xml")).getDocumentElement();
		for (String line : data("places.txt").split("\n")) {
			String[] p = line.trim().split(";");
			if (p.length == 3) places.put(p[0].toLowerCase(), p[1] + ";" + p[2]);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/onetrack/", this::handle);
		server.start();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/onetrack/";
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring("/onetrack/".length());
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String answer;
		String type = "text/xml; charset=UTF-8";
		try {
			switch (path) {
			case "search": answer = search(parse(body).getDocumentElement()); break;
			case "commission": answer = commission(parse(body).getDocumentElement()); break;
			case "cancel": answer = cancel(parse(body).getDocumentElement()); break;
			case "list": answer = openSearches(commissioner(parse(body).getDocumentElement())); break;
			// The raw query is cut after its first eight characters with no check that it begins
			// with address=, so any further parameter becomes part of the address; Google's
			// geocoder reads address as one named parameter among others.
			case "geocode": answer = geocode(URLDecoder.decode(exchange.getRequestURI().getRawQuery().substring("address=".length()), "UTF-8")); break;
			case "messages": answer = data("messages.xml").replace("{base}", baseUrl()); break;
			case "info.html": case "faq.html": answer = data(path); type = "text/html; charset=UTF-8"; break;
			default: send(exchange, 404, "text/plain", "not found"); return;
			}
		} catch (Exception e) {
			send(exchange, 400, "text/plain", "bad request: " + e);
			return;
		}
		send(exchange, 200, type, answer);
	}

	/** The parcel of that reference (any case) and, when a carrier is given, of that carrier. */
	private String search(Element request) throws Exception {
		Element key = (Element) request.getElementsByTagName("MainSearchKey").item(0);
		String ref = key.getAttribute("Value");
		String carrier = text(request, "DataSourceCode");
		NodeList list = parcels.getElementsByTagName("Shipment");
		for (int i = 0; i < list.getLength(); i++) {
			Element s = (Element) list.item(i);
			if (s.getAttribute("Ref").equalsIgnoreCase(ref) && (carrier.isEmpty() || carrier.equals(text(s, "DataSourceCode")))) {
				Element copy = (Element) s.cloneNode(true);
				copy.removeAttribute("Ref");
				return "<ResponseData>" + xml(copy) + "</ResponseData>";
			}
		}
		return "<ResponseData><Shipment Found=\"false\"/></ResponseData>";
	}

	/** Opens a search for the reference unless the commissioner is at the limit. */
	private synchronized String commission(Element request) {
		String id = commissioner(request);
		LinkedHashMap<String, String> open = open(id);
		if (open.size() < MAX_OPEN_SEARCHES) {
			Element key = (Element) request.getElementsByTagName("MainSearchKey").item(0);
			open.put("R" + (++lastRequestId), key.getAttribute("Value"));
		}
		return openSearches(id);
	}

	private synchronized String cancel(Element request) {
		String id = commissioner(request);
		open(id).remove(text(request, "RequestId"));
		return openSearches(id);
	}

	private synchronized String openSearches(String id) {
		LinkedHashMap<String, String> open = open(id);
		StringBuilder sb = new StringBuilder("<ResponseData><OpenSearches Count=\"" + open.size()
				+ "\" Max=\"" + MAX_OPEN_SEARCHES + "\">");
		for (Map.Entry<String, String> e : open.entrySet()) {
			sb.append("<OpenSearch RequestId=\"").append(e.getKey()).append("\" MainSearchKey=\"")
					.append(e.getValue()).append("\"/>");
		}
		return sb.append("</OpenSearches></ResponseData>").toString();
	}

	private LinkedHashMap<String, String> open(String commissionerId) {
		return openSearches.computeIfAbsent(commissionerId, k -> new LinkedHashMap<String, String>());
	}

	private String geocode(String address) {
		// Only an exact match in places.txt resolves, after trimming and lower-casing; Google's
		// geocoder also resolves partial or differently written addresses.
		String place = places.get(address.trim().toLowerCase());
		if (place == null) return "<GeocodeResponse><status>ZERO_RESULTS</status></GeocodeResponse>";
		String[] latLng = place.split(";");
		// The result carries only the location, whereas Google's XML answer also has
		// formatted_address, address components and the geometry's location type.
		return "<GeocodeResponse><status>OK</status><result><geometry><location><lat>" + latLng[0]
				+ "</lat><lng>" + latLng[1] + "</lng></location></geometry></result></GeocodeResponse>";
	}

	private static String commissioner(Element request) {
		return text((Element) request.getElementsByTagName("Commissioner").item(0), "Id");
	}

	private static String text(Element parent, String name) {
		NodeList list = parent.getElementsByTagName(name);
		return list.getLength() == 0 ? "" : list.item(0).getTextContent().trim();
	}

	private static Document parse(String xml) throws IOException {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	private static String xml(Element element) throws Exception {
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		StringWriter out = new StringWriter();
		t.transform(new DOMSource(element), new StreamResult(out));
		return out.toString();
	}

	private static String data(String name) throws IOException {
		try (InputStream in = TrackingServiceStub.class.getResourceAsStream(name)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
