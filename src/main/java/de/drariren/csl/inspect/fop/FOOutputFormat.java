package de.drariren.csl.inspect.fop;

/**
 * FOP supports several output formats. Besides PDF you can choose out of the following formats.
 *
 */
public enum FOOutputFormat
{
	/**
	 * Each constant pairs the MIME type passed to FopFactory.newFop with a file extension; TIFF
	 * uses the three-letter ".tif".
	 */
	PDF("application/pdf", ".pdf"),
	PNG("image/png", ".png"),
	PS("application/postscript", ".ps"),
	TIFF("image/tiff", ".tif");
	
	private String foFormat;
	private String fileExt;
	
	private FOOutputFormat(String format, String fileExtension) 
	{
		foFormat = format;
		fileExt = fileExtension;
	}
	
	/**
	 * @return the MIME type string to be used in FOP render methods, e.g. "application/pdf"
	 */
	public String getFormatText() {
		return foFormat;
	}
	
	/**
	 * @return the file extension to be used with this format, e.g. ".pdf"
	 */
	public String getFileExtension() {
		return fileExt;
	}
}
