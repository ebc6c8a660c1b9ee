/*
 * Base behaviour for a screen composite. It binds a layout cell to a DAOADTComposite definition,
 * creates the matching device view through the device factory, and reads its settings from the
 * definition's name/value composite data. Actions are built in two passes: RenderAction adds
 * unconditional composite actions after per-layout overrides and a sort by Position, and
 * RenderActionPostLoad adds the predefined actions plus, when RenderAction found conditions, each
 * action whose condition holds against loaded values. A user action flows from
 * notifyAction(String) through notifyActionInternal, which validates and builds the parameter from
 * the action's Context, to notifyAction(int, Object), which runs custom handlers or dispatches by
 * Mode to layout navigation or service calls with an ActionNotify. OnActionNotify handles a
 * service reply for an action, and createDevComposite must run before any method that touches
 * _devComposite.
 */
package renvolia.mobile.framework.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import renvolia.mobile.app.ADDApp;
import renvolia.mobile.app.ADDUploadImage;
import renvolia.mobile.app.ui.ADDConfirmation;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.CallContext;
import renvolia.mobile.framework.CommMgr;
import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.ErrorObject;
import renvolia.mobile.framework.ExecutionContext;
import renvolia.mobile.framework.FilterRequestLocal;
import renvolia.mobile.framework.ICallBack;
import renvolia.mobile.framework.Response;
import renvolia.mobile.framework.ServiceHelper;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.Trace;
import renvolia.mobile.framework.Utilities;
import renvolia.mobile.framework.common.FieldValue;
import renvolia.mobile.framework.composite.IDevComposite;
import renvolia.mobile.framework.composite.IDevTableView;
import renvolia.mobile.framework.serialization.DAOADTComposite;
import renvolia.mobile.framework.serialization.DAOADTGroup;
import renvolia.mobile.framework.serialization.DAOADTGroupProperty;
import renvolia.mobile.framework.serialization.DAOAction;
import renvolia.mobile.framework.serialization.DAOAuthResult;
import renvolia.mobile.framework.serialization.DAOCompositeAction;
import renvolia.mobile.framework.serialization.DAOCompositeData;
import renvolia.mobile.framework.serialization.DAOConstraint;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOOpResult;
import renvolia.mobile.framework.serialization.DAOPropertyData;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * Concrete subclasses supply Clone, both Load variants, New, Reset, getValue and setValue; the
 * methods here read and write composite values through those and through the device composite.
 */
abstract public class Composite {

    /**
     * Device-specific view built by createDevComposite and null until then; rendering, action
     * bars, validation and the dirty flag are delegated to it.
     */
    protected  IDevComposite _devComposite;
    protected Layout _layout;

    /**
     * Definition of this composite: Composite holds the type, style bits, composite actions and
     * composite data, Actions holds the action details looked up by id, and Meta is cast to
     * DAOADTGroup for field and constraint metadata.
     */
    protected DAOADTComposite _daoADTComposite;
    protected LayoutCell _layoutCell;
    /**
     * Instance this composite shows; Refresh reloads it through Load.
     */
    private int _instanceId;
    /**
     * Becomes true once a subclass calls setLoadCompleted and is never reset here.
     */
    private boolean _loadCompleted = false;
    protected IDevContainer _container;
    /**
     * Filled by LoadCompData from the PropColors setting as 'key,value' pairs separated by ';'.
     * For '10024,red;10040,#00ff00' it maps '10024' to 'red' and '10040' to '#00ff00'; each pair
     * is split at its first comma.
     */
    private Hashtable _propColorsHash = new Hashtable();
    /**
     * Set by RenderAction when any non-style-3 composite action carries a 'key=value' condition;
     * RenderActionPostLoad then adds every composite action itself once values are loaded.
     */
    private boolean hasConditionalActions = false;
    /**
     * Titles from the CompositeTitle and LayoutTitle settings; they stay null when the setting is
     * absent.
     */
    private String _compositeTitle = null,_LayoutTitle = null;
    /**
     * Filled by LoadCompData from the HdrTxt, TimezoneHeader and IL settings.
     */
    private String _hdrText=null,_tzHeader=null,_index = null;

    /**
     * Set only through notifyAction(String, boolean) and read back through showListAction().
     */
    private boolean _showListAction = false;

    /**
     * Leaves the layout, cell and definition null; most methods read _daoADTComposite or _layout,
     * so these must be assigned before use.
     */
    public Composite() {
    }

    public Composite(Layout layout, LayoutCell layoutCell,
            DAOADTComposite daoADTComposite) {
        _layout = layout;
        _layoutCell = layoutCell;
        _daoADTComposite = daoADTComposite;
    }

    public IDevComposite getDevComposite(){
    	return _devComposite;
    }

    public int getInstanceId() {
        return _instanceId;
    }

    public LayoutCell getLayoutCell() {
        return _layoutCell;
    }

    void setInstanceId(int instanceId) {
        _instanceId = instanceId;
    }

    int getDataSourceId() {
        return _daoADTComposite.Composite.DataSource;
    }

    public int getObjectType() {
        return _daoADTComposite.Composite.Type;
    }

    public int getCompositeType() {
        return _daoADTComposite.Composite.CompositeType;
    }

	public DAOADTComposite getDAOADTComposite() {
		return _daoADTComposite;
	}

    public Layout GetLayout() {
        return _layout;
    }

    public abstract Composite Clone(Layout layout, LayoutCell layoutCell);

    public abstract void Load(Cookie cookie, int instanceId);

    public abstract void Load2(Cookie cookie, String key);

    public abstract void New();

    public abstract void Reset();

    public abstract String getValue(String propId);

    public abstract void setValue(String propId, String value);

    public String getHeaderText() {
        return _hdrText;
    }

    public String getTzHeaderText() {
        return _tzHeader;
    }

    public String getIndexText() {
        return _index;
    }

    /**
     * Counts the predefined actions by Style bit the way AddPredefinedActions adds them (0x08 New,
     * 0x10 Save and Cancel, 0x20 Delete) plus every entry in Actions. For Style 0x38 and three
     * actions this gives 1 + 2 + 1 + 3 = 7.
     */
    public int getActionsCount() {

        int actionsCount = 0;

        // If there are predefined actions
        if ((_daoADTComposite.Composite.Style & 8) > 0) {
            actionsCount++;
        }
        if ((_daoADTComposite.Composite.Style & 0x10) > 0) {
            actionsCount += 2;
        }
        if ((_daoADTComposite.Composite.Style & 0x20) > 0) {
            actionsCount++;
        }

        if (_daoADTComposite.Actions != null) {
            actionsCount += _daoADTComposite.Actions.length;
        }

        return actionsCount;
    }

    public boolean showListAction() {
        return _showListAction;
    }

    /**
     * Base version returns null whatever keyType is.
     */
    public Vector getConditionValues(boolean keyType) {
        return null;
    }

    /**
     * Stores the container, picks the device view and links it back to this composite with
     * setComposite. Only CompositeType 1 with UseOldTableView set to 'true' gets GetTableView;
     * every other case, including type 1 without that setting, uses GetComposite.
     */
    public void createDevComposite(IDevContainer container) {
        set_container(container);
        // Table views use the original table view when the composite data asks for it.
        if (_daoADTComposite.Composite.CompositeType == 1
               && getCDValue("UseOldTableView", false)) {
            _devComposite = Application.getTheApp().GetDeviceFactory()
                .GetTableView(container, _daoADTComposite.Composite.CompositeType);
        } else {
            _devComposite = Application.getTheApp().GetDeviceFactory()
                .GetComposite(container, _daoADTComposite.Composite.CompositeType);
        }
        _devComposite.setComposite(this);
    }

    /**
     * Adds a header holding the composite name when CD_SHOWHEADER is exactly 'true', resolves the
     * display date for date-paged tables, then renders the device view.
     */
    public void Render(Vector contexts) {
	   if (getCDValue("CD_SHOWHEADER").equals("true")){
		   _devComposite.addHeader(_daoADTComposite.Composite.Name, null);
	   }

       // getCDValue reads DateWithPrevNext2 in place of DateWithPrevNext when it is set. A filter
       // containing '@pm1' or '[q=' in any case skips the date lookup; any other filter casts this
       // to TableView, so the setting is only valid on a TableView subclass.
       if(null != getCDValue("DateWithPrevNext",null)) {
           String filter = getCDValue("DateWithPrevNext",null);
           if(filter.toLowerCase().indexOf("@pm1") < 0 && filter.toLowerCase().indexOf("[q=") < 0) {
               ((TableView)this).getIdOfDisplayDate(filter,null);
           }
       }

        _devComposite.Render();
    }

    /**
     * Copies settings from composite data into fields; every value comes from getCDValue, so the
     * definition must be set first.
     */
    public void LoadCompData() {
        if ("" != getCDValue("PropColors")) {
            String str = getCDValue("PropColors");
            String[] arr = Utilities.split_Str(str, ";");
            for (int i = 0; i < arr.length; i++) {
                String s = arr[i];
                int j = s.indexOf(",");
                _propColorsHash.put(s.substring(0, j), s.substring(j + 1,
                        s.length()));
            }
        }
        if ("" != getCDValue("CompositeTitle")){
        	this.setCompositeTitle(getCDValue("CompositeTitle"));
        }

        if ("" != getCDValue("LayoutTitle")){
        	this.setLayoutTitle(getCDValue("LayoutTitle"));
        }
        _hdrText = getCDValue("HdrTxt");
        // The '' default keeps _tzHeader non-null for the trim below. With the device time zone
        // config at 1, getCDValue returns '' for TimezoneHeader, so no zone is inserted; otherwise
        // 'Times in [Tz]' has the placeholder replaced by the event's time zone name.
        _tzHeader = getCDValue("TimezoneHeader", "");
        if(!_tzHeader.trim().isEmpty()) {
            _tzHeader = _tzHeader.replace("[Tz]", Utilities.getEventTimeZoneName(_layout.getEventId()));
        }
        _index = getCDValue("IL");
    }

 /**
  * Delegates field checks to the device view; notifyActionInternal stops the action when this
  * returns false.
  */
 protected boolean ValidateFields(){
    	return _devComposite.validateFields();
    }


    /**
     * Linear search of Actions by Id that returns null when no action matches; Actions must be
     * non-null when this is called.
     */
    public DAOAction getAction(int actionId) {
        for (int i = 0; i < _daoADTComposite.Actions.length; i++) {
            DAOAction action = _daoADTComposite.Actions[i];
            if (action.Id == actionId) {
                return action;
            }
        }
        return null;
    }

    /**
     * Same linear search over the composite actions, matching ActionId; returns null when absent.
     */
    DAOCompositeAction getCompositeAction(int actionId) {
        for (int i = 0; i < _daoADTComposite.Composite.CompositeActions.length; i++) {
            DAOCompositeAction action = _daoADTComposite.Composite.CompositeActions[i];
            if (action.ActionId == actionId) {
                return action;
            }
        }
        return null;
    }

