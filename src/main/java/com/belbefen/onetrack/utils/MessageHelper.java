/*
 * Shows modal alert dialogs on an activity: fixed warnings chosen by a WarningMessage value, and
 * messages queued on the OneTrack application object. checkMessages takes the head of that queue,
 * showMessage removes it before showing it, and each button calls checkMessages again. Queued
 * messages therefore appear one at a time until the queue is empty. Both dialogs are not
 * cancelable, so a button press is the only way to leave them.
 */
package com.belbefen.onetrack.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.MailTo;

import com.belbefen.onetrack.OneTrack;
import com.belbefen.onetrack.R;
import com.belbefen.onetrack.domains.MessageObject;
import com.belbefen.onetrack.enums.WarningMessage;
import com.belbefen.onetrack.gui.WebActionsActivity;

import java.util.ArrayList;

public class MessageHelper {
	public static void showWarning(final WarningMessage warning, final Activity activity)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(activity.getString(R.string.warningTitle));
		String message="";
		// Any WarningMessage value without a case here leaves the message empty, and the dialog
		// still shows.
		switch (warning) {
		case PackageTooShort: message=activity.getString(R.string.packageTooShortText);break;
		case PackageExists: message=activity.getString(R.string.packageExistsText);break;
		case NoDataFound: message=activity.getString(R.string.shipmentNotFoundMsg);break;
		case NoConnection: message=activity.getString(R.string.haveNoInternetMsg);break;
		}
		builder.setMessage(message)
		       .setCancelable(false)
		       .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int id) 
		                {
		                	dialog.dismiss();
		                	// A missing connection closes the calling activity once the user
		                	// acknowledges it, instead of leaving it on screen.
		                	if (warning==WarningMessage.NoConnection)
		                		activity.finish();
		                }
		       });
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Does nothing on an empty queue; otherwise it shows only the first message, and the rest
	 * follow through the button handlers.
	 */
	public static void checkMessages(Activity activity) {
		OneTrack oneTrack = (OneTrack) activity.getApplication();
		ArrayList<MessageObject> messages = oneTrack.getMessages();
		if (messages.size()>0)
		{
			MessageObject messageObject = messages.get(0);
			showMessage(messageObject,activity,oneTrack);
		}
	}
	
	private static void showMessage(final MessageObject messageObject, final Activity activity, OneTrack oneTrack)
	{
		// Removing the message before showing it means it is never shown twice, even if
		// checkMessages runs again before this dialog closes.
		oneTrack.removeMessage(messageObject);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(messageObject.getTitle());
		builder.setMessage(messageObject.getText()).setCancelable(false).setPositiveButton(messageObject.getFunctionButtonText(), new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int id) {
		                	// A mailto URL opens a send chooser addressed to the parsed recipient;
		                	// any other URL is handed to WebActionsActivity under the "url" extra.
		                	if (messageObject.getUrl().startsWith("mailto:"))
	                		{
	                			MailTo mt = MailTo.parse(messageObject.getUrl());
	                            Intent emailIntent = new Intent(Intent.ACTION_SEND); 
	                            emailIntent.setType("text/html"); 
	                            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{mt.getTo()}); 
	                            activity.startActivity(Intent.createChooser(emailIntent, "E-Mail absenden"));
	                		}
	                		else
	                		{
	                			Intent intent = new Intent(activity.getBaseContext(),WebActionsActivity.class);
	        		    		intent.putExtra("url", messageObject.getUrl());
	        		    		activity.startActivity(intent);
	                		}
	                		// Chains to the next queued message after launching the action, the
	                		// same way the dismiss button does.
	                		checkMessages(activity);
		                	}
		}).setNegativeButton(messageObject.getDismissButtonText(), new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int id) {
	                	dialog.cancel();
	                	checkMessages(activity);
		                }
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
}
