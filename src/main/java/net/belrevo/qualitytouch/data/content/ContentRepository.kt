/*
 * Reads a module's JSON from assets at content/<id>.json on the IO dispatcher, decodes it, and
 * caches each result by id for later calls.
 */
package net.belrevo.qualitytouch.data.content

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

class ContentRepository(private val context: Context) {
    private val json = Json { ignoreUnknownKeys = true }
    private val cache = mutableMapOf<String, ModuleContent>()
    private val lock = Any()

    suspend fun content(moduleId: String): ModuleContent = withContext(Dispatchers.IO) {
        // The lock guards only map access, so two first calls for one id may both parse, and the
        // later write wins.
        synchronized(lock) { cache[moduleId] }?.let { return@withContext it }
        val raw = context.assets.open("content/$moduleId.json").bufferedReader().use { it.readText() }
        val parsed = json.decodeFromString(ModuleContent.serializer(), raw)
        synchronized(lock) { cache[moduleId] = parsed }
        parsed
    }
}
