/*
 * Turns JSON from web responses into typed response objects. constructObjectFromWebResponse parses
 * the text, unwraps an outer "d" member if there is one, and passes the object to constructObject.
 * constructObject picks a concrete IWebResponseParam by objName, or an OpResponse wrapper when
 * "__type" says so, and fills it through fromJSON. constructVector and constructArray run
 * constructObject on each object element of a JSON array and keep other elements as they are.
 * constructArray also allocates a typed array so callers can cast the result. All members are
 * static and keep no state.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.IWebResponseParam;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.Trace;
import renvolia.mobile.framework.common.FilterCondition;
import renvolia.mobile.framework.common.FilterConditionOption;
import renvolia.mobile.framework.common.FilterConditionQuery;

import java.util.Vector;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

public class JSONSerializer {
	/**
	 * Returns null in two cases: objName matches no branch, so nothing is filled, or fromJSON
	 * throws a JSONException, which is logged. The "__type" test runs before the objName dispatch,
	 * so an OpResponse body wins over any requested name; the name is still passed to the wrapper.
	 */
	public static Object constructObject(JSONObject obj, String objName) {

		IWebResponseParam retOb = null;
		// This is set only on the objName path, so a "DAOIDM" request whose body is an OpResponse
		// returns the wrapper and is not unwrapped.
		boolean IDMInnerFlag = false;
		try {

			// First check for OpResponse
			if (obj.optString("__type").equals("Renvolia.Web.Common.OpResponse")) {
				retOb = new DAOOpResponse(objName);
			} else {

				if (objName.equals("DAOOpResult")) {
					retOb = new DAOOpResult();
				} else if (objName.equals("DAOIDM")) {
					retOb = new DAOIDM();
					IDMInnerFlag = true;
				} else if (objName.equals("RD")) {
					retOb = new DAORD();
				} else if (objName.equals("DAOInstanceData")) {
					retOb = new DAOInstanceData();
				} else if (objName.equals("DAOPropertyData")) {
					retOb = new DAOPropertyData();
				} else if (objName.equals("DAOAttachmentInfo")) {
					retOb = new DAOAttachmentInfo();
				} else if (objName.equals("DAOADTLayout")) {
					retOb = new DAOADTLayout();
				}

				else if (objName.equals("DAOADTComposite")) {
					retOb = new DAOADTComposite();
				}

				else if (objName.equals("DAOADTGroup")) {
					retOb = new DAOADTGroup();
				} else if (objName.equals("DAOADTGroupProperty")) {
					retOb = new DAOADTGroupProperty();
				}

				else if (objName.equals("DAOConstraint")) {
					retOb = new DAOConstraint();
				} else if (objName.equals("DAOConstraintRange")) {
					retOb = new DAOConstraintRange();
				} else if (objName.equals("DAOConstraintEnum")) {
					retOb = new DAOConstraintEnum();
				} else if (objName.equals("DAOConstraintDimension")) {
					retOb = new DAOConstraintDimension();
				}

				else if (objName.equals("DAOADTMenu")) {
					retOb = new DAOADTMenu();
				}

				else if (objName.equals("DAOLayoutMenuItem")) {
					retOb = new DAOLayoutMenuItem();
				}

				else if (objName.equals("DAOLayoutMenuCell")) {
					retOb = new DAOLayoutMenuCell();
				}

				else if (objName.equals("DAOLayout")) {
					retOb = new DAOLayout();
				} else if (objName.equals("DAOLayoutDynamicCell")) {
					retOb = new DAOLayoutDynamicCell();
				} else if (objName.equals("DAOLayoutPubSub")) {
					retOb = new DAOLayoutPubSub();
				} else if (objName.equals("DAOLayoutStaticCell")) {
					retOb = new DAOLayoutStaticCell();
				}

				else if (objName.equals("DAOComposite")) {
					retOb = new DAOComposite();
				} else if (objName.equals("DAOCompositeAction")) {
					retOb = new DAOCompositeAction();
				} else if (objName.equals("DAOCompositeData")) {
					retOb = new DAOCompositeData();
				}

				else if (objName.equals("DAOAction")) {
					retOb = new DAOAction();
				} else if (objName.equals("DAOActionProperty")) {
					retOb = new DAOActionProperty();
				}

				else if (objName.equals("DAOLoginSchemeMapping")) {
					retOb = new DAOLoginSchemeMapping();
				} else if (objName.equals("DAOAuthResult")) {
					retOb = new DAOAuthResult();
				} else if (objName.equals("DAOAdConfig")) {
					retOb = new DAOAdConfig();
				} else if (objName.equals("DAOAdResponse")) {
					retOb = new DAOAdResponse();
				} else if (objName.equals("DAOAdData")) {
					retOb = new DAOAdData();
				}
				else if (objName.equals("VersionInfo")) {
					// The version object comes from the version store and is not constructed here;
					// the cast lets it be filled by the same fromJSON call as the others.
					retOb = (IWebResponseParam) StoreMgr.VersionStore.CreateVersionInfo();
				} else if (objName.equals("DAOADTPropError")) {
					retOb = new DAOADTPropError();
				} else if (objName.equals("DAOADTPollQuestion")) {
					retOb = new DAOADTPollQuestion();
				} else if (objName.equals("DAOADTPollOption")) {
					retOb = new DAOADTPollOption();
				} else if (objName.equals("DAOADTPollResult")) {
					retOb = new DAOADTPollResult();
				} else if (objName.equals("FilterCondition")) {
					retOb = new FilterCondition();
				} else if (objName.equals("FilterConditionOption")) {
					retOb = new FilterConditionOption();
				} else if (objName.equals("FilterConditionQuery")) {
					retOb = new FilterConditionQuery();
				}

			}

			// A null here means the name was not recognised, and null is returned unfilled.
			if (retOb != null) {
				retOb.fromJSON(obj);
			}

			// A "DAOIDM" caller gets the DAOIDM's inner object, never the DAOIDM itself;
			// constructArray relies on this when it sizes its array.
			if (IDMInnerFlag) {
				retOb = (IWebResponseParam) ((DAOIDM) retOb).getInner();
			}

		} catch (JSONException e) {
			// JSON errors do not reach the caller; it sees only a null result.
			RenvoliaException.InnerException(e);
			Trace.WriteInfo("JSONSerializer.constructObject", "Exception " + e.toString());
			return null;
		}

		return retOb;
	}

	/**
	 * For a body like {"d": {...}} the inner object is converted; otherwise the top-level object
	 * is used. A parse error, or a "d" that is not an object, is reported through InnerException
	 * and returns null.
	 */
	public static Object constructObjectFromWebResponse(String json, String objName) {
		Trace.WriteInfo("JSONSerializer.constructObjectFromWebResponse", "Entering constructObjectFromWebResponse " + objName);
		Object retObj = null;
		try {

			JSONObject obj = new JSONObject(json);

			// opt returns null when "d" is absent, so only a present "d" triggers the unwrap.
			if (obj.opt("d") != null) {
				obj = obj.getJSONObject("d");
			}

			retObj = JSONSerializer.constructObject(obj, objName);

		} catch (JSONException e) {
			RenvoliaException.InnerException(e);
		}
		Trace.WriteInfo("JSONSerializer.constructObjectFromWebResponse", "Leaving constructObjectFromWebResponse " + objName);
		return retObj;
	}

	/**
	 * Element i of the result matches element i of the array. Object elements are converted, and
	 * become null when objName is unknown; others are added as opt returns them. For example,
	 * ["a", {...}] with "DAOAction" gives ["a", a filled DAOAction].
	 */
	public static Vector constructVector(JSONArray json, String objName) {
		JSONObject jObj;
		int sz = json.length();
		Vector vec = new Vector(sz);
		for (int i = 0; i < sz; i++) {
			jObj = json.optJSONObject(i);
			if (jObj != null) {
				Object retObj = JSONSerializer.constructObject(jObj, objName);
				vec.addElement(retObj);
			} else {
				Object opt = json.opt(i);
				vec.addElement(opt);
			}
		}
		return vec;
	}

	/**
	 * The element type follows objName so the result can be cast to, say, DAOAction[]. "DAOIDM"
	 * gets DAOInstanceData[] because constructObject returns the inner object, not the DAOIDM.
	 */
	public static Object[] constructArray(JSONArray json, String objName) {
		JSONObject jObj;
		int sz = json.length();
		Object[] vec;
		if (objName.equals("DAOIDM")) {
			vec = new DAOInstanceData[sz];
		} else if (objName.equals("RD")) {
			vec = new DAORD[sz];
		} else if (objName.equals("DAOInstanceData")) {
			vec = new DAOInstanceData[sz];
		} else if (objName.equals("DAOPropertyData")) {
			vec = new DAOPropertyData[sz];
		} else if (objName.equals("DAOAttachmentInfo")) {
			vec = new DAOAttachmentInfo[sz];
		} else if (objName.equals("DAOADTLayout")) {
			vec = new DAOADTLayout[sz];
		} else if (objName.equals("DAOADTComposite")) {
			vec = new DAOADTComposite[sz];
		} else if (objName.equals("DAOADTGroup")) {
			vec = new DAOADTGroup[sz];
		} else if (objName.equals("DAOADTGroupProperty")) {
			vec = new DAOADTGroupProperty[sz];
		} else if (objName.equals("DAOConstraint")) {
			vec = new DAOConstraint[sz];
		} else if (objName.equals("DAOConstraintRange")) {
			vec = new DAOConstraintRange[sz];
		} else if (objName.equals("DAOConstraintEnum")) {
			vec = new DAOConstraintEnum[sz];
		} else if (objName.equals("DAOConstraintDimension")) {
			vec = new DAOConstraintDimension[sz];
		} else if (objName.equals("DAOADTMenu")) {
			vec = new DAOADTMenu[sz];
		} else if (objName.equals("DAOLayoutMenuItem")) {
			vec = new DAOLayoutMenuItem[sz];
		} else if (objName.equals("DAOLayoutMenuCell")) {
			vec = new DAOLayoutMenuCell[sz];
		} else if (objName.equals("DAOLayout")) {
			vec = new DAOLayout[sz];
		} else if (objName.equals("DAOLayoutDynamicCell")) {
			vec = new DAOLayoutDynamicCell[sz];
		} else if (objName.equals("DAOLayoutPubSub")) {
			vec = new DAOLayoutPubSub[sz];
		} else if (objName.equals("DAOLayoutStaticCell")) {
			vec = new DAOLayoutStaticCell[sz];
		} else if (objName.equals("DAOComposite")) {
			vec = new DAOComposite[sz];
		} else if (objName.equals("DAOCompositeAction")) {
			vec = new DAOCompositeAction[sz];
		} else if (objName.equals("DAOCompositeData")) {
			vec = new DAOCompositeData[sz];
		} else if (objName.equals("DAOAction")) {
			vec = new DAOAction[sz];
		} else if (objName.equals("DAOActionProperty")) {
			vec = new DAOActionProperty[sz];
		} else if (objName.equals("DAOLoginSchemeMapping")) {
			vec = new DAOLoginSchemeMapping[sz];
		} else if (objName.equals("DAOAuthResult")) {
			vec = new DAOAuthResult[sz];
		}else if (objName.equals("DAOAdData")) {
			vec = new DAOAdData[sz];
		}
		else if (objName.equals("String")) {
			vec = new String[sz];
		}
		else if (objName.equals("Integer")) {
			vec = new Integer[sz];
		}
		else if (objName.equals("DAOADTPropError")) {
			vec = new DAOADTPropError[sz];
		}
		else if (objName.equals("DAOADTPollQuestion")) {
			vec = new DAOADTPollQuestion[sz];
		}
		else if (objName.equals("DAOADTPollOption")) {
			vec = new DAOADTPollOption[sz];
		}
		else if (objName.equals("FilterCondition")) {
			vec = new FilterCondition[sz];
		}
		else if (objName.equals("FilterConditionOption")) {
			vec = new FilterConditionOption[sz];
		}
		else if (objName.equals("FilterConditionQuery")) {
			vec = new FilterConditionQuery[sz];
		}
		else {
			// Names with no branch here get a plain Object[]. This includes some names that
			// constructObject does handle, such as "DAOOpResult", "DAOAdConfig" and "VersionInfo".
			vec = new Object[sz];
		}
		for (int i = 0; i < sz; i++) {
			jObj = json.optJSONObject(i);
			if (jObj != null) {
				vec[i] = JSONSerializer.constructObject(jObj, objName);
			} else {
				// A non-object element is stored directly, so its runtime type must fit the
				// array's element type; otherwise Java throws ArrayStoreException.
				vec[i] = json.opt(i);
			}
		}
		return vec;
	}

}
