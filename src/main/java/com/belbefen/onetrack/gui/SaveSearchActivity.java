/*
 * Saves the shipment found by the last search straight into the incoming or outgoing folder, with
 * no web call. The screen opens with the soft keyboard forced up for the name field. A folder
 * button records the display name on the found shipment, has the application create the shipment
 * in that folder, hides the keyboard and closes. Don't save only hides the keyboard and closes.
 * The options menu jumps to the main, search, FAQ and info screens.
 */
package com.belbefen.onetrack.gui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.belbefen.onetrack.OneTrack;
import com.belbefen.onetrack.R;
import com.belbefen.onetrack.enums.ShipmentFolder;
import com.belbefen.onetrack.views.ClearableEditText;

public class SaveSearchActivity extends Activity {

    private Activity activity;
    private Button btnIncomingFolder, btnOutgoingFolder, btnDontSave;
    private OneTrack oneTrack;
    private ClearableEditText displayNameField;
    /**
     * Shows the keyboard when the screen opens and hides it on every path out.
     */
    private InputMethodManager imm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.save);
        setTitle(getString(R.string.searchSaveTitle));

        oneTrack = (OneTrack) getApplication();
        activity = this;

        btnIncomingFolder = (Button) findViewById(R.id.btnIncomingFolder);
        btnOutgoingFolder = (Button) findViewById(R.id.btnOutgoingFolder);
        btnDontSave = (Button) findViewById(R.id.btnDontSave);
        displayNameField = (ClearableEditText) findViewById(R.id.displayNameField);
        imm = (InputMethodManager) getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, which is why every
        // button and Enter hide it themselves.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        btnIncomingFolder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setDisplayName();
                // setDisplayName runs first so that the shipment is created with the name already
                // set.
                oneTrack.createShipment(ShipmentFolder.Incoming);
                // Hidden through the name field's window token before finish, so the forced
                // keyboard does not stay up after this screen is gone.
                imm.hideSoftInputFromWindow(displayNameField.getEditText().getWindowToken(), 0);

                activity.finish();
            }
        });

        btnOutgoingFolder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setDisplayName();
                oneTrack.createShipment(ShipmentFolder.Outgoing);
                imm.hideSoftInputFromWindow(displayNameField.getEditText().getWindowToken(), 0);

                activity.finish();
            }
        });

        btnDontSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Nothing is saved; the keyboard still has to be hidden because it was forced up.
                imm.hideSoftInputFromWindow(displayNameField.getEditText().getWindowToken(), 0);

                activity.finish();
            }
        });

        displayNameField.getEditText().setOnKeyListener(new View.OnKeyListener() {

            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean completed = false;

                // Only the key-down of Enter counts. It hides the keyboard and records the name
                // but does not save; a folder must still be chosen.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    imm.hideSoftInputFromWindow(displayNameField.getEditText().getWindowToken(), 0);
                    setDisplayName();
                    completed = true;
                }

                return completed;
            }
        });
    }

    /**
     * An empty field falls back to the shipment's reference as its display name, so the saved
     * shipment never gets an empty name from this screen.
     */
    private void setDisplayName() {
        if (displayNameField.getText().length() > 0) {
            oneTrack.getFoundedShipment().setDisplayName(displayNameField.getText());
        } else {
            oneTrack.getFoundedShipment().setDisplayName(oneTrack.getFoundedShipment().getRefValue());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Devices above FROYO (API 8) get main_menu2, older ones main_menu.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            getMenuInflater().inflate(R.menu.main_menu2, menu);
        } else {
            getMenuInflater().inflate(R.menu.main_menu, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item starts another screen and returns true. Unknown ids go to the
        // superclass.
        switch (item.getItemId()) {

        case R.id.mainItem:
            startActivity(new Intent(this, MainActivity.class));
            break;
        case R.id.searchItem:
            startActivity(new Intent(this, SearchActivity.class));
            break;
        case R.id.faqItem:
            Intent faqIntent = new Intent(getBaseContext(), WebActivity.class);
            // WebActivity gets "info" false for the FAQ item and true for the info item.
            faqIntent.putExtra("info", false);
            startActivity(faqIntent);
            break;
        case R.id.infoItem:
            Intent infoIntent = new Intent(getBaseContext(), WebActivity.class);
            infoIntent.putExtra("info", true);
            startActivity(infoIntent);
            break;
        default:
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
