/*
 * Builds the Android views for a form composite and keeps one FieldData entry per field id in the
 * single hashtable at index 0 of _fieldData, which the getValue, setValue and removeField calls
 * later read. Each create call adds its views to the shared _panel in the order it is called, so
 * the call order sets the on-screen order. Title pieces are gathered first:
 * createControlForTitleImage fills titleImageLyt and createControlForTitle fills titleLyt. Then
 * one of the two title-arranging methods nests them in a hidden titleHeaderLyt, which
 * makeTitleHeaderVisible reveals. Date values are read as millisecond strings and formatted for
 * saving, with an optional time-zone shift, and dirty tracking can be switched off at init.
 */
package renvolia.mobile.app.ui;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import renvolia.mobile.app.ADDConstants;
import renvolia.mobile.app.ADDUtil;
import renvolia.mobile.app.common.ADDInfo;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.ExecutionContext;
import renvolia.mobile.framework.INotify;
import renvolia.mobile.framework.ImageMgr;
import renvolia.mobile.framework.Response;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.common.EnumOption;
import renvolia.mobile.framework.common.IntRange;
import renvolia.mobile.framework.composite.IDevFormView;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;
import renvolia.mobile.framework.ui.IDevContainer;

import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Form-specific layer over ADDComposite; every per-field call here passes row 0, because a form
 * holds only one record.
 */
public class ADDForm extends ADDComposite implements IDevFormView{

	/**
	 * Strip around the composite header HTML view; created hidden and made visible by
	 * setCompositeHeader once it is given non-empty text.
	 */
	LinearLayout compTitleLyt = null;
	/**
	 * Created lazily by whichever title-arranging method runs first, and left GONE until
	 * makeTitleHeaderVisible is called.
	 */
	RelativeLayout titleHeaderLyt = null;
	/**
	 * Non-null only after createControlForTitleImage has built a view; the id given to that view
	 * is later the anchor for the BELOW rule that puts the title text under the image.
	 */
	RelativeLayout titleImageLyt = null;
	/**
	 * Vertical stack of title controls, created on the first handled title field and filled in
	 * call order.
	 */
	LinearLayout titleLyt = null;
	LinearLayout hdrtxtLyt = null;
	/**
	 * Replaced on every createSectionHeader call; earlier headers stay reachable only through
	 * their field entries.
	 */
	LinearLayout sectionHeaderLyt = null;
	/**
	 * Set by init when zoomedOut is true. While it is set, the fields whose ids match the TP or
	 * TIP config values go into the horizontal _propContainer, and label rows for fields that are
	 * not required are skipped.
	 */
	boolean showSplProperty = false;
	/**
	 * When true, setDirty ignores every call.
	 */
	boolean neverDirty = false;
	/**
	 * Makes only the first title field get a top margin; later title fields get a top margin of 0.
	 */
	boolean firstFieldInTitleAdded = false;
	/**
	 * The pixel size for 20dp, computed once when the form is built and used for the width and
	 * height of every field icon.
	 */
	int fieldIconDimension = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(20);

	/**
	 * Seeds _fieldData with one empty hashtable, because every lookup in this class reads element
	 * 0 and would fail on an empty vector.
	 */
	public ADDForm(IDevContainer container, int compositeType){
		super(container, compositeType);
		_fieldData = new Vector<>();
		_fieldData.addElement(new Hashtable<>());
	}

