/*
 * Lets the user edit when and how they are notified about a single tracked shipment, and then
 * sends the change to a web service. onCreate finds the shipment from the intent extras and loads
 * its NotificationSettings into nSet. The checkboxes, the time-span picker and the date-time
 * picker write straight into nSet, and each change re-runs checkDone to gate the Done button. Done
 * checks the mail fields if mail is enabled and starts one XMLStringTask that carries both the new
 * and the old pattern. onXMLStringTaskComplete stores the returned request id on the shipment and
 * closes the screen on success.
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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.belbefen.onetrack.enums.ShipmentFolder;
import com.belbefen.onetrack.enums.WebTask;
import com.belbefen.onetrack.services.XMLDataService;
import com.belbefen.onetrack.utils.CoreHelper;
import com.belbefen.onetrack.utils.DateHelper;
import com.belbefen.onetrack.utils.NotificationHelper;
import com.belbefen.onetrack.utils.ViewHelper;
import com.belbefen.onetrack.views.DateTimePicker;

import java.util.regex.Pattern;

/**
 * Acts as its own completion listener, so the reply to the task started by Done comes back to
 * onXMLStringTaskComplete in this same instance.
 */
public class UpdateNotificationsActivity extends Activity implements OnXMLStringTaskCompleteListener {

	private final static String TAG = "UpdateNotificationsActivity";
	
	/**
	 * Holds this activity so the anonymous listeners can pass it where a context is needed.
	 */
	private Activity activity;
	private OneTrack oneTrack;
	private XMLStringTaskManager manager;

	private Button btnDone;
	private Button btnCancel;

	private CheckBox cbOnOutForDelivery;
	private CheckBox cbOnDeliveredOK;
	private CheckBox cbOnLastTransportStatusChange;
	private CheckBox cbOnFinalNotDeliveredOK;
	private CheckBox cbPush;
	private CheckBox cbMail;
	private LinearLayout svSettings;

	private TextView tvOnNoTransportStatusChangeMinutes;
	private TextView tvOnNotDeliveredOKMinutes;
	private TextView tvOnNotOutForDeliveryAt;

	private TextView lbOnNoTransportStatusChangeMinutes;
	private TextView lbOnNotDeliveredOKMinutes;
	private TextView lbOnNotOutForDeliveryAt;

	private TextView tvMailAddress;
	
	private LinearLayout llMailFields;
	private AutoCompleteTextView actvMail;
	private AutoCompleteTextView actvMail2;
	
	/**
	 * Holds the suggestions from CoreHelper.getMails. It is attached only to the first mail field,
	 * and picking an item copies it into the second field.
	 */
	private ArrayAdapter<String> adapter;
	
