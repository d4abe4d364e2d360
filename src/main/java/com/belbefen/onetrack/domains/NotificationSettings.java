/*
 * Records which shipment events should trigger an email (four boolean flags, two minute thresholds
 * and a deadline date) together with email, language, search key and request id. serialize and
 * deserialize convert those fields to and from an 11-part string joined by
 * Constants.NOTIFICATION_SEPARATOR, so both must keep the same field order. ShipmentObject nests
 * this string inside its own serialized record. isValid reports whether any trigger is set, reset
 * clears the triggers for a new reference value, and update copies another instance's serialized
 * fields.
 */
package com.belbefen.onetrack.domains;

import android.annotation.SuppressLint;
import android.util.Log;

import com.belbefen.onetrack.Constants;

import java.util.Date;

/**
 * Suppresses the lint warning for the boxing constructors new Boolean, new Integer and new Long
 * used in serialize.
 */
@SuppressLint("UseValueOf") 
public class NotificationSettings {
	
	private String email = "";
	private boolean OnOutForDelivery = false;
	private boolean OnDeliveredOK = false;
	private boolean OnLastTransportStatusChange = false;
	private boolean OnFinalNotDeliveredOK = false;
	/**
	 * -1 means no threshold; isValid only counts values above 0, so 0 is also treated as unset.
	 */
	int OnNoTransportStatusChangeMinutes = -1;
	int OnNotDeliveredOKMinutes = -1;
	/**
	 * null means no deadline; serialize writes it as the text "null" and deserialize maps that
	 * back to null.
	 */
	private Date OnNotOutForDeliveryAt = null;
	private String lang = "";
	private String mainSearchKey = "";
	private String requestId = "";
	/**
	 * userRemark and dataSourceCode are not written by serialize, read by deserialize, copied by
	 * update or cleared by reset, so they live only on this in-memory instance.
	 */
	private String userRemark = "";
	private String dataSourceCode="";
	
	public NotificationSettings(){
		
	}
	
	public NotificationSettings(String lang, String email){
		this.lang = lang;
		this.email = email;
	}
	
	/**
	 * A single trigger is enough, e.g. only OnNotDeliveredOKMinutes = 30 makes the settings valid,
	 * whereas all flags false, both minutes at -1 or 0 and a null deadline make them invalid.
	 */
	public boolean isValid(){
		boolean result = false;
		if	(this.OnDeliveredOK ||
			this.OnFinalNotDeliveredOK ||
			this.OnLastTransportStatusChange || 
			this.OnOutForDelivery ||
			this.OnNotOutForDeliveryAt != null ||
			(this.OnNoTransportStatusChangeMinutes >0) ||
			(this.OnNotDeliveredOKMinutes >0)) result = true;
		return result;
	}
	
	/**
	 * Clears every trigger and the request id and points the settings at refValue; email and lang
	 * are kept, and isValid returns false right afterwards.
	 */
	public void reset(String refValue){
		OnOutForDelivery = false;
		OnDeliveredOK = false;
		OnLastTransportStatusChange = false;
		OnFinalNotDeliveredOK = false;
		OnNoTransportStatusChangeMinutes = -1;
		OnNotDeliveredOKMinutes = -1;
		OnNotOutForDeliveryAt = null;
		this.mainSearchKey = refValue;
		this.requestId = "";
	}

	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public boolean isOnOutForDelivery() {
		return OnOutForDelivery;
	}
	public void setOnOutForDelivery(boolean onOutForDelivery) {
		OnOutForDelivery = onOutForDelivery;
	}
	public boolean isOnDeliveredOK() {
		return OnDeliveredOK;
	}
	public void setOnDeliveredOK(boolean onDeliveredOK) {
		OnDeliveredOK = onDeliveredOK;
	}
	public boolean isOnLastTransportStatusChange() {
		return OnLastTransportStatusChange;
	}
	public void setOnLastTransportStatusChange(boolean onLastTransportStatusChange) {
		OnLastTransportStatusChange = onLastTransportStatusChange;
	}
	public boolean isOnFinalNotDeliveredOK() {
		return OnFinalNotDeliveredOK;
	}
	public void setOnFinalNotDeliveredOK(boolean onFinalNotDeliveredOK) {
		OnFinalNotDeliveredOK = onFinalNotDeliveredOK;
	}
	public int getOnNoTransportStatusChangeMinutes() {
		return OnNoTransportStatusChangeMinutes;
	}
	public void setOnNoTransportStatusChangeMinutes(
			int onNoTransportStatusChangeMinutes) {
		OnNoTransportStatusChangeMinutes = onNoTransportStatusChangeMinutes;
	}
	public int getOnNotDeliveredOKMinutes() {
		return OnNotDeliveredOKMinutes;
	}
	public void setOnNotDeliveredOKMinutes(int onNotDeliveredOKMinutes) {
		OnNotDeliveredOKMinutes = onNotDeliveredOKMinutes;
	}
	public Date getOnNotOutForDeliveryAt() {
		return OnNotOutForDeliveryAt;
	}
	public void setOnNotOutForDeliveryAt(Date onNotOutForDeliveryAt) {
		OnNotOutForDeliveryAt = onNotOutForDeliveryAt;
	}

