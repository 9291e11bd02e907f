/*
 * Checks that one ParsingContext reads and writes the device's documents as XML or JSON, chosen by
 * the Content-Type last set on it. That type is state the context keeps, and every later parse or
 * serialize call uses it, so each test sets it before parsing. The XML test covers the API
 * version, firmware info with and without a <current> block, capabilities and a
 * system-identification round trip. The JSON test covers the same round trip and which content
 * types are refused.
 */
package com.selneren.lib.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selneren.lib.common.model.Capabilities;
import com.selneren.lib.common.model.FirmwareInfo;
import com.selneren.lib.common.model.SystemIdentification;
import com.selneren.lib.common.parse.ParseException;
import com.selneren.lib.common.parse.ParsingContext;

import org.junit.Test;

/** The device's documents through ParsingContext, picked by the response's Content-Type. */
public class ParsingContextTest {

	/**
	 * JUnit builds a new test instance for each test method, so a content type set in one test
	 * never carries into the other.
	 */
	private final ParsingContext context = new ParsingContext();

	@Test
	public void readsTheDevicesXml() throws Exception {
		context.setContentType("application/xml");
		assertEquals("1.2.3", context.parseApiVersion("<api><version>1.2.3</version></api>").getVersion());

		FirmwareInfo fw = context.parseFirmwareInfo("<version><wlan>2.5.1</wlan><geps>2.5.2</geps>"
				+ "<app>node-app</app><chip>gs2000</chip></version>");
		// Joining the four fields into one string checks them in a single assertion; a field left
		// unparsed would show up as "null".
		assertEquals("2.5.1 2.5.2 node-app gs2000", fw.getWlanVersion() + " " + fw.getGepsVersion() + " "
				+ fw.getAppName() + " " + fw.getChip());
		// A running image listed under <current> wins; the chip is always the top-level one.
		fw = context.parseFirmwareInfo("<version><wlan>1.0</wlan><chip>gs1550</chip>"
				+ "<current><wlan>2.0</wlan><app>new-app</app></current></version>");
		// geps is absent at both levels, so it comes out null. wlan and app come from <current>
		// (2.0 wins over 1.0), and chip comes from the top level.
		assertEquals("2.0 null new-app gs1550", fw.getWlanVersion() + " " + fw.getGepsVersion() + " "
				+ fw.getAppName() + " " + fw.getChip());

		Capabilities caps = context.parseCapabilities("<capabilities><concurrent_mode>true</concurrent_mode>"
				+ "<bridge>false</bridge><interfaces>2</interfaces></capabilities>");
		assertTrue(caps.isConcurrentMode());
		assertFalse(caps.isBridge());
		// The interface count is read as an int from the text "2".
		assertEquals(2, caps.getInterfaces());

		// A null uid is left out of the serialized form. The serialized text is the assertion
		// message, so a failure shows it.
		String posted = context.serializeSystemIdentification(new SystemIdentification("Kitchen", null));
		assertFalse(posted, posted.contains("uid"));
		SystemIdentification id = context.parseSystemIdentification(
				context.serializeSystemIdentification(new SystemIdentification("Kitchen", "001dc9020001")));
		assertEquals("Kitchen 001dc9020001", id.getName() + " " + id.getUid());
	}

	@Test
	public void readsJsonAndRefusesOtherTypes() throws Exception {
		// The charset parameter after the semicolon is accepted; only the media type picks JSON.
		context.setContentType("application/json; charset=UTF-8");
		assertEquals("1.0.0", context.parseApiVersion("{\"version\":\"1.0.0\"}").getVersion());
		SystemIdentification id = context.parseSystemIdentification(
				context.serializeSystemIdentification(new SystemIdentification("Kitchen", "001dc9020001")));
		assertEquals("Kitchen 001dc9020001", id.getName() + " " + id.getUid());

		// With no content type set, parsing falls back to XML.
		context.setContentType(null);
		assertEquals("1.0.0", context.parseApiVersion("<api><version>1.0.0</version></api>").getVersion());
		// Any other type is refused with ParseException, and the match is case-sensitive:
		// Application/JSON is refused where application/json parses.
		for (String other : new String[] { "text/html", "Application/JSON" }) {
			context.setContentType(other);
			try {
				context.parseApiVersion("{\"version\":\"1.0.0\"}");
				// Reached only when no ParseException was thrown, and it names the type that got
				// through.
				fail(other);
			} catch (ParseException expected) {
			}
		}
	}
}
