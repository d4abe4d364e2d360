/*
 * Value holder that ties a map GeoPoint to descriptive text (place, state, date, display name) and
 * a PointPlace value; it has only constructors and accessors and no behavior of its own.
 */
package com.belbefen.onetrack.domains;

import com.google.android.maps.GeoPoint;
import com.belbefen.onetrack.enums.PointPlace;

public class MapAnnotationObject {

	/**
	 * With the no-argument constructor every field, including point, stays null until a setter
	 * fills it.
	 */
	private GeoPoint point = null;
	private String place;
	private String state;
	private String date;
	private String displayName;
	private PointPlace pointPlace;
	

	public MapAnnotationObject(){
		
	}
	
	/**
	 * The text passed as displayName is stored in place, not in displayName, so getPlace returns
	 * it while getDisplayName, getState, getDate and getPointPlace return null.
	 */
	public MapAnnotationObject(GeoPoint point, String displayName){
		this.point = point;
		this.place = displayName;
	}
	
	/**
	 * Fills every field directly; note the argument order puts state and date before place.
	 */
	public MapAnnotationObject(	GeoPoint point, 
			String state, 
			String date, 
			String place, 
			String displayName,
			PointPlace pointPlace){
		this.point = point;
		this.state = state;
		this.date = date;
		this.place = place;
		this.displayName = displayName;
		this.pointPlace = pointPlace;
	}

	public GeoPoint getPoint() {
		return point;
	}

	public void setPoint(GeoPoint point) {
		this.point = point;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public PointPlace getPointPlace() {
		return pointPlace;
	}

	public void setPointPlace(PointPlace pointPlace) {
		this.pointPlace = pointPlace;
	}

}
