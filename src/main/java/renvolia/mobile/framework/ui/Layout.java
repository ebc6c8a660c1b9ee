package renvolia.mobile.framework.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import renvolia.mobile.app.ADDApp;
import renvolia.mobile.app.ui.ADDTourGuideActivity;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.ConstantString;
import renvolia.mobile.framework.FilterRequestLocal;
import renvolia.mobile.framework.ICallBack;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.Utilities;
import renvolia.mobile.framework.serialization.DAOADTComposite;
import renvolia.mobile.framework.serialization.DAOADTGroup;
import renvolia.mobile.framework.serialization.DAOADTMenu;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOLayout;
import renvolia.mobile.framework.serialization.DAOPropertyData;

import java.util.Iterator;
import java.util.Vector;

 public class Layout
{
        private Vector _layoutCells = new Vector();

		private Vector _visibleMulCompType                  = new Vector();

        private boolean          _isMaster                 = false;
        private boolean          _lookForDirtyComposites   = true;
        
        //if the composite key is defined.
        private boolean          _hasConditionalComp        = false;
        private boolean          _canShowWatermark          = false;
        
        
        public void  setMaster()
        {
                _isMaster = true;
        }
        
        
        public boolean getShowWatermark()
        {
        	return _canShowWatermark;
        }
       
        
        public void setShowWatermark()
        {
        	_canShowWatermark = true;
        }

        private int _eventId;
        
        public int  getId()
        {
                return _daoLayout.Id;
        }
        
        public int  getSecurityLevel()
        {
                return _daoLayout.SecurityLevel;
        }
        
        
        public String getModifiedAt()
        {
                return _daoLayout.modifiedAt;
        }
        
        public int getEventId()
        {
        	return _eventId;
        }
        
        
        /**
         * Gets the number of entries in _visibleMulCompType
         */
	    public int get_visibleMulCompTypeCounts() {
			return _visibleMulCompType.size();
		}
        
        
        LayoutCell getLayoutCell( int iCell )
        {
                
                // An index past the last cell returns null rather than throwing. A negative index
                // is not guarded.
                if ( iCell < _layoutCells.size() )
                {
                        return (LayoutCell)_layoutCells.elementAt( iCell );
                }//if - we have a composite at this index.
                else
                {
                        return null;
                }//else - we don't know what this request is all about.
        }//getLayoutCell
        
        
        public Vector getLayoutCells()
        {
                
            return _layoutCells;
        }
        
        /* keeps a list of composite type which holds multiple number of composites
         * like tableview, gridview and menus
         * assuming that the position of the arraylist and the cell on ui is same order.
         */
        public void addVisibleMulCompType(DAOADTComposite composite)
        {
        	if (composite == null)
        		return;
        	
        	// Types 2, 14 and 1 are always counted. Type 4 is counted only when its menu style is
        	// 3. The count drives the scroll-to-top check in LoadCompleted.
        	if (composite.Composite.CompositeType == 2)
        	{
        		_visibleMulCompType.add(composite.Composite.CompositeType);
        	}
        	else if (composite.Composite.CompositeType == 14)
        	{
        		_visibleMulCompType.add(composite.Composite.CompositeType);
        	}
        	else if (composite.Composite.CompositeType == 1)
        	{
        		_visibleMulCompType.add(composite.Composite.CompositeType);
        	}
        	else if (composite.Composite.CompositeType == 4)
        	{
        		// For type 4, Meta is cast to DAOADTMenu, so a type 4 composite must carry menu
        		// metadata here.
        		if (((DAOADTMenu)composite.Meta).Menu.Style == 3)
        			_visibleMulCompType.add(composite.Composite.CompositeType);
        	}

        }
        
        
        public DAOLayout getDAOLayout()
        {
                
                return _daoLayout;
        }
        
    /**
     * @return the composites
     */
    public DAOADTComposite[] get_composite() {
		return _composite;
	}
        

        public void                                createContainer(ICallBack callBack)
        {
        		// The container is created with this layout and the callback attached. The footer
        		// comes from the master event's global config.
        		_devContainer = Application.getTheApp().GetDeviceFactory().GetContainer( -1, -1, ConstantString.STR_APP_TITLE, "header.png", -1,
        				StoreMgr.getGlobalConfig(Application.getMasterEventId()).GetAppfooter(), null, callBack, this);

        }//createContainer
        
