/*
 * Folders a shipment can belong to; activities pass the name as an intent extra and parse it with
 * valueOf.
 */
package com.belbefen.onetrack.enums;

public enum ShipmentFolder {    
    Incoming,
    Outgoing,
    NotSaved;
}
