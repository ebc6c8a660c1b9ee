package renvolia.mobile.app.ui;

import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.json.me.JSONArray;
import org.json.me.JSONObject;

import renvolia.mobile.framework.ActionItem;
import renvolia.mobile.framework.common.EnumOption;
import renvolia.mobile.framework.common.FieldInfo;
import renvolia.mobile.framework.common.FieldValue;
import renvolia.mobile.framework.composite.IDevTableView;
import renvolia.mobile.framework.serialization.DAOAction;
import renvolia.mobile.framework.serialization.DAOCompositeAction;
import renvolia.mobile.framework.ui.IDevContainer;
import renvolia.mobile.framework.ui.LayoutContext;
import renvolia.mobile.framework.ui.TableView;

/**
 * The list of a TableView: FieldValue[] rows (the last one is the instance id "-1") in a ListView
 * or an IndexableListView, with paging, sections, selection and row actions.
 *
 * The panel holds, top to bottom: the search box (CD FreeSearch; typing runs the TableView's
 * search), the empty text ("Loading...", norowmsg), the list and "Show more..." (shown while the
 * last page has more rows; a tap asks the TableView for the next page). A tap on a row selects it
 * and opens it (action -6), or ticks it in a multi-select list. With CD ListAction each row
 * carries the composite's actions (one as a button, several behind a "..." popup).
 */
public class ADDTable extends ADDComposite implements IDevTableView
{
	private EditText _searchField;
	private TextView _emptyText;
	private ListView _listView;
	private TextView _moreView;
	private RowAdapter _adapter;

	private FieldInfo[] _headers = new FieldInfo[0];
	private boolean[] _visibleHeaders = new boolean[0];
	private Vector _rows = new Vector();
	// instance ids of the ticked rows of a multi-select list
	private Vector _checkedIds = new Vector();
	private int _selectedRow = -1;
	private View _selectedItem;
	private boolean _useAlternateColors = false;
	private boolean _growingList = false;
	private boolean _multiRowSelect = false;
	private int _scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
	private Vector _listActions = new Vector();

	// sections of an indexed list, in display order, and their row counts
	private String[] _sections = new String[0];
	private Hashtable _sectionCounts = new Hashtable();
	private String _currentAgendaDate;

	public ADDTable(IDevContainer container, int compositeType)
	{
		super(container, compositeType);
	}

	private TableView table()
	{
		return (TableView) _composite;
	}

	@Override
	public void init(int listType, JSONObject style, boolean useAlternateColors, boolean growingList,
			boolean enableFastScroll, boolean multiRowSelect)
	{
		// These flags are updated on every call, even when the views already exist and the build
		// below is skipped.
		_useAlternateColors = useAlternateColors;
		_growingList = growingList;
		_multiRowSelect = multiRowSelect;

		// Render runs again on a redraw; the views are built once.
		if (_listView != null)
			return;

		if (_composite.getCDValue("FreeSearch", false))
		{
			_searchField = new EditText(_activity);
			_searchField.setSingleLine(true);
			_searchField.setHint("Search");
			_searchField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
			_searchField.addTextChangedListener(new TextWatcher() {
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{
				}

				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
				}

				public void afterTextChanged(Editable s)
				{
					// Every change to the text runs a search with the whole text, including
					// clearing it.
					search(s.toString());
				}
			});
			_panel.add(_searchField);
		}

		_emptyText = new TextView(_activity);
		_emptyText.setPadding(20, 20, 20, 20);
		_emptyText.setTextColor(_themeColors.getColor("THEME_GRAY"));
		_panel.add(_emptyText);

