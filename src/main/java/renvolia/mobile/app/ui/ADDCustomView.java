package renvolia.mobile.app.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import renvolia.mobile.app.ADDCamera;
import renvolia.mobile.app.ADDMainScreen;
import renvolia.mobile.framework.serialization.DAOAction;
import renvolia.mobile.framework.ui.IDevContainer;

/**
 * A form with a Scan button (composite types the factory maps to no other view): the scan runs
 * through ADDCamera (this view registered in ADDMainScreen, id in the "id" extra), which hands
 * the result to Notify.
 *
 * The scanned code becomes the registration id (property 1200007315) and the composite's lead
 * capture action (the local action "eoclead") is run with it.
 */
public class ADDCustomView extends ADDForm
{
	static final String REGISTRATION_ID = "1200007315";

	private int _registryId = 0;

	public ADDCustomView(IDevContainer container, int compositeType)
	{
		super(container, compositeType);

		Button scan = new Button(_activity);
		scan.setText("Scan");
		scan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				scan();
			}
		});
		_panel.add(scan);
	}

	/** Starts the scan; ADDCamera finds this view by the registry id and calls Notify. */
	void scan()
	{
		_registryId = ADDMainScreen.put(this);
		Intent intent = new Intent(_activity, ADDCamera.class);
		intent.putExtra("id", _registryId);
		_activity.startActivity(intent);
	}

	/** The scan result: contents and format are "" when the scan was cancelled. */
	public void Notify(int requestCode, String contents, String format)
	{
		ADDMainScreen.remove(_registryId);
		if (contents == null || contents.length() == 0)
			return;

		setValue(REGISTRATION_ID, contents);
		setDirty(true);

		DAOAction[] actions = _composite.getDAOADTComposite().Actions;
		for (int i = 0; actions != null && i < actions.length; i++)
		{
			if ("eoclead".equalsIgnoreCase(actions[i].MethodName))
			{
				_composite.notifyAction(Integer.toString(actions[i].Id));
				return;
			}
		}
	}
}