        private String GetLayoutName(String name)
        {
    		// Layouts of type 1 take their title from the event's app name instead of the stored
    		// name. Either result then goes through the event's composite string lookup.
    		if(getDAOLayout().LayoutType == 1)
    			name = Application.eventAppName(_eventId);

        	name = Application.getTheEL(_eventId).GetCompositeString(name);

            return name;
        }
        
        public void                           createContainer2()
        {
        	LayoutCell                          cell   = null;
        	
        	// create2 must run before the title is set and the visible cells create their
        	// composites in it.
        	_devContainer.create2();
        	String sTitle = GetLayoutName(_daoLayout.Name);
        	_devContainer.setTitle(sTitle);
        	int size = _layoutCells.size();        	
        	for (int i=0; i<size; i++)
        	{
        		cell = (LayoutCell)_layoutCells.elementAt(i);              
        		if (1 == cell._daoLSCell.Visible)
        		{
        			cell.createDevComposite( getContainer() );
        		}//if - we can display it.
        	}
        }//createContainer2
        
        private DAOADTComposite[]          _composite;        
        private DAOLayout                   _daoLayout;
        private IDevContainer             _devContainer;
        
        //called on a master layout.  Used to change to the active layout.
        public Layout                                     Clone() throws RenvoliaException
        {
                Layout                     clone = null;
                LayoutCell                      cell  = null;
                LayoutCell                       clonedCell = null;
                
                if ( !_isMaster )
                {
                        throw new RenvoliaException( renvolia.mobile.framework.Error.ERROR_INVALIDMASTER, "Invalid master layout." );
                }//if - this is not a master layout.
                
                clone = new Layout();
                int size = _layoutCells.size();
                for ( int i=0; i<size; i++ )
                {
                        cell = (LayoutCell)_layoutCells.elementAt( i );
                        // Each cell is cloned with the new layout as its owner. The DAO, the
                        // composite array and the multi-composite type list are shared by
                        // reference with the master, not copied. The container is not carried over
                        // and is created later through createContainer.
                        clonedCell = cell.Clone( clone );
                        clone._layoutCells.addElement( clonedCell );
                }//for - clones each cell.
                
                clone._daoLayout              = _daoLayout;
                clone._eventId                = _eventId;
                clone._visibleMulCompType        = _visibleMulCompType;
                clone._composite = _composite;
                
                return clone;
        }//Clone


        public                                    Layout()
        {

        }

        public                                    Layout( DAOLayout daoLayout, DAOADTComposite[] composite
        		                                         , int eventId )
        {
                int                         skipBannerAdId = -1;
            	
                _daoLayout        = daoLayout;
                _eventId = eventId;
                _composite = composite;
                // The composite array holds one entry per visible static cell, not per static
                // cell, so j below counts only visible cells while i walks every static cell.
                int size = _daoLayout.StaticCells.length;
                
                //on layouts listed in global config 2232 the cell of composite type 18 is skipped
                String layoutids = StoreMgr.getGlobalConfig(_eventId).GetValue("2232");
                String[] layouts = Utilities.split_Str(layoutids, ",");
                
                // Global config 2232 is a comma-separated list of layout ids. When this layout's
                // id is listed, the first cell of composite type 18 is marked for skipping.
                for(int i=0 ;i< layouts.length;i++)
                {
                	if(layouts[i].equalsIgnoreCase(String.valueOf(_daoLayout.Id)))
                	{
                		for(int j =0 ; j< _daoLayout.StaticCells.length;j++)
                		{
                			if(_daoLayout.StaticCells[j].CompositeType == 18)
                			{
                				skipBannerAdId = j; 
                				break;
                			}
                		}
                		break;
                	}
                }
                
              //if there is banner ad and when ad is off
                if(StoreMgr.getGlobalConfig(_eventId).GetValue("2360").equalsIgnoreCase("0") && (Application.getTheAM(eventId).hasAds() <= 0 || Application.getTheAM(eventId).hasAds() == -1)) 
                {
		            for( int iCheckBannerAd = 0 ; iCheckBannerAd < size; iCheckBannerAd++ )
		            {
		                if (_daoLayout.StaticCells[iCheckBannerAd].CompositeType == 18)
		                {
		                    skipBannerAdId = iCheckBannerAd;
		                    break;
		                } 
		            }
                } 


                // A skipped visible cell still advances j. This keeps composite[j] paired with its
                // own static cell for every later cell.
                int j = 0;
                for( int i = 0; i < size; i++ )
                {
                    if (_daoLayout.StaticCells[i].Visible == 1)
                    {
                        if (skipBannerAdId != i)
                        	addVisibleMulCompType(composite[j]);
                        
                        j++;
                    }
                    
                }
                
                // This loop uses the same skip test as the loop above, so no LayoutCell is ever
                // created for the skipped banner cell.
                j = 0;
                for( int i = 0; i < size; i++ )
                {
                    if (_daoLayout.StaticCells[i].Visible == 1)
                    {
                        if (skipBannerAdId != i)
                        	_layoutCells.addElement( new LayoutCell( this, _daoLayout.StaticCells[i], composite[j]) );
                        j++;
                    }
                    
                }
        }
        
