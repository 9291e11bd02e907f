/*
 * Shows the settings a client device got after provisioning as a list of label and value rows,
 * read from a Verification passed in the launching Intent. A Done button returns to the network
 * chooser screen.
 */
package com.selneren.app.provisioning.individual;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.selneren.app.provisioning.R;
import com.selneren.app.provisioning.SummaryAdapter;
import com.selneren.app.provisioning.SummaryItem;
import com.selneren.lib.prov.model.Verification;

import java.util.ArrayList;
import java.util.List;

public class ProvisioningSuccessful extends Activity {

    private ListView mListViewSummary;
    private SummaryAdapter mSummaryAdapter;
    private Button mDone;
    List<SummaryItem> infoRows = new ArrayList<SummaryItem>(8);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.provisioning_successfull);

        mListViewSummary = (ListView) findViewById(android.R.id.list);

        mDone = (Button) findViewById(R.id.btDone);

        // The launching Intent must carry a Verification parcelable under the key "verification";
        // every row below reads from its client's wireless or IP settings.
        Verification verification = getIntent().getParcelableExtra("verification");

        List<SummaryItem> infoRows = new ArrayList<SummaryItem>(8);
        // Seven rows in fixed display order: SSID, BSSID, channel, IP address, DNS, gateway and
        // subnet mask.
        infoRows.add(new SummaryItem(getString(R.string.summary_ssid),
                verification.getClient().getWireless().getSsid()));
        infoRows.add(new SummaryItem("BSSID", verification.getClient().getWireless().getBssid()));
        // The channel is numeric, so String.valueOf turns it into text, for example 6 becomes "6".
        infoRows.add(new SummaryItem(getString(R.string.summary_channel), String
                .valueOf(verification.getClient().getWireless().getChannel())));
        infoRows.add(new SummaryItem(getString(R.string.summary__ipaddress),
                verification.getClient().getIpSettings().getIpAddress()));
        infoRows.add(new SummaryItem(getString(R.string.summary_dns_address),
                verification.getClient().getIpSettings().getDnsAddress()));
        infoRows.add(new SummaryItem(getString(R.string.summary_gateway),
                verification.getClient().getIpSettings().getGateway()));
        infoRows.add(new SummaryItem(getString(R.string.summary_subnetmask),
                verification.getClient().getIpSettings().getSubnetMask()));
        mSummaryAdapter = new SummaryAdapter(this, infoRows);
        mListViewSummary.setAdapter(mSummaryAdapter);

        mDone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent callWelcomeScreen = new Intent(ProvisioningSuccessful.this,
                        IndividualChooseNetworkActivity.class);
                // With CLEAR_TOP, if the chooser activity is already in the task, the activities
                // above it, this one included, are finished and that instance comes to the front
                // instead of a new copy being stacked.
                callWelcomeScreen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(callWelcomeScreen);

            }
        });
    }
}
