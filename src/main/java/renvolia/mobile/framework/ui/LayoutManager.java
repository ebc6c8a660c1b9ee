package renvolia.mobile.framework.ui;

import java.util.Vector;

import renvolia.mobile.framework.RenvoliaException;

/**
 * Loads layouts by id for an event (from the local store, else the server), builds their
 * screens, and keeps the active layout, the home layout and the stack of shown layouts.
 */
public class LayoutManager
{
	private Layout _activeLayout;

	public void Load(int layoutId, Vector contexts, int eventId) throws RenvoliaException
	{
		// TODO(impl)
	}

	public Layout getActiveLayout()
	{
		return _activeLayout;
	}

	public void setActiveLayout(Layout layout)
	{
		_activeLayout = layout;
	}

	public int getHomeLayoutId()
	{
		return 0; // TODO(impl)
	}

	public void setHomeLayoutId(int layoutId)
	{
		// TODO(impl)
	}

	public String getData(int propId)
	{
		return null; // TODO(impl)
	}

	public void setData(int propId, String value)
	{
		// TODO(impl)
	}

	public void clearDataAndLayoutsHashTable()
	{
		// TODO(impl)
	}

	public void manageStackForShow()
	{
		// TODO(impl)
	}

	public void manageStackForClose(Object screen)
	{
		// TODO(impl)
	}

	public void manageStackForRevertToHome()
	{
		// TODO(impl)
	}

	public void manageStackForRevertToMasterHome()
	{
		// TODO(impl)
	}

	public void manageStackForRevertToEventHome()
	{
		// TODO(impl)
	}

	public void goHomeAndRefresh(int eventId)
	{
		// TODO(impl)
	}

	public void goMasterHomeAndRefresh(int eventId)
	{
		// TODO(impl)
	}

	public void goBack(boolean refresh)
	{
		// TODO(impl)
	}

	public void refreshLayout(Layout layout)
	{
		// TODO(impl)
	}

	public void setRefreshLayout(boolean refresh)
	{
		// TODO(impl)
	}

	public int getPostLoginLayout()
	{
		return 0; // TODO(impl)
	}

	/** The current id of a layout that replaced an old one. */
	public int redirectOldLayout(int layoutId)
	{
		return layoutId; // TODO(impl)
	}
}
