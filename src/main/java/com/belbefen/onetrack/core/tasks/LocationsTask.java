/*
 * Builds the list of map markers for one shipment on an AsyncTask background thread.
 * doInBackground first thins the shipment's states with filter, then geocodes the location of each
 * kept state flagged for map display and wraps each usable point in a MapAnnotationObject.
 * Progress messages and the completion signal go to an IProgressTracker, which setProgressTracker
 * can attach or replace at any time. The result is null when the task was cancelled before
 * starting or when any step throws.
 */
package com.belbefen.onetrack.core.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.maps.GeoPoint;
import com.belbefen.onetrack.R;
import com.belbefen.onetrack.core.IProgressTracker;
import com.belbefen.onetrack.domains.MapAnnotationObject;
import com.belbefen.onetrack.domains.ShipmentObject;
import com.belbefen.onetrack.domains.ShipmentStateObject;
import com.belbefen.onetrack.enums.PointPlace;
import com.belbefen.onetrack.network.HTTPPostHandler;
import com.belbefen.onetrack.services.XMLDataService;

import java.util.ArrayList;

public final class LocationsTask extends AsyncTask<Void, String, ArrayList<MapAnnotationObject>> {

    private String TAG = LocationsTask.class.getSimpleName();
    private Context context;
    private String mProgressMessage;
    private IProgressTracker mProgressTracker;
    private ShipmentObject shipment;

    public LocationsTask(Context c, ShipmentObject so) {
        this.context = c;
        this.mProgressMessage = this.context.getString(R.string.initializeConnectionText);
        this.shipment = so;
    }

    /**
     * Replays the last progress message to the new tracker, and if the task has already finished
     * without being cancelled it also calls onComplete, so a tracker attached late still learns
     * the outcome.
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

    /**
     * Dropping the tracker means no further progress or completion reaches it once the task is
     * cancelled.
     */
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
    protected void onPostExecute(ArrayList<MapAnnotationObject> result) {
        if (this.mProgressTracker != null) {
            this.mProgressTracker.onComplete();
        }

        this.mProgressTracker = null;
    }

    @Override
    protected ArrayList<MapAnnotationObject> doInBackground(Void... params) {
        ArrayList<MapAnnotationObject> res = null;
        // A task cancelled before it starts returns null without touching the network.
        if (!this.isCancelled()) {
            try {
                this.publishProgress(this.context.getString(R.string.locatingPackagesText));
                res = new ArrayList<MapAnnotationObject>();
                // An empty state list makes filter throw, which the catch below turns into a null
                // result.
                ArrayList<ShipmentStateObject> r = this.filter(this.shipment.getStates());
                for (ShipmentStateObject sso : r) {
                    if (sso.isDisplayOnMap()) {
                        // A location shorter than five characters throws here, and that discards
                        // every marker built so far because the whole result becomes null.
                        String loc = sso.getLocation().substring(5); //Skip the first five characters of the location
                        String xml = HTTPPostHandler.getXmlForGeocoding(loc);
                        GeoPoint gp = XMLDataService.parseLocationXML(xml);
                        // A point with a latitude or longitude of exactly zero is treated as a
                        // failed geocode and skipped.
                        if (gp != null && gp.getLatitudeE6() != 0 && gp.getLongitudeE6() != 0) {
                            MapAnnotationObject mao = new MapAnnotationObject(gp, sso.getStateText(), sso.getDate(), sso.getLocation(),
                                    this.shipment.getDisplayName(), PointPlace.Middle);
                            res.add(mao);
                        }
                    }
                }

                // The first marker becomes End and, when there are at least two, the last becomes
                // Start; a single marker gets End only and nothing is Start.
                if (res.size() > 0) {
                    res.get(0).setPointPlace(PointPlace.End);
                }

                if (res.size() > 1) {
                    res.get(res.size() - 1).setPointPlace(PointPlace.Start);
                }

            } catch (Exception e) {
                Log.w(this.TAG, e.toString());
                res = null;
            }
        }

        return res;
    }

    /**
     * Keeps the first state, then each state whose location differs case-insensitively from the
     * last kept one or that is flagged for the map. For example, locations A, A, B, B with no
     * flags keep states 0 and 2, and the final swap turns that into states 0 and 3. A one-element
     * list comes back unchanged.
     */
    private ArrayList<ShipmentStateObject> filter(ArrayList<ShipmentStateObject> lst) {
        ArrayList<ShipmentStateObject> res = new ArrayList<ShipmentStateObject>();
        ShipmentStateObject tmp = lst.get(0);
        res.add(tmp);
        for (int i = 1; i < lst.size(); i++) {
            ShipmentStateObject s = lst.get(i);
            if (!s.getLocation().equalsIgnoreCase(tmp.getLocation()) || s.isDisplayOnMap()) {
                res.add(s);
                tmp = s;
            }
        }

        //Replace the last kept state with the final state of the list
        res.remove(res.size() - 1);
        res.add(lst.get(lst.size() - 1));
        return res;
    }
}
