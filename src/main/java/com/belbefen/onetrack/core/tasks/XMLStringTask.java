package com.belbefen.onetrack.core.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.belbefen.onetrack.R;
import com.belbefen.onetrack.core.IProgressTracker;
import com.belbefen.onetrack.enums.WebTask;
import com.belbefen.onetrack.network.HTTPPostHandler;

/**
 * Runs one web request chosen by a WebTask value on a background thread and returns the raw
 * response string, or null when the request throws, the task kind has no case, or the task was
 * cancelled before starting. Progress messages and completion are passed to an optional
 * IProgressTracker in the same way as the other tasks. The constructor used decides which of
 * refValue and kepCode are set; unset fields stay null and are passed to the handler as null.
 */
public final class XMLStringTask extends AsyncTask<Void, String, String> {

    private Context context;
    private String mProgressMessage;
    private IProgressTracker mProgressTracker;

    private String refValue;
    private String kepCode;

    private WebTask task;

    public XMLStringTask(Context c, WebTask task) {
        this.context = c;
        this.mProgressMessage = this.context.getString(R.string.initializeConnectionText);
        this.task = task;
    }

    public XMLStringTask(Context c, WebTask task, String refValue) {
        this.context = c;
        this.mProgressMessage = this.context.getString(R.string.initializeConnectionText);
        this.task = task;
        this.refValue = refValue;
    }

    /**
     * Unlike the other two constructors, this one starts with the refreshing message rather than
     * the connection message.
     */
    public XMLStringTask(Context c, WebTask task, String refValue, String kepCode) {
        this.context = c;
        this.mProgressMessage = this.context.getString(R.string.refreshingPackageText);
        this.task = task;
        this.refValue = refValue;
        this.kepCode = kepCode;
    }

    /**
     * Shows the current message to the new tracker and signals completion at once if the task
     * already finished without cancellation.
     */
    public void setProgressTracker(IProgressTracker progressTracker) {
        this.mProgressTracker = progressTracker;
        if (this.mProgressTracker != null) {
            this.mProgressTracker.onProgress(this.mProgressMessage);
            if (this.getStatus() == Status.FINISHED && !this.isCancelled()) {
                this.mProgressTracker.onComplete();
            }
        }
    }

    @Override
    protected void onCancelled() {
        this.mProgressTracker = null;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        this.mProgressMessage = values[0];
        if (this.mProgressTracker != null) {
            this.mProgressTracker.onProgress(this.mProgressMessage);
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (this.mProgressTracker != null) {
            this.mProgressTracker.onComplete();
        }
        this.mProgressTracker = null;
    }

    @Override
    protected String doInBackground(Void... params) {
        String res = null;
        if (!this.isCancelled()) {
            try {
                // A null task makes the switch throw, which the catch turns into a null result.
                switch (this.task) {
                    case SingleSearch:
                        this.publishProgress(this.context.getString(R.string.searchingPackageText));
                        res = HTTPPostHandler.getXmlForSingleSearch(this.refValue);
                        break;
                    case Search:
                        this.publishProgress(this.context.getString(R.string.refreshingPackageText));
                        // For Search, kepCode is passed as the first argument and refValue as the
                        // second.
                        res = HTTPPostHandler.getXmlForSearch(this.kepCode, this.refValue);
                        break;
                    case CommissionSearch:
                        this.publishProgress(this.context.getString(R.string.saveSettingsMsg));
                        res = HTTPPostHandler.requestCommissionSearch(this.refValue);
                        break;
                    case CancelSearch:
                        this.publishProgress(this.context.getString(R.string.removeNotificationMsg));
                        res = HTTPPostHandler.requestCancelSearch(this.refValue);
                        break;
                    // The cancel response is discarded; only the commission response is returned.
                    // This case relies on kepCode and refValue both being set, so it needs the
                    // four-argument constructor.
                    case UpdateNotification:
                        this.publishProgress(this.context.getString(R.string.refreshNotificationMsg));
                        HTTPPostHandler.requestCancelSearch(this.kepCode);
                        res = HTTPPostHandler.requestCommissionSearch(this.refValue);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                res = null;
            }
        }

        return res;
    }
}
