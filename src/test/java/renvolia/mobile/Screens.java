package renvolia.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.app.AlertDialog;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import renvolia.mobile.app.ADDActivity;
import renvolia.mobile.app.ADDApp;
import renvolia.mobile.app.ADDScreenActivity;
import renvolia.mobile.app.market.ADDPurchaseManager;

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
		// Set before anything of the start runs, so every check of the storage state during
		// start-up finds it mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Statics outlive a test in the shared JVM, so they are reset before the launcher is
		// built, or this start would carry on an earlier one's state.
		freshProcess();
		Application app = RuntimeEnvironment.getApplication();
		// Granted before setup(), so the launcher finds these permissions already held and no
		// grant dialog is waited on.
		shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR,
				Manifest.permission.POST_NOTIFICATIONS);
		// setup() runs create, start, resume and makes the window visible, as a tap on the
		// launcher icon would.
		return Robolectric.buildActivity(ADDActivity.class).setup();
	}

	/**
	 * The app-level state a new process starts with: the app not yet initialised, its permission
	 * step not yet handled, no screen activity current and none visible, no activity start pending,
	 * no subscription timer of an earlier start checking on (the tests share one JVM, so each start
	 * and each test's end sets it).
	 */
	public static void freshProcess()
	{
		try
		{
			// Looked up by name: renaming the field in ADDApp fails here at run time with an
			// AssertionError, not at compile time.
			Field handled = ADDApp.class.getDeclaredField("hasPermissions");
			handled.setAccessible(true);
			handled.set(null, false);
		}
		catch (ReflectiveOperationException e)
		{
			throw new AssertionError(e);
		}
		if (renvolia.mobile.framework.Application.getThePurchaseManager() != null)
		{
			// an earlier start's purchase manager would compare its subscription status with this
			// start's server and send this start home; its check in flight reschedules on nothing
			try
			{
				// Same name lookup as above; the field must stay a java.util.Timer.
				Field timer = ADDPurchaseManager.class.getDeclaredField("timer");
				timer.setAccessible(true);
				Object purchases = renvolia.mobile.framework.Application.getThePurchaseManager();
				if (timer.get(purchases) != null)
					((Timer)timer.get(purchases)).cancel();
				// A cancelled Timer throws IllegalStateException on schedule, so a check already
				// in flight gets this one, which drops its next run. Only schedule(task, delay) is
				// swallowed; the other overloads still schedule.
				timer.set(purchases, new Timer() {
					@Override
					public void schedule(TimerTask task, long delay)
					{
					}
				});
			}
			catch (ReflectiveOperationException e)
			{
				throw new AssertionError(e);
			}
		}
		ADDApp.setInit(false);
		ADDScreenActivity._currentActivity = null;
		// Null before the first start in this JVM; there is then no visibility to clear.
		if (ADDApp.getTheApp() != null)
			ADDApp.getTheApp().setActVisible(false);
		// Counts creates up to the requests, e.g. 3 requests and 1 create add 2, so no start reads
		// as pending.
		ADDApp.incrementActCreates(ADDApp.getActCreateRequests() - ADDApp.getActCreates());
	}

	/**
	 * Runs the main looper until the app starts a screen activity, then creates, starts and
	 * resumes it; null when none starts within ms. Other started activities are skipped.
	 */
	public static ADDScreenActivity next(long ms)
	{
		// The cast holds because only intents for ADDScreenActivity or a subclass match.
		return (ADDScreenActivity)next(ADDScreenActivity.class, ms);
	}

	/** As next(ms), for an activity of the given type (or a subclass). */
	@SuppressWarnings("unchecked")
	public static Activity next(Class<? extends Activity> wanted, long ms)
	{
		Intent found = nextStarted(intent -> isA(intent, wanted), ms);
		if (found == null)
			return null;
		try
		{
			// The intent's own class is built, so a subclass of wanted gets its real type; isA
			// already proved the component is set and loadable.
			Class<? extends Activity> type = (Class<? extends Activity>)Class.forName(found.getComponent().getClassName());
			// The started intent is passed on, so getIntent() carries the app's extras.
			Activity activity = Robolectric.buildActivity(type, found).setup().get();
			// Lets work posted during create and resume run before the caller reads the views.
			TestHost.idleFor(50);
			return activity;
		}
		catch (ClassNotFoundException e)
		{
			throw new AssertionError(e);
		}
	}

	/** The next activity the app starts that matches, not created; null within ms. Others are skipped. */
	public static Intent nextStarted(Predicate<Intent> wanted, long ms)
	{
		Application app = RuntimeEnvironment.getApplication();
		// One-element array, since the lambda may only capture effectively final locals.
		Intent[] found = new Intent[1];
		TestHost.waitFor(() -> {
			Intent intent;
			// Every intent read is taken off the queue; those that do not match are gone for later
			// calls too.
			while ((intent = shadowOf(app).getNextStartedActivity()) != null)
			{
				if (wanted.test(intent))
				{
					found[0] = intent;
					return true;
				}
			}
			return false;
		}, ms);
		return found[0];
	}

	private static boolean isA(Intent intent, Class<? extends Activity> wanted)
	{
		try
		{
			return intent.getComponent() != null
					&& wanted.isAssignableFrom(Class.forName(intent.getComponent().getClassName()));
		}
		catch (ClassNotFoundException e)
		{
			// A component not on the test classpath counts as no match and is skipped.
			return false;
		}
	}

	/**
	 * Taps the view showing text as a user would: the nearest clickable view at or around it, or
	 * its row when it sits in a list or grid. False when no such view is shown.
	 */
	public static boolean tap(Activity activity, String text)
	{
		return tap(activity.getWindow().getDecorView(), text);
	}

	/** As tap(activity, text), among the views under root. */
	public static boolean tap(View root, String text)
	{
		View view = find(root, text);
		if (view == null)
			return false;
		for (View v = view; v != null; v = v.getParent() instanceof View ? (View)v.getParent() : null)
		{
			// Checked before the view's own listeners: a row inside a list is always tapped
			// through the list's item click, even when the row has a listener.
			if (v.getParent() instanceof AdapterView)
			{
				AdapterView list = (AdapterView)v.getParent();
				int position = list.getPositionForView(v);
				return list.performItemClick(v, position, list.getItemIdAtPosition(position));
			}
			if (v.hasOnClickListeners())
				return v.performClick();
			// With no listener here, the first clickable descendant is tried before going one
			// level further up.
			View inner = clickable(v);
			if (inner != null)
				return inner.performClick();
		}
		return false;
	}

	private static View clickable(View view)
	{
		if (view.hasOnClickListeners())
			return view;
		// Lists are not searched: their rows are reached only by position, as above.
		if (view instanceof ViewGroup && !(view instanceof AdapterView))
			for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
			{
				View found = clickable(((ViewGroup)view).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}

	/** The first shown view whose text (or content description) is text. */
	public static View find(View view, String text)
	{
		// A hidden view hides its whole subtree, even children marked visible.
		if (view.getVisibility() != View.VISIBLE)
			return null;
		// Exact, case-sensitive match; a TextView is matched by its text only, never by its
		// content description.
		CharSequence t = view instanceof TextView ? ((TextView)view).getText() : view.getContentDescription();
		if (t != null && text.equals(t.toString()))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
			{
				View found = find(((ViewGroup)view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** The shown views of the type at or under view, in tree order. */
	public static <T extends View> List<T> all(View view, Class<T> type)
	{
		List<T> found = new ArrayList<T>();
		all(view, type, found);
		return found;
	}

	private static <T extends View> void all(View view, Class<T> type, List<T> found)
	{
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (type.isInstance(view))
			found.add(type.cast(view));
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
				all(((ViewGroup)view).getChildAt(i), type, found);
	}

	/** The first text of a list's row as the list draws it. */
	public static String rowTitle(ListView list, int position)
	{
		// A null convertView makes the adapter build a fresh row. Throws when the row has no shown
		// TextView.
		return all(list.getAdapter().getView(position, null, list), TextView.class).get(0).getText().toString();
	}

	/** Opens the screen's side menu as a swipe from the right edge does (without the animation). */
	public static void openDrawer(ADDScreenActivity screen)
	{
		screen.get_screen().getDrawerLayout().openDrawer(android.view.Gravity.RIGHT, false);
		TestHost.idleFor(20);
	}

	/** The first shown text field of the activity. */
	public static EditText firstEditText(Activity activity)
	{
		return firstEditText(activity.getWindow().getDecorView());
	}

	private static EditText firstEditText(View view)
	{
		if (view.getVisibility() != View.VISIBLE)
			return null;
		if (view instanceof EditText)
			return (EditText)view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
			{
				EditText found = firstEditText(((ViewGroup)view).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}

	/** An alert's message. */
	public static String message(AlertDialog dialog)
	{
		// valueOf gives "null" for a dialog without a message instead of throwing.
		return String.valueOf(shadowOf(dialog).getMessage());
	}

	/** The layout a screen activity shows. */
	public static int layoutOf(ADDScreenActivity screen)
	{
		return screen.get_screen().getADDContainer().getLayout().getId();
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
		// Only each TextView's own visibility is checked; the walk still goes under hidden groups.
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
		// The top byte 0x7f marks an app resource id, e.g. 0x7f0a0012 >>> 24 = 0x7f, whose entry
		// name can be looked up; other ids with a zero top byte print as numbers, and the rest
		// print no id.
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
