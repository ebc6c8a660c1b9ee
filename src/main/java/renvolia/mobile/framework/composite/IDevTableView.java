/*
 * Declares the calls a list composite takes: setup through init with a list type, a style
 * JSONObject and display flags, then headers and rows, selection by index or by view, refresh and
 * reset, section and paging state, and filter options.
 */
package renvolia.mobile.framework.composite;

import android.view.View;

import java.util.Hashtable;
import java.util.Vector;

import org.json.me.JSONObject;

import renvolia.mobile.framework.common.FieldInfo;

/**
 * A list composite. Rows are FieldValue[] (the last one is the instance id, "-1").
 */
public interface IDevTableView extends IDevComposite
{
	void init(int listType, JSONObject style, boolean useAlternateColors, boolean growingList,
			boolean enableFastScroll, boolean multiRowSelect);
	void setHeaders(FieldInfo[] headers);
	void show(Vector rows, Object userData);
	void RenderListViewAction();
	void setSelection(int position);
	int getSelectedRowIndex();
	void setSelectedRowIndex(int index);
	void setSelectedListItem(View item);
	void resetData();
	void refreshList();
	void refreshListRow();
	void refreshListItemData(Vector rows, Object userData);
	void setCurrentAgendaDate(String dateId);
	String setSectionCount(Hashtable sections);
	String getSectionForNextPage();
	void setEmptyString(String text);
	void setPageInfo(boolean isNextPage, boolean hasMore);
	/**
	 * Returns an Object array whose element types are left to the implementation.
	 */
	Object[] getValues();
	void showFilterOptions();
}
