package com.belbefen.onetrack.utils;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

import com.belbefen.onetrack.OneTrack;
import com.belbefen.onetrack.domains.AgentWebServiceResponse;
import com.belbefen.onetrack.domains.PersonObject;

import java.util.ArrayList;

public class CoreHelper {

	/**
	 * The device's ANDROID_ID, sent to the service as the Commissioner Id.
	 */
	public static String getUDID(Context context)
	{
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * A copy of the actions; the set notification item (index 2) shows how many of the open
	 * searches are used, e.g. "Benachrichtigung einrichten (3 von 10)".
	 */
	public static CharSequence[] getActions(CharSequence[] items, AgentWebServiceResponse awr)
	{
		CharSequence[] res = items.clone();
		res[2] = items[2] + awr.getTextLeft();
		return res;
	}

	/**
	 * The e-mail addresses of the contacts, in the order of the application's list.
	 */
	public static ArrayList<String> getMails(Activity activity)
	{
		ArrayList<String> res = new ArrayList<String>();
		for (PersonObject po : ((OneTrack) activity.getApplication()).getPMList())
		{
			res.add(po.getMail());
		}
		return res;
	}
}
