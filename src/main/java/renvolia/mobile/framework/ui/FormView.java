package renvolia.mobile.framework.ui;

import java.util.Hashtable;
import java.util.Vector;

import renvolia.mobile.framework.ActionRequestLocal;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.CommMgr;
import renvolia.mobile.framework.ConstantString;
import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.Error;
import renvolia.mobile.framework.ErrorObject;
import renvolia.mobile.framework.ExecutionContext;
import renvolia.mobile.framework.FilterRequestLocal;
import renvolia.mobile.framework.INotify;
import renvolia.mobile.framework.IRunnable;
import renvolia.mobile.framework.ImageMgr;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.Response;
import renvolia.mobile.framework.ServiceHelper;
import renvolia.mobile.framework.ThreadMgr;
import renvolia.mobile.framework.Utilities;
import renvolia.mobile.framework.common.EnumOption;
import renvolia.mobile.framework.common.IntRange;
import renvolia.mobile.framework.composite.IDevFormView;
import renvolia.mobile.framework.serialization.DAOADTComposite;
import renvolia.mobile.framework.serialization.DAOADTGroup;
import renvolia.mobile.framework.serialization.DAOADTGroupProperty;
import renvolia.mobile.framework.serialization.DAOAction;
import renvolia.mobile.framework.serialization.DAOConfProperty;
import renvolia.mobile.framework.serialization.DAOConstraint;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOOpResult;
import renvolia.mobile.framework.serialization.DAOPropertyData;

/**
 * A form: one control per field of its group, filled from a record and saved back.
 * Fields are keyed on the device by their property id; "-1" is the record's instance id.
 * Save (-2) sends the record to the composite's -2 action (a server service or a local action
 * named by its MethodName), and the reply reaches handleSave through OnActionNotify; Delete (-4) runs the -4 action as any
 * configured action once confirmed; Cancel (-3) reloads the record.
 */
public class FormView extends Composite
{
	protected DAOADTGroup _group;

	/** Field of the group by its device key (the property id). */
	private Hashtable _fields = new Hashtable();
	/** Section name of each field that sits under a section header. */
	private Hashtable _sectionOf = new Hashtable();
	/** Keys of the fields shown with an input control. */
	private Hashtable _editable = new Hashtable();
	/** The last value set on each field, as received. */
	private Hashtable _values = new Hashtable();
	private boolean _postLoadActionsDone = false;
	/** True while the form shows a record read from its data source. */
	private boolean _recordShown = false;

	public FormView()
	{
	}

	public FormView(Layout layout, LayoutCell layoutCell, DAOADTComposite daoADTComposite)
	{
		super(layout, layoutCell, daoADTComposite);
	}

	public Composite Clone(Layout layout, LayoutCell layoutCell)
	{
		FormView composite = new FormView();
		composite._daoADTComposite = _daoADTComposite;
		composite._layout = layout;
		composite._layoutCell = layoutCell;
		return composite;
	}

