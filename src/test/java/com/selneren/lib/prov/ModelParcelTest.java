/*
 * Checks that Client, AccessPoint and NetworkConfig come back intact after an Intent carrying them
 * as extras is written to a Parcel and rebuilt from it. The values are chosen to exercise the
 * awkward fields: a Boolean anon set to true, a cnou left null, a negative RSSI, an enum security
 * mode, and a NetworkConfig parsed from XML with IP, mode, regulatory domain, client and
 * limited-AP parts.
 */
package com.selneren.lib.prov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;

import com.selneren.app.provisioning.AppTestCase;
import com.selneren.lib.prov.model.AccessPoint;
import com.selneren.lib.prov.model.Client;
import com.selneren.lib.prov.model.NetworkConfig;
import com.selneren.lib.prov.model.RegulatoryDomain;
import com.selneren.lib.prov.model.SecurityMode;
import com.selneren.lib.prov.parse.ParsingContextProvisioning;

import org.junit.Test;

import java.util.ArrayList;

/** Client, AccessPoint and NetworkConfig through Intent and Bundle extras, as the screens and services pass them. */
public class ModelParcelTest extends AppTestCase {

	/**
	 * Writes the whole intent, rewinds, rebuilds it through Intent.CREATOR and recycles the
	 * parcel, so the copy shares nothing with the original.
	 */
	private static Intent throughParcel(Intent intent) {
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		// Without rewinding, createFromParcel would start reading at the end of the written data.
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		// The copy's extras are unparcelled lazily with this class loader, which must see the
		// model classes. Without it, reading a custom Parcelable extra can fail.
		copy.setExtrasClassLoader(Client.class.getClassLoader());
		return copy;
	}

	@Test
	public void extrasSurviveTheParcel() throws Exception {
		Client client = ModelMappingTest.enterpriseClient();
		// Setting anon checks that a Boolean survives, while cnou stays unset to check that a null
		// survives.
		client.getWireless().setAnon(true);
		AccessPoint ap = new AccessPoint();
		ap.setSsid("Home");
		ap.setRssi(-60);
		ap.setSecurity(SecurityMode.WEP);
		ArrayList<AccessPoint> aps = new ArrayList<AccessPoint>();
		aps.add(ap);
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("aps", aps);
		// The parsed <client/> is empty and is replaced next, so the config carries the enterprise
		// client alongside the limited-AP part parsed from XML.
		NetworkConfig config = new ParsingContextProvisioning().parseNetwork("<network><ip><ip_addr>192.168.240.1"
				+ "</ip_addr></ip><mode>limited-ap</mode><reg_domain>etsi</reg_domain><client/><ap><wireless><ssid>GS_PROV"
				+ "</ssid><security>none</security></wireless></ap></network>");
		config.setClient(client);

		// putExtras(bundle) copies the bundle's list into the intent's own extras under the key
		// aps.
		Intent copy = throughParcel(new Intent().putExtra("client", client).putExtra("config", config).putExtras(bundle));
		Client c = copy.getParcelableExtra("client");
		assertEquals("alice", c.getWireless().getEapUsername());
		// Compared with Boolean.TRUE, so anon must come back as a Boolean and not be lost as null.
		assertEquals(Boolean.TRUE, c.getWireless().getAnon());
		assertNull(c.getWireless().getCnou());
		assertEquals("10.0.0.5", c.getIpSettings().getIpAddress());
		AccessPoint a = copy.<AccessPoint>getParcelableArrayListExtra("aps").get(0);
		assertEquals("Home", a.getSsid());
		assertEquals(-60, a.getRssi());
		assertEquals(SecurityMode.WEP, a.getSecurity());
		NetworkConfig n = copy.getParcelableExtra("config");
		assertEquals("192.168.240.1", n.getIpinfo().getIpAddress());
		assertEquals("limited-ap", n.getMode());
		// The etsi text from the XML comes back as the ETSI enum.
		assertEquals(RegulatoryDomain.ETSI, n.getRegDomain());
		assertEquals("Corp", n.getClient().getWireless().getSsid());
		assertEquals("GS_PROV", n.getLimitedAp().getWireless().getSsid());
	}
}
