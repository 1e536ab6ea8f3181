/*
 * Tests the PDF inspection sheet from end to end. A fixed validation result is laid out, and the
 * PDF is read back with PDFBox to check its text, document information, language and XMP metadata.
 * Further cases cover a null result, enabled schema validation and a caller's pdfUAMode setting.
 */
package de.drariren.csl.inspect.fo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.drariren.csl.uom.output.LayoutException;
import de.drariren.csl.uom.output.SchemaConformityReport;
import de.drariren.csl.uom.validate.ValidateResponse;
import de.drariren.csl.uom.validate.commons.MajorTotalResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

import org.apache.fop.pdf.PDFUAMode;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InspectionSheetPDFTest {

  /**
   * The first message holds &, < and >, which must pass through the template's markup; the test
   * expects them back verbatim in the extracted text.
   */
  private static final ValidateResponse RESPONSE = new ValidateResponse("invoice-4711.xml",
      MajorTotalResult.INVALID, List.of("Total <amount> & tax > 0 expected", "Date missing"));

  /**
   * Decodes the catalog's XMP metadata stream as UTF-8, so its XML can be searched as plain text.
   */
  private static String xmp(byte[] pdf) throws Exception {
    try (PDDocument doc = Loader.loadPDF(pdf)) {
      return new String(doc.getDocumentCatalog().getMetadata().toByteArray(),
          StandardCharsets.UTF_8);
    }
  }

  @Test
  void laysOutResponseAsPdfUa() throws Exception {
    InspectionSheetPDF sheet = new InspectionSheetPDF(Locale.ENGLISH);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    SchemaConformityReport report = sheet.layout(RESPONSE, out);

    // With schema validation left off, the report stays NOT_VALIDATED.
    assertEquals(MajorTotalResult.NOT_VALIDATED, report.getResult());
    try (PDDocument doc = Loader.loadPDF(out.toByteArray())) {
      String text = new PDFTextStripper().getText(doc);
      assertTrue(text.contains("invoice-4711.xml"), text);
      assertTrue(text.contains("Invalid"), text);
      assertTrue(text.contains("Total <amount> & tax > 0 expected"), text);
      assertTrue(text.contains("Date missing"), text);
      assertEquals("Inspection Sheet", doc.getDocumentInformation().getTitle());
      // The version must be resolved rather than the placeholder before the creator is checked
      // against it.
      assertFalse(sheet.getVersion().equals("<UNKNOWN>"));
      assertEquals("CSL Inspect FO " + sheet.getVersion(), doc.getDocumentInformation().getCreator());
      assertEquals("en", doc.getDocumentCatalog().getLanguage());
    }
    // With no settings given, PDF/UA-1 is expected, marked by part 1 in the XMP identification.
    assertTrue(xmp(out.toByteArray()).contains("<pdfuaid:part>1</pdfuaid:part>"));
  }

  @Test
  void followsTheCallersSettings(@TempDir Path tmp) throws Exception {
    // A null result must fail with a LayoutException carrying exactly this message.
    assertEquals("Empty validation result", assertThrows(LayoutException.class,
        () -> new InspectionSheetPDF().layout(null, new ByteArrayOutputStream())).getMessage());

    InspectionSheetPDF sheet = new InspectionSheetPDF();
    sheet.setSchemaValidationEnabled(true);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    SchemaConformityReport report = sheet.layout(RESPONSE, out);
    // Enabling schema validation turns the report into INDETERMINATE with a message, yet the
    // layout is still written.
    assertEquals(MajorTotalResult.INDETERMINATE, report.getResult());
    assertEquals("This output plugin does not support schema validation", report.getMessage());
    assertTrue(out.size() > 0);

    // java.io.tmpdir is redirected before the sheet is made, so any temporary data of this layout
    // lands in the test's folder; finally restores it for other tests.
    String tmpdir = System.getProperty("java.io.tmpdir");
    try {
      System.setProperty("java.io.tmpdir", tmp.toString());
      sheet = new InspectionSheetPDF();
      sheet.getAdditionalSettings().put("pdfUAMode", PDFUAMode.DISABLED);
      out = new ByteArrayOutputStream();
      sheet.layout(RESPONSE, out);
    } finally {
      System.setProperty("java.io.tmpdir", tmpdir);
    }
    assertFalse(xmp(out.toByteArray()).contains("pdfuaid"));
    // Without PDF/UA the identification is absent, and no temporary file or folder may remain
    // afterwards.
    assertEquals(0, new File(tmp.toString()).list().length);
  }
}
