/*
 * Builds an error message of source, then " -> destination" and ": detail" when each is non-null.
 * For example, a, b and "exists" give "a -> b: exists".
 */
package app.io

import java.io.File

internal fun describe(
    source: File,
    destination: File?,
    detail: String?,
): String = buildMessage(source, destination, detail)

private fun buildMessage(
    source: File,
    destination: File?,
    detail: String?,
): String =
    StringBuilder(source.toString()).apply {
        if (destination != null) {
            append(" -> ").append(destination)
        }
        if (detail != null) {
            append(": ").append(detail)
        }
    }.toString()
