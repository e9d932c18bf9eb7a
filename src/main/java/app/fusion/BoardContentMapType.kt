/*
 * Jackson type token for a map from string keys to BoardContentBean values, keeping both generic
 * arguments.
 */
package app.fusion

import com.fasterxml.jackson.core.type.TypeReference
import com.prilaren.serviceapi.bean.response.BoardContentBean

class BoardContentMapType : TypeReference<Map<String, BoardContentBean>>()
