/*
 * Keeps the SDK's login and display preferences in one process-wide object that is loaded from,
 * and saved to, a Persistor store as JSON text. getInstance builds the object once and asks the
 * store to fill it. setAutoLogin and setRememberPassword write the whole object back through
 * persist, which calls serialize. serialize and deserialize must use the same keys, or a value
 * saved under one key will not be read back.
 */
package net.quavavel.android.config;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.owan.android.cache.persist.Persistable;
import net.owan.android.cache.persist.PersistStorage;
import net.owan.android.cache.persist.Persistor;
import net.owan.android.common.util.JsonUtil;
import net.quavavel.android.model.BarLink;

import org.json.JSONArray;
import org.json.JSONObject;

public class SdkSettings implements Persistable {
    /**
     * Shared instance, created lazily by getInstance and never replaced afterwards, so the Context
     * passed on the first call is the one kept.
     */
    private static SdkSettings instance = null;
    /**
     * Raw list of BarLink objects; serialize casts each element to BarLink, so an element of
     * another type makes serialize fall back to an empty JSON object.
     */
    private List barLinks = null;
    private boolean mAutoLogin = true;
    private boolean mEnableQuickReg = false;
    private boolean mEnableViewPsw = false;
    private boolean mEnableVisitorMode = true;
    private String mOwanUpdateInfo = "";
    private boolean mRemenberPsw = true;
    /**
     * Context used by the persisting setters; a null constructor argument leaves it null, and that
     * null is what those setters pass to persist.
     */
    private Context appContext = null;

    public SdkSettings(Context context) {
        if (context != null) {
            this.appContext = context;
        }
    }

    public static synchronized SdkSettings getInstance(Context context) {
        SdkSettings sdkSettings;
        synchronized (SdkSettings.class) {
            // Only the first caller creates and loads the settings; later calls return the same
            // object whatever Context they pass.
            if (instance == null) {
                instance = createSettings(context);
            }
            sdkSettings = instance;
        }
        return sdkSettings;
    }

    // Loads the stored settings; falls back to defaults when loading fails
    private static SdkSettings createSettings(Context context) {
        SdkSettings settings;
        try {
            settings = new SdkSettings(context);
            // The store is built with the same arguments as in persist, so loading and saving
            // address the same storage.
            new Persistor(context, "", new PersistStorage(context, "", 1)).load(settings);
        } catch (Exception e) {
            // A partly filled object left by a failed load is dropped here in favour of a fresh
            // one.
            settings = new SdkSettings(context);
        }
        return settings;
    }

    public boolean getAutoLogin() {
        return this.mAutoLogin;
    }

    public void setAutoLogin(boolean autoLogin) {
        this.mAutoLogin = autoLogin;
        // Each change is written at once, but the save result is ignored, so a failed write leaves
        // the new value in memory while the stored value stays old.
        persist(this.appContext);
    }

    public boolean getRememberPassword() {
        return this.mRemenberPsw;
    }

    public void setRememberPassword(boolean rememberPsw) {
        this.mRemenberPsw = rememberPsw;
        persist(this.appContext);
    }

    public boolean getEnableViewPsw() {
        return this.mEnableViewPsw;
    }

    public void setEnableViewPsw(boolean enableViewPsw) {
        // Only changes memory; the value reaches storage the next time setAutoLogin or
        // setRememberPassword triggers persist.
        this.mEnableViewPsw = enableViewPsw;
    }

    public boolean getEnableVisitorMode() {
        return this.mEnableVisitorMode;
    }

    public void setEnableVisitorMode(boolean enableVisitorMode) {
        this.mEnableVisitorMode = enableVisitorMode;
    }

    public String getOwanUpdateInfo() {
        return this.mOwanUpdateInfo;
    }

    public void setOwanUpdateInfo(String owanUpdateInfo) {
        this.mOwanUpdateInfo = owanUpdateInfo;
    }

    public void setEnableQuickReg(boolean enableQuickReg) {
        this.mEnableQuickReg = enableQuickReg;
    }

    public List getBarLinks() {
        return this.barLinks;
    }

    public void setBarLinks(List barLinks) {
        // The list is kept by reference and, like the other setters that do not persist, is stored
        // only by a later persist.
        this.barLinks = barLinks;
    }

    public boolean persist(Context context) {
        boolean persist;
        try {
            // A new Persistor is built on each call, and any exception during saving yields false
            // instead of propagating.
            Persistor store = new Persistor(context, "", new PersistStorage(context, "", 1));
            persist = store.save(this);
        } catch (Exception e) {
            persist = false;
        }
        return persist;
    }

    @Override
    public boolean deserialize(String data) {
        try {
            JSONObject json = new JSONObject(data);
            // These boolean defaults match the field initialisers; each key, including the
            // spelling mRemenberPsw, must stay identical to the one written in serialize.
            this.mAutoLogin = JsonUtil.getBoolean(json, "mAutoLogin", true);
            this.mRemenberPsw = JsonUtil.getBoolean(json, "mRemenberPsw", true);
            this.mEnableQuickReg = JsonUtil.getBoolean(json, "mEnableQuickReg", false);
            this.mEnableViewPsw = JsonUtil.getBoolean(json, "mEnableViewPsw", false);
            this.mEnableVisitorMode = JsonUtil.getBoolean(json, "mEnableVisitorMode", true);
            this.mOwanUpdateInfo = JsonUtil.getString(json, "mOwanUpdateInfo", null);
            // The list is replaced even when there is no barlinks key, so settings saved with null
            // links read back with an empty list, not null.
            this.barLinks = new ArrayList(2);
            JSONArray jsonArray = JsonUtil.getJSONArray(json, "barlinks", null);
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonLink = jsonArray.getJSONObject(i);
                    String name = JsonUtil.getString(jsonLink, "name", null);
                    String action = JsonUtil.getString(jsonLink, "action", null);
                    String icon = JsonUtil.getString(jsonLink, "icon", null);
                    this.barLinks.add(new BarLink(name, action, icon));
                }
            }
            return true;
        } catch (Throwable th) {
            return false;
        }
    }

    @Override
    public String getCacheKey() {
        return Persistor.buildCacheKey("");
    }

    @Override
    public long getValidCacheTime_ms() {
        return -1;
    }

    @Override
    public String serialize() {
        String str = null;
        try {
            JSONArray jArray;
            JSONObject json = new JSONObject();
            json.put("mAutoLogin", this.mAutoLogin);
            json.put("mRemenberPsw", this.mRemenberPsw);
            json.put("mEnableQuickReg", this.mEnableQuickReg);
            json.put("mEnableViewPsw", this.mEnableViewPsw);
            json.put("mEnableVisitorMode", this.mEnableVisitorMode);
            json.put("mOwanUpdateInfo", this.mOwanUpdateInfo);
            // With null links the barlinks key is left out entirely.
            if (this.barLinks != null) {
                JSONObject o;
                jArray = new JSONArray();
                for (int i = 0; i < this.barLinks.size(); i++) {
                    BarLink itemBarLink = (BarLink) this.barLinks.get(i);
                    o = new JSONObject();
                    o.put("name", itemBarLink.getName());
                    o.put("action", itemBarLink.getAction());
                    o.put("icon", itemBarLink.getIconUrl());
                    jArray.put(i, o);
                }
                json.put("barlinks", jArray);
            }
            str = json.toString();
        } catch (Throwable th) {
        }
        // Any failure, such as an element that is not a BarLink, yields the empty object "{}", so
        // the caller still receives valid JSON text.
        return str != null ? str : new JSONObject().toString();
    }
}
