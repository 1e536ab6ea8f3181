/*
 * Tests the FOP renderer that the factory builds from a classpath configuration. One small XSL-FO
 * document is rendered to each output format and with PDF/UA checks on and off. Further cases
 * check that a missing configuration, malformed input and an external DTD are refused, what the
 * resource resolver allows, and where the font cache goes when the home folder is missing.
 */
package de.drariren.csl.inspect.fop;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.xml.transform.stream.StreamSource;

import org.apache.fop.pdf.PDFUAMode;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FOPRendererTest
{
	private static final String CONF = "/conf/fop_conf.xml";
	/**
	 * A minimal document: one 100 by 50 mm page, English language, an XMP title in the
	 * declarations and one line of text in LiberationSans.
	 */
	private static final String FO = "<fo:root xmlns:fo=\"http://www.w3.org/1999/XSL/Format\""
			+ " xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\" xsl:version=\"1.0\" xml:lang=\"en\">"
			+ "<fo:layout-master-set><fo:simple-page-master master-name=\"p\" page-width=\"100mm\" page-height=\"50mm\">"
			+ "<fo:region-body/></fo:simple-page-master></fo:layout-master-set>"
			+ "<fo:declarations><x:xmpmeta xmlns:x=\"adobe:ns:meta/\"><rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">"
			+ "<rdf:Description rdf:about=\"\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>T</dc:title>"
			+ "</rdf:Description></rdf:RDF></x:xmpmeta></fo:declarations>"
			+ "<fo:page-sequence master-reference=\"p\" font-family=\"LiberationSans\"><fo:flow flow-name=\"xsl-region-body\">"
			+ "<fo:block>Hello</fo:block></fo:flow></fo:page-sequence></fo:root>";

	/**
	 * Each call builds a new renderer, so a format setting never carries over between renders; the
	 * output is kept in memory.
	 */
	private static byte[] render(FOOutputFormat format, String fo)
	{
		FOPRenderer renderer = FOPRendererFactory.newInstance(CONF);
		renderer.setFOOutputFormat(format);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		renderer.render(new StreamSource(new StringReader(fo)), out);
		return out.toByteArray();
	}

	private static void assertStartsWith(String expected, byte[] actual)
	{
		byte[] magic = expected.getBytes(StandardCharsets.ISO_8859_1);
		assertArrayEquals(magic, Arrays.copyOf(actual, magic.length));
	}

	@Test
	void rendersEveryOutputFormat()
	{
		assertStartsWith("%PDF-", render(FOOutputFormat.PDF, FO));
		assertStartsWith("\u0089PNG", render(FOOutputFormat.PNG, FO));
		assertStartsWith("%!PS", render(FOOutputFormat.PS, FO));
		byte[] tiff = render(FOOutputFormat.TIFF, FO);
		// TIFF begins with II for little-endian or MM for big-endian byte order; either is
		// accepted.
		assertTrue(tiff[0] == 'I' && tiff[1] == 'I' || tiff[0] == 'M' && tiff[1] == 'M');
	}

	@Test
	void disabledPDFUAModeDropsItsChecks()
	{
		// Wrapping the text in a link without alternate text gives PDF/UA mode something to
		// report; the test expects the report even for PNG output.
		String link = FO.replace("Hello", "<fo:basic-link external-destination=\"https://example.org\">Hello</fo:basic-link>");
		for (PDFUAMode mode : new PDFUAMode[] {PDFUAMode.PDFUA_1, PDFUAMode.DISABLED}) {
			FOPRenderer renderer = FOPRendererFactory.newInstance(CONF);
			renderer.setFOOutputFormat(FOOutputFormat.PNG);
			renderer.setPDFUAMode(mode);
			// The report is caught by swapping in a capturing System.err; finally restores the
			// real stream even when rendering throws.
			PrintStream stderr = System.err;
			ByteArrayOutputStream log = new ByteArrayOutputStream();
			try {
				System.setErr(new PrintStream(log, true));
				renderer.render(new StreamSource(new StringReader(link)), new ByteArrayOutputStream());
			} finally {
				System.setErr(stderr);
			}
			// PDF/UA asks for an alternate text on each link
			assertEquals(mode != PDFUAMode.DISABLED, log.toString().contains("Alternate text is missing"));
		}
	}

	@Test
	void refusesBrokenInput(@TempDir Path dir) throws IOException
	{
		// A configuration that does not exist already fails when the renderer is created.
		assertThrows(FOPRenderException.class, () -> FOPRendererFactory.newInstance("/conf/missing.xml"));
		// Dropping the closing root tag makes the input malformed, so render throws.
		assertThrows(FOPRenderException.class, () -> render(FOOutputFormat.PDF, FO.replace("</fo:root>", "")));
		// an external DTD that exists is refused all the same (SecurityUtils)
		Path dtd = Files.writeString(dir.resolve("fo.dtd"), "");
		// The SYSTEM identifier is the DTD's file URI, so only the refusal, not a missing file,
		// can make rendering fail.
		String doctype = "<!DOCTYPE fo:root SYSTEM \"" + dtd.toUri() + "\">";
		assertThrows(FOPRenderException.class, () -> render(FOOutputFormat.PDF, doctype + FO));
	}

	@Test
	void resolverReadsOnlyExistingResources()
	{
		JARResourceResolver resolver = new JARResourceResolver();
		// The test expects an IOException both for reading an absent resource and for asking for
		// an output stream.
		assertThrows(IOException.class, () -> resolver.getResource(URI.create("jarprotocol:/no/such.ttf")));
		assertThrows(IOException.class, () -> resolver.getOutputStream(URI.create("jarprotocol:/out.pdf")));
	}

	@Test
	void redirectsFontCacheWithoutHomeFolder(@TempDir Path dir)
	{
		String home = System.getProperty("user.home");
		Path cache = dir.resolve("fop.cache");
		try {
			// user.home points to a folder that does not exist, and fop.cache-file names the
			// cache's place; creating the renderer must write the cache file exactly there.
			System.setProperty("user.home", dir.resolve("absent").toString());
			System.setProperty("fop.cache-file", cache.toString());
			FOPRendererFactory.newInstance("/conf/fop_conf_nohome.xml");
			assertTrue(Files.isRegularFile(cache));
		} finally {
			System.setProperty("user.home", home);
			System.clearProperty("fop.cache-file");
		}
	}
}
