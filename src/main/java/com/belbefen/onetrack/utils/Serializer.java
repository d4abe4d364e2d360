/*
 * Turns lists of shipments, shipment states and notification settings into single delimited
 * strings and back, leaving each element's own format to its serialize and deserialize methods.
 * Shipments are joined with "###", states and notifications with "_:_", and each deserializer
 * splits on the same token. A round trip therefore holds only while no serialized element contains
 * its separator. Deserializing shipments also reorders them and marks them as saved.
 */
package com.belbefen.onetrack.utils;

import com.belbefen.onetrack.domains.NotificationSettings;
import com.belbefen.onetrack.domains.ShipmentObject;
import com.belbefen.onetrack.domains.ShipmentStateObject;
import com.belbefen.onetrack.enums.ShipmentState;

import java.util.ArrayList;

public class Serializer {
	public static String serializeShipments(ArrayList<ShipmentObject> shipmentList)
	{
		StringBuilder sb = new StringBuilder();
		for (int i=0;i<shipmentList.size();i++)
		{
			ShipmentObject shipmentObject = shipmentList.get(i);
			sb.append(shipmentObject.serialize());
			// The separator goes only between elements, so a single shipment gets no separator and
			// an empty list gives an empty string.
			if (i<shipmentList.size()-1)
				sb.append("###");
		}
		return sb.toString();
	}
	
	public static ArrayList<ShipmentObject> deserializeShipments(String shipmentsList)
	{
		ArrayList<ShipmentObject> res = new ArrayList<ShipmentObject>();
		ArrayList<ShipmentObject> found = new ArrayList<ShipmentObject>();
		ArrayList<ShipmentObject> notFound = new ArrayList<ShipmentObject>();
		ArrayList<ShipmentObject> delivered = new ArrayList<ShipmentObject>();
		// Null or empty input yields an empty list instead of one blank shipment.
		if (shipmentsList!= null && shipmentsList.length()>0)
		{
			String [] shipmentsArray = shipmentsList.split("###");
			for (int i=0;i<shipmentsArray.length;i++)
			{
				ShipmentObject shipmentObject = new ShipmentObject();
				shipmentObject.deserialize(shipmentsArray[i]);
				// Marks each loaded shipment as already stored, since it came from the stored
				// string.
				shipmentObject.isSaved=true;
				if (shipmentObject.isFound())
				{
					if (shipmentObject.getShipmentState()== ShipmentState.DeliveredState)
						delivered.add(shipmentObject);
					else
						found.add(shipmentObject);
				}
				else
					notFound.add(shipmentObject);
			}
		}
		// The result lists found but undelivered shipments first, then not found ones, then
		// delivered ones, each group keeping its stored order. For example, stored [delivered A,
		// found B, missing C] comes back as [B, C, A].
		res.addAll(found);
		res.addAll(notFound);
		res.addAll(delivered);
		return res;
	}
	
	public static String serializeStates(ArrayList<ShipmentStateObject> states)
	{
		StringBuilder sb = new StringBuilder();
		for (int i=0;i<states.size();i++)
		{
			ShipmentStateObject stateObject = states.get(i);
			sb.append(stateObject.serialize());
			if (i<states.size()-1)
				sb.append("_:_");
		}
		return sb.toString();
	}
	
	public static ArrayList<ShipmentStateObject> deserializeStates(String statesList)
	{
		ArrayList<ShipmentStateObject> res = new ArrayList<ShipmentStateObject>();
		// Same null and empty guard as for shipments, but states keep their stored order with no
		// regrouping.
		if (statesList!= null && statesList.length()>0)
		{
			// split drops trailing empty pieces, so a string ending in the separator does not add
			// a blank entry.
			String [] stateArray = statesList.split("_:_");
			for (int i=0;i<stateArray.length;i++)
			{
				ShipmentStateObject stateObject = new ShipmentStateObject();
				stateObject.deserialize(stateArray[i]);
				res.add(stateObject);
			}
		}
		return res;
	}
	
	public static String serializeNotifications(ArrayList<NotificationSettings> notifications)
	{
		StringBuilder sb = new StringBuilder();
		for (int i=0;i<notifications.size();i++)
		{
			NotificationSettings notificationSettings = notifications.get(i);
			sb.append(notificationSettings.serialize());
			if (i<notifications.size()-1)
				sb.append("_:_");
		}
		return sb.toString();
	}
	
	public static ArrayList<NotificationSettings> deserializeNotifications(String notificationsList)
	{
		ArrayList<NotificationSettings> res = new ArrayList<NotificationSettings>();
		if (notificationsList!= null && notificationsList.length()>0)
		{
			String [] notificationArray = notificationsList.split("_:_");
			for (int i=0;i<notificationArray.length;i++)
			{
				NotificationSettings notificationSettings = new NotificationSettings();
				notificationSettings.deserialize(notificationArray[i]);
				res.add(notificationSettings);
			}
		}
		return res;
	}
}
