/*
 * Each request method names a path under the static baseUrl and builds an XML body, then hands
 * both to post. post sends them as a UTF-8 text/xml POST and returns the whole answer as one UTF-8
 * string. Because baseUrl is read at call time, tests can point it elsewhere before any request.
 * The geocoding request carries its data in the query string with an empty body.
 */
package com.belbefen.onetrack.network;

import com.belbefen.onetrack.utils.NotificationHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Posts the XML requests to the tracking web service and returns its answers as text. Every
 * failure, an HTTP error status among them, is thrown as an IOException.
 */
public class HTTPPostHandler {
	/**
	 * Base URL of the tracking web service, ending in "/".
	 */
	public static String baseUrl = "http://127.0.0.1:8080/onetrack/";

	public static String getXmlForSingleSearch(String refValue) throws IOException
	{
		return getXmlForSearch("", refValue);
	}

	/**
	 * An empty agent searches every carrier for the reference.
	 */
	public static String getXmlForSearch(String agent, String refValue) throws IOException
	{
		return post("search", "<RequestData>" +
				"<Search>" +
				"<DataSourceCode>" + agent + "</DataSourceCode>" +
				"<MainSearchKey ResultType=\"Shipment\" Type=\"ShipmentRefShipper\" Value=\"" + refValue + "\"/>" +
				"</Search>" +
				"</RequestData>");
	}

	public static String requestCommissionSearch(String request) throws IOException
	{
		return post("commission", request);
	}

	public static String requestCancelSearch(String request) throws IOException
	{
		return post("cancel", request);
	}

	public static String requestListOpenSearches(String request) throws IOException
	{
		return post("list", request);
	}

	public static String getXmlForGeocoding(String address) throws IOException
	{
		// URLEncoder turns spaces into '+' and other reserved characters into %XX escapes, so an
		// address with spaces or an ampersand stays a single query value.
		return post("geocode?address=" + URLEncoder.encode(address, "UTF-8"), "");
	}

	public static String getXmlForMessages() throws IOException
	{
		return post("messages", NotificationHelper.listOpenSearchesPattern());
	}

	private static String post(String path, String body) throws IOException
	{
		HttpURLConnection conn = (HttpURLConnection) new URL(baseUrl + path).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
			// Getting the output stream opens the connection, so the timeouts, method and header
			// above must be set before it.
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			// Any status other than 200, even another 2xx code, ends in an IOException.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " for " + path);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream res = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// read returns -1 at the end of the stream, which ends the loop.
			for (int n; (n = in.read(buf)) > 0;) {
				res.write(buf, 0, n);
			}
			in.close();
			// The bytes are decoded only once the whole body is collected, so a multi-byte UTF-8
			// character that straddles two 4096-byte reads stays intact.
			return res.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