        public IDevContainer                getContainer()
        {
                return _devContainer;
        }
        
        int bannerHt = 0;
        int adsHt = 0;
        public void setLastHeight(int height, int whichone)
        {
        	if (whichone == 1)
        		this.bannerHt = height;
        	else
        		this.adsHt = height;
        }
        
        public int getLastHeight(int whichone)
        {
        	// whichone 1 selects the banner height and any other value selects the ads height.
        	// Until a positive height is recorded, the default is 25, or 60 when the image mode is
        	// 1.
        	int defHeight = 25;

        	if (Application.getTheApp().GetDeviceFactory().GetUtil().getImageMode() == 1)
        		defHeight = 60;
        	if (whichone == 1)
        	{
        		if (this.bannerHt > 0)
        			return this.bannerHt;
        		else
        			return defHeight;
        	}
        	else
        	{
        		if (this.adsHt > 0)
        			return this.adsHt;
        		else
        			return defHeight;
        	}
        }
       
        //check if Layout contains a given Composite - incl. menu style, no-op for other types
        public boolean HasType(int compositeType, int style)
        {
        	int nLayoutCells = _layoutCells.size();
        	for (int i = 0; i < nLayoutCells; ++i)
        	{
              // Scanning stops at the first cell whose condition failed. Cells after it are never
              // checked, even if they match.
              if (!_conditionEvaluations[i]) break; //don't evaluate further conditions
              LayoutCell c = (LayoutCell)_layoutCells.elementAt(i);
              if (c.getComposite().getCompositeType() == compositeType){
                if (style == -1) return true;
                // A style other than -1 can only match a menu (type 4). For other types a style
                // match is skipped, and scanning continues.
                if (compositeType != 4) continue;
                Menu m = (Menu)c.getComposite();  
                if(style == m.getMenuStyle()) return true;
              }
        	}
        	return false;
            
        }
        

        

        DAOInstanceData _filterData;
        
        
        /**
         * Does the following to produce DAOInstanceData for this layout upon which CompositeKey expression will be executed later on
         * 1. check into the layout's properties dao to get the filterid and instance prop id. (these are the contextId for this layout)
         * 2. against this filterid, find the sql+params - also fetch the filter DAOADTGroup from cadt table).
         * 3. execute the filter SQL against localstore.
         * 
         * @param lstContext - master layout's context list
         */
        void populateLayoutInstanceData( Vector lstContext)
        {
        	_filterData = null; //discard any previous filter data.
        	String []filterParams = null; //query filter params
        	DAOLayout daoLayout = getDAOLayout();
        	
        	//get the filterid and instance propid
        	int filterId = daoLayout.FilterId;
        	int filterInstancePropId = daoLayout.InstancePropId;
        	
        	
        	int ctxId = 0;
        	// ctxId stays 0 when there is no filter, no context list, or no context matching the
        	// instance property. The matching context's value must be a numeric string, or
        	// parseInt throws.
        	if(filterId > 0 && lstContext!= null)
        	{
        		for (Iterator it=lstContext.iterator(); it.hasNext(); )
        		{
        			LayoutContext context = (LayoutContext)it.next();
        			//find out the current contextId (as of where we are now) relative to filterInstanceId
        			if(context._contextPropId == filterInstancePropId)
        			{
        				ctxId = Integer.parseInt((String)context._value);
        				break;
        			}
        		}
        	}

        	String filterSQL = Application.getTheOfflineHelper().getLocalSQL(filterId);
        	// The filter always gets exactly one parameter, the context id as text, even when it
        	// is 0.
        	filterParams = new String[]{Integer.toString(ctxId)};
        	
        	if(filterSQL != null)
        	{
        		DAOADTGroup filterGroup = Application.getTheOfflineHelper().getGroup(
        				filterId);
        		
        		// The stored filter SQL may omit its leading keyword. For example, "cId from T"
        		// becomes "select cId from T".
        		if (!filterSQL.toLowerCase().startsWith("select"))
        			filterSQL = "select " + filterSQL;

        		//execute filterSQL against Filter/Local store
        		_filterData = StoreMgr.FilterResultStore.GetRowsForRawLocalSQL( filterSQL, filterParams, filterGroup, getEventId() );
        	}
        }
        
