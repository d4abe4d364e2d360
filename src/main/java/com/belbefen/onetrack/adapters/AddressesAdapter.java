/*
 * Builds a list adapter over the application's person list, keeping only people whose mail starts
 * with a given prefix, and shows each match as a row with the name above the mail. The constructor
 * fetches the full list from the OneTrack application, then filters it once into data. getCount,
 * getItem and getView all read that filtered copy, so a different prefix needs a new adapter.
 */
package com.belbefen.onetrack.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belbefen.onetrack.OneTrack;
import com.belbefen.onetrack.R;
import com.belbefen.onetrack.domains.PersonObject;
import com.belbefen.onetrack.views.ParcelCellView;

import java.util.ArrayList;

public class AddressesAdapter extends BaseAdapter
{ 
    private Activity activity;

    private OneTrack oneTrack;
    
    /**
     * Subset of fullData in its original order, filled once by findAddresses during construction.
     */
    private ArrayList<PersonObject> data;

    private ArrayList<PersonObject> fullData;

    private static LayoutInflater inflater = null;

    public AddressesAdapter(Activity a, String pat) 
    {
        activity = a;

        oneTrack = (OneTrack)activity.getApplication();
        fullData = oneTrack.getPMList();

        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // find addresses...
        findAddresses(pat);
    }

    @Override
    public int getCount() 
    {
        return data.size();
    }

    @Override
    public Object getItem(int position) 
    {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) 
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
        View vi = convertView;

        ParcelCellView holder;
        // A fresh holder is built only when the list supplies no recycled row; recycled rows
        // already carry their holder in the tag.
        if (convertView == null)
        {
            vi = inflater.inflate(R.layout.parcel_cell, null);
            holder = new ParcelCellView();
            holder.headerLabel = (TextView)vi.findViewById(R.id.pHeaderLabel);
            holder.detailLabel = (TextView)vi.findViewById(R.id.pDetailLabel);
            vi.setTag(holder);
        }
        else
        {
            holder = (ParcelCellView)vi.getTag();
        }

        PersonObject po = data.get(position);        

        holder.headerLabel.setText(po.getName());
        holder.detailLabel.setText(po.getMail());

        return vi;
    }
    
    private void findAddresses(String pat)
    {
        data = new ArrayList<PersonObject>();
        for (PersonObject po : fullData)
        {
            // The prefix test is case-sensitive: with prefix "ab", a mail beginning "abc" is kept
            // and one beginning "Abc" is not.
            if (po.getMail().startsWith(pat))
            {
                data.add(po);
            }
        }
    }
}
