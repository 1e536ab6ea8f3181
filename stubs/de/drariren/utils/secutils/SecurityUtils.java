// Stand-in for the validator's class of this name, written from the callers in this project.
package de.drariren.utils.secutils;

import javax.xml.XMLConstants;
import javax.xml.transform.TransformerFactory;

/**
 * Settings that keep XML processing from reaching outside resources.
 *
 */
public final class SecurityUtils {

  private SecurityUtils() {
  }

  /**
   * Lets the factory load no external DTD or stylesheet (XXE).
   *
   * @param factory the factory to protect
   */
  public static void protectFactoryAgainstXXE(TransformerFactory factory) {
    factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
    factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
  }
}
