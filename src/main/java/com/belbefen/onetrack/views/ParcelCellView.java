package com.belbefen.onetrack.views;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Holder of one parcel_cell row's views, kept in the row's tag.
 */
public class ParcelCellView {
	public TextView headerLabel;
	public TextView detailLabel;
	public ImageView stateIcon;
	public ProgressBar pbBusy;
	public int tag;
}