	/**
	 * Builds the form: headers, one control per field in the event's order (a section header
	 * before the first field of each configured section), then the action strip and the action
	 * panel. Hidden fields get a control without a view, so their values are still kept. A form
	 * given no record id loads with id -1.
	 */
	public void Render(Vector contexts)
	{
		// _group is set before LoadCompData and super.Render run, and every later step reads it.
		_group = (DAOADTGroup)_daoADTComposite.Meta;
		LoadCompData();
		super.Render(contexts);

		IDevFormView form = (IDevFormView)_devComposite;
		int eventId = _layout.getEventId();
		// A new Render starts from empty maps, so fields of an earlier group do not linger and the
		// post-load actions run again.
		_fields.clear();
		_sectionOf.clear();
		_editable.clear();
		_values.clear();
		_postLoadActionsDone = false;
		_recordShown = false;

		// TP and TIP name the fields shown side by side in the zoomed-out form.
		boolean zoomedOut = getCDValue("TP", -1) > 0 || getCDValue("TIP", -1) > 0;
		// The third argument is the zoomed-out flag; a CD value of -1, the default when missing,
		// leaves the form normal.
		form.init(false, 0, zoomedOut, false);

		if (getCompositeTitle() != null)
		{
			form.createCompositeHeader();
			form.setCompositeHeader(getCompositeTitle());
		}
		if (getHeaderText() != null && getHeaderText().length() > 0)
			form.createHeaderText();
		if (getTzHeaderText() != null && getTzHeaderText().trim().length() > 0)
			form.createTimeZoneHeader();

		// A group without fields still gets the action panel and is shown.
		if (_group != null && _group.Fields != null)
		{
			Hashtable optionsMap = Utilities.getConstraintMapFromGroup(_group);
			DAOADTGroupProperty[] ordered = orderedFields(eventId);
			String section = null;
			boolean first = true;

			for (int i = 0; i < ordered.length; i++)
			{
				DAOADTGroupProperty field = ordered[i];
				String key = Integer.toString(field.Id);
				boolean visible = field.VisibleInEvent(eventId);
				// Only a visible field with an input type is editable; a hidden field is kept but
				// never put in _editable.
				boolean editable = field.Editable && visible && hasInput(field.Type);
				DAOConfProperty conf = field.confPropertyInEvent(eventId);
				String icon = conf == null ? null : conf.getIcon();

				// Sections count only for visible fields; a run with the same section shares one
				// header, while sections A, B, A make two headers for A.
				if (visible && conf != null && conf.getSection() != null && conf.getSection().length() > 0)
				{
					if (!conf.getSection().equals(section))
					{
						section = conf.getSection();
						form.createSectionHeader(section);
					}
					_sectionOf.put(key, section);
				}

				EnumOption[] options = null;
				// Type 5 takes its options from its first constraint id only; an id missing from
				// the map gives null options.
				if (5 == field.Type && field.ConstraintIds != null && field.ConstraintIds.length > 0)
					options = (EnumOption[])optionsMap.get(Integer.toString(field.ConstraintIds[0]));

				int[] imgSize = null;
				// Types 20 and 21 pass their configured image dimension to the control.
				if (20 == field.Type || 21 == field.Type)
					imgSize = (int[])getImageDimension(field.Id);

				// The device form takes this as the input's maximum length.
				int maxLength = field.StringSize > 0 ? field.StringSize : Integer.MAX_VALUE;

				// maxLength: StringSize 40 gives 40; 0 or less gives Integer.MAX_VALUE, no limit.
				form.createControl(key, field.Type, field.NameInEvent(eventId), field.Mandatory, editable, visible,
					maxLength, options, getRange(field), imgSize, false, icon, field.Description);

				// Every field is kept in _fields, hidden ones too, so getValue and setValue reach
				// them.
				_fields.put(key, field);
				if (editable)
					_editable.put(key, key);

				// Only the first visible field is considered, and it gets the style only when
				// read-only.
				if (visible && first)
				{
					first = false;
					if (!editable)
						form.setFirstFieldStyle(key);
				}
			}
		}

		form.addActionPanel();
		RenderAction();
		form.show();

		// Given no record (the first context carries none; fixed contexts, type 2, are data for the
		// layout) the form runs its data source with no id: a source that selects on the user
		// finds the record, any other starts a new one.
		if (contexts == null || contexts.size() == 0 || ((LayoutContext)contexts.elementAt(0))._value == null
				|| ((LayoutContext)contexts.elementAt(0))._type == 2)
			Load(null, -1);
	}

	/**
	 * Whether the device form builds an input for the type: numbers, text, choice, dates, check
	 * box, URL, password, phone. Other types (an address with its map button, HTML, a file) are
	 * shown read-only even when editable, so that their value is kept.
	 */
	private static boolean hasInput(int type)
	{
		// A type left out here is never in _editable, so it is not reset, defaulted or checked as
		// mandatory when visible.
		switch (type)
		{
		case 1: case 2: case 3: case 4: case 5: case 7: case 10: case 11: case 13: case 14: case 15:
		case 16: case 17: case 27: case 30:
			return true;
		default:
			return false;
		}
	}

