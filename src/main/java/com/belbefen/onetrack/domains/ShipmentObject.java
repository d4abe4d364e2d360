/*
 * Represents one tracked shipment: header data from the tracking service, a list of
 * ShipmentStateObject entries whose first element is read as the current state, an optional
 * NotificationSettings, a folder and local bookkeeping flags. serialize writes 13 fields joined by
 * Constants.SHIPMENT_SEPARATOR, nesting the notification's own serialized string and passing the
 * state list to Serializer. deserialize accepts 13 parts, or 12 when the state part is missing.
 * update copies every field from another instance, while updateFromWeb merges only the
 * service-provided parts. The display helpers derive headline, state text, phase and date from
 * found, isFinal and the first state.
 */
package com.belbefen.onetrack.domains;

import com.belbefen.onetrack.Constants;
import com.belbefen.onetrack.enums.ShipmentFolder;
import com.belbefen.onetrack.enums.ShipmentState;
import com.belbefen.onetrack.utils.DateHelper;
import com.belbefen.onetrack.utils.Serializer;

import java.util.ArrayList;

public class ShipmentObject {

	private String refValue = "";
	private String packageType = "";
	private String consignee = "";
	private String agent = "";
	private String agentName = "";
	private String transportTime = "";
	private String displayName = "";
	private boolean found = false;
	private NotificationSettings notification=null;
	/**
	 * Index 0 is what getState, getShipmentDate and getShipmentState read as the current state.
	 */
	private ArrayList<ShipmentStateObject> states = new ArrayList<ShipmentStateObject>();
	private ShipmentFolder folder = ShipmentFolder.NotSaved;
	/**
	 * Callers read and write these public flags directly; only isFinal and isSaved are serialized,
	 * while needUpdate and toDelete exist only in memory.
	 */
	public boolean isFinal = false;
	public boolean isSaved = false;
	public boolean needUpdate = false;
	public boolean toDelete = false;

	public ShipmentObject() {

	}

	public ShipmentObject(String refValue, String packageType,
			String consignee, String agent, String agentName,
			String transportTime) {

		this.refValue = refValue;
		this.packageType = packageType;
		this.consignee = consignee;
		this.agent = agent;
		this.agentName = agentName;
		this.transportTime = transportTime;
	}

	/**
	 * Assigns references, so the states list and the notification object become shared with
	 * newObject and later changes through either instance show in both.
	 */
	public void update(ShipmentObject newObject) {
		this.refValue = newObject.getRefValue();
		this.packageType = newObject.getPackageType();
		this.consignee = newObject.getConsignee();
		this.agent = newObject.getAgent();
		this.agentName = newObject.getAgentName();
		this.transportTime = newObject.getTransportTime();
		this.displayName = newObject.getDisplayName();
		this.found = newObject.isFound();
		this.notification = newObject.getNotification();
		this.states = newObject.getStates();
		this.folder = newObject.getFolder();
		this.isFinal = newObject.isFinal;
		this.isSaved = newObject.isSaved;
		this.needUpdate = newObject.needUpdate;
		this.toDelete = newObject.toDelete;
	}
	
	/**
	 * Takes the shipment data and the service's found and isFinal flags; refValue, displayName,
	 * notification, folder and the other flags stay local, and needUpdate is cleared.
	 */
	public void updateFromWeb(ShipmentObject newObject){
		this.packageType = newObject.getPackageType();
		this.consignee = newObject.getConsignee();
		this.agent = newObject.getAgent();
		this.agentName = newObject.getAgentName();
		this.transportTime = newObject.getTransportTime();
		this.states = newObject.getStates();
		this.found = newObject.isFound();
		this.isFinal = newObject.isFinal;
		this.needUpdate = false;
	
	}


	
	/**
	 * Order: refValue, packageType, consignee, agent, agentName, transportTime, displayName,
	 * found, notification or "null", isFinal, isSaved, folder name, states. deserialize splits the
	 * whole string on SHIPMENT_SEPARATOR, so the fields, the nested notification string and the
	 * state text must not contain that separator.
	 */
	public String serialize(){
		StringBuilder result=new StringBuilder();
		result.append(refValue);
		result.append(Constants.SHIPMENT_SEPARATOR);
		result.append(packageType);
		result.append(Constants.SHIPMENT_SEPARATOR);
		result.append(consignee);
		result.append(Constants.SHIPMENT_SEPARATOR);
		result.append(agent);
		result.append(Constants.SHIPMENT_SEPARATOR);
		result.append(agentName);
		result.append(Constants.SHIPMENT_SEPARATOR);
		result.append(transportTime);
		result.append(Constants.SHIPMENT_SEPARATOR);
		result.append(displayName);
		result.append(Constants.SHIPMENT_SEPARATOR);
		result.append(new Boolean(found).toString());
		result.append(Constants.SHIPMENT_SEPARATOR);
		if (this.notification==null){
			result.append("null");
		} else {
			result.append(notification.serialize());
		}
		result.append(Constants.SHIPMENT_SEPARATOR);
		result.append(new Boolean(this.isFinal).toString());
		result.append(Constants.SHIPMENT_SEPARATOR);
		result.append(new Boolean(this.isSaved).toString());
		result.append(Constants.SHIPMENT_SEPARATOR);
		result.append(folder.name());
		result.append(Constants.SHIPMENT_SEPARATOR);
		result.append(Serializer.serializeStates(states));
		return result.toString();
	}
	