        boolean evaluateCompositeKey(String key)
        {
        	// A null key always shows the cell and does not mark the layout as conditional.
        	if(key == null) return true;  //if undefined key, then consider its ok to show the composite
        	
        	//register in layout the fact that we have conditional composite.
        	hasConditionalComp(true);
        	
        	return Composite.evalExpression(key, _filterData, null);
        	
        	
        } //evaluateCompositeKey

        /**
         * Checks if layout has advanced search option
         * @return true when layout contains a table view showing advanced search
         */
        boolean hasAdvancedSearch()
        {

            int nLayoutCells = _layoutCells.size();
            
        	for (int i = 0; i < nLayoutCells; ++i)
        	{
                // As in HasType, the search ends at the first cell whose condition evaluated
                // false.
                if (!_conditionEvaluations[i]) break; //don't evaluate further conditions

                LayoutCell c = (LayoutCell)_layoutCells.elementAt(i);
                
                //look for advanced search only in table views.
                if (c.getComposite().getCompositeType() == 1)
                {
                	TableView table = (TableView)c.getComposite();
                	if(table.showAdvancedSearch())
                		return true;
                }
        	
        	}
        	return false;
        }
        
        /*
         * This is to check if there are any guides in the database 
         * and there by showing the Guide button based on it 
         */
        boolean hasshowGuide()
        {
        	try {
	            // Both the event store and the layout id come from the active layout, not from
	            // this instance. Any failure counts as having no guides.
	            int guideCount = StoreMgr.getDevStore(Application.getTheLM().getActiveLayout().getEventId())
	            	.getRowsForRawSQL("Select cContent From TourGuide Where ClayoutId = ? AND cIsVisible = 1", new String[]{Integer.toString(Application.getTheLM().getActiveLayout().getId())}).RecordList.size();
	            
	            if(guideCount > 0)
	            	return true;
	            else
	            	return false;
	            
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} 
        }
        
        /** This is check to see for a layout if a guide is already visited or not 
         * If a guide is already visited then we need not show a pop up that a guide for this layout exists
         */
        public boolean layoutGuideVisited(){
        	try {
        		//We need to query guide audit records against master event store
        		return StoreMgr.getDevStore(Application.getMasterEventId())
        			.getRowsForRawSQL("Select cId From TourGuideAudit WHERE cAttendeeId = @ctx AND cLayoutId = ?", new String[]{Integer.toString(Application.getTheLM().getActiveLayout().getId())}).RecordList.size() > 0;
        	} catch (Exception e){
        		e.printStackTrace();
        		return false;
        	}
        }
        
        Boolean[] _conditionEvaluations;
        Boolean _isLoadCompleted;

