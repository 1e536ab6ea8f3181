// Stand-in for the validator's class of this name, written from the callers in this project.
package de.drariren.csl.utils;

/**
 * Switch for logging how long the steps of a validation take.
 *
 */
public final class CslTimingUtil {

  /**
   * The system property that turns timing debugging on when "true".
   */
  public static final String TIMING_PROPERTY = "csl.timing.debug";

  private CslTimingUtil() {
  }

  public static boolean isTimingDebuggingEnabled() {
    return Boolean.getBoolean(TIMING_PROPERTY);
  }
}
