/*
 * Stores a value in a JSONObject after converting it with JSONObject.wrap.
 */
package com.adsdk.oxtaplugin

import org.json.JSONObject

internal object JsonUtils {
    fun put(json: JSONObject, key: String, value: Any?) = json.put(key, JSONObject.wrap(value))
}