		_listView = table().useIndexedList ? new IndexableListView(_activity) : new ListView(_activity);
		// Fast scroll is set only on a plain ListView; an IndexableListView keeps its own.
		if (!table().useIndexedList)
			_listView.setFastScrollEnabled(enableFastScroll);
		_adapter = new RowAdapter();
		_listView.setAdapter(_adapter);
		_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				onRowClick(view, position);
			}
		});
		_listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				_scrollState = scrollState;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
			}
		});
		// Weight 1 gives the list all the height left between the empty text and "Show more...".
		_panel.getFieldManager().addView(_listView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));

		_moreView = new TextView(_activity);
		_moreView.setText("Show more...");
		_moreView.setPadding(20, 25, 20, 25);
		_moreView.setTextColor(_themeColors.getColor("THEME_COLOR1"));
		_moreView.setVisibility(View.GONE);
		_moreView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// any direction other than "P" is the next page
				table().onPage("N");
			}
		});
		_panel.add(_moreView);
	}

	/** Runs the TableView's search (Invoke 8) with the typed text as the keyword (context -1). */
	void search(String keyword)
	{
		LayoutContext context = new LayoutContext();
		context._contextPropId = -1;
		context._value = keyword;
		Vector contexts = new Vector(1);
		contexts.addElement(context);
		_composite.Invoke(contexts, 0, 8);
	}

	void onRowClick(View view, int position)
	{
		_selectedRow = position;
		_selectedItem = view;
		if (_multiRowSelect)
		{
			// Ticks are kept by instance id rather than position, so they survive a further page
			// being appended and a row being replaced.
			String id = rowValue((FieldValue[]) _rows.elementAt(position), "-1");
			if (_checkedIds.contains(id))
				_checkedIds.removeElement(id);
			else
				_checkedIds.addElement(id);
			// A tick marks the composite dirty and redraws the rows so the checkbox follows it; it
			// never runs action -6.
			setDirty(true);
			_adapter.notifyDataSetChanged();
			return;
		}
		_composite.notifyAction("-6");
	}

	@Override
	public void setHeaders(FieldInfo[] headers)
	{
		_headers = headers;
		// Visibility is computed once per header set; index i matches headers[i].
		_visibleHeaders = new boolean[headers.length];
		for (int i = 0; i < headers.length; i++)
			_visibleHeaders[i] = headers[i].Field.VisibleInEvent(headers[i].EventId);
	}

	/** Called with (null, null) first. A growing list appends the rows of a further page. */
	@Override
	public void show(Vector rows, Object userData)
	{
		if (rows != null)
		{
			if (!_growingList)
				_rows.removeAllElements();
			// A growing list keeps the earlier pages; any other list is replaced by the new rows.
			_rows.addAll(rows);
		}
		refreshViews();
	}

	private void refreshViews()
	{
		if (_listView == null)
			return;
		_emptyText.setVisibility(_rows.size() == 0 ? View.VISIBLE : View.GONE);
		_adapter.notifyDataSetChanged();
	}

	/**
	 * With CD ListAction, the composite's actions (other than style 3) become the actions of each
	 * row.
	 */
	@Override
	public void RenderListViewAction()
	{
		// Cleared first so that a repeated render does not duplicate actions. Without ListAction
		// the list stays empty and rows get no buttons.
		_listActions.removeAllElements();
		DAOCompositeAction[] actions = _composite.getDAOADTComposite().Composite.CompositeActions;
		if (!_composite.getCDValue("ListAction", false) || actions == null)
			return;
		for (int i = 0; i < actions.length; i++)
		{
			if (actions[i].Style == 3)
				continue;
			DAOAction action = _composite.getAction(actions[i].ActionId);
			_listActions.addElement(new ActionItem(actions[i].ActionId, _composite.GetActionName(action, actions[i].Name), null));
		}
	}

	@Override
	public void setSelection(int position)
	{
		if (_listView != null)
			_listView.setSelection(position);
	}

	@Override
	public int getSelectedRowIndex()
	{
		return _selectedRow;
	}

	@Override
	public void setSelectedRowIndex(int index)
	{
		_selectedRow = index;
	}

	@Override
	public void setSelectedListItem(View item)
	{
		_selectedItem = item;
	}

	@Override
	public void resetData()
	{
		_rows.removeAllElements();
		// Ticks are cleared with the rows, so ids from old data never reach getValues.
		_checkedIds.removeAllElements();
		_selectedRow = -1;
		_selectedItem = null;
		if (_moreView != null)
			_moreView.setVisibility(View.GONE);
		refreshViews();
	}

	/** Loads the list again from its last run. */
	@Override
	public void refreshList()
	{
		table().Refresh(null);
	}

	/** Runs the last filter again; the rows come back through refreshListItemData. */
	@Override
	public void refreshListRow()
	{
		table().RunFilterForListRefresh();
	}

	/** The rows shown with the same instance id are replaced by the fresh ones. */
	@Override
	public void refreshListItemData(Vector rows, Object userData)
	{
		// Only rows already shown are replaced, each shown row with the same id in turn. A fresh
		// row with an unknown id is dropped.
		for (int i = 0; i < rows.size(); i++)
		{
			FieldValue[] row = (FieldValue[]) rows.elementAt(i);
			String id = rowValue(row, "-1");
			for (int k = 0; k < _rows.size(); k++)
			{
				if (id.equals(rowValue((FieldValue[]) _rows.elementAt(k), "-1")))
					_rows.setElementAt(row, k);
			}
		}
		refreshViews();
	}

	/** A new day in the date header starts the list at its top. */
	@Override
	public void setCurrentAgendaDate(String dateId)
	{
		// dateId must not be null. The same date again keeps the scroll position.
		if (!dateId.equals(_currentAgendaDate))
		{
			_currentAgendaDate = dateId;
			setSelection(0);
		}
	}

	/**
	 * sections: String -> Integer (rows in the section); returns the first section, the start of
	 * the block to load (the @X1 of a CUSTOM index).
	 */
	@Override
	public String setSectionCount(Hashtable sections)
	{
		_sectionCounts = sections;
		_sections = new String[sections.size()];
		int i = 0;
		for (Enumeration e = sections.keys(); e.hasMoreElements();)
			_sections[i++] = (String) e.nextElement();
		// Hashtable keys come in no order, so the sections are sorted here. An empty table returns
		// "".
		Arrays.sort(_sections, sectionOrder());
		return _sections.length > 0 ? _sections[0] : "";
	}

	/**
	 * The last section of the block to load (the @X2 of the section query): all sections are
	 * loaded at once, so the end of the day ("24p") for an hour index, else the last section.
	 */
	@Override
	public String getSectionForNextPage()
	{
		// An hour index ignores the sections and always ends the block at the end of the day.
		if (table()._indexed_list_id.equalsIgnoreCase("HOURS"))
			return "24p";
		return _sections.length > 0 ? _sections[_sections.length - 1] : "";
	}

	/** Hours in the order of the day, a CUSTOM index in the order of IL_CUSTOM, else by name. */
	private Comparator sectionOrder()
	{
		final String indexId = table()._indexed_list_id;
		final Vector custom = new Vector();
		if (indexId.equalsIgnoreCase("CUSTOM"))
		{
			try
			{
				// Entries are upper-cased, and the compare below matches section names exactly, so
				// only upper-case names follow the IL_CUSTOM order.
				JSONArray array = new JSONArray(table()._indexed_list_Custom);
				for (int i = 0; i < array.length(); i++)
					custom.addElement(String.valueOf(array.get(i)).toUpperCase());
			}
			catch (Exception e)
			{
				// TableView turns a CUSTOM index off when IL_CUSTOM is not a JSON array
			}
		}
		return new Comparator() {
			public int compare(Object a, Object b)
			{
				if (indexId.equalsIgnoreCase("HOURS"))
					return hourOf((String) a) - hourOf((String) b);
				// When both names are in the list, list order wins. When either is missing, they
				// compare by name, case-sensitive.
				int ia = custom.indexOf(a), ib = custom.indexOf(b);
				if (ia >= 0 && ib >= 0)
					return ia - ib;
				return ((String) a).compareTo((String) b);
			}
		};
	}

	/** "12a" is 0, "9a" 9, "12p" 12, "2p" 14. */
	private static int hourOf(String section)
	{
		// The last character is the suffix and the rest must parse as an int, or
		// NumberFormatException follows. Any suffix but "p" counts as am.
		int hour = Integer.parseInt(section.substring(0, section.length() - 1));
		boolean pm = section.endsWith("p");
		if (hour == 12)
			return pm ? 12 : 0;
		return pm ? hour + 12 : hour;
	}

	/** The first row of each section, in section order (rows come sorted as the sections). */
	private int[] sectionStarts()
	{
		int[] starts = new int[_sections.length];
		int position = 0;
		for (int i = 0; i < _sections.length; i++)
		{
			// Counts A=3, B=2, C=4 give starts 0, 3, 5. Every section needs an Integer count in
			// _sectionCounts.
			starts[i] = position;
			position += ((Integer) _sectionCounts.get(_sections[i])).intValue();
		}
		return starts;
	}

	@Override
	public void setEmptyString(String text)
	{
		if (_emptyText == null)
			return;
		_emptyText.setText(text);
		refreshViews();
	}

	@Override
	public void setPageInfo(boolean isNextPage, boolean hasMore)
	{
		// Expects init to have built _moreView.
		_moreView.setVisibility(hasMore ? View.VISIBLE : View.GONE);
		// a first page starts at the top
		if (!isNextPage)
			setSelection(0);
	}

	/** The instance ids of the selected rows: the ticked ones, or the tapped one. */
	@Override
	public Object[] getValues()
	{
		if (_multiRowSelect)
		{
			Vector ids = new Vector();
			// Ids come back in row order, not tick order. Ticked ids whose rows are gone are left
			// out.
			for (int i = 0; i < _rows.size(); i++)
			{
				String id = rowValue((FieldValue[]) _rows.elementAt(i), "-1");
				if (_checkedIds.contains(id))
					ids.addElement(id);
			}
			return ids.toArray();
		}
		if (_selectedRow >= 0 && _selectedRow < _rows.size())
			return new Object[] { rowValue((FieldValue[]) _rows.elementAt(_selectedRow), "-1") };
		return new Object[0];
	}

	/** The advanced search screen, or the filter popup anchored on the list. */
	@Override
	public void showFilterOptions()
	{
		if (table().showAdvancedSearch())
			showAdvancedFilterOptions();
		else
			showFilterOptions(_listView);
	}

	/** True while the list is flinging. */
	public boolean isFlinging()
	{
		return _scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING;
	}

	private static String rowValue(FieldValue[] row, String key)
	{
		// The first field with that id wins; a row without it gives null.
		for (int i = 0; i < row.length; i++)
		{
			if (row[i].Id.equals(key))
				return row[i].Value;
		}
		return null;
	}

	/** A value of the selected row. */
	@Override
	public String getValue(String key)
	{
		if (_selectedRow < 0 || _selectedRow >= _rows.size())
			return null;
		return rowValue((FieldValue[]) _rows.elementAt(_selectedRow), key);
	}

	/** A list has no editable values. */
	@Override
	public void setValue(String key, String value)
	{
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

	/** Nothing in a list is typed by hand. */
	@Override
	public boolean validateFields()
	{
		return true;
	}

	/** The text shown for a value: dates formatted, enumerations by their label. */
	private String displayValue(FieldInfo header, String value)
	{
		if (value == null)
			return "";
		int type = header.Field.Type;
		// Types 7, 13 and 14 go through DateTimeToString; a result of "0" is shown blank.
		if (type == 7 || type == 13 || type == 14)
		{
			String text = DateTimeToString(value, type, true, header.EventId);
			return text.equals("0") ? "" : text;
		}
		// An enumeration value is matched against the option values as text. An empty value, or
		// one with no match, is shown as it stands.
		if (type == 5 && header.Options != null && value.length() > 0)
		{
			for (int i = 0; i < header.Options.length; i++)
			{
				EnumOption option = header.Options[i];
				if (Integer.toString(option.getValue()).equals(value))
					return option.toString();
			}
		}
		return value;
	}

	class RowAdapter extends BaseAdapter implements SectionIndexer
	{
		@Override
		public int getCount()
		{
			return _rows.size();
		}

		@Override
		public Object getItem(int position)
		{
			return _rows.elementAt(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public Object[] getSections()
		{
			return _sections;
		}

		@Override
		public int getPositionForSection(int sectionIndex)
		{
			int[] starts = sectionStarts();
			if (starts.length == 0)
				return 0;
			// The index is clamped: 5 with three sections gives the start of the last one.
			return starts[Math.max(0, Math.min(sectionIndex, starts.length - 1))];
		}

		@Override
		public int getSectionForPosition(int position)
		{
			int[] starts = sectionStarts();
			int section = 0;
			// The last section starting at or before the position wins. With starts 0, 3, 3, 5,
			// position 3 is section 2, so an empty section never claims a row.
			for (int i = 0; i < starts.length; i++)
			{
				if (starts[i] <= position)
					section = i;
			}
			return section;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			FieldValue[] row = (FieldValue[]) _rows.elementAt(position);

			// Each row is built anew, so nothing from a recycled view needs resetting.
			LinearLayout item = new LinearLayout(_activity);
			item.setOrientation(LinearLayout.VERTICAL);

			// the heading of an indexed section above its first row
			if (table().useIndexedList && _sections.length > 0)
			{
				int section = getSectionForPosition(position);
				// A heading appears only on the first row of its section.
				if (sectionStarts()[section] == position)
				{
					TextView heading = new TextView(_activity);
					heading.setText(_sections[section]);
					heading.setTypeface(null, Typeface.BOLD);
					heading.setPadding(20, 5, 20, 5);
					heading.setBackgroundColor(_themeColors.getColor("FORM_VIEW_SECTION_HEADER_BG_COLOR"));
					item.addView(heading);
				}
			}

			LinearLayout line = new LinearLayout(_activity);
			line.setOrientation(LinearLayout.HORIZONTAL);
			line.setPadding(20, 15, 20, 15);
			// Odd positions get the alternate background.
			if (_useAlternateColors && position % 2 == 1)
				line.setBackgroundColor(_themeColors.getColor("GRID_BG"));
			item.addView(line);

			if (_multiRowSelect)
			{
				CheckBox check = new CheckBox(_activity);
				check.setChecked(_checkedIds.contains(rowValue(row, "-1")));
				// the row takes the tap
				check.setClickable(false);
				check.setFocusable(false);
				line.addView(check);
			}

			LinearLayout texts = new LinearLayout(_activity);
			texts.setOrientation(LinearLayout.VERTICAL);
			line.addView(texts, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
			boolean first = true;
			// row.length - 1 leaves out the trailing instance id; header i pairs with row value i.
			for (int i = 0; i < _headers.length && i < row.length - 1; i++)
			{
				if (!_visibleHeaders[i])
					continue;
				String text = displayValue(_headers[i], row[i].Value);
				// Blank values are skipped, so the first non-blank visible value becomes the bold
				// title line.
				if (text.length() == 0)
					continue;
				TextView value = new TextView(_activity);
				value.setText(text);
				if (first)
				{
					value.setTypeface(null, Typeface.BOLD);
					value.setTextColor(_themeColors.getColor("THEME_COLOR1"));
					first = false;
				}
				else
				{
					value.setTextColor(_themeColors.getColor("TEXT_COLOR"));
				}
				texts.addView(value);
			}

			if (_listActions.size() == 1)
			{
				ActionItem action = (ActionItem) _listActions.elementAt(0);
				Button button = new Button(_activity);
				button.setText(action.getTitle());
				// The action id travels as the view id, and the tag "ListAction" marks the button.
				button.setId(action.getActionId());
				button.setTag("ListAction");
				// a focusable button would keep the row from being tapped
				button.setFocusable(false);
				button.setOnClickListener(getActionClickHandler());
				line.addView(button);
			}
			else if (_listActions.size() > 1)
			{
				Button more = new Button(_activity);
				more.setText("...");
				more.setFocusable(false);
				more.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v)
					{
						showRowActions(v);
					}
				});
				line.addView(more);
			}
			return item;
		}
	}

	/** Selects the row of the view and offers its actions in a popup. */
	void showRowActions(View view)
	{
		getParentView(view);
		// A new popup is built on every tap, with the actions as they are now.
		_quickActionWindow = new QuickAction(_activity);
		for (int i = 0; i < _listActions.size(); i++)
			_quickActionWindow.addActionItem((ActionItem) _listActions.elementAt(i));
		_quickActionWindow.setOnActionItemClickListener(getActionClickHandler());
		_quickActionWindow.show(view);
	}
}