    /*
     * Check if the action should not be shown for the anonymous user.
     */
    public static boolean shouldHideActionForAnonymousLogin(int actionId, ArrayList<String> hideActionsForAnonymousLogin, int loggedInForEvent) {
        // Hiding applies only when loggedInForEvent is 0, and ids are compared as decimal strings.
        // With list ['21029'], action 21029 is hidden for a user who is not logged in and shown
        // for any other login state; a null list hides nothing.
        boolean hideAction = false;

        if (loggedInForEvent == 0 /* not logged in */ ) {
            String sActionId = String.valueOf(actionId);
            if (hideActionsForAnonymousLogin != null && hideActionsForAnonymousLogin.contains(sActionId)) {
                hideAction = true;
            }
        }
        return hideAction;
    }

    /*
     * If the anonymous user is not logged in, actions must be hidden based on the config value 2883.
     * So get the actions that should be hidden, and convert them from a comma-
     * separated string to an ArrayList of strings, each element literally
     * holding an actionId. If there are none, null is returned.
     */
    public static ArrayList<String> getActionsToHideForAnonymousLogin(int eventId) {
        // Entries are not trimmed, so '21029, 21030' yields ' 21030', which matches no action id
        // string; an empty or null config returns null rather than an empty list.
        ArrayList<String> hideActionsForAnonymousLogin = null;

        final int CID_HIDE_ACTIONS_FOR_ANONYMOUS_LOGIN = 2883;
        String hideActions = StoreMgr.getGlobalConfig(eventId).GetValue(String.valueOf(CID_HIDE_ACTIONS_FOR_ANONYMOUS_LOGIN));

        if (hideActions != null && hideActions.length() > 0) {
            String[] actions = hideActions.split(",");
            hideActionsForAnonymousLogin = new ArrayList<String>(Arrays.asList(actions));
        }
        return hideActionsForAnonymousLogin;
    }

