/*
 * Shows the batch provisioning progress screen by placing a BatchProgressFragment built from the
 * chosen devices and target Wi-Fi client configuration carried in the intent extras. A later
 * intent carrying a device list replaces the fragment, reusing the client configuration from the
 * intent that started the activity.
 */
package com.selneren.app.provisioning.batch;

import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Bundle;

import com.selneren.app.provisioning.BaseActivity;
import com.selneren.app.provisioning.Extras;
import com.selneren.app.provisioning.R;
import com.selneren.lib.prov.model.Client;

import java.util.ArrayList;

public class BatchProgressActivity extends BaseActivity {

    @SuppressWarnings("unused")
    private static final String LOG_TAG = BatchProgressActivity.class
            .getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.batch_progress_activity);
        // The fragment is added only on first creation; after recreation the restored fragment is
        // kept.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(
                            R.id.content_frame,
                            BatchProgressFragment.newInstance(
                                    intent.<ScanResult> getParcelableArrayListExtra(Extras.CHOSEN_DEVICES),
                                    intent.<Client> getParcelableExtra(Extras.TARGET_WIFI_CLIENT_CONFIG))).commit();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ArrayList<ScanResult> devicesBeingProvisioned = intent
                .getParcelableArrayListExtra(Extras.CHOSEN_DEVICES);
        // Intents without a device list are ignored. Because setIntent is not called, getIntent
        // below still returns the starting intent, so its client configuration is reused.
        if (devicesBeingProvisioned != null)
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(
                            R.id.content_frame,
                            BatchProgressFragment.newInstance(
                                    devicesBeingProvisioned,
                                    this.getIntent().<Client>getParcelableExtra(
                                            Extras.TARGET_WIFI_CLIENT_CONFIG)))
                    .commit();
    }
}
