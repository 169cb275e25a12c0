// Stand-in for the SDK's base library net.owan.android (not served): JSON reads with defaults.
package net.owan.android.common.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    /** The object the text holds, or null when it is empty or not a JSON object. */
    public static JSONObject parse(String data) {
        if (data == null || data.length() == 0) {
            return null;
        }
        try {
            return new JSONObject(data);
        } catch (JSONException e) {
            return null;
        }
    }

    public static boolean getBoolean(JSONObject json, String name, boolean def) {
        return json == null ? def : json.optBoolean(name, def);
    }

    public static int getInt(JSONObject json, String name, int def) {
        return json == null ? def : json.optInt(name, def);
    }

    public static String getString(JSONObject json, String name, String def) {
        return json == null || json.isNull(name) ? def : json.optString(name, def);
    }

    public static JSONObject getJSONObject(JSONObject json, String name, JSONObject def) {
        JSONObject o = json == null ? null : json.optJSONObject(name);
        return o == null ? def : o;
    }

    public static JSONArray getJSONArray(JSONObject json, String name, JSONArray def) {
        JSONArray a = json == null ? null : json.optJSONArray(name);
        return a == null ? def : a;
    }
}
