// Stands in for the XDR library that the message classes were generated against (not available).
package XDR;

/** Malformed or mismatched message data. Deliberately not an IOException. */
public class XDRException extends Exception {

	private static final long serialVersionUID = 1L;

	public XDRException(String message) {
		super(message);
	}
}
