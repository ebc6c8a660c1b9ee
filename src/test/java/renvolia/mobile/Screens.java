package renvolia.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import renvolia.mobile.app.ADDActivity;
import renvolia.mobile.app.ADDApp;
import renvolia.mobile.app.ADDScreenActivity;

/**
 * The host's part of reaching the app's screens: grants the launcher's permissions, starts the
 * launcher activity, and builds each screen activity the app starts, as Android would.
 */
public final class Screens
{
	private Screens()
	{
	}

	/**
	 * A fresh start of the app from its launcher activity, on a device with its storage mounted
	 * and the launcher's permissions granted.
	 */
	public static ActivityController<ADDActivity> launch()
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ADDApp.setInit(false);
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR,
				Manifest.permission.POST_NOTIFICATIONS);
		return Robolectric.buildActivity(ADDActivity.class).setup();
	}

	/**
	 * Runs the main looper until the app starts a screen activity, then creates, starts and
	 * resumes it; null when none starts within ms. Other started activities are skipped.
	 */
	@SuppressWarnings("unchecked")
	public static ADDScreenActivity next(long ms)
	{
		Application app = RuntimeEnvironment.getApplication();
		Intent[] found = new Intent[1];
		boolean started = TestHost.waitFor(() -> {
			Intent intent;
			while ((intent = shadowOf(app).getNextStartedActivity()) != null)
			{
				if (isScreen(intent))
				{
					found[0] = intent;
					return true;
				}
			}
			return false;
		}, ms);
		if (!started)
			return null;
		try
		{
			Class<? extends Activity> type = (Class<? extends Activity>)Class.forName(found[0].getComponent().getClassName());
			ADDScreenActivity screen = (ADDScreenActivity)Robolectric.buildActivity(type, found[0]).setup().get();
			TestHost.idleFor(50);
			return screen;
		}
		catch (ClassNotFoundException e)
		{
			throw new AssertionError(e);
		}
	}

	private static boolean isScreen(Intent intent)
	{
		try
		{
			return intent.getComponent() != null
					&& ADDScreenActivity.class.isAssignableFrom(Class.forName(intent.getComponent().getClassName()));
		}
		catch (ClassNotFoundException e)
		{
			return false;
		}
	}

	/** The views' texts of the activity's content, in tree order. */
	public static String texts(Activity activity)
	{
		StringBuilder sb = new StringBuilder();
		texts(activity.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void texts(View view, StringBuilder sb)
	{
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE)
			sb.append(((TextView)view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
				texts(((ViewGroup)view).getChildAt(i), sb);
	}

	/** One line per view, indented by depth: class, id name, text, visibility. */
	public static String tree(View view)
	{
		StringBuilder sb = new StringBuilder();
		tree(view, 0, sb);
		return sb.toString();
	}

	private static void tree(View view, int depth, StringBuilder sb)
	{
		for (int i = 0; i < depth; i++)
			sb.append("  ");
		sb.append(view.getClass().getSimpleName());
		if ((view.getId() >>> 24) == 0x7f)
			sb.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
		else if (view.getId() != View.NO_ID && (view.getId() >>> 24) == 0)
			sb.append(" #").append(view.getId());
		CharSequence text = view instanceof TextView ? ((TextView)view).getText() : view.getContentDescription();
		if (text != null && text.length() > 0)
			sb.append(" \"").append(text).append('"');
		if (view.getVisibility() != View.VISIBLE)
			sb.append(view.getVisibility() == View.GONE ? " [gone]" : " [invisible]");
		sb.append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
				tree(((ViewGroup)view).getChildAt(i), depth + 1, sb);
	}
}
