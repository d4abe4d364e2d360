/*
 * Inflates the clearable_edit_text layout into this RelativeLayout and wires its clear button to
 * empty the field; getText and setText read and write that one field.
 */
package com.belbefen.onetrack.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.belbefen.onetrack.R;

/**
 * A text field with a button that empties it.
 */
public class ClearableEditText extends RelativeLayout {

	private EditText editText;
	private ImageButton btnClear;

	public ClearableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attaching to this view has to come before the lookups below, since findViewById finds
		// the inflated children only once they are added here.
		LayoutInflater.from(context).inflate(R.layout.clearable_edit_text, this, true);
		editText = (EditText) findViewById(R.id.clearable_edit);
		btnClear = (ImageButton) findViewById(R.id.clearable_button_clear);
		btnClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editText.setText("");
			}
		});
	}

	public String getText() {
		return editText.getText().toString();
	}

	public void setText(String text) {
		editText.setText(text);
	}

	public EditText getEditText() {
		return editText;
	}
}
