package unnamed

import java.io.FileNotFoundException
import java.io.InputStream
import java.io.OutputStream
import kotlinx.coroutines.CoroutineScope

/** The packaged resource store: byte ranges of resources on the class path. */
class StoreSource {
    /**
     * skipNBytes throws EOFException when the resource is shorter than offset. readNBytes returns
     * fewer bytes when the resource ends before size.
     */
    suspend operator fun get(path: String, offset: Long, size: Long): ByteArray =
        open(path).use { it.skipNBytes(offset); it.readNBytes(size.toInt()) }

    /**
     * Finds the size by reading the whole resource once; each call opens the resource again.
     */
    fun size(path: String): Long = open(path).use { it.transferTo(OutputStream.nullOutputStream()) }

    /**
     * The path is resolved by the class loader, so it is written without a leading slash.
     */
    private fun open(path: String): InputStream =
        StoreSource::class.java.classLoader.getResourceAsStream(path) ?: throw FileNotFoundException(path)
}

/** Where one resource value lies in the store. */
data class FlowResource(val path: String, val offset: Long, val size: Long)

/** A parsed resource value. */
sealed interface Value

data class StringValue(val text: String) : Value

data class StringArrayValue(val items: List<String>) : Value

data class PluralsValue(val items: Map<PluralQuantity?, String>) : Value

enum class PluralQuantity { ZERO, ONE, TWO, FEW, MANY, OTHER }

/** Loads the resource value stored whole at path [key]. */
class Loader(private val key: String) : suspend (CoroutineScope) -> Value {
    override suspend fun invoke(scope: CoroutineScope): Value {
        val store = StoreSource()
        // Offset 0 and the full size cover the whole resource, so it is read once for its size and
        // again for parsing.
        return ResourceValueParser(store, FlowResource(key, 0, store.size(key))).parse() as Value
    }
}
