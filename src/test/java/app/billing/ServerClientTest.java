/*
 * Runs each ServerClient job against a local server that App.startServer launches once for the
 * whole class, then checks what the job stored in Assets or on disk. The tests that edit the
 * server's data files restore them in finally blocks, so later tests read the original data. Each
 * test gets a freshly created activity and its server client.
 */
package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;


import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.core.BaseActivity;
import app.game.Assets;
import app.game.Board;
import app.game.TextInfo;

import com.SpottedGhosts.EVPRecorder.App;
import com.android.billingclient.api.Purchase;

/**
 * ServerClient's jobs against the vendor server stand-in (stubs/server), started here on a free
 * port over a copy of its data (App.startServer). Needs the stand-in's trust store (see VendorServer.java).
 */
@RunWith(RobolectricTestRunner.class)
public class ServerClientTest
{
	/**
	 * createScreen returns null; the tests use this activity only as a context and for
	 * getServerClient.
	 */
	public static class Host extends BaseActivity
	{
		@Override
		protected Board createScreen()
		{
			return null;
		}
	}

	private static Path data;
	private BaseActivity host;
	private ServerClient client;

	@BeforeClass
	public static void startServer() throws Exception
	{
		App.startServer();
		data = App.data;
	}

	@AfterClass
	public static void stopServer() throws Exception
	{
		App.stopServer();
	}

	@Before
	public void setUp()
	{
		// Unlike the tests that only build TestActivity, this one runs onCreate before fetching
		// the server client.
		host = Robolectric.buildActivity(Host.class).create().get();
		client = host.getServerClient();
	}

	@Test
	public void appCheckEnabled()
	{
		assertTrue(client.connectTo(host));
		// lastSuccess reports that the request itself completed, apart from the true or false
		// answer.
		assertTrue(client.lastSuccess);
	}

	@Test
	public void appCheckDisabled() throws Exception
	{
		// With the file set to "disabled", connectTo answers false while lastSuccess stays true:
		// the request worked and the answer was no.
		Files.writeString(data.resolve("appcheck.txt"), "disabled");
		try
		{
			assertFalse(client.connectTo(host));
			assertTrue(client.lastSuccess);
		}
		finally
		{
			// Restores "enabled" even if an assertion fails, so the other tests see the default.
			Files.writeString(data.resolve("appcheck.txt"), "enabled");
		}
	}

	@Test
	public void serverReachable()
	{
		// Network access is switched on for the host before the reachability check.
		App.network(host, true);
		assertTrue(client.checkInternetConnection());
	}

	@Test
	public void tutorialVideo()
	{
		assertTrue(client.loadTutorialVideo());
		assertEquals("TutorialV01", Assets.tutorialVideoId);
		assertNotNull(Assets.tutorialThumbnail);
	}

	@Test
	public void news()
	{
		assertTrue(client.loadNews());
		assertEquals(2, Assets.newsItems.size());
		TextInfo first = Assets.newsItems.get(0);
		// The first item's name and date are joined with " - " to compare both in one assertion.
		assertEquals("New themes - 2026-12-01", first.getName() + " - " + first.getDate());
		assertEquals("Two new themes are ready in the theme store.", first.getText());
	}

	@Test
	public void newsRecordWithTooFewFieldsKeepsOldList() throws Exception
	{
		ArrayList<TextInfo> before = Assets.newsItems;
		String news = Files.readString(data.resolve("news.txt"));
		// A record with only two fields must make loadNews fail.
		Files.writeString(data.resolve("news.txt"), "Only two|fields\n");
		try
		{
			assertFalse(client.loadNews());
			// assertSame checks that the failed load left the very same list object in place, not
			// just equal contents.
			assertSame(before, Assets.newsItems);
		}
		finally
		{
			Files.writeString(data.resolve("news.txt"), news);
		}
	}

	@Test
	public void ghostPictures()
	{
		assertTrue(client.loadGhostPictures());
		assertEquals("https://www.appvendor.example/pictures/gp03", Assets.ghostPicture3.getTag());
		assertEquals(400, Assets.ghostPicture3.getImage().getWidth());
	}

	@Test
	public void ghostApps()
	{
		assertTrue(client.loadGhostApps());
		assertEquals("https://www.appvendor.example/apps/ga03", Assets.ghostApp3.getTag());
		assertEquals(300, Assets.ghostApp3.getImage().getHeight());
	}

	@Test
	public void ghostVideo()
	{
		assertTrue(client.loadGhostVideo());
		assertEquals("https://www.appvendor.example/videos/gv01", Assets.ghostVideo.getTag());
		assertEquals(480, Assets.ghostVideo.getImage().getWidth());
	}

	@Test
	public void affiliateProduct()
	{
		assertTrue(client.loadAffiliateProduct());
		assertEquals("https://www.appvendor.example/shop/ap01", Assets.affiliateProduct.getTag());
		assertNotNull(Assets.affiliateProduct.getImage());
	}

	@Test
	public void themeDownload() throws Exception
	{
		// Theme 2 is written into a folder named "2" under appThemesDir; the settings file is
		// compared as its whole text.
		client.downloadTheme(2);
		File theme = new File(FileController.appThemesDir, "2");
		assertEquals("Ocean**#4080FF", new String(Files.readAllBytes(new File(theme, "settings.ini").toPath())));
		assertTrue(new File(theme, "thumbnail.png").isFile());
		assertTrue(new File(theme, "about2.png").isFile());
	}

	@Test
	public void subscriptionRefused() throws Exception
	{
		// A purchase built from this JSON and signature is expected to fail verification.
		assertFalse(ServerClient.verifySubscription(new Purchase("{\"productId\":\"monthly\"}", "c2lnbmF0dXJl")));
	}
}
