package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * A layout with the composites of its visible static cells, as the server sends it.
 */
public class DAOADTLayout implements IWebResponseParam
{
    public DAOLayout Layout;
    public DAOADTComposite[] Composites;
    /** The document as read, which the device keeps in its store (LayoutManager). */
    public String Json;

    /**
     * The Layout member is required and throws if absent. Composites is optional.
     */
    public void fromJSON(JSONObject jsobj) throws JSONException
    {
        this.Layout = new DAOLayout();
        this.Layout.fromJSON(jsobj.getJSONObject("Layout"));
        this.Composites = (DAOADTComposite[]) jsobj.optArray("Composites", "DAOADTComposite");
        // Rebuilt from the parsed object rather than copied from the received text. Key order and
        // spacing may therefore differ from what the server sent.
        this.Json = jsobj.toString();
    }
}
