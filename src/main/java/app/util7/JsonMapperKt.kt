/*
 * Exposes JsonUtils' shared mapper at top level and adds a writeValueAsString shorthand.
 */
package app.util7

import com.fasterxml.jackson.databind.ObjectMapper

val mapper = JsonUtils.getMapper()

fun ObjectMapper.writeJson(any: Any): String {
    return writeValueAsString(any)
}
