/*
 * Holds the views and value of one composite field as public, mutable fields, so any code holding
 * the object can change them after construction. The constructor copies each argument straight
 * into the field of the same name.
 */
package renvolia.mobile.app.ui;

import android.view.View;

/**
 * The views and value of one field of a composite (kept in ADDComposite._fieldData).
 */
public class FieldData
{
	public int type;
	public View labelField;
	public View field;
	public View fieldWithIcon;
	public String data;
	public boolean editable;
	public boolean useUIField;
	public boolean isTitleField;
	public String helpText;

	/**
	 * Arguments arrive in field order and are not checked, so a null view, data or help text is
	 * stored as null.
	 */
	public FieldData(int type, View labelField, View field, View fieldWithIcon, String data,
			boolean editable, boolean useUIField, boolean isTitleField, String helpText)
	{
		this.type = type;
		this.labelField = labelField;
		this.field = field;
		this.fieldWithIcon = fieldWithIcon;
		this.data = data;
		this.editable = editable;
		this.useUIField = useUIField;
		this.isTitleField = isTitleField;
		this.helpText = helpText;
	}
}
