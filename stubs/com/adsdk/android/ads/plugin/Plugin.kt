// Stand-in for the ad SDK's plug-in API: the program that loads this plug-in.
package com.adsdk.android.ads.plugin

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Bundle

abstract class PluginInitializerProvider : ContentProvider() {
    abstract fun registerPlugins()
    override fun onCreate() = true.also { registerPlugins() }
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = null
    override fun getType(uri: Uri) = null
    override fun insert(uri: Uri, values: ContentValues?) = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, s: String?, a: Array<String>?) = 0
}

interface ThinkingAnalyticsService {
    fun trackEvent(context: Context?, eventName: String, params: Bundle?)
}

object PluginRegistry {
    var thinkingAnalyticsService: ThinkingAnalyticsService? = null
        private set
    fun registerThinkingAnalyticsService(service: ThinkingAnalyticsService) {
        thinkingAnalyticsService = service
    }
}
