/*
 * Drives a data-bound list. It reads list settings and filter conditions from composite data, sets
 * up a device list view and its column headers, runs filter queries and turns the result rows into
 * field values for display. Render calls LoadCompData and must run first, because it fills
 * _devTableView and _group, which every load and result handler uses. Searches, condition changes,
 * paging, sorting and refreshes all pass through LoadPage, RunFilter or RunFilterSQL; these
 * remember the request in lastRunInfo and send it with CommMgr.execute, naming this object as the
 * listener. Results come back through Notify, which hands them to loadData for a full list or to
 * loadDataForItemRefresh for a row refresh. A date scroll header keeps its entries in
 * _scrollHeaderVector and the chosen entry's id in _indexIdValue, which later loads write into the
 * condition values at the ordinals listed in IndexIdOrdinal.
 */
package renvolia.mobile.framework.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import renvolia.mobile.app.ADDApp;
import renvolia.mobile.app.ui.ADDComposite;
import renvolia.mobile.app.ui.ADDTable;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.CommMgr;
import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.ErrorObject;
import renvolia.mobile.framework.ExecutionContext;
import renvolia.mobile.framework.FilterRequestLocal;
import renvolia.mobile.framework.IDevStore;
import renvolia.mobile.framework.INotify;
import renvolia.mobile.framework.Response;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.Utilities;
import renvolia.mobile.framework.common.EnumOption;
import renvolia.mobile.framework.common.FieldInfo;
import renvolia.mobile.framework.common.FieldValue;
import renvolia.mobile.framework.common.FilterCondition;
import renvolia.mobile.framework.common.FilterConditionOption;
import renvolia.mobile.framework.common.FilterConditionQuery;
import renvolia.mobile.framework.composite.IDevTableView;
import renvolia.mobile.framework.serialization.DAOADTComposite;
import renvolia.mobile.framework.serialization.DAOADTGroup;
import renvolia.mobile.framework.serialization.DAOADTGroupProperty;
import renvolia.mobile.framework.serialization.DAOConfProperty;
import renvolia.mobile.framework.serialization.DAOFilterConditionValue;
import renvolia.mobile.framework.serialization.DAOFilterPageInfo;
import renvolia.mobile.framework.serialization.DAOFilterRunInfo;
import renvolia.mobile.framework.serialization.DAOFilterSortInfo;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;
import renvolia.mobile.framework.serialization.JSONSerializer;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * Implements INotify so that CommMgr can deliver filter results to Notify; the request cookie
 * tells Notify which handler to use.
 */
public class TableView extends Composite implements INotify
{
	protected IDevTableView _devTableView;
	protected DAOADTGroup _group;
	public int minOrdinal = -1;
	/**
	 * When true, Load(Cookie, int) runs even for ids of zero or less and does not put the id into
	 * condition ordinal 1.
	 */
	boolean useCtxFilter = false;
    /**
     * Copied into each run as ConvertLocal and into instance data as UseCtxTZ, in both places only
     * when true.
     */
    boolean useCtxTZ = false;
	/**
	 * Rows per page. Zero or less sends no page info and shows every row returned; otherwise
	 * loadData shows at most this many rows and reports more when the result is longer.
	 */
	public int pageSize = 0;
	public boolean ShowMoreButtonVisibility = false;
	/**
	 * Page number of the last result shown by loadData; onPage moves one step from it.
	 */
	int pageNumber = 0;
	boolean freeSearch = false,sortable = false;
	boolean  useAlternateColors = false;
	/**
	 * 1 when the composite has no style JSON and 2 when it has one; passed to the device view's
	 * init.
	 */
	int listType = 0;
	JSONObject style = null;
	String eventDataProp = null;
	String norowmsg = "";
	boolean growingList = false;
	boolean enableFastScroll = false;
	boolean FormatSearchString = true;
	/**
	 * Set just before a filter request is sent and cleared in Notify when its EZREADER_RUN_FILTER
	 * result arrives.
	 */
	boolean _isInCall = false;
	/**
	 * Instant search mode, set from context 2001825. getSearchPhrase then adds only a trailing
	 * wildcard instead of wildcards on both sides.
	 */
	boolean isInstantOn = false;
	/**
	 * A positive value replaces getDataSourceId() as the filter id. Each action 8 resets it to -1
	 * before reading the contexts.
	 */
	int alternateFilter = -1;
	boolean  multiRowSelect = false;
	/**
	 * Id of the selected scroll-header entry, "-1" until one is picked. It is written into the
	 * condition values at every ordinal in _indexIdOrdinals.
	 */
	String _indexIdValue = "-1";
	/**
	 * Ordinal strings taken from the comma-separated IndexIdOrdinal setting. Each one is parsed as
	 * an int whenever the date id is written into condition values.
	 */
	Vector _indexIdOrdinals = new Vector();
	public Vector _scrollHeaderVector = new Vector();
	/**
	 * Becomes true once the scroll header text or vector has been requested. From then on
	 * LoadPage, RunFilter and RunFilterSQL write _indexIdValue into the conditions they send.
	 */
	boolean cd_ShowHeaderScrolled = false;
	boolean cd_ShowFP = false;
	  boolean showAdvisor = false;
	  String filterActionMethod = null;
	  boolean showConditions = false,showAdvancedSearch = false;
	  public int isConfex=0;
	  /**
	   * The request last sent. Refresh, onPage, onSort, onSectionPage, getIndexData and
	   * RunFilterForListRefresh repeat or adjust it, and later condition updates change its
	   * ConditionValues vector in place.
	   */
	  DAOFilterRunInfo lastRunInfo = null;
	  public boolean useIndexedList = false;
	  public boolean showScrollheader = false;
	  /**
	   * Chooses how sections are keyed and how the section SQL placeholders are filled: "HOURS",
	   * "CUSTOM" or any other value, compared without case.
	   */
	  public String _indexed_list_id = "ABC";
	  public String _indexed_list_Custom = null;
	  boolean showListAction = false;

	/**
	 * One entry in the date scroll header: the label shown, the id that becomes _indexIdValue when
	 * the entry is chosen, and whether it is selected.
	 */
	public class ScrollHeader{
	 
		 public String displayDate,dateId;
		 public boolean isSelected,isToday;
		 ScrollHeader(String cd_Text,String cd_Id,boolean isSelected, boolean isToday)
		 {
			 displayDate = cd_Text;
			 dateId = cd_Id;
			 this.isSelected	 = isSelected;
			 this.isToday	 = isToday;
		 }
			
	}

	/**
	 * Used by Clone; settings stay at their defaults until LoadCompData runs during Render.
	 */
	public TableView()
	{
	}
	
	public TableView(Layout layout, LayoutCell layoutCell, DAOADTComposite daoADTComposite)
	{
		super(layout, layoutCell, daoADTComposite);
	}
	
	/**
	 * The clone shares the composite data object but takes the new layout and cell. None of the
	 * loaded settings or results are copied, so the clone must be rendered before use.
	 */
	@Override
	public Composite Clone(Layout layout, LayoutCell layoutCell)
	{
		 TableView tV = new TableView();
		 tV._daoADTComposite = _daoADTComposite;
		 tV._layout = layout;
		 tV._layoutCell = layoutCell;
		 
		 return tV;
	}
	
	/**
	 * Returns the live vector, so any change a caller makes to an entry's selection changes this
	 * list's state.
	 */
	public Vector getscrollHeaderData()
	{
		
		return _scrollHeaderVector;
	}
	
	public boolean showConditions(){
		return showConditions;
	}
	
  public boolean showAdvancedSearch(){
    return showAdvancedSearch;
  }

	public boolean showFloorPlan(){
		return cd_ShowFP;
	}
	public boolean ShowAdvisor(){
		return showAdvisor;
	}

	/**
	 * Parsed from the condition JSON. filterConditionValues holds one value per condition at the
	 * same index, and filterConditionListSelectedConditionValues relies on that when it compares
	 * values.
	 */
	FilterCondition conditionInfo[];
    FilterConditionQuery conditionQueryInfo[];
	Vector filterConditionValues;
	
	public FilterCondition[] getFilterConditionInfo(){
		return conditionInfo;
	}
	
	/**
	 * Returns copies made with clone, so callers can edit them without changing the current
	 * values. filterConditionValues is null when no conditions were parsed, so this is only usable
	 * while conditions are shown.
	 */
	public Vector getConditionValues(){
		Vector allClone = new Vector(filterConditionValues.size());
		for (int k=0;k<filterConditionValues.size(); k++ ) { allClone.add(((DAOFilterConditionValue)filterConditionValues.elementAt(k)).clone()); };
		return allClone;
	}

