package renvolia.mobile.app;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.drawerlayout.widget.DrawerLayout;

import java.util.Hashtable;

import renvolia.mobile.app.common.ADDInfo;
import renvolia.mobile.app.ui.ADDContainer;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.ICallBack;
import renvolia.mobile.framework.serialization.DAOADTComposite;
import renvolia.mobile.framework.serialization.DAOADTMenu;

/**
 * The screen of one container (its root view and drawer), plus a static int -> Object registry
 * that hands screens and other objects to activities through an int extra. Ids come from ctr,
 * so they are sequential from 1.
 */
public class ADDMainScreen
{
	/**
	 * Ids are never reused within a process, but they restart from 1 in a new process, whose
	 * registry starts empty. put(int, Object) with a chosen id can overwrite one handed out here.
	 */
	public static int ctr = 0;
	private static Hashtable<Integer, Object> _registry = new Hashtable<Integer, Object>();

	ICallBack _showCallback;
	ADDScreenActivity _screenActivity;
	private ADDContainer _container;
	private ViewGroup _vg;
	private DrawerLayout _drawerLayout;

	public ADDMainScreen(ADDContainer container, ICallBack showCallback)
	{
		_container = container;
		_showCallback = showCallback;
	}

	/**
	 * Builds the root view in the screen activity: a DrawerLayout whose child 0 is the screen
	 * (the header over the body, then the bottom line) and whose child 1 is the right-hand
	 * ScrollView the side menu goes to.
	 */
	public void createViews(View header, View body, View bottom)
	{
		_drawerLayout = new DrawerLayout(_screenActivity);

		LinearLayout content = new LinearLayout(_screenActivity);
		content.setOrientation(LinearLayout.VERTICAL);
		content.addView(header, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// Height 0 with weight 1 gives the body whatever height the header and bottom leave.
		content.addView(body, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
		content.addView(bottom, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// DrawerLayout needs the content as its first child, with the drawer after it, marked by
		// its gravity.
		_drawerLayout.addView(content, new DrawerLayout.LayoutParams(
				DrawerLayout.LayoutParams.MATCH_PARENT, DrawerLayout.LayoutParams.MATCH_PARENT));

		ScrollView drawer = new ScrollView(_screenActivity);
		DrawerLayout.LayoutParams lp = new DrawerLayout.LayoutParams(
				((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(280),
				DrawerLayout.LayoutParams.MATCH_PARENT, Gravity.RIGHT);
		_drawerLayout.addView(drawer, lp);
		// The user cannot swipe the drawer open; it opens only from code.
		_drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

		_vg = _drawerLayout;
	}

	/** Stores o under a new id and returns the id. */
	public static synchronized int put(Object o)
	{
		// Increment and store happen under the class lock, so concurrent callers get distinct ids.
		ctr++;
		put(ctr, o);
		return ctr;
	}

	public static synchronized void put(int id, Object o)
	{
		// Hashtable rejects null values, so storing null removes the entry instead.
		if (o == null)
			_registry.remove(Integer.valueOf(id));
		else
			_registry.put(Integer.valueOf(id), o);
	}

	public static synchronized Object get(int id)
	{
		return _registry.get(Integer.valueOf(id));
	}

	public static synchronized Object remove(int id)
	{
		return _registry.remove(Integer.valueOf(id));
	}

	public ADDScreenActivity getScreenActivity()
	{
		return _screenActivity;
	}

	public void setScreenActivity(ADDScreenActivity screenActivity)
	{
		_screenActivity = screenActivity;
	}

	public ADDContainer getADDContainer()
	{
		return _container;
	}

	/** The activity's content view. */
	public ViewGroup getVG()
	{
		return _vg;
	}

	/** The right-hand drawer, or null. */
	public DrawerLayout getDrawerLayout()
	{
		return _drawerLayout;
	}

	/**
	 * True when the screen's layout has a composite of the given type; a style other than -1
	 * also needs a menu of that style (4,3 = menu style 3). Read from the layout's composites,
	 * since the activity asks before the layout is shown.
	 */
	public boolean HasCompositeType(int compositeType, int style)
	{
		DAOADTComposite[] composites = _container.getLayout().get_composite();
		// A layout without composites has none of any type.
		for (int i = 0; composites != null && i < composites.length; i++)
		{
			if (composites[i].Composite.CompositeType != compositeType)
				continue;
			if (style == -1)
				return true;
			// A style is checked only for menus (type 4). A composite of another type never
			// matches when style is not -1.
			if (compositeType == 4 && ((DAOADTMenu)composites[i].Meta).Menu.Style == style)
				return true;
		}
		return false;
	}
}
