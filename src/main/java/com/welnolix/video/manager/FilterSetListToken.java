/*
 * Jackson type token that keeps the element type List<FilterSet> available at runtime for generic
 * deserialisation.
 */
package com.welnolix.video.manager;

import com.welnolix.video.bean.FilterSet;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

class FilterSetListToken extends TypeReference<List<FilterSet>> {
}
