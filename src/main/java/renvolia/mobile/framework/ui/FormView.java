package renvolia.mobile.framework.ui;

import java.util.Vector;

import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.Response;
import renvolia.mobile.framework.serialization.DAOADTComposite;
import renvolia.mobile.framework.serialization.DAOADTGroup;
import renvolia.mobile.framework.serialization.DAOInstanceData;

/**
 * A form: one control per field of its group, filled from a record and saved back.
 */
public class FormView extends Composite
{
	protected DAOADTGroup _group;

	public FormView()
	{
	}

	public FormView(Layout layout, LayoutCell layoutCell, DAOADTComposite daoADTComposite)
	{
		super(layout, layoutCell, daoADTComposite);
	}

	public Composite Clone(Layout layout, LayoutCell layoutCell)
	{
		return null; // TODO(impl)
	}

	public void Render(Vector contexts)
	{
		super.Render(contexts); // TODO(impl)
	}

	public void Load(Cookie cookie, int instanceId)
	{
		// TODO(impl)
	}

	public void Load2(Cookie cookie, String key)
	{
		// TODO(impl)
	}

	public void New()
	{
		// TODO(impl)
	}

	public void Reset()
	{
		// TODO(impl)
	}

	public String getValue(String propId)
	{
		return null; // TODO(impl)
	}

	public void setValue(String propId, String value)
	{
		// TODO(impl)
	}

	/** False, with a message, when a mandatory field is empty. */
	protected boolean validateMandatoryFields()
	{
		return true; // TODO(impl)
	}

	protected DAOInstanceData getInstanceData(boolean includeData)
	{
		return super.getInstanceData(includeData); // TODO(impl)
	}

	public void handleSave(boolean isNew, Response response)
	{
		// TODO(impl)
	}
}
