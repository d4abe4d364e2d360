package com.belbefen.onetrack.views;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holder of one shipment_cell row's views, kept in the row's tag.
 */
public class ShipmentCellView {
	public TextView stateLabel;
	public TextView dateLabel;
	public TextView locationLabel;
	public ImageView stateIcon;
}
