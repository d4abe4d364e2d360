package com.belbefen.onetrack.core.managers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.belbefen.onetrack.core.IProgressTracker;
import com.belbefen.onetrack.core.listeners.OnXMLStringTaskCompleteListener;
import com.belbefen.onetrack.core.tasks.XMLStringTask;

/**
 * Runs one XMLStringTask behind a progress dialog that shows the task's progress text. Back
 * cancels the task and hands the cancelled task to the listener; completion dismisses the dialog
 * and hands the task to the listener. The listener is the activity passed in.
 */
public class XMLStringTaskManager implements IProgressTracker, DialogInterface.OnCancelListener
{
    private final OnXMLStringTaskCompleteListener mTaskCompleteListener;
    private final ProgressDialog mProgressDialog;
    private XMLStringTask mAsyncTask;

    public XMLStringTaskManager(Activity activity)
    {
        mTaskCompleteListener = (OnXMLStringTaskCompleteListener) activity;
        mProgressDialog = new ProgressDialog(activity);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setOnCancelListener(this);
    }

    public void setupTask(XMLStringTask task)
    {
        mAsyncTask = task;
        // The tracker is attached before execute, so the first progress text is shown at once.
        mAsyncTask.setProgressTracker(this);
        mAsyncTask.execute();
    }

    public void onProgress(String message)
    {
        if (!mProgressDialog.isShowing()) mProgressDialog.show();
        mProgressDialog.setMessage(message);
    }

    public void onCancel(DialogInterface dialog)
    {
        mAsyncTask.cancel(true);
        mTaskCompleteListener.onXMLStringTaskComplete(mAsyncTask);
        mAsyncTask = null;
    }

    public void onComplete()
    {
        mProgressDialog.dismiss();
        mTaskCompleteListener.onXMLStringTaskComplete(mAsyncTask);
        mAsyncTask = null;
    }
}