	/** The group's fields in the order configured for the event; equal orders keep their place. */
	private DAOADTGroupProperty[] orderedFields(int eventId)
	{
		// Insertion sort; the strict > keeps equal orders in group order: orders 2, 1, 2 for
		// fields A, B, C give B, A, C.
		DAOADTGroupProperty[] fields = new DAOADTGroupProperty[_group.Fields.length];
		int[] order = new int[fields.length];
		for (int i = 0; i < fields.length; i++)
		{
			DAOADTGroupProperty field = _group.Fields[i];
			int ord = field.OrderInEvent(eventId);
			int j = i;
			while (j > 0 && order[j - 1] > ord)
			{
				fields[j] = fields[j - 1];
				order[j] = order[j - 1];
				j--;
			}
			fields[j] = field;
			order[j] = ord;
		}
		return fields;
	}

	/** The bounds of a numeric field, from its first constraint that has a range. */
	private IntRange getRange(DAOADTGroupProperty field)
	{
		// Only types 1, 2, 3 and 10 get a range.
		if (!(1 == field.Type || 2 == field.Type || 3 == field.Type || 10 == field.Type))
			return null;
		if (field.ConstraintIds == null || _group.Constraints == null)
			return null;
		// Constraints are tried in the field's order; the first with a range wins, and only its
		// first range is used.
		for (int c = 0; c < field.ConstraintIds.length; c++)
		{
			for (int i = 0; i < _group.Constraints.length; i++)
			{
				DAOConstraint constraint = _group.Constraints[i];
				if (constraint.Id == field.ConstraintIds[c] && constraint.Ranges != null && constraint.Ranges.length > 0)
					return new IntRange(constraint.Ranges[0].Min, constraint.Ranges[0].Max);
			}
		}
		return null;
	}

	/**
	 * Reads the record through the composite's data source, a local filter whose @Pm1 is the
	 * instance id, and shows it. Without a record the form starts a new one.
	 */
	public void Load(Cookie cookie, int instanceId)
	{
		// The id is set before the read; a read that finds no row on a form that showed none sets
		// it back to -1.
		setInstanceId(instanceId);
		runLoad(cookie, Integer.toString(instanceId));
	}

	/** As Load, for a record named by a key that is not a number. */
	public void Load2(Cookie cookie, String key)
	{
		runLoad(cookie, key);
	}

	private void runLoad(Cookie cookie, final String param)
	{
		// Without a data source (id 0 or less) no read runs and the form goes on as if no row came
		// back.
		final int dataSource = getDataSourceId();
		final int eventId = _layout.getEventId();
		if (dataSource <= 0)
		{
			showRecord(null);
			return;
		}
		ThreadMgr.Execute(false, cookie, new INotify() {
			public void Notify(ExecutionContext context, Response response)
			{
				// A failed read is treated as no row.
				DAOInstanceData rows = response.getError().getErrorCode() == 0 ? (DAOInstanceData)response.getRetObject() : null;
				showRecord(rows);
			}
		}, new IRunnable() {
			public Response Run()
			{
				Vector params = new Vector();
				params.addElement(param);
				// The filter's only parameter is the id or key as text, e.g. "-1" when no record
				// was given.
				return new Response(new ErrorObject(0, ""), FilterRequestLocal.RunFilter(dataSource, params, eventId));
			}
		});
	}

	/**
	 * Puts the first row of the filter result into the fields, then the post-load actions. No
	 * row makes a new record.
	 */
	private void showRecord(DAOInstanceData rows)
	{
		DAOInstanceData record = null;
		if (rows != null && rows.RecordList != null && rows.RecordList.size() > 0)
			record = (DAOInstanceData)rows.RecordList.elementAt(0);

		// Three cases: no row after a record was shown, no row before any, and a row.
		if (record == null && _recordShown)
		{
			// the record shown before gives way to a new one
			_recordShown = false;
			New();
		}
		else if (record == null)
		{
			// a form that showed no record yet keeps what the user may already have typed
			setInstanceId(-1);
			setDefaults(true);
		}
		else
		{
			setInstanceId(record.InstanceId);
			DAOADTGroupProperty[] fields = _group.Fields;
			for (int i = 0; i < fields.length; i++)
			{
				// Fields without a control are skipped; i stays the group position that
				// recordValue falls back on.
				if (!_fields.containsKey(Integer.toString(fields[i].Id)))
					continue;
				setFieldValue(fields[i], recordValue(record, fields[i], i));
			}
			_recordShown = true;
			// The load clears the dirty flag, so the values it set do not count as edits.
			setDirty(false);
		}

		// Post-load actions are rendered once, after the first load; later loads only redraw the
		// actions.
		if (!_postLoadActionsDone)
		{
			_postLoadActionsDone = true;
			RenderActionPostLoad();
		}
		else
		{
			_devComposite.redrawActions();
		}
		setLoadCompleted();
		// the rating of the record shown (CD EnableRating)
		if (record != null)
			_devComposite.showRating();
	}

