/*
 * Saves the shipment found by the last search into the incoming or outgoing folder, but only after
 * commissioning a notification search for it on the web service. onCreate takes the found shipment
 * and the active notification settings from the application, keys the settings to the shipment's
 * reference and wires the buttons. A folder button records the display name and folder, then
 * starts a CommissionSearch task whose pattern is built from those settings. When the task
 * completes, the response's request id goes into the settings, the shipment gets its own settings
 * object updated from them, and only then is the shipment created in the chosen folder and the
 * screen closed.
 */
package com.belbefen.onetrack.gui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.belbefen.onetrack.OneTrack;
import com.belbefen.onetrack.R;
import com.belbefen.onetrack.core.listeners.OnXMLStringTaskCompleteListener;
import com.belbefen.onetrack.core.managers.XMLStringTaskManager;
import com.belbefen.onetrack.core.tasks.XMLStringTask;
import com.belbefen.onetrack.domains.AgentWebServiceResponse;
import com.belbefen.onetrack.domains.NotificationSettings;
import com.belbefen.onetrack.domains.ShipmentObject;
import com.belbefen.onetrack.enums.ShipmentFolder;
import com.belbefen.onetrack.enums.WebTask;
import com.belbefen.onetrack.services.XMLDataService;
import com.belbefen.onetrack.utils.NotificationHelper;
import com.belbefen.onetrack.views.ClearableEditText;

public class SaveNotificationActivity extends Activity implements OnXMLStringTaskCompleteListener {

    /**
     * Holds this activity so the anonymous listeners below can pass it to the task manager and
     * task, where a bare this would mean the listener.
     */
    private Activity activity;
    private Button btnIncomingFolder, btnOutgoingFolder, btnDontSave;
    private OneTrack oneTrack;
    private ClearableEditText displayNameField;
    private ShipmentObject so;
    /**
     * Replaced with a new manager on every folder click, so each click starts its own task.
     */
    private XMLStringTaskManager manager;
    private NotificationSettings nSet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.save);
        setTitle(getString(R.string.searchSaveTitle));

        oneTrack = (OneTrack) getApplication();
        activity = this;
        // onCreate needs a found shipment here, because its reference is read straight away.
        so = oneTrack.getFoundedShipment();
        nSet = oneTrack.getActiveKCNSettings();
        // nSet is the application's active settings object; the shipment gets its own copy once
        // the search is commissioned. Here it is keyed to this shipment's reference so the search
        // pattern built on click refers to it.
        nSet.setMainSearchKey(so.getRefValue());

        btnIncomingFolder = (Button) findViewById(R.id.btnIncomingFolder);
        btnOutgoingFolder = (Button) findViewById(R.id.btnOutgoingFolder);
        btnDontSave = (Button) findViewById(R.id.btnDontSave);
        displayNameField = (ClearableEditText) findViewById(R.id.displayNameField);

        btnIncomingFolder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Runs first because it writes the user remark into nSet, which must be in place
                // before the search pattern is built from nSet.
                setDisplayName();
                // The folder is only remembered here. The shipment is created later, when the task
                // completes, from so.getFolder().
                so.setFolder(ShipmentFolder.Incoming);

                manager = new XMLStringTaskManager(activity);
                // The task's result comes back through onXMLStringTaskComplete in this activity.
                manager.setupTask(new XMLStringTask(activity, WebTask.CommissionSearch, NotificationHelper.commissionSearchPattern(nSet)));
            }
        });

        btnOutgoingFolder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setDisplayName();
                so.setFolder(ShipmentFolder.Outgoing);

                manager = new XMLStringTaskManager(activity);
                manager.setupTask(new XMLStringTask(activity, WebTask.CommissionSearch, NotificationHelper.commissionSearchPattern(nSet)));
            }
        });

        btnDontSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes without saving, though nSet's main search key set in onCreate stays
                // changed.
                activity.finish();
            }
        });

        displayNameField.getEditText().setOnKeyListener(new View.OnKeyListener() {

            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean completed = false;

                // Reacts only to the key-down of Enter, so one press is handled once. Returning
                // true consumes it. Enter only records the name; nothing is saved until a folder
                // is chosen.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    setDisplayName();
                    completed = true;
                }

                return completed;
            }
        });
    }

    /**
     * Called when the XML string task did complete
     */
    @Override
    public void onXMLStringTaskComplete(XMLStringTask task) {
        // A null task is ignored, with no message.
        if (task == null) return;

        if (task.isCancelled()) {
            Toast.makeText(this, getString(R.string.task_cancelled), Toast.LENGTH_LONG).show();
        } else {
            try {
                // get can throw when the task failed. Any exception in this block lands in the
                // catch below and shows the connection error.
                String xml = task.get();
                // The response is parsed for this shipment's reference, the same key used below to
                // look up the request id in the response map.
                AgentWebServiceResponse awsResponse = XMLDataService.getRequestId(xml, this.so.getRefValue());

                if(awsResponse != null) {
                    oneTrack.setNotificationsObject(awsResponse);
                    // The request id must be set on nSet before the update below so that the
                    // shipment's own settings carry it.
                    nSet.setRequestId(awsResponse.getMap().get(so.getRefValue()));
                    so.setNotification(new NotificationSettings());
                    so.getNotification().update(nSet);
                    // Created last, so the shipment is saved with its name, folder and
                    // notification settings already set.
                    oneTrack.createShipment(so.getFolder());

                    activity.finish();
                } else {
                    // A null response leaves the screen open, so the user can pick a folder again
                    // to retry.
                    Toast.makeText(this, getString(R.string.notificationErrorMsg), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                Toast.makeText(this, getString(R.string.connErrorMsg), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * An empty field falls back to the reference: with no text and reference ABC12345, both the
     * display name and the user remark become ABC12345.
     */
    private void setDisplayName() {
        if (displayNameField.getText().length() > 0) {
            oneTrack.getFoundedShipment().setDisplayName(displayNameField.getText());
        } else {
            oneTrack.getFoundedShipment().setDisplayName(oneTrack.getFoundedShipment().getRefValue());
        }

        nSet.setUserRemark(oneTrack.getFoundedShipment().getDisplayName());
    }

}