	public String getMainSearchKey() {
		return mainSearchKey;
	}

	public void setMainSearchKey(String mainSearchKey) {
		this.mainSearchKey = mainSearchKey;
	}

	public String getLang() {
		return lang;
	}

	/**
	 * True only for a non-null, non-empty email.
	 */
	public boolean hasEmail(){
		boolean result = false;
		if (this.email != null && this.email.length()>0) result = true;
		return result;
	}

	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public String getUserRemark() {
		return userRemark;
	}

	public void setUserRemark(String userRemark) {
		this.userRemark = userRemark;
	}

	public String getDataSourceCode() {
		return dataSourceCode;
	}

	public void setDataSourceCode(String dataSourceCode) {
		this.dataSourceCode = dataSourceCode;
	}

	/**
	 * Writes 11 fields in this fixed order: email, the four flags, the two minute values, the
	 * deadline in milliseconds or "null", lang, mainSearchKey and requestId. A null String field
	 * is appended as the text "null" by StringBuilder.
	 */
	public String serialize(){
		StringBuilder result=new StringBuilder();
		result.append(email);
		result.append(Constants.NOTIFICATION_SEPARATOR);
		result.append(new Boolean(OnOutForDelivery).toString());
		result.append(Constants.NOTIFICATION_SEPARATOR);
		result.append(new Boolean(OnDeliveredOK).toString());
		result.append(Constants.NOTIFICATION_SEPARATOR);
		result.append(new Boolean(OnLastTransportStatusChange).toString());
		result.append(Constants.NOTIFICATION_SEPARATOR);
		result.append(new Boolean(OnFinalNotDeliveredOK).toString());
		result.append(Constants.NOTIFICATION_SEPARATOR);
		result.append(new Integer(OnNoTransportStatusChangeMinutes).toString());
		result.append(Constants.NOTIFICATION_SEPARATOR);
		result.append(new Integer(OnNotDeliveredOKMinutes).toString());
		result.append(Constants.NOTIFICATION_SEPARATOR);
		// Stores the deadline as epoch milliseconds so deserialize can rebuild it with new
		// Date(long).
		if (OnNotOutForDeliveryAt!= null)
			result.append(new Long(OnNotOutForDeliveryAt.getTime()).toString());
		else
			result.append("null");
		result.append(Constants.NOTIFICATION_SEPARATOR);
		result.append(lang);
		result.append(Constants.NOTIFICATION_SEPARATOR);
		result.append(mainSearchKey);
		result.append(Constants.NOTIFICATION_SEPARATOR);
		result.append(requestId);
		return result.toString();
	}

	public void deserialize(String source){
		// The limit -1 keeps trailing empty parts, so an empty requestId still yields 11 parts.
		String[] result = source.split(Constants.NOTIFICATION_SEPARATOR, -1);
		// Any other part count, for example when email contains the separator, leaves every field
		// unchanged and only logs the count.
		if (result.length== 11){
			email = result[0];
			OnOutForDelivery = Boolean.parseBoolean(result[1]);
			OnDeliveredOK= Boolean.parseBoolean(result[2]);
			OnLastTransportStatusChange  = Boolean.parseBoolean(result[3]);
			OnFinalNotDeliveredOK  = Boolean.parseBoolean(result[4]);
			// parseInt and parseLong throw NumberFormatException on non-numeric parts, and a
			// failure here leaves the fields assigned so far already overwritten.
			OnNoTransportStatusChangeMinutes =Integer.parseInt(result[5]);
			OnNotDeliveredOKMinutes = Integer.parseInt(result[6]);
			// Matches "null" case-insensitively, the marker that serialize writes for a missing
			// deadline.
			if(result[7].equalsIgnoreCase("null"))
				OnNotOutForDeliveryAt = null;
			else
				OnNotOutForDeliveryAt=new Date(Long.parseLong(result[7])); 
			lang = result[8];
			mainSearchKey = result[9];
			requestId = result[10];
		} else
			Log.e("", "Count: "+Integer.toString(result.length));
	}
	
	/**
	 * Copies the same 11 fields that serialize writes; userRemark and dataSourceCode keep their
	 * own values, and the Date object is shared with newSettings rather than copied.
	 */
	public void update(NotificationSettings newSettings){
		email = newSettings.getEmail();
		OnOutForDelivery = newSettings.isOnOutForDelivery();
		OnDeliveredOK = newSettings.isOnDeliveredOK();
		OnLastTransportStatusChange = newSettings.isOnLastTransportStatusChange();
		OnFinalNotDeliveredOK = newSettings.isOnFinalNotDeliveredOK();
		OnNoTransportStatusChangeMinutes = newSettings.getOnNoTransportStatusChangeMinutes();
		OnNotDeliveredOKMinutes = newSettings.getOnNotDeliveredOKMinutes();
		OnNotOutForDeliveryAt = newSettings.getOnNotOutForDeliveryAt();
		lang = newSettings.getLang();
		mainSearchKey = newSettings.getMainSearchKey();
		requestId = newSettings.getRequestId();
	}
	
}
