// Stands in for the XDR library that the message classes were generated against (not available).
package XDR;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A message that sizes, writes and reads itself. A sub-message is written without its 4-byte id.
 */
public interface IMessage {

	int GetLength() throws XDRException;

	/** An upper bound of the bytes Save() writes. */
	int GetMaxLength() throws XDRException;

	void Save(OutputStream output) throws IOException, XDRException;

	byte[] Save() throws IOException, XDRException;

	void Load(InputStream input) throws IOException, XDRException;

	/** Returns the number of bytes read from offset. */
	int Load(byte[] buf, int offset) throws IOException, XDRException;

	void SetSubMessageFlag(boolean bFlag);

	boolean GetSubMessageFlag();

	int GetID();

	String GetName();
}
