package de.drariren.csl.inspect.fop;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

/**
 * The document information of a PDF, which the XSL-FO template writes as its XMP metadata.
 *
 */
public class PDFMetadata
{
	/**
	 * XXX writes a zero offset as "Z" and any other offset with a colon, e.g. "+01:00", as XMP
	 * dates expect.
	 */
	private static final DateTimeFormatter XMP_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX");

	private final Locale locale;
	private String title;
	private String author;
	private String creator;
	private String description;
	private String keywords;
	private ZonedDateTime creationDate;

	/**
	 * @param locale	the locale whose language is the document's language
	 */
	public PDFMetadata(Locale locale)
	{
		this.locale = locale;
	}

	/**
	 * @return the document's language, e.g. "en"
	 */
	public String getLanguage() {
		// A null locale passes the constructor and only fails here.
		return locale.getLanguage();
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getKeywords() {
		return keywords;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	/**
	 * @return the creation date as XMP writes it, e.g. "2026-12-11T09:47:46+01:00"
	 */
	public String getCreationDate() {
		// An unset date gives null, not a string. Fractions of a second are dropped, e.g.
		// 09:47:46.9 is written as 09:47:46.
		return creationDate == null ? null : XMP_DATE.format(creationDate);
	}

	public void setCreationDate(ZonedDateTime creationDate) {
		this.creationDate = creationDate;
	}
}