	/** The row's value of a field: by property id, else by position when the row has no ids. */
	private static String recordValue(DAOInstanceData record, DAOADTGroupProperty field, int index)
	{
		// Match by Id first; position is used only when that slot has Id 0, so a row [0:"Ann",
		// 0:"Lee"] gives field index 1 "Lee".
		if (record.DataList == null)
			return null;
		for (int i = 0; i < record.DataList.size(); i++)
		{
			DAOPropertyData data = (DAOPropertyData)record.DataList.elementAt(i);
			if (data.Id == field.Id)
				return data.Value;
		}
		if (index < record.DataList.size() && ((DAOPropertyData)record.DataList.elementAt(index)).Id == 0)
			return ((DAOPropertyData)record.DataList.elementAt(index)).Value;
		return null;
	}

	/**
	 * Shows one value: dates arrive as JSON dates and are given to the device as ticks; an image
	 * field keeps its URL and shows the image fetched through ImageMgr at the field's dimension.
	 */
	private void setFieldValue(final DAOADTGroupProperty field, String value)
	{
		final String key = Integer.toString(field.Id);
		if (7 == field.Type || 13 == field.Type || 14 == field.Type)
		{
			// Only a value with '(' is taken as a JSON date; any other, such as ticks, passes
			// unchanged.
			if (value != null && value.indexOf('(') >= 0)
				value = Utilities.jsonStringToDateTicks(value);
		}
		// _values keeps the converted value; the image callback and getFieldValue compare against
		// it.
		if (value == null)
			_values.remove(key);
		else
			_values.put(key, value);

		_devComposite.setValue(key, value);

		String section = (String)_sectionOf.get(key);
		if (section != null)
			((IDevFormView)_devComposite).setSectionHeader(section, key, value);

		// A hidden image field keeps its URL but fetches nothing.
		if ((20 == field.Type || 21 == field.Type) && value != null && value.length() > 0
			&& field.VisibleInEvent(_layout.getEventId()))
		{
			final int[] dimension = (int[])getImageDimension(field.Id);
			Cookie cookie = new Cookie("GET_IMAGE", key, value, _layout.getEventId());
			if (dimension != null)
				cookie.addExtra("Dimension", dimension);
			ImageMgr.getImage(cookie, value, new INotify() {
				public void Notify(ExecutionContext context, Response response)
				{
					Cookie ck = (Cookie)context.getCookie();
					// A later value may have replaced the one this image was fetched for.
					if (!ck.getContext2().equals(_values.get(key)))
						return;
					if (response.getError().getErrorCode() != 0 || !(response.getRetObject() instanceof byte[]))
						return;
					byte[] image = (byte[])response.getRetObject();
					if (image.length == 0)
						return;
					if (dimension != null)
						((IDevFormView)_devComposite).setValue(key, image, dimension, true);
					else
						((IDevFormView)_devComposite).setValue(key, image);
				}
			});
		}
	}

	/** A new record: no instance yet, the entry fields cleared and given their default values. */
	public void New()
	{
		// Reset runs before setDefaults(false), so every entry field is cleared then defaulted;
		// dirty is cleared last because both steps change values.
		setInstanceId(-1);
		Reset();
		setDefaults(false);
		setDirty(false);
	}

	/** Gives the entry fields their default values (onlyEmpty: those still empty). */
	private void setDefaults(boolean onlyEmpty)
	{
		for (int i = 0; _group != null && _group.Fields != null && i < _group.Fields.length; i++)
		{
			DAOADTGroupProperty field = _group.Fields[i];
			if (field.DefaultValue == null || !isEntryField(field))
				continue;
			// With onlyEmpty a filled field keeps its value; without it every entry field with a
			// DefaultValue is overwritten.
			String value = onlyEmpty ? getFieldValue(field) : null;
			if (value == null || value.length() == 0)
				setFieldValue(field, field.DefaultValue);
		}
	}

