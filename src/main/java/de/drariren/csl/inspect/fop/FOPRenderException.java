package de.drariren.csl.inspect.fop;

/**
 * General exception thrown by the FOPRenderer to indicate any kind of problems.
 *
 */
public class FOPRenderException extends RuntimeException
{
	/**
	 * @see java.io.Serializable
	 */
	private static final long serialVersionUID = -1350562406907598774L;
	
	/**
	 * Constructs a FOPRenderException with the specified detail message and cause.
	 * @param message	the detail message which is saved for later retrieval by the getMessage() method
	 * @param cause	the cause which is saved for later retrieval by the getCause() method
	 */
	public FOPRenderException(String message, Throwable cause) {
		// Unchecked, so it passes through handlers that catch only IOException, such as those in
		// InspectionSheetPDF.layout. FOPRenderer and FOPRendererFactory wrap every failure in it.
		super(message, cause);
	}
	
	/**
	 * Constructs a FOPRenderException with the specified detail message.
	 * @param message	the detail message which is saved for later retrieval by the getMessage() method
	 */
	public FOPRenderException(String message) {
		super(message);
	}
	
	/**
	 * Constructs a new FOPRenderException with the specified cause and a detail message of (cause==null ? null : cause.toString()).
	 * @param cause	the cause which is saved for later retrieval by the getCause() method
	 */
	public FOPRenderException(Throwable cause) {
		super(cause);
	}
}
