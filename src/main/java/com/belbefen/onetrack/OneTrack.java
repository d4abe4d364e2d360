/*
 * Acts as the app-wide Application object that keeps shared state: the incoming and outgoing
 * shipment lists, the contacts that have email addresses, pending messages and the shipment
 * currently being found or edited. onCreate must run first. It loads the default address and both
 * shipment lists from default shared preferences, builds the notification settings from the device
 * language and that address, reads the contacts, and only then publishes the singleton. Each
 * method that changes shipments re-sorts the list it touched and writes it back to preferences as
 * a serialized string. Messages are filtered by a per-message show counter that is also kept in
 * preferences.
 */
package com.belbefen.onetrack;

import android.app.Application;
import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;

import com.belbefen.onetrack.domains.AgentWebServiceResponse;
import com.belbefen.onetrack.domains.MessageObject;
import com.belbefen.onetrack.domains.NotificationSettings;
import com.belbefen.onetrack.domains.PersonObject;
import com.belbefen.onetrack.domains.ShipmentObject;
import com.belbefen.onetrack.enums.ShipmentFolder;
import com.belbefen.onetrack.enums.ShipmentState;
import com.belbefen.onetrack.utils.CoreHelper;
import com.belbefen.onetrack.utils.NotificationHelper;
import com.belbefen.onetrack.utils.Serializer;
import com.belbefen.onetrack.utils.ViewHelper;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

public class OneTrack extends Application {
	
    /**
     * Set only as the last step of onCreate, so getInstance returns null before that.
     */
    private static OneTrack singleton;
    private static String TAG = "OneTrack";
    /**
     * These lists are public, so a change made outside the save methods stays in memory until
     * saveInParcels or saveOutParcels writes it.
     */
    public ArrayList<ShipmentObject> inParcels, outParcels;  
    private ShipmentObject shipmentToEdit;
    private String defaultAddress;
    private ArrayList<MessageObject> messages = new ArrayList<MessageObject>();
    private AgentWebServiceResponse notificationsObject = new AgentWebServiceResponse();
    /**
     * createShipment files this object, so setFoundedShipment must be called with a non-null
     * shipment before it.
     */
    private ShipmentObject foundedShipment;
    private NotificationSettings activeKCNSettings;
    private String pid;
    private ArrayList<PersonObject> PMList;
    
    public ArrayList<PersonObject> getPMList() {
		return PMList;
	}

	public static OneTrack getInstance(){
        return singleton;
    }
    
    @Override
    public final void onCreate(){
        super.onCreate();
        handlePreferences();
        pid = CoreHelper.getUDID(this);
        NotificationHelper.udid = pid;
        // Must come after handlePreferences, because defaultAddress is only assigned there.
        activeKCNSettings = new NotificationSettings(Locale.getDefault().getLanguage(), defaultAddress);
    	handleAddresses();
    	ViewHelper.ctx = getBaseContext();
        singleton = this;
    }
    
    public String getUDID(){
    	return pid;
    }

    // shared preferences
    private void handlePreferences(){
    	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        SharedPreferences.Editor editor = settings.edit();
        if (settings.contains("defaultAddress")){
        	defaultAddress = settings.getString("defaultAddress", null);
        } else {
        	// On first run this stores an empty string, so the key exists from then on.
        	defaultAddress = "";
        	editor.putString("defaultAddress", defaultAddress);
            editor.commit();
        }
        if (settings.contains("inParcels")){
        	inParcels = Serializer.deserializeShipments(settings.getString("inParcels", null));
        } else {
        	inParcels = new ArrayList<ShipmentObject>();
        }
        if (settings.contains("outParcels")){
        	outParcels = Serializer.deserializeShipments(settings.getString("outParcels", null));
        } else {
        	outParcels = new ArrayList<ShipmentObject>();
        }
    }
    
	private void handleAddresses(){
		PMList = new ArrayList<PersonObject>();
		ContentResolver cr = getContentResolver();
		// One query over all contacts, then one email query per contact. A contact with two emails
		// yields two PersonObjects with the same name, and a contact with no email adds nothing.
		Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
		if (cur.getCount() > 0) {
	        while (cur.moveToNext()) {
	        	String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
	            String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
	        	Cursor emailCur = cr.query( 
	        	     Email.CONTENT_URI, 
	        	     null,
	        	     Email.CONTACT_ID + " = ?", 
	        	     new String[]{id}, null);
	        	while (emailCur.moveToNext()) { 
		        	String email = emailCur.getString( emailCur.getColumnIndex(Email.DATA));
		            PersonObject po = new PersonObject(name, email);
		            PMList.add(po);
	        	}
	        	emailCur.close();
	        }
		}
		cur.close();
	}
	
