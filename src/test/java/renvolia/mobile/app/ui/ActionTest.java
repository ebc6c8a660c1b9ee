/*
 * Signs Ada in and checks actions on composite screens. On the profile screen, the top action
 * starts ADDUploadImage with propId 2300133. On the to-do screen, Do nothing first raises a
 * confirmation naming the action. About then opens layout 900004. Every screen is reached by
 * tapping on the same home activity, so the profile screen is backed out of before the next tap.
 */
package renvolia.mobile.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import renvolia.mobile.Screens;
import renvolia.mobile.ServerTest;
import renvolia.mobile.TestHost;
import renvolia.mobile.app.ADDScreenActivity;
import renvolia.mobile.app.ADDUploadImage;
import renvolia.mobile.app.Journeys;

/** A composite's action buttons, at the top and at the bottom, and a confirmation. */
@RunWith(RobolectricTestRunner.class)
public class ActionTest extends ServerTest
{
	@Test
	public void topAndBottomActionsRunAndAConfirmationIsAskedFirst()
	{
		ADDScreenActivity home = Journeys.eventHome("ada@example.org", "ada-secret");
		assertTrue(Screens.tap(home, "My Profile"));
		ADDScreenActivity profile = Screens.next(20000);
		assertNotNull(Screens.find(profile.getWindow().getDecorView(), "Change Password"));
		// the top action (location 1) is an icon in the strip above the form
		assertTrue(Screens.tap(profile, "Upload photo"));
		// The predicate picks the upload screen by its component class name, so any other intent
		// started in the meantime is ignored, including one without a component.
		Intent upload = Screens.nextStarted(i -> i.getComponent() != null && i.getComponent().getClassName().equals(ADDUploadImage.class.getName()), 10000);
		assertNotNull(upload);
		assertEquals("2300133", upload.getStringExtra("propId"));

		profile.onBackPressed();
		assertTrue(Screens.tap(home, "My To-Do"));
		ADDScreenActivity todo = Screens.next(20000);
		assertTrue(Screens.tap(todo, "Do nothing"));
		// The expected text is the action's label inside a fixed sentence, down to the space
		// before the question mark. Dismissing the dialog picks neither answer.
		assertTrue(TestHost.waitFor(() -> "Are you sure you want to Do nothing ?".equals(Screens.message(ShadowAlertDialog.getLatestAlertDialog())), 10000));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		assertTrue(Screens.tap(todo, "About"));
		ADDScreenActivity about = Screens.next(20000);
		assertEquals(900004, Screens.layoutOf(about));
	}
}
