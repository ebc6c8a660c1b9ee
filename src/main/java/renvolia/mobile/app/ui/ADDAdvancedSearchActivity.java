package renvolia.mobile.app.ui;

import android.app.Activity;
import android.os.Bundle;

/**
 * Advanced search of a list: int extra "composite" = ADDMainScreen registry id of the calling ADDComposite; returns RESULT_OK with "conditionValues" (a Serializable ArrayList).
 */
public class ADDAdvancedSearchActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// TODO(impl)
	}
}
