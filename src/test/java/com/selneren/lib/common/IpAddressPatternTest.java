/*
 * Checks that both the library's and the app's IP_ADDRESS patterns accept four dot-separated
 * numbers from 0 to 255 and reject every other shape listed.
 */
package com.selneren.lib.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selneren.lib.common.impl.Constants;

import org.junit.Test;

import java.util.regex.Pattern;

/** The dotted IPv4 rule that GSFramework.bindToAddress and the app's static IP fields check. */
public class IpAddressPatternTest {

	@Test
	public void acceptsFourNumbersUpTo255Only() {
		for (Pattern rule : new Pattern[] { Constants.IP_ADDRESS,
				com.selneren.app.provisioning.Constants.IP_ADDRESS }) {
			for (String good : new String[] { "0.0.0.0", "127.0.0.1", "192.168.240.1", "255.255.255.255" })
				assertTrue(good, rule.matcher(good).matches());
			// matches() requires the whole string to fit, so a leading space, a port suffix or a
			// trailing dot all fail.
			for (String bad : new String[] { "256.1.1.1", "1.2.3.300", "1.2.3", "1.2.3.4.5", "192.168.1.",
					"a.b.c.d", "", " 10.0.0.1", "10.0.0.1:80", "10,0,0,1" })
				assertFalse(bad, rule.matcher(bad).matches());
		}
	}
}
