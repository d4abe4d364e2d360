/*
 * Refreshes every parcel not yet delivered, in both the incoming and outgoing lists of the shared
 * OneTrack object, by querying the web service for each one and merging the answer into the
 * existing ShipmentObject. It then reconciles notifications: it fetches the server's open
 * searches, keeps a parcel's notification only if its reference is still open there, and cancels
 * the open searches that OneTrack reports as no longer needed. Each updated parcel is published as
 * progress so a tracker can redraw it. The task returns "Success" when every step completes,
 * otherwise null.
 */
package com.belbefen.onetrack.core.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.belbefen.onetrack.OneTrack;
import com.belbefen.onetrack.core.IShipmentProgressTracker;
import com.belbefen.onetrack.domains.AgentWebServiceResponse;
import com.belbefen.onetrack.domains.ShipmentObject;
import com.belbefen.onetrack.enums.ShipmentState;
import com.belbefen.onetrack.network.HTTPPostHandler;
import com.belbefen.onetrack.services.XMLDataService;
import com.belbefen.onetrack.utils.NotificationHelper;

import java.util.ArrayList;
import java.util.Map;

public class UpdateShipmentsTask extends AsyncTask<Void, ShipmentObject, String> {

    private ShipmentObject mProgressObject;
    private IShipmentProgressTracker mProgressTracker;

    private OneTrack oneTrack;

    public UpdateShipmentsTask(OneTrack oneTrack) {
        this.oneTrack = oneTrack;
    }

    /**
     * Before any parcel has been published, the tracker receives a null progress object. A tracker
     * attached after an uncancelled finish also gets onComplete immediately.
     */
    public void setProgressTracker(IShipmentProgressTracker tr) {
        this.mProgressTracker = tr;
        if (this.mProgressTracker != null) {
            this.mProgressTracker.onProgress(this.mProgressObject);
            if (this.getStatus() == Status.FINISHED && !this.isCancelled()) {
                this.mProgressTracker.onComplete();
            }
        }
    }

    @Override
    protected void onProgressUpdate(ShipmentObject... values) {
        this.mProgressObject = values[0];
        if (this.mProgressTracker != null) {
            this.mProgressTracker.onProgress(this.mProgressObject);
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
        String s = null;
        try {
            String res = HTTPPostHandler.requestListOpenSearches(NotificationHelper.listOpenSearchesPattern());
            AgentWebServiceResponse awr = XMLDataService.getOpenSearches(res);
            // The open-search list is stored before any parcel is touched, so it is already
            // replaced even if a later step fails.
            this.oneTrack.setNotificationsObject(awr);
            Map<String, String> map = awr.getMap();
            for (ShipmentObject so : this.oneTrack.inParcels) {
                if (so.getShipmentState() != ShipmentState.DeliveredState) {
                    String ref = so.getRefValue();
                    String agent = so.getAgent();
                    String xml = "";
                    // A parcel with an empty agent is searched by reference alone; any other agent
                    // is sent along with the reference.
                    if (agent.length() > 0) {
                        xml = HTTPPostHandler.getXmlForSearch(agent, ref);
                    } else {
                        xml = HTTPPostHandler.getXmlForSingleSearch(ref);
                    }

                    ShipmentObject nso = XMLDataService.parseSingleSearchResult(xml, ref);
                    so.updateFromWeb(nso);
                    // A local notification survives only when the server still lists an open
                    // search for this reference, and then takes that search's request id. In every
                    // other case it is cleared, including when the server lists the reference but
                    // the parcel had no notification.
                    if (map.containsKey(ref) && so.getNotification() != null) {
                        so.getNotification().setRequestId(map.get(ref));
                    } else {
                        so.setNotification(null);
                    }

                    this.publishProgress(so);
                }
            }

            // Outgoing parcels go through exactly the same refresh and notification steps as
            // incoming ones.
            for (ShipmentObject so : this.oneTrack.outParcels) {
                if (so.getShipmentState() != ShipmentState.DeliveredState) {
                    String ref = so.getRefValue();
                    String agent = so.getAgent();
                    String xml = "";
                    if (agent.length() > 0) {
                        xml = HTTPPostHandler.getXmlForSearch(agent, ref);
                    } else {
                        xml = HTTPPostHandler.getXmlForSingleSearch(ref);
                    }

                    ShipmentObject nso = XMLDataService.parseSingleSearchResult(xml, ref);
                    so.updateFromWeb(nso);
                    if (map.containsKey(ref) && so.getNotification() != null) {
                        so.getNotification().setRequestId(map.get(ref));
                    } else {
                        so.setNotification(null);
                    }

                    this.publishProgress(so);
                }
            }

            // Each returned key is sent as a cancel request; the responses are not checked.
            ArrayList<String> list = this.oneTrack.findNotificationsToRemove(map);
            for (String str : list) {
                HTTPPostHandler.requestCancelSearch(NotificationHelper.cancelSearchPattern(str));
            }

            // The list is fetched a second time only when something was cancelled, so the stored
            // notifications reflect those cancellations.
            if (list.size() > 0) {
                awr = XMLDataService.getOpenSearches(HTTPPostHandler.requestListOpenSearches(NotificationHelper.listOpenSearchesPattern()));
                this.oneTrack.setNotificationsObject(awr);
            }

            s = "Success";
        } catch (Exception e) {
            Log.w(UpdateShipmentsTask.class.getSimpleName(), e.toString());
        }

        // A failure is logged and returns null, leaving the parcels updated before it as changed.
        return s;
    }

}
