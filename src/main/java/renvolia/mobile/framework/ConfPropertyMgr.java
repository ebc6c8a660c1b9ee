/*
 * Caches conference property settings read from the ConfProperty table, keyed by property id as a
 * decimal string, so that they can be looked up by id or by list alias. Init runs the query, then
 * under a shared static lock clears the map and refills it with one DAOConfProperty per row.
 * Getters return a fallback when an id is missing, and Init prints and swallows any failure.
 */
package renvolia.mobile.framework;

import renvolia.mobile.framework.serialization.DAOConfProperty;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

/**
 * Init reads the columns by position 0 to 7, so this SELECT order must match those reads.
 */
public class ConfPropertyMgr
{ private static String                CPSELECT = "SELECT PropertyID, Selected, PropOrder, Label, ListAlias, Visible, cSection, cIcon from ConfProperty ORDER BY ConferenceID";

  private static Object                 _Lock = new Object();
  private Hashtable<String, DAOConfProperty>   _mapConfProperty = new Hashtable<String, DAOConfProperty>();
  
  public boolean HasProperty(int nProperty )
  { String  sKey = String.format( Locale.US, "%d", nProperty );
    synchronized (_Lock) 
    { if ( _mapConfProperty.containsKey( sKey ) )
        return true;
    }
    return false;
  }
  /**
   * An unknown property counts as selected (true), so only properties stored with Selected "0"
   * report false.
   */
  public boolean GetPropertySelection(int nProperty )
  { String  sKey = String.format( Locale.US, "%d", nProperty );
    synchronized (_Lock) 
    { if ( _mapConfProperty.containsKey( sKey ) )
        return _mapConfProperty.get(sKey).isSelected();
    }
    return true;
  }
  public DAOConfProperty GetConfProperty(int nProperty )
  { String              sKey =  String.format( Locale.US, "%d", nProperty );
    synchronized (_Lock) 
    { if ( _mapConfProperty.containsKey( sKey ) )
        return  _mapConfProperty.get(sKey);
    }
    return null;
  }
  /**
   * Scans every entry because the map is keyed by id; Hashtable order is unspecified, so when two
   * properties share an alias, either one may be returned. A null alias is formatted as the text
   * "null".
   */
  public int GetPropertyID(String alias )
  { String sKey =  String.format( Locale.US, "%s", alias );
    synchronized (_Lock) 
    { for ( Enumeration<String> e = _mapConfProperty.keys(); e.hasMoreElements(); )
      { String sPropertyId = e.nextElement();
        DAOConfProperty daoConfProperty = _mapConfProperty.get(sPropertyId);
        if ( daoConfProperty.getListAlias() != null && daoConfProperty.getListAlias().equals(sKey))
          return daoConfProperty.getPropertyId();
      }
    }
    return -1;
  }

  public void   Init( int filterId ) 
  { try
    { DAOInstanceData  daoInstanceData = StoreMgr.FilterResultStore.GetRowsForRawSQL(  CPSELECT, null, filterId );
      synchronized (_Lock) 
      { _mapConfProperty.clear();
        if ( daoInstanceData.RecordList != null )
        { int       nCount = daoInstanceData.RecordList.size();
          for ( int i = 0; i < nCount; i += 1 )
          { DAOInstanceData row = (DAOInstanceData)daoInstanceData.RecordList.elementAt(i);

            // PropertyID and PropOrder are parsed without an empty check, so a null or empty value
            // throws and ends Init, keeping only the rows added so far.
            int     nProperty = Integer.parseInt( ((DAOPropertyData)row.DataList.elementAt(0)).Value );
            String  sSelected = ((DAOPropertyData)row.DataList.elementAt(1)).Value;
            // Selected and Visible count as true unless the value is exactly "0"; null counts as
            // true.
            boolean bSelected = sSelected == null || !sSelected.equals( "0" );
            int     nOrder = Integer.parseInt( ((DAOPropertyData)row.DataList.elementAt(2)).Value );
            String  sLabel = ((DAOPropertyData)row.DataList.elementAt(3)).Value;
            String  sAlias = ((DAOPropertyData)row.DataList.elementAt(4)).Value;
            String  sVisible = ((DAOPropertyData)row.DataList.elementAt(5)).Value;
            boolean bVisible = sVisible == null || !sVisible.equals( "0" );
            String  sSection = ((DAOPropertyData)row.DataList.elementAt(6)).Value;
            String  sIcon = ((DAOPropertyData)row.DataList.elementAt(7)).Value;
            
            DAOConfProperty daoConfProperty = new DAOConfProperty( nProperty, bSelected, nOrder, sLabel, sAlias, bVisible, sSection, sIcon );
            String  sKey = String.format( Locale.US, "%d", nProperty );

            // A duplicate PropertyID replaces the earlier entry, so the last row in ConferenceID
            // order wins.
            _mapConfProperty.put( sKey, daoConfProperty );
          }
        }
      }
    }
    catch (Exception e)
    { e.printStackTrace();
    }
  }
  }
