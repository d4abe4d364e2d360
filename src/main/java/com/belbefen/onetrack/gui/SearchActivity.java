/*
 * Looks up a shipment by a reference that is typed in or scanned as a barcode. Search first checks
 * the input, then runs a SingleSearch task with the reference. On completion the XML is parsed
 * into a ShipmentObject, stored in the application as the found shipment and shown in
 * SearchResultActivity; the save screens read the same found shipment. The soft keyboard is forced
 * up on resume and hidden on pause and before a search. The options menu jumps to the main, FAQ
 * and info screens.
 */
package com.belbefen.onetrack.gui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.belbefen.onetrack.OneTrack;
import com.belbefen.onetrack.R;
import com.belbefen.onetrack.core.listeners.OnXMLStringTaskCompleteListener;
import com.belbefen.onetrack.core.managers.XMLStringTaskManager;
import com.belbefen.onetrack.core.tasks.XMLStringTask;
import com.belbefen.onetrack.domains.ShipmentObject;
import com.belbefen.onetrack.enums.WarningMessage;
import com.belbefen.onetrack.enums.WebTask;
import com.belbefen.onetrack.services.XMLDataService;
import com.belbefen.onetrack.utils.MessageHelper;
import com.belbefen.onetrack.views.ClearableEditText;

public class SearchActivity extends Activity implements OnXMLStringTaskCompleteListener {

    private Button btnScan, btnSearch, btnNFC, btnSend;
    private OneTrack oneTrack;
    private Activity activity;
    private ClearableEditText searchField;
    /**
     * A new manager is created for each search.
     */
    private XMLStringTaskManager manager;
    /**
     * Used to force the keyboard up on resume and hide it on pause and before a search.
     */
    private InputMethodManager imm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.searchTitle));
        setContentView(R.layout.search);

        activity = this;
        oneTrack = (OneTrack) activity.getApplication();

        btnScan = (Button) findViewById(R.id.btnScan);
        btnSearch = (Button) findViewById(R.id.btnSearch);
        btnNFC = (Button) findViewById(R.id.btnNFC);
        btnSend = (Button) findViewById(R.id.btnSend);
        searchField = (ClearableEditText) findViewById(R.id.searchField);
        imm = (InputMethodManager) getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        setListeners();
        MessageHelper.checkMessages(activity);
    }

    private void setListeners() {
        // scan button
        btnScan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Starts a barcode scan through the ZXing integration. The scanned text arrives
                // later in onActivityResult.
                IntentIntegrator integrator = new IntentIntegrator(activity);
                integrator.initiateScan();
            }
        });

        // search button
        btnSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A search starts only when checkUserInput accepts the field's text. Otherwise a
                // warning is shown and nothing is sent.
                if (checkUserInput()) {
                    // The keyboard is hidden before the request so the user can see the outcome.
                    imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
                    // The field's text is read again when the task completes, to key the parsed
                    // result, so that key is whatever the field holds at that time.
                    String referenceID = searchField.getText();
                    manager = new XMLStringTaskManager(activity);
                    manager.setupTask(new XMLStringTask(activity, WebTask.SingleSearch, referenceID));
                }
            }
        });

        btnNFC.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        btnSend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forced up on every resume, because onPause hides it.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hidden on pause so the forced keyboard does not stay up over the next screen.
        imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Returns null for results that do not belong to the scan request. Those leave the field
        // unchanged.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);

        if (scanResult != null) {
            searchField.setText(scanResult.getContents());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            getMenuInflater().inflate(R.menu.main_menu2, menu);
        } else {
            getMenuInflater().inflate(R.menu.main_menu, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

        case R.id.mainItem:
            startActivity(new Intent(this, MainActivity.class));
            break;
        case R.id.searchItem:
            // This is the current activity
            break;
        case R.id.faqItem:
            Intent faqIntent = new Intent(getBaseContext(), WebActivity.class);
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

    @Override
    public void onXMLStringTaskComplete(XMLStringTask task) {
        // A null task is ignored, with no message.
        if (task == null) return;
        if (task.isCancelled()) {
            Toast.makeText(this, getString(R.string.task_cancelled), Toast.LENGTH_LONG).show();
        } else {
            try {
                String xmlData = task.get();

                // A null result gets the same connection error as an exception from get or from
                // parsing.
                if (xmlData != null) {
                    // The parsed shipment replaces the application's found shipment, which
                    // SearchResultActivity and the save screens then read.
                    ShipmentObject so = XMLDataService.parseSingleSearchResult(xmlData, searchField.getText());
                    oneTrack.setFoundedShipment(so);

                    Intent dIntent = new Intent(getBaseContext(), SearchResultActivity.class);
                    startActivity(dIntent);
                } else {
                    Toast.makeText(this, getString(R.string.connErrorMsg), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                Toast.makeText(this, getString(R.string.connErrorMsg), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Returns true only for a reference of at least five characters that is not already stored.
     * AB12 (4 characters) shows PackageTooShort. An ABC12 that already exists shows PackageExists.
     * A new ABC12 is accepted.
     */
    private boolean checkUserInput() {
        boolean valid = false;
        String refValue = searchField.getText();

        // The length check comes first, so a short reference never reaches the existence check.
        if (refValue.length() < 5) {
            MessageHelper.showWarning(WarningMessage.PackageTooShort, activity);
        } else {
            if (oneTrack.packageExists(refValue)) {
                MessageHelper.showWarning(WarningMessage.PackageExists, activity);
            } else {
                valid = true;
            }
        }

        return valid;
    }
}
