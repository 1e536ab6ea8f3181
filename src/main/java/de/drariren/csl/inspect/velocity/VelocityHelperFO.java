package de.drariren.csl.inspect.velocity;

import java.util.UUID;

/**
 * The helper of the XSL-FO templates.
 *
 */
public class VelocityHelperFO extends VelocityHelper {

  /**
   * @return a new random identifier, e.g. for naming temporary data
   */
  public static String createUUID() {
    // Gives a new random 36-character UUID on every call.
    return UUID.randomUUID().toString();
  }
}