	/**
	 * Re-reads every setting from composite data on each render, decides whether the ShowIFP and
	 * advisor flags stay on, and parses the filter condition and query JSON. The order matters:
	 * the source of the condition JSON depends on ADVSEARCH, and the query JSON is read only when
	 * the conditions parsed.
	 */
	@Override
	public void LoadCompData()
	{
		super.LoadCompData();
		useCtxFilter = getCDValue("UseCtxInFilter", false);
        useCtxTZ = getCDValue("UseCtxTZ",false);
		// When the composite sets no page size, the default comes from the global config of the
		// layout's event.
		pageSize = getCDValue("PageSize", StoreMgr.getGlobalConfig(_layout.getEventId()).GetMCDefaultPageSize());
		ShowMoreButtonVisibility = getCDValue("ChangeListViewLayoutParam", false);	
		freeSearch = getCDValue("FreeSearch", false);
		sortable = true;
		useAlternateColors = true;
		style = _daoADTComposite.StyleJson;
		listType = _daoADTComposite.StyleJson == null ? 1 : 2;
		eventDataProp = getCDValue("ListEventData", null);
		norowmsg = getCDValue("norowmsg", "No information available.");
		growingList = true;
		enableFastScroll = getCDValue("ListFastScroll", false);
		FormatSearchString = getCDValue("FormatSearchString", true);
		multiRowSelect  = getCDValue("MultiSelect",false);
		useIndexedList = getCDValue("IL",false);
		String orgIdOrdinal  = getCDValue("IndexIdOrdinal","");
		// The pieces of the setting are kept as strings and parsed only later, when the date id is
		// written into conditions.
		String[] IdOrdinalArray  = orgIdOrdinal.split(",");
		_indexIdOrdinals = new Vector(Arrays.asList(IdOrdinalArray));
		filterActionMethod = getCDValue("FilterActionMethod", null);
		showScrollheader = getCDValue("ShowHeaderScrolled",false);
		_indexed_list_id  = getCDValue("IL_ID","ABC");
	        _indexed_list_Custom = getCDValue("IL_CUSTOM",null);
	        showListAction  = getCDValue("ListAction",false);
	        // A custom indexed list needs a non-empty JSON array in IL_CUSTOM. Any parse failure
	        // leaves sliderJson null, and the check below then turns the indexed list off.
	        // Example: IL_ID "CUSTOM" with IL_CUSTOM "[]" gives length 0, so useIndexedList
	        // becomes false.
	        JSONArray sliderJson =null;
	        try{
	            sliderJson = new JSONArray(_indexed_list_Custom);
	        }catch(Exception ex){
	        
	        }
	        if(_indexed_list_id.equalsIgnoreCase("CUSTOM") && (sliderJson == null||sliderJson.length() == 0))
	        {
	          useIndexedList = false;
	        }
	        
		showAdvisor = getCDValue("AdvisorListView",false);
		
		cd_ShowFP  = getCDValue("ShowIFP",false);
		// query for license feature checks
		String listSql = Application.getTheOfflineHelper().getLocalSQL(12003547);
		
		
		// For object type 23003 the ShowIFP setting is overridden. The flag turns on only when the
		// Showifpquery SQL contains "select", its first value reads "true", and the feature query
		// run with argument "179" returns a positive first value. Any other result leaves it off.
		if((this.getObjectType() == 23003))
		{
		  cd_ShowFP = false;
		  String cSQL = getCDValue("Showifpquery","");
          if(cSQL != "" && (cSQL.toLowerCase().contains("select")))
          {
              DAOInstanceData filterResult = StoreMgr.FilterResultStore.GetRowsForRawSQL(cSQL, null, _layout.getEventId());
              DAOInstanceData filterResult1 = StoreMgr.FilterResultStore.GetRowsForRawSQL(listSql, new String[]{"179"},_layout.getEventId());
              if(filterResult.RecordList != null && filterResult.RecordList.size() > 0 && filterResult1.RecordList != null && filterResult1.RecordList.size() > 0)
              {
                  DAOInstanceData instanceData = (DAOInstanceData) filterResult.RecordList.elementAt(0);
                  DAOPropertyData firstPrd = (DAOPropertyData) instanceData.DataList.elementAt(0); //Licensed or no (true/false)
                  DAOInstanceData instanceData1 = (DAOInstanceData) filterResult1.RecordList.elementAt(0);
                  DAOPropertyData firstPrd1 = (DAOPropertyData) instanceData1.DataList.elementAt(0); //count>0
                  // Boolean.valueOf treats "true" in any letter case as true and everything else
                  // as false. The count column must hold an integer, or parseInt throws.
                  if(firstPrd.Value != null && firstPrd.Value!= ""){
                      if(Boolean.valueOf(firstPrd.Value) == true && (0 < Integer.parseInt(firstPrd1.Value)))
                          cd_ShowFP = true;
                  }
              }
          }
		}
		
		// For object type 10062 a set flag survives only if the feature query run with argument
		// "144" returns a positive first value; an empty result turns it off.
		if(this.getObjectType() == 10062 && cd_ShowFP==true){
			cd_ShowFP = false;
			DAOInstanceData filterResult = StoreMgr.FilterResultStore.GetRowsForRawSQL(listSql, new String[]{"144"},_layout.getEventId());
			if(filterResult.RecordList != null && filterResult.RecordList.size() > 0){
				DAOInstanceData instanceData = (DAOInstanceData) filterResult.RecordList.elementAt(0);
				DAOPropertyData firstPrd = (DAOPropertyData) instanceData.DataList.elementAt(0);
				if(0 < Integer.parseInt(firstPrd.Value)){
					cd_ShowFP = true;
				}
			}
		}
		
		// When the flag is still on, the setting is read again and the same two object-type checks
		// run once more with a newly fetched feature query, so the result follows the same rules
		// as above.
		if(cd_ShowFP == true){
		  cd_ShowFP  = getCDValue("ShowIFP",false);
	            // query for license feature checks
	            String listSql1 = Application.getTheOfflineHelper().getLocalSQL(12003547);
	            
	            
	            if((this.getObjectType() == 23003))
	            {
	              cd_ShowFP = false;
	              String cSQL1 = getCDValue("Showifpquery","");
	              if(cSQL1 != "" && (cSQL1.toLowerCase().contains("select")))
	              {
	                  DAOInstanceData filterResult2 = StoreMgr.FilterResultStore.GetRowsForRawSQL(cSQL1, null, _layout.getEventId());
	                  DAOInstanceData filterResult3 = StoreMgr.FilterResultStore.GetRowsForRawSQL(listSql1, new String[]{"179"},_layout.getEventId());
	                  if(filterResult2.RecordList != null && filterResult2.RecordList.size() > 0 && filterResult3.RecordList != null && filterResult3.RecordList.size() > 0)
	                  {
	                      DAOInstanceData instanceData2 = (DAOInstanceData) filterResult2.RecordList.elementAt(0);
	                      DAOPropertyData firstPrd2 = (DAOPropertyData) instanceData2.DataList.elementAt(0); //Licensed or no (true/false)
	                      DAOInstanceData instanceData3 = (DAOInstanceData) filterResult3.RecordList.elementAt(0);
	                      DAOPropertyData firstPrd3 = (DAOPropertyData) instanceData3.DataList.elementAt(0); //count>0
	                      if(firstPrd2.Value != null && firstPrd2.Value!= ""){
	                          if(Boolean.valueOf(firstPrd2.Value) == true && (0 < Integer.parseInt(firstPrd3.Value)))
	                              cd_ShowFP = true;
	                      }
	                  }
	              }
	            }
	            
	            if(this.getObjectType() == 10062 && cd_ShowFP==true){
	                    cd_ShowFP = false;
	                    DAOInstanceData filterResult = StoreMgr.FilterResultStore.GetRowsForRawSQL(listSql1, new String[]{"144"},_layout.getEventId());
	                    if(filterResult.RecordList != null && filterResult.RecordList.size() > 0){
	                            DAOInstanceData instanceData = (DAOInstanceData) filterResult.RecordList.elementAt(0);
	                            DAOPropertyData firstPrd = (DAOPropertyData) instanceData.DataList.elementAt(0);
	                            if(0 < Integer.parseInt(firstPrd.Value)){
	                                    cd_ShowFP = true;
                            }
                    }
		}
		}
		
		// A last check with feature "144" applies to every object type, so the flag can end up on
		// only when that query gives a positive count.
		if(cd_ShowFP ==true)
		{
			cd_ShowFP = isLicenseFeatureEnabler("144");
		}
		// The advisor view is kept only if the feature query run with argument "178" returns a
		// positive first value.
		if(showAdvisor == true){
			showAdvisor = isLicenseFeatureEnabler("178");
		}
		
      showAdvancedSearch  = getCDValue("ADVSEARCH",false);
      String cGetFilterCondition = getCDValue("CND","");

      // Advanced search always shows conditions and takes the condition JSON from global config
      // instead of CND: key 2368 when key 2367 parses to 1, key 2369 otherwise. A non-numeric
      // value for 2367 makes parseInt throw.
      if(showAdvancedSearch){
         showConditions = true;
         
          isConfex	= Integer.parseInt(StoreMgr.getGlobalConfig(_layout.getEventId()).GetValue(Integer.toString(2367)));
         if(isConfex==1)
         {
         cGetFilterCondition = StoreMgr.getGlobalConfig(_layout.getEventId()).GetValue(Integer.toString(2368));
         }
         else
         {
           cGetFilterCondition = StoreMgr.getGlobalConfig(_layout.getEventId()).GetValue(Integer.toString(2369));
         }
         
      }
      else
      {
        cGetFilterCondition = getCDValue("CND","");
      }

      // Any non-empty condition JSON also turns conditions on, even without advanced search.
      if (cGetFilterCondition.length() > 0)
        {
      		showConditions = true;
        }
		// Cleared on every load, so conditions from an earlier render do not survive when the new
		// JSON is empty or invalid.
		conditionInfo = null;
		filterConditionValues = null;
		if(showConditions)
		{
			try
			{
				// A JSON error is logged and turns conditions off, leaving conditionInfo null;
				// verifyConditionsExist depends on that pairing.
				JSONArray jsonArray = new JSONArray(cGetFilterCondition);
				
				conditionInfo = (FilterCondition[])JSONSerializer.constructArray(jsonArray, "FilterCondition");
			}
			catch (JSONException e)
			{
				RenvoliaException.InnerException(e);
				showConditions = false;
			}
		}
		
		if(conditionInfo != null)
		{
			// Starts each condition with an empty value for its ordinal, in the same order as
			// conditionInfo.
			filterConditionValues = new Vector();
			for(int k=0; k<conditionInfo.length; ++k){
				FilterCondition info = conditionInfo[k];
				DAOFilterConditionValue value = Utilities.prepareCondition(info.ordinal, null);
				filterConditionValues.add(value);
				// Each type 16 condition gets one made-up option, named after the condition and
				// with an empty index, so verifyConditionsExist counts it as having options.
				if(16 == info.type){
					FilterConditionOption option = new FilterConditionOption();
					option.name = info.name;
					option.index = "";
					info.options = new FilterConditionOption[1];
					info.options[0] = option;
				}
			}
			
			// The query JSON is read only when the conditions parsed. A parse error turns advanced
			// search off, and the offline helper is still given conditionQueryInfo under the
			// filter id that later loads will use.
			String cGetFilterQueryConditions = getCDValue("QRY","");
			if (cGetFilterQueryConditions != null && cGetFilterQueryConditions.length() > 0)
	        {
				try
				{
					JSONArray jsonArray = new JSONArray(cGetFilterQueryConditions);
					
					conditionQueryInfo = (FilterConditionQuery[])JSONSerializer.constructArray(jsonArray, "FilterConditionQuery");
				}
				catch (JSONException e)
				{
					RenvoliaException.InnerException(e);
					showAdvancedSearch = false;
				}
		       
				int id = (alternateFilter > 0) ? alternateFilter : getDataSourceId();
				Application.getTheOfflineHelper().setConditionQueryInfo(id, conditionQueryInfo);
	        }
		}
	}
	
