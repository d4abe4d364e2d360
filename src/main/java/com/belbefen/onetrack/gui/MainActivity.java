package com.belbefen.onetrack.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.belbefen.onetrack.OneTrack;
import com.belbefen.onetrack.R;
import com.belbefen.onetrack.adapters.ShipmentsAdapter;
import com.belbefen.onetrack.core.listeners.OnUpdateShipmentsTaskCompleteListener;
import com.belbefen.onetrack.core.listeners.OnXMLStringTaskCompleteListener;
import com.belbefen.onetrack.core.managers.UpdateShipmentsTaskManager;
import com.belbefen.onetrack.core.managers.XMLStringTaskManager;
import com.belbefen.onetrack.core.tasks.UpdateShipmentsTask;
import com.belbefen.onetrack.core.tasks.XMLStringTask;
import com.belbefen.onetrack.domains.AgentWebServiceResponse;
import com.belbefen.onetrack.domains.ShipmentObject;
import com.belbefen.onetrack.enums.ShipmentFolder;
import com.belbefen.onetrack.enums.ShipmentState;
import com.belbefen.onetrack.enums.WarningMessage;
import com.belbefen.onetrack.enums.WebTask;
import com.belbefen.onetrack.services.XMLDataService;
import com.belbefen.onetrack.utils.CoreHelper;
import com.belbefen.onetrack.utils.MessageHelper;
import com.belbefen.onetrack.utils.NotificationHelper;

/**
 * Shows incoming and outgoing shipments in two tabs. It receives progress and completion callbacks
 * from the shipment update task and from the cancel-search XML task.
 */
public class MainActivity extends TabActivity implements TabHost.OnTabChangeListener, OnUpdateShipmentsTaskCompleteListener, OnXMLStringTaskCompleteListener {
	/* Class fields */

	private TabHost tabHost;
	private ListView lvParcelsIn;
	private ListView lvParcelsOut;
	private ShipmentsAdapter inAdapter;
	private ShipmentsAdapter outAdapter;

	private Activity activity;
	private OneTrack oneTrack;
	private UpdateShipmentsTaskManager manager;
	private XMLStringTaskManager xmlStringTaskManager;

	/**
	 * Holds the shipment whose cancel-search request is in flight, so onXMLStringTaskComplete
	 * knows which one to delete or clear. Only one is tracked: a second removeNotification before
	 * the first completes overwrites it.
	 */
	private ShipmentObject shipment;