        public void                           Show(Vector lstContext )
        {
            LayoutCell                             cell   = null;
            
            //evaluate for each composite
            int size = _layoutCells.size();
        	// This array is rebuilt on every Show and is indexed the same as _layoutCells.
        	// HasType, hasAdvancedSearch and LoadCompleted read it, so they give results only
        	// after Show has run.
        	_conditionEvaluations = new Boolean[size];

        	for (int i=0; i<size; i++)
            {
                cell = (LayoutCell)_layoutCells.elementAt(i);
                
                // The key is evaluated against _filterData, so populateLayoutInstanceData must run
                // before Show. Evaluating a non-null key also marks the layout as having
                // conditional composites.
                _conditionEvaluations[i] = evaluateCompositeKey(cell._daoLSCell.ConditionKey);
                
              if ( 1 == ((LayoutCell)_layoutCells.elementAt(i))._daoLSCell.Visible )
              {
            	  if( _conditionEvaluations[i])
            	  {
            		  ((LayoutCell)_layoutCells.elementAt(i)).Render(lstContext);            	  
            	  }
              }//if - we can display it.
            }//for - each cell in the layout.  
            
            // The layout stack is updated before the container is shown.
            Application.getTheLM().manageStackForShow();
        	_devContainer.show();
            
            // The home button is shown on non-home layouts other than 12003347, 12001154 and
            // 12001155. It is hidden when the active layout is the master event's home layout.
            if (( 12003347 != getId() && Application.getTheLM().getActiveLayout().getId() != Application.getHomeLayoutId( Application.getMasterEventId() )))
            {
            	if( 12001154 != getId() && 12001155 != getId() )
            	{
            		_devContainer.showHome( true );
            	}
            }
            else if ( Application.getTheLM().getActiveLayout().getId() == Application.getHomeLayoutId(Application.getMasterEventId()))
            {
                _devContainer.showHome( false );
            }
            
            // The sync control is enabled only while no sync is running.
            _devContainer.showSync(!Application.getTheVM().isSyncInProgress());
            
            
            //show the advanced search icon if the layout contains the advanced search option
            boolean advancedsearch = hasAdvancedSearch();
            if (advancedsearch)
            	_devContainer.showAdvancedSearch(advancedsearch);
            
            //Guides
            boolean guidesexist = hasshowGuide();
            if (guidesexist)
            	_devContainer.showGuide(guidesexist);
            
            
            
            //show Slide menu if needed
            _devContainer.showSlideMenu(true);
            
            
            //this is to notify all the composites to let them know that container is in place
            Notify( 8, -1, lstContext, "", "", "" );
            
            //Push Notification
            int actionId = -1;
            String actionData1 = "";
            String actionData2 = "";
            String actionData3 = "";
            
			// Config 102 for this event flags a received push notification. It is reset to "0"
			// before the filter runs, so a failure below does not make it retry on the next Show.
			String pnReceived= Application.getTheConfigMgr().getValue(102, _eventId);
			if ( (pnReceived !=null) && pnReceived.equalsIgnoreCase("1"))
			{
				if (Application.getTheLM().getActiveLayout().getId() == Application.getHomeLayoutId( Application.getMasterEventId() ))
				{
					try {
						Application.getTheConfigMgr().setValue(102, "0", _eventId);
						Vector params = new Vector();
						//get push notification by push notification dprop id
						DAOInstanceData pushnotifDataSet = FilterRequestLocal.RunFilter(12007304, params, _eventId);
						
						//check if any push notification is there 
						if(pushnotifDataSet.RecordList != null && pushnotifDataSet.RecordList.size() > 0 )
						{
							//get the first record from the result set
							DAOInstanceData instancedata =  (DAOInstanceData)pushnotifDataSet.RecordList.elementAt(0);
							
							//check if there is data for this instance data
							if(instancedata.DataList != null && instancedata.DataList.size() > 0)
							{
								//check if is msg received 
								DAOPropertyData prop = (DAOPropertyData) instancedata.DataList.elementAt(0)	;
								
								//prop.Value should be either 0 or 1 , means not receive or receive
								if(Integer.parseInt(prop.Value) == 1)
								{
									Application.getTheLM().Load(12003276 , null, _eventId); 										
								}
								
								
							}
						}	
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
			}
            
        	/*********** THIS IS CODE WHEN CUSTOM INTENT DATA IS FILLED IN SHARED PREFERENCE ,WHEN APP THROWS NO CONNECTION ERROR *******/
		    SharedPreferences sp = ADDApp.getTheApp().getActivity().getSharedPreferences(ADDApp.getTheApp().getActivity().getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
			// The stored value is read as four "_"-separated parts: action id, then three data
			// fields. The action id and the second data field must be numeric.
			String Id=sp.getString(ConstantString.Misc.SELECTED_PN, null);
			String[] IdValue=null; 
			if(Id!=null && Id.length()>0  )
			{
			    if(Application.getTheLM().getActiveLayout().getId() == Application.getHomeLayoutId( Application.getMasterEventId())){
			    	if(!Application.getTheApp().isConnected().isConnected()){
			    		Application.getTheApp().GetDeviceFactory().GetConfirmation().showDialog
			    		("Unable to connect to the server. Please try again when there is network coverage.",
			    		6, null);
			    		// Without a connection, Show returns here. The stored value is kept so the
			    		// next Show on the home layout tries again, and the tray intent and guide
			    		// handling below are skipped for this call.
			    		return;
			    		
			    	}
			    	else
			    	{
			    		// The stored value is removed before it is acted on, so a failing load
			    		// does not repeat on later Shows.
			    		sp.edit().remove(ConstantString.Misc.SELECTED_PN).commit();
			    		IdValue=Id.split("_");
			    		actionId=Integer.parseInt(IdValue[0]);
			    		actionData1=IdValue[1];
			    		actionData2=IdValue[2];
			    		actionData3=IdValue[3];
			    		// Action 23016 opens a different layout with different context depending
			    		// on whether this is an event app or a master login is skipped. Action
			    		// 23007 is handled only in the event app or skip-master-login case.
			    		if(!Application.isEventApp() && !Application.getSkipMasterLogin())
			    		{
				    		if(actionId==23016)
				    		{
				        		try { 
				        		    final Vector masterParams = new Vector();
				        		    
				        			masterParams.add(PubSubManager.createLayoutContext(-1, 2101, actionData3+"_"+actionData2, -1, Integer.toString(12003291), -1));
				        		    Application.getTheLM().Load(12003291, masterParams, Integer.parseInt(actionData2));
								
				        		} catch(Exception e) {
				        			e.printStackTrace();
				        		}
				    		}
			    		}
			    		else
			    		{
				    		if(actionId==23016)
				    		{
					        	try { 
					        		 Vector contextLst = new Vector();
					        		contextLst.add(PubSubManager.createLayoutContext(-1 , 2301501, actionData1, -1, Integer.toString(12003292), -1));
					        		 
					        		Application.getTheLM().Load(12003292, contextLst, Integer.parseInt(actionData2));
								
					        	} catch(Exception e) {
					        		e.printStackTrace();
					        	}
						
				    		}
				    		
				    		if(actionId==23007)
				    		{
					        	try { 
					        		
					        		 Vector contextLst = new Vector();
					        		 
					        		 contextLst.add(PubSubManager.createLayoutContext(-1 , 2300601, actionData1, -1, Integer.toString(12000595), -1));
								
					        		Application.getTheLM().Load(12000595, contextLst, Integer.parseInt(actionData2));
								
					        	} catch(Exception e) {
					        		e.printStackTrace();
					        	}
						
				    		}	
			    		}
			    	}
			    }
			}
		   
			 
		   /*************PUSHNOTIFICATION DATA FROM TRAY *************/
			String customIntent = sp.getString("CustomIntentData", null); 
			if(Application.isEventApp() && (customIntent != null && customIntent.length() > 0))
		    {
				// The tray intent must contain "action/" followed by "/"-separated parts. Part 0
				// is read as an event id (non-event app only), part 1 as the action and part 2 as
				// a numeric id. A string without "action/" makes index 1 throw.
				String[] pushnotifintent = customIntent.split("action/");
				String[] ids = pushnotifintent[1].split("/");
				// In an event app the intent is kept until no login is needed for this event, then
				// removed before loading.
				if (!Application.shouldLogin(_eventId))
				{
					//removing from shareprefernces 
					sp.edit().remove("CustomIntentData").commit();
	
					Vector contextLst = new Vector();
					
					if(Integer.parseInt(ids[1].trim()) == 23009)
					{
						contextLst.add(PubSubManager.createLayoutContext(1, 2300801 , Integer.valueOf(Integer.parseInt(ids[2].trim())), 2300801, Integer.toString(12000839) , -1));			
						try {
							Application.getTheLM().Load(12000839 , contextLst, _eventId);
						} catch (RenvoliaException e) {
							// A load failure here is rethrown unchecked, so it leaves Show.
							throw new RuntimeException(e);
						}						
					}
					else if(Integer.parseInt(ids[1].trim()) == 12000206)
					{
						contextLst.add(PubSubManager.createLayoutContext(0, 1200020501 , Integer.valueOf(Integer.parseInt(ids[2].trim())), 1200020501 , Integer.toString(12002115),-1));
						try {
							Application.getTheLM().Load(12002115, contextLst, _eventId);
						} catch (RenvoliaException e) {
							throw new RuntimeException(e);
						}
						
					}				
			    }
		    }
			else if(!Application.isEventApp() && customIntent != null && customIntent.length() > 0)
			{
				String[] pushnotifintent = customIntent.split("action/");
				String[] ids = pushnotifintent[1].split("/");
				int eventId = Integer.parseInt(ids[0].trim());//get the event id from pns
				// In the master app a pending login for the notified event loads the login layout
				// once, from the master home's Show, and keeps the intent for a later Show. After
				// that, the target layout is loaded for the notified event.
				if(Application.shouldLogin(eventId) && getId() == Application.getHomeLayoutId(Application.getMasterEventId()))
				{
					try {
						Application.getTheLM().Load(12002953 , null, eventId);
					} catch (RenvoliaException e) {
						throw new RuntimeException(e);
					}
				}
				else if(customIntent != null && customIntent.length() > 0 && !Application.shouldLogin(eventId))
				{
					sp.edit().remove("CustomIntentData").commit();
					
					Vector contextLst = new Vector();
					
					if(Integer.parseInt(ids[1].trim()) == 23009)
					{
						contextLst.add(PubSubManager.createLayoutContext(1, 2300801 , Integer.valueOf(Integer.parseInt(ids[2].trim())), 2300801, Integer.toString(12000839) , -1));			
						try {
							Application.getTheLM().Load(12000839 , contextLst, eventId);
						} catch (RenvoliaException e) {
							throw new RuntimeException(e);
						}						
					}
					else if(Integer.parseInt(ids[1].trim()) == 12000206)
					{
						contextLst.add(PubSubManager.createLayoutContext(0, 1200020501 , Integer.valueOf(Integer.parseInt(ids[2].trim())), 1200020501 , Integer.toString(12002115),-1));
						try {
						    Application.getTheLM().Load(12002115, contextLst, eventId);
						} catch (RenvoliaException e) {
							throw new RuntimeException(e);
						}
						
					}
				}
			}
            
            // If guides are available we need to show a pop up
            if (guidesexist && !layoutGuideVisited()){
            	startGuideActivity();
            }
        }//Show

	public void startGuideActivity() {
		Intent i = new Intent(ADDApp.getTheApp(), ADDTourGuideActivity.class);
		ADDApp.getTheApp().getActivity().startActivity(i);
	}
        /* 
         * Tell composites that 'Render' is completely done.
         */
        public void LoadCompleted()
        {
            LayoutCell cell;
            
            int size = _layoutCells.size();
            int layoutId = -1;
            // haveLoadCompleted keeps its previous value across cells that are hidden or failed
            // their condition. Only rendered cells update it; with none rendered yet it is true.
            Boolean haveLoadCompleted = true;
            
            if(size > 0)
            	layoutId = ((LayoutCell)_layoutCells.elementAt(0)).getComposite().GetLayout().getId();        

            //evaluate for each composite
            for (int i=0; i<size; i++)
            {
            	/**
            	 * If layoutId is masterband and the composite type is Menu style twopanellayout 
            	 * then this is last menu style twopanel layout. After Load complete of this last twopanel 
            	 * no need to check the remaining compoiste load complete because remaining composites are not visible 
            	 */
            	if(layoutId == 12002367 && ((LayoutCell)_layoutCells.elementAt(i)).getComposite()._daoADTComposite.Composite.CompositeType == 18)
                {
            		break;
            	}
            	
                if(1 == ((LayoutCell)_layoutCells.elementAt(i))._daoLSCell.Visible)
                {
                    if(_conditionEvaluations[i] != null && _conditionEvaluations[i].booleanValue())
                    {
                        cell = (LayoutCell)_layoutCells.elementAt(i);
                        haveLoadCompleted = cell.getComposite().IsLoadCompleted();
                    }
                }
                
                // Except on layout 12002367, the first rendered cell that is not done ends the
                // scan. On 12002367 every rendered cell before the type 18 cell has
                // IsLoadCompleted called, and the result is taken from the last one checked.
                if(haveLoadCompleted == false && layoutId != 12002367)//for all composite menus in master band, we have to load some datas after all rendering . so LoadcompletedFetchDATA() is needed for all menu composites
                    break;
            }
            
            _isLoadCompleted = haveLoadCompleted.booleanValue();
            
            // With one or zero multi-composite cells, no scroll-to-top is done, even after loading
            // completes.
            if(this.get_visibleMulCompTypeCounts() <= 1)
            	return;
            
            if(_isLoadCompleted == true)
            {
            	_devContainer.getmainpanel().scrollfmToTop();
            }
            
        }
        
        
        public void                              Notify(int message, int instanceId, Vector lstContext, String cellType, String methodName, String requestHandle)
        {
                PubSubManager.Notify(this, message, instanceId, lstContext, cellType, methodName, requestHandle);
        }//Notify

        /**
		 * @param lookForDirtyComposites the lookForDirtyComposites to set
		 */
		public void setLookForDirtyComposites(boolean lookForDirtyComposites) {
			this._lookForDirtyComposites = lookForDirtyComposites;
		}

		/**
		 * @return the lookForDirtyComposites
		 */
		public boolean getLookForDirtyComposites() {
			return _lookForDirtyComposites;
		}

		public boolean hasConditionalComp()
        {
        	return _hasConditionalComp;
        }
        
        public void hasConditionalComp(boolean b)
        {
        	_hasConditionalComp = b;
        }
        
        
        /*
         * returns true if the Layout ID occurs in the GlobalConfig 2232 string else false.
         */
        public boolean isSkipAdd()
        {
        	String layoutIds = StoreMgr.getGlobalConfig(_eventId).GetValue("2232");
        	
        	// An exact match on the comma-separated ids, as the constructor tests them.
        	if(("," + layoutIds + ",").contains("," + String.valueOf(this.getId()) + ","))
        		return true;
        	else
        		return false;
        	
        }
        /*
        *returns true if the layout id occurs in the watermark GlobalConfig 2257 string
        */
       public boolean isContainsWaterMark()
       {
 			String layoutIds = StoreMgr.getGlobalConfig(Application.getMasterEventId()).GetValue("2257");
 			
 		   	// Config 2257 is read from the master event; an entry's ids are matched exactly, as
 		   	// getWaterMarkImage matches them.
 		   	if(layoutIds.length() > 0 && getWaterMarkImage().length() > 0)
 		   		return true;
 		   	else
 		   		return false;
        }
       
       /*
       *	get the watermark image name from configs.
       */
       public String getWaterMarkImage()
       {
			String watermarkImage = StoreMgr.getGlobalConfig(Application.getMasterEventId()).GetValue("2257");
			
			int length = watermarkImage.length();
			int layoutid = 0;
			String imagename = "";
			String[] imageid;
			
			if(length > 0 && watermarkImage != "")
			{
				//Getting all the water mark image from the configs. It'll be split into image name and layout id
				String[] watermarkImages = Utilities.split_Str(watermarkImage,";");
				
				for(int i= 0;i<watermarkImages.length;i++)
				{
					String[] watermarkElement = Utilities.split_Str(watermarkImages[i],"\ufffd");
					
					//Checking whether the water array have both image name and layout id.
					if(watermarkElement.length >= 2)
					{
						imageid = Utilities.split_Str(watermarkElement[1],",");
						
						if(imageid.length >= 1)
						{
							for(int j=0; j < imageid.length;j++)
							{
								// Every id must be numeric. Otherwise parseInt throws out of this
								// method.
								layoutid = Integer.parseInt(imageid[j]);
								//Checking whether water mark layout id match with image id
								if(layoutid == this._daoLayout.Id)
								{
									imagename = watermarkElement[0]; 
									break;
								}
							}
						}
					}
					
				}
			}
			
			// An empty string means no entry names this layout.
			return imagename;	
       }
       
       /*
       *	get the watermark image opaque from configs. if nothing is there, default value will be taken.
       */
       public String getWaterMarkImageOpaque()
       {
    		String waterMarkOpaque = StoreMgr.getGlobalConfig(Application.getMasterEventId()).GetValue("2258");
    		if(!(waterMarkOpaque.length() > 0 && waterMarkOpaque != ""))
    		{
    			waterMarkOpaque = "";
    		}
    		
    		// An empty config 2258 falls back to opacity "0.5". Any other value is returned as
    		// stored.
    		if(waterMarkOpaque == "" && !(waterMarkOpaque.length() > 0))
				waterMarkOpaque = "0.5";
			
			return waterMarkOpaque;	
       }
       
       // checks if admin uploaded the splash image
       public boolean hasAdminUploadedSplash() {
    		String[] values = new String[3];
    		// The overload fills these three slots only on success. This wrapper discards them and
    		// keeps just the result.
    		values[0] = values[1] = values[2] = "";

           return hasAdminUploadedSplash(values);
    	}
    	
    	public boolean hasAdminUploadedSplash(String[] values) {
    		try {
    			Vector args = new Vector();
    			args.addElement(null);
    			
    			int filterId = 12004687;
    			// The filter is run with a single null argument. Any exception, including a short
    			// or empty result, yields false.
    			DAOInstanceData dDataSet = FilterRequestLocal.RunFilter(filterId, args, getEventId() );
     	if (dDataSet.RecordList.size() >= 1 || dDataSet.RecordList != null){
    				DAOInstanceData instanceData = (DAOInstanceData) dDataSet.RecordList.elementAt(0);
    				// Slots 0, 1 and 2 of the first record are read as guid, file name and
    				// document id. All three must be non-empty for a true result.
    				String guid = 	((DAOPropertyData) instanceData.DataList.elementAt(0)).Value;	            	    				
    				String fileName = ((DAOPropertyData) instanceData.DataList.elementAt(1)).Value;
    				String docId = ((DAOPropertyData) instanceData.DataList.elementAt(2)).Value;

    				if (guid == null || fileName == null || docId == null || 
    					guid.equals("") || fileName.equals("")|| docId.equals(""))
    					return false;

    				// The caller's array must have at least three slots. It is written only when
    				// true is returned.
    				values[0] = guid;
    				values[1] = fileName;
    				values[2] = docId;
    				return true;
    			} 
    		}
    		catch (Exception x) {}
    		
    		return false;
    	}

      
         
}
