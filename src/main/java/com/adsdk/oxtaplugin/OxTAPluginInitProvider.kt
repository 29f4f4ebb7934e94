/*
 * Connects OxTAPlugin to the plugin registry: registerPlugins gives the registry an anonymous
 * service object, and that object passes each trackEvent call through unchanged, including a null
 * context, which OxTAPlugin only logs.
 */
package com.adsdk.oxtaplugin

import android.content.Context
import android.os.Bundle

import com.adsdk.android.ads.plugin.PluginInitializerProvider
import com.adsdk.android.ads.plugin.PluginRegistry
import com.adsdk.android.ads.plugin.ThinkingAnalyticsService

/**
 * Registers a ThinkingAnalytics tracking service that forwards events to OxTAPlugin.
 */
class OxTAPluginInitProvider : PluginInitializerProvider(){
    override fun registerPlugins() {
        PluginRegistry.registerThinkingAnalyticsService(object : ThinkingAnalyticsService{
            override fun trackEvent(context: Context?, eventName: String, params: Bundle?) {
                OxTAPlugin.trackEvent(context, eventName, params)
            }
        })
    }

}
