package app.util3;

import java.util.HashMap;

/**
 * Provides utility methods to deal with JSON structures.
 */
public abstract class JsonUtils {

  /**
   * Serializes a Map object to a JSON object format
   * @param buffer String builder to append the JSON object to
   * @param params Hash map to serialize
   */
  public static void appendJsonObject(StringBuilder buffer, HashMap<String, String> params) {
    // Keys and values are written unescaped, so quotes or backslashes in them produce invalid
    // JSON; null values become a bare null.
    buffer.append("{");
    boolean first = true;
    for (String param : params.keySet()) {
      if (!first) {
        buffer.append(",");
      }
      String value = params.get(param);
      buffer.append("\"").append(param).append("\":");
      if (value == null) {
        buffer.append("null");
      }
      else {
        buffer.append("\"").append(value).append("\"");
      }
      first = false;
    }
    buffer.append("}");
  }

}
