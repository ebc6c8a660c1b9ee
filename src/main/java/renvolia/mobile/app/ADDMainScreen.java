package renvolia.mobile.app;

import android.view.ViewGroup;

import androidx.drawerlayout.widget.DrawerLayout;

import java.util.Hashtable;

import renvolia.mobile.app.ui.ADDContainer;
import renvolia.mobile.framework.ICallBack;

/**
 * The screen of one container (its root view and drawer), plus a static int -> Object registry
 * that hands screens and other objects to activities through an int extra. Ids come from ctr,
 * so they are sequential from 1.
 */
public class ADDMainScreen
{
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
		// TODO(impl) build the root view group (_vg) and the drawer layout
	}

	/** Stores o under a new id and returns the id. */
	public static synchronized int put(Object o)
	{
		ctr++;
		put(ctr, o);
		return ctr;
	}

	public static synchronized void put(int id, Object o)
	{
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

	/** True when the screen has a composite of the given type with the given style (4,3 = menu style 3). */
	public boolean HasCompositeType(int compositeType, int style)
	{
		// TODO(impl)
		return false;
	}
}