	@Override
	public void show(){
		// Nothing to be done in Android
	}
	@Override
	public void showError(String title, String errMsg){
		// Nothing to be done in Android
	}
	/**
	 * Must run before the create calls. _propContainer is added to the panel at this point, so
	 * zoomed-out properties appear above every field created later. When zoomedOut is false,
	 * showSplProperty keeps its earlier value.
	 */
	@Override
	public void init(boolean dissociateVerticalLabels, int alignmentForAllLabels, boolean zoomedOut, boolean neverDirty){
		if(zoomedOut) {
			showSplProperty = zoomedOut;
			_propContainer = new LinearLayout(_activity);
			_propContainer.setOrientation(LinearLayout.HORIZONTAL);
			_panel.add(_propContainer);
		}
		this.neverDirty = neverDirty;
	}
	@Override
	public void createControlForTitleImage(String fieldId, int imgSrc, int[] data, boolean handleView, boolean editable) {
		View field = null;
		if(handleView) {
			field = createImageControlForTitleImage(imgSrc, data, editable);
			titleImageLyt = (RelativeLayout) field;
			titleImageLyt.setId(ADDConstants.CustomR.id.ImageTitleHeader());
		}
		addField(0, fieldId, new FieldData(21, null, field, null, null, false, false, false, null));
	}
	@Override
	public void createControlForTitle(String fieldId, boolean handleView) {
		View field = null;
		if(handleView) {
			if(titleLyt == null) {
				titleLyt = new LinearLayout(_activity);
				titleLyt.setOrientation(LinearLayout.VERTICAL);
			}
			// Fields whose id ends with 2301102 get the track tab control
			if(fieldId.endsWith(String.valueOf(2301102))) {
				field = createControlForTrackTab();
			} else {
				field = createTextControlForTitle();
			}
			// Margins are applied only when the control already carries LinearLayout params;
			// otherwise it keeps its defaults. For the track tab the bottom margin is a raw 5
			// pixels, not a dp value, while other title fields use the 1dp value.
			ViewGroup.LayoutParams layoutParams = field.getLayoutParams();
			if(layoutParams instanceof LinearLayout.LayoutParams) {
				int mt = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(1);
				int ml = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(10);
				int mb = fieldId.endsWith(String.valueOf(2301102)) ? 5 : mt;
				if(!firstFieldInTitleAdded) {
					firstFieldInTitleAdded = true;
					((LinearLayout.LayoutParams) layoutParams).setMargins(ml, mt, ml, mb);
				} else {
					((LinearLayout.LayoutParams) layoutParams).setMargins(ml, 0, ml, mb);
				}
			}
			titleLyt.addView(field);
		}
		addField(0, fieldId, new FieldData(4, null, field, null, null, false, false, true, null));
	}
	@Override
	public void createControl(String fieldId, int propertyType, String label, boolean requiredLabel, boolean editable, boolean createUIField, int alignment, EnumOption[] options, IntRange rng, int[] imgSrc, boolean showFilled, String iconname, String helpText){
		View uiField = null;
		LinearLayout fieldAndIcon = null;
		TextView labelText = null;
		boolean fieldEditable = false;
		boolean useUIField = editable;

		if(createUIField) {
			uiField = createControlInternal(fieldId, propertyType, label, requiredLabel, editable, alignment, options, rng, imgSrc);
			ImageView fieldIcon = null;
			// An icon name wins over the label: when both are given, no label TextView is made. A
			// single space counts as empty for both.
			if(iconname != null && !iconname.equals(" ") &&iconname.length() > 0){
				fieldAndIcon = new LinearLayout(_activity);
				fieldAndIcon.setOrientation(LinearLayout.HORIZONTAL);
				try {
					Drawable icon = _activity.getResources().getDrawable(ADDUtil.getResource(iconname));
					fieldIcon  = new ImageView(_activity);
					fieldIcon.setAdjustViewBounds(true);
					fieldIcon.setImageDrawable(icon);
					fieldIcon.setLayoutParams(new LinearLayout.LayoutParams(fieldIconDimension,fieldIconDimension));
				} catch (Exception e) {
					RenvoliaException.InnerException(e);
				}
			}
			else if(label != null && !label.equals(" ") && label.length() > 0){
				labelText = new TextView(_activity);
				labelText.setTypeface(labelText.getTypeface(), Typeface.BOLD);
				labelText.setTextColor(_themeColors.getColor("THEME_COLOR1"));
				labelText.setAllCaps(true);

				// Type 16 is handled as a CheckBox: the label becomes the checkbox's own text, and
				// labelText is created but keeps no text.
				if (propertyType == 16) {
					((CheckBox)uiField).setText(label);
				} else {
					labelText.setText(label + ":");
				}
			}

			fieldEditable = isFieldEditable(propertyType, editable);
			// Checkbox fields skip all the label and icon placement below: the box gets 30dp side
			// margins, a red star follows when required, and the row goes straight into the panel.
			// The cast needs createControlInternal to have given the checkbox LinearLayout params.
			if (propertyType == 16) {
				int ml = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(30);
				int mr = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(30);
				((LinearLayout.LayoutParams)uiField.getLayoutParams()).setMargins(ml, 0, mr, 0);
				LinearLayout checkboxRow = new LinearLayout(_activity);
				checkboxRow.addView(uiField);
				if (requiredLabel) {
					checkboxRow.addView(getMandatoryField());
				}
				_panel.add(checkboxRow);
			} else {
				// In composite type 5, a read-only message block is put before every field except
				// type 27. Its text comes from global config key "2155", or from a fixed built-in
				// message for one specific layout id.
				if(_composite.getCompositeType() == 5 && propertyType != 27) {
					View txtView = super.createReadOnlyField(fieldId, 31, null, options);
					LinearLayout.LayoutParams linparams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

					int m = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(10);
					int m_2 = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(10);

					linparams.setMargins(m, 0, m_2, 0);

					String message = StoreMgr.getGlobalConfig(Application.getMasterEventId()).GetValue("2155");

					if(this.getComposite().GetLayout().getId() == 12002806) {
						message = "Login using the email address designated as a leads user. To use the Leads feature, your booth should have Leads purchased using the Exhibitor Service Portal and your email address should be configured as a Leads User.<br/>Questions? Contact us at <a href=\"mailto:support@leads-help.example\">support@leads-help.example</a>.";
					}

					// Set Color
					String color = String.format("#%06X", (0xFFFFFF & _themeColors.getColor("THEME_COLOR1")));
					String htmlCode = "<html><head>" +
							"<style type=\"text/css\">" +
							"body{color:" +color+ ";}" +
							"</style></head>" +
							"<body>" + message + "</body></html>";

					// The HTML wrapper is used only when the read-only view is a WebView; a
					// TextView gets the raw message with the theme color set directly.
					if(txtView instanceof WebView) {
						((WebView)txtView).loadDataWithBaseURL(null, htmlCode, "text/html", "utf-8", null);
					} else {
						final TextView textView = (TextView)txtView;
						textView.setText(message);
						textView.setTextColor(_themeColors.getColor("THEME_COLOR1"));
					}
					txtView.setLayoutParams(linparams);
					_panel.add(txtView);
					// Sets the panel field manager's layout weight to 0, so it no longer takes a
					// share of the spare space in its parent.
					LinearLayout.LayoutParams linearParam = (LinearLayout.LayoutParams)_panel.getFieldManager().getLayoutParams();
					linearParam.weight = 0;
				}
				// Editable required fields get a row holding the label (or nothing, when there is
				// an icon) and a red star. When there is an icon, a second star is also added to
				// the icon wrapper, because each star view can have only one parent.
				if(fieldEditable && requiredLabel) {
					LinearLayout labelRow = new LinearLayout(_activity);
					if(fieldIcon != null) {
						if(fieldAndIcon != null) {
							fieldAndIcon.addView(fieldIcon);
						}
						fieldIcon.setTag("fieldicon");
					} else if(labelText != null) {
						labelRow.addView(labelText);
						labelText.setTag("label");
					}
					labelRow.addView(getMandatoryField());
					if(fieldAndIcon != null) {
						fieldAndIcon.addView(getMandatoryField());
					}

					// For these input types, the label row is added only when FormInMaterialDesign
					// is off and a label exists; otherwise the row, star included, is left out.
					if(fieldEditable && (propertyType == 4 || propertyType == 11 || propertyType == 27 || propertyType == 15
							|| propertyType == 30 || propertyType == 17 || propertyType == 22)) {
						if(!_composite.getCDValue("FormInMaterialDesign", false) && labelText != null) {
							_panel.add(labelRow);
						}
					} else {
						_panel.add(labelRow);
					}

				} else if (showSplProperty == false) {
					if(fieldIcon != null) {
						try {
							if(fieldIcon.getLayoutParams() == null) {
								fieldIcon.setLayoutParams(new LinearLayout.LayoutParams(fieldIconDimension,fieldIconDimension));
							}
							if(fieldIcon.getLayoutParams() instanceof LinearLayout.LayoutParams) {
								int mt = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(30);
								int mb = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(5);
								((LinearLayout.LayoutParams)fieldIcon.getLayoutParams()).setMargins(mt, 0, 0, mb);
							}
						} catch (Exception e) {

						}
						if(fieldAndIcon != null) {
							fieldAndIcon.addView(fieldIcon);
						}
						fieldIcon.setTag("fieldicon");
					} else {
						if(labelText != null) {
							try {
								if(labelText.getLayoutParams() == null) {
									labelText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
								}
								if(labelText.getLayoutParams() instanceof LinearLayout.LayoutParams) {
									int ml = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(30);
									int mr = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(30);
									int mb = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(5);
									((LinearLayout.LayoutParams)labelText.getLayoutParams()).setMargins(ml, 0, mr, mb);
								}
							} catch (Exception e) {

							}
							// The same material-design rule as for required fields applies here,
							// but the label is added without a star row.
							if(fieldEditable && (propertyType == 4 || propertyType == 11 || propertyType == 27 || propertyType == 15
									|| propertyType == 30 || propertyType == 17 || propertyType == 22)) {
								if(!_composite.getCDValue("FormInMaterialDesign", false)) {
									_panel.add(labelText);
								}
							} else {
								_panel.add(labelText);
							}

							labelText.setTag("label");
						}
					}
				}

				// The id comparison runs only in zoomed-out mode, so Integer.parseInt sees field
				// ids only then and throws for ids that are not numeric. The TP field gets a right
				// margin of 0 and the TIP field gets 13dp, so they sit side by side in
				// _propContainer, each with a 13dp bottom margin.
				if(showSplProperty && (_composite.getCDValue("TP",-1) == Integer.parseInt(fieldId) || _composite.getCDValue("TIP",-1) == Integer.parseInt(fieldId))) {
					try {
						if(uiField.getLayoutParams() == null) {
							uiField.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
						}
						int mb = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(13);
						int mr = _composite.getCDValue("TP",-1) == Integer.parseInt(fieldId) ? 0 : mb;
						if(uiField.getLayoutParams() instanceof LinearLayout.LayoutParams) {
							((LinearLayout.LayoutParams)uiField.getLayoutParams()).setMargins(0, 0, mr, mb);
						}
					} catch (Exception e) {

					}
					_propContainer.addView(uiField);
				}
				else if(uiField != null){
					// Normal placement gives the widget 30dp side margins and a 13dp bottom
					// margin. The label's earlier 30/30/5 margins are replaced by a left margin of
					// 30dp only, so it lines up with the widget.
					try {
						if(uiField.getLayoutParams() == null) {
							uiField.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
						}
						if(uiField.getLayoutParams() instanceof LinearLayout.LayoutParams) {
							int ml = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(30);
							int mr = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(30);
							int mb = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(13);
							((LinearLayout.LayoutParams)uiField.getLayoutParams()).setMargins(ml, 0, mr, mb);
							if(labelText != null) {
								((LinearLayout.LayoutParams)labelText.getLayoutParams()).setMargins(ml, 0, 0, 0);
							}
						}
					} catch (Exception e) {}
					// With an icon, the widget's margins are reset to a raw 20-pixel left gap
					// after the icon, and the icon wrapper, not the widget, goes into the panel.
					if(fieldIcon != null) {
						ViewGroup.LayoutParams params = uiField.getLayoutParams();
						if (params instanceof LinearLayout.LayoutParams) {
							((LinearLayout.LayoutParams)params)
									.setMargins(20, 0, 0, 0);
						}
						if(fieldAndIcon != null) {
							fieldAndIcon.addView(uiField);
							_panel.add(fieldAndIcon);
						}
					} else {
						_panel.add(uiField);
					}
				}
			}
			useUIField = fieldEditable;
		}
		// Registered even when no UI field was created, so the value methods can still hold data
		// for this id.
		addField(0, fieldId, new FieldData(propertyType, labelText, uiField, fieldAndIcon, null, fieldEditable, useUIField, false, helpText));
	}
	@Override
	public void createHeaderText(){
		hdrtxtLyt = new LinearLayout(_activity);
		String headerText = _composite.getHeaderText();
		if (headerText != null && headerText.length() > 0) {
			TextView txtView = new TextView(_activity);
			txtView.setText(headerText);
			txtView.setGravity(Gravity.LEFT);
			txtView.setPadding(40, 40, 40, 40);
			hdrtxtLyt.addView(txtView);
		}
		_panel.add(hdrtxtLyt);
	}
	@Override
	public void createCompositeHeader(){
		compTitleLyt = new LinearLayout(_activity);
		int padding = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(10);
		compTitleLyt.setPadding(padding, padding, padding, padding);

		View compositeHeader = createHTMLControl("-101", 31);
		compositeHeader.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		compTitleLyt.addView(compositeHeader);
		compTitleLyt.setGravity(Gravity.LEFT);
		compTitleLyt.setBackgroundColor(Color.rgb(215,195,132));
		// Registering a listener, even an empty one, makes the strip clickable, so it consumes
		// taps on it.
		compTitleLyt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		_panel.add(compTitleLyt);
		compTitleLyt.setVisibility(View.GONE);
		addField(0,"-100", new FieldData(31, null, compositeHeader, null, null, true, false, false, null));
	}
	@Override
	public void setCompositeHeader(String text){
		setValue(0, "-100", text);
		if(text != null && !text.equals("")){
			compTitleLyt.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void setFirstFieldStyle(String fieldId){
		FieldData fieldData = ((Hashtable<String, FieldData>) _fieldData.elementAt(0)).get(fieldId);
		View field = fieldData.field;
		if(field instanceof TextView){
			((TextView)field).setTypeface(((TextView)field).getTypeface(), Typeface.BOLD);
			((TextView)field).setTextSize(17F);
		}
	}
	@Override
	public boolean validateFields(){
		return true;
	}

	@Override
	public void createSectionHeader(String name){
		sectionHeaderLyt = new LinearLayout(_activity);
		int height = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(20);
		int topMargin = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(6);

		if(name == "" || name.length() == 0 || name.equals("#")){
			height = 0;
			topMargin = 0;
		}

		LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, height);
		l.bottomMargin = topMargin;
		sectionHeaderLyt.setLayoutParams(l);

		sectionHeaderLyt.setBackgroundColor(_themeColors.getColor("FORM_VIEW_SECTION_HEADER_BG_COLOR"));
		if( name != null && name != "" && name.length() > 0 && !name.startsWith("#")){
			TextView txtView = new TextView(_activity);
			txtView.setTextSize(15);
			txtView.setText(name);
			txtView.setTextColor(Color.WHITE);
			txtView.setTypeface(txtView.getTypeface(), Typeface.BOLD);
			txtView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			txtView.setPadding(7, 0, 0, 0);
			sectionHeaderLyt.addView(txtView);
		}
		_panel.add(sectionHeaderLyt);
		sectionHeaderLyt.setVisibility(View.GONE);
		addField(0, name, new FieldData(0, null, sectionHeaderLyt, null, null, false, false, false, null));
	}

	@Override
	public void setSectionHeader(String fieldId, String text, String color){
		showSectionHeader(0, fieldId, text, color);
	}
	private View getMandatoryField(){
		// A new star view is made on each call, because createControl may need two stars for the
		// same field and a view can have only one parent.
		TextView checkMandatory =  new TextView(_activity);
		checkMandatory.setText("*");
		checkMandatory.setGravity(Gravity.LEFT);
		checkMandatory.setTextColor(Color.RED);
		return checkMandatory;

	}
	@Override
	public String getValue(String fieldId){
		return getValue(0, fieldId);
	}

	@Override
	public String getFormattedDateValueForSave(String fieldId) {
		if(_fieldData.size() <= 0) {
			return null;
		}
		Hashtable<String, FieldData> hstForm = (Hashtable<String, FieldData>) _fieldData.elementAt(0);
		FieldData fdat = hstForm.get(fieldId);
		if(fdat == null) {
			return null;
		}
		String value = null;
		if(fdat.useUIField && fdat.field != null) {
			long lValue = Long.parseLong((String)((Button)fdat.field).getTag());
			// Send Empty as 0 will be invalid.
			if(lValue == 0){
				return null;
			}
			value = (String)((Button)fdat.field).getTag();
		} else {
			value = fdat.data;
		}

		String format = "";
		switch(fdat.type) {
			case 14:
				format = "yyyy-MM-dd";
				break;
			case 13:
				format = "HH:mm";
				break;
			case 7:
				format = "yyyy-MM-dd HH:mm";
				break;
		}
		long lVal = Long.parseLong(value);
		// When MCUseDeviceTZ is not 1, the device offset at that instant is subtracted before
		// formatting in the device zone. On a UTC+2 device, type 13 with value "3600000" gives
		// "01:00", the UTC time, instead of "03:00".
		final int adjDTOffset = TimeZone.getDefault().getOffset(lVal);
		int adjDTOffsetToUse = StoreMgr.getGlobalConfig(_composite.GetLayout().getEventId()).GetMCUseDeviceTZ() == 1 ? 0 : adjDTOffset;
		lVal -=adjDTOffsetToUse; // adj then format
		return (String) DateFormat.format(format, lVal);

	}

	@Override
	public void setValue(String fieldId, String value){
		setValue(0, fieldId, value);

	}
	@Override
	public void setTrackColor(DAOInstanceData instance, int value){
		setTrackColor(instance, String.valueOf(value));
	}
	@Override
	public void setValue(String fieldId, byte[] value) {
		setValue(0, fieldId, value);

	}
	@Override
	public void setValue(String fieldId, byte[] value, int[] data, boolean adjustBounds) {
		setValue(0, fieldId, value, data, adjustBounds);

	}

	@Override
	public void resetValue(String fieldId){

	}
	@Override
	public boolean isDirty(){
		return this.dirty;
	}

	@Override
	public void setDirty(boolean dirty) {
		if(neverDirty) return;
		this.dirty = dirty;
	}


	@Override
	public boolean removeField(String previousCtrl, String fieldId) {
		View field = FieldToRemove(0, previousCtrl, fieldId);
		if(field == null) {
			return false;
		}
		_panel.remove(field);
		return true;
	}
	protected View FieldToRemove(String previousCtrl, String fieldId) {
		return FieldToRemove(0, previousCtrl, fieldId);

	}

	@Override
	public void makeTitleHeaderVisible() {
		if(titleHeaderLyt != null) {
			if(titleHeaderLyt.getVisibility() == View.GONE) {
				titleHeaderLyt.setVisibility(View.VISIBLE);
			}
		}

	}

	@Override
	public void addActionPanel() {
		addActionPanel(_panel);

	}

	/**
	 * Even when editable is true, the listed property types are treated as display-only. For
	 * example, type 8 gives false and type 4 gives true.
	 */
	private static boolean isFieldEditable(int propertyType, boolean editable) {
		if(!editable) {
			return false;
		}
		switch(propertyType) {
			case 8:
			case 9:
			case 12:
			case 28:
			case 29:
			case 18:
			case 19:
			case 20:
			case 21:
			case 22:
				return false;
			default:
				return true;
		}
	}
	@Override
	public void createTitleFieldsControlWithRoundIcon(){
		if(titleHeaderLyt == null){
			titleHeaderLyt = new RelativeLayout(_activity);

			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			// The 50-pixel bottom margin is applied only when there is no title text, so a lone
			// image has space below it.
			if (titleLyt == null) param.setMargins(0, 0, 0, 50);
			titleHeaderLyt.setLayoutParams(param);
		}
		if(titleImageLyt != null && titleLyt != null){
			ViewGroup.LayoutParams layoutParams = titleImageLyt.getLayoutParams();
			if (layoutParams instanceof RelativeLayout.LayoutParams) {
				((RelativeLayout.LayoutParams) layoutParams).addRule(RelativeLayout.CENTER_HORIZONTAL);
				((RelativeLayout.LayoutParams) layoutParams).addRule(RelativeLayout.CENTER_VERTICAL);
			}
			titleHeaderLyt.addView(titleImageLyt);

			// Existing params on titleLyt are kept, so the BELOW rule is set only when it has
			// none.
			if(titleLyt.getLayoutParams() == null){
				RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				param.addRule(RelativeLayout.BELOW, titleImageLyt.getId());
				titleLyt.setLayoutParams(param);
			}
			titleHeaderLyt.addView(titleLyt);
		}
		else if(titleImageLyt != null && titleLyt == null){
			ViewGroup.LayoutParams layoutParams = titleImageLyt.getLayoutParams();
			if (layoutParams instanceof RelativeLayout.LayoutParams) {
				((RelativeLayout.LayoutParams) layoutParams).addRule(RelativeLayout.CENTER_HORIZONTAL);
				((RelativeLayout.LayoutParams) layoutParams).addRule(RelativeLayout.CENTER_VERTICAL);
			}
			titleHeaderLyt.setBackgroundColor(_themeColors.getColor("FORM_VIEW_TITLE_BG_COLOR"));
			titleHeaderLyt.addView(titleImageLyt);
		}
		else if(titleImageLyt == null){
			if(titleLyt != null){
				if(titleLyt.getLayoutParams() == null){
					RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					param.addRule(RelativeLayout.CENTER_HORIZONTAL);
					titleLyt.setLayoutParams(param);
				}
				titleHeaderLyt.setBackgroundColor(_themeColors.getColor("FORM_VIEW_TITLE_BG_COLOR"));
				titleHeaderLyt.addView(titleLyt);
			}
		}

		// Added hidden, and shown later through makeTitleHeaderVisible.
		titleHeaderLyt.setVisibility(View.GONE);
		_panel.add(titleHeaderLyt);
	}
	@Override
	public void createControlForTitleFields(){
		if(titleHeaderLyt == null){
			titleHeaderLyt = new RelativeLayout(_activity);

			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			titleHeaderLyt.setLayoutParams(param);
		}
		if(titleImageLyt != null && titleLyt != null){
			ViewGroup.LayoutParams layoutParams = titleImageLyt.getLayoutParams();
			if (layoutParams instanceof RelativeLayout.LayoutParams) {
				((RelativeLayout.LayoutParams) layoutParams).addRule(RelativeLayout.CENTER_HORIZONTAL);
				((RelativeLayout.LayoutParams) layoutParams).addRule(RelativeLayout.CENTER_VERTICAL);
			}
			titleHeaderLyt.addView(titleImageLyt);

			if(titleLyt.getLayoutParams() == null){
				RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				param.addRule(RelativeLayout.BELOW, titleImageLyt.getId());
				titleLyt.setLayoutParams(param);
			}
			titleHeaderLyt.addView(titleLyt);
		}
		else if(titleImageLyt != null && titleLyt == null){
			ViewGroup.LayoutParams layoutParams = titleImageLyt.getLayoutParams();
			if (layoutParams instanceof RelativeLayout.LayoutParams) {
				((RelativeLayout.LayoutParams) layoutParams).addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				((RelativeLayout.LayoutParams) layoutParams).addRule(RelativeLayout.CENTER_VERTICAL);
			}
			titleHeaderLyt.addView(titleImageLyt);
		}
		else if(titleImageLyt == null){
			if(titleLyt != null){
				if(titleLyt.getLayoutParams() == null){
					RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					param.addRule(RelativeLayout.CENTER_HORIZONTAL);
					titleLyt.setLayoutParams(param);
				}
				titleHeaderLyt.addView(titleLyt);
			}
		}

		titleHeaderLyt.setVisibility(View.GONE);
		_panel.add(titleHeaderLyt);
	}

	@Override
	public void createTimeZoneHeader() {
		String headerText = _composite.getTzHeaderText();
		if (headerText != null && headerText.length() > 0) {
			TextView txtView = new TextView(_activity);
			txtView.setText(headerText);
			txtView.setGravity(Gravity.CENTER);
			txtView.setPadding(0, 40, 0, 10);
			LinearLayout.LayoutParams linparams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0);
			txtView.setLayoutParams(linparams);
			txtView.setTextColor(_themeColors.getColor("THEME_COLOR1"));
			txtView.setBackgroundColor(Color.WHITE);
			_panel.add(txtView);
		}

	}

