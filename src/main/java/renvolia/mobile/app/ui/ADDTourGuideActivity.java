/*
 * Builds a scrolling page that holds an empty container and a Close button. It then loads the
 * active layout's tour-guide pages in the background and fills the container when they arrive. The
 * runnable given to ThreadMgr queries the layout's visible pages and writes the audit row. The
 * activity itself is the INotify that turns the reply into one HTML TextView per page. Without an
 * active layout the activity finishes at once.
 */
package renvolia.mobile.app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Vector;

import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.ErrorObject;
import renvolia.mobile.framework.ExecutionContext;
import renvolia.mobile.framework.INotify;
import renvolia.mobile.framework.IRunnable;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.Response;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.ThreadMgr;
import renvolia.mobile.framework.Trace;
import renvolia.mobile.framework.Utilities;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;
import renvolia.mobile.framework.ui.Layout;

/**
 * Shows the tour-guide pages of the active layout (TourGuide rows) and records the visit (TourGuideAudit). No extras.
 */
public class ADDTourGuideActivity extends Activity implements INotify
{
	/**
	 * Created in onCreate before the load starts, so it exists by the time Notify adds pages to
	 * it.
	 */
	LinearLayout _pages;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		ScrollView scroll = new ScrollView(this);
		LinearLayout main = new LinearLayout(this);
		main.setOrientation(LinearLayout.VERTICAL);
		main.setPadding(24, 24, 24, 24);
		// The width fills the screen and the height wraps the content, so pages taller than the
		// screen can scroll.
		scroll.addView(main, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		_pages = new LinearLayout(this);
		_pages.setOrientation(LinearLayout.VERTICAL);
		main.addView(_pages);

		Button close = new Button(this);
		close.setText("Close");
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		main.addView(close);
		setContentView(scroll);

		Layout layout = Application.getTheLM().getActiveLayout();
		if (layout == null) {
			finish();
			return;
		}
		final int layoutId = layout.getId();
		final int eventId = layout.getEventId();
		ThreadMgr.Execute(false, null, this, new IRunnable() {
			public Response Run() {
				DAOInstanceData rows = StoreMgr.getDevStore(eventId).getRowsForRawSQL(
						"Select cContent From TourGuide Where ClayoutId = ? AND cIsVisible = 1", new String[] { Integer.toString(layoutId) });
				// The visit is recorded after the query in the same background run, even when the
				// layout has no visible pages.
				recordVisit(layoutId);
				return new Response(new ErrorObject(0, ""), rows);
			}
		});
	}

	/** The audit row that makes Layout.layoutGuideVisited() true for this layout and user. */
	void recordVisit(int layoutId)
	{
		try {
			int masterEventId = Application.getMasterEventId();
			Vector params = new Vector();
			params.addElement(Integer.toString(Utilities.getNumericId(masterEventId)));
			params.addElement(Integer.toString(layoutId));
			// The audit row goes to the master event's store, while the pages come from the layout
			// event's store. Its id is the numeric id built for the master event.
			StoreMgr.getDevStore(masterEventId).execRawSql(
					"INSERT INTO TourGuideAudit (cId, cAttendeeId, cLayoutId, cFwdSyncRequired) VALUES (?, @ctx, ?, 1)", params, null);
		} catch (Exception e) {
			// A failed insert is reported and logged, but the pages are still returned and shown.
			RenvoliaException.InnerException(e);
			Trace.WriteInfo("ADDTourGuideActivity.recordVisit", e.getMessage());
		}
	}

	@Override
	public void Notify(ExecutionContext ec, Response response)
	{
		DAOInstanceData rows = (DAOInstanceData) response.getRetObject();
		if (rows == null || rows.RecordList == null)
			return;
		for (int i = 0; i < rows.RecordList.size(); i++) {
			DAOInstanceData row = (DAOInstanceData) rows.RecordList.elementAt(i);
			// Only cContent is selected, so each row's first property is the page HTML. A null
			// value renders as an empty page.
			String content = ((DAOPropertyData) row.DataList.elementAt(0)).Value;
			TextView page = new TextView(this);
			page.setText(Html.fromHtml(content == null ? "" : content));
			page.setPadding(0, 0, 0, 24);
			_pages.addView(page);
		}
	}
}
