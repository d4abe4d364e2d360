/*
 * Shows details of the found shipment held by the application, filled once when the screen is
 * created. initializeView writes the name, state icon, phase, transport time, agent, package type,
 * consignee, reference, state text and date into their views, and hands the list of states to a
 * ShipmentStatesAdapter. The mail and map buttons appear only for a shipment marked as found; the
 * refresh button is always hidden here. Mail sends an HTML status body through an app chooser, and
 * map opens ParcelMapActivity. The options menu jumps to the main, search, FAQ and info screens.
 */
package com.belbefen.onetrack.gui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belbefen.onetrack.OneTrack;
import com.belbefen.onetrack.R;
import com.belbefen.onetrack.adapters.ShipmentStatesAdapter;
import com.belbefen.onetrack.domains.ShipmentObject;
import com.belbefen.onetrack.utils.ViewHelper;

public class SearchDetailsActivity extends Activity {

    private Activity activity;
    private ImageView shipmentStateIcon;
    private TextView phaseCell, transportTimeCell, agentNameCell, packageTypeCell, consigneeCell, refValueCell, shipmentState, shipmentDate, shipmentName;
    private ListView statesListView;
    /**
     * Visibility is switched on each button's parent view, not the button itself, so the whole
     * container around it shows or hides.
     */
    private ImageButton btnRefreshDetails, btnSendMail, btnShowMap;
    private OneTrack oneTrack;

    private ShipmentObject so;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.parcel_details);
        setTitle(getString(R.string.detailsTitle));

        oneTrack = (OneTrack) getApplication();
        activity = this;
        // so may be null. initializeView then fills nothing and hides the mail and map buttons.
        so = oneTrack.getFoundedShipment();

        phaseCell = (TextView) findViewById(R.id.phaseCell);
        transportTimeCell = (TextView) findViewById(R.id.transportTimeCell);
        agentNameCell = (TextView) findViewById(R.id.agentNameCell);
        packageTypeCell = (TextView) findViewById(R.id.packageTypeCell);
        consigneeCell = (TextView) findViewById(R.id.consigneeCell);
        refValueCell = (TextView) findViewById(R.id.refValueCell);
        shipmentState = (TextView) findViewById(R.id.shipmentState);
        shipmentDate = (TextView) findViewById(R.id.shipmentDate);
        shipmentName = (TextView) findViewById(R.id.shipmentName);
        shipmentStateIcon = (ImageView) findViewById(R.id.shipmentStateIcon);
        statesListView = (ListView) findViewById(R.id.statesListView);

        btnRefreshDetails = (ImageButton) findViewById(R.id.btnRefreshDetails);
        ((View) btnRefreshDetails.getParent()).setVisibility(View.GONE);
        btnShowMap = (ImageButton) findViewById(R.id.btnShowMap);
        btnSendMail = (ImageButton) findViewById(R.id.btnSendMail);

        btnSendMail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadMailView();
            }
        });

        btnShowMap.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent mapIntent = new Intent(getBaseContext(), ParcelMapActivity.class);
                // Starts with no extras.
                startActivity(mapIntent);
            }
        });

        // Called once, after the listeners are set. A later change to the found shipment shows
        // only when the screen is created again.
        initializeView();
    }

    private void initializeView() {
        if (so != null) {
            shipmentName.setText(so.getDisplayName());
            // A display name that is empty hides the name row, so no blank line is left in the
            // header.
            if (shipmentName.getText().length() > 0) {
                shipmentName.setVisibility(View.VISIBLE);
            } else {
                shipmentName.setVisibility(View.GONE);
            }
            // The state icon resource is chosen by ViewHelper from the shipment state.
            shipmentStateIcon.setImageResource(ViewHelper.rowImageForShipmentState(so.getShipmentState()));
            phaseCell.setText(ViewHelper.phaseText(so.getPhase()));
            transportTimeCell.setText(so.getTransportTime());
            agentNameCell.setText(so.getAgentName());
            packageTypeCell.setText(so.getPackageType());
            consigneeCell.setText(so.getConsignee());
            refValueCell.setText(so.getRefValue());

            String sState;
            // A null state shows the shipment-not-found message in place of an empty state text.
            if (so.getState() == null) {
                sState = getString(R.string.shipmentNotFoundMsg);
            } else {
                sState = so.getState();
            }

            shipmentState.setText(sState);
            shipmentDate.setText(so.getShipmentDate());

            // Built fresh on each initializeView from the shipment's own list of states.
            ShipmentStatesAdapter adapter = new ShipmentStatesAdapter(activity, so.getStates());
            statesListView.setAdapter(adapter);

            // Mail and map are offered only when isFound is true, so loadMailView is reached only
            // with a non-null shipment.
            if (so.isFound()) {
                ((View) btnSendMail.getParent()).setVisibility(View.VISIBLE);
                ((View) btnShowMap.getParent()).setVisibility(View.VISIBLE);
            } else {
                ((View) btnSendMail.getParent()).setVisibility(View.GONE);
                ((View) btnShowMap.getParent()).setVisibility(View.GONE);
            }
        } else {
            ((View) btnSendMail.getParent()).setVisibility(View.GONE);
            ((View) btnShowMap.getParent()).setVisibility(View.GONE);
        }
    }

    /**
     * The mail body is the HTML from ViewHelper for this shipment, turned into styled text by
     * Html.fromHtml. The text/html type lets the chooser offer apps that handle it.
     */
    private void loadMailView() {
        final Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/html");
        // Subject and chooser title are fixed literals, not resources, so they do not follow the
        // device language.
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Status der Sendung");
        emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(ViewHelper.getMailBody(so)));

        startActivity(Intent.createChooser(emailIntent, "Aktion auswählen"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Devices above FROYO (API 8) get main_menu2, older ones main_menu.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            getMenuInflater().inflate(R.menu.main_menu2, menu);
        } else {
            getMenuInflater().inflate(R.menu.main_menu, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item starts another screen and returns true. Unknown ids go to the
        // superclass. WebActivity gets "info" false for the FAQ item and true for the info item.
        switch (item.getItemId()) {

        case R.id.mainItem:
            startActivity(new Intent(this, MainActivity.class));
            break;
        case R.id.searchItem:
            startActivity(new Intent(this, SearchActivity.class));
            break;
        case R.id.faqItem:
            Intent faqIntent = new Intent(getBaseContext(), WebActivity.class);
            faqIntent.putExtra("info", false);
            startActivity(faqIntent);
            break;
        case R.id.infoItem:
            Intent infoIntent = new Intent(getBaseContext(), WebActivity.class);
            infoIntent.putExtra("info", true);
            startActivity(infoIntent);
            break;
        default:
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
