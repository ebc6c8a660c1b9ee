package renvolia.mobile.app.ui.component;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.Vector;

import renvolia.mobile.framework.Constants;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.common.FilterCondition;
import renvolia.mobile.framework.serialization.DAOFilterConditionValue;
import renvolia.mobile.framework.ui.FilterConditionListDelegate;

/**
 * The rows of a list's filter conditions; a pick is passed to the delegate's
 * filterConditionListSelectedConditionValues.
 *
 * Rows: a type 5 condition gives its name as a heading and one row per option (a pick sets the
 * option's index), a type 16 condition one check row ("1"/"0"), a type 4 condition one text row
 * (the typed text). The values are the list's condition values, index for index with the
 * conditions. With advanced search the picks are only kept (the search screen hands them back);
 * otherwise each pick goes to the delegate at once.
 */
public class FilterConditionListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener
{
	private Context _context;
	private FilterCondition[] _conditions;
	private Vector _conditionValues;
	private FilterConditionListDelegate _delegate;
	private int _eventId;
	private boolean _showAdvancedSearch;
	private Constants.GetThemeColors _themeColors;
	// one {condition index, option index} per row; option -1 is the condition's own row
	private Vector _rows = new Vector();

	public FilterConditionListAdapter(Context context, FilterCondition[] conditions, Vector conditionValues,
			FilterConditionListDelegate delegate, int eventId, boolean showAdvancedSearch)
	{
		_context = context;
		_conditions = conditions;
		// Kept by reference. Picks change the Value of its elements in place, and both the
		// delegate and getConditionValues see that change.
		_conditionValues = conditionValues;
		_delegate = delegate;
		_eventId = eventId;
		_showAdvancedSearch = showAdvancedSearch;
		_themeColors = StoreMgr.getConferenceMgr(eventId).GetThemeColors();

		for (int k = 0; k < conditions.length; k++)
		{
			_rows.addElement(new int[] { k, -1 });
			// A type 5 condition with null options gets only its heading row.
			if (conditions[k].type == 5 && conditions[k].options != null)
			{
				for (int o = 0; o < conditions[k].options.length; o++)
					_rows.addElement(new int[] { k, o });
			}
		}
	}

	/** The values as picked so far (the list's condition values, in condition order). */
	public Vector getConditionValues()
	{
		return _conditionValues;
	}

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

	/** Headings of type 5 conditions and text rows are not picked by a tap. */
	@Override
	public boolean isEnabled(int position)
	{
		int[] row = (int[]) _rows.elementAt(position);
		return row[1] >= 0 || _conditions[row[0]].type == 16;
	}

	@Override
	public boolean areAllItemsEnabled()
	{
		return false;
	}

	private DAOFilterConditionValue valueOf(int condition)
	{
		// The values must hold an element at every condition index; Vector.elementAt throws for a
		// missing one.
		return (DAOFilterConditionValue) _conditionValues.elementAt(condition);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A new view is built on every call and convertView is not reused, so a row never shows a
		// view made for another kind of row.
		int[] row = (int[]) _rows.elementAt(position);
		final FilterCondition condition = _conditions[row[0]];
		final DAOFilterConditionValue value = valueOf(row[0]);

		if (row[1] >= 0)
		{
			RadioButton option = new RadioButton(_context);
			option.setText(condition.options[row[1]].name);
			// An option with a null index is never shown checked.
			option.setChecked(condition.options[row[1]].index != null && condition.options[row[1]].index.equals(value.Value));
			// the row takes the tap
			option.setClickable(false);
			option.setFocusable(false);
			option.setPadding(20, 10, 10, 10);
			return option;
		}
		if (condition.type == 16)
		{
			CheckBox check = new CheckBox(_context);
			check.setText(condition.name);
			// Only the exact value "1" shows checked; null or any other text shows unchecked.
			check.setChecked("1".equals(value.Value));
			check.setClickable(false);
			check.setFocusable(false);
			return check;
		}

		TextView name = new TextView(_context);
		name.setText(condition.name);
		name.setTypeface(null, Typeface.BOLD);
		name.setTextColor(_themeColors.getColor("THEME_COLOR1"));
		name.setPadding(10, 15, 10, 5);
		if (condition.type != 4)
			return name;

		LinearLayout layout = new LinearLayout(_context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(name);
		final int conditionIndex = row[0];
		final EditText text = new EditText(_context);
		text.setSingleLine(true);
		text.setText(value.Value);
		text.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		if (_showAdvancedSearch)
		{
			text.addTextChangedListener(new TextWatcher() {
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{
				}

				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
				}

				public void afterTextChanged(Editable s)
				{
					// Every keystroke writes the value; nothing goes to the delegate in this mode.
					value.Value = s.toString();
				}
			});
		}
		else
		{
			text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
				{
					// Any editor action commits, not only search, and returning true marks the
					// action as handled.
					value.Value = v.getText().toString();
					// positionOf finds this row again by its condition, because the listener does
					// not keep the position.
					_delegate.filterConditionListSelectedConditionValues(_conditionValues, positionOf(conditionIndex));
					return true;
				}
			});
		}
		layout.addView(text);
		return layout;
	}

	/**
	 * Returns the first row of the condition, which is always its own row {k, -1}. Returns 0 when
	 * no row has that index.
	 */
	private int positionOf(int condition)
	{
		for (int i = 0; i < _rows.size(); i++)
		{
			if (((int[]) _rows.elementAt(i))[0] == condition)
				return i;
		}
		return 0;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		int[] row = (int[]) _rows.elementAt(position);
		FilterCondition condition = _conditions[row[0]];
		DAOFilterConditionValue value = valueOf(row[0]);

		if (row[1] >= 0)
			value.Value = condition.options[row[1]].index;
		else if (condition.type == 16)
			value.Value = "1".equals(value.Value) ? "0" : "1";
		else
			return;

		// Redraws every row, so the condition's other options lose their check mark.
		notifyDataSetChanged();
		if (!_showAdvancedSearch)
			_delegate.filterConditionListSelectedConditionValues(_conditionValues, position);
	}
}
