package net.quavavel.android.request;

import android.content.Context;

import net.owan.android.core.network.NetworkUtils;
import net.owan.android.common.util.JsonUtil;

import org.json.JSONObject;

public class PayResponse {

    /**
     * Stays -999 until parse() or markCancelled() changes it, so -999 means no response was
     * parsed.
     */
    private int code = -999;
    private JSONObject data;
    private String message;

    /**
     * Returns this so callers can write "return res.parse(...)". Any exception is swallowed, which
     * leaves the fields at their prior values.
     */
    PayResponse parse(Context context, String data) {
        try {
            JSONObject jsonObject = JsonUtil.parse(data);
            if (jsonObject != null) {
                // A response without "c" gets code -4, unlike the -999 default.
                this.code = JsonUtil.getInt(jsonObject, "c", -4);
                this.data = JsonUtil.getJSONObject(jsonObject, "d", null);
                this.message = JsonUtil.getString(jsonObject, "m", null);
            } else if (!NetworkUtils.isNetworkAvailable(context)) {
                code = -3;
                this.data = null;
                this.message = "无法访问网络";
            }
        } catch (Throwable th) {

        }
        return this;
    }

    PayResponse markCancelled() {
        // Only the code changes; data and message keep whatever they held.
        this.code = -2;
        return this;
    }

    /**
     * @return data in json format.
     */
    public JSONObject getData() {
        return this.data;
    }

    /**
     * @return the message returned with the response, or null.
     */
    public String getMessage() {
        return message;
    }

    /**
     * @return the code returned by the server (-4 if the response has none); -999 if no response
     * was parsed, -2 if the request was not sent, -3 if there is no response and the network
     * could not be accessed.
     */
    public int getCode() {
        return code;
    }
}
