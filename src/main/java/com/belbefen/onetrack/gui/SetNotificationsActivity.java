/*
 * Shows and edits the notification settings for the shipment the application currently holds, then
 * either sends them to the web service or hands over to SaveNotificationActivity. onCreate pulls
 * the shipment and its settings object (nSet) from OneTrack and fills the form from nSet. The
 * checkbox listeners and the time and date dialogs write straight into nSet, and each change calls
 * checkDone to re-enable or disable Done. On Done, a saved shipment starts an XMLStringTask whose
 * reply arrives in onXMLStringTaskComplete, which attaches the settings to the shipment and closes
 * the activity. An unsaved shipment moves on to SaveNotificationActivity instead.
 */
package com.belbefen.onetrack.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belbefen.onetrack.OneTrack;
import com.belbefen.onetrack.R;
import com.belbefen.onetrack.core.listeners.OnXMLStringTaskCompleteListener;
import com.belbefen.onetrack.core.managers.XMLStringTaskManager;
import com.belbefen.onetrack.core.tasks.XMLStringTask;
import com.belbefen.onetrack.domains.AgentWebServiceResponse;
import com.belbefen.onetrack.domains.NotificationSettings;
import com.belbefen.onetrack.domains.ShipmentObject;
import com.belbefen.onetrack.enums.WebTask;
import com.belbefen.onetrack.services.XMLDataService;
import com.belbefen.onetrack.utils.CoreHelper;
import com.belbefen.onetrack.utils.DateHelper;
import com.belbefen.onetrack.utils.NotificationHelper;
import com.belbefen.onetrack.utils.ViewHelper;
import com.belbefen.onetrack.views.DateTimePicker;

import java.util.regex.Pattern;

/**
 * This Activity will launch when the user wants to enter the Settings for the
 * Tracking Notifications.
 */
