package de.drariren.csl.inspect.velocity;

/**
 * The helper that the templates call as {@code $helper}.
 *
 */
public class VelocityHelper {

  /**
   * @param text any text, e.g. a message of the validation result
   * @return the text with XML's five special characters written as entities
   */
  public static String escapeXml(String text) {
    // null yields an empty string, so a template prints nothing instead of failing. Example: "a<b"
    // becomes "a&lt;b".
    if (text == null) {
      return "";
    }
    // The capacity is only a starting size, since each escaped character grows the text.
    StringBuilder sb = new StringBuilder(text.length());
    for (char c : text.toCharArray()) {
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&apos;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }
}
