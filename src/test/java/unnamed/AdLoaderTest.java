/*
 * Checks AdLoader against the loopback ad server through the shared fixture, with the test acting
 * as its own AdListener. load starts a loader and polls until the callback stores a result.
 * Requests reaching the server are checked in the fixture's served log, and pages the device opens
 * in its opened list.
 */
package unnamed;

import static adserver.AdServerFixture.opened;
import static adserver.AdServerFixture.served;
import static adserver.AdServerFixture.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import adserver.AdServerFixture;

// loading an ad through AdLoader, against the ad server stand-in on loopback
public class AdLoaderTest implements AdListener {

	/**
	 * Volatile because the test thread polls it while the loader's callback may set it from
	 * another thread.
	 */
	private volatile Vector received;

	@BeforeClass
	public static void start() throws Exception {
		AdServerFixture.start();
	}

	public void adsReceived(Vector ads) {
		received = ads;
	}

	public void adsReceivedError(int code) {
		// An error leaves it null, so load waits its full ~5 seconds and returns null.
		received = null;
	}

	private Vector load(String advertisementId) throws InterruptedException {
		// Reset so that an earlier test's result cannot end the wait early.
		received = null;
		new AdLoader(AdServerFixture.midlet, advertisementId, 176, 220, this, "other", "midp").startAdLoad();
		waitUntil(() -> received != null);
		return received;
	}

	@Test
	public void anAdArrivesAsImageUrlBeaconAndTextAndItsBeaconIsCalled() throws Exception {
		Vector ad = load("a1");
		assertEquals(4, ad.size());
		assertEquals(176, ((Image) ad.elementAt(0)).getWidth());
		assertTrue((String) ad.elementAt(1), ((String) ad.elementAt(1)).endsWith("/Click?aid=a1"));
		assertEquals("Ad a1, other/midp", ad.elementAt(3));
		// The beacon appears as a GET in the server log, so the loader called it.
		assertTrue(served.toString().contains("GET " + ad.elementAt(2)));
	}

	@Test
	public void noAdGivesAnEmptyVector() throws Exception {
		assertEquals(0, load("").size());
	}

	@Test
	public void userAgentIsRegisteredFetchedAndStoredThenTakenFromTheStore() throws Exception {
		AdLoader loader = new AdLoader(AdServerFixture.midlet, "a1", 176, 220, this, "other", "midp");
		opened.removeAllElements();
		// Called directly on the test thread. The server knows no agent for this model yet, so the
		// loader has the device open SetUserAgent, which the fixture records.
		AdLoader.fetchUserAgent(loader);
		waitUntil(() -> !opened.isEmpty());
		assertTrue(opened.toString(), opened.elementAt(0).contains("/SetUserAgent?model="));

		// the device's browser opens SetUserAgent with its own User-Agent
		String setUserAgent = opened.elementAt(0).substring(opened.elementAt(0).indexOf("http://"));
		HttpURLConnection browser = (HttpURLConnection) new URL(setUserAgent).openConnection();
		browser.setRequestProperty("User-Agent", "Phone/1.0 (MIDP-2.0)");
		assertEquals(200, browser.getResponseCode());
		// This time the server has an agent, and the loader saves it under "deviceuseragent".
		AdLoader.fetchUserAgent(loader);
		assertEquals("Phone/1.0 (MIDP-2.0)", SettingsStore.read("deviceuseragent"));

		// a later launch: the statics start empty, the store holds the agent
		int asked = served.toString().split("GetUserAgent").length;
		AdLoader.deviceUserAgent = "";
		// Reflection is needed to clear this private static, as on a fresh launch.
		Field userAgent = AdLoader.class.getDeclaredField("UserAgent");
		userAgent.setAccessible(true);
		userAgent.set(null, "");
		AdLoader.fetchUserAgent(loader);
		assertEquals(asked, served.toString().split("GetUserAgent").length);
		// Held URL-encoded: "/" as %2F, space as %20, "-" as %2D.
		assertEquals("Phone%2F1.0%20(MIDP%2D2.0)", AdLoader.deviceUserAgent);
		load("a2");
		// The beacon for a2 carries the stored agent as its User-Agent header.
		assertTrue(served.toString(), served.toString().contains("Beacon?aid=a2 User-Agent: Phone/1.0 (MIDP-2.0)"));
	}
}
