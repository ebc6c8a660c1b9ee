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

/** F2: a launchapp link opens its poll, after the event's sign-in it needs. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest extends ServerTest
{
	@Test
	public void linkOpensItsPollAfterSignIn()
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Screens.freshProcess();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR,
				Manifest.permission.WRITE_CALENDAR, Manifest.permission.POST_NOTIFICATIONS);
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("com.aan.aanconf://launchapp/action/42/23009/800001"));
		link.setClass(RuntimeEnvironment.getApplication(), ADDActivity.class);
		Robolectric.buildActivity(ADDActivity.class, link).setup();

		assertEquals(900001, Screens.layoutOf(Screens.next(30000)));
		// the congress needs a sign-in first; the link waits for it
		ADDScreenActivity login = Screens.next(20000);
		assertEquals(12002953, Screens.layoutOf(login));
		Journeys.signIn(login, "ada@example.org", "ada-secret");

		ADDScreenActivity poll = Screens.next(20000);
		for (int i = 0; i < 3 && poll != null && Screens.layoutOf(poll) != 12000839; i++)
			poll = Screens.next(20000);
		assertEquals(12000839, Screens.layoutOf(poll));
		ADDScreenActivity shown = poll;
		assertTrue(TestHost.waitFor(() -> Screens.texts(shown).contains("How did you hear about the congress?"), 10000));
		assertNull(RuntimeEnvironment.getApplication().getSharedPreferences("com.aan.aanconf", Context.MODE_PRIVATE)
				.getString("CustomIntentData", null));
	}
}
