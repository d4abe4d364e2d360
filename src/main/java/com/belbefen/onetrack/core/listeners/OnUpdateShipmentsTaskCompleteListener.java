/*
 * Listener that receives each shipment as the update task reports it, and then the finished
 * UpdateShipmentsTask itself.
 */
package com.belbefen.onetrack.core.listeners;

import com.belbefen.onetrack.core.tasks.UpdateShipmentsTask;
import com.belbefen.onetrack.domains.ShipmentObject;

public interface OnUpdateShipmentsTaskCompleteListener
{
    public void OnUpdateShipmentsTaskComplete(UpdateShipmentsTask task);
    public void OnProgressShipment(ShipmentObject shipmentObj);
}
