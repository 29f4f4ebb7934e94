/*
 * Sends ad events to the ThinkingAnalytics SDK through one cached SDK instance. The instance is
 * built from two manifest metadata values the first time an event arrives. trackEvent copies a
 * fixed set of bundle keys into a JSON object and tracks it under the given event name. It then
 * sets the user property lt_ad_value from the same bundle.
 */
package com.adsdk.oxtaplugin

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log

import cn.thinkingdata.analytics.TDConfig
import cn.thinkingdata.analytics.ThinkingAnalyticsSDK

import org.json.JSONException
import org.json.JSONObject

internal object OxTAPlugin {

    private val TAG = "OxAdSdk"
    private val METADATA_OX_TA_APP_ID = "ox.ta.app.id"
    private val METADATA_OX_TA_SERVER_URL = "ox.ta.server.url"

    /**
     * This stays null until both metadata values are found; after that it is reused for every
     * later call, so changing the metadata later has no effect.
     */
    private var taSdkInstance :ThinkingAnalyticsSDK? = null

    private fun getStringMetadata(context: Context, key: String): String? {
        // GET_META_DATA is needed for metaData to be filled in; the safe call returns null when
        // the manifest declares no meta-data at all.
        val appInfo = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        return appInfo.metaData?.getString(key)
    }

    private fun bundle2Json(bundle: Bundle): JSONObject {
        val result = JSONObject()
        for(key in bundle.keySet()){
            JsonUtils.put(result, key, bundle.get(key))
        }
        return result
    }

    fun trackEvent(context: Context?, eventName: String, params: Bundle?){
        if (context == null) {
            Log.e(TAG, "Try to track facebook event but context is null")
            return
        }

        // Lazily create the SDK instance from the manifest metadata on first use
        if (taSdkInstance == null) {
            val taAppId = getStringMetadata(context, METADATA_OX_TA_APP_ID)
            val serverUrl = getStringMetadata(context, METADATA_OX_TA_SERVER_URL)
            // Returning here leaves the instance null and drops this event, so the next call reads
            // the metadata again.
            if (taAppId.isNullOrEmpty()) {
                Log.e(TAG, "Metadata $METADATA_OX_TA_APP_ID not found in AndroidManifest.xml")
                return
            }
            if (serverUrl.isNullOrEmpty()) {
                Log.e(TAG, "Metadata $METADATA_OX_TA_SERVER_URL not found in AndroidManifest.xml")
                return
            }
            val taConfig = TDConfig.getInstance(context, taAppId, serverUrl)
            taSdkInstance = ThinkingAnalyticsSDK.sharedInstance(taConfig)
        }


        val paramObj = JSONObject()
        if (params != null) {
            try {
                // Bundle getters return null or 0.0 for a missing key, and putting null removes
                // that key. So a bundle without "revenue" still tracks the event, with revenue
                // 0.0.
                paramObj.put("adformat", params.getString("adformat"))
                paramObj.put("placement", params.getString("placement"))
                paramObj.put("revenue", params.getDouble("revenue"))
                paramObj.put("ad_platform", params.getString("ad_platform"))
                paramObj.put("adUnitIdentifier", params.getString("adUnitIdentifier"))
                paramObj.put("networkPlacement", params.getString("networkPlacement"))
                taSdkInstance?.track(eventName, paramObj)

                // This runs only after track; if any put above throws, neither the event nor the
                // user property is sent.
                val props = JSONObject()
                props.put("lt_ad_value", params.getDouble("lt_ad_value"))
                taSdkInstance?.user_set(props)

            }catch (e: JSONException){
                Log.d(TAG, e.message.toString())
            }
        } else taSdkInstance?.track(eventName, paramObj)

    }

}
