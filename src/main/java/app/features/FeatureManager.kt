package app.features

import android.content.Context
import android.content.res.Resources
import com.dorvodex.android.R
import org.xmlpull.v1.XmlPullParser

/**
 * Answers feature flags from the remote config defaults shipped in res/xml/remote_config_defaults
 * (Remote Config's defaults format: entries of a key and a value). A flag whose key is missing
 * there, or whose value is not "true", is off.
 */
class FeatureManager(context: Context) {

    private val resources = context.applicationContext.resources

    // Read once, on the first check.
    private val values: Map<String, String> by lazy { readDefaults(resources) }

    suspend fun isEnabled(flag: FeatureFlag): Boolean {
        return values[flag.key]?.trim()?.toBoolean() ?: false
    }

    private fun readDefaults(resources: Resources): Map<String, String> {
        val entries = mutableMapOf<String, String>()
        val parser = resources.getXml(R.xml.remote_config_defaults)
        try {
            var tag: String? = null
            var key: String? = null
            var value: String? = null
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                when (parser.eventType) {
                    XmlPullParser.START_TAG -> tag = parser.name
                    XmlPullParser.TEXT -> when (tag) {
                        "key" -> key = parser.text
                        "value" -> value = parser.text
                    }
                    XmlPullParser.END_TAG -> {
                        if (parser.name == "entry") {
                            key?.let { entries[it.trim()] = value ?: "" }
                            key = null
                            value = null
                        }
                        tag = null
                    }
                }
            }
        } finally {
            parser.close()
        }
        return entries
    }
}
