/*
 * Exercises the shop and the subscription status against the test server's database.
 * BillingHostStandIn is switched between unsupported and supported billing and made to report a
 * purchase, and the Purchase and Subscription tables are then counted over JDBC to see what the
 * server recorded. setUp fixes the device id so rows can be matched by DeviceId, and tearDown
 * resets BillingHostStandIn's static state so one test's settings never carry into the next.
 */
package renvolia.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.provider.Settings;

import com.android.vending.billing.BillingHostStandIn;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import renvolia.mobile.Screens;
import renvolia.mobile.ServerTest;
import renvolia.mobile.TestHost;
import renvolia.mobile.app.market.ADDPurchaseManager;
import renvolia.mobile.framework.Application;

/** Purchases and the subscription status. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest extends ServerTest
{
	/**
	 * Every Purchase and Subscription query below filters on this value, so it must equal the id
	 * written in setUp.
	 */
	static final String DEVICE = "device-15";

	@Before
	public void setUp()
	{
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// Runs before each test so the app reads this device id from its first server call onward.
		Settings.System.putString(resolver, Settings.Secure.ANDROID_ID, DEVICE);
	}

	@After
	public void tearDown()
	{
		BillingHostStandIn.resetForTest();
	}

	private int count(String sql, String... params)
	{
		// Binds each parameter as a string to the ? placeholders in order; JDBC indices start at
		// 1, hence i + 1. Only the first column of the first row is returned, so it suits
		// single-value queries such as COUNT(*).
		try (PreparedStatement st = server.db().prepareStatement(sql))
		{
			for (int i = 0; i < params.length; i++)
				st.setString(i + 1, params[i]);
			ResultSet rs = st.executeQuery();
			// COUNT(*) always yields exactly one row, so the result of next() is not checked; the
			// ResultSet is closed together with the statement.
			rs.next();
			return rs.getInt(1);
		}
		catch (Exception e)
		{
			// Wraps any SQL failure as an AssertionError, so a broken query fails the test and
			// callers and lambdas need no throws clause.
			throw new AssertionError(e);
		}
	}

	/** The unpaid billing host refuses; a purchase the host reports is verified by the server. */
	@Test
	public void purchaseIsRefusedUnpaidAndVerifiedWhenMade()
	{
		ADDScreenActivity home = Journeys.eventHome("ada@example.org", "ada-secret");
		ADDScreenActivity shop = Journeys.open(home, "Shop");
		assertTrue(TestHost.waitFor(() -> Screens.texts(shop).contains("dog_photo_pack"), 10000));

		assertTrue(Screens.tap(shop, "Buy"));
		assertTrue(TestHost.waitFor(() -> "Your device is not authorized to make purchases.".equals(ShadowToast.getTextOfLatestToast()), 5000));
		// Zero rows confirms the refused purchase never reached the server.
		assertEquals(0, count("SELECT COUNT(*) FROM Purchase"));

		BillingHostStandIn.setBillingSupportedForTest(true);
		assertTrue(Screens.tap(shop, "Buy"));
		// The purchase is reported only after Buy was tapped with billing supported; the returned
		// boolean must be true for the flow to continue.
		assertTrue(BillingHostStandIn.setPurchaseStateForTest("dog_photo_pack", BillingHostStandIn.PURCHASED));
		// The verified row must carry both the signed-in attendee and this device's id.
		assertTrue(TestHost.waitFor(() -> count("SELECT COUNT(*) FROM Purchase WHERE Verified = 1 AND AttendeeId = 501 AND DeviceId = ?",
				DEVICE) == 1, 10000));
		assertTrue(TestHost.waitFor(() -> "Thank you for your purchase. You may now select 'View the Dogs' to view your pet."
				.equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertEquals(1, ((ADDPurchaseManager) Application.getThePurchaseManager()).getSubscriptionStatus());
	}

	/** A purchase the host reports while nobody is signed in on the device is not verified. */
	@Test
	public void guestPurchaseIsNotVerified()
	{
		// Passing null credentials opens the event with nobody signed in.
		ADDScreenActivity shop = Journeys.open(Journeys.eventHome(null, null), "Shop");
		assertTrue(TestHost.waitFor(() -> Screens.texts(shop).contains("dog_photo_pack"), 10000));

		BillingHostStandIn.setBillingSupportedForTest(true);
		assertTrue(Screens.tap(shop, "Buy"));
		assertTrue(BillingHostStandIn.setPurchaseStateForTest("dog_photo_pack", BillingHostStandIn.PURCHASED));
		// Waiting first for the row ensures the two zero counts below are taken after the server
		// handled the purchase, not before it arrived.
		assertTrue(TestHost.waitFor(() -> count("SELECT COUNT(*) FROM Purchase WHERE DeviceId = ?", DEVICE) == 1, 10000));
		assertEquals(0, count("SELECT COUNT(*) FROM Purchase WHERE Verified = 1"));
		assertEquals(0, count("SELECT COUNT(*) FROM Subscription WHERE Status = 1"));
	}

	/** The timer's filter 12001332 reads the status; a change sends the app home and refreshes it. */
	@Test
	public void subscriptionChangeRefreshesHome() throws Exception
	{
		// Seeded before launch, so the app's first status read already sees 0.
		try (PreparedStatement sql = server.db().prepareStatement("INSERT INTO Subscription (DeviceId, Status, IntervalMinutes) VALUES (?, 0, 0)"))
		{
			// checked again at once after each check, so the test need not wait an hour
			sql.setString(1, DEVICE);
			sql.execute();
		}
		Screens.launch();
		ADDScreenActivity home = Screens.next(30000);
		ADDPurchaseManager purchases = (ADDPurchaseManager) Application.getThePurchaseManager();
		// The first status check runs asynchronously after launch, hence the wait.
		assertTrue(TestHost.waitFor(() -> purchases.getSubscriptionStatus() == 0, 15000));
		ADDScreenActivity about = Journeys.open(home, "About");

		// Status 1 is the change the running check must catch; the 60-minute interval would delay
		// any check after it.
		try (PreparedStatement sql = server.db().prepareStatement("UPDATE Subscription SET Status = 1, IntervalMinutes = 60 WHERE DeviceId = ?"))
		{
			sql.setString(1, DEVICE);
			sql.execute();
		}
		assertTrue(TestHost.waitFor(() -> purchases.getSubscriptionStatus() == 1, 10000));
		// About finishing shows the status change sent the app back home.
		assertTrue(TestHost.waitFor(about::isFinishing, 10000));
		// Home must be the top entry of the app's own screen stack, not only visible.
		assertEquals(home, Application.LastElementofCustomStack());
	}
}
