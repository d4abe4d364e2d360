/*
 * Kinds of web request that an XMLStringTask is built with; the detail screen's refresh uses
 * Search.
 */
package com.belbefen.onetrack.enums;

public enum WebTask {
    SingleSearch,
    Search,
    Location,
    CommissionSearch,
    ListOpenSearches,
    CancelSearch,
    UpdateNotification;
}
