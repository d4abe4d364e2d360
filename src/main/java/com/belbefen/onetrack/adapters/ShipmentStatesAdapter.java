/*
 * Shows a shipment's state history as list rows, one for each ShipmentStateObject in the list
 * passed to the constructor. Each row shows state text, date and location, plus an icon that
 * ViewHelper picks from the state value. The list is held by reference, so rows show its contents
 * at the time getView runs.
 */
package com.belbefen.onetrack.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbefen.onetrack.R;
import com.belbefen.onetrack.domains.ShipmentStateObject;
import com.belbefen.onetrack.utils.ViewHelper;
import com.belbefen.onetrack.views.ShipmentCellView;

import java.util.ArrayList;

public class ShipmentStatesAdapter extends BaseAdapter
{
    private Activity activity;
    private ArrayList<ShipmentStateObject> data;
    private static LayoutInflater inflater = null;
    
    public ShipmentStatesAdapter(Activity a, ArrayList<ShipmentStateObject> d) 
    {
        activity = a;
        // Stored as given; the adapter only reads it, and position indexes it directly.
        data = d;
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
        // The row position doubles as the id, so ids shift if the list is reordered.
        return position;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) 
    {
        View vi = convertView;

        ShipmentCellView holder;
        // A recycled row already holds its four view references in its tag, so the findViewById
        // lookups run only for newly inflated rows.
        if (convertView == null)
        {
            vi = inflater.inflate(R.layout.shipment_cell, null);
            holder = new ShipmentCellView();
            holder.stateLabel = (TextView)vi.findViewById(R.id.stateLabel);
            holder.dateLabel = (TextView)vi.findViewById(R.id.dateLabel);
            holder.locationLabel = (TextView)vi.findViewById(R.id.locationLabel);
            holder.stateIcon = (ImageView)vi.findViewById(R.id.sStateIcon);
            vi.setTag(holder);
        }
        else
        {
            holder = (ShipmentCellView)vi.getTag();
        }

        ShipmentStateObject sso = data.get(position);

        holder.stateLabel.setText(sso.getStateText());
        holder.dateLabel.setText(sso.getDate());
        holder.locationLabel.setText(sso.getLocation());
        holder.stateIcon.setImageResource(ViewHelper.rowImageForShipmentState(sso.getState()));
        
        return vi;
    }
}
