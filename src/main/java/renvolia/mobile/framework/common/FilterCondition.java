package renvolia.mobile.framework.common;

import renvolia.mobile.framework.FilterRequestLocal;
import renvolia.mobile.framework.IWebResponseParam;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;

import java.util.Vector;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * One condition a list can be filtered by: the ordinal of its filter parameter, its label, its
 * type (4, 5 or 16) and the options to pick from. With optionFilterId set, the options come from
 * running that filter locally. With propId set, the label and the visibility follow the configured
 * property.
 */
public class FilterCondition implements IWebResponseParam
{
    public int ordinal;
    public String name;
    public int type;
    public FilterConditionOption[] options;
    public int propId;
    public int optionFilterId;

    public void fromJSON(JSONObject jsobj) throws JSONException
    {
        // Missing numbers read as 0.
        this.ordinal = jsobj.optInt("ordinal");
        this.name = jsobj.optString2("name");
        this.type = jsobj.optInt("type");
        this.options = (FilterConditionOption[]) jsobj.optArray("options", "FilterConditionOption");
        this.propId = jsobj.optInt("propId");
        this.optionFilterId = jsobj.optInt("optionFilterId");
    }

    /**
     * Replaces the options with the rows of optionFilterId: the first column of a row is the
     * option's index and the second its name.
     */
    public void updateDynamicOptions(int eventId)
    {
        // Runs with no parameters. A null result leaves the options empty, not as they were.
        DAOInstanceData result = FilterRequestLocal.RunFilter(this.optionFilterId, new Vector(), eventId);
        Vector newOptions = new Vector();
        if (result != null && result.RecordList != null)
        {
            for (int idx = 0; idx < result.RecordList.size(); idx++)
            {
                DAOInstanceData row = (DAOInstanceData) result.RecordList.elementAt(idx);
                // Rows with fewer than two columns are skipped; columns after the second are
                // ignored.
                if (row.DataList == null || row.DataList.size() < 2)
                {
                    continue;
                }
                FilterConditionOption option = new FilterConditionOption();
                option.index = ((DAOPropertyData) row.DataList.elementAt(0)).Value;
                option.name = ((DAOPropertyData) row.DataList.elementAt(1)).Value;
                newOptions.addElement(option);
            }
        }
        // The options keep the rows' order.
        this.options = new FilterConditionOption[newOptions.size()];
        newOptions.copyInto(this.options);
    }
}
