package de.drariren.csl.inspect.velocity;

import java.util.Enumeration;
import java.util.ResourceBundle;

/**
 * A resource bundle whose strings are those of another, escaped for markup. The markup is XML:
 * only XML's five entities are used.
 *
 */
public class HTMLEscapingResourceBundle extends ResourceBundle {

  private final ResourceBundle wrapped;

  public HTMLEscapingResourceBundle(ResourceBundle wrapped) {
    this.wrapped = wrapped;
  }

  @Override
  protected Object handleGetObject(String key) {
    // For an unknown key, getObject on the wrapped bundle throws MissingResourceException rather
    // than returning null.
    Object value = wrapped.getObject(key);
    // Only strings are escaped. String arrays and other values pass through unchanged.
    return value instanceof String ? VelocityHelper.escapeXml((String) value) : value;
  }

  @Override
  public Enumeration<String> getKeys() {
    return wrapped.getKeys();
  }
}
