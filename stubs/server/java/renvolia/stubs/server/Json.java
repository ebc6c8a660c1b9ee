// Part of the replacement for the event app's backend, which can't be had: JSON helpers (Gson),
// the ASCII-only output the app's transport needs, the DAO shapes the server answers with, and
// the completion of the seed's compact layout documents into DAOADTLayout JSON.
package renvolia.stubs.server;

import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

final class Json
{
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

	private Json()
	{
	}

	static JsonElement parse(String text)
	{
		return JsonParser.parseString(text);
	}

	/** Serialises with every character above 0x7F written as a \\uXXXX escape. */
	static String ascii(JsonElement e)
	{
		String s = GSON.toJson(e);
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (c > 0x7F)
				sb.append(String.format("\\u%04x", (int)c));
			else
				sb.append(c);
		}
		return sb.toString();
	}

	static JsonObject obj(Object... kv)
	{
		JsonObject o = new JsonObject();
		for (int i = 0; i + 1 < kv.length; i += 2)
			o.add((String)kv[i], el(kv[i + 1]));
		return o;
	}

	static JsonElement el(Object v)
	{
		if (v == null)
			return JsonNull.INSTANCE;
		if (v instanceof JsonElement)
			return (JsonElement)v;
		if (v instanceof Number)
			return new JsonPrimitive((Number)v);
		if (v instanceof Boolean)
			return new JsonPrimitive((Boolean)v);
		return new JsonPrimitive(v.toString());
	}

	static String str(JsonElement e)
	{
		if (e == null || e.isJsonNull())
			return null;
		if (e.isJsonPrimitive())
			return e.getAsString();
		return e.toString();
	}

	static String str(JsonObject o, String key)
	{
		return o == null ? null : str(o.get(key));
	}

	static int num(JsonElement e, int def)
	{
		try
		{
			String s = str(e);
			return s == null || s.trim().isEmpty() ? def : (int)Double.parseDouble(s.trim());
		}
		catch (NumberFormatException ex)
		{
			return def;
		}
	}

	static int num(JsonObject o, String key, int def)
	{
		return o == null ? def : num(o.get(key), def);
	}

	static JsonObject asObj(JsonElement e)
	{
		return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
	}

	static JsonArray asArr(JsonElement e)
	{
		return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
	}

	/** The value of the property with this id in a DAOInstanceData's DataList, or null. */
	static String prop(JsonObject inst, int id)
	{
		if (inst == null)
			return null;
		for (JsonElement p : asArr(inst.get("DataList")))
			if (num(asObj(p), "Id", Integer.MIN_VALUE) == id)
				return str(asObj(p), "Value");
		return null;
	}

	static JsonObject opResult(int error, String message, int id, String eventData)
	{
		return obj("Error", error, "ID", id, "EventData", eventData, "Message", message);
	}

	static JsonObject auth(int error, String msg, String token, int userId, int nextLayout, String data)
	{
		return obj("ErrorCode", error, "ErrorMsg", msg, "Token", token, "UserId", userId,
			"LoggedIn", token == null ? 0 : 1, "NextLayoutId", nextLayout, "Data", data, "AttData", null);
	}

	static JsonObject pollResult(int error, String message)
	{
		return obj("ErrorCode", error, "Message", message);
	}

	static JsonObject instance(int id, int objectType, JsonArray dataList, JsonArray recordList)
	{
		JsonObject o = obj("InstanceId", id, "ObjectType", objectType);
		o.add("DataList", dataList == null ? new JsonArray() : dataList);
		if (recordList != null)
			o.add("RecordList", recordList);
		return o;
	}

	static JsonObject propData(int id, String path, String value)
	{
		return obj("Id", id, "Path", path == null ? "" : path, "Value", value);
	}

	// ---- layouts: the seed writes only what differs from these defaults ----

	private static final Object[] LAYOUT_DEFAULTS = { "C", 1, "S", 0, "N", "", "O", "P", "SL", 0, "T", 0,
		"M", "2030-01-01T00:00:00", "DC", new JsonArray(), "PS", new JsonArray(), "V", 0, "TP", 2, "FI", 0, "IP", 0 };
	private static final Object[] COMPOSITE_DEFAULTS = { "CompositeType", 2, "DataSource", 0, "Height", "",
		"Name", "", "Style", 0, "Type", 0 };
	private static final Object[] FIELD_DEFAULTS = { "D", 0, "DV", null, "DE", null, "DP", false, "E", 1, "GP", 0,
		"II", 0, "M", false, "N", "", "NP", 0, "NPP", null, "O", 0, "P", "", "PN", null, "PA", null, "R", 0, "S", 0,
		"SL", 0, "ST", 0, "SS", 0, "T", 4, "VG", 0, "VL", 0, "VF", 0, "V", 1 };
	private static final Object[] ACTION_DEFAULTS = { "EventId", 0, "Name", "", "Description", "", "Icon", null,
		"IconTop", null, "MethodName", null, "Params", null, "Mode", 4, "Confirmation", 0, "ConfirmMessage", null, "Type", 0 };
	/** Keys a seed action may carry for its DAOCompositeAction; they are moved off the DAOAction. */
	private static final Object[] COMPOSITE_ACTION_DEFAULTS = { "ConditionKey", "", "Context", 4, "DisplayLocation", 2,
		"Style", 0, "Validate", 0 };
	private static final Object[] MENU_ITEM_DEFAULTS = { "Name", "", "ItemKey", "", "ItemData", null, "Image", null,
		"Type", 17, "CountSql", null, "ExpressionSql", null };

	private static void defaults(JsonObject o, Object[] kv)
	{
		for (int i = 0; i < kv.length; i += 2)
			if (!o.has((String)kv[i]))
				o.add((String)kv[i], kv[i + 1] instanceof JsonArray ? new JsonArray() : el(kv[i + 1]));
	}

	/** Completes a group's fields (DAOADTGroupProperty short codes); Order defaults to the position. */
	static JsonObject fillGroup(JsonObject group, int objectType)
	{
		if (!group.has("Fields"))
			group.add("Fields", new JsonArray());
		int i = 0;
		for (JsonElement f : group.getAsJsonArray("Fields"))
		{
			JsonObject fo = f.getAsJsonObject();
			if (!fo.has("OR"))
				fo.addProperty("OR", i);
			defaults(fo, FIELD_DEFAULTS);
			i++;
		}
		if (!group.has("LoginSchemeMapping"))
			group.add("LoginSchemeMapping", new JsonArray());
		if (!group.has("ObjectType"))
			group.addProperty("ObjectType", objectType);
		return group;
	}

	/** Turns a seed layout document into the DAOADTLayout sent by EZREADER_GET_LAYOUT. */
	static JsonObject fillLayout(JsonObject doc)
	{
		JsonObject layout = doc.getAsJsonObject("Layout");
		int layoutId = layout.get("I").getAsInt();
		JsonArray comps = asArr(doc.get("Composites"));
		defaults(layout, LAYOUT_DEFAULTS);
		boolean deriveCells = !layout.has("SC");
		JsonArray cells = deriveCells ? new JsonArray() : layout.getAsJsonArray("SC");
		int ix = 0;
		for (JsonElement ce : comps)
		{
			JsonObject adt = ce.getAsJsonObject();
			JsonObject comp = adt.getAsJsonObject("Composite");
			if (!comp.has("Id"))
				comp.addProperty("Id", layoutId * 10 + ix);
			defaults(comp, COMPOSITE_DEFAULTS);
			int type = comp.get("CompositeType").getAsInt();
			if (!comp.has("CompositeData"))
				comp.add("CompositeData", new JsonArray());
			else if (comp.get("CompositeData").isJsonObject())
			{
				// The seed may write composite data as an object; the wire form is [{Name, Value}].
				JsonArray cd = new JsonArray();
				for (Map.Entry<String, JsonElement> e : comp.getAsJsonObject("CompositeData").entrySet())
					cd.add(obj("Name", e.getKey(), "Value", str(e.getValue())));
				comp.add("CompositeData", cd);
			}
			JsonArray actions = asArr(adt.get("Actions"));
			JsonArray compActions = new JsonArray();
			int pos = 1;
			for (JsonElement ae : actions)
			{
				JsonObject a = ae.getAsJsonObject();
				JsonObject ca = obj("ActionId", a.get("Id").getAsInt(), "CompositeId", comp.get("Id").getAsInt(),
					"Name", a.has("Name") ? a.get("Name") : null, "Position", a.has("Position") ? a.remove("Position") : el(pos));
				for (int k = 0; k < COMPOSITE_ACTION_DEFAULTS.length; k += 2)
				{
					String key = (String)COMPOSITE_ACTION_DEFAULTS[k];
					ca.add(key, a.has(key) ? a.remove(key) : el(COMPOSITE_ACTION_DEFAULTS[k + 1]));
				}
				defaults(a, ACTION_DEFAULTS);
				compActions.add(ca);
				pos++;
			}
			adt.add("Actions", actions);
			if (!comp.has("CompositeActions"))
				comp.add("CompositeActions", compActions);
			if (!adt.has("StyleJson"))
				adt.add("StyleJson", JsonNull.INSTANCE);
			JsonObject meta = asObj(adt.get("Meta"));
			if (type == 4)
				adt.add("Meta", fillMenu(meta == null ? new JsonObject() : meta, comp.get("DataSource").getAsInt()));
			else
				adt.add("Meta", fillGroup(meta == null ? new JsonObject() : meta, comp.get("Type").getAsInt()));
			if (deriveCells)
				cells.add(obj("CompositeType", type, "Visible", 1, "Ordinal", ix,
					"ConditionKey", adt.has("ConditionKey") ? adt.remove("ConditionKey") : null));
			ix++;
		}
		layout.add("SC", cells);
		if (!layout.has("R"))
			layout.addProperty("R", cells.size());
		return doc;
	}

	private static JsonObject fillMenu(JsonObject meta, int menuId)
	{
		JsonObject menu = asObj(meta.get("Menu"));
		if (menu == null)
		{
			menu = new JsonObject();
			meta.add("Menu", menu);
		}
		if (!menu.has("Style"))
			menu.addProperty("Style", 2);
		JsonArray items = asArr(meta.get("Items"));
		boolean deriveCells = !menu.has("MenuCells");
		JsonArray cells = deriveCells ? new JsonArray() : menu.getAsJsonArray("MenuCells");
		int order = 1;
		for (JsonElement ie : items)
		{
			JsonObject item = ie.getAsJsonObject();
			JsonElement level = item.remove("Level");
			defaults(item, MENU_ITEM_DEFAULTS);
			if (deriveCells)
				cells.add(obj("MenuId", menuId, "MenuItemId", item.get("Id").getAsInt(), "Order", order,
					"Level", level == null ? 0 : level.getAsInt(), "Visible", 1));
			order++;
		}
		menu.add("MenuCells", cells);
		meta.add("Items", items);
		return meta;
	}
}
