/*
 * One step in a shipment's history: a state enum value, date text, location, state text, the
 * original timestamp and a map-display flag. serialize and deserialize convert it to and from six
 * parts joined by Constants.STATE_SEPARATOR.
 */
package com.belbefen.onetrack.domains;

import com.belbefen.onetrack.Constants;
import com.belbefen.onetrack.enums.ShipmentState;
import com.belbefen.onetrack.utils.DateHelper;

import java.util.Date;

public class ShipmentStateObject {
	private ShipmentState state;
	private String date;
	private String location;
	private String stateText;
	private Date originalDate;
	private boolean displayOnMap;

	public ShipmentStateObject(){
		
	}
	
	public ShipmentStateObject(ShipmentState state, String date, String location, String stateText){
		this.stateText = stateText;
		this.state = state;
		this.date = date;
		this.location = location;
	}
	
	/**
	 * state and originalDate must be non-null, or toString and getTime throw NullPointerException.
	 * A null String field becomes the text "null" by concatenation.
	 */
	public String serialize(){
		String result;
		result = this.stateText + Constants.STATE_SEPARATOR;
		result+= this.date + Constants.STATE_SEPARATOR;
		result+= this.location + Constants.STATE_SEPARATOR;
		result+= this.state.toString() + Constants.STATE_SEPARATOR;
		long l =originalDate.getTime();
		result += Long.toString(l) + Constants.STATE_SEPARATOR;
		result += Boolean.toString(displayOnMap);
		
		return result;
	}
	
	public void deserialize(String source){
		// Any part count other than 6 leaves the object unchanged; a separator inside stateText,
		// date or location shifts the count. valueOf throws on an unknown state name.
		String[] result = source.split(Constants.STATE_SEPARATOR);
		if (result.length == 6){
			stateText = result[0];
			date = result[1];
			location = result[2];
			state = ShipmentState.valueOf(result[3]);
			originalDate = new Date();
			originalDate.setTime(Long.parseLong(result[4]));
			// Boolean.valueOf gives true only for "true", ignoring case; anything else gives
			// false.
			displayOnMap = Boolean.valueOf(result[5]);
		}
	}
	
	/**
	 * Formats originalDate through DateHelper, not the stored date text, so originalDate must be
	 * set.
	 */
	public String stringDate(){
		return DateHelper.dateToString(originalDate);
	}
	
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}

	public String getStateText() {
		return stateText;
	}
	
	public ShipmentState getState() {
		return state;
	}

	public void setState(ShipmentState state) {
		this.state = state;
	}

	public Date getOriginalDate() {
		return originalDate;
	}

	public void setOriginalDate(Date originalDate) {
		this.originalDate = originalDate;
	}

	public boolean isDisplayOnMap() {
		return displayOnMap;
	}

	public void setDisplayOnMap(boolean displayOnMap) {
		this.displayOnMap = displayOnMap;
	}
	
	
}
