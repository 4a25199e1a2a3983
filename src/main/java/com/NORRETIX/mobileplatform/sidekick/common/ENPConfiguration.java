/*
 * Keeps an app's configuration values in one mutable object: identifiers, language and locale,
 * market and server ids, orientation, service URLs and sign-in or feature flags. Callers fill it
 * through plain setters and read it back through the matching getters. Nothing is validated, so
 * any string, including null, is stored as given. toJSONObject exports only a subset of these
 * fields, some under different key names, for code that needs the values as JSON.
 */
package com.NORRETIX.mobileplatform.sidekick.common;

import org.json.JSONException;
import org.json.JSONObject;

public class ENPConfiguration {

    private int config_id;
    private String package_id;
    private String app_key;

    private String app_id;
    private String config_nm;
    private String language;
    private String locale;
    private String market_id;

    private String server_id;

    /**
     * Stored as a raw int; this class gives no meaning to its values and defaults to 0 until
     * setOrientation is called.
     */
    private int orientation;

    /**
     * The URL fields stay null until their setters run, and a null URL is left out of
     * toJSONObject.
     */
    private String endpoint = null;
    private String noticeUrl = null;
    private String communityUrl = null;
    private String customerUrl = null;
    private String gameUrl = null;
    private String exitUrl = null;

    private String sender_id;

    /**
     * Flags are strings, not booleans, and start as "0" so an unset flag still has a value;
     * setters can overwrite them with any string, null included.
     */
    private String google_signin="0";
    private String facebook_signin="0";
    private String gamecenter_signin="0";
    private String custom_signin="0";
    private String use_iap="0";
    private String use_adbrix="0";

    public void setPackage_id(String package_id){this.package_id = package_id;}
    public void setConfig_id(int config_id){this.config_id = config_id;}
    public void setApp_id(String app_id){this.app_id= app_id;}
    public void setConfig_nm(String config_nm){this.config_nm= config_nm;}
    public void setLanguage(String language){this.language= language;}
    public void setLocale(String locale){this.locale= locale;}
    public void setMarket_id(String market_id){this.market_id= market_id;}
    public void setApp_key(String app_key){this.app_key= app_key;}
    public void setServer_id(String server_id){this.server_id= server_id;}
    public void setOrientation(int orientation){this.orientation= orientation;}
    public void setEndpoint(String endpoint){this.endpoint= endpoint;}
    public void setNoticeURL(String pNoticeUrl){this.noticeUrl= pNoticeUrl;}
    public void setCommunityURL(String pCommunityURL){this.communityUrl= pCommunityURL;}
    public void setCustomerURL(String pCustomerURL){this.customerUrl= pCustomerURL;}
    public void setGameURL(String pGameURL){this.gameUrl= pGameURL;}
    public void setExitURL(String pExitURL){this.exitUrl= pExitURL;}
    public void setSender_id(String senderid){this.sender_id= senderid;}

    public void setGoogle_signin(String google_signin){this.google_signin= google_signin;}
    public void setFacebook_signin(String facebook_signin){this.facebook_signin= facebook_signin;}
    public void setGamecenter_signin(String gamecenter_signin){this.gamecenter_signin= gamecenter_signin;}
    public void setCustom_signin(String custom_signin){this.custom_signin= custom_signin;}
    public void setUse_iap(String use_iap){this.use_iap= use_iap;}
    public void setUse_adbrix(String use_adbrix){this.use_adbrix= use_adbrix;}

    public String getPackage_id(){
        return this.package_id;
    }
    public int getConfig_id(){
        return this.config_id;
    }
    public String getApp_id(){
        return this.app_id;
    }
    public String getConfig_nm(){
        return this.config_nm;
    }
    public String getLanguage(){
        return this.language;
    }
    public String getLocale(){
        return this.locale;
    }
    public String getMarket_id(){
        return this.market_id;
    }
    public String getApp_key(){
        return this.app_key;
    }
    public String getServer_id(){
        return this.server_id;
    }
    public int getOrientation(){
        return this.orientation;
    }
    public String getEndpoint(){
        return this.endpoint;
    }
    public String getNoticeURL(){
        return this.noticeUrl;
    }
    public String getCommunityURL(){
        return this.communityUrl;
    }
    public String getCustomerURL(){
        return this.customerUrl;
    }
    public String getGameURL(){
        return this.gameUrl;
    }
    public String getExitURL(){
        return this.exitUrl;
    }
    public String getSender_id(){
        return this.sender_id;
    }
    public String getGoogle_signin(){
        return this.google_signin;
    }
    public String getFacebook_signin(){
        return this.facebook_signin;
    }
    public String getGamecenter_signin(){
        return this.gamecenter_signin;
    }
    public String getCustom_signin(){
        return this.custom_signin;
    }
    public String getUse_iap(){
        return this.use_iap;
    }
    public String getUse_adbrix(){
        return this.use_adbrix;
    }

    /**
     * Builds a new JSONObject on each call from eleven fields; package_id, app_key, config_nm,
     * language, locale, market_id, server_id, endpoint, the notice and game URLs, sender_id and
     * gamecenter_signin are not exported. With org.json, put with a null value removes the key, so
     * null URLs and unset ids are absent rather than JSON null.
     */
    public JSONObject toJSONObject(){
        JSONObject  configJSON = new JSONObject();
        try{
            configJSON.put("app_id", this.app_id);
            configJSON.put("config_id", this.config_id);
            configJSON.put("community_url", this.communityUrl);
            configJSON.put("customer_url", this.customerUrl);
            configJSON.put("exit_url", this.exitUrl);
            configJSON.put("google_signin", this.google_signin);
            configJSON.put("facebook_signin", this.facebook_signin);
            // The custom sign-in flag is exported under the key "custom_id", not "custom_signin".
            configJSON.put("custom_id", this.custom_signin);
            configJSON.put("use_iap", this.use_iap);
            configJSON.put("use_adbrix", this.use_adbrix);
            configJSON.put("orientation", orientation);
        }catch (JSONException e){
            e.printStackTrace();
        }

        return  configJSON;
    }
}
