/*
 * Caches action settings read from the ConfAction table so that screens can look an action up by
 * layout, composite and action number. Init must run first: it runs the query, then under a lock
 * clears the map and refills it with one DAOConfAction per row, keyed "layout_composite_action".
 * Every getter rebuilds that same key from its arguments and returns a fallback (false, -1 or
 * null) when the key is absent. The lock is static, so all instances share it even though each
 * instance has its own map.
 */
package renvolia.mobile.framework;

import renvolia.mobile.framework.serialization.DAOConfAction;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;

import java.util.Hashtable;
import java.util.Locale;

public class ConfActionMgr
{ private static String                CPSELECT = "SELECT Action, Layout, Composite, Label, Location, Order1, cIcon from ConfAction ORDER BY Conference";

  /**
   * Static, so an Init on one instance also blocks lookups on every other instance.
   */
  private static Object                _Lock = new Object();
  private Hashtable<String, DAOConfAction>   _mapConfAction = new Hashtable<String, DAOConfAction>();
  
  /**
   * The key puts nAction last even though it is the first argument: action 12, layout 3, composite
   * 7 gives "3_7_12".
   */
  public boolean HasAction(int nAction, int nLayout, int nComposite )
  { String  sKey = String.format( Locale.US, "%d_%d_%d", nLayout, nComposite, nAction );
    synchronized (_Lock) 
    { if ( _mapConfAction.containsKey( sKey ) )
        return true;
    }
    return false;
  }
  /**
   * -1 means "not found", but a row whose Order1 was empty is also stored with order -1, so
   * callers cannot tell the two apart.
   */
  public int GetActionOrder(int nAction, int nLayout, int nComposite )
  { String  sKey = String.format( Locale.US, "%d_%d_%d", nLayout, nComposite, nAction );
    synchronized (_Lock) 
    { if ( _mapConfAction.containsKey( sKey ) )
        return  _mapConfAction.get(sKey).getOrder();
    }
    return -1;
  }
  /**
   * Returns the cached object itself, not a copy, so changes made by the caller show up in later
   * lookups.
   */
  public DAOConfAction GetConfAction(int nAction, int nLayout, int nComposite )
  { String              sKey =  String.format( Locale.US, "%d_%d_%d", nLayout, nComposite, nAction );
    synchronized (_Lock) 
    { if ( _mapConfAction.containsKey( sKey ) )
        return  _mapConfAction.get(sKey);
    }
    return null;
  }
  public int GetLocation(int nAction, int nLayout, int nComposite )
  { String  sKey = String.format( Locale.US, "%d_%d_%d", nLayout, nComposite, nAction );
    synchronized (_Lock) 
    { if ( _mapConfAction.containsKey( sKey ) )
        return  _mapConfAction.get(sKey).getLocation();
    }
    return -1;
  }
  public String GetLabel(int nAction, int nLayout, int nComposite )
  { String sKey = String.format( Locale.US, "%d_%d_%d", nLayout, nComposite, nAction );
    synchronized (_Lock) 
    { if ( _mapConfAction.containsKey( sKey ) )
        return  _mapConfAction.get(sKey).getLabel();
    }
    return null;
  }
  public String GetIcon(int nAction, int nLayout, int nComposite )
  { String sKey = String.format( Locale.US, "%d_%d_%d", nLayout, nComposite, nAction );
    synchronized (_Lock) 
    { if ( _mapConfAction.containsKey( sKey ) )
        return  _mapConfAction.get(sKey).getIcon();
    }
    return null;
  }

  
  /**
   * Rebuilds the whole cache for the given filter id; any exception is printed and swallowed, so
   * callers get no sign of failure.
   */
  public void   Init( int nFilterId ) 
  { try
    { DAOInstanceData  daoInstanceData = StoreMgr.FilterResultStore.GetRowsForRawSQL(  CPSELECT, null, nFilterId );
      synchronized (_Lock) 
      { _mapConfAction.clear();
        // A null RecordList leaves the map empty after the clear, so every lookup falls back to
        // its default.
        if ( daoInstanceData.RecordList != null )
        { int       nCount = daoInstanceData.RecordList.size();
          for ( int i = 0; i < nCount; i += 1 )
          { DAOInstanceData row = (DAOInstanceData)daoInstanceData.RecordList.elementAt(i);

            DAOPropertyData daoField = (DAOPropertyData)row.DataList.elementAt(0);
          // A null or empty value becomes -1, but non-numeric text throws NumberFormatException
          // and ends Init, leaving only the rows already added.
          int nAction = (daoField.Value!=null && !"".equals(daoField.Value) ? Integer.parseInt( daoField.Value ) : -1);

            daoField = (DAOPropertyData)row.DataList.elementAt(1);
            int nLayout = (daoField.Value!=null && !"".equals(daoField.Value) ? Integer.parseInt( daoField.Value ) : -1);

            daoField = (DAOPropertyData)row.DataList.elementAt(2);
            int nComposite = (daoField.Value!=null && !"".equals(daoField.Value) ? Integer.parseInt( daoField.Value ) : -1);
            
            daoField = (DAOPropertyData)row.DataList.elementAt(3);
            String sLabel = daoField.Value;

            daoField = (DAOPropertyData)row.DataList.elementAt(4);
            int nLocation = (daoField.Value!=null && !"".equals(daoField.Value) ? Integer.parseInt( daoField.Value ) : -1);
            
            daoField = (DAOPropertyData)row.DataList.elementAt(5);
            int nOrder = (daoField.Value!=null && !"".equals(daoField.Value) ? Integer.parseInt( daoField.Value ) : -1);

            daoField = (DAOPropertyData)row.DataList.elementAt(6);
            String sIcon = daoField.Value;
            // Prefetch the icon so it is cached before the action is shown
            if(sIcon !=null && sIcon.length() > 0)
            ImageMgr.getImage(new Cookie("GET_IMAGE", nFilterId), sIcon, new INotify() {
                @Override
                public void Notify(ExecutionContext cookie, Response response) {
                }
            });

            // The constructor takes composite before layout, which is the reverse of the key
            // order, so keep the two in step when changing either one.
            DAOConfAction   daoConfAction = new DAOConfAction( nAction, nComposite, nLayout, sLabel, nLocation, nOrder, sIcon );
            String  sKey = String.format( Locale.US, "%d_%d_%d", nLayout, nComposite, nAction );
            
            _mapConfAction.put( sKey, daoConfAction );
          }
        }
      }
    }
    catch (Exception e)
    { e.printStackTrace();
    }
  }
}