	/*
	 * L I F E C Y C L E M E T H O D S
	 */

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.parcels);

		/* initialize activity */
		this.activity = this;

		/* initialize application */
		this.oneTrack = (OneTrack) this.getApplication();

		/* initialize view */
		this.setTitle(this.getString(R.string.mainTitle));

		/* setup tabbed view */
		this.tabHost = this.getTabHost();
		this.tabHost.setOnTabChangedListener(this);
		this.tabHost.getTabWidget().setDividerDrawable(R.drawable.tab_divider);

		/* setup list of parcels */
		this.lvParcelsIn = (ListView) this.findViewById(R.id.list1);
		this.lvParcelsOut = (ListView) this.findViewById(R.id.list2);

		/* setup item click listener */
		this.lvParcelsIn.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> adapter, final View view, final int pos, final long id) {		
				// The click position indexes oneTrack.inParcels directly. This holds only while
				// the list's adapter wraps that same list, as initializeView sets it up.
				handleNotFoundstate(MainActivity.this.oneTrack.inParcels.get(pos));
			}
		});
		this.lvParcelsOut.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> adapter, final View view, final int pos, final long id) {		
				handleNotFoundstate(MainActivity.this.oneTrack.outParcels.get(pos));
			}
		});

		/* setup item long click listener */
		this.lvParcelsIn.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(final AdapterView<?> adapter, final View view, final int pos, final long id) {
				handleHasNotification(MainActivity.this.oneTrack.inParcels.get(pos));
				// Returning true consumes the long click, so the short-click handler does not also
				// open details.
				return true;
			}
		});
		this.lvParcelsOut.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(final AdapterView<?> adapter, final View view, final int pos, final long id) {
				handleHasNotification(MainActivity.this.oneTrack.outParcels.get(pos));
				return true;
			}
		});
		
		/* setup view to put in tab */
		this.setupTab(this.lvParcelsIn, this.getString(R.string.tabIncomingTitle));
		this.setupTab(this.lvParcelsOut, this.getString(R.string.tabOutgoingTitle));

		/* switch to the second tab and back to the first one */
		this.tabHost.setCurrentTab(1);
		this.tabHost.setCurrentTab(0);

		/* set update flags and setup update task */
		this.setUpdateFlags();
		this.manager = new UpdateShipmentsTaskManager(this);
		this.manager.setupTask(new UpdateShipmentsTask(this.oneTrack));

		/* check messages */
		MessageHelper.checkMessages(this.activity);
	}

	@Override
	protected void onResume() {
		super.onResume();

		/* initialize view */
		this.initializeView();
	}
	
	/*
	 * H E L P E R  M E T H O D S
	 */

	private void showActionsDialog(final ShipmentObject so) {
		final CharSequence[] itms = this.getResources().getTextArray(R.array.shipmentActions);
		// The action list depends on the current notifications object. The cases below rely on
		// remove, move/rename and set notification staying at indexes 0, 1 and 2.
		final CharSequence[] items = CoreHelper.getActions(itms, this.oneTrack.getNotificationsObject());		

		final AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
		builder.setTitle(this.getString(R.string.shipmentActionsTitle));
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int item) {
				switch (item) {				
				case 0:
					// remove
					MainActivity.this.removeShipment(so);
					break;
				case 1:
					// move/rename
					MainActivity.this.moveOrRename(so);					
					break;
				case 2:
					// set notification
					if (!MainActivity.this.oneTrack.getNotificationsObject().isLimitReached()) {
						MainActivity.this.setNotification(so);
					}
					break;
				}				
			}
		});

		final AlertDialog alert = builder.create();
		alert.show();
	}

	private void showActionsDialog2(final ShipmentObject so) {
		final CharSequence[] items = this.getResources().getTextArray(R.array.shipmentActions2);

		final AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
		builder.setTitle(this.getString(R.string.shipmentActionsTitle));
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int item) {
				// Indexes follow the order of R.array.shipmentActions2; reordering that array
				// requires changing these cases.
				switch (item) {				
				case 0:
					// remove
					MainActivity.this.removeShipment(so);
					break;
				case 1:
					// move/rename
					MainActivity.this.moveOrRename(so);					
					break;
				case 2:
					// update notification
					MainActivity.this.setNotification(so);
					break;
				case 3:
					// remove notification
					MainActivity.this.removeNotification(so);
					break;
				}				
			}
		});

		final AlertDialog alert = builder.create();
		alert.show();
	}

	private void showActionsDialog3(final ShipmentObject so) {
		final CharSequence[] items = this.getResources().getTextArray(R.array.shipmentActions3);

		final AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
		builder.setTitle(this.getString(R.string.shipmentActionsTitle));

		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(final DialogInterface dialog, final int item) {
				// Delivered shipments get only remove and move/rename, matching
				// R.array.shipmentActions3.
				switch (item) {				
				case 0:
					// remove
					MainActivity.this.removeShipment(so);
					break;
				case 1:
					// move/rename
					MainActivity.this.moveOrRename(so);					
					break;
				}				
			}
		});

		final AlertDialog alert = builder.create();
		alert.show();
		
	}

	private void removeShipment(final ShipmentObject so) {
		/* remove shipment */
		if (so.getNotification() != null) {
			so.toDelete = true;
			this.removeNotification(so);
		}
		else {
			this.oneTrack.removeShipment(so);
			this.initializeView();
		}
	}

	private void moveOrRename(final ShipmentObject so) {
		final Intent intent = 
			new Intent(this.getBaseContext(), EditShipmentActivity.class);
		intent.putExtra("refValue", so.getRefValue());
		// getFolder() must not be null here, or name() throws.
		intent.putExtra("folder", so.getFolder().name());
		this.startActivity(intent);
	}

	private void setNotification(final ShipmentObject so) {
		/* first, setting notification */
		if (so.getNotification() != null)	{				
			/* use update notifications */
			final Intent intent =
				new Intent(this.getBaseContext(), UpdateNotificationsActivity.class);
			intent.putExtra("refValue", so.getRefValue());
			intent.putExtra("folder", so.getFolder().name());
			this.startActivity(intent);
		}
		else {	
			/* set founded shipment in application */
			this.oneTrack.setFoundedShipment(so);

			/* reset KCN settings */
			this.oneTrack.getActiveKCNSettings().reset(so.getRefValue());

			/* use setup notifications */
			final Intent intent =
				new Intent(this.getBaseContext(), SetNotificationsActivity.class);
			this.startActivity(intent);
		}
	}

	/**
	 * Requires so.getNotification() to be non-null. Both callers ensure it: removeShipment checks
	 * it, and dialog 2 is only shown for shipments with a notification.
	 */
	private void removeNotification(final ShipmentObject so) {						
		/* set shipment global, to re-use in on task complete */
		this.shipment = so;

		/* setup XML string task */
		final String request = NotificationHelper.cancelSearchPattern(so.getNotification().getRequestId());
		this.xmlStringTaskManager = new XMLStringTaskManager(this.activity);
		this.xmlStringTaskManager.setupTask(new XMLStringTask(this.activity, WebTask.CancelSearch, request));
	}

	private void handleNotFoundstate(final ShipmentObject so) {
		final ShipmentState shipmentState = so.getShipmentState();
		// Shipments never found show a warning instead of opening details.
		if (shipmentState == ShipmentState.NotFoundState) {
			/* show message */
			MessageHelper.showWarning(WarningMessage.NoDataFound, this.activity);
		} else {
			final Intent intent = 
				new Intent(this.getBaseContext(), DetailsActivity.class);
			intent.putExtra("refValue", so.getRefValue());
			intent.putExtra("folder", so.getFolder().name());
			this.startActivity(intent);
		}

	}

	private void handleHasNotification(final ShipmentObject so) {
		if (so != null) {
			ShipmentState shipmentState = so.getShipmentState();
			// Delivered state takes precedence over having a notification when choosing the
			// dialog.
			if (shipmentState == ShipmentState.DeliveredState)
			{
				this.showActionsDialog3(so);
			}
			else
			{
				if (so.getNotification() != null) {
					this.showActionsDialog2(so);
				}
				else {
					this.showActionsDialog(so);
				}
			}

		}
	}

	/*
	 * O N  U P D A T E  S H I P M E N T S  T A S K  C O M P L E T E
	 */

	@Override
	public void OnUpdateShipmentsTaskComplete(final UpdateShipmentsTask task) {
		if (task != null) {
			if (task.isCancelled()) {
				Toast.makeText(this, this.getString(R.string.task_cancelled), Toast.LENGTH_LONG).show();
			} else {
				try {
					/* reset update flags */
					this.resetUpdateFlags();
					
					/* get result */
					final String result = task.get();

					/* save data */
					if (result != null) {
						this.oneTrack.saveInParcels();
						this.oneTrack.saveOutParcels();
					}

					/* initialize view */
					this.initializeView();

				} catch (final Exception e) {
					Toast.makeText(this, this.getString(R.string.connErrorMsg), Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/*
	 * O N  U P D A T E  S H I P M E N T S  T A S K  P R O G R E S S
	 */

	@Override
	public void OnProgressShipment(final ShipmentObject obj) {
		if (obj != null) {
			// The shipment's folder decides which list is refreshed. A shipment in neither folder
			// refreshes nothing.
			if (obj.getFolder() == ShipmentFolder.Incoming) {
				this.inAdapter.notifyDataSetChanged();
			}
			
			if (obj.getFolder() == ShipmentFolder.Outgoing) {
				this.outAdapter.notifyDataSetChanged();
			}
		}			

	}

	/*
	 * O N  X M L  S T R I N G  T A S K  C O M P L E T E
	 */

	@Override
	public void onXMLStringTaskComplete(final XMLStringTask task) {
		if (task != null) {
			if (task.isCancelled()) {
				this.shipment.toDelete = false;
				Toast.makeText(this, this.getString(R.string.task_cancelled), Toast.LENGTH_LONG).show();
			} else {
				try {
					/* get result */
					final String result = task.get();

					/* parse result */
					if (result != null) {
						// The reply replaces the application's notifications object, which drives
						// the limit check and CoreHelper.getActions.
						final AgentWebServiceResponse awr = XMLDataService.getOpenSearches(result);
						this.oneTrack.setNotificationsObject(awr);

						/* handle shipment */
						if (this.shipment.toDelete) {							
							this.oneTrack.removeShipment(this.shipment);
						}
						else {
							// Clearing the notification and then updating the folder stores the
							// shipment without its notification.
							this.shipment.setNotification(null);						
							this.oneTrack.updateShipments(this.shipment.getFolder());
						}
						
						/* initialize view */
						this.initializeView();
					} else {
						// On a null reply the shipment stays, and a toDelete mark is cleared.
						this.shipment.toDelete = false;
						Toast.makeText(this, this.getString(R.string.notificationErrorMsg), Toast.LENGTH_LONG).show();
					}
				} catch (final Exception e) {
					this.shipment.toDelete = false;
					Toast.makeText(this, this.getString(R.string.connErrorMsg), Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/*
	 * H E L P E R  M E T H O D S
	 */

	private void initializeView() {
		/* initialize view */
		this.inAdapter = new ShipmentsAdapter(this, this.oneTrack.inParcels); 
		this.outAdapter = new ShipmentsAdapter(this, this.oneTrack.outParcels); 

		/* load adapter */
		this.lvParcelsIn.setAdapter(this.inAdapter);
		this.lvParcelsOut.setAdapter(this.outAdapter);
	}

	private void setupTab(final View view, final String tag) {		
		// The factory returns the same list view every time, so each tab shows the ListView passed
		// in.
		final TabHost.TabContentFactory contentFactory = new TabHost.TabContentFactory() {
			@Override
			public View createTabContent(final String tag) {
				return view;
			}
		};

		final View tabview = createTabView(this.tabHost.getContext(), tag);
		final TabHost.TabSpec tabSpec = this.tabHost.
		newTabSpec(tag).setIndicator(tabview).setContent(contentFactory);
		this.tabHost.addTab(tabSpec);
	}

	private static View createTabView(final Context context, final String text) {
		final View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
		final TextView tv = (TextView) view.findViewById(R.id.tabsText);
		tv.setText(text);
		return view;
	}

	@Override
	public void onTabChanged(final String tag) {
		// nothing to do
	}
	
	/*
	 * O P T I O N S  M E N U  H A N D L E R
	 */

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Choose between the two main menu resources by API level: above 8 uses main_menu2,
		// otherwise main_menu.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {		// 2.3 and later
			this.getMenuInflater().inflate(R.menu.main_menu2, menu);
		} else {
			this.getMenuInflater().inflate(R.menu.main_menu, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {		
		switch (item.getItemId()) {
		case R.id.mainItem:
			// do nothing
			break;
		case R.id.searchItem:
			Intent searchItem = new Intent(MainActivity.this, SearchActivity.class);
			MainActivity.this.startActivity(searchItem);
			break;
		case R.id.faqItem: {
			final Intent faq = 
				new Intent(MainActivity.this.getBaseContext(), WebActivity.class);
			faq.putExtra("info", false);
			MainActivity.this.startActivity(faq);
			break;
		}
		case R.id.infoItem: {
			final Intent info = 
				new Intent(MainActivity.this.getBaseContext(), WebActivity.class);
			info.putExtra("info", true);
			MainActivity.this.startActivity(info);
			break;
		}
		default:
			return super.onOptionsItemSelected(item);
		}
		
		return true;
	}
	
	/*
	 * U P D A T E  S H I P M E N T S 
	 */
	
	private void setUpdateFlags() {
		/* inparcels */
		for (ShipmentObject so : this.oneTrack.inParcels) {
			// Only shipments not yet delivered are marked for refresh.
			so.needUpdate = (so.getShipmentState() != ShipmentState.DeliveredState);
		}
		
		/* outparcels */
		for (ShipmentObject so : this.oneTrack.outParcels) {
			so.needUpdate = (so.getShipmentState() != ShipmentState.DeliveredState);
		}
		
	}
	
	private void resetUpdateFlags() {
		/* inparcels */
		for (ShipmentObject so : this.oneTrack.inParcels) {
			so.needUpdate = false;
		}
		
		/* outparcels */
		for (ShipmentObject so : this.oneTrack.outParcels) {
			so.needUpdate = false;
		}
	}
}
