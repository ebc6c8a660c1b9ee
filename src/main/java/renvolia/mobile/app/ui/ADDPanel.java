package renvolia.mobile.app.ui;

import android.view.View;
import android.view.ViewGroup;

import androidx.drawerlayout.widget.DrawerLayout;

import renvolia.mobile.framework.Constants;

/**
 * A panel of views. A composite's panel has a root field manager (a LinearLayout) holding the
 * field manager (a LinearLayout) that add() fills; the container's main panel also has the
 * header, body, action strip and the drawer.
 */
public class ADDPanel
{
	public Constants.GetThemeColors themeColors;
	public ADDComposite _compToRedraw;

	protected ADDContainer _container;
	protected ViewGroup _rootFieldManager;
	protected ViewGroup _fieldManager;

	/** The panel of a composite of the given type. */
	public ADDPanel(ADDContainer container, int compositeType)
	{
		_container = container;
		// TODO(impl)
	}

	/** A panel of the given kind (3 = ads). */
	public ADDPanel(int kind, ADDContainer container)
	{
		_container = container;
		// TODO(impl)
	}

	/** The action panel (bgColor, 0, 0, 2). */
	public ADDPanel(int bgColor, int arg1, int arg2, int kind, ADDContainer container)
	{
		_container = container;
		// TODO(impl)
	}

	public ViewGroup getFieldManager()
	{
		return _fieldManager;
	}

	public ViewGroup getRootFieldManager()
	{
		return _rootFieldManager;
	}

	public void add(View view)
	{
		_fieldManager.addView(view);
	}

	public void remove(View view)
	{
		_fieldManager.removeView(view);
	}

	public void removeView(View view)
	{
		_fieldManager.removeView(view);
	}

	public void removeAll()
	{
		_fieldManager.removeAllViews();
	}

	/** Main panel: the top action strip (a LinearLayout). */
	public View getActionFM()
	{
		// TODO(impl)
		return null;
	}

	/** Main panel: the header. */
	public View getLytHeaderManger()
	{
		// TODO(impl)
		return null;
	}

	/** Main panel: the body (a RelativeLayout). */
	public View getLytBodyManager()
	{
		// TODO(impl)
		return null;
	}

	/** Main panel: a dashboard background image (a drawable name or an image URL) at the given alpha. */
	public void addDashBoardBGImage(String image, float alpha)
	{
		// TODO(impl)
	}

	/** Main panel: the drawer; its child 1 is the right-hand ScrollView. */
	public DrawerLayout getDrawer()
	{
		// TODO(impl)
		return null;
	}

	/** Main panel: true while a sync runs. */
	public boolean getSyncProgress()
	{
		// TODO(impl)
		return false;
	}

	public void setManuallyScrolled(boolean manuallyScrolled)
	{
		// TODO(impl)
	}

	public void scrollfmToTop()
	{
		// TODO(impl)
	}
}