	/**
	 * Runs the feature query with the given feature string as its only argument. It returns true
	 * when the first column of the first row parses to an integer above zero. No rows gives false;
	 * a non-numeric value throws NumberFormatException.
	 */
	private boolean isLicenseFeatureEnabler(String feature){
		DAOInstanceData filterResult = StoreMgr.FilterResultStore.GetRowsForRawSQL(Application.getTheOfflineHelper().getLocalSQL(12003547), new String[]{feature},_layout.getEventId());
		return (filterResult.RecordList != null && filterResult.RecordList.size() > 0 && 0 < Integer.parseInt(((DAOPropertyData) ((DAOInstanceData) filterResult.RecordList.elementAt(0)).DataList.elementAt(0)).Value));
	}
	
	/**
	 * Settings are reloaded and condition options checked before super.Render builds the device
	 * composite. The device view is set up before the meta check, so a composite without a group
	 * still gets an initialized view with no headers.
	 */
	@Override
	public void Render(Vector contexts)
	{
		LoadCompData();
		
		if(showConditions)
		{
			verifyConditionsExist();
		}
		
		super.Render(contexts);
		
		_devTableView = (IDevTableView)getDevComposite();
		_devTableView.init(listType, style, useAlternateColors, growingList, enableFastScroll, multiRowSelect);
		
		_group = (DAOADTGroup)_daoADTComposite.Meta;

		if (_group == null || _group.Fields == null)
			return;

		// Maps constraint id strings to option arrays for the whole group; the loop below looks up
		// each field in it.
		Hashtable optionsMap = Utilities.getConstraintMapFromGroup(_group);
		int fieldCount = _group.Fields.length;

		FieldInfo srcFieldInfo;
		FieldInfo[] fieldInfo = new FieldInfo[fieldCount];

		for (int i = 0; i < fieldCount; i++)
		{
			DAOADTGroupProperty daoADTField = _group.Fields[i];
			EnumOption[] options = null;

			// Only fields of type 5 get options, taken by their first constraint id. A field with
			// no constraints, or of another type, gets null.
			if (daoADTField.ConstraintIds != null && daoADTField.ConstraintIds.length != 0)
			{
				int constraintId = daoADTField.ConstraintIds[0];
				if (5 == daoADTField.Type)
					options = (EnumOption[])optionsMap.get(Integer.toString(constraintId));
			}
			
			
			srcFieldInfo = new FieldInfo(daoADTField, options, _layout.getEventId());
			
			fieldInfo[i] = srcFieldInfo;
		}

		// Headers are set in group field order; loadData assumes that order when it reads each
		// row's columns by the same index.
		_devTableView.setHeaders(fieldInfo);
		// Shows an empty list with the headers; rows arrive later through Notify.
		_devTableView.show(null, null);	
		_devTableView.RenderListViewAction();
	}
	
	/**
	 * Requires conditionInfo to be set, which LoadCompData ensures whenever showConditions is
	 * true. Dynamic options are refreshed first, and conditions are hidden when none of them has
	 * any option left.
	 */
	void verifyConditionsExist()
	{
		updateDynamicOptions();
		
		int k = 0;
		boolean hasOptions = false;
		for(k=0; k<conditionInfo.length; ++k){
			FilterCondition condition = conditionInfo[k];
			if(condition.options != null && condition.options.length > 0)
			{
				hasOptions = true;
				break;
			}
		}
		
		if(hasOptions == false){
			showConditions = false;;
		}
	}
	
	public void setSelection(int position)
	{
	    if (_devTableView != null)
	    	_devTableView.setSelection(position);
	}
	
	/**
	 * A "RefreshList" cookie refreshes only around the selected row. With no selection nothing
	 * happens. When global key 2408 is "1" and the list is indexed, the whole list is reset and
	 * reloaded; otherwise only the selected row is redrawn. Any other cookie repeats the last run
	 * from page 1.
	 */
	@Override
	public void Refresh(Cookie cookie)
	{
		

		if(cookie != null && cookie.getMethod().equalsIgnoreCase("RefreshList")){
			if(_devTableView.getSelectedRowIndex() == -1){
				return;
			}
			// Scrolling to a section is turned off for row refreshes and turned back on for the
			// full reloads below.
			allowScrollToSection = false;
			String refreshList = StoreMgr.getGlobalConfig(_layout.getEventId()).GetValue(Integer.toString(2408));
	        if(refreshList.equalsIgnoreCase("1") && useIndexedList){
	              _devTableView.resetData();
	              _devTableView.refreshList();
	        }
	        else{
			_devTableView.refreshListRow();
	        }
			return;
		}
		
		
		isDirty();
		if(lastRunInfo != null){
	      allowScrollToSection = true;
			if(lastRunInfo.PageInfo != null){
				lastRunInfo.PageInfo.PageNumber = 1;
			}
            // When config value 7 is 2, or the list is not indexed, the last request is sent again
            // as is. Otherwise Load rebuilds the section SQL from the last condition values.
            int useCachedData = Application.getTheConfigMgr().getIntValue(7);

            if(!useIndexedList || useCachedData == 2) {
                RunFilter(lastRunInfo, true);
            } else {
                Load(lastRunInfo.ConditionValues);
            }

		}
		
	}
	
	/**
	 * Builds a condition value for one ordinal. It is used for the keyword or id at ordinal 1 and
	 * for date ids inserted at the indexed ordinals.
	 */
	private static DAOFilterConditionValue prepareCondition(int ordinal,
			String value)
	{
		DAOFilterConditionValue condition = new DAOFilterConditionValue();
		condition.Ordinal = ordinal;
		condition.Value = value;
		return condition;
	}
    /**
     * For each condition with a property id, the label comes from the configured property. A
     * property that is missing or not selected skips that condition entirely, options included.
     * Conditions whose optionFilterId is zero or less keep their static options.
     */
    public void updateDynamicOptions(){
        for(int k=0; conditionInfo != null && k<conditionInfo.length; ++k){
            FilterCondition condition = conditionInfo[k];
            if(condition.propId > 0) {
                DAOConfProperty conf = StoreMgr.getConfPropertyMgr(_layout.getEventId()).GetConfProperty(condition.propId);
                if(conf == null || conf.isSelected() == false)
                    continue;
                condition.name = conf.getLabel();
            }
            if(condition.optionFilterId <= 0){
                continue;
            }
            condition.updateDynamicOptions(_layout.getEventId());
        }
    }

