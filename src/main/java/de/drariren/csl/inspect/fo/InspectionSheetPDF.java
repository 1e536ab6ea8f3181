/*
 * Produces a PDF inspection sheet in two stages: the inherited Velocity-based layout writes XSL-FO
 * into a temporary file, using the template path, FO helper and message bundle supplied here, and
 * then an FOP renderer built from the classpath configuration "/conf/fop_conf.xml" turns that file
 * into PDF on the caller's stream. appendToContext fills gaps in the PDF metadata from the message
 * bundle and stores the metadata in the Velocity context. The PDF/UA mode comes from the
 * additional settings and defaults to PDF/UA-1. The temporary file is removed in a finally block
 * whether rendering succeeds or fails. Schema validation is never performed, and the returned
 * report says so.
 */
package de.drariren.csl.inspect.fo;

import de.drariren.csl.inspect.common.AbstractInspectionSheetOutput;
import de.drariren.csl.inspect.fop.FOPRenderer;
import de.drariren.csl.inspect.fop.FOPRendererFactory;
import de.drariren.csl.inspect.fop.PDFMetadata;
import de.drariren.csl.inspect.model.PreprocessedValidationReport;
import de.drariren.csl.inspect.velocity.HTMLEscapingResourceBundle;
import de.drariren.csl.inspect.velocity.VelocityHelper;
import de.drariren.csl.inspect.velocity.VelocityHelperFO;
import de.drariren.csl.uom.i18n.ChainingResourceBundle;
import de.drariren.csl.uom.output.LayoutException;
import de.drariren.csl.uom.output.SchemaConformityReport;
import de.drariren.csl.uom.util.TempDataManager;
import de.drariren.csl.uom.util.TempDataManagerImpl;
import de.drariren.csl.uom.validate.ValidateResponse;
import de.drariren.csl.uom.validate.commons.MajorTotalResult;
import de.drariren.csl.utils.CslTimingUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.time.Instant;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.xml.transform.stream.StreamSource;

