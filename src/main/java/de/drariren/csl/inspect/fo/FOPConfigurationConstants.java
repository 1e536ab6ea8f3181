package de.drariren.csl.inspect.fo;

import org.apache.fop.pdf.PDFAMode;
import org.apache.fop.pdf.PDFUAMode;

public enum FOPConfigurationConstants {

  /**
   * Both PDF/A constants share the key "pdfAMode" and differ only in their default, so a lookup by
   * key cannot tell them apart.
   */
  PDF_A_MODE_1A("pdfAMode", PDFAMode.class, PDFAMode.PDFA_1A),
  PDF_A_MODE_1B("pdfAMode", PDFAMode.class, PDFAMode.PDFA_1B),
  PDF_UA_MODE("pdfUAMode", PDFUAMode.class, PDFUAMode.PDFUA_1);

  private String key;
  private Class<?> instanceType;
  private Object defaultValue;

  FOPConfigurationConstants(String key, Class<?> instanceType, Object defaultValue) {
    this.key = key;
    this.instanceType = instanceType;
    this.defaultValue = defaultValue;
  }

  /**
   * @return the FOP configuration key
   */
  public String getKey() {
    return this.key;
  }

  /**
   * @return the default value to use when no configuration for this constant is present by the
   *         user.
   */
  public Object getDefault() {
    return defaultValue;
  }

  /**
   * @return the type of the specific values, e.g. {@code PDFAMode}
   */
  public Class<?> getInstanceType() {
    return instanceType;
  }


  @Override
  public String toString() {
    // Returning the key means string concatenation and logging show "pdfUAMode" rather than the
    // constant name.
    return key;
  }
}
