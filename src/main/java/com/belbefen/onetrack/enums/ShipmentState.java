/*
 * Lists the seven states a shipment can be in, from InitialState to NotFoundState.
 */
package com.belbefen.onetrack.enums;

public enum ShipmentState {
    InitialState,
    TransitState,
    DeliveredState,
    CancelledState,
    NotDeliveredState,
    TransshipmentState,
    NotFoundState;
}
