package de.drariren.csl.inspect.common;

import de.drariren.csl.inspect.model.PreprocessedValidationReport;
import de.drariren.csl.inspect.velocity.VelocityHelper;
import de.drariren.csl.uom.output.LayoutException;
import de.drariren.csl.uom.output.SchemaConformityReport;
import de.drariren.csl.uom.validate.ValidateResponse;
import de.drariren.csl.uom.validate.commons.MajorTotalResult;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.exception.VelocityException;
import org.apache.velocity.runtime.RuntimeConstants;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;

/**
 * Base of the inspection sheet writers: turns one validation result into the text that a
 * classpath Velocity template makes of it.
 *
 */
public abstract class AbstractInspectionSheetOutput {

  /**
   * One engine serves every instance and subclass. It is configured and initialised once, when the
   * class loads, so templates are found only on the classpath.
   */
  private static final VelocityEngine ENGINE = new VelocityEngine();
  static {
    ENGINE.setProperty(RuntimeConstants.RESOURCE_LOADERS, "class");
    // The loader is registered under the name "class" set on the line above. The two names must
    // match, or the engine finds no template.
    ENGINE.setProperty("resource.loader.class.class", ClasspathResourceLoader.class.getName());
    ENGINE.init();
  }

  /**
   * The name of the object whose validation result is being laid out.
   */
  protected String objName;

  private Locale locale = Locale.getDefault();
  private final Map<String, Object> additionalSettings = new HashMap<>();
  /**
   * layout here ignores this flag and always reports NOT_VALIDATED.
   */
  private boolean schemaValidationEnabled;

  /**
   * @return the classpath path of the main Velocity template
   */
  protected abstract String getTemplateFilePath();

  /**
   * @return the MIME type of what this output writes
   */
  public abstract String getMimeType();

  /**
   * @return the name of this output plugin
   */
  public abstract String getName();

  /**
   * @return the helper that the template calls as {@code $helper}
   */
  protected abstract VelocityHelper getHelper();

  /**
   * @return the texts that the template calls as {@code $bundle}
   */
  protected abstract ResourceBundle getResourceBundle();

  /**
   * Lets a subclass add to the template's context; adds nothing by default.
   *
   * @param context the context, already holding model, bundle and helper
   * @param bundle the texts
   * @param pModel the model of the validation result
   */
  protected void appendToContext(VelocityContext context, ResourceBundle bundle,
      PreprocessedValidationReport pModel) {
  }

  /**
   * Writes the template's text for the given validation result as UTF-8.
   *
   * @param validateResponse the validation result
   * @param out the target, flushed but not closed
   * @return a report saying that no schema validation took place
   * @throws LayoutException if the template cannot be merged or written; an I/O failure is the cause
   */
  public SchemaConformityReport layout(ValidateResponse validateResponse, OutputStream out)
      throws LayoutException {
    // Set first so that a write failure's message can name the object. A null validateResponse
    // fails here with a NullPointerException, not a LayoutException.
    objName = validateResponse.getObjectName();
    // The model takes its creation time now, so each layout call gets its own time stamp.
    PreprocessedValidationReport model = new PreprocessedValidationReport(validateResponse);
    ResourceBundle bundle = getResourceBundle();
    VelocityContext context = new VelocityContext();
    context.put("model", model);
    context.put("bundle", bundle);
    context.put("helper", getHelper());
    // Runs after the three standard entries, so a subclass can read them and can replace any of
    // them under the same key.
    appendToContext(context, bundle, model);
    try {
      // The writer is flushed but never closed, because closing it would also close the caller's
      // stream.
      Writer writer = new OutputStreamWriter(out, StandardCharsets.UTF_8);
      // The template is looked up on every call. A missing template raises a VelocityException, so
      // it surfaces as the "Cannot merge" LayoutException.
      ENGINE.getTemplate(getTemplateFilePath(), "UTF-8").merge(context, writer);
      writer.flush();
    } catch (IOException ex) {
      throw new LayoutException("Cannot write the layout of '" + objName + "'!", ex);
    } catch (VelocityException ex) {
      throw new LayoutException("Cannot merge template '" + getTemplateFilePath() + "'!", ex);
    }
    return new SchemaConformityReport(MajorTotalResult.NOT_VALIDATED);
  }

  public Locale getLocale() {
    return locale;
  }

  public void setLocale(Locale locale) {
    this.locale = locale;
  }

  /**
   * @return the caller's settings for this output, e.g. {@code pdfUAMode}; mutable
   */
  public Map<String, Object> getAdditionalSettings() {
    // This is the live map, so a caller's puts affect every later layout of this instance.
    return additionalSettings;
  }

  public boolean isSchemaValidationEnabled() {
    return schemaValidationEnabled;
  }

  public void setSchemaValidationEnabled(boolean schemaValidationEnabled) {
    this.schemaValidationEnabled = schemaValidationEnabled;
  }
}
