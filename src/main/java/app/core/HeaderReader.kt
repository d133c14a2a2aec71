/*
 * Reads header lines from a buffered source up to a blank line, charging each line's length to one
 * shared limit, and pairs names with trimmed values into OkHttp Headers.
 */
package app.core

import okhttp3.Headers
import okhttp3.internal.http2.Header
import okhttp3.internal.toHeaders
import okio.BufferedSource
import java.io.EOFException

class HeaderReader(val source: BufferedSource) {
    var headerLimit = 256L shl 10 // Cap at 256KB.

    @Throws(EOFException::class)
    fun readLine(): String {
        val line = source.readUtf8LineStrict(headerLimit)
        // The limit is cumulative across every line this reader reads.
        headerLimit -= line.length.toLong()
        return line
    }

    @Throws(EOFException::class)
    fun readHeaders(): Headers {
        val result = ArrayList<String>(20)
        while (true) {
            val line = readLine()
            if (line.isEmpty()) break

            // Searching from index 1 skips a colon at position 0, so ':a: b' splits at the second
            // colon into ':a' and 'b'.
            val index = line.indexOf(':', 1)
            when {
                index != -1 -> {
                    val name = line.substring(0, index)
                    val value = line.substring(index + 1)
                    result.add(name)
                    result.add(value.trim())
                }
                line[0] == ':' -> {
                    val value = line.substring(1)
                    result.add("")
                    result.add(value.trim())
                }
                else -> {
                    result.add("")
                    result.add(line.trim())
                }
            }
        }

        return result.chunked(2) { Header(it[0], it[1]) }.toHeaders()
    }
}
