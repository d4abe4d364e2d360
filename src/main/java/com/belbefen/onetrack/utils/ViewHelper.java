/*
 * Small UI helpers that pick drawable resources for shipment states, list actions and map markers,
 * and look up a drawable by name through reflection. Others show or hide a view group with an
 * entry animation and build an HTML mail body describing a shipment. The static ctx is read by
 * phaseText and, through it, by getMailBody, so it must be set before either runs or they fail
 * with a NullPointerException.
 */
package com.belbefen.onetrack.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.belbefen.onetrack.R;
import com.belbefen.onetrack.domains.ShipmentObject;
import com.belbefen.onetrack.enums.PointPlace;
import com.belbefen.onetrack.enums.ShipmentState;

import java.lang.reflect.Field;

public class ViewHelper {
	/**
	 * Shared context used for string lookups; nothing in this class sets it.
	 */
	public static Context ctx;
	
	public static void setImage(ImageView imgView, String strImgName) {
	    // Looks up a public static field of R.drawable by name and uses its int value as the
	    // resource id. An unknown name, or any other failure, is swallowed and the view keeps its
	    // previous image.
	    try {
	    	Field field = R.drawable.class.getField(strImgName);
	         int nImageResId = field.getInt(null);
	         imgView.setImageResource(nImageResId);
	       } catch (Exception e) {}
	}
	
	public static int rowImageForShipmentState(ShipmentState shipmentState)
	{
		// whiteback is the result for any state without a case below.
		int imageResId=R.drawable.whiteback;
		
		switch (shipmentState) {
		case InitialState:imageResId=R.drawable.isl;
			break;
		
		case TransitState: imageResId=R.drawable.tsl;
			break;
			
		case DeliveredState: imageResId=R.drawable.dsl;	
			break;
			
		case CancelledState: imageResId=R.drawable.csl;	
			break;
			
		case NotDeliveredState: imageResId=R.drawable.ndsl;	
			break;
			
		case TransshipmentState: imageResId=R.drawable.tssl;	
			break;
			
		case NotFoundState: imageResId=R.drawable.nfsl;	
			break;
		}
		return imageResId;
	}
	
	public static String phaseText(int phase) {
		String res = "";
		
		// 0 maps to the final phase text, 1 to the transit text, and every other value to the
		// blank text.
		switch (phase) {
		 case 0: res = ctx.getString(R.string.shipmentPhaseFinalMsg);break;
		 case 1: res = ctx.getString(R.string.shipmentPhaseTransitMsg);break;
		 default: res = ctx.getString(R.string.blankText);
		}
		return res;
	}
	
	public static int rowImageForAction(int posItem)
	{
		// Position 0 gives details, 1 gives save, and every other position gives push.
		int imageResId=R.drawable.push;
		switch (posItem) 
		{
			case 0: imageResId=R.drawable.details;break;
			case 1: imageResId=R.drawable.save;break;
		}
		return imageResId;				
	}
	
	public static int imageForAnnotation(PointPlace pointPlace)
	{
		// Start and End get the red and green flags; any other place keeps blue.
		int imageRes = R.drawable.flag_blue;
		
		switch (pointPlace) {
		case Start: imageRes = R.drawable.flag_red; break;
		case End: imageRes = R.drawable.flag_green; break;
		}
		
		return imageRes;
	}
	
	public static void displayView(ViewGroup viewGroup)
	{
		viewGroup.setVisibility(View.VISIBLE);
		// Each child fades in over 50 ms while sliding down from one of its own heights above its
		// place over 500 ms.
		Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setDuration(50);
        AnimationSet animation = new AnimationSet(true);
        animation.addAnimation(fadeIn);
        
        Animation translateAnimation =  new TranslateAnimation(
        		Animation.RELATIVE_TO_SELF,
        		0.0f,
        		Animation.RELATIVE_TO_SELF,
        		0.0f,
        		Animation.RELATIVE_TO_SELF,
        		-1.0f,
        		Animation.RELATIVE_TO_SELF,
        		0.0f);
        translateAnimation.setDuration(500);
        animation.addAnimation(translateAnimation);
        
        // The delay of 1.0 staggers each child by a full animation length, so they enter one after
        // another. The animation plays when the group next lays out its children.
        LayoutAnimationController controller =
                  new LayoutAnimationController(animation, 1.0f);
        viewGroup.setLayoutAnimation(controller);
	}
	
	public static void hideView(ViewGroup viewGroup)
	{
		viewGroup.setVisibility(View.GONE);
	}
	
	/**
	 * Returns an HTML fragment: the display name in bold, then labelled lines for the shipment
	 * fields, then a tracking link whose reference parameter is the raw reference value. Field
	 * values are appended without HTML escaping, and the phase line needs ctx to be set.
	 */
	public static String getMailBody(ShipmentObject shipmentObject)
	{
		StringBuilder sb = new StringBuilder();
		
		sb.append("<b style='font-size:12px;color:blue'>");
		sb.append(shipmentObject.getDisplayName());
		sb.append("</b><br/>");
		sb.append("<p style='font-size:11px'>");
		sb.append("Trackingnummer: ");
		sb.append(shipmentObject.getRefValue());
		sb.append("<br/>");
		sb.append("Produkt / Service: ");
		sb.append(shipmentObject.getPackageType());
		sb.append("<br/>");
		sb.append("Bei: ");
		sb.append(shipmentObject.getAgentName());
		sb.append("<br/>");
		sb.append("Phase: ");
		sb.append(phaseText(shipmentObject.getPhase()));
		sb.append("<br/>");
		sb.append("Status: ");
		sb.append(shipmentObject.getState());
		sb.append("<br/>");
		sb.append("Empfänger: ");
		sb.append(shipmentObject.getConsignee());
		sb.append("</b><br/>");
		sb.append("Status von: ");
		sb.append(shipmentObject.getShipmentDate());
		sb.append("<br/>");
		sb.append("Zustelldauer: ");
		sb.append(shipmentObject.getTransportTime());
		sb.append("<br/><br/><br/>");
		sb.append("<a href=\"http://tracking.example/de/service-wissen/one-track/popup.php?WithoutOneTrackInfo=true&reference=");
		sb.append(shipmentObject.getRefValue());
		sb.append("\">Sendung über den Sample Tracking Webservice zu verfolgen.</a>");
		sb.append("<br/><br/><b>Ein Service der Sample Logistics AG.</b>");
		  
		return sb.toString();
	}
}
