package renvolia.mobile.app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView with an alphabetic index scroller (its adapter implements SectionIndexer).
 */
public class IndexableListView extends ListView
{
	public IndexableListView(Context context)
	{
		super(context);
		// TODO(impl)
	}

	public IndexableListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// TODO(impl)
	}
}