	public void deserialize(String source){
		// split without a limit drops trailing empty strings, so a record whose serialized state
		// list is empty yields 12 parts; that case is handled by the second branch.
		String[] result = source.split(Constants.SHIPMENT_SEPARATOR);
		if (result.length==13){
			refValue = result[0];
			packageType = result[1];
			consignee = result[2];
			agent = result[3];
			agentName = result[4];
			transportTime = result[5];
			displayName = result[6];
			found = Boolean.parseBoolean(result[7]);
			if (result[8].equalsIgnoreCase("null")){
				notification = null;
			} else {
				NotificationSettings n = new NotificationSettings();
				n.deserialize(result[8]);
				notification = n;
			}
			isFinal = Boolean.parseBoolean(result[9]);
			isSaved = Boolean.parseBoolean(result[10]);
			// valueOf throws IllegalArgumentException if the stored folder name no longer matches
			// a ShipmentFolder constant.
			folder = ShipmentFolder.valueOf(result[11]);
			states = Serializer.deserializeStates(result[12]);
		}
		
		// Same mapping as above without the state part, so states keeps whatever list it already
		// held; any other part count changes nothing.
		if (result.length==12){
			refValue = result[0];
			packageType = result[1];
			consignee = result[2];
			agent = result[3];
			agentName = result[4];
			transportTime = result[5];
			displayName = result[6];
			found = Boolean.parseBoolean(result[7]);
			if (result[8].equalsIgnoreCase("null")){
				notification = null;
			} else {
				NotificationSettings n = new NotificationSettings();
				n.deserialize(result[8]);
				notification = n;
			}
			isFinal = Boolean.parseBoolean(result[9]);
			isSaved = Boolean.parseBoolean(result[10]);
			folder = ShipmentFolder.valueOf(result[11]);
		}
	}
	
	/**
	 * Builds three lines, e.g. displayName "Gift", refValue "123" and agentName "X" give
	 * "Gift\n(123) X\nDatum: " followed by getShipmentDate().
	 */
	public String getHeadline(){
		return (displayName + "\n"+
				"("+refValue+") "+agentName+"\n"+
				"Datum: "+getShipmentDate()
				);
	}
	
	/**
	 * Returns null when the shipment was not found or has no states.
	 */
	public String getState(){
		String res = null;
		if (this.found){
			if (states.size()>0){
				res = states.get(0).getStateText();
			}
		}
		return res;
	}

	public String getRefValue() {
		return refValue;
	}

	public void setRefValue(String refValue) {
		this.refValue = refValue;
	}

	public String getPackageType() {
		return packageType;
	}

	public void setPackageType(String packageType) {
		this.packageType = packageType;
	}

	public String getConsignee() {
		return consignee;
	}

	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}

	public String getAgent() {
		return agent;
	}

	public void setAgent(String agent) {
		this.agent = agent;
	}

	public String getAgentName() {
		return agentName;
	}

	public void setAgentName(String agentName) {
		this.agentName = agentName;
	}

	public String getTransportTime() {
		return transportTime;
	}

	public void setTransportTime(String transportTime) {
		this.transportTime = transportTime;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	// 0 = found and final, 1 = found, 2 = not found
	public int getPhase() {

		// found false gives 2 even if isFinal is true.
		return this.found ? this.isFinal ? 0 : 1 : 2;
	}

	/**
	 * Without any state it falls back to DateHelper.now(); otherwise the first state's stringDate
	 * is used.
	 */
	public String getShipmentDate() {
		String res;
		res= DateHelper.now();
		if (states.size()>0){
			res = states.get(0).stringDate();
		}
		return res;
	}

	public void setFound(boolean found) {
		this.found = found;
	}

	public boolean isFound() {
		return found;
	}

	public void setNotification(NotificationSettings notification) {
		this.notification = notification;
	}

	public NotificationSettings getNotification() {
		return notification;
	}

	public ArrayList<ShipmentStateObject> getStates() {
		return states;
	}

	public void setStates(ArrayList<ShipmentStateObject> states) {
		this.states = states;
	}

	/**
	 * Returns NotFoundState for an empty state list regardless of the found flag.
	 */
	public ShipmentState getShipmentState() {
		ShipmentState res = ShipmentState.NotFoundState;
		if (this.states.size() > 0) {
			res = this.states.get(0).getState();
		}
		return res;
	}

	public ShipmentFolder getFolder() {
		return folder;
	}

	public void setFolder(ShipmentFolder folder) {
		this.folder = folder;
	}

	/**
	 * Stops at the first state flagged for the map; an empty list returns false.
	 */
	public boolean hasLocationsToShow() {
		boolean result=false;
		for (ShipmentStateObject sso: this.states) {
			if (sso.isDisplayOnMap()) {
				result = true;
				break;
			}
		}
		return result;
	}

}