	/** Clears the entry fields (inputs and hidden values); shown read-only values stay. */
	public void Reset()
	{
		for (int i = 0; _group != null && _group.Fields != null && i < _group.Fields.length; i++)
		{
			DAOADTGroupProperty field = _group.Fields[i];
			if (isEntryField(field))
				setFieldValue(field, "");
		}
	}

	private boolean isEntryField(DAOADTGroupProperty field)
	{
		String key = Integer.toString(field.Id);
		// An entry field has an input or is hidden; a visible read-only field is not one.
		return _fields.containsKey(key) && (_editable.containsKey(key) || !field.VisibleInEvent(_layout.getEventId()));
	}

	public String getValue(String propId)
	{
		if ("-1".equals(propId))
			return Integer.toString(getInstanceId());
		DAOADTGroupProperty field = (DAOADTGroupProperty)_fields.get(propId);
		if (field != null)
			return getFieldValue(field);
		// A key that is not a field of the group is read from the device form.
		return _devComposite.getValue(propId);
	}

	public void setValue(String propId, String value)
	{
		if ("-1".equals(propId))
		{
			// parseInt throws when the value is not a number.
			setInstanceId(Integer.parseInt(value));
			return;
		}
		DAOADTGroupProperty field = (DAOADTGroupProperty)_fields.get(propId);
		if (field != null)
			setFieldValue(field, value);
	}

	/**
	 * A field's value as it is saved. Dates come formatted by the device form; a date without a
	 * value reads as null.
	 */
	private String getFieldValue(DAOADTGroupProperty field)
	{
		String key = Integer.toString(field.Id);
		if (7 == field.Type || 13 == field.Type || 14 == field.Type)
		{
			// A read-only date holding null, "" or "0" reads as null, not as the device's
			// formatted value.
			if (!_editable.containsKey(key))
			{
				String raw = (String)_values.get(key);
				if (raw == null || raw.length() == 0 || "0".equals(raw))
					return null;
			}
			return ((IDevFormView)_devComposite).getFormattedDateValueForSave(key);
		}
		return _devComposite.getValue(key);
	}

	/**
	 * False, with a message, when a mandatory field is empty. The message lists the fields:
	 * "Following fields are required:\n1: First name".
	 */
	protected boolean validateMandatoryFields()
	{
		String missing = "";
		int count = 0;
		for (int i = 0; _group != null && _group.Fields != null && i < _group.Fields.length; i++)
		{
			DAOADTGroupProperty field = _group.Fields[i];
			String key = Integer.toString(field.Id);
			// Only editable mandatory fields are checked; hidden or read-only ones never block a
			// save.
			if (!field.Mandatory || !_editable.containsKey(key))
				continue;
			String value = getFieldValue(field);
			// A value of only whitespace counts as empty.
			if (value == null || value.trim().length() == 0)
			{
				count++;
				// count numbers the missing fields from 1.
				missing += "\n" + count + ": " + field.NameInEvent(_layout.getEventId());
			}
		}
		if (count > 0)
		{
			Confirmation.showStatus(ConstantString.Message.STR_REQUIRED_FIELDS + missing);
			return false;
		}
		return true;
	}

	/**
	 * The record as sent: one property per field of the group, in the group's order, with its
	 * value; InstanceId is the record's (-1 for a new one). includeData does not change the
	 * content: the form always hands every field with its value.
	 */
	protected DAOInstanceData getInstanceData(boolean includeData)
	{
		DAOInstanceData data = new DAOInstanceData();
		data.InstanceId = getInstanceId();
		data.ObjectType = getObjectType();
		data.DataList = new Vector();
		for (int i = 0; _group != null && _group.Fields != null && i < _group.Fields.length; i++)
		{
			DAOADTGroupProperty field = _group.Fields[i];
			// A field without a control is still sent, with a null value, so the list has one
			// entry per group field.
			String value = _fields.containsKey(Integer.toString(field.Id)) ? getFieldValue(field) : null;
			data.DataList.addElement(new DAOPropertyData(field.Id, field.Path, value));
		}
		return data;
	}

