// Stand-in for the validator's class of this name, written from the callers in this project.
package de.drariren.csl.uom.i18n;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * A resource bundle whose keys are looked up in its overlays, the latest added first, and then in
 * its base bundle.
 *
 */
public class ChainingResourceBundle extends ResourceBundle {

  private final Locale locale;
  private final List<ResourceBundle> chain = new ArrayList<>();

  public ChainingResourceBundle(String baseName, Locale locale) {
    this.locale = locale;
    chain.add(ResourceBundle.getBundle(baseName, locale));
  }

  /**
   * @param baseName the base name of a bundle whose keys come before those added so far
   */
  public void addOverlay(String baseName) {
    chain.add(0, ResourceBundle.getBundle(baseName, locale));
  }

  @Override
  protected Object handleGetObject(String key) {
    for (ResourceBundle bundle : chain) {
      if (bundle.containsKey(key)) {
        return bundle.getObject(key);
      }
    }
    return null;
  }

  @Override
  public Enumeration<String> getKeys() {
    Set<String> keys = new LinkedHashSet<>();
    for (ResourceBundle bundle : chain) {
      keys.addAll(bundle.keySet());
    }
    return Collections.enumeration(keys);
  }
}
