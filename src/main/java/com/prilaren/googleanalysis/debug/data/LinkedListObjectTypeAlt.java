/*
 * Second Jackson type token capturing the same LinkedList<Object> generic type.
 */
package com.prilaren.googleanalysis.debug.data;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.LinkedList;

class LinkedListObjectTypeAlt extends TypeReference<LinkedList<Object>> {
}
