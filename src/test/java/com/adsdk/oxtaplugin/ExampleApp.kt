/*
 * Helpers boot the app under Robolectric with chosen manifest metadata and pass ad events to the
 * registered ThinkingAnalyticsService. startApp writes the metadata, then creates each declared
 * ContentProvider so that its onCreate registers the service. sendAdEvent must come after
 * startApp, because it dereferences the registered service with !!. ExampleApp sends one event
 * taken from system properties, and OxTAPluginTest checks the log lines written by the plug-in and
 * by the analytics stub.
 */
package com.adsdk.oxtaplugin

import android.content.ContentProvider
import android.content.pm.PackageManager
import android.os.Bundle
import com.adsdk.android.ads.plugin.PluginRegistry
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

fun startApp(appId: String?, serverUrl: String?) {
    val app = RuntimeEnvironment.getApplication()
    // The metadata is written before the providers are created so that registration reads it; a
    // null argument stores a null string.
    shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData = Bundle().apply {
        putString("ox.ta.app.id", appId)
        putString("ox.ta.server.url", serverUrl)
    }
    // GET_PROVIDERS fills the providers list; each provider is built from its class name and
    // created with its ProviderInfo.
    app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
        Robolectric.buildContentProvider(Class.forName(it.name).asSubclass(ContentProvider::class.java)).create(it)
    }
}

fun sendAdEvent(eventName: String, params: String?) = PluginRegistry.thinkingAnalyticsService!!.trackEvent(RuntimeEnvironment.getApplication(), eventName, params?.let { Bundle().apply {
    // Pairs are separated by commas, pairs without '=' are dropped, and limit 2 leaves any further
    // '=' inside the value.
    it.split(',').filter { '=' in it }.forEach {
        val (key, value) = it.split('=', limit = 2)
        // Numbers are stored as doubles, so "revenue=0.25" gives 0.25; everything else, including
        // an empty value, stays a string.
        value.toDoubleOrNull()?.let { number -> putDouble(key, number) } ?: putString(key, value)
    }
} })

@RunWith(RobolectricTestRunner::class)
class ExampleApp {
    @Test
    fun run() {
        ShadowLog.stream = System.out
        startApp(System.getProperty("app.id"), System.getProperty("server.url"))
        sendAdEvent(System.getProperty("event"), System.getProperty("params"))
    }
}

@RunWith(RobolectricTestRunner::class)
class OxTAPluginTest {
    private fun logs(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }
    /**
     * The template ends with an empty lt_ad_value, so appending "3.5" or "NaN" sets that value.
     */
    private val event = "adformat=a,placement=p,revenue=0.25,ad_platform=a,adUnitIdentifier=a,networkPlacement=n,lt_ad_value="

    @Test
    fun registersAtAppStart() {
        val before = PluginRegistry.thinkingAnalyticsService
        startApp(null, null)
        // The restart must register a new instance, not the one that was held before it.
        PluginRegistry.thinkingAnalyticsService!!.apply { assertNotSame(before, this) }.trackEvent(null, "ad", null)
        assertEquals(listOf("Try to track facebook event but context is null"), logs("OxAdSdk"))
    }

    @Test
    fun forwardsAdRevenueEvent() {
        startApp(null, "url")
        sendAdEvent("ad", null)
        startApp("id", "")
        sendAdEvent("ad", null)
        // A null app id and an empty server url each count as missing metadata.
        assertEquals(listOf("app.id", "server.url").map { "Metadata ox.ta.$it not found in AndroidManifest.xml" }, logs("OxAdSdk"))
        startApp("id", "url")
        sendAdEvent("ad", null)
        sendAdEvent("ad", event + 3.5)
        sendAdEvent("ad", "")
        sendAdEvent("ad", "revenue=NaN")
        sendAdEvent("ad", event + "NaN")
        val track = """track ad {"adformat":"a","placement":"p","revenue":0.25,"ad_platform":"a","adUnitIdentifier":"a","networkPlacement":"n"}"""
        // Each line starts with the configured id and url; a NaN revenue or lt_ad_value is logged
        // as 0, and lt_ad_value goes to user_set rather than into the track properties.
        assertEquals(listOf("track ad {}", track, """user_set {"lt_ad_value":3.5}""", """track ad {"revenue":0}""", """user_set {"lt_ad_value":0}""", track)
            .map { "id url $it" }, logs("ThinkingAnalyticsSDK"))
    }
}
