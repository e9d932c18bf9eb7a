/*
 * Subclass fixes the generic argument Any, which Jackson reads reflectively.
 */
package jsontypes

import com.fasterxml.jackson.core.type.TypeReference

class ObjectTypeRefB : TypeReference<Any>()