    /**
     * Sends a Firebase Analytics select_content event when config 2956 is '1' and config 2955
     * holds a JSON object with an entry keyed by the action id. notifyActionInternal calls it
     * before validation, so an action that later fails validation or confirmation is still logged.
     * JSON errors are printed and the event is skipped.
     */
    void GTMActionTracking(int actionId) {
        // Check to perform GTM tracking
        String performgtmtracking = StoreMgr.getGlobalConfig(_layout.getEventId()).GetValue(Integer.toString(2956));
        if(!performgtmtracking.isEmpty() && performgtmtracking.equals("1")) {
            String mobgtmtracking = StoreMgr.getGlobalConfig(_layout.getEventId()).GetValue(Integer.toString(2955));

            if(!mobgtmtracking.isEmpty()) {
                String actionName = "";
                if(mobgtmtracking != "") {
                    try {
                        JSONObject jsonObject = new JSONObject(mobgtmtracking);
                        if(!jsonObject.isNull(String.valueOf(actionId))) {
                            //Check to send alternate contenttype if present
                            String alternateContentType = "0";
                            // For object types 23003 and 12000251, property 2301733 holds a
                            // marker; any value other than '0' lets the entry's non-empty
                            // altcontenttype replace contenttype below.
                            if(getObjectType() == 23003 || getObjectType() == 12000251) {
                                if(getValue("2301733") != null) {
                                    alternateContentType = getValue("2301733");
                                }
                            }

                            //Get the action details from the tracking json
                            JSONObject obj = (JSONObject) jsonObject.get(String.valueOf(actionId));

                            // The row id comes from the '-1' value, which must be empty or numeric
                            // here. When it is empty or not positive and the entry names an
                            // instanceid property, that property's value is used instead.
                            String rowId = getValue("-1");
                            if((rowId.equals("") || Integer.parseInt(rowId) <= 0) && obj.has("instanceid")) {
                                rowId = getValue(obj.getString("instanceid"));
                            }
                            int eventId = _layout.getEventId();
                            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(ADDApp.getTheApp().getActivity().getApplicationContext());
                            Bundle params = new Bundle();

                            //Send alternate type if present, if alternate content type is null then send normal contenttype
                            if((getObjectType() == 23003 || getObjectType() == 12000251) && !alternateContentType.equals("0") && obj.has("altcontenttype") && !obj.getString("altcontenttype").isEmpty()) {
                                params.putString("content_type", obj.getString("altcontenttype"));
                            } else {
                                if(obj.has("contenttype")) {
                                    params.putString("content_type", obj.getString("contenttype"));
                                }
                            }

                            // content_id is the entry's literal contentid for action 21034. For
                            // other actions contentid names a property, giving for example '57:
                            // Keynote' for row 57 whose property value is 'Keynote'. Without
                            // contentid it stays ''.
                            if(obj.has("contentid")) {
                                if(actionId == 21034) {
                                    actionName = obj.getString("contentid");
                                } else {
                                    actionName = rowId + ": " + getValue(obj.getString("contentid"));
                                }
                            }
                            //Send contentid limited to 99 characters
                            params.putString("content_id", actionName.length() > 99 ? actionName.substring(0, 99) : actionName);
                            // content_id above is cut to its first 99 characters, so a
                            // 120-character name sends characters 0 to 98; group_id carries the
                            // event id and aclid the user id for that event.
                            params.putString("group_id", String.valueOf(eventId));
                            params.putString("aclid", String.valueOf(Application.getUserId(eventId)));
                            firebaseAnalytics.logEvent("select_content", params);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Builds the context menu as FieldValue(id, caption) pairs, always starting with 'Open' under
     * id -6, which notifyActionInternal turns into a cell notification with code 20. Composite
     * actions follow in array order, minus those hidden for anonymous users and those whose
     * condition fails.
     */
    public Vector GetContextActions() {
        int compActSize = 0;
        if (this._daoADTComposite.Composite != null && this._daoADTComposite.Composite.CompositeActions != null) {
            compActSize = this._daoADTComposite.Composite.CompositeActions.length;
        }
        Vector actions = new Vector(compActSize + 1);

        int eventId = _layout.getEventId();
        final int loggedInForEvent = Application.loggedInForEvent(eventId);
        ArrayList<String> hideActionsForAnonymousLogin = getActionsToHideForAnonymousLogin(eventId);

        actions.addElement(new FieldValue(Integer.toString(-6), "Open"));
        for (int i = 0; i < compActSize; i++) {
            DAOCompositeAction cAct = this._daoADTComposite.Composite.CompositeActions[i];

            // Check if the action should not be shown for the anonymous user, and do not show the action if so.
            if (shouldHideActionForAnonymousLogin(cAct.ActionId, hideActionsForAnonymousLogin, loggedInForEvent)) {
                continue;
            }

            // A condition is checked only when it splits on '=' into exactly two parts. Key '0'
            // means the value is raw SQL whose first row's first column must parse to 1; any other
            // key is compared with the device view's current value. 'k=v=w' splits into three
            // parts and leaves the action shown, and an SQL query that returns no rows also leaves
            // it shown.
            int isValid = 1; // Valid
            String condition = cAct.ConditionKey.toString();
            String[] result = Utilities.split_Str(condition, "=");
            if (!condition.equalsIgnoreCase(null) && result.length == 2){
                if(result[0].equals("0")){
                    DAOInstanceData data = StoreMgr.FilterResultStore.GetRowsForRawSQL(result[1], null, _layout.getEventId());
                    if(data.RecordList !=null && data.RecordList.size() > 0){
                        DAOPropertyData pData = (DAOPropertyData)((DAOInstanceData)(data.RecordList.elementAt(0))).DataList.elementAt(0);
                        isValid = Integer.parseInt(pData.Value);
                    }
                } else if(!_devComposite.getValue(result[0]).equals(result[1])){
                    isValid = 0; // InValid
                }
            }

            if (isValid == 1) {
                DAOAction action = getAction(cAct.ActionId);

                // Use the caption from ExtLabel (i.e. local label) if it is present.
                String name = GetActionName(action, cAct.Name);
                actions.addElement(new FieldValue(Integer.toString(cAct.ActionId), name));
            }
        }
        return actions;
    }

    /**
     * Adds built-in actions with negative ids chosen by Style bits: 0x08 New (-1), 0x10 Save (-2)
     * and Cancel (-3), 0x20 Delete (-4), plus Change Password (-9) when ShowChangePwd is 'true'.
     * notifyActionInternal handles -1 and -9 itself and passes the others to notifyAction(int,
     * Object).
     */
    public void AddPredefinedActions() {

        // If there are predefined actions
        if ((_daoADTComposite.Composite.Style & 8) > 0) {
            _devComposite.addAction("New", null, -1);
        }
        if ((_daoADTComposite.Composite.Style & 0x10) > 0) {
            _devComposite.addAction("Save", null, -2);
            _devComposite.addAction("Cancel", null,
                    -3);
        }
        if ((_daoADTComposite.Composite.Style & 0x20) > 0) {
            _devComposite.addAction("Delete", null,
                    -4);
        }

        if (getCDValue("ShowChangePwd", false)) {
            _devComposite.addAction("Change Password", null,
                    -9);
        }
    }

    /**
     * Creates the action panel, then either defers all composite actions or adds them now. If any
     * non-style-3 action has a condition with '=' after its first character, it only sets
     * hasConditionalActions and returns, so every action, conditional or not, is left to
     * RenderActionPostLoad. Otherwise overrides are applied, the array is sorted by Position, and
     * each non-style-3 action not hidden for anonymous users goes to the top bar when
     * DisplayLocation is 1 and to the bottom bar otherwise.
     */
    public void RenderAction() {

        //-- Create Button Panel.
        this._devComposite.createActionPanel(this.get_container());
        if(this._daoADTComposite.Composite.CompositeActions==null) {
            return;
        }

        for (int i = 0; i < this._daoADTComposite.Composite.CompositeActions.length; i++) {
            DAOCompositeAction cAct = this._daoADTComposite.Composite.CompositeActions[i];
            String condition = cAct.ConditionKey.toString();
            if (!condition.equalsIgnoreCase(null) && condition.indexOf("=") > 0) {
                if (cAct.Style != 3) {
                    this.setHasConditionalActions(true);
                    return;
                }
            }
        }

        // AddConfActionValues reorders CompositeActions in place, so the loop below sees the
        // sorted order and any overridden locations, names and icons.
        AddConfActionValues();

        // Actions configured to be hidden are skipped while the user is not logged in.
        int eventId = _layout.getEventId();
        final int loggedInForEvent = Application.loggedInForEvent(eventId);
        ArrayList<String> hideActionsForAnonymousLogin = getActionsToHideForAnonymousLogin(eventId);

        DAOCompositeAction cAct = null;

        for (int i = 0; i < this._daoADTComposite.Composite.CompositeActions.length; i++) {
        	    cAct = this._daoADTComposite.Composite.CompositeActions[i];

        	    // Check if the action should not be shown for the anonymous user, and skip it if so.
        	    if (shouldHideActionForAnonymousLogin(cAct.ActionId, hideActionsForAnonymousLogin, loggedInForEvent)) {
                continue;
            }

        	    if (cAct.Style != 3 ) {
	            DAOAction action = getAction(cAct.ActionId);

	            // Use the caption from ExtLabel (i.e. local label) if it is present.
	            String name = GetActionName(action, cAct.Name);

	            if (cAct.DisplayLocation == 1)
	        	        this._devComposite.addActionTop(name, cAct.ActionId, cAct.Position, action.IconTop);
	            else
	        	        this._devComposite.addActionBottom(name, action.Description, cAct.ActionId, cAct.Position,
	        	            action.Icon);
        	    }
        }

    }

    /**
     * Applies per-layout overrides from the event's configured-action manager, keyed by action id,
     * layout id and composite id, directly onto the shared DAOCompositeAction and DAOAction
     * objects. A location or order of -1 means no override; labels and icons need at least two
     * characters to count. The icon goes to IconTop or Icon by DisplayLocation after any location
     * override, and the final sort leaves the actions in ascending Position.
     */
    void AddConfActionValues()
    {
        for (int i = 0; i < this._daoADTComposite.Composite.CompositeActions.length; i++) {
            DAOCompositeAction cAct = this._daoADTComposite.Composite.CompositeActions[i];

            int nNewActionLocation = StoreMgr.getConfActionMgr(this._layout.getEventId()).GetLocation(cAct.ActionId, this._layout.getId(), cAct.CompositeId);

            int nNewActionOrder = StoreMgr.getConfActionMgr(this._layout.getEventId()).GetActionOrder(cAct.ActionId, this._layout.getId(), cAct.CompositeId);

            String strNewActionLabel = StoreMgr.getConfActionMgr(this._layout.getEventId()).GetLabel(cAct.ActionId, this._layout.getId(), cAct.CompositeId);

            String strNewActionIcon = StoreMgr.getConfActionMgr(this._layout.getEventId()).GetIcon(cAct.ActionId, this._layout.getId(), cAct.CompositeId);

            if (nNewActionLocation != -1) {
                cAct.DisplayLocation = nNewActionLocation;
            }
            if (nNewActionOrder != -1) {
                cAct.Position = nNewActionOrder;
            }
            if (strNewActionLabel != null && strNewActionLabel.length() > 1) {
                cAct.Name = strNewActionLabel;
            }

            if (strNewActionIcon != null && strNewActionIcon.length() > 1) {
                DAOAction action = getAction(cAct.ActionId);
                if (cAct.DisplayLocation == 1)
                    action.IconTop = strNewActionIcon;
                else
                    action.Icon = strNewActionIcon;
            }
        }

        sortCompositeAction();
    }

    /**
     * Exchanges two entries of CompositeActions in place.
     */
    void swap( int i, int j)
    {
         DAOCompositeAction temp1 = this._daoADTComposite.Composite.CompositeActions[i];
         DAOCompositeAction temp2 = this._daoADTComposite.Composite.CompositeActions[j];
         this._daoADTComposite.Composite.CompositeActions[i] = temp2;
         this._daoADTComposite.Composite.CompositeActions[j] = temp1;
    }

    /**
     * Selection sort by ascending Position: each pass finds the largest Position among the first n
     * entries and swaps it to index n-1. On a tie the earliest entry wins, so order among equal
     * positions can change; [3a, 1, 3b] becomes [3b, 1, 3a] and then [1, 3b, 3a].
     */
    void sortCompositeAction()
    {
        for(int n = this._daoADTComposite.Composite.CompositeActions.length; n > 1; n--)
            {
                int k = 0;
                int maxPos = 0;
                for(int i = 0; i < n; i++)
                {
                    DAOCompositeAction temp = this._daoADTComposite.Composite.CompositeActions[i];
                    if(i == 0)
                    {
                        maxPos = temp.Position;
                        k = i;
                    }
                    else
                    if(temp.Position > maxPos)
                    {
                        maxPos = temp.Position;
                        k = i;
                    }
                }

                if(k != n-1)
                    swap(n - 1, k);
            }

    }

    /**
     * Second pass, run once values are available. Predefined actions are always added; when
     * RenderAction deferred the composite actions, they are added here after overrides and
     * sorting. The device view redraws its actions in both branches.
     */
    void RenderActionPostLoad() {

    	this.AddPredefinedActions();

    	if (this._daoADTComposite.Composite.CompositeActions != null
           && this.hasConditionalActions()) {
    	    AddConfActionValues();

        	    // Actions configured to be hidden are skipped while the user is not logged in.
            int eventId = _layout.getEventId();
    	    final int loggedInForEvent = Application.loggedInForEvent(eventId);
    	    ArrayList<String> hideActionsForAnonymousLogin = getActionsToHideForAnonymousLogin(eventId);

	    	for (int i = 0; i < this._daoADTComposite.Composite.CompositeActions.length; i++) {
	        	    DAOCompositeAction cAct = this._daoADTComposite.Composite.CompositeActions[i];

	        	    // Check if the action should not be shown for the anonymous user, and skip it if so.
	        	    if (shouldHideActionForAnonymousLogin(cAct.ActionId, hideActionsForAnonymousLogin, loggedInForEvent)) {
	                continue;
	            }

			String condition;
			int isEqual;

			// Style-3 actions are skipped. An action without a usable 'key=value' condition is
			// added unconditionally. Key '0' runs the value as raw SQL and adds the action only
			// when the first column of the first row parses to 1, so an empty result hides it
			// here, unlike in GetContextActions; any other condition goes through evalExpression
			// against the device view's values.
			if (cAct.Style != 3)
			{
		    	condition = cAct.ConditionKey.toString();
		    	isEqual = condition.indexOf("=");

		    	if (condition.equalsIgnoreCase(null) || isEqual <= 0)
		    	{
		            	addAction(cAct);
		            	continue;
		    	}

		    	// The split is at the first '=', so 'k=a=b' gives key 'k' and value 'a=b'; key and
		    	// value are used only for the SQL case, and other keys pass the whole condition to
		    	// evalExpression, which also handles '&&', '||' and '!='.
		    	String key = condition.substring(0, isEqual);
		    	String value = condition.substring(isEqual + 1);

		    	if ( key.equals("0") )
		    	{
		    		DAOInstanceData data = StoreMgr.FilterResultStore.GetRowsForRawSQL(value, null, _layout.getEventId());

		    		int result = 0;

		    	    	if(data.RecordList !=null && data.RecordList.size() > 0)
		        	{
		    	    		DAOPropertyData pData = (DAOPropertyData)((DAOInstanceData)(data.RecordList.elementAt(0)))
		    	    			.DataList.elementAt(0);
		    	        result = Integer.parseInt(pData.Value);
		    	    	}

		    	    	if ( result == 1)
		    	    		addAction(cAct);
		    	}
		    	else
		    	{
		    		if ( evalExpression(condition, null, _devComposite) )
		    			addAction(cAct);
		    	}
			}
		}

	    	_devComposite.redrawActions();
	} else {
		_devComposite.redrawActions();
	}
    }

    /**
     * Evaluates the operators strictly left to right, with no precedence. A false value before
     * "&&" skips that operand only, so "a=1&&b=2||c=3" is true when c is 3, whatever a is.
     */
    static boolean evalExpression(String expression, DAOInstanceData data, IDevComposite composite)
    {
        // The pattern finds each '||' or '&&'. Their texts go into result in order, and replacing
        // them with newlines splits out the operands, so operand i combines with operator i-1. For
        // 'a=1||b=2' that gives result ['||'] and operands ['a=1', 'b=2']; an expression with no
        // operator is evaluated as a single term.
        Pattern pt = Pattern.compile("(([\\|]{2}|[\\&]{2}))");
        Matcher mt = pt.matcher(expression);
        List result = new ArrayList();

        boolean retval = false;
        if ( mt.find() )
        {
            do
            {
                result.add(expression.substring(mt.start(), mt.end()));
            }while(mt.find());

            String[] retArry = mt.replaceAll("\n").split("\n");

            for (int i = 0 ; i < retArry.length; i++)
            {
                if ( i == 0 )
                    retval = evalSubExp(retArry[i], data, composite);
                else
                {
                	String op =  (String)result.get(i - 1);
                	if ( op.equals("&&") && (!retval) )
                		continue;
                	boolean val = evalSubExp(retArry[i], data, composite);

                    if ( op.equals("&&") )
                    {
                        if ( val && retval )
                            retval = true;
                        else
                        	retval = false;
                    }
                    else if ( op.equals("||") )
                    {
                        if ( val || retval )
                            retval = true;
                        else
                        	retval = false;
                    }

                }
            }
        }
        else
        	retval = evalSubExp(expression, data, composite);

        return retval;
    }

    /**
     * Tests one 'key=value' or 'key!=value' term, and a null term or one without '=' after its
     * first character counts as true. For '!=' the key stops before '!', so '2001!=abc' has key
     * '2001' and value 'abc'. The current value comes from the device view first, then from the
     * matching UId in the first record of data, and is '' when neither has it, so '2001=' is true
     * when property 2001 has no value.
     */
    static boolean evalSubExp(String expression, DAOInstanceData data, IDevComposite composite)
    {
    	boolean retval = true;

    	if (expression == null) return retval;

    	int equalIndex = expression.indexOf("=");
    	if (equalIndex <= 0) return retval;

    	String compOp = expression.substring(0, equalIndex);
    	boolean isEqual = true;

    	if ( expression.indexOf("!=") > 0)
    		isEqual = false;

        String key ="";
        String value = "";

    	key = expression.substring(0, equalIndex - (isEqual ? 0 : 1));
    	value = expression.substring(equalIndex + 1);

    	String exprVal1 = null;

    	if (composite != null)
    		exprVal1 = composite.getValue(key);
    	if (exprVal1 == null
    			&& data != null
    			&& data.RecordList != null
    			&& data.RecordList.size() > 0)
    	{
    			DAOInstanceData iData = (DAOInstanceData)(data.RecordList.elementAt(0));
    			for ( Iterator z = iData.DataList.iterator(); z.hasNext(); )
    			{
    				DAOPropertyData tData = (DAOPropertyData)z.next();
    				if ( key.equals(tData.getUId()) )
    				{
                        exprVal1 = tData.Value;
    					break;
    				}
    			}
    	}

    	// A single-character key is compared literally.
    	if ( key.length() == 1)
    		exprVal1 = key;

    	if (exprVal1 == null)
    		exprVal1 = "";

    	// An equal test is true only on a match and a '!=' test only on a mismatch; with the
    	// literal rule above, '5!=3' compares '5' with '3' and yields true.
    	if (exprVal1.equals(value) )
    	{
    		if (!isEqual)
    			retval = false;
    	}
    	else
    	{
    		if (!isEqual)
    			retval = true;
    		else
    			retval = false;
    	}
    	return retval;
    }

    /**
     * Caption precedence is an ExtLabel string in table 36 for the action id, then the composite
     * action's own name, then the action's name; the last two pass through GetCompositeString. A
     * name that is null or the 'null' string counts as absent, and action must be non-null.
     */
    public String GetActionName(DAOAction action, String strNameOfCompositeAction )
    {
    	// First check if a label is defined for this action.. if yes, return that label.
    	if (Application.getTheEL(_layout.getEventId()).HasString(36, action.Id, ""))
    	{
    		return Application.getTheEL(_layout.getEventId()).GetString(36, action.Id, "");
    	}

    	String resultName;
    	if (strNameOfCompositeAction == null || "null" == strNameOfCompositeAction)
    		resultName = action.Name;
    	else
    		resultName = strNameOfCompositeAction;

    	return Application.getTheEL(_layout.getEventId()).GetCompositeString(resultName);
    }

    /**
     * Adds one composite action with its resolved caption: to the top bar with IconTop when
     * DisplayLocation is 1, otherwise to the bottom bar with its description and Icon.
     */
    void addAction(DAOCompositeAction cAct )
    {
        DAOAction action = getAction(cAct.ActionId);

        String name = GetActionName(action, cAct.Name);

        if (cAct.DisplayLocation == 1)
        {
    	    _devComposite.addActionTop(name, cAct.ActionId, cAct.Position, action.IconTop);
        }
        else
        {
    	    _devComposite.addActionBottom(name, action.Description, cAct.ActionId, cAct.Position, action.Icon);
        }
    }

    /**
     * Returns false and shows one numbered status message when the result has an error and at
     * least one property error. Two errors give 'Following Field(s) are invalid.' followed by '1:
     * Email: Mandatory field.' and '2: Code: Pattern failure.' on their own lines. An error with a
     * null or empty PropError returns true and is reported later by OnActionNotify.
     */
    protected boolean validateResp(DAOOpResult result){
    	if (result.Error != 0 && result.PropError!= null ){
    		String errors = "Following Field(s) are invalid.";
    		int len = result.PropError.length;
    		for (int i=0; i < len; i++){
    			errors += "\n"+ (i+1) +": " +result.PropError[i].Name+ ": "+errorMessage(result.PropError[i].Error);
    		}
    		if (len > 0) {
                Confirmation.showStatus(errors);
    			return false;
    		}
    	}
		return true;
    }

    /**
     * Handles a service reply for actionId in a fixed order: property errors, the 13000294
     * confirmation, save handling or error reporting, the success message, clearing the dirty
     * flag, then either a data sync for listed ids or a layout notification. A null response does
     * nothing. The reply object is cast to DAOOpResult, so every service routed here must return
     * that type.
     */
    public void OnActionNotify(int actionId, ExecutionContext c,
            Response response, Composite clone) {

        if (response == null) {
            return;
        }
        DAOOpResult result = (DAOOpResult) response.getRetObject();

        if (!validateResp(result)){
        	return;
        }

        ErrorObject errObj = response.getError();
        // actionId must be present in Actions, since cAct is used without a null check.
        final DAOAction cAct = getAction(actionId);
        // Ask for confirmation before notifying the layout for this action.
         if (cAct.Id == 13000294 && ("0".equals(result.EventData) || "2".equals(result.EventData))) {
            // Action 13000294 with EventData '0' or '2' shows the server message as a type-6
            // confirmation and moves the layout on only when the answer is 0; nothing else runs
            // for it, even when the reply carries an error.
            Confirmation.show(result.getMessage(),
                6, new ICallBack() {
                    public void Call(CallContext cContext, Object res) {
                      if (0 == ((Integer) res).intValue()) { // YES - 0
                          _layout.Notify(cAct.EventId,
                    	          _layoutCell._daoLSCell.Ordinal, null, "",
                                  result.EventData, "");
                      }
                    }
                },_devComposite
            );
            return;
        }

        // For Save (-2) and type-3 actions, a form view finishes the save, treating a cookie
        // instance id of -1 as a new record, and links are set to 'default'. A save error then
        // stops at the check below without a message from this method.
        if (cAct.Id == -2 || cAct.Type == 3) {
        	DAOInstanceData actionCookie = (DAOInstanceData)(c.getCookie());
            if (2 == _daoADTComposite.Composite.CompositeType) {
            	FormView formView = (FormView)this;
            	formView.handleSave((actionCookie.InstanceId == -1), response);
            }
            SetAllLinks("default");
        } else {
        	// Other actions report errors and stop here. The reply's message wins over the
        	// transport error message when it is not ''. For enroll (21029) with config 2764 set
        	// to '1' and error -141, a confirmation offers to run action 13000549 on the clone
        	// when the answer is 0.
        	if (errObj.getErrorCode() != 0 || result.Error != 0) {
            	String message = "";
            	if (result.getMessage() == "")
            		message = errObj.getErrorMsg();
            	else
            		message = result.getMessage();

            	if (cAct.Id == 21029 // This is enroll service
            		&& StoreMgr.getGlobalConfig(_layout.getEventId()).GetValue(String.valueOf(2764)).equalsIgnoreCase("1")  // Config Item that must be set for this message
            		&& result.Error == -141) // Error id
            	{
            		Confirmation.show(
            				message,
            				4,
            				new ICallBack() {
            					public void Call(CallContext cContext, Object res) {
            						if (0 == ((Integer) res).intValue()) { // OK - 0
                                        clone.notifyAction(String.valueOf(13000549));
            						}
            					}
            				},_devComposite
            		);
            	}
            	else
            	{
	        	if ("" != message)
					 Confirmation.showStatus(message);
            	}
	        	// A failed action must not go on to update the view.
	        	return;
	        }
        }

        // Only the save path can arrive here with an error. The ticket message is not shown as a
        // status because the default case below shows it as an alert.
        if (errObj.getErrorCode() != 0 || result.Error != 0) {
        	return;
        } else if (null != result.getMessage() && "" != result.getMessage() && !result.getMessage().equals("Attendee does not have a valid ticket for this session.")) {
        	Confirmation.showStatus(result.getMessage());
        }

        //
        // All the above is for handling the saving of UI, Error checking, messageBox etc.
        // Below notifies other datasink or defined layout actions.
        //
        this.setDirty(false);
        // Listed action ids sync the given property ids through syncDataOnAction, passing a
        // DATASYNC_CUSTOMACTION cookie and an ActionNotify for this action, and return without
        // notifying the layout here. Every other id notifies the layout with the action's EventId,
        // this cell's ordinal and the reply's EventData.
        ActionNotify actnNotify;
        switch (cAct.Id) {
        case 12000346: // Action_Id_Server_Sessions
        case 12000227: // Action_Id_Launch_Session
        case 12000234: // Action_Id_Post_Feedback
        case 12000236: // Action_Id_Add_Session
        case 12000237: // Action_Id_Add_All_Sessions_Of_One_Track
        case 13000493:	//Action_Id_Recommend_Session
        {
            Cookie cookie = new Cookie("DATASYNC_CUSTOMACTION", Integer
                    .toString(actionId), cAct, _layout.getEventId());
            Integer[] propIds = { new Integer(10058), new Integer(12000043) };
            actnNotify = new ActionNotify(this, cAct.Id, this._devComposite);
            Application.getTheVM().syncDataOnAction(propIds, actnNotify, cookie);
            return;
        }

        case 12000226: {
            Cookie cookie = new Cookie("DATASYNC_CUSTOMACTION", Integer
                    .toString(actionId), cAct, _layout.getEventId());
            Integer[] propIds = { new Integer(23006), new Integer(23007) };
            actnNotify = new ActionNotify(this, cAct.Id, this._devComposite);
            Application.getTheVM().syncDataOnAction(propIds, actnNotify, cookie);
            return;
        }

        case 13000501:
        case 13000512:
        {
            Cookie cookie = new Cookie("DATASYNC_CUSTOMACTION", Integer .toString(actionId), cAct, _layout.getEventId());
            Integer[] propIds = { new Integer(23001) };
            actnNotify = new ActionNotify(this, cAct.Id, this._devComposite);
            Application.getTheVM().syncDataOnAction(propIds, actnNotify, cookie);
            return;
        }

        case 12000358: {
            Cookie cookie = new Cookie("DATASYNC_CUSTOMACTION", Integer
                    .toString(actionId), cAct, _layout.getEventId());
            Integer[] propIds = { new Integer(20004) };
            actnNotify = new ActionNotify(this, cAct.Id, this._devComposite);
            Application.getTheVM().syncDataOnAction(propIds, actnNotify, cookie);
            return;
        }

        case 21029:
        case 21030:
        case 21034:
        case 21035:
        case 12000805:
            {
            Cookie cookie = new Cookie("DATASYNC_CUSTOMACTION", Integer
                    .toString(actionId), cAct, _layout.getEventId());
            Integer[] propIds = { new Integer(12000043) };
            actnNotify = new ActionNotify(this, cAct.Id, this._devComposite);
            Application.getTheVM().syncDataOnAction(propIds, actnNotify, cookie);
            return;
        }

        case 21031:
        case 21032: {
            Cookie cookie = new Cookie("DATASYNC_CUSTOMACTION", Integer
                    .toString(actionId), cAct, _layout.getEventId());
            Integer[] propIds = { new Integer(12000099) };
            actnNotify = new ActionNotify(this, cAct.Id, this._devComposite);
            Application.getTheVM().syncDataOnAction(propIds, actnNotify, cookie);
            return;
        }

        case 13000545:
		case 13000549: {
            Cookie cookie = new Cookie("DATASYNC_CUSTOMACTION", Integer
                    .toString(actionId), cAct, _layout.getEventId());
            Integer[] propIds = { new Integer(12000472) };
            actnNotify = new ActionNotify(this, cAct.Id, this._devComposite);
            Application.getTheVM().syncDataOnAction(propIds, actnNotify, cookie);
            return;
        }

        default: {
            // The ticket message needs an OK (0) on the alert before the layout moves on.
            if(result.getMessage().equals("Attendee does not have a valid ticket for this session.")) {
            	ADDConfirmation.showStatusAlert(result.getMessage(),new ICallBack() {
                    public void Call(CallContext cContext, Object res) {
                      if (0 == ((Integer) res).intValue()) { // OK - 0
                          _layout.Notify(cAct.EventId,
                    	          _layoutCell._daoLSCell.Ordinal, null, "",
            			    	          result.EventData, "");
                      }
                    }

                  });
             }
             else
             {
	        	_layout.Notify(cAct.EventId, _layoutCell._daoLSCell.Ordinal, null, "", result.EventData, "");
	         }
           break;
        }
        }

    }

    /**
     * Notifies the layout with the action's EventId and this cell's ordinal, passing no event
     * data.
     */
    protected void onSyncNotify(DAOAction action) {
        _layout.Notify(action.EventId, _layoutCell._daoLSCell.Ordinal, null,
                "", "", "");
    }

    /**
     * Passes the reply's DAOInstanceData array to the view manager's object sync for this event. A
     * null response passes null, and any failure is logged rather than thrown.
     */
    protected void processAbstractSync(Response r) {
        DAOInstanceData[] dims = r!=null? (DAOInstanceData[])r.getRetObject():null;
        try {
            Application.getTheVM().processObjectSync(dims, this.GetLayout().getEventId());
        }catch (Exception e) {
            RenvoliaException.InnerException(e);
            e.printStackTrace();
            Trace.WriteInfo("Composite.processAbstractSync", e.getMessage());
        }

    }

    /**
     * Filter id used by both email actions to fetch the items to send.
     */
    static int FID_MY_TOTE_BAG_FOR_EMAIL = 12004632;
    /**
     * Stores an uploaded item id into property propId: the property is replaced in a fresh
     * instance copy, sent to the updateAttendee service, shown in the view and then saved. propId
     * must be a decimal integer string.
     */
    public void notifyUpload(String id , String propId) {
   	 DAOInstanceData newItem = this.getInstanceData(false);

   	 newItem.removePropertyData(propId);
   	 newItem.DataList.add(new DAOPropertyData(Integer.parseInt(propId), null,id));

   	 // Update local data store with new DAOInstanceData
   	 this.updateLocal(newItem);

   	 this.setValue(propId, id);

   	 this.Save(newItem);
    }

    /**
     * Sets links to 'disabled', then sends the record to the updateAttendee service with no
     * callback; failures to start the call are only printed.
     */
    private void updateLocal(DAOInstanceData newItem) {
   	 SetAllLinks("disabled");
   	 try {
   		 String [] svcParamNames={""};
   		 Cookie cookie = new Cookie("ACTION",_layout.getEventId());
   		 CommMgr.executeCL(true, cookie, null, "updateAttendee", svcParamNames,"DAOOpResult",null, false, new Object []{newItem});
   	 }
   	 catch (Exception e) {
   		 e.printStackTrace();
   	 }
    }

    /**
     * Entry point for a UI action id given as text, which parseInt rejects unless it is numeric.
     * For 12000751 and 12000840 the action stops when ForwardSyncOnCustomAction returns true;
     * otherwise it continues like any other id.
     */
    public void notifyAction(String action) {
   	 int iAction = Integer.parseInt(action);

   	 if (12000751 == iAction
   			 || 12000840 == iAction) {

   		 // Perform sync to get all meeting items, set the flag in the sync object to
   		  // kick off processing after sync has been completed, then add this
   		  // meeting item.
   		 ActionNotify actnNotify = new ActionNotify(this,iAction, this._devComposite);
   		 if (true == Application.getTheVM().ForwardSyncOnCustomAction(actnNotify, this._layout.getEventId())) {
   			 // If sync was substituted for this action, return.  Otherwise, perform regular process.
   			 return;
   		 }
   	 }
   	 notifyActionInternal(iAction);
    }

	/**
	 * Same flow as notifyAction(String), after first recording showListAction for
	 * showListAction().
	 */
	public void notifyAction(String action,boolean showListAction) {
		this._showListAction = showListAction;
		int iAction = Integer.parseInt(action);

		if (12000751 == iAction
				|| 12000840 == iAction) {

			// Perform sync to get all meeting items, set the flag in the sync
			// object to
			// kick off processing after sync has been completed, then add this
			// meeting item.
			ActionNotify actnNotify = new ActionNotify(this, iAction, this._devComposite);
			if (true == Application.getTheVM().ForwardSyncOnCustomAction(actnNotify, this._layout.getEventId())) {
				// If sync was substituted for this action, return. Otherwise,
				// perform regular process.
				return;
			}
		}
		notifyActionInternal(iAction);
	}

    /**
     * Positive ids are composite actions: it logs tracking, validates when Validate > 0, builds
     * the parameter from Context, then either asks for confirmation or calls notifyAction(int,
     * Object). Zero and negative ids are built in: -9 loads layout 12000835, -6 notifies the cell
     * with code 20, -1 calls New, and the rest go to notifyAction(int, Object) with no parameter.
     * Both getCompositeAction and getAction must find a positive id.
     */
    public void notifyActionInternal(int iAction) {
        Object prm = null;
        if (iAction > 0) {

			DAOCompositeAction cAction = getCompositeAction(iAction);
			DAOAction action = getAction(iAction);
			GTMActionTracking(iAction);

			if (cAction.Validate > 0) {

		    if (false == this.ValidateFields()){
	    		return;
		    }

		    // Form composites (type 2) also check mandatory fields after the general field
		    // validation.
		    if(2 == this._daoADTComposite.Composite.CompositeType) {
		    	if (!((FormView)this).validateMandatoryFields()) {
		    		return;
		    	}
		    }

			}
		// Context picks the parameter: 3 the id text from value '-1', 2 getInstanceData(false), 1
		// getInstanceData(true), 5 the selected table values, 4 an empty DAOInstanceData; any
		// other context leaves it null.
		switch (cAction.Context) {
		case 3: {
			String instId = this.getValue("-1");
			prm = instId;
			// Context 3 needs a numeric "-1" value, otherwise parseInt throws. A table with no
			// row selected has none and counts as 0.
			int instIdInt = instId == null ? 0 : Integer.parseInt(instId);
			// Confirmation 2 adds preconditions: forms and type-3 composites must have no unsaved
			// changes and a positive instance id, and list composites (types 6 and 1) need a
			// selected row with a positive id.
			if (action.Confirmation == 2) {
				if (this._daoADTComposite.Composite.CompositeType == 2 ||
						this._daoADTComposite.Composite.CompositeType == 3) {
					if (this.isDirty()) {
						Confirmation
								.showStatus("Please click save before performing this action.");
						return;
					}
					if (instIdInt <= 0) {
						Confirmation
								.showStatus("Please create the instance before performing this action.");
						return;
					}
				}
				if (instIdInt <= 0 && (this._daoADTComposite.Composite.CompositeType == 6
						|| this._daoADTComposite.Composite.CompositeType == 1)) {
					Confirmation
							.showStatus("Unable to perform this action.\nYou have not selected any row OR the selected row does not have an ID associated with it.");
					return;
				}
			}
		}

			break;
		case 2:
			prm = this.getInstanceData(false);
			break;
		case 1:
			prm = this.getInstanceData(true);
			break;
		case 5:
			// Context 5 requires the device view to be an IDevTableView.
			prm = ((IDevTableView) this._devComposite).getValues();
			Object[] vals = (Object[])prm;
			// With no row selected the action is refused unless AllowNoRowSelect is 'true', in
			// which case the composite's own instance id is sent negated, so instance 42 becomes
			// '-42'.
			if(vals.length == 0 && !getCDValue("AllowNoRowSelect", false)) {
				Confirmation.showStatus("Please select at least one record.");
				return;
			}
			if(vals.length == 0 && getCDValue("AllowNoRowSelect", false)) {
						prm = new Object [] { Integer.toString(this.getInstanceId() * -1) };
			}
			break;

		case 4:
			prm = new DAOInstanceData();
			break;
		}

		// if confirmationRequired, popup a confirmation dialog; otherwise,
		// notify the webservice directly
		if (action.Confirmation > 0) {

		 // Any Confirmation above 0 shows a type-4 dialog with an ActionConfirmationCallBack built
		 // from this composite, the id and the parameter instead of calling notifyAction directly.
		 // The default question uses the composite action's name, else the action's, as in 'Are
		 // you sure you want to Delete ?'.
		 String composName = cAction.Name;
		 String name = (composName == null || "null" == composName) ? action.Name
		 : composName;

			String message = action.ConfirmMessage;
		    message = (message == null || "null" == message) ? ("Are you sure you want to " + name + " ?")	: message;

				Confirmation
						.show(
								message,
								4,
								new ActionConfirmationCallBack(this, iAction,
										prm, 4),_devComposite
						);
		} else {
			notifyAction(iAction, prm);
		}
	    } else {
	    	if (iAction == -9) {
	    		try {
					Application.getTheLM().Load(12000835, null, _layout.getEventId());
				} catch (RenvoliaException e) {
					RenvoliaException.InnerException(e);
					e.printStackTrace();
				}
	    	} else if (iAction == -6){
	        _layoutCell.Notify(20, "", "","");
	        } else if (iAction == -1) {
	        	New();
	        } else {
	    	notifyAction(iAction, null);
	        }
	    }
    }

    /**
     * Dispatches an action whose parameter is ready: handleCustomAction may claim it, a few ids
     * have fixed handling, and the rest follow action.Mode. Mode 1 moves the layout on, 2 calls
     * the named service through ServiceHelper, 5 calls executeCF with Params as the parameter
     * name, 6 calls executeCL with MethodName, and 4 does nothing; other modes return. Id 12000549
     * starts an anonymous login and then still goes through its Mode.
     */
    public void notifyAction(int actionId, Object prm) {
    	DAOCompositeAction cAction = this.getCompositeAction(actionId);
        DAOAction action = this.getAction(actionId);

	if (this.handleCustomAction(action, prm)) {
	    return;
	}

	ActionNotify actnNotify;

	switch (action.Id) {
	case 12000349:
	case 12000350:
	case 12000353: {
	    Cookie cookie = new Cookie("DATASYNC_CUSTOMACTION",
		    Integer.toString(action.Id), action, _layout.getEventId());
	    // All three ids sync property 10024; 12000349 adds 10040 and 10052 and 12000350 adds
	    // 10055, so 12000349 syncs [10024, 10040, 10052].
	    Vector propIdList = new Vector();
	    propIdList.addElement(new Integer(10024));
	    if (12000349 == action.Id) {
		propIdList.addElement(new Integer(10040));
		propIdList.addElement(new Integer(10052));
	    }
	    if (12000350 == action.Id) {
		propIdList.addElement(new Integer(10055));
	    }
	    int size = propIdList.size();
	    Integer[] propIds = new Integer[size];
	    for (int i = 0; i < size; i++) {
		propIds[i] = (Integer) propIdList.elementAt(i);
	    }
	    actnNotify = new ActionNotify(this, action.Id, this._devComposite);
	    Application.getTheVM().syncDataOnAction(propIds, actnNotify, cookie);
	    return;
	}
	case 12000549:
	    Application.doAnonymousLogin(_layout.getEventId());
	    break;
	case 12000550: {
	    // Registration login sends the parameter, 12003347, the text 'app' and the device IMEI id,
	    // with GetRegisterCredential in the cookie; that credential is null after a failed login.
	    String deviceIMEIId = Application.getTheApp().getDeviceInfo().getDeviceIMEIId();
	    Cookie cookie = new Cookie("EZREADER_REGISTER_LOGIN", null, GetRegisterCredential(),
		    _layout.getEventId());
	    actnNotify = new ActionNotify(this, action.Id, this._devComposite);
	    try {
		CommMgr.execute(true, cookie, "EZREADER_REGISTER_LOGIN", actnNotify,
			new Object[] { prm, new Integer(12003347), "app", deviceIMEIId });
	    } catch (Exception e) {
		RenvoliaException.InnerException(e);
		e.printStackTrace();
	    }
	    return;
	}
	case 12000600:
	    // prm must be an event id whose text parses as an integer.
	    Application.selectEvent(Integer.parseInt(prm.toString()));
	    return;
	case 13000183:
	    Application.getTheApp().getSettingDialog();
	    return;
	default:
	    break;
	}

	switch (action.Mode) {
	case 1:
	    // Notify DC to goto the next state.
	    _layout.Notify(action.EventId,
		    _layoutCell._daoLSCell.Ordinal, null, "", "","");
	    return;

	case 2:

	    // Links are set to 'disabled' even when MethodName is null or 'null' and nothing is sent.
	    SetAllLinks("disabled");
	    if (null == action.MethodName || "null" == action.MethodName) {
		return;
	    }
	    try {
		String svcName = ServiceHelper.getServiceName(action);
		String[] svcParamNames = ServiceHelper
			.getServiceParamList(cAction);
		String sReturnTypes = ServiceHelper
			.getServiceReturnType(cAction);
		actnNotify = new ActionNotify(this, action.Id, this._devComposite);
		Cookie cookie = new Cookie("ACTION", this._layout.getEventId());
		CommMgr.execute(true, cookie, null, svcName, svcParamNames,
			sReturnTypes, actnNotify, false, new Object[] { prm });
	    } catch (Exception e) {
		RenvoliaException.InnerException(e);
		e.printStackTrace();
	    }

	    break;

	case 4:
	    break;

	case 5: {

	    SetAllLinks("disabled");
	    if (null == action.Params) {
		return;
	    }
	    try {

		// executeCF gets the action's Params as its single parameter name and prm as the matching
		// value.
		String[] svcParamNames = { action.Params };

		actnNotify = new ActionNotify(this,action.Id, this._devComposite);
		Cookie cookie = new Cookie("ACTION", this._layout.getEventId());

		CommMgr.executeCF(true, cookie, null, svcParamNames,
			actnNotify, false, new Object[] { prm });

		// After the 12000474 request is sent, action 12000459 starts with no parameter, without
		// waiting for the first reply.
		if (action.Id == 12000474) {
		    this.notifyAction(12000459, null);
		}
		return;
	    } catch (Exception e) {
		e.printStackTrace();
		return;
	    }
	}

		case 6: {

			SetAllLinks("disabled");
			if (action.Params == null) {
				return;
			}
			try {
				// Unlike mode 2, the service name is MethodName as it stands, and the parameter
				// name comes from Params rather than from ServiceHelper.
				String[] svcParamNames = { action.Params };
				actnNotify = new ActionNotify(this, action.Id, this._devComposite);
				String svcName = action.MethodName;
				String sReturnTypes = ServiceHelper.getServiceReturnType(cAction);

				CommMgr.executeCL(true, new Cookie("ACTION", this._layout.getEventId()), null, svcName,
						svcParamNames, sReturnTypes, actnNotify, false, new Object[] { prm });

				return;
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}

	default:
	    return;
	}

	// Modes 2 and 4 continue here.
	if (actionId == 12000438) {
	    // Action 12000438 runs after its mode's handling, and prm must be a DAOInstanceData here.
	    // If the instance has a non-empty value for property 1200011012 the layout moves on;
	    // otherwise CU_GET_MOBJECTS_ID is sent with '12000116', the instance id and '0'.
	    DAOInstanceData data = (DAOInstanceData)prm;
	    int instanceId = data.InstanceId;
	    int propCount = data.DataList.size();
	    String sSecurityLevelId = null;
	    for (int i = 0; i < propCount; i++) {
		DAOPropertyData chk = (DAOPropertyData) data.DataList.elementAt(i);
		if (1200011012 == chk.Id) {
		    sSecurityLevelId = chk.Value;
		    break;
		}
	    }

	    if (null != sSecurityLevelId && 0 != sSecurityLevelId.length()) {
		// Notify DC to goto the next state.
		_layout.Notify(action.EventId,
			_layoutCell._daoLSCell.Ordinal, null, "", "","");
		return;
	    }
		actnNotify = new ActionNotify(this, action.Id, this._devComposite);
		Cookie cookie = new Cookie("DATASYNC_CUSTOMACTION",
			Integer.toString(action.Id), action, _layout.getEventId());

		try {
		    CommMgr.execute(true, cookie, "CU_GET_MOBJECTS_ID", actnNotify, new Object [] {
			Integer.toString(12000116), Integer.toString(instanceId), "0"});
		} catch (Exception e) {
		    RenvoliaException.InnerException(e);
		}
	}
    }

    /**
     * Returns true when it fully handled the action, which stops notifyAction(int, Object) before
     * its own id and Mode handling; unlisted ids return false. Being protected, it can be
     * overridden to claim more ids.
     */
    protected boolean handleCustomAction(DAOAction cAct, Object param) {
        switch (cAct.Id) {

        case 12000358: {
            ActionNotify actNotify = new ActionNotify(this, cAct.Id, this._devComposite);
            Cookie cookie = new Cookie("Action", Integer.toString(cAct.Id), _layout.getEventId());
            // param must be a DAOInstanceData for the purchase.
            Application.getThePurchaseManager().purchaseProdcut(cookie, actNotify, (DAOInstanceData) param);
            return true;
        }
        case 13000178: {
            uploadImage(cAct);
            return true;
        }
        case 13000212: {
            emailMyToteBag(cAct);
            return true;
        }
        case 13000313:{
            emailAllItemsFromMyMeeting(cAct);
            return true;
        }
		case 13000503:
		case 13000505:
        case 13000514: {
        	GetVirtualMeetingUrl(cAct, param);
        	return true;
        }

		case 13000494:
		case 13000495:{
        	viewSessionRecording(cAct, param);
        	return true;
		}

		case 13000448:{
			checkinVerifyCode(cAct, param);
			return true;
        }
        case 13000498: {
        	Application.getTheApp().GetDeviceFactory().GetUtil().launchZendeskChat();
        	return true;
        }
        }
        return false;
    }

    /**
     * Records a view through filter 12007204 and opens a URL without waiting for the filter.
     * Object type 23003 supplies a recording id with pass type 4 and 12000111 a session id with
     * pass type 2, while the other id stays -1. Action 13000494 opens the recording URL and others
     * the session URL. Any exception is swallowed.
     */
    protected void viewSessionRecording(DAOAction action, Object prm) {

		int viewRecordId = 0;
		int recId = -1;
		int sessId = -1;
		int passedType = -1;
		int validatePassedPass;

		Vector prms = new Vector();
		try {
			DAOInstanceData aData = (DAOInstanceData) prm;
			int isSessionPublic = 0;
			String recUrl = "";
			String sesUrl = "";

			if (aData.ObjectType == 23003) {
				recId =  aData.InstanceId;
				passedType = 4;
			} else if (aData.ObjectType == 12000111) {
				sessId =  aData.InstanceId;
				passedType = 2;
			}


			for (int i = 0; i < aData.DataList.size(); i++) {

				DAOPropertyData propl = (DAOPropertyData) aData.DataList.elementAt(i);

				switch (propl.Id) {
				case 2301313:
					if (!propl.Value.equals("0")) {
						isSessionPublic = 1;
					}
					break;
				case 2301355:
				case 1200011135:
					recUrl = propl.Value;
					break;
				case 2302414:
				case 1200011132:
					sesUrl = propl.Value;
					break;
				}
			}

			// A public session (2301313 not '0') seen through a recording is reported with pass
			// type 2 instead of 4.
			validatePassedPass = passedType;
			if (isSessionPublic != 0 && passedType == 4) {
				validatePassedPass = 2;
			}

			// The same numeric id goes to the filter and to the viewer, tying the recorded view to
			// what is opened.
			viewRecordId = Utilities.getNumericId(_layout.getEventId());
			prms.addElement(Integer.toString(viewRecordId));
			prms.addElement(Integer.toString(recId));
			prms.addElement(Integer.toString(sessId));
			prms.addElement(Integer.toString(validatePassedPass));

			FilterRequestLocal.RunFilter(12007204, prms, _layout.getEventId());

			// We do not need to await for any response.
			if (action.Id == 13000494) {
				// Only the part before the first '±' is opened, so 'abc±def' becomes 'abc'.
				if (recUrl != null && !recUrl.isEmpty() && recUrl.contains(Character.toString('\u00b1'))) {
					String[] urlParam = recUrl.split(Character.toString('\u00b1'));
					recUrl = urlParam[0];
				}
				Application.getTheApp().GetDeviceFactory().GetUtil().viewSessionRecording(recUrl, _layout.getEventId(),viewRecordId);
			}
			else {
				if (sesUrl != null && !sesUrl.isEmpty() && sesUrl.contains(Character.toString('\u00b1'))) {
					String[] urlParam = sesUrl.split(Character.toString('\u00b1'));
					sesUrl = urlParam[0];
				}
				Application.getTheApp().GetDeviceFactory().GetUtil().viewSessionRecording(sesUrl, _layout.getEventId(),viewRecordId);
			}
	    }
	    catch (Exception e) {
	    }
    }

    /**
     * Runs filter 12006573 with prm and reads the first record: column 0 as a message number and
     * column 1 as the registration text. When the number is 1 the check-in dialog is shown and
     * check-in goes ahead only on answer 1. Any other number, or any failure reading the filter,
     * checks in directly.
     */
    protected void checkinVerifyCode(DAOAction action, Object prm) {

		int isRegistrationCompleted = 0;
		String sessionToClose = "";

		try  {
			Vector attr = new Vector();
			attr.addElement(prm);
			DAOInstanceData reco = (DAOInstanceData) (FilterRequestLocal.RunFilter(12006573,attr,_layout.getEventId())).RecordList.elementAt(0);
			DAOPropertyData messageNumber = (DAOPropertyData) reco.DataList.elementAt(0); //MessageNumber
			DAOPropertyData registration = (DAOPropertyData) reco.DataList.elementAt(1); //Registration
			isRegistrationCompleted = Integer.parseInt(messageNumber.Value);
			sessionToClose = registration.Value;
		}
		catch (Exception e) {
			//Catch case if filter returns null.
		}

    	if (isRegistrationCompleted == 1){
 				_devComposite.showCheckinDialog(sessionToClose, new ICallBack(){
                    public void Call(CallContext cContext, Object result) {
                        if (1 == ((Integer) result).intValue()){ // Yes - 1
                           sessionCheckIn(action, prm);
                        }
                    }
                }
   			    );
 		}
 		else
 			sessionCheckIn(action, prm);
     }

    /**
     * Calls the action's service the same way as Mode 2 in notifyAction(int, Object), with prm as
     * the only argument and an ActionNotify for the reply; links are set to 'disabled' first.
     */
    protected void sessionCheckIn(DAOAction action, Object prm) {
    	DAOCompositeAction cAction = this.getCompositeAction(action.Id);
	    String svcName;
	    SetAllLinks("disabled");
	    if (null == action.MethodName || "null" == action.MethodName){
		return;
	    }
	    try {
		svcName = ServiceHelper.getServiceName(action);
		String[] svcParamNames = ServiceHelper.getServiceParamList(cAction);
		String sReturnTypes = ServiceHelper.getServiceReturnType(cAction);
		ActionNotify actnNotify = new ActionNotify(this, action.Id, this._devComposite);

		Cookie cookie = new Cookie("ACTION", this._layout.getEventId());

		CommMgr.execute(true, cookie, null, svcName, svcParamNames,	sReturnTypes, actnNotify, false, new Object[] { prm});
	    } catch (Exception e) {
                RenvoliaException.InnerException(e);
                e.printStackTrace();
	    }
    }


    /**
     * Takes the user's email from property 2001881 of getInstanceData(true), the last match
     * winning, runs the tote bag filter with no arguments and sends both to CU_EMAILMYTOTEBAG. An
     * empty result shows a toast and sends nothing; failures are printed and traced.
     */
    protected void emailMyToteBag(DAOAction cAct) {

        DAOInstanceData newItemList = null;
        Vector attr = null;
        String userEmailAddr = null;
        Cookie cookie;

        ActionNotify actNotify = new ActionNotify(this, cAct.Id, this._devComposite);

        // Get the user email address from property collection
        DAOInstanceData prop = this.getInstanceData(true);

        if(prop!=null && prop.DataList!=null){
			 for(int i=0 ; i<prop.DataList.size() ;i++){
                 if(((DAOPropertyData)prop.DataList.elementAt(i)).Id == 2001881)
                     userEmailAddr = ((DAOPropertyData)prop.DataList.elementAt(i)).Value;
             }
        }

 		try {
            attr = new Vector();
			newItemList = (FilterRequestLocal.RunFilter(FID_MY_TOTE_BAG_FOR_EMAIL, attr, _layout.getEventId()));
			if( newItemList.RecordList==null ||newItemList.RecordList.size()<=0){
				Toast.makeText(ADDApp.getTheApp(),"No Documents found in your tote bag." ,Toast.LENGTH_SHORT).show();
				return;
			}
			cookie = new Cookie("CU_EMAILMYTOTEBAG", null, newItemList, _layout.getEventId());
	        CommMgr.execute(false, cookie, "CU_EMAILMYTOTEBAG", actNotify, new Object [] {userEmailAddr, newItemList});

		}catch(Exception e){
			e.printStackTrace();
        	Trace.WriteInfo("emailMyToteBag", e.getMessage());
		}
    }

    /**
     * Same lookup and filter as emailMyToteBag, sent to CU_EMAILALLFROMMYMEETING with true as the
     * first execute argument, and sent even when the filter finds nothing.
     */
    protected void emailAllItemsFromMyMeeting(DAOAction cAct){

    	   DAOInstanceData newItemList = null;
           Vector attr = null;
           String userEmailAddr = null;

           ActionNotify actNotify = new ActionNotify(this, cAct.Id, this._devComposite);

           // Get the user email address from property collection
           DAOInstanceData prop = this.getInstanceData(true);

           if(prop!=null && prop.DataList!=null){
  			 for(int i=0 ; i<prop.DataList.size() ;i++){
                   if(((DAOPropertyData)prop.DataList.elementAt(i)).Id == 2001881)
                       userEmailAddr = ((DAOPropertyData)prop.DataList.elementAt(i)).Value;
               }
           }

    		try {
                attr = new Vector();
    			newItemList = (FilterRequestLocal.RunFilter(FID_MY_TOTE_BAG_FOR_EMAIL, attr, _layout.getEventId()));
                Cookie cookie = new Cookie("CU_EMAILALLFROMMYMEETING", null, newItemList, _layout.getEventId());
                CommMgr.execute(true, cookie, "CU_EMAILALLFROMMYMEETING", actNotify, new Object [] {userEmailAddr, newItemList});

    		}catch(Exception e){
    			e.printStackTrace();
            	Trace.WriteInfo("emailAllItemsFromMyMeeting", e.getMessage());

    		}

    }

/**
 * Sends the instance data to CU_GET_VIRTUAL_MEETING_URL with the action in the cookie; failures to
 * start the call are printed.
 */
protected void GetVirtualMeetingUrl(DAOAction cAct, Object instanceData) {
	try {
		ActionNotify actNotify = new ActionNotify(this, cAct.Id, this._devComposite);
		Cookie cookie = new Cookie("CU_GET_VIRTUAL_MEETING_URL", null, cAct, _layout.getEventId());
		CommMgr.execute(false, cookie, "CU_GET_VIRTUAL_MEETING_URL", actNotify, new Object[] { instanceData });
	} catch (Exception e) {
		e.printStackTrace();
	}
}

    /**
     * Opens the upload activity for the property whose id is in action.Params, which must be a
     * decimal integer. Data type 22 is sent as fileType 'other'; types 21 and 19 take their first
     * constraint and pass its first dimension as Width and Height, and other cases send -1 for
     * both. The activity-request counter is raised before startActivity, and launch failures are
     * ignored.
     */
    protected void uploadImage(DAOAction action) {

        String propId = action.Params;
        DAOADTGroupProperty[] props;
        DAOADTGroupProperty prop = null;

        DAOADTGroup metaData = (DAOADTGroup)this._daoADTComposite.Meta;
        int cid = -1;

        Intent intent = new Intent(ADDApp.getTheApp(), ADDUploadImage.class);
        intent.putExtra("eventId", this._layout.getEventId());
        intent.putExtra("propId", action.Params);

        props = metaData.Fields;
        int width=-1;
        int height=-1;
        for (int idx = 0; idx < props.length; idx++) {
            prop = props[idx];
            // Only the matching field is examined; the loop breaks after it.
            if(prop.Id != Integer.parseInt(propId)) continue;
            if(prop.Type == 22) { //DataType 22
                intent.putExtra("fileType", "other");
            } else {
                if(prop.Type == 21 || prop.Type == 19)
                    cid = prop.ConstraintIds[0];
                if(cid > 0) {
                    DAOConstraint constraint=null;

                    for (int i = 0; i < metaData.Constraints.length; i++) {
                        constraint = metaData.Constraints[i];
                        if (constraint.Id == cid) {
                            width = constraint.Dimensions[0].DimX;
                            height = constraint.Dimensions[0].DimY;
                            break;
                        }
                    }
                }
                //DataType constraint dimension information.
                intent.putExtra("Width", width);
                intent.putExtra("Height", height);
            }
            break;
        }

        try{
        	ADDApp.incrementActCreateRequests(1);
            ADDApp.getTheApp().getActivity().startActivity(intent);
        } catch(Exception e)
        {
        }
    }

    /**
     * Base version returns a new empty record whatever includeData is; notifyUpload, the email
     * actions and the Context 1 and 2 parameters all use it.
     */
    protected DAOInstanceData getInstanceData(boolean includeData){
    	return new DAOInstanceData();
    }

    /**
     * Base version does nothing; notifyUpload calls it last.
     */
    public void Save(DAOInstanceData record) {
    }

	/**
	 * Stores the user name found in the given instance and clears the last
	 * login status.
	 */
	public void PersistCredential(DAOInstanceData newData) {
		// Each 2300006 property is stored in turn, so the last one wins; the login status is
		// cleared even when newData is null.
		if (newData != null && newData.DataList != null) {
            for (int x = 0; x < newData.DataList.size(); x++) {
                DAOPropertyData chk = (DAOPropertyData) newData.DataList.elementAt(x);
                if (chk.Id == 2300006) {
                    String value = chk.Value;
					StoreMgr.CredentialStore.StoreUser(value,StoreMgr.getDevStore(this._layout.getEventId()));
				}
			}
		}
		StoreMgr.CredentialStore.StoreLoginStatus("", StoreMgr.getDevStore(_layout.getEventId()));
	}

	/**
	 * The purpose is to prepare data for registering (once the attendee's device has been
	 * registered for enterprise server connectivity) or simply
	 * retrieval of the user credential needed for the new password change
	 */
	public DAOInstanceData GetRegisterCredential() {
        // Returns null when the last login status is exactly 'Failed'. Otherwise it returns
        // instance 206 with one 2300006 entry per matching metadata field, valued with the stored
        // user name or, when that is null or '', the layout manager's data for the property; with
        // no metadata the list is empty.
        DAOInstanceData credential = null;
		int successBeforeComp = StoreMgr.CredentialStore.LastLoginStatus(
				StoreMgr.getDevStore(this._layout.getEventId())).compareTo("Failed");

		if ((successBeforeComp == 0)) {
			return credential;
		}

        credential = new DAOInstanceData();
        credential.InstanceId = 206; // instance id for the attendee login credentials
        credential.DataList = new Vector();

        DAOADTGroup metaData = (DAOADTGroup) this._daoADTComposite.Meta;
		if (metaData != null && metaData.Fields != null) {
			DAOADTGroupProperty[] props = metaData.Fields;
			for (int idx = 0; idx < props.length; idx++) {
				DAOADTGroupProperty prop = props[idx];
				if (prop.Id == 2300006) {
					String storedUserName = StoreMgr.CredentialStore.GetUser(StoreMgr.getDevStore(this._layout.getEventId()));
					if (storedUserName == null || "" == storedUserName) {
						storedUserName = Application.getTheLM().getData(prop.Id);
					}
                    credential.DataList.addElement(new DAOPropertyData(prop.Id, prop.Path, storedUserName));
				}
			}
		}
		return credential;
	}

	void ResetAttendeeCredential() {
		// Reset login status, user token, user ID and stored user name.
		StoreMgr.CredentialStore.StoreLoginStatus("Failed", StoreMgr.getDevStore(_layout.getEventId()));
		Application.setUserToken("", _layout.getEventId());
		Application.setUserId(0, 0, _layout.getEventId());
		StoreMgr.CredentialStore.StoreUser("", StoreMgr.getDevStore(_layout.getEventId()));
	}

    /**
     * A transport error or a non-zero auth ErrorCode resets the stored credential and shows a
     * message from the finally block; on success the credential is rebuilt and handed to the
     * overload. An exception also resets the credential but shows no message, because error is
     * still null.
     */
    void handleRegister(Response r, Cookie cookie) {
        String error = null;
        try {

			ErrorObject errObj = r.getError();

			if (errObj.getErrorCode() != 0) {
				error = "Login failed.";
				ResetAttendeeCredential();
			} else {
				// Error code and remaining properties reside within the
				// authentication structure.
				DAOAuthResult authRef = (DAOAuthResult) r.getRetObject();
				if (authRef.ErrorCode == 0) {
					DAOInstanceData instData = GetRegisterCredential();

					handleRegister(authRef, cookie, instData);
				} else {
					error = authRef.ErrorMsg;
					ResetAttendeeCredential();
				}
			}

        } catch (Exception re) {

			RenvoliaException.InnerException(re);
			ResetAttendeeCredential();

        } finally {
            if (error != null) {
                Confirmation.showStatus(error);
            }
        }
    }

	/**
	 * A failure storing the credential goes to InnerException and does not stop the login. Config
	 * 5 gets the user data, then the token, user id and login flag, attendee type '13' and home
	 * layout are set, and didLogin runs after all of them.
	 */
	void handleRegister(DAOAuthResult result, Cookie cookie,
			DAOInstanceData storedInfo) {
		try {
			PersistCredential(storedInfo);
			StoreMgr.CredentialStore.StoreLoginStatus("Success", StoreMgr.getDevStore(_layout.getEventId()));
        } catch (Exception e) {
            RenvoliaException.InnerException(e);
        }
        String userData = result.Data;
        Application.getTheConfigMgr().setValue(5, userData, this._layout.getEventId());
        Application.setUserToken(result.Token, this._layout.getEventId());
		Application.setUserId(result.UserId, result.LoggedIn, _layout.getEventId());
		Application.setAttendeeType("13", this._layout.getEventId());
		Application.setHomeLayoutId(result.NextLayoutId, this._layout.getEventId());

		Application.didLogin(this._layout.getEventId());
	}

    /**
     * On success the first property of the reply holds the URL, which is opened in the browser; on
     * error the error message is shown, and exceptions go to InnerException.
     */
    void handleOpenVMUrl(Response r, Cookie cookie) {
    	try {
    		ErrorObject errObj = r.getError();
    		String error = errObj.getErrorMsg();
    		if (errObj.getErrorCode() != 0) {
    			Confirmation.showStatus(error);
    		}
    		else {
    			DAOInstanceData reply = (DAOInstanceData) r.getRetObject();
    			String url = ((DAOPropertyData) reply.DataList.elementAt(0)).Value;
    			Application.getTheApp().GetDeviceFactory().GetUtil().launchUrlInBrowser(url);
    		}
    	}
    	catch (Exception e) {
    		RenvoliaException.InnerException(e);
    	}
    }



    //////////////////////////////////////////////////////////////////////////////
    //
    // Data Get Set Methods
    //
    /////////////////////////////////////////////////////////////////////////////
    public String getCDValue(String key, String defaultValue) {
        // Both null and '' fall back to the default, so this overload cannot return '' unless the
        // default is ''.
        String value = getCDValue(key);
        if (null == value || "".equals(value)) {
            return defaultValue;
        } else {
            return value;
        }
    }

    /**
     * Looks up a composite data value by case-insensitive name; the first match wins, and a
     * missing key or missing CompositeData gives ''. When the event uses the device time zone
     * (config value 1), UseCtxTZ reads 'false' and TimezoneHeader reads '' whatever is stored.
     * DateWithPrevNext reads DateWithPrevNext2 when that is set; the inner call does not redirect
     * again because the names differ.
     */
    public String getCDValue(String key) {
        // If composite data field is not defined, just return an empty String.
        if (_daoADTComposite.Composite.CompositeData == null) {
            return "";
        }

		// Handling device time zone setting.
		if( StoreMgr.getGlobalConfig(_layout.getEventId()).GetMCUseDeviceTZ() == 1 ) {

			// Return for UseCtxTZ will always be false.
			if( "UseCtxTZ".toLowerCase().compareTo(key.toLowerCase()) == 0 )	{
				return "false";
			}
			// Header text for Time zone will always be empty.
			if( "TimezoneHeader".toLowerCase().compareTo(key.toLowerCase()) == 0 )	{
				return "";
			}
		}

        if("DateWithPrevNext".toLowerCase().compareTo(key.toLowerCase()) == 0){
        	String result = this.getCDValue("DateWithPrevNext2", "");
            if(result != null && !result.equals(""))
            	return result;
        }

        // Loop through the data field to find the value of the key, if found.
        for (int i = 0; i < _daoADTComposite.Composite.CompositeData.length; i++) {
            DAOCompositeData d = _daoADTComposite.Composite.CompositeData[i];
            if (d.Name.toLowerCase().compareTo(key.toLowerCase()) == 0) {
                return d.Value;
            }
        }

        // If not found, return empty string.
        return "";
    }

    /**
     * Accepts 'true' and 'false' in any case; anything else, including '', gives defaultValue.
     */
    public boolean getCDValue(String key, boolean defaultValue) {

        String boolValue = getCDValue(key).toLowerCase();
        if (boolValue.equals("true")) {
            return true;
        }

        if (boolValue.equals("false")) {
            return false;
        }

        return defaultValue;
    }

    /**
     * An empty value gives defaultValue; non-empty text must be a decimal integer, or parseInt
     * throws NumberFormatException.
     */
    public int getCDValue(String key, int defaultValue) {

        String value = getCDValue(key).toLowerCase();
        if (null == value || "".equals(value)) {
            return defaultValue;
        } else {
            return Integer.parseInt(value);
        }
    }

    // ////////////////////////////////////////////////////////////////////
    //
    // Methods to manipulate the composite;
    //
    // ////
    public void Refresh(Cookie cookie) throws Exception {

		// Reloads the stored instance id through the subclass's Load with the given cookie.
		isDirty();

		this.Load(cookie, this._instanceId);
    }

    /**
     * Base version ignores the state, which callers set to 'disabled' before service calls and to
     * 'default' after saves.
     */
    protected void SetAllLinks(String state) {
    }

    /**
     * Maps property validation codes to text for validateResp; any unlisted code gives 'Error'.
     */
    public String errorMessage(int error){
    	String message = "Error";
    		switch (error){
    		   case -1001:
    			   message = "Mandatory field.";
    			   break;
    		   case -1010:
    			   message = "Invalid instance data.";
    			   break;
    		   case -1:
    			   message = "An error occured.";
    			   break;
    		   case -1002:
    			   message = "Unique field.";
    			   break;
    		   case -1003:
    			   message = "Pattern failure.";
    			   break;
    		   case -1004:
    			   message = "Exceeds the length.";
    			   break;
    		   case -1005:
    			   message = "Format failure.";
    			   break;
    		   case -1006:
    			   message = "Out of range.";
    			   break;
    		   case -1007:
    			   message = "Invalid selection.";
    			   break;
    		   case -1008:
    			   message = "Passwords do not match.";
    			   break;
    		}
    		return message;
    }

    /**
     * Runs a layout command and then redraws the actions. 5 creates a new record and seeds each
     * parameter that has a positive transform property id, a null value becoming ''; 7 refreshes;
     * 8 loads by numeric id and falls back to Load2 with the text, such as 'A-12'; 9 resets. The
     * catch also covers Load itself, so any exception from Load leads to Load2; other commands
     * only redraw.
     */
    public void Invoke(Vector pParams, int fKeyIndex, int supportedCommand){
    	    switch (supportedCommand) {
    		case 5: // New
    			this.New();
    			for (int i = 0, size = pParams.size(); i < size; i++) {
    				LayoutContext lc = (LayoutContext) pParams.elementAt(i);
    				int nTransformPropId = lc._transformPropId;

    				// Initial value of data will be set from parameter.
    				if (nTransformPropId > 0) {
    					String propVal = (null != lc._value) ? lc._value.toString() : "";
    					this.setValue(Integer.toString(nTransformPropId), propVal);
    				}
    			}
    			break;
    		case 7: // Refresh
    			try {
					this.Refresh(null);
				} catch (Exception e) {
					RenvoliaException.InnerException(e);
					e.printStackTrace();
				}
    			break;
    		case 8: // Load
    			LayoutContext lcCtx = (LayoutContext) pParams.elementAt(0);
                try {
                    this.Load(null, Integer.parseInt(lcCtx._value.toString()));
                } catch (Exception e) { // not convertable to Integer;
                    this.Load2(null, lcCtx._value.toString());
                }
    			break;

			case 9: // Reset
				this.Reset();
				break;

    	}
    	this._devComposite.redrawActions();
    }

    /**
     * Shows strMsg as a status message; msgStatus is not used.
     */
    protected void setStatus(String strMsg, int msgStatus) {
        Confirmation.showStatus(strMsg);
    }

    /**
     * Dirty state lives in the device view; OnActionNotify clears it after a successful reply, and
     * Context 3 actions with Confirmation 2 refuse to run while it is set.
     */
    protected void setDirty(boolean dirtyVal) {
        this._devComposite.setDirty(dirtyVal);
    }
    public boolean isDirty() {
        return this._devComposite.isDirty();
    }

    public boolean IsLoadCompleted() {
        return _loadCompleted ;
    }

    protected void setLoadCompleted() {
        this._loadCompleted = true;
    }

    public void set_container(IDevContainer _container) {
        this._container = _container;
    }

    public IDevContainer get_container() {
        return _container;
    }

    public void set_propColorsHash(Hashtable _propColorsHash) {
        this._propColorsHash = _propColorsHash;
    }

    public Hashtable get_propColorsHash() {
        return _propColorsHash;
    }


    public void setHasConditionalActions(boolean hasConditionalActions) {
        this.hasConditionalActions = hasConditionalActions;
    }

    public boolean hasConditionalActions() {
            return this.hasConditionalActions;
    }

    public void setCompositeTitle(String compTitle){
    	this._compositeTitle = compTitle;
    }
    public String getCompositeTitle() {
        return this._compositeTitle;
    }

    public void setLayoutTitle(String lTitle){
    	this._LayoutTitle = lTitle;
    }
    public String getLayoutTitle() {
        return this._LayoutTitle;
    }
    /**
     * Cache from property id to int[]{width, height}, or to null when the property has no type-4
     * constraint with dimensions.
     */
    HashMap htImageConstraints = new HashMap();
    /**
     * Finds the property's first constraint and caches that constraint's first dimension pair, so
     * each property is scanned only once. Property 501 whose constraint 7 has type 4 and size 300
     * by 200 returns [300, 200]. Meta and its Fields must be set.
     */
    public Object getImageDimension(int propId) {

		if (!htImageConstraints.containsKey(propId)) {

			DAOADTGroup meta = (DAOADTGroup) (this._daoADTComposite.Meta);

			int cId = -1;

			for (int i = 0; i < meta.Fields.length; i++) {

				if (meta.Fields[i].Id == propId) {
					if (meta.Fields[i].ConstraintIds != null)
						cId = meta.Fields[i].ConstraintIds[0];
					break;
				}
			}

			if ((cId > 0) && (meta.Constraints != null)) {

				for (int i = 0; i < meta.Constraints.length; i++) {
					DAOConstraint c = meta.Constraints[i];
					if (c.Id == cId && c.Type == 4
							&& c.Dimensions != null) {
						int[] d = new int[] { c.Dimensions[0].DimX,
								c.Dimensions[0].DimY };
						this.htImageConstraints.put(propId, d);
						break;
					}
				}
			}
			// Misses are cached as null too, so later calls for that property skip the scan and
			// return null.
			if (!htImageConstraints.containsKey(propId)) {
				htImageConstraints.put(propId, null);
			}
		}

		return htImageConstraints.get(propId);
	}
}
