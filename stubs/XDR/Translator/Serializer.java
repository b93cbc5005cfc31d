// Stands in for the XDR library that the message classes were generated against (not available).
package XDR.Translator;

import XDR.IMessage;
import XDR.XDRException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Field coding shared by the message classes. Big-endian; int 4, long and double 8, boolean and byte 1 byte;
 * a string is an int32 byte count then UTF-8 (null codes the default); a nested message carries
 * no id. The stream and buffer forms give identical bytes.
 */
public final class Serializer {

	private Serializer() {
	}

	public static int GetIntLength(int v) {
		return 4;
	}

	public static int GetLongLength(long v) {
		return 8;
	}

	public static int GetDoubleLength(double v) {
		return 8;
	}

	public static int GetBooleanLength(boolean v) {
		return 1;
	}

	public static int GetByteLength(byte v) {
		return 1;
	}

	public static int GetStringLength(String v, String dflt) {
		return 4 + bytes(v, dflt).length;
	}

	/** At most 3 UTF-8 bytes per UTF-16 char, so no encoding is needed. */
	public static int GetStringMaxLength(String v, String dflt) {
		String s = (v != null) ? v : dflt;
		return 4 + 3 * (s != null ? s.length() : 0);
	}

	public static int GetMessageLength(IMessage m) throws XDRException {
		m.SetSubMessageFlag(true);
		return m.GetMaxLength();
	}

	public static void SaveInt(DataOutputStream dos, int v) throws IOException {
		dos.writeInt(v);
	}

	public static void SaveInt(ByteBuffer bb, int v) {
		bb.putInt(v);
	}

	public static void SaveLong(DataOutputStream dos, long v) throws IOException {
		dos.writeLong(v);
	}

	public static void SaveLong(ByteBuffer bb, long v) {
		bb.putLong(v);
	}

	public static void SaveDouble(DataOutputStream dos, double v) throws IOException {
		dos.writeDouble(v);
	}

	public static void SaveDouble(ByteBuffer bb, double v) {
		bb.putDouble(v);
	}

	public static void SaveBoolean(DataOutputStream dos, boolean v) throws IOException {
		dos.writeByte(v ? 1 : 0);
	}

	public static void SaveBoolean(ByteBuffer bb, boolean v) {
		bb.put((byte) (v ? 1 : 0));
	}

	public static void SaveByte(DataOutputStream dos, byte v) throws IOException {
		dos.writeByte(v);
	}

	public static void SaveByte(ByteBuffer bb, byte v) {
		bb.put(v);
	}

	public static void SaveString(DataOutputStream dos, String v, String dflt) throws IOException {
		byte[] b = bytes(v, dflt);
		dos.writeInt(b.length);
		dos.write(b);
	}

	public static void SaveString(ByteBuffer bb, String v, String dflt) {
		byte[] b = bytes(v, dflt);
		bb.putInt(b.length);
		bb.put(b);
	}

	public static void SaveMessage(DataOutputStream dos, IMessage m) throws IOException, XDRException {
		m.SetSubMessageFlag(true);
		m.Save(dos);
	}

	public static void SaveMessage(ByteBuffer bb, IMessage m) throws IOException, XDRException {
		m.SetSubMessageFlag(true);
		bb.put(m.Save());
	}

	public static int LoadInt(DataInputStream dis) throws IOException {
		return dis.readInt();
	}

	public static int LoadInt(ByteBuffer bb) {
		return bb.getInt();
	}

	public static long LoadLong(DataInputStream dis) throws IOException {
		return dis.readLong();
	}

	public static long LoadLong(ByteBuffer bb) {
		return bb.getLong();
	}

	public static double LoadDouble(DataInputStream dis) throws IOException {
		return dis.readDouble();
	}

	public static double LoadDouble(ByteBuffer bb) {
		return bb.getDouble();
	}

	public static boolean LoadBoolean(DataInputStream dis) throws IOException {
		return dis.readByte() != 0;
	}

	public static boolean LoadBoolean(ByteBuffer bb) {
		return bb.get() != 0;
	}

	public static byte LoadByte(DataInputStream dis) throws IOException {
		return dis.readByte();
	}

	public static byte LoadByte(ByteBuffer bb) {
		return bb.get();
	}

	public static String LoadString(DataInputStream dis, String dflt) throws IOException, XDRException {
		int n = dis.readInt();
		if (n < 0) {
			throw new XDRException("Serializer.LoadString() - Invalid string length " + n);
		}
		byte[] b = new byte[n];
		dis.readFully(b);
		return string(b, dflt);
	}

	public static String LoadString(ByteBuffer bb, String dflt) throws XDRException {
		int n = bb.getInt();
		if (n < 0 || n > bb.remaining()) {
			throw new XDRException("Serializer.LoadString() - Invalid string length " + n);
		}
		byte[] b = new byte[n];
		bb.get(b);
		return string(b, dflt);
	}

	public static void LoadMessage(DataInputStream dis, IMessage m) throws IOException, XDRException {
		m.SetSubMessageFlag(true);
		m.Load(dis);
	}

	public static void LoadMessage(ByteBuffer bb, IMessage m) throws IOException, XDRException {
		m.SetSubMessageFlag(true);
		int n = m.Load(bb.array(), bb.arrayOffset() + bb.position());
		bb.position(bb.position() + n);
	}

	private static byte[] bytes(String v, String dflt) {
		String s = (v != null) ? v : dflt;
		return (s != null) ? s.getBytes(StandardCharsets.UTF_8) : new byte[0];
	}

	private static String string(byte[] b, String dflt) {
		return (b.length == 0) ? dflt : new String(b, StandardCharsets.UTF_8);
	}
}
