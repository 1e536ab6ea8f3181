package de.drariren.csl.inspect.model;

import de.drariren.csl.uom.validate.ValidateResponse;
import de.drariren.csl.uom.validate.commons.MajorTotalResult;

import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.List;

/**
 * The template's model of one validation result, created when it is laid out.
 *
 */
public class PreprocessedValidationReport {

  private final ValidateResponse response;
  /**
   * Fixed once at construction and cut to whole seconds, e.g. 09:47:46.812 becomes 09:47:46, so
   * every read gives the same value.
   */
  private final ZonedDateTime creationTime = ZonedDateTime.now().truncatedTo(ChronoUnit.SECONDS);

  public PreprocessedValidationReport(ValidateResponse response) {
    // Kept as given, so each getter reads through to the response. A null response fails at the
    // first getter call.
    this.response = response;
  }

  public String getObjectName() {
    return response.getObjectName();
  }

  public MajorTotalResult getTotalResult() {
    return response.getTotalResult();
  }

  public List<String> getMessages() {
    return response.getMessages();
  }

  /**
   * @return when this report was made
   */
  public ZonedDateTime getCreationTime() {
    return creationTime;
  }
}
