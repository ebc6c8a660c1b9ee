package renvolia.mobile.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

import renvolia.mobile.app.ADDMainScreen;
import renvolia.mobile.app.ui.component.FilterConditionListAdapter;

/**
 * Advanced search of a list: int extra "composite" = ADDMainScreen registry id of the calling ADDComposite; returns RESULT_OK with "conditionValues" (a Serializable ArrayList).
 *
 * The conditions are listed by the composite's createList (advanced search on, so picks are only
 * kept); Search hands the picked values back to ADDScreenActivity.onActivityResult.
 */
public class ADDAdvancedSearchActivity extends Activity
{
	private int _compositeId;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The composite stays registered under this id until onDestroy removes it.
		_compositeId = getIntent().getIntExtra("composite", 0);
		ADDComposite composite = (ADDComposite) ADDMainScreen.get(_compositeId);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);

		final ListView list = new ListView(this);
		// Search relies on the adapter that createList sets being a FilterConditionListAdapter.
		composite.createList(this, list);
		// Height 0 with weight 1 gives the list all the room the button leaves.
		layout.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));

		Button search = new Button(this);
		search.setText("Search");
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				FilterConditionListAdapter adapter = (FilterConditionListAdapter) list.getAdapter();
				Intent data = new Intent();
				// Copied into an ArrayList so the extra is Serializable, whatever list type the
				// adapter returns.
				data.putExtra("conditionValues", new ArrayList(adapter.getConditionValues()));
				setResult(RESULT_OK, data);
				finish();
			}
		});
		layout.addView(search, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		setTitle("Search");
		setContentView(layout);
	}

	@Override
	protected void onDestroy()
	{
		// The registry entry is removed however the activity ends, with or without a search.
		ADDMainScreen.remove(_compositeId);
		super.onDestroy();
	}
}
