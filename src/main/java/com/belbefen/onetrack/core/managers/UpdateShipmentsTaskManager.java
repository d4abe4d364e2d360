/*
 * Connects an UpdateShipmentsTask to a listener. setupTask registers this manager as the task's
 * progress tracker and starts the task, progress calls pass shipments on, and onComplete hands the
 * finished task over and clears it. isWorking reports whether a task has been started and not yet
 * completed.
 */
package com.belbefen.onetrack.core.managers;

import com.belbefen.onetrack.core.IShipmentProgressTracker;
import com.belbefen.onetrack.core.listeners.OnUpdateShipmentsTaskCompleteListener;
import com.belbefen.onetrack.core.tasks.UpdateShipmentsTask;
import com.belbefen.onetrack.domains.ShipmentObject;

public class UpdateShipmentsTaskManager implements IShipmentProgressTracker
{
    private OnUpdateShipmentsTaskCompleteListener mTaskCompleteListener;
    private UpdateShipmentsTask mAsyncTask;

    public UpdateShipmentsTaskManager(OnUpdateShipmentsTaskCompleteListener listener)
    {
        mTaskCompleteListener = listener;
    }

    public void setupTask(UpdateShipmentsTask task)
    {
        mAsyncTask = task;
        mAsyncTask.setProgressTracker(this);
        mAsyncTask.execute();
    }

    public void onProgress(ShipmentObject obj)
    {
        // Null shipments are dropped rather than passed to the listener.
        if (obj != null) mTaskCompleteListener.OnProgressShipment(obj);
    }

    public void onComplete()
    {
        // The listener receives whatever task is stored; before any setupTask call this is null.
        mTaskCompleteListener.OnUpdateShipmentsTaskComplete(mAsyncTask);
        // Cleared only after notifying, so the listener still receives the task and isWorking
        // returns false afterwards.
        mAsyncTask = null;
    }

    public boolean isWorking()
    {
        return (mAsyncTask != null);
    }
}