public class SetNotificationsActivity extends Activity implements
		OnXMLStringTaskCompleteListener {

	private static final String TAG = "UpdateNotificationsActivity";

	/** The Activity */
	private Activity activity;

	/** The root application, linked for global operations */
	private OneTrack oneTrack;

	// Components
	private Button btnCancel;
	private Button btnDone;
	private CheckBox cbMail;
	private CheckBox cbOnDeliveredOK;
	private CheckBox cbOnFinalNotDeliveredOK;
	private CheckBox cbOnLastTransportStatusChange;
	private CheckBox cbOnOutForDelivery;
	private CheckBox cbPush;
	/**
	 * Shown or hidden together with svSettings by setSettingsPartVisible, depending on the push
	 * and mail checkboxes.
	 */
	private LinearLayout llMailFields;
	private LinearLayout svSettings;
	private TextView tvMailAddress;
	private TextView tvOnNoTransportStatusChangeMinutes;
	private TextView tvOnNotDeliveredOKMinutes;
	private TextView tvOnNotOutForDeliveryAt;
	private TextView lbOnNoTransportStatusChangeMinutes;
	private TextView lbOnNotDeliveredOKMinutes;
	private TextView lbOnNotOutForDeliveryAt;

	private AutoCompleteTextView actvMail;
	/**
	 * Confirmation field; checkMail requires its text to equal actvMail exactly.
	 */
	private AutoCompleteTextView actvMail2;

	/** Text Adapter */
	private ArrayAdapter<String> adapter;

	/** e-Mail Pattern */
	private Pattern EMAIL_ADDRESS_PATTERN = Pattern
			.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");													

	/** Request code for Mails */
	private int PICK_MAIL;

	// Logic
	private ShipmentObject so;
	/**
	 * Settings being edited. The listeners, dialogs and checkMail write into it, and checkDone
	 * reads its validity.
	 */
	private NotificationSettings nSet;
	private XMLStringTaskManager manager;

	/** Arrays for the Timespan*/
	private int spans[] = { -1, 360, 720, 1440, 2160, 2880, 4320 };
	/**
	 * Labels for spans at the same index. Index 2 pairs 720 minutes with "12 Std.", and index 0
	 * pairs the -1 unset marker with the ellipsis.
	 */
	private String spans2[] = { "...", "6 Std.", "12 Std.", "24 Std.",
			"36 Std.", "48 Std.", "72 Std." };
	
	

	// ===============================================================================
	//
	// On Create
	//
	// ===============================================================================

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		oneTrack = (OneTrack) getApplication();
		setContentView(R.layout.set_notifications);
		setTitle(getString(R.string.notificationTitle));

		// Load the Components
		btnDone = (Button) findViewById(R.id.btnNSDone);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		cbOnOutForDelivery = (CheckBox) findViewById(R.id.cbOnOutForDelivery);
		cbOnDeliveredOK = (CheckBox) findViewById(R.id.cbOnDeliveredOK);
		cbOnLastTransportStatusChange = (CheckBox) findViewById(R.id.cbOnLastTransportStatusChange);
		cbOnFinalNotDeliveredOK = (CheckBox) findViewById(R.id.cbOnFinalNotDeliveredOK);
		cbPush = (CheckBox) findViewById(R.id.cbPush);
		cbMail = (CheckBox) findViewById(R.id.cbMail);
		svSettings = (LinearLayout) findViewById(R.id.svSettings);
		llMailFields = (LinearLayout) findViewById(R.id.llMailFields);
		tvOnNoTransportStatusChangeMinutes = (TextView) findViewById(R.id.tvOnNoTransportStatusChangeMinutes);
		tvOnNotDeliveredOKMinutes = (TextView) findViewById(R.id.tvOnNotDeliveredOKMinutes);
		tvOnNotOutForDeliveryAt = (TextView) findViewById(R.id.tvOnNotOutForDeliveryAt);
		lbOnNoTransportStatusChangeMinutes = (TextView) findViewById(R.id.lbOnNoTransportStatusChangeMinutes);
		lbOnNotDeliveredOKMinutes = (TextView) findViewById(R.id.lbOnNotDeliveredOKMinutes);
		lbOnNotOutForDeliveryAt = (TextView) findViewById(R.id.lbOnNotOutForDeliveryAt);
		tvMailAddress = (TextView) findViewById(R.id.tvMailAddress);
		actvMail = (AutoCompleteTextView) findViewById(R.id.actvMail);
		actvMail2 = (AutoCompleteTextView) findViewById(R.id.actvMail2);
		adapter = new ArrayAdapter<String>(this, R.layout.dropdown_cell,
				CoreHelper.getMails(activity));

		actvMail.setAdapter(adapter);
		
		// Get the Shipment & Settings
		so = oneTrack.getFoundedShipment();
		nSet = oneTrack.getActiveKCNSettings();
		// The settings are stamped with the shipment's reference, display name and agent, so the
		// request built on Done refers to this shipment.
		nSet.setMainSearchKey(so.getRefValue());
		nSet.setUserRemark(so.getDisplayName());
		nSet.setDataSourceCode(so.getAgent());
		
		// Fields are filled before setListeners runs, so the setChecked calls fire no change
		// listeners. checkDone then sets the Done state once explicitly.
		initializeFields();
		setListeners();
		checkDone();
	}

	// ===============================================================================
	//
	// Initialize Fields
	//
	// ===============================================================================

	/** Initialize Activity Fields with default values. */
	private void initializeFields() {
		
		cbOnOutForDelivery.setChecked(nSet.isOnOutForDelivery());
		cbOnDeliveredOK.setChecked(nSet.isOnDeliveredOK());
		cbOnLastTransportStatusChange.setChecked(nSet.isOnLastTransportStatusChange());
		cbOnFinalNotDeliveredOK.setChecked(nSet.isOnFinalNotDeliveredOK());
		actvMail.setText(nSet.getEmail());
		actvMail2.setText(nSet.getEmail());
		
		// -1 marks an unset span and shows the ellipsis. Other values are minutes shown as whole
		// hours: 2160 becomes "36", and 90 becomes "1" through integer division.
		if(nSet.getOnNoTransportStatusChangeMinutes() != -1)
		{
			tvOnNoTransportStatusChangeMinutes.setText(Integer.toString(nSet.getOnNoTransportStatusChangeMinutes()/60));
		} else 
		{
			tvOnNoTransportStatusChangeMinutes.setText(getString(R.string.tvEllipsisTitle));
		}
		
		if(nSet.getOnNotDeliveredOKMinutes() != -1)
		{
			tvOnNotDeliveredOKMinutes.setText(Integer.toString(nSet.getOnNotDeliveredOKMinutes()/60));
		} else 
		{
			tvOnNotDeliveredOKMinutes.setText(getString(R.string.tvEllipsisTitle));
		}
		
		// A null date is the unset state; the Reset button in showDateTimeDialog writes the same
		// null.
		if(nSet.getOnNotOutForDeliveryAt() != null)
		{
			tvOnNotOutForDeliveryAt.setText(DateHelper.dateToString(nSet.getOnNotOutForDeliveryAt()));
		} else 
		{
			tvOnNotOutForDeliveryAt.setText(getString(R.string.tvEllipsisTitle));
		}
		
	}

	// ===============================================================================
	//
	// On Activity Result
	//
	// ===============================================================================

	/**
	 * Executes the necessary instructions on particular Result.
	 * 
	 * @param requestCode
	 *            the Request Code
	 * @param resultCode
	 *            the Result Code
	 * @param data
	 *            the Data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Shows the stored address and makes it the application's default mail address; nSet's
		// email itself is not changed here.
		if (requestCode == PICK_MAIL) {
			tvMailAddress.setText(nSet.getEmail());
			oneTrack.setDefaultAddress(nSet.getEmail()); // sets the default
			// address
			// to the settings
		}
	}

	// ===============================================================================
	//
	// Listeners
	//
	// ===============================================================================

	/** Set all Listeners. */
	private void setListeners() {

		actvMail.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v,
					int position, long arg3) {
				// Copying the chosen suggestion into the confirmation field makes both texts
				// equal, so checkMail's equality test passes for a picked address.
				actvMail2.setText(adapter.getItem(position));
			}
		});
		
		btnDone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With mail unchecked no address check runs, and nSet keeps whatever email it
				// already had, which still becomes the default address.
				if (!cbMail.isChecked() || checkMail()) {
					oneTrack.setDefaultAddress(nSet.getEmail()); // sets the default
																	// address
																	// to the settings															
																	
					/** Set the Results for Data Inquiry */
					if (so.isSaved) { // if saved save the new Notification Settings
						// A new manager is built on each press. onXMLStringTaskComplete handles
						// the finished task and closes the activity only on success.
						manager = new XMLStringTaskManager(activity);
						manager.setupTask(new XMLStringTask(activity, WebTask.CommissionSearch,
								NotificationHelper.commissionSearchPattern(nSet)));
						
					} else {
						// Unsaved shipments go on to SaveNotificationActivity instead. No extras
						// are put in the intent, and this activity closes at once.
						Intent intent = new Intent(getBaseContext(), SaveNotificationActivity.class);
						startActivity(intent);
						activity.finish(); // close the actual activity
					}
				}
			}
		});

		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish(); // close the actual activity
			}
		});

		cbOnOutForDelivery
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Each event checkbox writes straight into nSet and rechecks, since
						// nSet.isValid decides whether Done is enabled.
						nSet.setOnOutForDelivery(isChecked);
						checkDone();
					}
				});

		cbOnDeliveredOK
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						nSet.setOnDeliveredOK(isChecked);
						checkDone();
					}
				});
		
		cbOnLastTransportStatusChange
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						nSet.setOnLastTransportStatusChange(isChecked);
						checkDone();
					}
				});
		
		cbOnFinalNotDeliveredOK
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						nSet.setOnFinalNotDeliveredOK(isChecked);
						checkDone();
					}
				});
		
		cbMail.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The mail and push checkboxes are not stored in nSet. They only switch which
				// parts show and feed the Done condition in checkDone.
				setSettingsPartVisible();
			}
		});

		cbPush.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				setSettingsPartVisible();
			}
		});
		
		lbOnNoTransportStatusChangeMinutes
		.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// 0 selects the no-status-change span and 1 the not-delivered span in
				// showTimeSpanDialog.
				showTimeSpanDialog(0);
			}
		});
		
		lbOnNotDeliveredOKMinutes
		.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				showTimeSpanDialog(1);
			}
		});
		
		lbOnNotOutForDeliveryAt
		.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				showDateTimeDialog();
			}
		});
		
		
	}
	
	/** Show a dialog to pick a timespan for the given setting (0 or 1). */
	private void showTimeSpanDialog(final int wich)
	{
		// Nothing is preselected (-1). The picked item index is used directly into spans and
		// spans2, so the timespan resource must list the same choices in the same order and no
		// more than seven.
		CharSequence[] items = getResources().getTextArray(R.array.timespan);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(getString(R.string.mbSetTimeSpanTitle));
		builder.setSingleChoiceItems(items, -1,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						// Any other value of wich only dismisses the dialog and rechecks, without
						// storing anything.
						dialog.dismiss();
						if(wich == 0)
						{
							// Stores minutes but shows the label. For example, item 3 gives 1440
							// and "24 Std.", while item 0 stores -1, the unset marker.
							tvOnNoTransportStatusChangeMinutes.setText(spans2[item]);
							nSet.setOnNoTransportStatusChangeMinutes(spans[item]);							
						}
						if(wich == 1)
						{
							tvOnNotDeliveredOKMinutes.setText(spans2[item]);
							nSet.setOnNotDeliveredOKMinutes(spans[item]);
						}
						checkDone();					
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/** Show DateTime Dialog */
	private void showDateTimeDialog()
	{

		final Dialog mDateTimeDialog = new Dialog(this);
		final RelativeLayout mDateTimeDialogView = (RelativeLayout) getLayoutInflater().inflate(R.layout.date_time_dialog, null);
		final DateTimePicker mDateTimePicker = (DateTimePicker) mDateTimeDialogView.findViewById(R.id.DateTimePicker);
		mDateTimePicker.setIs24HourView(true);
		
		// Set Date/Time
		Button SetDateTime;
		SetDateTime = (Button) mDateTimeDialogView.findViewById(R.id.SetDateTime);		
		SetDateTime.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {				
				// Focus is cleared so any picker field still being edited gives it up before get
				// reads the value.
				mDateTimePicker.clearFocus();
				nSet.setOnNotOutForDeliveryAt(mDateTimePicker.get());
				tvOnNotOutForDeliveryAt.setText(DateHelper.dateToString(nSet.getOnNotOutForDeliveryAt()));
				checkDone();
				mDateTimeDialog.dismiss();					
				
			}
		});

		// Cancel Dialog
		Button cancelDialog;
		cancelDialog = (Button) mDateTimeDialogView.findViewById(R.id.CancelDialog);		
		cancelDialog.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {			
				// Cancel leaves nSet and the shown date unchanged.
				mDateTimeDialog.cancel();	
			}
		});
		
		// Reset Date/Time
		Button resetDialog;
		resetDialog = (Button) mDateTimeDialogView.findViewById(R.id.ResetDateTime);		
		resetDialog.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {								
				mDateTimePicker.clearFocus();
				// Reset stores null, the same unset state initializeFields shows as the ellipsis.
				nSet.setOnNotOutForDeliveryAt(null);
				tvOnNotOutForDeliveryAt.setText(getString(R.string.tvEllipsisTitle));
				checkDone();
				mDateTimeDialog.dismiss();	
			}
		});
		
		// The no-title feature has to be requested before setContentView, because Android rejects
		// window features once content is set.
		mDateTimeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDateTimeDialog.setContentView(mDateTimeDialogView);
		mDateTimeDialog.show();
	}
	
	private void setSettingsPartVisible() {

		// The four checks cover every push and mail combination exactly once. Settings show if
		// either is on, and mail fields show only when mail is on.
		if (!cbPush.isChecked() && !cbMail.isChecked()) {

			// Push & Mail off
			ViewHelper.hideView(svSettings);
			ViewHelper.hideView(llMailFields);
		}

		if (!cbPush.isChecked() && cbMail.isChecked()) {
			// Mail on
			ViewHelper.displayView(llMailFields);
			ViewHelper.displayView(svSettings);
		}

		if (cbPush.isChecked() && !cbMail.isChecked()) {

			// Push on
			ViewHelper.hideView(llMailFields);
			ViewHelper.displayView(svSettings);
		}

		if (cbPush.isChecked() && cbMail.isChecked()) { // Both on.
			ViewHelper.displayView(llMailFields);
			ViewHelper.displayView(svSettings);
		}
		// Visibility changes alter the Done condition, since checkDone also reads both checkboxes.
		checkDone();

	}

	/** Check if the Settings are completed. */
	private void checkDone() {		
		
		// Done ends up enabled only when nSet.isValid holds and at least one of push or mail is
		// checked.
		btnDone.setEnabled(nSet.isValid());		
		if (!cbPush.isChecked() && !cbMail.isChecked()) {
			btnDone.setEnabled(false);
		}

		int textColor;
		// The text colour reads the state just set, so it must follow the enable steps: white when
		// enabled, light gray when not.
		textColor = (btnDone.isEnabled()) ?
				getResources().getColor(R.color.whiteColor) :
				getResources().getColor(R.color.lightGrayColor);
		btnDone.setTextColor(textColor);
	}

	/** Check if the e-Mail Addresses are equal in both fields. */
	private boolean checkMail() {
		String e1;
		String e2;

		e1 = actvMail.getText().toString();
		e2 = actvMail2.getText().toString();

		if (EMAIL_ADDRESS_PATTERN.matcher(e1).matches()) { // Check valid or not
			// Equality is exact and case-sensitive, so a trailing space in one field fails. The
			// address is written into nSet only when both checks pass.
			if (e1.equals(e2)) {// Check equal or not
				nSet.setEmail(actvMail.getText().toString());
				return true;
			} else {
				showToast(activity.getString(R.string.addressesNotEqalText));
				return false;
			}
		} else {
			showToast(activity.getString(R.string.invalidMailText));
		}
		return false;

	}

	/**
	 * Show a Toast on the Device.
	 * 
	 * @param txt
	 *            the Text
	 */
	private void showToast(String txt) {
		Toast toast = Toast.makeText(activity, txt, Toast.LENGTH_LONG);
		// Placed at the top of the screen with a 120 pixel vertical offset.
		toast.setGravity(Gravity.TOP, 0, 120);
		toast.show();
	}
	
	// ===============================================================================
	//
	// On Processing Complete
	//
	// ===============================================================================
	
	@Override
	public void onXMLStringTaskComplete(XMLStringTask task) {

		// A null task is ignored, leaving the activity open with no message.
		if (task != null) {
			if (task.isCancelled()) {
				Toast.makeText(this, getString(R.string.task_cancelled),
						Toast.LENGTH_LONG).show();
			} else {
				try {

					// get returns the task's result string and throws if the task failed. Any
					// exception from here on, including from parsing, ends in the connection error
					// toast and a log entry.
					String result = task.get();

					// The response maps shipment references to request ids. A null response leaves
					// the activity open with an error toast, so the user can press Done again.
					AgentWebServiceResponse awr = XMLDataService.getRequestId(
							result, so.getRefValue());
					if (awr != null) {
						oneTrack.setNotificationsObject(awr);
						// If the map has no entry for this reference, the request id becomes null.
						nSet.setRequestId(awr.getMap().get(
								so.getRefValue()));
						// The shipment gets a fresh NotificationSettings filled through update
						// from nSet, rather than holding nSet itself.
						so.setNotification(new NotificationSettings());
						so.getNotification().update(nSet);

						if (so.isSaved) { // Update the List
							// Only saved shipments have their folder's list refreshed before the
							// activity closes.
							oneTrack.updateShipments(so.getFolder());
						}
						activity.finish(); // close the actual activity
					} else {
						Toast.makeText(this,
								getString(R.string.notificationErrorMsg),
								Toast.LENGTH_LONG).show();
					}

				} catch (Exception e) {
					Log.e(TAG, e.toString());
					Toast.makeText(this, getString(R.string.connErrorMsg),
							Toast.LENGTH_LONG).show();
				}

			}
		}

	}	

}