	/**
	 * Appends to the current messages rather than replacing them. A known key is added only while
	 * its stored counter is below getShow(), or when getShow() is 0, meaning no limit. For
	 * example, with getShow 2, a counter of 1 adds the message and a counter of 2 skips it. An
	 * unseen key gets counter 0 and is always added.
	 */
	public void sortMessages(ArrayList<MessageObject> lst){
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        SharedPreferences.Editor editor = settings.edit();
        for (MessageObject mo : lst) {
        	if (settings.contains(mo.msgKey())){
            	int c = settings.getInt(mo.msgKey(), 0);
            	if (c < mo.getShow() || mo.getShow() == 0){
            		messages.add(mo);
            	}
            } else {
            	editor.putInt(mo.msgKey(), 0);
            	editor.commit();
        		messages.add(mo);
            }
		}
	}
	
	public ShipmentObject getFoundedShipment() {
		return foundedShipment;
	}

	public void setFoundedShipment(ShipmentObject foundedShipment) {
		this.foundedShipment = foundedShipment;
	}
	
	public ShipmentObject getShipmentToEdit() {
		return shipmentToEdit;
	}

	public void setShipmentToEdit(ShipmentObject shipmentToEdit) {
		this.shipmentToEdit = shipmentToEdit;
	}

	public ArrayList<MessageObject> getMessages() {
		return messages;
	}

	public void setMessages(ArrayList<MessageObject> messages) {
		this.messages = messages;
	}
	
	/**
	 * Raises the same counter that sortMessages checks, so each removal counts as one showing
	 * toward the getShow() limit.
	 */
	public void removeMessage(MessageObject mo){
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        SharedPreferences.Editor editor = settings.edit();
        int c = settings.getInt(mo.msgKey(), 0);
    	editor.putInt(mo.msgKey(), (c+1));
    	editor.commit();
		messages.remove(mo);
	}
	
	public AgentWebServiceResponse getNotificationsObject() {
		return notificationsObject;
	}

	public void setNotificationsObject(AgentWebServiceResponse notificationsObject) {
		this.notificationsObject = notificationsObject;
	}

	public NotificationSettings getActiveKCNSettings() {
		return activeKCNSettings;
	}

	public void setActiveKCNSettings(NotificationSettings activeKCNSettings) {
		this.activeKCNSettings = activeKCNSettings;
	}

	/**
	 * Only the preference is written. The defaultAddress field and activeKCNSettings keep their
	 * old values until onCreate runs again.
	 */
	public void setDefaultAddress(String da){
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        SharedPreferences.Editor editor = settings.edit();
    	editor.putString("defaultAddress", da);
    	editor.commit();
	}
	
    // sort and save incoming
    public void saveInParcels(){
    	// The sorted result is copied back into the same list object, so any reference to
    	// inParcels held elsewhere stays valid. saveOutParcels instead replaces the outParcels
    	// reference.
    	ArrayList<ShipmentObject> a = sortShipments(inParcels);
    	inParcels.clear();
    	inParcels.addAll(a);
    	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("inParcels", Serializer.serializeShipments(inParcels));
        editor.commit();
    }
    
    // sort and save outgoing
    public void saveOutParcels(){
    	outParcels = sortShipments(outParcels);
    	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("outParcels", Serializer.serializeShipments(outParcels));
        editor.commit();
    }    
        
    // getshipment by ref number
    public ShipmentObject get(String refValue, ShipmentFolder folder){
    	if (folder == ShipmentFolder.Incoming){
    		for (ShipmentObject so : inParcels) {
    			if (so.getRefValue().equalsIgnoreCase(refValue)){
    				return so; 
    			}
    		}
    	} else {
    		for (ShipmentObject so : outParcels) {
    			if (so.getRefValue().equalsIgnoreCase(refValue)){
    				return so; 
    			}
    		}
    	} 
    	return null;
    }
  
