package com.belbefen.onetrack.gui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import com.belbefen.onetrack.OneTrack;
import com.belbefen.onetrack.R;
import com.belbefen.onetrack.domains.MessageObject;
import com.belbefen.onetrack.enums.WarningMessage;
import com.belbefen.onetrack.network.HTTPPostHandler;
import com.belbefen.onetrack.services.XMLDataService;
import com.belbefen.onetrack.utils.MessageHelper;

import java.util.ArrayList;

/**
 * Launcher screen with the app's version. Without a network it shows the NoConnection warning,
 * whose Ok ends the app; otherwise it loads the service's messages and goes on to the main
 * screen, which shows them.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        TextView versionLabel = (TextView) findViewById(R.id.versionLabel);
        try {
            versionLabel.setText("Version " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            versionLabel.setText("");
        }

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            MessageHelper.showWarning(WarningMessage.NoConnection, this);
        } else {
            new MessagesTask().execute();
        }
    }

    /**
     * Without an answer from the service the main screen opens with no messages.
     */
    private class MessagesTask extends AsyncTask<Void, Void, ArrayList<MessageObject>> {

        @Override
        protected ArrayList<MessageObject> doInBackground(Void... params) {
            try {
                return XMLDataService.parseMessages(HTTPPostHandler.getXmlForMessages());
            } catch (Exception e) {
                return new ArrayList<MessageObject>();
            }
        }

        @Override
        protected void onPostExecute(ArrayList<MessageObject> messages) {
            ((OneTrack) getApplication()).sortMessages(messages);
            startActivity(new Intent(SplashActivity.this, MainActivity.class));
            finish();
        }
    }
}
