package renvolia.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import renvolia.mobile.Screens;
import renvolia.mobile.ServerTest;
import renvolia.mobile.TestHost;

/** A launchapp link opens its poll, after the event's sign-in it needs (shown once); signed in, its hunt at once. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest extends ServerTest
{
	/** A fresh start of the app from a tap on the link. */
	private static void open(String uri)
	{
		// The same start as Screens.launch, but from the link's intent.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Screens.freshProcess();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR,
				Manifest.permission.WRITE_CALENDAR, Manifest.permission.POST_NOTIFICATIONS);
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		// Explicit class, so the start does not hang on intent filter matching.
		link.setClass(RuntimeEnvironment.getApplication(), ADDActivity.class);
		Robolectric.buildActivity(ADDActivity.class, link).setup();
	}

	@Test
	public void linkOpensItsPollAfterSignIn()
	{
		open("com.aan.aanconf://launchapp/action/42/23009/800001");
		// Each next consumes the started intents in order; activities that are no screen are
		// dropped on the way.
		assertEquals(900001, Screens.layoutOf(Screens.next(30000)));
		// the congress needs a sign-in first; the link waits for it
		ADDScreenActivity login = Screens.next(20000);
		assertEquals(12002953, Screens.layoutOf(login));
		Journeys.signIn(login, "ada@example.org", "ada-secret");

		// the sign-in was shown once: next come the congress's home, then the poll
		assertEquals(900010, Screens.layoutOf(Screens.next(20000)));
		ADDScreenActivity poll = Screens.next(20000);
		assertEquals(12000839, Screens.layoutOf(poll));
		assertTrue(TestHost.waitFor(() -> Screens.texts(poll).contains("How did you hear about the congress?"), 10000));
		assertNull(RuntimeEnvironment.getApplication().getSharedPreferences("com.aan.aanconf", Context.MODE_PRIVATE)
				.getString("CustomIntentData", null));
	}

	@Test
	public void linkOpensItsHuntWhenSignedIn()
	{
		// freshProcess resets statics only, so the sign-in done here is still held when the link
		// starts the app anew.
		Journeys.eventHome("ada@example.org", "ada-secret");
		open("com.aan.aanconf://launchapp/action/42/12000206/1");
		assertEquals(900001, Screens.layoutOf(Screens.next(30000)));
		assertEquals(12002115, Screens.layoutOf(Screens.next(20000)));
	}
}
