/*
 * Shows one stored shipment, looked up on the application object by the reference value and folder
 * name passed in the intent extras. onCreate binds the views and button listeners, then
 * initializeView fills them from the shipment and decides which action buttons are visible.
 * Refresh starts an XMLStringTask through a new XMLStringTaskManager; onXMLStringTaskComplete
 * parses the returned XML, merges it into the same shipment object, saves its folder and redraws
 * through initializeView again. The map button hands the shipment to the application before
 * opening the map screen, and the mail button shares an HTML summary through a chooser.
 */
package com.belbefen.onetrack.gui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belbefen.onetrack.OneTrack;
import com.belbefen.onetrack.R;
import com.belbefen.onetrack.adapters.ShipmentStatesAdapter;
import com.belbefen.onetrack.core.listeners.OnXMLStringTaskCompleteListener;
import com.belbefen.onetrack.core.managers.XMLStringTaskManager;
import com.belbefen.onetrack.core.tasks.XMLStringTask;
import com.belbefen.onetrack.domains.ShipmentObject;
import com.belbefen.onetrack.enums.ShipmentFolder;
import com.belbefen.onetrack.enums.WebTask;
import com.belbefen.onetrack.services.XMLDataService;
import com.belbefen.onetrack.utils.ViewHelper;

public class DetailsActivity extends Activity implements OnXMLStringTaskCompleteListener {
    
    private OneTrack oneTrack;
    private Activity activity;
    
    private TextView shipmentState;
    private TextView shipmentDate;
    private TextView shipmentName;
    
    private TextView phaseCell;
    private TextView transportTimeCell;
    private TextView agentNameCell;
    private TextView packageTypeCell;
    private TextView consigneeCell;
    private TextView refValueCell;
    
    private ImageButton btnRefreshDetails;
    private ImageButton btnShowMap;
    private ImageButton btnSendMail;
    
    private ImageView shipmentStateIcon;
    
    private ListView statesListView;
    
    /**
     * Shipment being shown; the click listeners and the completion callback all use this one
     * instance, so a refresh updates it in place.
     */
    private ShipmentObject so;
    
