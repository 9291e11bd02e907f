/*
 * Compares each library's R values with the app's R: for five library packages, every public field
 * of every nested R class must equal the app's field of the same name.
 */
package com.selneren.app.provisioning;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.lang.reflect.Field;

/** The library's hand-written R classes and the app's generated R name the same resources. */
public class LibraryResourceIdsTest {

	@Test
	public void libraryIdsArePinnedInTheAppResources() throws Exception {
		for (String lib : new String[] { "ui.common", "nwutils", "common", "prov", "common.enhanced" }) {
			for (Class<?> type : Class.forName("com.selneren.lib." + lib + ".R").getClasses()) {
				// A nested class or field that the app lacks makes forName or getField throw, so a
				// missing resource fails the test as well as a differing id.
				Class<?> appType = Class.forName(R.class.getName() + "$" + type.getSimpleName());
				for (Field field : type.getFields())
					assertEquals(lib + " R." + type.getSimpleName() + "." + field.getName(),
							field.getInt(null), appType.getField(field.getName()).getInt(null));
			}
		}
	}
}
