// Stand-in for the validator's class of this name, written from the callers in this project.
package de.drariren.csl.uom.output;

import de.drariren.csl.uom.validate.commons.MajorTotalResult;

/**
 * What an output plugin says of the schema conformity of what it wrote.
 *
 */
public class SchemaConformityReport {

  private final MajorTotalResult result;
  private final String message;

  public SchemaConformityReport(MajorTotalResult result) {
    this(result, null);
  }

  public SchemaConformityReport(MajorTotalResult result, String message) {
    this.result = result;
    this.message = message;
  }

  public MajorTotalResult getResult() {
    return result;
  }

  public String getMessage() {
    return message;
  }
}
