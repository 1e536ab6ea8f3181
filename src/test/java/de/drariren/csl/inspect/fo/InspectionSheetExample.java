package de.drariren.csl.inspect.fo;

import de.drariren.csl.uom.output.SchemaConformityReport;
import de.drariren.csl.uom.validate.ValidateResponse;
import de.drariren.csl.uom.validate.commons.MajorTotalResult;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Plays the validator's part: lays out a result made of the arguments as a PDF inspection sheet.
 * Arguments: {@code <out.pdf> <object name> <MajorTotalResult> [message...]}.
 *
 */
public class InspectionSheetExample {

  public static void main(String[] args) throws Exception {
    // At least three arguments are needed, or this throws ArrayIndexOutOfBoundsException. The
    // result must name an enum constant exactly, e.g. "INVALID". Without a fourth argument the
    // message list is empty.
    ValidateResponse response = new ValidateResponse(args[1], MajorTotalResult.valueOf(args[2]),
        Arrays.asList(args).subList(3, args.length));
    // The file is closed here, because layout only flushes it.
    try (OutputStream out = new FileOutputStream(args[0])) {
      SchemaConformityReport report = new InspectionSheetPDF().layout(response, out);
      System.out.println(report.getResult());
    }
  }
}