	@Override
	public void createAppIconControl() {

			RelativeLayout imageLayout = new RelativeLayout(_activity);
			RelativeLayout.LayoutParams linparams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			int m = 20;
			int mt = 40;
			linparams.setMargins(m, mt, m, mt);
			imageLayout.setLayoutParams(linparams);
			imageLayout.setGravity(Gravity.CENTER);

			// Re-applies the max height after a configuration change, such as rotation, by
			// converting 100dp to pixels from the current device info.
			ImageView appLogo = new AppCompatImageView(_activity) {
				@Override
				protected void onConfigurationChanged(Configuration newConfig) {
					super.onConfigurationChanged(newConfig);
					ADDForm.this.setAppIconMaxHeight(this);
				}
			};
			imageLayout.addView(appLogo);

			try {
				appLogo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				setAppIconMaxHeight(appLogo);
				appLogo.setAdjustViewBounds(true);
				appLogo.setLayoutParams(new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			} catch (Exception e) {
				e.printStackTrace();
			}

			_panel.add(imageLayout);

		// Load the conference logo into the icon view
		DAOInstanceData data = StoreMgr.getDevStore(Application.getMasterEventId()).getRowsForRawSQL("Select Logo From Conference Where Id = ?", new String[] {Integer.toString(_composite.GetLayout().getEventId()) });

		// The logo path is the first column of the first row. A null, empty or literal "null" path
		// leaves the image view empty but visible.
		if(data.RecordList.size()>0){
			DAOPropertyData propDAO = (DAOPropertyData)((DAOInstanceData) (data.RecordList.elementAt(0))).DataList.elementAt(0);
			String logoPath = propDAO.Value;
			if(logoPath != null && !(logoPath.length() == 0) && !logoPath.equals("null")){
				// Only relative paths and http or https URLs are fetched; any other path leaves
				// the logo view blank.
				if(logoPath.startsWith("./") || logoPath.startsWith("../")
						|| logoPath.startsWith("http://") || logoPath.startsWith("https://")) {
					// The Cookie carries imageLayout, and the callback takes the logo from it as
					// child 0 instead of relying on the local variables.
					ImageMgr.getImage(new Cookie("GET_IMAGE", "", imageLayout, _composite.GetLayout().getEventId()), logoPath, new INotify() {

						@Override
						public void Notify(ExecutionContext context, Response response) {
							Cookie cookie = (Cookie) context.getCookie();
							RelativeLayout imageLayout = (RelativeLayout) cookie.getContext2();
							ImageView appLogo = (ImageView) imageLayout.getChildAt(0);
							// An error code of 0 with a non-empty byte array sets the decoded
							// bitmap. An empty result or any error hides the whole logo block.
							if (response.getError().getErrorCode() == 0 && response != null) {
								byte[] returned_array = (byte[]) response.getRetObject();
								if (returned_array == null || returned_array.length == 0) {
									imageLayout.setVisibility(View.GONE);
								} else {
									Bitmap bitmap = BitmapFactory.decodeByteArray(returned_array, 0, returned_array.length);
									appLogo.setImageBitmap(bitmap);
									appLogo.invalidate();
								}
							} else {
								imageLayout.setVisibility(View.GONE);
							}
						}
					});
				}
			}
		}
	}

	/**
	 * The max height is 100dp in pixels and is called both at creation and on configuration
	 * change.
	 */
	private void setAppIconMaxHeight(ImageView image) {
		image.setMaxHeight(((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(100));
	}

}
