/*
 * Jackson type handle for Any, usable wherever a TypeReference is expected.
 */
package jsontypes

import com.fasterxml.jackson.core.type.TypeReference

class ObjectTypeRefC : TypeReference<Any>()
