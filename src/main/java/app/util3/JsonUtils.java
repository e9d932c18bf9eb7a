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
    // Keys and values are escaped as JSON strings; null values become a bare null.
    buffer.append("{");
    boolean first = true;
    for (String param : params.keySet()) {
      if (!first) {
        buffer.append(",");
      }
      String value = params.get(param);
      buffer.append("\"").append(escape(param)).append("\":");
      if (value == null) {
        buffer.append("null");
      }
      else {
        buffer.append("\"").append(escape(value)).append("\"");
      }
      first = false;
    }
    buffer.append("}");
  }

  private static String escape(String text) {
    if (text == null) {
      return "null";
    }
    StringBuilder sb = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (c == '"' || c == '\\') {
        sb.append('\\').append(c);
      }
      else if (c < 0x20) {
        sb.append(String.format("\\u%04x", (int) c));
      }
      else {
        sb.append(c);
      }
    }
    return sb.toString();
  }

}