    /**
     * Logs a Firebase search event only when global key 2956 is "1", the composite sets GTMSearch
     * and a keyword is given. The event text is cut to at most 99 characters, so the 13-character
     * prefix leaves room for 86 keyword characters.
     */
    private void  gtmSearchTrack(String searchKeyword)
    {
        String isEnabled = StoreMgr.getGlobalConfig(_layout.getEventId()).GetValue(Integer.toString(2956));
        if(!isEnabled.isEmpty() && isEnabled.equals("1")){
            String gtmSearchKeyword = getCDValue("GTMSearch","");
            if(gtmSearchKeyword != "" && searchKeyword != "") {
                int groupId = _layout.getEventId();
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(ADDApp.getTheApp().getActivity().getApplicationContext());
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, gtmSearchKeyword);
                String event = "List Search: " + searchKeyword;
                if (event.length() > 99) {
                    event = event.substring(0, 99);
                }
                bundle.putString(FirebaseAnalytics.Param.SEARCH_TERM, event);
                bundle.putString(FirebaseAnalytics.Param.GROUP_ID, String.valueOf(groupId));
                bundle.putString(FirebaseAnalytics.Param.ACLID, String.valueOf(Application.getUserId(groupId)));
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SEARCH, bundle);
            }
        }
    }
	
  /**
   * Compares the selected values with the current ones index by index, so the selected vector
   * needs at least one entry per condition. Only types 5, 16 and 4 count, and null is read as "0".
   * Example: current null and selected "0" is no change; current "0" and selected "2" is a change.
   */
  public void filterConditionListSelectedConditionValues(Vector selectedConditionValues)
  {
    if(conditionInfo == null || conditionInfo.length == 0 || selectedConditionValues == null)
    {
      return;
    }

    boolean hasChanges = false;
    for(int k=0; k<conditionInfo.length; ++k)
    {
      FilterCondition condition = conditionInfo[k];

      String a = ((DAOFilterConditionValue)filterConditionValues.elementAt(k)).Value;
      String b = ((DAOFilterConditionValue)selectedConditionValues.elementAt(k)).Value;

      // A type 4 value is tracked as a search before the comparison. The loop stops at the first
      // change, so type 4 conditions after it are not tracked.
      if(4 == condition.type && b != "")
      {
       gtmSearchTrack(b);
      }

      if (5 == condition.type || 16 == condition.type || 4 == condition.type)
      {
        if (a == null)
          a = "0";
        if (b == null)
          b = "0";

        if (a.equals(b) == false)
        {
          hasChanges = true;
          break;
        }
      }
    }

        if (hasChanges)
        {
          // The selected values are copied with clone and become the current values, so the
          // caller's vector is not kept.
          allowScrollToSection = true;
            Vector allClone = new Vector();
            for (int k=0;k<selectedConditionValues.size(); k++ ) { allClone.add(((DAOFilterConditionValue)selectedConditionValues.elementAt(k)).clone()); };
            filterConditionValues = allClone;
            
            // With an earlier run, the new values are merged by ordinal into that run's own
            // vector, which changes lastRunInfo in place. Without one, a new vector holding the
            // current value objects is used.
            Vector runConditionValues = (lastRunInfo != null) ? lastRunInfo.ConditionValues : null;
            if(runConditionValues != null)
            {
              runConditionValues = updateConditionListWithNewValues(runConditionValues, filterConditionValues);
            }
            else
            {
              runConditionValues = new Vector();
              for (int k=0;k<filterConditionValues.size(); k++ ) { runConditionValues.add(filterConditionValues.elementAt(k)); };
            }
            
            
            final TableView tV =  this;
            final Vector cValues = runConditionValues;

            // The progress message stays until onPostExecute hides it, after Load has been called.
            Application.getTheApp().showProgress("Search in progress...please wait, it might take some time based on your search criteria");
            new AsyncTask<Void,Void,Void>(){
              boolean cd_ShowText = false;
              @Override
              protected Void doInBackground(Void... params){
                try{
                  if(tV.showAdvancedSearch() && tV.showScrollheader){  
                      String s = tV.getCDValue("DateWithPrevNext",null);
                      if(StoreMgr.getGlobalConfig(_layout.getEventId()).GetMCUseDeviceTZ() == 1 && tV.getCDValue("AgendaScrollDates",null)!=null)
                        s=tV.getCDValue("AgendaScrollDates","");
                      if(s.toLowerCase().indexOf("[q=") >= 0)
                      {
                        // Also writes the current date id into cValues, so the later Load carries
                        // it.
                        tV.getIdOfDisplayDate(s,conditionQueryInfo,cValues);
                        cd_ShowText = true;
                      }
                  }
                }catch(Exception ex){ 
                }
                return null;
              }
              @Override
              protected void onPostExecute(Void result) {
                  super.onPostExecute(null);
                    if(cd_ShowText == true){
                        if(tV.getCDValue("UseScrollViewHeader",true))
                                _devComposite.AddHorScrollHeader();
                        else
                        {
                            _devComposite.SetScrollHdrText(tV.getscrollHeaderVectorData());
                        }
                    }
                    Load(cValues);
                    Application.getTheApp().hideProgress();
              }
            }.execute();
        }
    }
	
	
	/**
	 * Merges by ordinal into the first vector and returns it. Matching entries take the new value,
	 * and unmatched new entries are appended as the same objects. Example: [1:"a", 3:"b"] merged
	 * with [3:"c", 5:"d"] gives [1:"a", 3:"c", 5:"d"].
	 */
	Vector updateConditionListWithNewValues(Vector filterConditionValues, Vector newFilterConditionValues)
	{
		for(int i=0; i<newFilterConditionValues.size(); ++i)
		{
			DAOFilterConditionValue newValue = (DAOFilterConditionValue)newFilterConditionValues.elementAt(i);
			
			boolean found = false;
			for(int k=0; k<filterConditionValues.size(); ++k)
			{
				DAOFilterConditionValue value = (DAOFilterConditionValue)filterConditionValues.elementAt(k);
				if(value.Ordinal == newValue.Ordinal)
				{
					value.Value = newValue.Value;
					found = true;
					break;
				}
			}
			
			if(!found)
			{
				filterConditionValues.add(newValue);
			}
		}
		
		return filterConditionValues;
	}

    /**
     * Makes sure the run has a condition vector, then writes the date id into it.
     */
    private void updateConditionList(DAOFilterRunInfo lastRunInfo){

        if(lastRunInfo.ConditionValues == null) {
            lastRunInfo.ConditionValues = new Vector();
        }
      lastRunInfo.ConditionValues = updateConditionList(lastRunInfo.ConditionValues);
     
    }

  	/**
  	 * Sets each ordinal in _indexIdOrdinals to _indexIdValue. A missing ordinal n is inserted at
  	 * index n-1, so the vector needs at least n-1 entries or the insert throws. The size is read
  	 * once, so inserted entries are not searched again. Example: ordinal "3" on [1:"x", 2:"y"]
  	 * gives [1:"x", 2:"y", 3:_indexIdValue].
  	 */
  	private Vector updateConditionList(Vector conditionValues){
  		int cLen = conditionValues.size();
  		for(Enumeration e = _indexIdOrdinals.elements(); e.hasMoreElements();)
  		{
  			int id = Integer.parseInt(e.nextElement().toString());
  			boolean found = false;
  			for(int k=0; k<cLen; ++k){
  				DAOFilterConditionValue value = (DAOFilterConditionValue) conditionValues.elementAt(k);
  				if(value.Ordinal == id){
  					value.Value = _indexIdValue;
  					found = true;
  					break;
  				}
  			}
  			if(found == false){
  				conditionValues.add(id - 1, prepareCondition(id, _indexIdValue));
  			}
  		}
  		return conditionValues;
  	}

  	/**
  	 * Same update as updateConditionList, but it returns nothing and does nothing on a null
  	 * vector; LoadPage uses it before the section SQL runs.
  	 */
  	private void updateConditions(Vector conditionValues){
  		if(conditionValues==null){
  			return;
  		}
  		int cLen = conditionValues.size();
  		for(Enumeration e = _indexIdOrdinals.elements(); e.hasMoreElements();)
  		{
  			int id = Integer.parseInt(e.nextElement().toString());
  			boolean found = false;
  			for(int k=0; k<cLen; ++k){
  				DAOFilterConditionValue value = (DAOFilterConditionValue) conditionValues.elementAt(k);
  				if(value.Ordinal == id){
  					value.Value = _indexIdValue;
  					found = true;
  					break;
  				}
  			}
  			if(found == false){
  				conditionValues.add(id - 1, prepareCondition(id, _indexIdValue));
  			}
  		}
  	}

	/**
	 * Turns a typed keyword into a match pattern. Null stays null, the keyword is trimmed, and
	 * empty text or any text containing a double quote is returned as is. Otherwise fto gives
	 * full-text terms, islistScreen a prefix pattern and any other case a contains pattern.
	 * Example: " abc " gives "abc%" for a list screen and "%abc%" otherwise.
	 */
	public static String getSearchPhrase(String keyword, boolean fto, boolean islistScreen)
    {
        if (keyword == null){
            return null;
        }

        keyword = keyword.trim();

        if (keyword.length() == 0){
            return keyword;
        }

        // multi-word matching is available if user does not use phrase matching.
        int index = keyword.indexOf("\"", 0);
        if(index != -1){
            return keyword;
        }

        if(fto) {
            keyword = transformFTS(keyword);
        }else if(islistScreen)
        {
            keyword  = keyword+"%";
        }else{
            keyword  = "%"+keyword;
            keyword  = keyword+"%";
        }

        return keyword;
    }
	
	/**
	 * Wraps each word from the device utility as a quoted prefix term and joins the terms with OR.
	 * Example: the words red and car give "red*" OR "car*", each term in double quotes. No words
	 * gives null.
	 */
	private static String transformFTS(String text)
	{
		if(text == null){
			return null;
		}
		
		String[] words = Application.getTheApp().GetDeviceFactory().GetUtil().stringToWords(text);
		
		int cLen = words.length;
		String res = null;
		if(cLen > 0){
			StringBuffer sb = new StringBuffer();
			for(int k=0; k<cLen; ++k){
				sb.append("\"");
				sb.append(words[k]);
				sb.append("*\"");
				
				if(k != (cLen - 1)){
					sb.append(" OR ");
				}
			}
			
			res = sb.toString();
		}
		
		return res;
	}

	/**
	 * Loads rows for one id. Ids of zero or less are ignored unless the context filter is on.
	 * Without the context filter the id goes to ordinal 1, and the current condition values are
	 * appended after it when conditions are shown.
	 */
	@Override
	public void Load(Cookie cookie, int id)
	{
		if(id <= 0 && useCtxFilter == false){
			return;
		}
		
		setInstanceId(id);
		
		Vector conditionValues = null;
		if(useCtxFilter == false){
			conditionValues = new Vector(1);
			conditionValues.addElement(prepareCondition(1, Integer.toString(id)));
		}
		
		if(showConditions == true){
			if(conditionValues == null){
				conditionValues = new Vector();
			}
			conditionValues.addAll(filterConditionValues);
		}
		
		Load(conditionValues);
	}

	/**
	 * A search typed while the table is flinging is dropped. With formatting on, the phrase is
	 * built for full-text use only when the filter is not both local and allowed offline. The
	 * keyword then goes to ordinal 1, followed by the current condition values.
	 */
	private void Load(String keyword)
	{
        if(_devTableView instanceof ADDTable){

            ADDTable currentTable =(ADDTable) _devTableView;
            if(currentTable.isFlinging()) {
                return;
            }
        }
        gtmSearchTrack(keyword);
		Vector conditionValues = new Vector(1);
		
		if(freeSearch && FormatSearchString){
			
			int filterId = (alternateFilter > 0) ? alternateFilter : getDataSourceId();
            boolean fto = Application.getTheOfflineHelper().IsLocal(filterId) && Application.AllowOffline(Integer.toString(filterId));
            keyword = getSearchPhrase(keyword,!fto, isInstantOn);
		}
		conditionValues.addElement(prepareCondition(1, keyword));
		
		if(showConditions == true){
			conditionValues.addAll(filterConditionValues);
		}
		
		Load(conditionValues);
	}
	
	private void Load(Vector conditionValues)
	{
		LoadPage(1, conditionValues, null);
	}
	
	/**
	 * Indexed lists, when config value 7 is not 2, first count rows per section with the section
	 * SQL. They then send the list SQL with its [SW] placeholder filled by a section range, with
	 * no paging. Other lists send a paged request when pageSize is positive. Both paths add the
	 * sort column when one is given.
	 */
	private void LoadPage(int pageNumber, Vector conditionValues, DAOFilterSortInfo sortInfo)
	{
		DAOFilterRunInfo runInfo = new DAOFilterRunInfo();
		runInfo.FilterId = (alternateFilter > 0) ? alternateFilter : getDataSourceId();
        if(useCtxTZ)
            runInfo.ConvertLocal = useCtxTZ;
	    int useCachedData = Application.getTheConfigMgr().getIntValue(7);

		if(useIndexedList && useCachedData != 2){
			String getSectionSQL = Application.getTheOfflineHelper().getSectionSQL(runInfo.FilterId);
          // Once the scroll header is in use, the date id is written into the conditions before
          // they are bound to the section SQL.
          if(cd_ShowHeaderScrolled)
  			{
          updateConditions(conditionValues);
          if(_indexIdValue !=null && _indexIdValue.length() > 0)
          {
            _devTableView.setCurrentAgendaDate(_indexIdValue);
          }
  		}
			// Adds a leading "Select " when the stored SQL does not already start with select,
			// ignoring case.
			if(!getSectionSQL.toLowerCase().startsWith("select")){
				getSectionSQL = "Select " + getSectionSQL;
			}
			

		// Binds the condition values as query arguments in order, turning null into an empty
		// string.
		String[] recList = new String [conditionValues.size()];
		for(int idx=0 ; idx < conditionValues.size(); idx++){
            String cVal = ((DAOFilterConditionValue) conditionValues.elementAt(idx)).Value;
          		recList[idx] = cVal!=null ? cVal : "";
        };

            DAOInstanceData r_filterResult = StoreMgr.FilterResultStore.GetRowsForRawSQL(getSectionSQL, recList, _layout.getEventId());
			
			Hashtable sections = new Hashtable();
			int rowCount = r_filterResult != null && r_filterResult.RecordList != null ? r_filterResult.RecordList.size() : 0;
			int cLen = _group.Fields.length;
			
			// Each section row has a key in column 0 and a count in column 1. Blank keys are
			// skipped, and counts must be integers.
			for(int i=0; i<rowCount; ++i){
				DAOInstanceData recObject = (DAOInstanceData) r_filterResult.RecordList.elementAt(i);
				DAOPropertyData daoDataProp = (DAOPropertyData) recObject.DataList.elementAt(0);
				DAOPropertyData daoDataValue = (DAOPropertyData) recObject.DataList.elementAt(1);
				
					if(_indexed_list_id.equalsIgnoreCase("HOURS")){
					String cValue = "";
					if(daoDataProp.Value!= null && daoDataProp.Value!= ""  && daoDataProp.Value.length() > 0){
						cValue = daoDataProp.Value;
						String sectionKey;
						int intValue = Integer.parseInt(daoDataProp.Value);
						// map the hour of day to a 12-hour section label
						switch(intValue){
						// Example: 0 gives "12a", 9 gives "9a", 12 gives "12p" and 15 gives "3p".
						case 0:
							sectionKey = "12a";
							break;
						case 12:
							sectionKey = intValue + "p";
							break;
						default :
							if(intValue > 12){
								intValue = intValue - 12;
								sectionKey = intValue + "p";
							}else{
								sectionKey = cValue + "a";
							}
						break;
						}
						sections.put(sectionKey, Integer.valueOf(daoDataValue.Value));
					}
				}else{
					if(daoDataProp.Value!= null && daoDataProp.Value!= ""  && daoDataProp.Value.length() > 0){
						// Other list types use the key in upper case, so rows keyed "a" and "A"
						// share one section and the later count wins.
						sections.put(daoDataProp.Value.toUpperCase(), Integer.valueOf(daoDataValue.Value));
					}
				}
			}
			// Sets the section counts on the view and returns a prefix, which a CUSTOM list puts
			// into @X1 below.
			String sectionPrefix = _devTableView.setSectionCount(sections);
			try
			{
					// When the filter id is in the comma-separated track filters list of global
					// config, an audit action is sent. Any failure here is logged and loading goes
					// on.
					String[] FilterDetails = Utilities.split_Str(StoreMgr.getGlobalConfig(_layout.getEventId()).GetMCTrackFilters(), ",");
					boolean shouldTrack = false;
					for(int i = 0; i < FilterDetails.length; i++)
					{
						if ( FilterDetails[i].equalsIgnoreCase(String.valueOf(runInfo.FilterId)) )
						{
							shouldTrack = true;
							break;
						}
					}
					if(shouldTrack == true)
					{
						Object[] audittrackingparams = { String.valueOf(102), String.valueOf(runInfo.FilterId), "", String.valueOf(21), "0" };
						Cookie trackingCookie = new Cookie("ACTION", _layout.getEventId());
						CommMgr.executeCL(true, trackingCookie, null, "auditAction", null, null, null, false, audittrackingparams);
					}
			}catch (Exception ex){RenvoliaException.InnerException(ex); }
            
			runInfo.ConditionValues = conditionValues;
			if(sortInfo != null){
				runInfo.SortColumns = new Vector(1);
				runInfo.SortColumns.addElement(sortInfo);
			}
			// Indexed requests carry no page info; sections take the place of pages.
			runInfo.PageInfo = null;
            
            String retSQL = Application.getTheOfflineHelper().getLocalSQL(runInfo.FilterId);
			String sectionWhereSQL = Application.getTheOfflineHelper().getSectionWhereSQL(runInfo.FilterId);
			String wherePostText = "";
			// @X1 gets "0" for HOURS, the returned prefix for CUSTOM and a quoted blank for other
			// lists.
			if(_indexed_list_id.equalsIgnoreCase("HOURS"))
			{
				wherePostText = Utilities.replace(sectionWhereSQL,"@X1","0");
			}else if(_indexed_list_id.equalsIgnoreCase("CUSTOM"))
			{
				wherePostText = Utilities.replace(sectionWhereSQL,"@X1",sectionPrefix);
			}else{
				wherePostText = Utilities.replace(sectionWhereSQL,"@X1","' '");
			}
			// The section after which more rows are wanted. "24p" is shown as "11p" in the range
			// text.
			String sectionname = _devTableView.getSectionForNextPage();
			String cd_endingPrefix = sectionname.equals("24p") ? "11p" : sectionname;
			// Converts an hour label back to a 24-hour value: "12a" becomes "0" and "3p" becomes
			// "15", while "12p" and "24p" keep 12 and 24.
			if(_indexed_list_id.equalsIgnoreCase("HOURS"))
			{
				String prefix = sectionname.substring(sectionname.length()-1);
				sectionname = sectionname.replace(sectionname.substring(sectionname.length()-1), "");
				if(sectionname.equals("12")&&prefix.equals("a"))
				{
					sectionname ="0";
				}
				else if(!sectionname.equals("12")&&!sectionname.equals("24")&&prefix.equals("p"))
				{
					sectionname = String.valueOf(Integer.parseInt(sectionname)+12);
				}
			}
			wherePostText = Utilities.replace(wherePostText,"@X2",sectionname);
			retSQL =  Utilities.replace(retSQL,"[SW]", wherePostText);
			// The cookie carries the SQL and a section range text: "12a,<end>" for HOURS,
			// "<prefix>,<section>" for CUSTOM and "'#',<section>" otherwise.
			Vector cookieValues = new Vector(2);
			cookieValues.addElement(retSQL);
			if(_indexed_list_id.equalsIgnoreCase("HOURS"))
			{
				cookieValues.addElement("12a"+","+cd_endingPrefix);
			}else if(_indexed_list_id.equalsIgnoreCase("CUSTOM")){
				
				cookieValues.addElement(sectionPrefix+","+sectionname);
			}
			else{
				cookieValues.addElement("'#',"+sectionname);
			}
			// The page number goes into the cookie's first context, and Notify reads it back for
			// loadData.
			RunFilterSQL(runInfo, true, retSQL, new Cookie("EZREADER_RUN_FILTER", Integer.toString(pageNumber), cookieValues, _layout.getEventId()));

            
			}else{
				runInfo.ConditionValues = conditionValues;
				if(pageSize > 0)
                {
					DAOFilterPageInfo pageInfo = new DAOFilterPageInfo();
					pageInfo.PageSize = pageSize;
					pageInfo.PageNumber = pageNumber;
					runInfo.PageInfo = pageInfo;
				}

				if(sortInfo != null)
                {
					runInfo.SortColumns = new Vector(1);
					runInfo.SortColumns.addElement(sortInfo);
				}

				RunFilter(runInfo, true);
			}
		}

	 /**
	  * Works like RunFilter, but can send a prepared cookie that carries the SQL and the section
	  * range. Errors while sending are logged and shown as a status of level 3.
	  */
	 private void RunFilterSQL(DAOFilterRunInfo ezreaderFilterInfo, boolean reset,String retSQL,Cookie cookie)
	    {
	        try
	        {
	            if (reset == true)
	            {
	                Reset();
	            }

	            _devTableView.setEmptyString("Loading...");
	  		if(cd_ShowHeaderScrolled)
			{
	  			updateConditionList(ezreaderFilterInfo);
			}
	  		
			// Recorded before sending, so later pages, refreshes and sorts can reuse this request
			// even if the send fails.
			lastRunInfo = ezreaderFilterInfo;
			int cPageNumber = 0;
			if (ezreaderFilterInfo.PageInfo != null)
			{
				cPageNumber = ezreaderFilterInfo.PageInfo.PageNumber;
			}
				
			_isInCall = true;
	            if (cookie == null)
	            	CommMgr.execute(true, new Cookie("EZREADER_RUN_FILTER", Integer.toString(cPageNumber), _layout.getEventId()), "EZREADER_RUN_FILTER", this, new Object[] { ezreaderFilterInfo});
	            else
	            	CommMgr.execute(true, cookie, "EZREADER_RUN_FILTER", this, new Object[] { ezreaderFilterInfo });
	        }
	        catch(Exception e)
	        {       
				RenvoliaException.InnerException(e);
	            String errorMsg = "Failed to load data. Error - " + e.toString();
	            setStatus(errorMsg, 3);
	        }
	    }
	 
	/**
	 * Sends a filter request with the page number as the cookie's first context, which Notify
	 * reads back. A page above 1 makes loadData treat the result as a following page.
	 */
	private void RunFilter(DAOFilterRunInfo ezreaderFilterInfo, boolean reset)
	{
		try
		{
			if (reset == true)
			{
				Reset();
			}
			_devTableView.setEmptyString("Loading...");
      if(cd_ShowHeaderScrolled)
		{
        updateConditionList(ezreaderFilterInfo);
		}
			
			lastRunInfo = ezreaderFilterInfo;
			int cPageNumber = 0;
			if (ezreaderFilterInfo.PageInfo != null)
			{
				cPageNumber = ezreaderFilterInfo.PageInfo.PageNumber;
			}
				
			_isInCall = true;
			CommMgr.execute(true, new Cookie("EZREADER_RUN_FILTER", Integer.toString(cPageNumber), _layout.getEventId()), "EZREADER_RUN_FILTER", this, new Object[] { ezreaderFilterInfo});
		}
		catch(Exception e)
		{		
			RenvoliaException.InnerException(e);
			String errorMsg = "Failed to load data. Error - " + e.toString();
			setStatus(errorMsg, 3);
		}
	}
    
    /**
     * Repeats the last request with the ListItemRefresh extra, so Notify hands the result to
     * loadDataForItemRefresh. Nothing is reset and no date id is written. Without an earlier run
     * the resulting exception is caught and shown as a status.
     */
    public void RunFilterForListRefresh(){
      try
      {
        _devTableView.setEmptyString("Loading...");
       
        DAOFilterRunInfo ezreaderFilterInfo = lastRunInfo;
        int cPageNumber = 0;
        if (ezreaderFilterInfo.PageInfo != null)
        {
          cPageNumber = ezreaderFilterInfo.PageInfo.PageNumber;
        }
      
        _isInCall = true;
        Cookie cookie = new Cookie("EZREADER_RUN_FILTER", Integer.toString(cPageNumber), _layout.getEventId());
        cookie.addExtra("ListItemRefresh", true);
        CommMgr.execute(true, cookie, "EZREADER_RUN_FILTER", this, new Object[] { ezreaderFilterInfo});
      }
      catch(Exception e)
      {   
        RenvoliaException.InnerException(e);
        String errorMsg = "Failed to load data. Error - " + e.toString();
        setStatus(errorMsg, 3);
      }
  }
	
	/**
	 * Growing lists are not reset here, so each page is handed to the view on top of what it
	 * already holds. Example: with pageSize 20 and 21 rows returned, 20 are shown and more are
	 * reported; indexed lists show every row.
	 */
	private void loadData(Response resp, int pageNumber, Object userData)
	{
		if(!growingList){// dont reset list in case of growing list
			Reset();
		}
        ErrorObject err = resp.getError();
        if (err.getErrorCode() != 0)
        {
            setStatus("Failed to load data. Error - " + err.getErrorCode() + ", " + err.getErrorMsg(), 3);
            return;
        }

        DAOInstanceData r_filterResult = (DAOInstanceData)resp.getRetObject();
        if(r_filterResult == null){
        	setStatus("Failed to load data.", 3);
        	return;
        }
        
        boolean isNextPage = (pageNumber > 1);
        boolean hasMore = false;
        
        // An optional post-processing method named in composite data can replace the result before
        // the rows are counted.
        if(filterActionMethod != null && filterActionMethod.length() > 0){
        	r_filterResult = FilterRequestLocal.FilterActionMethod(r_filterResult, filterActionMethod);
        }
        
        int rowCount = r_filterResult != null && r_filterResult.RecordList != null ? r_filterResult.RecordList.size() : 0;
        if(pageSize > 0 && rowCount > pageSize ){
        	rowCount = pageSize;
        	hasMore = true;
        }
        
        // An indexed list shows every returned row and ignores pageSize, even if hasMore was set
        // above. A result without rows keeps the count of 0.
        if(useIndexedList && rowCount > 0){ 
        	rowCount=r_filterResult.RecordList.size();
        }
        
        Vector dataVector = new Vector(rowCount);
        int cLen = _group.Fields.length;
        
        for(int i=0; i<rowCount; ++i)
        {
        	DAOInstanceData recObject = (DAOInstanceData) r_filterResult.RecordList.elementAt(i);
            
        	// Only the first row's column count is checked against the group fields. A mismatch
        	// aborts the load with an error status and shows nothing.
        	if(i == 0 && recObject.DataList.size() != cLen)
        	{
        		setStatus("Failed to load data.", 3);
                return;
        	}
        	
            // Each row gets one extra value at the end, with key "-1" holding the instance id,
            // which getValue("-1") reads.
            FieldValue[] recValue = new FieldValue[cLen + 1];
            
            for(int k=0; k<cLen; ++k)
            {
                DAOPropertyData daoDataProp = (DAOPropertyData) recObject.DataList.elementAt(k);
                DAOADTGroupProperty field = _group.Fields[k];

                String info = daoDataProp.Value;
                
                // Values of field types 7, 13 and 14 are passed through jsonStringToDateTicks
                // before display.
                if (7 == field.Type || 14 == field.Type || 13 == field.Type)
				{
                	info = Utilities.jsonStringToDateTicks(info);
				}
                
                recValue[k] = new FieldValue(daoDataProp.getUId(), info);
            }
            
            recValue[cLen] = new FieldValue("-1", Integer.toString(recObject.InstanceId));
              
            dataVector.addElement(recValue);
        }
        
        // Replaces the "Loading..." text, set when the request was sent, with the no-rows message.
        _devTableView.setEmptyString(norowmsg);
        _devTableView.show(dataVector, userData);
         
        this.pageNumber = pageNumber;
        
        _devTableView.setPageInfo(isNextPage, hasMore);
        
        setLoadCompleted();
      
  }
	
	/**
	 * Builds rows the same way as loadData, but without the page limit, the reset or the page
	 * info, and gives them to refreshListItemData.
	 */
	private void loadDataForItemRefresh(Response resp, int pageNumber, Object userData)
	{
        ErrorObject err = resp.getError();
        if (err.getErrorCode() != 0)
        {
            setStatus("Failed to load data. Error - " + err.getErrorCode() + ", " + err.getErrorMsg(), 3);
            return;
        }

        DAOInstanceData r_filterResult = (DAOInstanceData)resp.getRetObject();
        if(r_filterResult == null){
        	setStatus("Failed to load data.", 3);
        	return;
        }
        
        if(filterActionMethod != null && filterActionMethod.length() > 0){
        	r_filterResult = FilterRequestLocal.FilterActionMethod(r_filterResult, filterActionMethod);
        }
        
        int rowCount = r_filterResult != null && r_filterResult.RecordList != null ? r_filterResult.RecordList.size() : 0;
        
        if(useIndexedList && rowCount > 0){ 
        	rowCount=r_filterResult.RecordList.size();
        }
        
        Vector dataVector = new Vector(rowCount);
        int cLen = _group.Fields.length;
        
        for(int i=0; i<rowCount; ++i)
        {
        	DAOInstanceData recObject = (DAOInstanceData) r_filterResult.RecordList.elementAt(i);
            
        	if(i == 0 && recObject.DataList.size() != cLen)
        	{
        		setStatus("Failed to load data.", 3);
                return;
        	}
        	
            FieldValue[] recValue = new FieldValue[cLen + 1];
            
            for(int k=0; k<cLen; ++k)
            {
                DAOPropertyData daoDataProp = (DAOPropertyData) recObject.DataList.elementAt(k);
                DAOADTGroupProperty field = _group.Fields[k];

                String info = daoDataProp.Value;
                
                if (7 == field.Type || 14 == field.Type || 13 == field.Type)
				{
                	info = Utilities.jsonStringToDateTicks(info);
				}
                
                recValue[k] = new FieldValue(daoDataProp.getUId(), info);
            }
            
            recValue[cLen] = new FieldValue("-1", Integer.toString(recObject.InstanceId));
              
            dataVector.addElement(recValue);
        }
        
        _devTableView.refreshListItemData(dataVector, userData);
      
  	}

	@Override
	public void New()
	{
	}
	
	@Override
	public void Reset()
	{
		_devTableView.resetData();
	}
	
	/**
	 * Set false for a selected-row refresh and true for condition changes and full refreshes.
	 */
	public boolean allowScrollToSection= true;
	
	/**
	 * The index id is not used; the last request is sent again without clearing the list.
	 */
	public void getIndexData(String indexId){
		RunFilter(lastRunInfo, false);
		}

	/**
	 * "P" steps back one page and any other direction steps forward. Example: on page 1, "P" gives
	 * 0 and nothing is sent. Runs without page info, such as indexed ones, are not paged.
	 */
	public void onPage(String direction){

		int cPageNumber = pageNumber;

		if("P" == direction){
			cPageNumber--;
		}else{
			cPageNumber++;
		}

		if(cPageNumber <= 0) return;

		if(lastRunInfo == null || lastRunInfo.PageInfo == null) return;

		lastRunInfo.PageInfo.PageNumber = cPageNumber;

		RunFilter(lastRunInfo, false);
	}
	
	/**
	 * Loads one section range for an indexed list from the last request, which must exist, and
	 * clears its page info. HOURS labels are turned into hours: start "12a" becomes "0", "1p"
	 * becomes "13", and end "24p" stays "24". With refreshList set, the result goes to the item
	 * refresh handler.
	 */
	public void onSectionPage(String cStartText,String cEndText,boolean refreshList){
		
		lastRunInfo.PageInfo = null;
		String cStart = cStartText;
		String cEnd = cEndText;
		if(_indexed_list_id.equalsIgnoreCase("HOURS"))
		{
			String prefix = cStart.substring(cStart.length()-1);
			cStart = cStart.replace(cStart.substring(cStart.length()-1), "");
			if(cStart.equals("12")&&prefix.equals("a"))
			{
				cStart ="0";
			}
			else if(!cStart.equals("12")&&prefix.equals("p"))
			{
				cStart = String.valueOf(Integer.parseInt(cStart)+12);
			}
			prefix = cEnd.substring(cEnd.length()-1);
			cEnd = cEnd.replace(cEnd.substring(cEnd.length()-1), "");
			if(cEnd.equals("12")&&prefix.equals("a"))
			{
				cEnd ="0";
			}
			else if(!cEnd.equals("12")&&!cEnd.equals("24")&&prefix.equals("p"))
			{
				cEnd = String.valueOf(Integer.parseInt(cEnd)+12);
			}
		}
		String retSQL = Application.getTheOfflineHelper().getLocalSQL(lastRunInfo.FilterId);
		String sectionWhereSQL = Application.getTheOfflineHelper().getSectionWhereSQL(lastRunInfo.FilterId);
		sectionWhereSQL = Utilities.replace(sectionWhereSQL,"@X1",cStart);
		sectionWhereSQL = Utilities.replace(sectionWhereSQL,"@X2",cEnd);
		retSQL = Utilities.replace(retSQL,"[SW]",sectionWhereSQL);
		
		
		// End labels "23p" and "24p" both show as "11p" in the range text.
		String cd_endingPrefix = cEndText.equals("23p")||cEndText.equals("24p") ? "11p" : cEndText;
		Vector cookieValues = new Vector(2);
		cookieValues.addElement(retSQL);
		cookieValues.addElement(cStartText+","+cd_endingPrefix);

		int cPageNumber = 0;
		if (lastRunInfo.PageInfo != null)
		{
			cPageNumber = lastRunInfo.PageInfo.PageNumber;
		}
		Cookie cookie = new Cookie("EZREADER_RUN_FILTER", Integer.toString(cPageNumber), cookieValues, _layout.getEventId()); 
		if(refreshList){
			cookie.addExtra("ListItemRefresh", true);
		}
		RunFilterSQL(lastRunInfo, false,retSQL, cookie);
	}
	
	
	/**
	 * Reloads page 1 sorted by property id -1 in the given direction, with the last condition
	 * values or none.
	 */
	public void onSort(String columnKey, int type){
		DAOFilterSortInfo sortInfo = new DAOFilterSortInfo();

		sortInfo.PropertyId = -1;
		sortInfo.PropertyPath = null;

		sortInfo.Direction = type;
		sortInfo.Order = 1;

		LoadPage(1, lastRunInfo != null ? lastRunInfo.ConditionValues : null, sortInfo);
	}
	
	/**
	 * Keys other than "-1" are read as a field Id and turned into that field's UId; a key that
	 * matches no field is passed on unchanged. "-1" reads the instance id column.
	 */
	@Override
	public String getValue(String key)
	{
		if(!key.equals("-1"))
		{
			if(_group == null || _group.Fields == null)
				return null;
		
			for (int i = 0, n = _group.Fields.length; i < n; ++i)
			{
				if(key.equals(Integer.toString((_group.Fields[i]).Id)))
					{
						key = (_group.Fields[i]).getUId();
						break;
					}
			}
		}
		
		return _devTableView.getValue(key);
	}

	@Override
	public void setValue(String key, String value)
	{
	}
	
	public Object[] getValues()
	{
		return _devTableView.getValues();
	}
	
	public void refreshListRow()
	{
		_devTableView.refreshListRow();
	}
	
	public void setSelectedRowIndex(int index)
	{
		_devTableView.setSelectedRowIndex(index);
	}
	
	public void setSelectedListItem(View listItemView)
	{
		_devTableView.setSelectedListItem(listItemView);
	}
	
	/**
	 * The instance id is the "-1" column value parsed as an int; a value that is not a number
	 * throws.
	 */
	@Override
	protected DAOInstanceData getInstanceData(boolean allFields)
	{
		DAOInstanceData instanceData = new DAOInstanceData();

		instanceData.ObjectType = this.getObjectType();
		instanceData.InstanceId = Integer.parseInt(getValue("-1"));
        if(useCtxTZ)
            instanceData.UseCtxTZ = true;
		instanceData.DataList = getDataList(allFields);
		instanceData.RecordList = null;

		return instanceData;
	}

	/**
	 * Lists all fields or only the editable ones, reading each value by its UId.
	 */
	Vector getDataList(boolean allFields)
	{
		Vector daoPropertyList = new Vector();

		if(_group == null || _group.Fields == null)
			return daoPropertyList;

		for (int i = 0, n = _group.Fields.length; i < n; ++i)
		{
			DAOADTGroupProperty daoADTField = _group.Fields[i];
			if(allFields || daoADTField.Editable)
			{
				String infoValue = getValue(daoADTField.getUId());
				DAOPropertyData daoPropertyData = new DAOPropertyData(daoADTField.Id, daoADTField.Path, infoValue);
				daoPropertyList.addElement(daoPropertyData);
			}
		}

		return daoPropertyList;
	}
	
	/**
	 * Action -6 sends layout notify code 20 with the ListEventData property and its value, and
	 * only when a row id is present. Every other action goes to the base class. A non-numeric
	 * action throws.
	 */
	@Override
	public void notifyAction(String action)
	{
		int actionId = Integer.parseInt(action);
		if(actionId < 0)
		{
			switch(actionId)
			{
				case -6:
				{
					String value = (eventDataProp != null) ? getValue(eventDataProp) : null;
						
					if(getValue("-1")!=null)
					{
						_layoutCell.Notify(20, eventDataProp, value, null);
					}
					return;
				}
			}
		}
		
		super.notifyAction(action);
	}

	/**
	 * Action 8 reads the search contexts and picks one load. Action 41 opens the filter options,
	 * and 10008 rebuilds the date scroll header from the selected dates. All other actions go to
	 * the base class.
	 */
	@Override
	public void Invoke(Vector ctxList, int family, int action)
	{
		switch(action)
		{
			case 8:
			{
				// Reset first, so an instant search or an alternate filter from an earlier call
				// does not carry over.
				isInstantOn = false;
				alternateFilter = -1;
				int size = ctxList.size();
				String keyword = null;
				int filterId = -1;
				boolean isFreeSearch = false;
				Vector conditionValues = null;
				for(int i=0; i<size; ++i)
				{
					LayoutContext context = (LayoutContext) ctxList.elementAt(i);
					if(context._value != null)
                    {
						// Context -1 is a keyword for free-search lists and a filter id otherwise;
						// an empty value leaves the id at -1.
						if(-1 == context._contextPropId)
                        {
							if(freeSearch){
								keyword = context._value.toString();
							}else{
                                if(context._value.toString().length() > 0)
                                {
                            filterId = Integer.parseInt(context._value.toString());
                        }
							}
                    }
                		else if(501 == context._contextPropId && context._value != null){
                    	alternateFilter = Integer.parseInt(context._value.toString());
                    }
                    	else if(2001825 == context._contextPropId && context._value != null)
                    {
                    int enableInstantSearch = Integer.parseInt(context._value.toString());
                    if(enableInstantSearch == 1)
                    {
                    		isInstantOn  = true;
                    }
                    }
						else if(2106 == context._contextPropId)
						{
							conditionValues = (Vector)context._value;
                    }
						else if(2101 == context._contextPropId)
						{
								keyword = context._value.toString();
								isFreeSearch = true;
							}
						}
					}
				
				// Priority: a keyword from context 2101, then a condition vector from 2106, then a
				// free-search keyword, then the id. Load ignores the id when it is -1 and the
				// context filter is off.
				if(isFreeSearch)
				{
					Load(keyword);
				}
				else if(conditionValues != null)
				{
					Load(conditionValues);
				}
            	else if(freeSearch){
					Load(keyword);
            	}
            	else{
					Load(null, filterId);
				}
            
				break;
			}
			
			case 41:{
              showFilterOptions();
				break;
			}
            
            case 10008:{
              
              String cd_DateText = getCDValue("DateWithPrevNext",null);
              boolean cd_showScrollHeader = getCDValue("ShowHeaderScrolled",false);
              boolean cd_UseScrollViewHeader = getCDValue("UseScrollViewHeader",true);
              // Turning off the scroll view header also turns off the horizontal header, so the
              // selected label is shown as text instead.
              if(cd_UseScrollViewHeader == false){
                cd_showScrollHeader = cd_UseScrollViewHeader;
              }
              int listSize = ctxList.size();
              String[] selDates = new String[1];
              ArrayList<String> selDatesData = new ArrayList<String>();
              // Every non-null context value becomes a query argument for the date SQL.
              for(int i=0; i<listSize; ++i)
              {
                LayoutContext context = (LayoutContext) ctxList.elementAt(i);
                if(context._value != null)
                {
                  selDatesData.add(context._value.toString());
                }
              }  
                 selDates = selDatesData.toArray(selDates);
                getIdOfDisplayDate(cd_DateText,selDates);
                if(cd_showScrollHeader)
                {
                  _devComposite.AddHorScrollHeader();
                }
                else
                {
                  _devComposite.SetScrollHdrText(getscrollHeaderVectorData());
                }
              break;
          }
            

			
		default :
			super.Invoke(ctxList, family, action);
			break;
				
		}
	}
	
	/**
	 * Fetches and stores the device view again before asking it to show the filter options.
	 */
	void showFilterOptions()
	{
	    _devTableView = (IDevTableView)getDevComposite();
	    _devTableView.showFilterOptions();
	}
    public boolean getIsInCall()
	{
		return _isInCall;
	}
    
	/**
	 * Routes results by cookie. "server update" cookies stop here. EZREADER_RUN_FILTER results go
	 * to loadData, or to loadDataForItemRefresh when the ListItemRefresh extra is true. The first
	 * context is read as the page number and the second is passed on as user data.
	 */
	@Override
	public void Notify(ExecutionContext exCtx, Response resp)
	{
		Cookie cookie = (Cookie)exCtx.getCookie();

		if(null != cookie.getExtra("server update"))
		{
			Integer.parseInt(cookie.getContext1());//result of server update
			return;
		}
		
		if((cookie.getExtra("ListItemRefresh") == null) && (cookie.getMethod().equals("EZREADER_RUN_FILTER")))
		{
            _isInCall = false;
			loadData(resp, Integer.parseInt(cookie.getContext1()), cookie.getContext2());
		}
		if((cookie.getExtra("ListItemRefresh") != null && cookie.getExtra("ListItemRefresh").equals(true)) && (cookie.getMethod().equals("EZREADER_RUN_FILTER")))
		{
            _isInCall = false;
			loadDataForItemRefresh(resp, Integer.parseInt(cookie.getContext1()), cookie.getContext2());
		}
	}
	
	/**
	 * The last date header result built by getIdOfDisplayDate.
	 */
	public DAOInstanceData filterResult;
	/**
	 * Writes the current date id into the given conditions, changing that vector, then lets the
	 * store reorder them and rewrite the SQL with the query info. It then binds them as string
	 * arguments and builds the header.
	 */
	public void getIdOfDisplayDate(String tvsql,FilterConditionQuery conditionQueryInfo[],Vector conditionValues)
	{
		conditionValues = StoreMgr.FilterResultStore.reOrderConditionalValues(updateConditionList(conditionValues));
		tvsql = StoreMgr.FilterResultStore.updateSqlWithQueryInfo(conditionValues, tvsql, conditionQueryInfo);
		Vector cVec = Application.getTheOfflineHelper().conditionValuesToVector(conditionValues);
        String[] recList = (String[]) cVec.toArray(new String[cVec.size()]);
		
		getIdOfDisplayDate(tvsql,recList);
	}
	
	public DAOInstanceData getScrollHeaderDates(String tvsql,String[] recList)
	{
		DAOInstanceData filterResult = new DAOInstanceData();
		filterResult.RecordList = new Vector();
	   try
		{
			int utcoffset = Utilities.getEventTimeZoneOffset(_layout.getEventId());
			utcoffset = utcoffset/1000;
			String newsqlString = "";
			IDevStore theDevStore = StoreMgr.getDevStore(_layout.getEventId());
			if(StoreMgr.getGlobalConfig(_layout.getEventId()).GetMCUseDeviceTZ() == 1)
			{
				if(!getCDValue("ADVSEARCH",false))
					tvsql = getCDValue("AgendaScrollDates",null);

                   
			if(tvsql != null && !tvsql.isEmpty()){
				filterResult  = theDevStore.getRowsForRawSQL(tvsql, recList);
				if(filterResult.RecordList.size() > 0)
					{
	        	for(int i=0; i<filterResult.RecordList.size(); ++i)
					{
						
        				DAOInstanceData recObject = (DAOInstanceData) filterResult.RecordList.elementAt(i);
                    
                    	DAOPropertyData daoDataProp = (DAOPropertyData) recObject.DataList.elementAt(0);
						Long utcMili = Long.parseLong(daoDataProp.Value)*1000;
						String dateHeader = ADDComposite.DateTimeToString(utcMili.toString(),14, true, _layout.getEventId());
						String utctimeStamps = "/Date("+utcMili.toString()+")/";
						((DAOPropertyData) recObject.DataList.elementAt(0)).Value = utctimeStamps;
						((DAOPropertyData) recObject.DataList.elementAt(1)).Value = dateHeader;
						((DAOPropertyData) recObject.DataList.elementAt(2)).Value = dateHeader;
					}
                	}
					
					
				}
			}
			else
			{
				newsqlString= tvsql.replace("@tzoffset", String.valueOf(utcoffset));
				 filterResult  = theDevStore.getRowsForRawSQL(newsqlString, recList);
			}
		}
		catch(Exception ex)
		{
			RenvoliaException.InnerException(ex);
		}
		
		return filterResult;
	}
	
	/**
	 * Rebuilds the header and resets the id to "-1". Column 0 is the id, column 2 the label,
	 * column 3 a today flag and an optional column 4 a preselect flag. A preselected row wins, the
	 * last one if there are several; before any preselected row, a today row is taken; otherwise
	 * the first row. Example: rows A, today B and preselected C pick C; without C, B.
	 */
	public void getIdOfDisplayDate(String tvsql,String[] recList)
	{
		 _scrollHeaderVector = new Vector();
		 _indexIdValue = "-1";
	   try
		{
			DAOInstanceData r_filterResult = getScrollHeaderDates(tvsql, recList);
			
			 ScrollHeader selectedObj = null;
			 int dateSelected = 0;
			filterResult = r_filterResult;
	
        if(filterResult.RecordList.size() > 0){
            

            for(int i=0; i<filterResult.RecordList.size(); ++i)
            {
            	DAOInstanceData recObject = (DAOInstanceData) filterResult.RecordList.elementAt(i);
            	
            	String currentDateId = "0";
            	DAOPropertyData daoDataPropIsToday = (DAOPropertyData) recObject.DataList.elementAt(3); 
            	DAOPropertyData daoDataProp = (DAOPropertyData) recObject.DataList.firstElement();
            	DAOPropertyData labelProp = (DAOPropertyData) recObject.DataList.elementAt(2);
            	String label = ""; 
            	
            	label = labelProp.Value;
            	if(recObject.DataList.size() >= 5){
            		DAOPropertyData preselectedProp = (DAOPropertyData) recObject.DataList.elementAt(4);
            		currentDateId = preselectedProp.Value;
            	}
            	ScrollHeader hObj =  new ScrollHeader(label,daoDataProp.Value, false, currentDateId.equals("1"));
            	if(currentDateId.equals("1")){
            		dateSelected++;
            		selectedObj = hObj;
            	}else{
            		if(dateSelected == 0){
            			if(daoDataPropIsToday.Value.equals("1")){
                            selectedObj = hObj;
                        }
                    }
            		}
            	_scrollHeaderVector.add(hObj);
                }
            // When rows are present, one entry is always chosen, and its id becomes _indexIdValue.
            if(selectedObj == null){
            	selectedObj = (ScrollHeader)_scrollHeaderVector.elementAt(0);
            }
            if(selectedObj!=null){
            	selectedObj.isSelected = true;
            	_indexIdValue = selectedObj.dateId;
            }
        }
            }
            catch(Exception ex)
            {
            RenvoliaException.InnerException(ex);
            }
        }
	
	/**
	 * Turns on date id use for later loads and returns the selected label, also syncing
	 * _indexIdValue; returns "" when nothing is selected.
	 */
	public String getscrollHeaderVectorData()
	{
		cd_ShowHeaderScrolled = true;
		String displayDate = "";
		Vector res = getscrollHeaderData();
		for(int i=0;i<res.size();i++){
			ScrollHeader obj = (ScrollHeader)res.elementAt(i);
			if(obj.isSelected == true){
				displayDate = obj.displayDate;
				 _indexIdValue  = obj.dateId;
				break;
			}
		}
		return displayDate;
	}
	
	/**
	 * Turns on date id use only when ShowHeaderScrolled is set, and returns the live vector.
	 */
	public Vector getscrollHeaderVector()
	{
		Vector res = new Vector();
		if(showScrollheader){
			cd_ShowHeaderScrolled = true;
		}
		res = getscrollHeaderData();
		return res;
	}
	
    /**
     * Index of the selected entry, or -1 when none is selected.
     */
    public int getSelectedDateIndex(){
      int index = -1;
      Vector res = getscrollHeaderData();
      for(int i=0;i<res.size();i++){
        ScrollHeader obj = (ScrollHeader)res.elementAt(i);
        if(obj.isSelected == true){
          index = i;
          break;
        }
      }
      return index;
    }
    
	/**
	 * 1 moves the selection forward and -1 moves it back, both wrapping around; 0 or any other
	 * value returns "". Example: with three entries and index 2 selected, 1 selects index 0. With
	 * nothing selected, the last label (forward) or the first label (back) is returned, and the
	 * selection and id are left alone.
	 */
	public String doPrevNextOfDate(int doWhat)
	{
		Vector res = getscrollHeaderData();
		String datetext = "";
		if(doWhat == 0)
			return datetext;
		
		if(doWhat == 1)
		{
			  for(int i=0;i<res.size();i++){
				ScrollHeader obj = (ScrollHeader)res.elementAt(i);
				if(obj.isSelected == true){
					obj.isSelected = false;
					i++;
					if(i==res.size()){
						i=0;
					}
					obj = (ScrollHeader)res.elementAt(i);
					obj.isSelected = true;
					datetext = obj.displayDate;
					_indexIdValue = obj.dateId;
					break;
				}
				
			 }
			  if(datetext == ""){
				  datetext = ((ScrollHeader)res.lastElement()).displayDate;
			  }
			  
		}
	else if(doWhat == -1)
		{
		for(int i=res.size()-1;i>=0;i--){
			ScrollHeader obj = (ScrollHeader)res.elementAt(i);
			if(obj.isSelected == true){
				obj.isSelected = false;
				i--;
				if(i <= -1){
					i=res.size() - 1;
				}
				obj = (ScrollHeader)res.elementAt(i);
				obj.isSelected = true;
				datetext = obj.displayDate;
				_indexIdValue = obj.dateId;
				break;
			}
		}
		  if(datetext == ""){
			  datetext = ((ScrollHeader)res.firstElement()).displayDate;
		  }
		
		}
		_scrollHeaderVector = res;
		return datetext;
	}
	
	/**
	 * Moves the selection to position and updates the date id when the two differ. Returns false
	 * when the selection is already there or nothing is selected. position must be a valid index.
	 */
	public boolean shouldDoPrevNextOfDate(int position){
		Vector res = getscrollHeaderData();
		boolean changed = false;
		for(int i=0;i<res.size();i++){
			ScrollHeader obj = (ScrollHeader)res.elementAt(i);
			if(obj.isSelected == true){
				if(i != position){
	                obj.isSelected = false;
					_indexIdValue = ((ScrollHeader)res.elementAt(position)).dateId;
					((ScrollHeader)res.elementAt(position)).isSelected = true;
	                changed = true;
				}
				break;
			}
		}
		
		return changed;
}

	@Override
	public void Load2(Cookie cookie, String value)
	{
	}
}
