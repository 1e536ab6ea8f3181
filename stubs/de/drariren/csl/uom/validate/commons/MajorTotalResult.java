// Stand-in for the validator's enum of this name, written from the callers in this project.
package de.drariren.csl.uom.validate.commons;

/**
 * The total result of a validation.
 *
 */
public enum MajorTotalResult {
  VALID, INVALID, INDETERMINATE, NOT_VALIDATED
}
