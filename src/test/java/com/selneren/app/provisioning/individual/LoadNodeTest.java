package com.selneren.app.provisioning.individual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

import com.selneren.app.provisioning.AppTestCase;
import com.selneren.app.provisioning.R;
import com.selneren.standin.StandInDevice;
import com.selneren.standin.StandInSettings;

import org.junit.Test;

/** Job 4: loading a node ends in the four tabs. */
public class LoadNodeTest extends AppTestCase {

	@Test
	public void prefetchEndsInFourTabs() throws Exception {
		StandInDevice device = startDevice(new StandInSettings());
		ProvisioningTabsActivity tabs = openTabs(device);
		ActionBar bar = tabs.getActionBar();
		assertEquals(4, bar.getTabCount());
		assertEquals("CLIENT", bar.getTabAt(0).getText().toString());
		assertEquals("MODE", bar.getTabAt(3).getText().toString());
	}
}
