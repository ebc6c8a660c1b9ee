/*
 * Declares what a form composite offers beyond IDevComposite: setup through init, one control per
 * field addressed by its string field id, values passed as raw bytes, and the headers, sections
 * and action panel around the controls.
 */
package renvolia.mobile.framework.composite;

import renvolia.mobile.framework.common.EnumOption;
import renvolia.mobile.framework.common.IntRange;
import renvolia.mobile.framework.serialization.DAOInstanceData;

/**
 * A form composite: a header, one control per field of the form's group, section headers and
 * the action panel.
 */
public interface IDevFormView extends IDevComposite
{
	void show();
	void showError(String title, String errMsg);
	void init(boolean dissociateVerticalLabels, int alignmentForAllLabels, boolean zoomedOut, boolean neverDirty);
	void createControlForTitleImage(String fieldId, int imgSrc, int[] data, boolean handleView, boolean editable);
	void createControlForTitle(String fieldId, boolean handleView);
	/**
	 * The options give each choice's stored value and shown label for an enumerated field, and rng
	 * gives the Min and Max a numeric field allows.
	 */
	void createControl(String fieldId, int propertyType, String label, boolean requiredLabel, boolean editable,
			boolean createUIField, int alignment, EnumOption[] options, IntRange rng, int[] imgSrc,
			boolean showFilled, String iconname, String helpText);
	void createHeaderText();
	void createCompositeHeader();
	void setCompositeHeader(String text);
	void setFirstFieldStyle(String fieldId);
	void createSectionHeader(String name);
	void setSectionHeader(String fieldId, String text, String color);
	String getFormattedDateValueForSave(String fieldId);
	void setTrackColor(DAOInstanceData instance, int value);
	void setValue(String fieldId, byte[] value);
	/**
	 * The data array and adjustBounds are not needed by the two-argument overload.
	 */
	void setValue(String fieldId, byte[] value, int[] data, boolean adjustBounds);
	void resetValue(String fieldId);
	boolean removeField(String previousCtrl, String fieldId);
	void makeTitleHeaderVisible();
	void addActionPanel();
	void createTitleFieldsControlWithRoundIcon();
	void createControlForTitleFields();
	void createTimeZoneHeader();
	void createAppIconControl();
}
