/*
 * Callback that receives the LocationsTask once that task completes.
 */
package com.belbefen.onetrack.core.listeners;

import com.belbefen.onetrack.core.tasks.LocationsTask;

public interface OnLocationsTaskCompleteListener
{
    public void OnLocationsTaskComplete(LocationsTask task);
}
