/*
 * Callback contract reporting each processed shipment, then completion.
 */
package com.belbefen.onetrack.core;

import com.belbefen.onetrack.domains.ShipmentObject;

public interface IShipmentProgressTracker
{
    public void onProgress(ShipmentObject shipment);
    public void onComplete();
}
