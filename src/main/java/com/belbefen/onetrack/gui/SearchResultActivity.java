/*
 * Shows the result of a shipment search that is held on the application object, and lets the user
 * move on to related screens. onCreate caches the views and wires three rows to start the details,
 * save and notification screens, then fills the views. onRestart fills them again, so the screen
 * shows current state when the user comes back to it. fillFields reads the found shipment and the
 * notification quota from OneTrack, and sets the text, which rows are visible, and the look of the
 * notification row. The options menu picks one of two menu resources by platform version and
 * starts the matching screen for each item.
 */
package com.belbefen.onetrack.gui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.belbefen.onetrack.OneTrack;
import com.belbefen.onetrack.R;
import com.belbefen.onetrack.domains.ShipmentObject;
import com.belbefen.onetrack.enums.ShipmentState;
import com.belbefen.onetrack.utils.ViewHelper;

public class SearchResultActivity extends Activity {
	
	private TextView phaseCell, transportTimeCell, agentNameCell,
	packageTypeCell, consigneeCell, refValueCell;
	
	private OneTrack oneTrack;
	private TableRow rowDetails, rowSave, rowNotification;
	private TextView shipmentState, shipmentDate;
	private ImageView shipmentStateIcon;
	private TextView tvDetailsSeparator;
	private TextView tvSaveSeparator;
	private TextView tvNotificationSeparator;
	private TextView counterLabel;
	private TextView tvNotificationTitle;
	private ImageView ivPush;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_result);
		setTitle(getString(R.string.searchResultTitle));
		
		// The cast works only if OneTrack is the application class. It holds the found shipment
		// and the notifications object that fillFields reads.
		oneTrack = (OneTrack)getApplication();
		
		phaseCell = (TextView)findViewById(R.id.phaseCell);
		transportTimeCell = (TextView)findViewById(R.id.transportTimeCell);
		agentNameCell = (TextView)findViewById(R.id.agentNameCell);
		packageTypeCell = (TextView)findViewById(R.id.packageTypeCell);
		consigneeCell = (TextView)findViewById(R.id.consigneeCell);
		refValueCell = (TextView)findViewById(R.id.refValueCell);
		
		this.shipmentState = (TextView)findViewById(R.id.shipmentState);
		this.shipmentDate = (TextView)findViewById(R.id.shipmentDate);
		this.shipmentStateIcon = (ImageView)findViewById(R.id.shipmentStateIcon);
		
		this.rowDetails = (TableRow)findViewById(R.id.rowDetails);
		this.tvDetailsSeparator = (TextView)findViewById(R.id.tvDetailsSeparator);
		
		this.rowSave = (TableRow)findViewById(R.id.rowSave);
		this.rowNotification = (TableRow)findViewById(R.id.rowNotification);
		this.tvSaveSeparator = (TextView)findViewById(R.id.tvSaveSeparator);
		this.tvNotificationSeparator = (TextView)findViewById(R.id.tvNotificationSeparator);
		this.tvNotificationTitle = (TextView)findViewById(R.id.tvNotificationTitle);
		
		
		
		this.ivPush = (ImageView)findViewById(R.id.ivPush);
		
		
		this.counterLabel = (TextView)findViewById(R.id.counterLabel);
		

		// Each of the three row listeners builds an intent with only a target class and no extras.
		rowDetails.setOnClickListener(new View.OnClickListener() {		
			public void onClick(View v) {
				Intent intent = new Intent(getBaseContext(), SearchDetailsActivity.class);
					startActivity(intent);
			}
		});
		
		rowSave.setOnClickListener(new View.OnClickListener() {		
			public void onClick(View v) {
					Intent intent = new Intent(getBaseContext(), SaveSearchActivity.class);
					startActivity(intent);
			}
		});
		
		rowNotification.setOnClickListener(new View.OnClickListener() {		
			public void onClick(View v) {
					Intent intent = new Intent(getBaseContext(), SetNotificationsActivity.class);
					startActivity(intent);
			}
		});
		
		// This call must come after every findViewById above, because fillFields writes to all of
		// the cached views.
		fillFields();
	}
	
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// onRestart runs only when the activity returns from the stopped state. The first fill
		// happens in onCreate, so the fields are not filled twice on launch.
		fillFields();
	}
	
	private void fillFields() {
		// When no shipment is stored, nothing is written, and the layout keeps its default text
		// and visibility.
		ShipmentObject so = oneTrack.getFoundedShipment();
		if (so != null) {
			this.shipmentStateIcon.setImageResource(ViewHelper.rowImageForShipmentState(so.getShipmentState()));
			phaseCell.setText(ViewHelper.phaseText(so.getPhase()));		
			transportTimeCell.setText(so.getTransportTime());
			agentNameCell.setText(so.getAgentName());
			packageTypeCell.setText(so.getPackageType());
			consigneeCell.setText(so.getConsignee());
			refValueCell.setText(so.getRefValue());
			// A null state is shown as the not-found message, so the state line is never blank.
			String state = (so.getState() == null)?getString(R.string.shipmentNotFoundMsg):so.getState();
			this.shipmentState.setText(state);
			this.shipmentDate.setText(so.getShipmentDate());
			// The counter text comes from the shared notifications object, not from the shipment.
			this.counterLabel.setText(oneTrack.getNotificationsObject().getTextLeft());
			
			// The details row and its separator are shown only for a shipment that was found.
			if (so.isFound()){
				this.rowDetails.setVisibility(TableRow.VISIBLE);
				this.tvDetailsSeparator.setVisibility(TextView.VISIBLE);
			} else {
				this.rowDetails.setVisibility(TableRow.GONE);
				this.tvDetailsSeparator.setVisibility(TextView.GONE);
			}
			
			// The save row is hidden once the shipment's isSaved field is true. The field is read
			// directly, not through a getter.
			if (so.isSaved){
				  rowSave.setVisibility(TableRow.GONE);
				  tvSaveSeparator.setVisibility(TextView.GONE);
			} else {
				this.rowSave.setVisibility(TableRow.VISIBLE);
				tvSaveSeparator.setVisibility(TextView.VISIBLE);
			}
			
			// The row is shown only when both conditions hold. For example, a delivered shipment
			// with no notification still hides the row, and so does an undelivered one that
			// already has a notification.
			if (so.getNotification() == null && so.getShipmentState() != ShipmentState.DeliveredState){
				rowNotification.setVisibility(TableRow.VISIBLE);
				tvNotificationSeparator.setVisibility(TextView.VISIBLE);
			}
			else {
				rowNotification.setVisibility(TableRow.GONE);
				tvNotificationSeparator.setVisibility(TextView.GONE);
			}
			// Grey out the notification row once the notification limit is used up
			if (oneTrack.getNotificationsObject().isLimitReached()){
				// This runs whether or not the row is visible, so its enabled flag and colours
				// always match the quota.
				rowNotification.setEnabled(false);
				tvNotificationTitle.setTextColor(getResources().getColor(R.color.lightGrayColor));
				ViewHelper.setImage(ivPush, "push_");
			}
			else{
				rowNotification.setEnabled(true);
				tvNotificationTitle.setTextColor(Color.BLACK);
				ViewHelper.setImage(ivPush, "push");
			}
		}
	}
	
	
	
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		// SDK_INT above FROYO (API 8) means API 9 and newer get main_menu2. FROYO itself and older
		// get main_menu.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO){
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.main_menu2, menu);
		} else{
		
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.main_menu, menu);
		}
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
	
		
	    switch (item.getItemId()) {
	    case R.id.mainItem:
	    		Intent intentHome = new Intent(this, MainActivity.class);
	    		startActivity(intentHome);
	    	return true;
	    	
	    case R.id.searchItem:
	    	Intent intentSearch = new Intent(this, SearchActivity.class);
    		startActivity(intentSearch);
	    	return true;
	    	
	    case R.id.faqItem:
    		Intent faqIntent = new Intent(getBaseContext(), WebActivity.class);
    		// Both web items open WebActivity and differ only in the boolean "info" extra: false
    		// for the FAQ item, true for the info item.
    		faqIntent.putExtra("info",false);
			startActivity(faqIntent);
	    	return true;
	    	
	    case R.id.infoItem:
    		Intent infoIntent = new Intent(getBaseContext(), WebActivity.class);
    		infoIntent.putExtra("info",true);
			startActivity(infoIntent);
    		return true;
    		
	    default:
	        // Ids not handled here go to the superclass, which returns false by default.
	        return super.onOptionsItemSelected(item);
	    }
	}
	
}
