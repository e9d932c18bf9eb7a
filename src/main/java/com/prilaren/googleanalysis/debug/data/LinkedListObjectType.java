/*
 * Jackson type token capturing LinkedList<Object> so deserialization keeps the generic type
 * despite erasure.
 */
package com.prilaren.googleanalysis.debug.data;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.LinkedList;

class LinkedListObjectType extends TypeReference<LinkedList<Object>> {
}