	private Pattern EMAIL_ADDRESS_PATTERN = Pattern
			.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}"  
					+ "\\@"
					+ "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}"  
					+ "(" + "\\."   
					+ "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}"  
					+ ")+");

	private ShipmentObject so;
	private NotificationSettings nSet;
	
	private int PICK_MAIL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		oneTrack = (OneTrack) getApplication();
		setContentView(R.layout.set_notifications);
		setTitle(getString(R.string.notification2Title));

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
		
		adapter = new ArrayAdapter<String>(this, R.layout.dropdown_cell, CoreHelper.getMails(activity));
		actvMail.setAdapter(adapter);
		
		// The intent must carry "refValue" and "folder", and "folder" must be the exact name of a
		// ShipmentFolder constant, otherwise valueOf throws.
		Bundle extras = activity.getIntent().getExtras();
		String refValue = extras.getString("refValue");
		ShipmentFolder folder = ShipmentFolder.valueOf(extras.getString("folder"));
		
		so = oneTrack.get(refValue, folder);
		
		// The dialogs and checkboxes edit the object returned by getNotification, and
		// onXMLStringTaskComplete writes that object back to the shipment on success.
		nSet = so.getNotification();
		nSet.setUserRemark(so.getDisplayName());
		nSet.setDataSourceCode(so.getAgent());

		initializeFields();
		setListeners();
		// Sets the Done button's starting state. At this point push and mail are in their layout
		// defaults, because only the four event checkboxes are loaded from nSet.
		checkDone();
	}

	/**
	 * Holds values in minutes, indexed by the position picked in showTimeSpanDialog. Index 0 is
	 * -1, which initializeFields treats as "not set" and shows as an ellipsis. For example, 1440 /
	 * 60 gives the "24" shown for a stored day.
	 */
	private int[] spans = new int[] { -1, 360, 720, 1440, 2160, 2880, 4320 };
	/**
	 * Holds the display labels, at the same indexes as spans, so a choice sets the text and the
	 * value as a matching pair.
	 */
	private String[] spans2 = new String[] { "...", "6 Std.", "12 Std.",
			"24 Std.", "36 Std.", "48 Std.", "72 Std." };
	

	/**
	 * Copies nSet into the widgets. Setting the checkboxes here runs before setListeners, so no
	 * change listeners fire and checkDone is not triggered during loading.
	 */
	private void initializeFields() {

		cbOnOutForDelivery.setChecked(nSet.isOnOutForDelivery());
		cbOnDeliveredOK.setChecked(nSet.isOnDeliveredOK());
		cbOnLastTransportStatusChange.setChecked(nSet
				.isOnLastTransportStatusChange());
		cbOnFinalNotDeliveredOK.setChecked(nSet.isOnFinalNotDeliveredOK());

		// Both fields start with the same stored address, so checkMail passes on an unchanged
		// address without the user retyping it.
		actvMail.setText(nSet.getEmail());
		actvMail2.setText(nSet.getEmail());
		
		// Minutes are shown as whole hours through integer division, so 360 becomes "6" and a
		// value such as 90 would show "1".
		if (nSet.getOnNoTransportStatusChangeMinutes() != -1)
			tvOnNoTransportStatusChangeMinutes.setText(""
					+ (nSet.getOnNoTransportStatusChangeMinutes() / 60));
		else
			tvOnNoTransportStatusChangeMinutes
					.setText(getString(R.string.tvEllipsisTitle));

		if (nSet.getOnNotDeliveredOKMinutes() != -1)
			tvOnNotDeliveredOKMinutes.setText(""
					+ (nSet.getOnNotDeliveredOKMinutes() / 60));
		else
			tvOnNotDeliveredOKMinutes
					.setText(getString(R.string.tvEllipsisTitle));

		// A null date means no deadline and is shown with the ellipsis title, the same state the
		// dialog's Reset button produces.
		if (nSet.getOnNotOutForDeliveryAt() != null)
			tvOnNotOutForDeliveryAt.setText(DateHelper.dateToString(nSet
					.getOnNotOutForDeliveryAt()));
		else
			tvOnNotOutForDeliveryAt.setText(getString(R.string.tvEllipsisTitle));
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
	    super.onActivityResult(requestCode, resultCode, data);

	    // Compares against the field PICK_MAIL, which this class never assigns.
	    if (requestCode == PICK_MAIL) {
	    	tvMailAddress.setText(nSet.getEmail());
			oneTrack.setDefaultAddress(nSet.getEmail());
	    }
	}

	private void setListeners() {

		actvMail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override  
			public void onItemClick(AdapterView<?> arg0, View arg1,  
			int position, long arg3) {
			actvMail2.setText(adapter.getItem(position));  
			}
			});
		
		// With mail unchecked, no validation runs and nSet keeps its loaded address. With mail
		// checked, checkMail must pass and also copies the typed address into nSet before it is
		// used below.
		btnDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (!cbMail.isChecked() || checkMail()) {
					oneTrack.setDefaultAddress(nSet.getEmail());
					
					// One task both registers the new search pattern and cancels the old one by
					// its request id.
					String newNotification = NotificationHelper.commissionSearchPattern(nSet);
					// getRequestId still returns the id from the last successful update, because
					// nSet only receives the new id in onXMLStringTaskComplete.
					String oldNotification = NotificationHelper.cancelSearchPattern(nSet.getRequestId());	

					// Each press creates a new manager and task, so pressing again while a request
					// is running starts a second request.
					manager = new XMLStringTaskManager(activity);
					manager.setupTask(new XMLStringTask(activity, WebTask.UpdateNotification, newNotification, oldNotification));
				}
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});

		cbOnOutForDelivery
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						nSet.setOnOutForDelivery(isChecked);
						checkDone();
					}
				});

		cbOnDeliveredOK
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						nSet.setOnDeliveredOK(isChecked);
						checkDone();
					}
				});

		cbOnLastTransportStatusChange
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						nSet.setOnLastTransportStatusChange(isChecked);
						checkDone();
					}
				});

		cbOnFinalNotDeliveredOK
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						nSet.setOnFinalNotDeliveredOK(isChecked);
						checkDone();
					}
				});

		// The push and mail checkboxes only change visibility here. They are not stored in nSet,
		// and setSettingsPartVisible ends with checkDone.
		cbMail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				setSettingsPartVisible();
			}
		});

		cbPush.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				setSettingsPartVisible();
			}
		});

		lbOnNoTransportStatusChangeMinutes
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showTimeSpanDialog(0);
					}
				});

		lbOnNotDeliveredOKMinutes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTimeSpanDialog(1);
			}
		});

		lbOnNotOutForDeliveryAt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDateTimeDialog();
			}
		});
	}

	/**
	 * Shows the entries of R.array.timespan with none preselected (-1). The picked index is used
	 * directly into spans and spans2, so the resource array must not be longer than those seven
	 * entries. A wich of 0 sets the no-status-change span and 1 sets the not-delivered span; any
	 * other value only re-runs checkDone. For example, picking index 2 shows "12 Std." and stores
	 * 720.
	 */
	private void showTimeSpanDialog(final int wich) {

		final CharSequence[] items = getResources().getTextArray(
				R.array.timespan);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(getString(R.string.mbSetTimeSpanTitle));

		builder.setSingleChoiceItems(items, -1,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {

						dialog.dismiss();

						if (wich == 0) {
							tvOnNoTransportStatusChangeMinutes
									.setText(spans2[item]);
							nSet.setOnNoTransportStatusChangeMinutes(spans[item]);
						}

						if (wich == 1) {
							tvOnNotDeliveredOKMinutes
									.setText(spans2[item]);
							nSet.setOnNotDeliveredOKMinutes(spans[item]);
						}

						checkDone();
					}
				});

		AlertDialog alert = builder.create();

		alert.show();
	}

	/**
	 * Set stores the picker's value, Reset stores null, and Cancel leaves nSet unchanged. Set and
	 * Reset both refresh the label and re-run checkDone before the dialog closes.
	 */
	private void showDateTimeDialog() {

		final Dialog mDateTimeDialog;
		RelativeLayout mDateTimeDialogView;

		final DateTimePicker mDateTimePicker;
		Button mSetDateTime;
		Button mResetDateTime;
		Button mCancelDialog;

		mDateTimeDialog = new Dialog(this);
		mDateTimeDialogView = (RelativeLayout) getLayoutInflater().inflate(R.layout.date_time_dialog, null);
		mDateTimePicker = (DateTimePicker) mDateTimeDialogView.findViewById(R.id.DateTimePicker);
		mDateTimePicker.setIs24HourView(true);

		mSetDateTime = (Button) mDateTimeDialogView.findViewById(R.id.SetDateTime);
		mSetDateTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Focus is cleared before the picker is read. The dialog closes only after the new
				// value has been stored and shown.
				mDateTimePicker.clearFocus();
				nSet.setOnNotOutForDeliveryAt(mDateTimePicker.get());
				tvOnNotOutForDeliveryAt.setText(DateHelper.dateToString(nSet.getOnNotOutForDeliveryAt()));
				checkDone();
				mDateTimeDialog.dismiss();
			}
		});

		mCancelDialog = (Button) mDateTimeDialogView.findViewById(R.id.CancelDialog);
		mCancelDialog.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDateTimeDialog.cancel();
			}
		});

		mResetDateTime = (Button) mDateTimeDialogView.findViewById(R.id.ResetDateTime);
		mResetDateTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDateTimePicker.clearFocus();
				nSet.setOnNotOutForDeliveryAt(null);
				tvOnNotOutForDeliveryAt.setText(getString(R.string.tvEllipsisTitle));
				checkDone();
				mDateTimeDialog.dismiss();
			}
		});

		mDateTimeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDateTimeDialog.setContentView(mDateTimeDialogView);
		mDateTimeDialog.show();
	}

	/**
	 * The four cases cover every push/mail combination. The settings block is visible whenever at
	 * least one channel is on, and the mail fields only when mail is on. For example, push on and
	 * mail off hides the mail fields but shows the settings.
	 */
	private void setSettingsPartVisible() {
		if (!cbPush.isChecked() && !cbMail.isChecked()) {
			ViewHelper.hideView(svSettings);
			ViewHelper.hideView(llMailFields);
		}
		if (!cbPush.isChecked() && cbMail.isChecked()) {	
			ViewHelper.displayView(llMailFields);
			ViewHelper.displayView(svSettings);
		}
		if (cbPush.isChecked() && !cbMail.isChecked()) {
			ViewHelper.hideView(llMailFields);
			ViewHelper.displayView(svSettings);
		}
		if (cbPush.isChecked() && cbMail.isChecked()) {
			ViewHelper.displayView(llMailFields);
			ViewHelper.displayView(svSettings);
		}

		checkDone();
	}

	/**
	 * Done is enabled only when nSet.isValid() is true and at least one of push or mail is
	 * checked. The second test can only turn the button off, never on. The text color then follows
	 * the final enabled state: white when enabled, light gray when disabled.
	 */
	private void checkDone() {
		btnDone.setEnabled(nSet.isValid());

		if (!cbPush.isChecked() && !cbMail.isChecked()) {
			btnDone.setEnabled(false);
		}

		int textColor = (btnDone.isEnabled()) ? getResources().getColor(
				R.color.whiteColor) : getResources().getColor(
				R.color.lightGrayColor);

		btnDone.setTextColor(textColor);
	}

	/**
	 * The address is rejected first if it fails the pattern, and only then if the two fields
	 * differ, so one toast names the first problem found. nSet's email changes only when both
	 * checks pass.
	 */
	private boolean checkMail() {
		String mail = actvMail.getText().toString();
		String mail2 = actvMail2.getText().toString();
		if (EMAIL_ADDRESS_PATTERN.matcher(mail).matches()) {
			if (mail.equals(mail2)) {
				nSet.setEmail(actvMail.getText().toString());
				return true;
			} else
				showToast(activity.getString(R.string.addressesNotEqalText));
		} else
			showToast(activity.getString(R.string.invalidMailText));
		return false;
	}

	private void showToast(String txt) {
		Toast toast = Toast.makeText(activity, txt, Toast.LENGTH_LONG);
		// Places the toast at the top of the screen with a 120-pixel vertical offset.
		toast.setGravity(Gravity.TOP, 0, 120);
		toast.show();
	}

	@Override
	public void onXMLStringTaskComplete(XMLStringTask task) {
		// A null task is ignored. A cancelled task only shows a toast, and the screen stays open
		// so the user can retry.
		if (task != null) {
			if (task.isCancelled()) {
				Toast.makeText(this, getString(R.string.task_cancelled), Toast.LENGTH_LONG).show();
			} else {
				try {
					// get() returns the task's response. Any exception from it or from the parsing
					// below leads to the connection-error toast, and nothing is saved.
					String result = task.get();

					// Extracts the request id for this shipment's refValue. A null response means
					// the service gave no usable id, so the settings are not saved and the
					// activity stays open.
					AgentWebServiceResponse awr = XMLDataService.getRequestId(result, so.getRefValue());
					if (awr != null) {

						oneTrack.setNotificationsObject(awr);
						// Looks up the new request id in the response map using refValue. It is
						// stored on nSet before nSet is written back, so the next update cancels
						// this request.
						nSet.setRequestId(awr.getMap().get(so.getRefValue()));
						so.setNotification(nSet);
						// Saves the shipment's folder after its notification changes, and only
						// then closes the screen.
						oneTrack.updateShipments(so.getFolder());
						activity.finish();
					} else {
						Toast.makeText(this, getString(R.string.notificationErrorMsg), Toast.LENGTH_LONG).show();
					}

				} catch (Exception e) {
					Log.e(TAG, e.toString());
					Toast.makeText(this, getString(R.string.connErrorMsg), Toast.LENGTH_LONG).show();
				}
			}
		}
	}
}
