/*
 * Holds the separator strings the app uses to join and split stored text.
 */
package com.belbefen.onetrack;

public class Constants {
	
	public static final String STATE_SEPARATOR 	= ":\u00A7#";
	public static final String NOTIFICATION_SEPARATOR 	= "#\u00A7\u00A7";  
	
	public static final String SHIPMENT_SEPARATOR 		= ":#:";  

}
