/*
 * Reads a byte range from a store and decodes it as text of the form type|data. From the
 * Base64-encoded pieces it builds a plurals, string-array or plain string value.
 */
package unnamed

import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi

class ResourceValueParser(
    private val store: StoreSource,
    private val key: FlowResource,
) {
    @OptIn(ExperimentalEncodingApi::class)
    suspend fun parse(): Any {
        val storeResource = store[key.path, key.offset, key.size]
        val content = storeResource.decodeToString()
        val parts = content.split('|')
        // With no '|', both type and data are the whole text; with more than two parts, the middle
        // ones are ignored.
        val type = parts.first()
        val data = parts.last()

        return if (type == "plurals") {
            val items = data.split(",")
            PluralsValue(items.associate {
                var text = it

                val key = it.substringBefore(delimiter = ':')
                val quantityDelimiter = it.indexOf(':')
                if (quantityDelimiter != -1) {
                    text = it.substring(startIndex = quantityDelimiter + 1)
                }
                // Unmatched quantity names map to a null key, and in associate a later duplicate
                // key overwrites an earlier one.
                val quantity = PluralQuantity.entries.firstOrNull { entry -> entry.name.equals(key, ignoreCase = true) }
                quantity to Base64.decode(text).decodeToString()
            })
        } else if (type == "string-array") {
            val items = data.split(",")
            StringArrayValue(items.map {
                Base64.decode(it).decodeToString()
            })
        } else {
            StringValue(Base64.decode(data).decodeToString())
        }
    }
}
