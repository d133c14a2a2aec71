package app.core

import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json

/**
 * Reads a backend answer body as JSON into the given type; unknown keys are ignored.
 */
class JsonResponseParser<T>(val repository: DataRepository, private val serializer: KSerializer<T>) {
    fun parse(body: String): T = json.decodeFromString(serializer, body)

    companion object {
        private val json = Json { ignoreUnknownKeys = true }
    }
}
