package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * A publish/subscribe link of a layout. LayoutId is not read from the JSON; DAOLayout sets it to
 * its own Id. A message published by the cell SourceOrdinal (-1 any) with the value Key (null any)
 * loads TargetLayoutId (0 the same layout: Action is invoked on the cell TargetOrdinal; -1 goes
 * back). The context handed on is ContextValue when set, else the source's value for ValueKey,
 * else the published value; Contexts are extra fixed contexts (only their ContextPropId and
 * ContextValue are read).
 */
public class DAOLayoutPubSub implements IWebResponseParam
{
    public int LayoutId;
    public int Message;
    public int SourceOrdinal;
    public String Key;
    public int TargetLayoutId;
    public int TargetOrdinal;
    public int Action;
    public int ContextPropId;
    public String ValueKey;
    public String ContextValue;
    public DAOLayoutPubSub[] Contexts;

    public void fromJSON(JSONObject jsobj) throws JSONException
    {
        this.Message = jsobj.optInt("Message");
        // SourceOrdinal, TargetOrdinal and ContextPropId default to -1, not 0, so a missing one
        // never reads as ordinal 0 or property 0.
        this.SourceOrdinal = jsobj.optInt("SourceOrdinal", -1);
        this.Key = jsobj.optString2("Key");
        this.TargetLayoutId = jsobj.optInt("TargetLayoutId");
        this.TargetOrdinal = jsobj.optInt("TargetOrdinal", -1);
        this.Action = jsobj.optInt("Action");
        this.ContextPropId = jsobj.optInt("ContextPropId", -1);
        this.ValueKey = jsobj.optString2("ValueKey");
        this.ContextValue = jsobj.optString2("ContextValue");
        // Each fixed context is built by JSONSerializer as a full DAOLayoutPubSub.
        this.Contexts = (DAOLayoutPubSub[]) jsobj.optArray("Contexts", "DAOLayoutPubSub");
    }
}
