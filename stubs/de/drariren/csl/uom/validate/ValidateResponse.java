// Stand-in for the validator's class of this name, written from the callers in this project.
package de.drariren.csl.uom.validate;

import de.drariren.csl.uom.validate.commons.MajorTotalResult;

import java.util.List;

/**
 * The validator's result for one object.
 *
 */
public class ValidateResponse {

  private final String objectName;
  private final MajorTotalResult totalResult;
  private final List<String> messages;

  public ValidateResponse(String objectName, MajorTotalResult totalResult, List<String> messages) {
    this.objectName = objectName;
    this.totalResult = totalResult;
    this.messages = messages;
  }

  public String getObjectName() {
    return objectName;
  }

  public MajorTotalResult getTotalResult() {
    return totalResult;
  }

  public List<String> getMessages() {
    return messages;
  }
}
