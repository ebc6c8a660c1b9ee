package renvolia.mobile.app.ui;

import renvolia.mobile.framework.ui.IDevContainer;

/**
 * A composite that scans a QR code through ADDCamera (registered in ADDMainScreen, id in the
 * "id" extra) and receives the result in Notify.
 */
public class ADDCustomView extends ADDComposite
{
	public ADDCustomView(IDevContainer container, int compositeType)
	{
		super(container, compositeType);
	}

	/** The scan result: contents and format are "" when the scan was cancelled. */
	public void Notify(int requestCode, String contents, String format)
	{
		// TODO(impl)
	}

	@Override
	public String getValue(String key)
	{
		// TODO(impl)
		return null;
	}

	@Override
	public void setValue(String key, String value)
	{
		// TODO(impl)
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

	@Override
	public boolean validateFields()
	{
		// TODO(impl)
		return true;
	}
}
