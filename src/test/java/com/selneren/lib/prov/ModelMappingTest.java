/*
 * Checks how ParsingContextProvisioning maps the provisioning models to and from the device's XML
 * and JSON, and how a few model helpers turn raw strings into enums. Network configurations and
 * verification answers are serialized and parsed back under each content type. Scanned
 * access-point lists are read from XML only. Chip and WirelessXml are tested directly, with no
 * context. enterpriseClient is shared with ModelParcelTest as a fully filled WPA-enterprise client
 * with a static address.
 */
package com.selneren.lib.prov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selneren.lib.prov.model.AccessPoint;
import com.selneren.lib.prov.model.Chip;
import com.selneren.lib.prov.model.Client;
import com.selneren.lib.prov.model.EapType;
import com.selneren.lib.prov.model.IpSettings;
import com.selneren.lib.prov.model.NetworkConfig;
import com.selneren.lib.prov.model.NetworkType;
import com.selneren.lib.prov.model.SecurityMode;
import com.selneren.lib.prov.model.Verification;
import com.selneren.lib.prov.model.Wireless;
import com.selneren.lib.prov.model.WirelessXml;
import com.selneren.lib.prov.parse.ParsingContextProvisioning;

import org.junit.Test;

import java.util.List;

/** The XML and JSON forms of the provisioning models, as the device and the app exchange them. */
public class ModelMappingTest {

	/**
	 * Package-visible so that ModelParcelTest builds the same client. EAP type, username and
	 * password are set through setters after construction.
	 */
	static Client enterpriseClient() {
		Wireless wireless = new Wireless("Corp", 11, SecurityMode.WPA_ENTERPRISE, null, null);
		wireless.setEapType(EapType.EAP_TLS);
		wireless.setEapUsername("alice");
		wireless.setEapPassword("pw");
		return new Client(wireless, new IpSettings("static", "10.0.0.5", "255.255.255.0", "10.0.0.1", "10.0.0.1"));
	}

	@Test
	public void networkConfigWithClientInXmlAndJson() throws Exception {
		NetworkConfig config = new NetworkConfig();
		config.setMode("client");
		config.setClient(enterpriseClient());
		ParsingContextProvisioning context = new ParsingContextProvisioning();
		// Serialized before any content type is set, so this checks the default XML element names
		// and the lower-case, hyphenated enum forms: WPA_ENTERPRISE is written as wpa-enterprise
		// and EAP_TLS as eap-tls.
		String xml = context.serializeNetwork(config);
		for (String element : new String[] {"<mode>client</mode>", "<ip_type>static</ip_type>", "<ssid>Corp</ssid>",
				"<security>wpa-enterprise</security>", "<eap_type>eap-tls</eap_type>", "<eap_username>alice</eap_username>"})
			assertTrue(element + " in " + xml, xml.contains(element));

		// null stands for the default XML. Each pass serializes and parses with the same type, so
		// the round trip must keep the enterprise security, EAP type, username and static address.
		for (String type : new String[] {null, "application/json"}) {
			context.setContentType(type);
			Client client = context.parseNetwork(context.serializeNetwork(config)).getClient();
			assertEquals(SecurityMode.WPA_ENTERPRISE, client.getWireless().getSecurity());
			assertEquals(EapType.EAP_TLS, client.getWireless().getEapType());
			assertEquals("alice", client.getWireless().getEapUsername());
			assertEquals("10.0.0.5", client.getIpSettings().getIpAddress());
		}
	}

