package renvolia.mobile.app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView with an index: the fast-scroll thumb shows the sections of its adapter (a
 * SectionIndexer) and jumps to them.
 */
public class IndexableListView extends ListView
{
	/**
	 * Both constructors turn fast scroll on, so the index is there whether the view is built in
	 * code or inflated.
	 */
	public IndexableListView(Context context)
	{
		super(context);
		setFastScrollEnabled(true);
	}

	public IndexableListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setFastScrollEnabled(true);
	}
}