    /**
     * Marks the found shipment as saved, adds it to the chosen list, then sorts and persists that
     * list. No duplicate check is made here; packageExists answers that across both lists.
     */
    public void createShipment(ShipmentFolder folder){
    	foundedShipment.setFolder(folder);
    	foundedShipment.isSaved = true;
        if (folder == ShipmentFolder.Incoming){
        	inParcels.add(foundedShipment);
            saveInParcels();
        } else {
            outParcels.add(foundedShipment);
            saveOutParcels();
        }
    }
    
    public boolean packageExists(String refValue){
    	for (ShipmentObject so : inParcels) {
			if (so.getRefValue().equalsIgnoreCase(refValue)){
				return true;
			}
		}
    	for (ShipmentObject so : outParcels) {
			if (so.getRefValue().equalsIgnoreCase(refValue)){
				return true;
			}
		}
    	return false;
    }
    
    /**
     * A shipment coming from Outgoing is moved over, and both lists are saved. Otherwise only the
     * incoming list is re-sorted and saved, for example after the shipment was edited in place.
     */
    public void updateIncoming(ShipmentObject so){
    	if (so.getFolder() == ShipmentFolder.Outgoing){
    		so.setFolder(ShipmentFolder.Incoming);
    		inParcels.add(so);
    		outParcels.remove(so);
	    	saveOutParcels();
    	} 
    	saveInParcels();
    }
    
    /**
     * Mirror of updateIncoming for the outgoing list.
     */
    public void updateOutgoing(ShipmentObject so){
    	if (so.getFolder() == ShipmentFolder.Incoming){
    		so.setFolder(ShipmentFolder.Outgoing);
    		outParcels.add(so);
    		inParcels.remove(so);
    		saveInParcels();
    	} 
    	saveOutParcels();
    }
    
    public boolean hasNoShipments(){
    	return (inParcels.size() == 0 && outParcels.size() == 0);
    }
    
    /**
     * Which list is used depends on the shipment's own folder. Anything not Incoming is removed
     * from outParcels.
     */
    public void removeShipment(ShipmentObject so){
    	if (so.getFolder() == ShipmentFolder.Incoming){
    		inParcels.remove(so);
    		saveInParcels();
    	} else {
    		outParcels.remove(so);
    		saveOutParcels();
    	}
    }
    
    public void updateShipments(ShipmentFolder folder){
    	if (folder == ShipmentFolder.Incoming){
    		saveInParcels();
    	} else {
    		saveOutParcels();
    	}
    }
    
    // sort shipments
    private ArrayList<ShipmentObject> sortShipments(ArrayList<ShipmentObject> list){
    	ArrayList<ShipmentObject> res = new ArrayList<ShipmentObject>();
    	ArrayList<ShipmentObject> fnd = new ArrayList<ShipmentObject>();
    	ArrayList<ShipmentObject> nf = new ArrayList<ShipmentObject>();
    	ArrayList<ShipmentObject> fd = new ArrayList<ShipmentObject>();
    	for (ShipmentObject so : list) {
    		if (so.isFound()){
    			if (so.getShipmentState() == ShipmentState.DeliveredState){
    				fd.add(so);
    			} else {
    				fnd.add(so);
    			}
    		} else {
    			nf.add(so);
    		}			
		}
    	res.addAll(fnd);
    	res.addAll(nf);
    	res.addAll(fd);
    	return res;
    }
    
    /**
     * Returns the map values whose keys match no stored shipment reference. The match is exact and
     * case-sensitive, unlike get. For example, {R1:n1, R2:n2} with only R1 stored gives [n2]. An
     * empty map gives an empty list.
     */
    public ArrayList<String> findNotificationsToRemove(Map<String, String> map) {
		ArrayList<String> res = new  ArrayList<String>();
		ArrayList<String> arr = allRefs();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			if (!arr.contains(entry.getKey())){
				res.add(entry.getValue());
			}
		}
		return res;
	}
    
    /**
     * Collects references from both lists, incoming first; duplicates are kept.
     */
    private ArrayList<String> allRefs(){
    	ArrayList<String> res = new ArrayList<String>();
    	ArrayList<ShipmentObject> fnd = new ArrayList<ShipmentObject>();
    	fnd.addAll(inParcels);
    	fnd.addAll(outParcels);
    	for (ShipmentObject so : fnd) {
    		res.add(so.getRefValue());
		}
    	return res;
    }
	    
}
