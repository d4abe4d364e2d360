package com.belbefen.onetrack.services;

import com.google.android.maps.GeoPoint;
import com.belbefen.onetrack.domains.AgentWebServiceResponse;
import com.belbefen.onetrack.domains.MessageObject;
import com.belbefen.onetrack.domains.ShipmentObject;
import com.belbefen.onetrack.domains.ShipmentStateObject;
import com.belbefen.onetrack.enums.ShipmentState;
import com.belbefen.onetrack.utils.DateHelper;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads the answers of the tracking web service. An answer that is no well-formed XML, or lacks
 * what it must hold, throws.
 */
public class XMLDataService {

	/**
	 * The shipment of a search answer under the given reference; Found="false" gives a shipment
	 * that is not found and has no states. States come newest first.
	 */
	public static ShipmentObject parseSingleSearchResult(String xml, String refValue) throws Exception
	{
		Element shipment = first(parse(xml).getDocumentElement(), "Shipment");
		ShipmentObject so = new ShipmentObject(refValue, text(shipment, "PackageType"), text(shipment, "Consignee"),
				text(shipment, "DataSourceCode"), text(shipment, "AgentName"), text(shipment, "TransportTime"));
		so.setFound(Boolean.parseBoolean(shipment.getAttribute("Found")));
		so.isFinal = Boolean.parseBoolean(shipment.getAttribute("Final"));
		NodeList states = shipment.getElementsByTagName("State");
		for (int i = 0; i < states.getLength(); i++) {
			Element s = (Element) states.item(i);
			ShipmentStateObject sso = new ShipmentStateObject(ShipmentState.valueOf(s.getAttribute("Type")), "",
					s.getAttribute("Location"), s.getTextContent().trim());
			sso.setOriginalDate(DateHelper.parseServiceDate(s.getAttribute("Time")));
			sso.setDate(DateHelper.dateToString(sso.getOriginalDate()));
			sso.setDisplayOnMap(Boolean.parseBoolean(s.getAttribute("Map")));
			so.getStates().add(sso);
		}
		return so;
	}

	/**
	 * The open searches of this device: their count, the service's limit and a map from each
	 * search's reference to its request id.
	 */
	public static AgentWebServiceResponse getOpenSearches(String xml) throws Exception
	{
		Element os = first(parse(xml).getDocumentElement(), "OpenSearches");
		Map<String, String> map = new HashMap<String, String>();
		NodeList list = os.getElementsByTagName("OpenSearch");
		for (int i = 0; i < list.getLength(); i++) {
			Element e = (Element) list.item(i);
			map.put(e.getAttribute("MainSearchKey"), e.getAttribute("RequestId"));
		}
		return new AgentWebServiceResponse(Integer.parseInt(os.getAttribute("Count")),
				Integer.parseInt(os.getAttribute("Max")), map);
	}

	/**
	 * The open searches, or null when none of them is for refValue (the service refused it).
	 */
	public static AgentWebServiceResponse getRequestId(String xml, String refValue) throws Exception
	{
		AgentWebServiceResponse awr = getOpenSearches(xml);
		return awr.getMap().containsKey(refValue) ? awr : null;
	}

	/**
	 * The first result of a geocoding answer, or null when its status is not OK.
	 */
	public static GeoPoint parseLocationXML(String xml) throws Exception
	{
		Element root = parse(xml).getDocumentElement();
		if (!"OK".equals(text(root, "status"))) return null;
		Element location = first(root, "location");
		return new GeoPoint((int) Math.round(Double.parseDouble(text(location, "lat")) * 1E6),
				(int) Math.round(Double.parseDouble(text(location, "lng")) * 1E6));
	}

	public static ArrayList<MessageObject> parseMessages(String xml) throws Exception
	{
		ArrayList<MessageObject> res = new ArrayList<MessageObject>();
		NodeList list = parse(xml).getDocumentElement().getElementsByTagName("Message");
		for (int i = 0; i < list.getLength(); i++) {
			Element e = (Element) list.item(i);
			res.add(new MessageObject(e.getAttribute("Title"), e.getTextContent().trim(), e.getAttribute("Id"),
					Integer.parseInt(e.getAttribute("Show")), e.getAttribute("FunctionButton"),
					e.getAttribute("DismissButton"), e.getAttribute("Url")));
		}
		return res;
	}

	private static Document parse(String xml) throws Exception
	{
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
	}

	/**
	 * The first element of that name below parent; throws when there is none.
	 */
	private static Element first(Element parent, String name) throws Exception
	{
		NodeList list = parent.getElementsByTagName(name);
		if (list.getLength() == 0) throw new Exception("no " + name + " in the answer");
		return (Element) list.item(0);
	}

	/**
	 * The text of the first element of that name below parent, or "" when there is none.
	 */
	private static String text(Element parent, String name)
	{
		NodeList list = parent.getElementsByTagName(name);
		return list.getLength() == 0 ? "" : list.item(0).getTextContent().trim();
	}
}