import org.apache.fop.pdf.PDFUAMode;
import org.apache.velocity.VelocityContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InspectionSheetPDF extends AbstractInspectionSheetOutput {

  private static final Logger LOGGER = LoggerFactory.getLogger(InspectionSheetPDF.class);

  /**
   * The main Velocity template file's path.
   *
   */
  private static final String MAIN_TEMPLATE_FILE_PATH = "/xslfo/inspectionsheet.vm";

  /**
   * Creates a new instance of PDF inspection sheet writer with default locale
   */
  public InspectionSheetPDF() {
    // Delegates to the locale constructor so the locale is set in one place only.
    this(Locale.getDefault());
  }

  /**
   * Creates a new instance of PDF inspection sheet writer with the given locale
   *
   * @param aLocale the locale to use for creating the inspection sheet
   */
  public InspectionSheetPDF(Locale aLocale) {
    setLocale(aLocale);
  }

  @Override
  protected String getTemplateFilePath() {
    return MAIN_TEMPLATE_FILE_PATH;
  }

  @Override
  public String getMimeType() {
    return "application/pdf";
  }

  @Override
  public String getName() {
    return "PDF Inspection Sheet";
  }

  @Override
  protected VelocityHelper getHelper() {
    return new VelocityHelperFO();
  }

  @Override
  protected ResourceBundle getResourceBundle() {
    // The base bundle "inspectionsheet" for this locale gets the "xslfo/pdf_messages" overlay and
    // is then wrapped in an HTMLEscapingResourceBundle before use.
    ChainingResourceBundle crb = new ChainingResourceBundle("inspectionsheet", this.getLocale());
    crb.addOverlay("xslfo/pdf_messages");
    return new HTMLEscapingResourceBundle(crb);
  }

  @Override
  protected void appendToContext(VelocityContext context, ResourceBundle bundle,
      PreprocessedValidationReport pModel) {
    // Reuses a PDFMetadata a caller already put in the context, and only creates and stores a new
    // one when the "metadata" entry is absent.
    PDFMetadata metadata = (PDFMetadata) context.get("metadata");
    if (metadata == null) {
      metadata = new PDFMetadata(this.getLocale());
      context.put("metadata", metadata);
    }

    // Only null fields are filled, so caller-supplied values win; the creator also gets the
    // component version appended, for example the bundle text followed by " <UNKNOWN>" when the
    // version resource cannot be read.
    if (metadata.getAuthor() == null)
      metadata.setAuthor(bundle.getString("metadata.author"));
    if (metadata.getCreator() == null)
      metadata.setCreator(bundle.getString("metadata.creator") + " " + this.getVersion());
    if (metadata.getDescription() == null)
      metadata.setDescription(bundle.getString("metadata.description"));
    if (metadata.getTitle() == null)
      metadata.setTitle(bundle.getString("metadata.title"));
    if (metadata.getKeywords() == null)
      metadata.setKeywords(bundle.getString("metadata.keywords"));
    // Unlike the other fields, the creation date is always overwritten with the report's creation
    // time.
    metadata.setCreationDate(pModel.getCreationTime());
  }

  @Override
  public SchemaConformityReport layout(ValidateResponse validateResponse, OutputStream out)
      throws LayoutException {
    if (validateResponse == null) {
      throw new LayoutException("Empty validation result");
    }

    // If the settings have no "pdfUAMode" entry, the default PDFUAMode.PDFUA_1 is added; an
    // explicit value, including DISABLED, is kept.
    final Map<String, Object> additionalConfig = this.getAdditionalSettings();
    if (!additionalConfig.containsKey(FOPConfigurationConstants.PDF_UA_MODE.getKey())) {
      additionalConfig.put(FOPConfigurationConstants.PDF_UA_MODE.getKey(),
          FOPConfigurationConstants.PDF_UA_MODE.getDefault());
    }

    // Declared outside the try so the finally block can clean up; it stays null if the manager's
    // constructor throws.
    TempDataManager tempDataManager = null;
    try {
      tempDataManager = new TempDataManagerImpl(VelocityHelperFO.createUUID());
      File tempFOFile = tempDataManager.createTempFile("", ".fo");

      // The FO stream is closed by try-with-resources before the file is checked and read back
      // below.
      try (OutputStream foStream = new FileOutputStream(tempFOFile)) {
        super.layout(validateResponse, foStream);
      } catch (IOException io_ex) {
        throw new LayoutException("Cannot create XSL-FO file at '" + tempFOFile + "'!", io_ex);
      } catch (LayoutException ex) {
        // A LayoutException caused by an IOException is reported as a failure to create the file;
        // any other LayoutException is reported as a rendering failure and names the template
        // path.
        if (ex.getCause() != null && ex.getCause() instanceof IOException) {
          throw new LayoutException("Cannot create XSL-FO file at '" + tempFOFile + "'!", ex);
        } else {
          throw new LayoutException("Cannot render XSL-FO file to '" + tempFOFile
              + "' using template file '" + this.getTemplateFilePath() + "'!", ex);
        }
      }

      // A missing or zero-length FO file stops the layout here, before FOP is invoked.
      if (!tempFOFile.exists() || tempFOFile.length() <= 0) {
        throw new LayoutException("Cannot render PDF using missing or empty XSL-FO template file '"
            + tempFOFile + "'!");
      }

      // Start is only set when timing debugging is on, and the log line checks both conditions.
      Instant start = null;
      try {
        if (CslTimingUtil.isTimingDebuggingEnabled()) {
          start = Instant.now();
        }
        // The factory caches the parsed FOP configuration per path, so repeated layouts reuse it
        // but each gets a new renderer.
        FOPRenderer fopRenderer = FOPRendererFactory.newInstance("/conf/fop_conf.xml");
        // The value stored under "pdfUAMode" must be a PDFUAMode, because it is cast here.
        fopRenderer.setPDFUAMode((PDFUAMode) this.getAdditionalSettings().getOrDefault(
            FOPConfigurationConstants.PDF_UA_MODE.getKey(),
            FOPConfigurationConstants.PDF_UA_MODE.getDefault()));
        try (InputStream foInput = new FileInputStream(tempFOFile)) {
          // render closes out through its buffered wrapper and reports failures as an unchecked
          // FOPRenderException, which is not caught by the IOException handler below.
          fopRenderer.render(new StreamSource(foInput), out);
        }
        if (CslTimingUtil.isTimingDebuggingEnabled() && start != null) {
          LOGGER.debug("Creating PDF file for {} took {}", objName, Duration.between(start,
              Instant.now()));
        }
      } catch (IOException io_ex) {
        throw new LayoutException("Cannot render PDF using XSL-FO template file '" + tempFOFile
            + "'!", io_ex);
      }
    } finally {
      // Runs on both success and failure; the null check covers a failed TempDataManagerImpl
      // constructor.
      if (tempDataManager != null) {
        tempDataManager.cleanUp();
      }
    }
    // Gives INDETERMINATE when schema validation was requested and NOT_VALIDATED otherwise,
    // because this output never validates.
    if (this.isSchemaValidationEnabled()) {
      return new SchemaConformityReport(MajorTotalResult.INDETERMINATE,
          "This output plugin does not support schema validation");
    }
    return new SchemaConformityReport(MajorTotalResult.NOT_VALIDATED);
  }

  /**
   * Reads "componentVersion" from a classpath properties file; any Throwable, such as a missing
   * resource leading to load(null), gives "<UNKNOWN>", and an absent key gives null.
   */
  public String getVersion() {
    try {
      try (InputStream is = InspectionSheetPDF.class
          .getResourceAsStream("/csl_inspect_fo.version")) {
        final Properties versionProps = new Properties();
        versionProps.load(is);
        return versionProps.getProperty("componentVersion");
      }
    } catch (final Throwable thr) {
      // ignore
    }
    return "<UNKNOWN>";
  }

}
