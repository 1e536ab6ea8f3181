package de.drariren.csl.inspect.fop;

import de.drariren.utils.secutils.SecurityUtils;

import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.fop.Version;
import org.apache.fop.apps.FOUserAgent;
import org.apache.fop.apps.Fop;
import org.apache.fop.apps.FopFactory;
import org.apache.fop.apps.FormattingResults;
import org.apache.fop.pdf.PDFUAMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Rendering actually starts here.
 *
 */
public class FOPRenderer
{
	private static final Logger LOG = LoggerFactory.getLogger(FOPRenderer.class);

    /**
     * Shared by all renderers and hardened against external entities once, when the class loads.
     */
    private static final TransformerFactory TRANSFORMER_FACTORY = TransformerFactory.newInstance();
    static {
        SecurityUtils.protectFactoryAgainstXXE(TRANSFORMER_FACTORY);
    }

    private static final String PDF_UA_MODE = "pdf-ua-mode";
	
	/**
	 * The factory may be shared with other renderers through the factory cache. The user agent
	 * belongs to this renderer only, and render changes its settings on each call.
	 */
	private final FopFactory factory;
	private final FOUserAgent userAgent;
	private FOOutputFormat outFormat = FOOutputFormat.PDF;
	private PDFUAMode pdfUAMode = PDFUAMode.PDFUA_1;

	/**
	 * needs a FopFactory which is configured via configuration files, has a FOUserAgent which is configured using the factory
	 * @param fopFactory the only factory which will be used to actually render through a FOP
	 */
	public FOPRenderer(FopFactory fopFactory)
	{
		factory = fopFactory;
		userAgent = fopFactory.newFOUserAgent();
	}

	/**
	 * Choose FO output format. Default is PDF.
	 * @param format the actual FO output fomat
	 */
	public void setFOOutputFormat(FOOutputFormat format) {
		this.outFormat = format;
	}
	
    /**
     * Enables or disables the creation of a PDF/UA compatible document (only for PDF output).
     * By default, PDF/UA is enabled.
     * @param mode A mode of {@link PDFUAMode#PDFUA_1} enables the creation of a PDF/UA compatible PDF
     *                    which is accessible, {@link PDFUAMode#DISABLED} disables it.
     */
    public void setPDFUAMode(PDFUAMode mode) {
        this.pdfUAMode = mode;
    }
	
	/**
	 * Renders the given data to the output format settings. The input shall be translated by an XSLT template into FO code.
	 * @param foSource	the rendered content which will be transformed finally into a PDF document
	 * @param out	the output target where to store the resulting PDF document, closed by this method
	 */
	public void render(final Source foSource, OutputStream out)
	{
		LOG.debug("Start rendering FOP...");

        // Enables accessibility aspects
        userAgent.setAccessibility(true);

        // Tell FOP not to keep empty tags
        userAgent.setKeepEmptyTags(false);

        // Enables or disables the creation of a PDF/UA compatible document (only for PDF output).
        userAgent.setPdfUAEnabled(pdfUAMode != PDFUAMode.DISABLED);

        // Requests PDF/UA-1 output for PDF unless PDF/UA is disabled
        if (outFormat == FOOutputFormat.PDF && pdfUAMode != PDFUAMode.DISABLED)
        {
            userAgent.getRendererOptions().put(PDF_UA_MODE, PDFUAMode.PDFUA_1);
        }

		try
		{
			try (OutputStream bufferedOutStream = new BufferedOutputStream(out))
			{
				Fop fop = null;
                // Creating a Fop is serialized on the factory because renderers built from the
                // same cached factory may run concurrently.
                synchronized (factory) {
                    fop = factory.newFop(outFormat.getFormatText(), userAgent, bufferedOutStream);
                }

				// foSource is compiled as a stylesheet that receives the output format and FOP
				// version as parameters. It runs against a StreamSource with no stream, and its
				// result reaches FOP as SAX events.
				Transformer identityTransformer = TRANSFORMER_FACTORY.newTransformer(foSource);
				identityTransformer.setParameter("fop-output-format", outFormat.getFormatText());
				identityTransformer.setParameter("fop-version", Version.getVersion());

				Source nullSource = new StreamSource((InputStream)null);
				Result resultPipeToFOP = new SAXResult(fop.getDefaultHandler());
				identityTransformer.transform(nullSource, resultPipeToFOP);
				// Flushes before the results are read; closing the buffered stream then also
				// closes out.
				bufferedOutStream.flush();
				
				FormattingResults foResults = fop.getResults();
				LOG.debug("Finished rendering FOP (generated {} pages)", foResults.getPageCount());
			}
		}
		catch (Exception ex)
		{
			// Any failure, checked or not, surfaces as FOPRenderException with the cause kept.
			throw new FOPRenderException("Cannot render FOP", ex);
		}
	}
}
