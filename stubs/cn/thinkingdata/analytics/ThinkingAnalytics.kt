// Stand-in for the ThinkingData analytics SDK: logs each call instead of sending it.
package cn.thinkingdata.analytics

import android.content.Context
import android.util.Log
import org.json.JSONObject

class TDConfig(val appId: String, val serverUrl: String) {
    companion object {
        fun getInstance(context: Context, appId: String, serverUrl: String) = TDConfig(appId, serverUrl)
    }
}

class ThinkingAnalyticsSDK(private val config: TDConfig) {
    /**
     * Only logs the appId, the serverUrl and the call; the real SDK records and uploads events.
     */
    fun track(eventName: String, properties: JSONObject) = log("track $eventName $properties")
    fun user_set(properties: JSONObject) = log("user_set $properties")
    private fun log(call: String) = Log.i("ThinkingAnalyticsSDK", "${config.appId} ${config.serverUrl} $call")
    companion object {
        fun sharedInstance(config: TDConfig) = ThinkingAnalyticsSDK(config)
    }
}
