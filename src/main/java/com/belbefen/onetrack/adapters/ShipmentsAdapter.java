/*
 * Adapts a list of shipments to parcel rows that show a headline plus either a busy indicator or
 * the current state with a coloured status icon. getView chooses between the two row layouts. The
 * two protected helpers map a shipment's state to a text colour and an icon resource, so
 * subclasses sharing the protected fields can reuse them.
 */
package com.belbefen.onetrack.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belbefen.onetrack.R;
import com.belbefen.onetrack.domains.ShipmentObject;
import com.belbefen.onetrack.enums.ShipmentState;
import com.belbefen.onetrack.views.ParcelCellView;

import java.util.ArrayList;

public class ShipmentsAdapter extends BaseAdapter
{
    protected Activity activity;
    protected ArrayList<ShipmentObject> data;
    protected static LayoutInflater inflater = null;
    
    public ShipmentsAdapter(Activity a, ArrayList<ShipmentObject> sl) 
    {
        activity = a;
        data = sl;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() 
    {
        return data.size();
    }

    public Object getItem(int position) 
    {
        return data.get(position);
    }

    public long getItemId(int position) 
    {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) 
    {
        ParcelCellView holder;
        
        View vi = convertView;
        // Only new rows look up their views; recycled rows reuse the holder stored in their tag,
        // including the spinner and icon references.
        if (convertView == null)
        {
            vi = inflater.inflate(R.layout.parcel_cell, null);
            holder = new ParcelCellView();
            holder.headerLabel = (TextView)vi.findViewById(R.id.pHeaderLabel);
            holder.detailLabel = (TextView)vi.findViewById(R.id.pDetailLabel);
            holder.stateIcon = (ImageView)vi.findViewById(R.id.pStateIcon);
            holder.pbBusy = (ProgressBar)vi.findViewById(R.id.pbBusy);
            vi.setTag(holder);
        }
        else
        {
            holder = (ParcelCellView)vi.getTag();
        }

        ShipmentObject po = data.get(position);

        holder.headerLabel.setText(po.getHeadline());
        
        // A shipment with no state text shows the short "not found" string instead.
        String stateStr = (po.getState() == null) ? activity.getString(R.string.shipmentNotFoundShortMsg) : po.getState();

        // Records which list position the row currently shows, because recycled views are rebound
        // to other positions.
        holder.tag = position;

        // A shipment flagged for update shows the busy spinner in place of the icon. A delivered
        // shipment is the exception: it shows its final state even while flagged.
        if (po.needUpdate && po.getShipmentState() != ShipmentState.DeliveredState)
        {
            // for "busy"...
            holder.detailLabel.setText(R.string.busyText);
            holder.stateIcon.setVisibility(View.GONE);
            holder.pbBusy.setVisibility(View.VISIBLE);
            holder.detailLabel.setTextColor(activity.getResources().getColor(R.color.darkGrayColor));
        }
        else
        {
            holder.detailLabel.setText(stateStr);
            holder.stateIcon.setVisibility(View.VISIBLE);
            holder.stateIcon.setImageResource(rowImageForParcel(po));
            holder.detailLabel.setTextColor(rowColorForState(po.getShipmentState()));
            // Each branch sets the visibility of both the icon and the spinner, so a recycled row
            // never keeps the other branch's state.
            holder.pbBusy.setVisibility(View.GONE);
        }

        return vi;
    }

    /**
     * Delivered maps to the success colour and not-found to dark gray. Every other state, null
     * included, falls through to the transit colour.
     */
    protected int rowColorForState (ShipmentState state)
    {
        int col = (state == ShipmentState.DeliveredState) ? activity.getResources().getColor(R.color.successColor) :
                  (state == ShipmentState.NotFoundState) ? activity.getResources().getColor(R.color.darkGrayColor) :
                  activity.getResources().getColor(R.color.transitColor);

        return col;
    }

    /**
     * Picks the icon for the shipment's state and uses the variant ending in "n" when the shipment
     * has a notification; for example, a transit shipment with a notification gets ts_leftn. A
     * state with no case here keeps the whiteback default.
     */
    protected int rowImageForParcel (ShipmentObject po)
    {
        int rs = R.drawable.whiteback;

        boolean n = (po.getNotification() != null);

        switch(po.getShipmentState())
        {
            case InitialState:
                rs = n ? R.drawable.is_leftn : R.drawable.is_left;
                break;
            case TransitState:
                rs = n ? R.drawable.ts_leftn : R.drawable.ts_left;
                break;
            case DeliveredState:
                rs = n ? R.drawable.ds_leftn : R.drawable.ds_left;
                break;
            case CancelledState:
                rs = n ? R.drawable.cs_leftn : R.drawable.cs_left;
                break;
            case NotDeliveredState:
                rs = n ? R.drawable.nds_leftn : R.drawable.nds_left;
                break;
            case TransshipmentState:
                rs = n ? R.drawable.tss_leftn : R.drawable.tss_left;
                break;
            case NotFoundState:                
                rs = n ? R.drawable.nfs_leftn : R.drawable.nfs_left;
                break;
        }

        return rs;
    }
    
}
