// Stand-in for the validator's class of this name, written from the callers in this project.
package de.drariren.csl.uom.output;

/**
 * Thrown when an output plugin cannot lay out a validation result.
 *
 */
public class LayoutException extends Exception {

  private static final long serialVersionUID = 1L;

  public LayoutException(String message) {
    super(message);
  }

  public LayoutException(String message, Throwable cause) {
    super(message, cause);
  }
}
