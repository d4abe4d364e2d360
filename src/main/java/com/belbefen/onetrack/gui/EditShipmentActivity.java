/*
 * Lets the user name a shipment and file it into the incoming or outgoing folder. onCreate looks
 * the shipment up by the reference value and folder from the intent extras, fills the name field
 * with its current display name and forces the soft keyboard open. Either folder button writes the
 * typed name onto the shipment, saves it through the application object, hides the keyboard and
 * closes; the third button only hides and closes. Pressing Enter applies the name without closing.
 * Because the keyboard was opened with SHOW_FORCED, every exit path calls hideKeyboard first.
 */
package com.belbefen.onetrack.gui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.belbefen.onetrack.OneTrack;
import com.belbefen.onetrack.R;
import com.belbefen.onetrack.domains.ShipmentObject;
import com.belbefen.onetrack.enums.ShipmentFolder;
import com.belbefen.onetrack.views.ClearableEditText;

public class EditShipmentActivity extends Activity {
    
    private OneTrack oneTrack;
    private Activity activity;
    
    private Button btnIncomingFolder;
    private Button btnOutgoingFolder;
    private Button btnDontSave;
    
    private ClearableEditText displayNameField;
    
    private ShipmentObject so;
    
    private InputMethodManager imm;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.save);
        setTitle(getString(R.string.searchSaveTitle));
        
        activity = this;
        oneTrack = (OneTrack)getApplication();
        
        Bundle bundle = activity.getIntent().getExtras();
        String refValue = bundle.getString("refValue");
        // valueOf throws if the "folder" extra is missing or unknown.
        ShipmentFolder folder = ShipmentFolder.valueOf(bundle.getString("folder"));
        
        so = oneTrack.get(refValue, folder);
        
        btnIncomingFolder = (Button)findViewById(R.id.btnIncomingFolder);
        btnOutgoingFolder = (Button)findViewById(R.id.btnOutgoingFolder);
        btnDontSave = (Button)findViewById(R.id.btnDontSave);
        
        displayNameField = (ClearableEditText)findViewById(R.id.displayNameField);
        // Prefills the current name so the user edits it rather than retyping it.
        displayNameField.setText(so.getDisplayName());
        
        imm = (InputMethodManager) getBaseContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        
        // Forced display keeps the keyboard up until it is hidden explicitly, which is why each
        // button calls hideKeyboard.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        
        btnIncomingFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDisplayName();
                // The name must be set before updateIncoming so the saved entry carries it;
                // updateOutgoing below follows the same order.
                oneTrack.updateIncoming(so);
                hideKeyboard();
                activity.finish();
            }
        });
        
        btnOutgoingFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDisplayName();
                oneTrack.updateOutgoing(so);
                hideKeyboard();
                activity.finish();
            }
        });
        
        btnDontSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                activity.finish();
            }
        });
        
        displayNameField.getEditText().setOnKeyListener(new View.OnKeyListener() {
            
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean returnValue = false;
                
                // Only the key-down half of Enter is handled and consumed, so one press applies
                // the name once; all other keys pass through to the field.
                if ((event.getAction() == KeyEvent.ACTION_DOWN)
                        && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    hideKeyboard();
                    setDisplayName();
                    returnValue = true;
                }
                
                return returnValue;
            }
            
        });
    }
    
    /**
     * An empty field falls back to the reference value, so a shipment never ends with a blank
     * name; for example, clearing the field for reference "AB123" stores "AB123" as its display
     * name.
     */
    private void setDisplayName() {
        if(displayNameField.getText().length() > 0) {
            so.setDisplayName(displayNameField.getText());
        } else {
            so.setDisplayName(so.getRefValue());
        }
    }
    
    /**
     * Uses the inner EditText's window token, since the keyboard was opened for that field.
     */
    private void hideKeyboard() {
        imm.hideSoftInputFromWindow(displayNameField.getEditText().getWindowToken(), 0);
    }
}
