/*
 * Jackson type token for deserializing JSON into a List<String>.
 */
package com.welnolix.video.manager;

import java.util.List;

import com.fasterxml.jackson.core.type.TypeReference;

class StringListType extends TypeReference<List<String>> {
}