	@Test
	public void verificationAnswerInXmlAndJson() throws Exception {
		ParsingContextProvisioning context = new ParsingContextProvisioning();
		// Parsed with no content type set, so as XML. An empty <reason/> element is accepted.
		Verification ok = context.parseVerify("<verification><client><ip><ip_type>dhcp</ip_type>"
				+ "<ip_addr>192.168.1.105</ip_addr><gateway>192.168.1.1</gateway></ip><wireless><ssid>Office</ssid>"
				+ "<bssid>02:5e:00:00:00:01</bssid><channel>11</channel><security>wpa-personal</security></wireless>"
				+ "</client><status>success</status><error_code>0</error_code><reason/></verification>");
		assertEquals("success", ok.getStatus());
		assertEquals("02:5e:00:00:00:01", ok.getClient().getWireless().getBssid());
		// The channel is read as an int from the text "11".
		assertEquals(11, ok.getClient().getWireless().getChannel());
		assertEquals("192.168.1.105", ok.getClient().getIpSettings().getIpAddress());
		Verification failed = context.parseVerify("<verification><status>failure</status><error_code>3</error_code>"
				+ "<reason>Authentication with Office failed</reason></verification>");
		// A failure answer without a <client> element gives a null client, not an empty one.
		assertNull(failed.getClient());
		// The description is not the <reason> text: for error code 3 it is a fixed message that
		// does not name the SSID.
		assertEquals("Authentication failed. Please verify the password", failed.getErrorCodeDescription());

		// The models parsed from XML are written as JSON and read back, keeping status, SSID,
		// address and the error code.
		context.setContentType("application/json");
		Verification back = context.parseVerify(context.serializeVerify(ok));
		assertEquals("success", back.getStatus());
		assertEquals("Office", back.getClient().getWireless().getSsid());
		assertEquals("192.168.1.105", back.getClient().getIpSettings().getIpAddress());
		assertEquals(3, context.parseVerify(context.serializeVerify(failed)).getErrorCode());
	}

	@Test
	public void securityAndNetworkTypeOfScannedAps() throws Exception {
		List<AccessPoint> aps = new ParsingContextProvisioning().parseApList("<ap_list>"
				+ "<ap><ssid>a</ssid><rssi>65</rssi><nw_type>infra</nw_type><security>WPA-Personal</security></ap>"
				+ "<ap><ssid>b</ssid><nw_type>Ad-Hoc</nw_type><security>wpa-enterprise</security></ap>"
				+ "<ap><ssid>c</ssid><nw_type>mesh</nw_type><security>wep</security></ap>"
				+ "<ap><ssid>d</ssid><security>none</security></ap>"
				+ "<ap><ssid>e</ssid><security>wpa2-psk</security></ap></ap_list>").getApList();
		// The rssi written as 65 in the XML comes back as -65.
		assertEquals(-65, aps.get(0).getRssi());
		assertEquals(NetworkType.INFRA, aps.get(0).getNetworkType());
		// Ad-Hoc maps to IBSS, and an unrecognised type such as mesh maps to UNKNOWN.
		assertEquals(NetworkType.IBSS, aps.get(1).getNetworkType());
		assertEquals(NetworkType.UNKNOWN, aps.get(2).getNetworkType());
		// WPA-Personal here and wpa-personal in the verification XML both map to WPA_PERSONAL.
		// wpa2-psk is not a known name and gives UNKNOWN rather than failing the whole list.
		SecurityMode[] expected = {SecurityMode.WPA_PERSONAL, SecurityMode.WPA_ENTERPRISE, SecurityMode.WEP,
				SecurityMode.NONE, SecurityMode.UNKNOWN};
		for (int i = 0; i < expected.length; i++)
			assertEquals(aps.get(i).getSsid(), expected[i], aps.get(i).getSecurity());
	}

	@Test
	public void chipOfAFirmwareString() {
		assertEquals(Chip.GS1500M, Chip.getByChipType("GS1500M"));
		// Lookup ignores case (gs1500 gives GS1500). A name outside the enum, such as gs2000,
		// gives UNKNOWN rather than null or an exception.
		assertEquals(Chip.GS1500, Chip.getByChipType("gs1500"));
		assertEquals(Chip.UNKNOWN, Chip.getByChipType("gs2000"));
	}

	@Test
	public void wirelessWithoutEapHasNoAnonOrCnou() {
		WirelessXml plain = new WirelessXml(new Wireless("Home", 6, SecurityMode.WPA_PERSONAL, "secret123", null));
		// With WPA-personal and no EAP settings, both anon and cnou stay null.
		assertNull(plain.getAnon());
		assertNull(plain.getCnou());
	}
}
