/*
 * Checks that the about-us screen, opened with the extras of home grid entry 5, shows the SDK
 * version line and the hotline text. The hotline is compared with the string resource of that name
 * rather than a literal, so it follows whatever the resource holds. The stub server is started
 * before the test.
 */
package com.letv.letvsdk.activity.aboutus;

import static com.letv.letvsdk.activity.homepage.UserCentre.entry;
import static com.letv.letvsdk.activity.homepage.UserCentre.open;
import static com.letv.letvsdk.activity.homepage.UserCentre.string;
import static com.letv.letvsdk.activity.homepage.UserCentre.text;
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest {

	@Before
	public void setUp() {
		StubServer.start();
	}

	@Test
	public void showsVersionAndHotline() {
		AboutUsActivity about = open(AboutUsActivity.class, entry("10000001", 5));
		assertEquals("SDK版本：2.1.1", text(about, "le_about_us_sdk_version"));
		assertEquals(string("le_sdk_serivce_hotline"), text(about, "le_about_us_service_hotline"));
	}
}
