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
 * capture action (the local action "eoclead") is run with it, so the Scan button is shown only
 * once that action is (its ConditionKey held).
 */
public class ADDCustomView extends ADDForm
{
	/**
	 * The property key the scanned code is stored under by setValue in Notify.
	 */
	static final String REGISTRATION_ID = "1200007315";

	private int _registryId = 0;
	private final Button _scan;

	public ADDCustomView(IDevContainer container, int compositeType)
	{
		super(container, compositeType);

		_scan = new Button(_activity);
		_scan.setText("Scan");
		// Hidden until the capture action is added to this form through addActionTop or
		// addActionBottom.
		_scan.setVisibility(View.GONE);
		_scan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				scan();
			}
		});
		_panel.add(_scan);
	}

	@Override
	public void addActionTop(String title, int actionId, int order, String iconName)
	{
		super.addActionTop(title, actionId, order, iconName);
		if (actionId == captureActionId())
			_scan.setVisibility(View.VISIBLE);
	}

	@Override
	public void addActionBottom(String actionTitle, String actionDesc, int actionId, int order, String iconName)
	{
		super.addActionBottom(actionTitle, actionDesc, actionId, order, iconName);
		if (actionId == captureActionId())
			_scan.setVisibility(View.VISIBLE);
	}

	/** The composite's lead capture action (the local action "eoclead"), or 0. */
	private int captureActionId()
	{
		DAOAction[] actions = _composite.getDAOADTComposite().Actions;
		// Actions may be null, which gives 0: no capture action.
		for (int i = 0; actions != null && i < actions.length; i++)
			if ("eoclead".equalsIgnoreCase(actions[i].MethodName))
				return actions[i].Id;
		return 0;
	}

	/** Starts the scan; ADDCamera finds this view by the registry id and calls Notify. */
	void scan()
	{
		// Each scan registers this view anew; the id is kept so Notify can drop that entry.
		_registryId = ADDMainScreen.put(this);
		Intent intent = new Intent(_activity, ADDCamera.class);
		intent.putExtra("id", _registryId);
		_activity.startActivity(intent);
	}

	/** The scan result: contents and format are "" when the scan was cancelled. */
	public void Notify(int requestCode, String contents, String format)
	{
		// Dropped before the empty check, so a cancelled scan also leaves nothing registered.
		ADDMainScreen.remove(_registryId);
		if (contents == null || contents.length() == 0)
			return;

		setValue(REGISTRATION_ID, contents);
		// Marks the form changed so the scanned value counts as an edit.
		setDirty(true);

		int capture = captureActionId();
		// With no capture action the value is only set; no action runs.
		if (capture != 0)
			_composite.notifyAction(Integer.toString(capture));
	}
}
