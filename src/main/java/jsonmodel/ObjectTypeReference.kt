/*
 * Jackson TypeReference capturing Any, for reading JSON without a fixed target class.
 */
package jsonmodel

import com.fasterxml.jackson.core.type.TypeReference

class ObjectTypeReference : TypeReference<Any>()
