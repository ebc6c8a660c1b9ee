package renvolia.mobile.app.ui.component;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import java.util.Vector;

import renvolia.mobile.framework.common.FilterCondition;
import renvolia.mobile.framework.ui.FilterConditionListDelegate;

/**
 * The rows of a list's filter conditions; a pick is passed to the delegate's
 * filterConditionListSelectedConditionValues.
 */
public class FilterConditionListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener
{
	private Context _context;
	private FilterCondition[] _conditions;
	private Vector _conditionValues;
	private FilterConditionListDelegate _delegate;
	private int _eventId;
	private boolean _showAdvancedSearch;

	public FilterConditionListAdapter(Context context, FilterCondition[] conditions, Vector conditionValues,
			FilterConditionListDelegate delegate, int eventId, boolean showAdvancedSearch)
	{
		_context = context;
		_conditions = conditions;
		_conditionValues = conditionValues;
		_delegate = delegate;
		_eventId = eventId;
		_showAdvancedSearch = showAdvancedSearch;
	}

	@Override
	public int getCount()
	{
		// TODO(impl)
		return 0;
	}

	@Override
	public Object getItem(int position)
	{
		// TODO(impl)
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// TODO(impl)
		return null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// TODO(impl)
	}
}