    /**
     * Replaced on every refresh click, so only the newest manager is held here.
     */
    private XMLStringTaskManager manager;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.parcel_details);
        setTitle(getString(R.string.detailsTitle));
        
        oneTrack = (OneTrack)getApplication();
        activity = this;
        
        Bundle bundle = activity.getIntent().getExtras();
        String refValue = bundle.getString("refValue");
        // valueOf throws if the "folder" extra is missing or not one of the ShipmentFolder names,
        // so callers must always pass it.
        ShipmentFolder folder = ShipmentFolder.valueOf(bundle.getString("folder"));
        
        // This can be null; initializeView then hides the buttons and leaves the other views as
        // inflated.
        so = oneTrack.get(refValue, folder);
        
        phaseCell = (TextView)findViewById(R.id.phaseCell);
        transportTimeCell = (TextView)findViewById(R.id.transportTimeCell);
        agentNameCell = (TextView)findViewById(R.id.agentNameCell);
        packageTypeCell = (TextView)findViewById(R.id.packageTypeCell);
        consigneeCell = (TextView)findViewById(R.id.consigneeCell);
        refValueCell = (TextView)findViewById(R.id.refValueCell);
        
        shipmentState = (TextView)findViewById(R.id.shipmentState);
        shipmentDate = (TextView)findViewById(R.id.shipmentDate);
        shipmentName = (TextView)findViewById(R.id.shipmentName);
        
        shipmentStateIcon = (ImageView)findViewById(R.id.shipmentStateIcon);
        
        statesListView = (ListView)findViewById(R.id.statesListView);
        
        btnRefreshDetails = (ImageButton)findViewById(R.id.btnRefreshDetails);
        btnShowMap = (ImageButton)findViewById(R.id.btnShowMap);
        btnSendMail = (ImageButton)findViewById(R.id.btnSendMail);
        
        btnRefreshDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is passed both as context and as the task owner; it implements
                // OnXMLStringTaskCompleteListener, and the callback below consumes the result.
                manager = new XMLStringTaskManager(activity);
                manager.setupTask(new XMLStringTask(activity, WebTask.Search, so.getRefValue(), so.getAgent()));
            }
        });
        
        btnSendMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMailView();
            }
        });
        
        btnShowMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without locations only a toast is shown; otherwise the shipment goes to the
                // application object through setFoundedShipment rather than as an intent extra,
                // and the map screen is started.
                if(so.hasLocationsToShow()) {                    
                    oneTrack.setFoundedShipment(so);
                    Intent intent = new Intent(getBaseContext(), ParcelMapActivity.class);
                    startActivity(intent);
                } else {
                    Toast toast = Toast.makeText(activity, activity.getString(R.string.noLocationsFoundMsg), Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        });
        
        initializeView();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        
        // Devices above API level 8 (Froyo) get main_menu2, older ones main_menu.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.main_menu2, menu);
        } else {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.main_menu, menu);
        }
        
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for the four handled items; any other id is left to the base class.
        boolean returnValue = true;
        
        switch (item.getItemId()) {
            case R.id.mainItem:
                Intent goToMainActivity = new Intent(this, MainActivity.class);
                startActivity(goToMainActivity);
                break;                
            case R.id.searchItem:
                Intent goToSearchActivity = new Intent(this, SearchActivity.class);
                startActivity(goToSearchActivity);
                break;
            case R.id.faqItem:
                Intent goToFAQ = new Intent(getBaseContext(), WebActivity.class);
                // The "info" flag tells WebActivity which page to open: false for the FAQ item,
                // true for the info item.
                goToFAQ.putExtra("info", false);
                startActivity(goToFAQ);
                break;
            case R.id.infoItem:
                Intent goToInfo = new Intent(getBaseContext(), WebActivity.class);
                goToInfo.putExtra("info", true);
                startActivity(goToInfo);
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
        }
        
        return returnValue;
    }

    
    /**
     * Safe to call repeatedly: it is run at creation and again after each successful refresh,
     * resetting every field and visibility from the current shipment.
     */
    private void initializeView() {        
        if (so != null) {
            shipmentName.setText(so.getDisplayName());
            // Hides the name row when the shipment has an empty display name, so no blank line
            // appears.
            if (shipmentName.getText().length() > 0) {
                shipmentName.setVisibility(View.VISIBLE);
            } else {
                shipmentName.setVisibility(View.GONE);
            }
            
            shipmentStateIcon.setImageResource(ViewHelper.rowImageForShipmentState(so.getShipmentState()));
            
            phaseCell.setText(ViewHelper.phaseText(so.getPhase()));
            transportTimeCell.setText(so.getTransportTime());
            agentNameCell.setText(so.getAgentName());
            packageTypeCell.setText(so.getPackageType());
            consigneeCell.setText(so.getConsignee());
            refValueCell.setText(so.getRefValue());
            
            // A null state means the shipment was not found, so the not-found message is shown in
            // its place.
            String state = so.getState() == null ? getString(R.string.shipmentNotFoundMsg) : so.getState();
            shipmentState.setText(state);
            shipmentDate.setText(so.getShipmentDate());
            
            ShipmentStatesAdapter adapter = new ShipmentStatesAdapter(activity, so.getStates());
            statesListView.setAdapter(adapter);
            
            // Finished shipments cannot change any more, so the refresh button's parent container
            // is hidden rather than just the button.
            if(so.isFinal) {
                ((View) btnRefreshDetails.getParent()).setVisibility(View.GONE);
            } else {
                ((View) btnRefreshDetails.getParent()).setVisibility(View.VISIBLE);
            }
            
            // Mail and map only make sense for a found shipment; both containers are hidden
            // otherwise.
            if(so.isFound()) {
                ((View) btnSendMail.getParent()).setVisibility(View.VISIBLE);
                ((View) btnShowMap.getParent()).setVisibility(View.VISIBLE);
            } else {
                ((View) btnSendMail.getParent()).setVisibility(View.GONE);
                ((View) btnShowMap.getParent()).setVisibility(View.GONE);
            }
        } else {
            ((View) btnRefreshDetails.getParent()).setVisibility(View.GONE);
            ((View) btnSendMail.getParent()).setVisibility(View.GONE);
            ((View) btnShowMap.getParent()).setVisibility(View.GONE);
        }
    }

    @Override
    public void onXMLStringTaskComplete(XMLStringTask xmlStringTask) {
        // A null task is ignored, and a cancelled one only shows a toast.
        if(xmlStringTask != null) {
            if(xmlStringTask.isCancelled()) {
                Toast.makeText(this, getString(R.string.task_cancelled), Toast.LENGTH_LONG).show();
            } else {
                try {
                    // get() can throw; any exception, like a null result, ends in the same
                    // connection-error toast, leaving the shipment unchanged.
                    String result = xmlStringTask.get();
                    if(result != null) {
                        // The parsed copy is merged into the existing object instead of replacing
                        // it, so the stored list keeps its entry; the folder is then saved and the
                        // view redrawn.
                        ShipmentObject nso = XMLDataService.parseSingleSearchResult(result, so.getRefValue());
                        so.updateFromWeb(nso);
                        oneTrack.updateShipments(so.getFolder());
                        initializeView();
                    } else {
                        Toast.makeText(this, getString(R.string.connErrorMsg), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(this, getString(R.string.connErrorMsg), Toast.LENGTH_LONG).show();
                }
            }
        }
    }
    
    /**
     * The single-argument Html.fromHtml is deprecated on newer API levels, hence the suppression.
     */
    @SuppressWarnings("deprecation")
    private void loadMailView() {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);

        emailIntent.setType("text/html");

        // Subject and chooser title are fixed literals rather than string resources.
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Status der Sendung");
        emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(ViewHelper.getMailBody(so)));

        startActivity(Intent.createChooser(emailIntent, "Aktion auswählen"));
    }
}
