package renvolia.mobile.app.ui;

import android.view.View;

import java.util.Hashtable;
import java.util.Vector;

import org.json.me.JSONObject;

import renvolia.mobile.framework.common.FieldInfo;
import renvolia.mobile.framework.composite.IDevTableView;
import renvolia.mobile.framework.ui.IDevContainer;

/**
 * The list of a TableView: FieldValue[] rows (the last one is the instance id "-1") in a ListView
 * or an IndexableListView, with paging, sections, selection and row actions.
 */
public class ADDTable extends ADDComposite implements IDevTableView
{
	public ADDTable(IDevContainer container, int compositeType)
	{
		super(container, compositeType);
	}

	@Override
	public void init(int listType, JSONObject style, boolean useAlternateColors, boolean growingList,
			boolean enableFastScroll, boolean multiRowSelect)
	{
		// TODO(impl)
	}

	@Override
	public void setHeaders(FieldInfo[] headers)
	{
		// TODO(impl)
	}

	/** Called with (null, null) first. */
	@Override
	public void show(Vector rows, Object userData)
	{
		// TODO(impl)
	}

	@Override
	public void RenderListViewAction()
	{
		// TODO(impl)
	}

	@Override
	public void setSelection(int position)
	{
		// TODO(impl)
	}

	@Override
	public int getSelectedRowIndex()
	{
		// TODO(impl)
		return 0;
	}

	@Override
	public void setSelectedRowIndex(int index)
	{
		// TODO(impl)
	}

	@Override
	public void setSelectedListItem(View item)
	{
		// TODO(impl)
	}

	@Override
	public void resetData()
	{
		// TODO(impl)
	}

	@Override
	public void refreshList()
	{
		// TODO(impl)
	}

	@Override
	public void refreshListRow()
	{
		// TODO(impl)
	}

	@Override
	public void refreshListItemData(Vector rows, Object userData)
	{
		// TODO(impl)
	}

	@Override
	public void setCurrentAgendaDate(String dateId)
	{
		// TODO(impl)
	}

	/** sections: String -> Integer; returns the section prefix. */
	@Override
	public String setSectionCount(Hashtable sections)
	{
		// TODO(impl)
		return "";
	}

	@Override
	public String getSectionForNextPage()
	{
		// TODO(impl)
		return "";
	}

	@Override
	public void setEmptyString(String text)
	{
		// TODO(impl)
	}

	@Override
	public void setPageInfo(boolean isNextPage, boolean hasMore)
	{
		// TODO(impl)
	}

	/** The selected rows. */
	@Override
	public Object[] getValues()
	{
		// TODO(impl)
		return null;
	}

	@Override
	public void showFilterOptions()
	{
		// TODO(impl)
	}

	/** True while the list is flinging. */
	public boolean isFlinging()
	{
		// TODO(impl)
		return false;
	}

	/** A value of the selected row. */
	@Override
	public String getValue(String key)
	{
		// TODO(impl)
		return null;
	}

	@Override
	public void setValue(String key, String value)
	{
		// TODO(impl)
	}

	@Override
	public boolean isDirty()
	{
		return this.dirty;
	}

	@Override
	public void setDirty(boolean dirty)
	{
		this.dirty = dirty;
	}

	@Override
	public boolean validateFields()
	{
		// TODO(impl)
		return true;
	}
}