	/**
	 * The predefined actions: -2 Save, -3 Cancel, -4 Delete (New, -1, is run by Composite).
	 * Others go to Composite.
	 */
	public void notifyAction(int actionId, Object prm)
	{
		switch (actionId)
		{
		case -2:
			// Field checks run before the mandatory check; either failing stops the save.
			if (!ValidateFields() || !validateMandatoryFields())
				return;
			Save(getInstanceData(true));
			return;
		case -3:
			// Cancel rereads a saved record; one not yet saved becomes a new record.
			if (getInstanceId() > 0)
				Load(null, getInstanceId());
			else
				New();
			return;
		case -4:
			// A null prm means not yet confirmed: the confirmation calls back with the record as
			// prm, which then runs the action.
			if (prm == null)
			{
				DAOAction action = getAction(-4);
				// A -4 action without a name is called "Delete" in the question.
				String name = action == null || action.Name == null || action.Name.length() == 0 ? "Delete" : action.Name;
				Confirmation.show("Are you sure you want to " + name + " ?", 4,
					new ActionConfirmationCallBack(this, -4, getInstanceData(true), 4), _devComposite);
				return;
			}
			super.notifyAction(actionId, prm);
			return;
		default:
			super.notifyAction(actionId, prm);
		}
	}

	/**
	 * Sends the record to the -2 action: a server service (Mode 2) or a local action (Mode 6),
	 * named by its MethodName. The request's context is the record, so that OnActionNotify can
	 * tell a new record (InstanceId -1) from an existing one.
	 */
	public void Save(final DAOInstanceData record)
	{
		final DAOAction action = getAction(-2);
		// Without a -2 action or a method name nothing is sent.
		if (action == null || null == action.MethodName || "null" == action.MethodName)
			return;
		// The links are disabled before the request goes out.
		SetAllLinks("disabled");
		ActionNotify actnNotify = new ActionNotify(this, -2, _devComposite);
		// Mode 6 runs the named action locally with the record as its only argument; its reply is
		// read as DAOOpResult.
		if (action.Mode == 6)
		{
			ThreadMgr.Execute(true, record, actnNotify,
				new ActionRequestLocal(action.MethodName, "DAOOpResult", new Object[] { record }, actnNotify, _layout.getEventId()));
			return;
		}
		final Cookie cookie = new Cookie("ACTION", _layout.getEventId());
		ThreadMgr.Execute(true, record, actnNotify, new IRunnable() {
			public Response Run()
			{
				try
				{
					// The record is the service's only argument.
					return CommMgr.executeSynchronous(true, cookie, ServiceHelper.getServiceName(action), new Object[] { record });
				}
				catch (Exception e)
				{
					RenvoliaException.InnerException(e);
					// An exception becomes a general error reply, so the ActionNotify still runs.
					return new Response(new ErrorObject(Error.ERROR_GENERAL, String.valueOf(e.getMessage())), null);
				}
			}
		});
	}

	/** After the -4 action deleted the record, the form starts a new one. */
	public void OnActionNotify(int actionId, ExecutionContext c, Response response, Composite clone)
	{
		// The common handling runs first; a new record follows only a delete with no error in the
		// reply or its DAOOpResult.
		super.OnActionNotify(actionId, c, response, clone);
		if (actionId == -4 && response != null && response.getError().getErrorCode() == 0
			&& response.getRetObject() instanceof DAOOpResult && ((DAOOpResult)response.getRetObject()).Error == 0)
		{
			New();
			_devComposite.redrawActions();
		}
	}

	/**
	 * After a successful save the record is the saved one: a new record takes the id of the
	 * reply, the form is clean, and the layouts showing it refresh when shown again.
	 */
	public void handleSave(boolean isNew, Response response)
	{
		// A failed reply or result leaves the form, its id and its dirty flag unchanged.
		if (response == null || response.getError().getErrorCode() != 0)
			return;
		DAOOpResult result = (DAOOpResult)response.getRetObject();
		if (result == null || result.Error != 0)
			return;
		// An existing record keeps its id; a reply ID of 0 or less leaves a new record at -1.
		if (isNew && result.ID > 0)
			setInstanceId(result.ID);
		setDirty(false);
		Application.getTheLM().setRefreshLayout(true);
		_devComposite.redrawActions();
	}
}
