/*
 * Serializes numbers, strings, byte arrays, property sets and public keys into a caller-supplied
 * byte array, and reads them back. For each value kind there is a sizeOf method that gives its
 * encoded length, a write method that checks the value fits at pos and returns the position just
 * after it, and a read method that decodes from a position. Read methods return only the value, so
 * a caller advances its own position by calling the matching sizeOf on what it decoded. Null is
 * written as the varint of -1 and an empty value as a zero length. The toBytes helpers allocate a
 * buffer of exactly the computed size and then write into it.
 */
package app.license2;

import java.io.IOException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Iterator;
import java.util.Properties;
import java.util.TreeMap;

public class BinaryCodec {
	private BinaryCodec() {}
		
	/**
	 * A long takes eight bytes whatever its value.
	 */
	public static int sizeOfLong (final long number) {
		return 8;
	}
		
	/**
	 * Counts 7-bit groups in the unsigned view of number. 0 and 127 take one byte and 128 takes
	 * two, while any negative value, such as the -1 null marker, takes five because >>> shifts in
	 * zeros until all 32 bits are used.
	 */
	public static int sizeOfVarInt (int number) {
		int i = 0;
		do {
			i++;
			number >>>= 7;
		} while (number!=0);
		return i;
	}
	
	/**
	 * A string is stored as two bytes per char after a varint byte count, so "ab" takes 4 + 1 = 5
	 * bytes, and null takes the five-byte -1 marker.
	 */
	public static int sizeOfString (final String string) {
		if (string==null) return sizeOfVarInt(-1);
		final int len = string.length() * 2;
		return len+sizeOfVarInt(len);
	}
	
	public static int sizeOfBytes (final byte[] bytes) {
		if (bytes==null) return sizeOfVarInt(-1);
		final int len = bytes.length;
		return len+sizeOfVarInt(len);
	}
	
	/**
	 * A varint element count comes first, then each element's own length-prefixed encoding; a null
	 * element costs five bytes.
	 */
	public static int sizeOfByteArrays (final byte[][] elements) {
		if (elements == null) return sizeOfVarInt(-1);
		int size = sizeOfVarInt(elements.length);
		for (int i=0; i<elements.length; i++) {
			size += sizeOfBytes(elements[i]);
		}
		return size;
	}

	/**
	 * This must count exactly what writeProperties emits: a varint entry count, then each key and
	 * value as strings. Keys are cast to String, so a key of any other type throws
	 * ClassCastException.
	 */
	public static int sizeOfProperties (final Properties p) {
		if (p==null) return sizeOfVarInt(-1);
		int size = sizeOfVarInt (p.size());
		final Iterator i = p.keySet().iterator();
		while (i.hasNext()) {
			final String key = (String)i.next();
			final String value = p.getProperty(key);
			size += sizeOfString(key);
			size += sizeOfString(value);
		}
		return size;
	}

	public static int sizeOfKey (final PublicKey key) {
		if (key==null) throw new NullPointerException(
		"No null key persistance");
		final String type = key.getAlgorithm();
		final byte[] encoded = key.getEncoded();
		return sizeOfString(type) + sizeOfBytes (encoded);
	}
	
	public static int writeLong (final long op, int pos, 
			final byte[] sink) throws IOException {
		
		// Bytes are written big-endian, most significant first, and readLong rebuilds them in the
		// same order.
		if (pos+sizeOfLong(op) > sink.length) 
			throw new IOException("Insufficient persist space: "+pos+","+
			sizeOfLong(op)+"/"+sink.length);

		sink[pos++] = (byte)((op>>>56)&0xFF);
		sink[pos++] = (byte)((op>>>48)&0xFF);
		sink[pos++] = (byte)((op>>>40)&0xFF);
		sink[pos++] = (byte)((op>>>32)&0xFF);
		sink[pos++] = (byte)((op>>>24)&0xFF);
		sink[pos++] = (byte)((op>>>16)&0xFF);
		sink[pos++] = (byte)((op>>>8)&0xFF);
		sink[pos++] = (byte)(op&0xFF);

		return pos;
	}

	public static byte[] longToBytes (final long op) {
		final byte[] stage = new byte[sizeOfLong(op)];
		try {
			writeLong(op,0,stage);
		} catch (final IOException x) {
			throw new InternalError("Length calculation failure: "+
			x.getMessage());
		}
		return stage;
	}
	
	public static int writeVarInt (int op, int pos, final byte[] sink) 
	throws IOException {
		
		// The size check runs before any byte is written, so on failure the sink is left
		// unchanged; the other write methods follow the same pattern.
		if (pos+sizeOfVarInt(op) > sink.length) 
			throw new IOException("Insufficient persist space: "+pos+","+
			sizeOfVarInt(op)+"/"+sink.length);

		// Uses little-endian base 128: the low 7 bits go first and every byte except the last has
		// its high bit set. For example, 300 is written as 0xAC then 0x02.
		boolean more = true;
		while (more) {
			byte b = (byte)(op&0x7F);
			op>>>=7;
			if (op!=0) b|=0x80;
			else more = false;
			sink[pos++] = b;
		}

		return pos;
	}

	public static int writeBytes (final byte[] op, int pos, 
			final byte[] sink) throws IOException {
		
		if (pos+sizeOfBytes(op) > sink.length) 
			throw new IOException("Insufficient persist space: "+pos+","+
			sizeOfBytes(op)+"/"+sink.length);

		if (op==null) {
			return writeVarInt(-1,pos,sink);
		}
		pos = writeVarInt(op.length,pos,sink);
		System.arraycopy(op,0,sink,pos,op.length);
		pos += op.length;
		return pos;
	}

	public static int writeByteArrays (final byte[][] op, int pos, 
			final byte[] sink) throws IOException {
		
		if (pos+sizeOfByteArrays(op) > sink.length) 
			throw new IOException("Insufficient persist space: "+pos+","+
			sizeOfByteArrays(op)+"/"+sink.length);

		if (op==null) {
			return writeVarInt(-1,pos,sink);
		}
		pos = writeVarInt(op.length,pos,sink);
		for (int i=0; i<op.length; i++) {
			pos = writeBytes(op[i],pos,sink);
		}
		return pos;
	}

	public static int writeString (final String op, int pos, 
			final byte[] sink) throws IOException {

		// A string reuses the byte-array framing, so on the wire it is its encodeChars bytes with
		// a length prefix.
		if (op==null) return writeBytes(null,pos,sink);
		return writeBytes(encodeChars(op),pos,sink);
	}

	public static byte[] stringToBytes (final String op) {
		final byte[] stage = new byte[sizeOfString(op)];
		try {
			writeString(op,0,stage);
		} catch (final IOException x) {
			throw new InternalError("Length calculation failure: "+
			x.getMessage());
		}
		return stage;
	}

	public static byte[] propertiesToBytes (final Properties op) {
		final byte[] stage = new byte[sizeOfProperties(op)];
		try {
			writeProperties(op,0,stage);
		} catch (final IOException x) {
			throw new InternalError("Length calculation failed: "+
			x.getMessage());
		}
		return stage;
	}

	public static int writeProperties (final Properties op, int pos,
			final byte[] sink) throws IOException {

		if (pos+sizeOfProperties(op) > sink.length) 
			throw new IOException("Insufficient persist space: "+pos+","+
			sizeOfProperties(op)+"/"+sink.length);

		if (op==null) {
			pos = writeVarInt(-1,pos,sink);
			return pos;
		}
		pos = writeVarInt(op.size(),pos,sink);
		//properties stored IN ORDER
		final TreeMap t = new TreeMap(op);
		final Iterator j = t.keySet().iterator();
		while (j.hasNext()) {
			final String key = (String)j.next();
			// The inner writeString writes the key and returns the position where the value
			// starts.
			pos = writeString(op.getProperty(key),writeString(key,pos,sink),
					sink);
		}

		return pos;
	}

	public static int writeKey (final PublicKey op, final int pos,
			final byte[] sink) throws IOException {
		if (op==null) throw new NullPointerException(
		"No null key persistance");
		final String type = op.getAlgorithm();
		// The algorithm name comes first so that readKey can choose a KeyFactory before it parses
		// the encoded key bytes.
		return writeBytes(op.getEncoded(),writeString(type,pos,sink),sink);
	}

	public static byte[] keyToBytes (final PublicKey op) {
		if (op==null) throw new NullPointerException(
		"No null key persistance");
		final byte[] stage = new byte[sizeOfKey(op)];
		try {
			writeKey(op,0,stage);
		} catch (final IOException x) {
			throw new InternalError("Length calculation failure: "+
			x.getMessage());
		}
		return stage;
	}

	public static long readLong(final byte[] src, int pos) 
	throws IOException {
		if (src==null) throw new NullPointerException("Source can not be null");
		if (pos+8>src.length) {
			throw new IOException("Premature EOD reading number");
		}

		return (((long)src[pos++]&0xFF)<<56)|(((long)src[pos++]&0xFF)<<48)|
		(((long)src[pos++]&0xFF)<<40)|(((long)src[pos++]&0xFF)<<32)|
		(((long)src[pos++]&0xFF)<<24)|(((long)src[pos++]&0xFF)<<16)|
		(((long)src[pos++]&0xFF)<<8)|((long)src[pos++]&0xFF);
	}

	/**
	 * Stops at a byte without the continuation bit or at the end of src; if src ends first, the
	 * bits gathered so far are returned. The five bytes 0xFF 0xFF 0xFF 0xFF 0x0F rebuild -1, the
	 * null marker.
	 */
	public static int readVarInt(final byte[] src, int pos)
	throws IOException {
		if (src==null) throw new NullPointerException("Source can not be null");

		boolean more = true;
		int i = 0;
		byte b;
		int shift=0;
		while (pos<src.length && more) {
			b = src[pos++];
			if ((b&0x80)==0) more = false;
			i |= (b&0x7F)<<shift;
			shift += 7;
				
		}
		return i;
	}	
	
	public static byte[] readBytes(final byte[] src, int pos) throws IOException {
		final int size = readVarInt(src,pos);
		// A negative length is the null marker.
		if (size<0) return null;
		if (size == 0) return new byte[0];
		// The start of the payload is found from the decoded size, which assumes the minimal
		// varint form that writeVarInt produces.
		pos += sizeOfVarInt(size);
		if (size > src.length - pos) throw new IOException(
		"Premature EOD reading byte data");
		final byte[] op = new byte[size];
		System.arraycopy(src,pos,op,0,size);
		return op;
	}

	public static byte[][] readByteArrays(final byte[] src, int pos) 
	throws IOException {
		final int size = readVarInt(src,pos);
		if (size < 0) return null;
		if (size == 0) return new byte[0][];
		pos += sizeOfVarInt(size);
		// Every element takes at least one byte, so a count larger than the remaining bytes cannot
		// be valid.
		if (size > src.length - pos) throw new IOException(
		"Premature EOD reading byte arrays");
		final byte[][] elements = new byte[size][];
		for (int i=0; i<elements.length; i++) {
			elements[i] = readBytes(src,pos);
			// Advances by the element's recomputed encoded size, because readBytes does not report
			// how much it consumed.
			pos+=sizeOfBytes(elements[i]);
		}
		return elements;
	}
	
	public static String readString(final byte[] src, int pos)
	throws IOException {
		final byte[] raw = readBytes(src,pos);
		if (raw==null) return null;
		// encodeChars emits two bytes per char, so a genuine string has an even byte count.
		if ((raw.length&1)!=0) throw new IOException(
		"Invalid string length "+raw.length);
		return decodeChars(raw);
	}

	public static Properties readProperties(final byte[] src, int pos)
	throws IOException {
		final int size = readVarInt(src,pos);
		if (size<0) return null;
		pos += sizeOfVarInt(size);
		// Each entry takes at least two bytes, so a count above the remaining bytes is rejected
		// before any entry is read.
		if (size > src.length - pos) throw new IOException(
		"Premature EOD reading properties");
		String key, value;
		final Properties op = new Properties();
		for (int i=0; i<size; i++) {

			key = readString(src,pos);
			pos += sizeOfString(key);
			value = readString(src,pos);
			pos += sizeOfString(value);
			// Properties is a Hashtable, so a null key or value read from the data throws
			// NullPointerException here.
			op.setProperty(key,value);
		}
		return op;
	}

	public static Properties readProperties(final byte[] src) 
	throws IOException {
		return readProperties(src,0);
	}

	public static PublicKey readKey(final byte[] src, int pos) 
	throws IOException, 
	NoSuchAlgorithmException, InvalidKeySpecException {
		final String type = readString(src,pos);
		pos += sizeOfString(type);
		final byte[] encoded = readBytes(src,pos);
		pos+=sizeOfBytes(encoded);
		if (type==null) throw new IOException("Pack does not contain key "+
		"algorithm.");
		if (encoded==null) throw new IOException("Pack does not contain key "+
		"data.");
		// The stored name selects the KeyFactory. An unknown name raises NoSuchAlgorithmException,
		// and bytes that are not an X.509 public key encoding raise InvalidKeySpecException.
		final KeyFactory fact = KeyFactory.getInstance(type);
		return fact.generatePublic(new X509EncodedKeySpec(encoded));
	}
	
	public static byte[] encodeChars (final String chars) {
		if (chars==null) return null;
		if (chars.length()==0) return new byte[0];
		final char[] i = chars.toCharArray();
		final byte[] binChars = new byte[chars.length()*2];
		for (int h=0; h<i.length; h++) {
			final char c = i[h];
			// Each char becomes its high byte then its low byte, so 'A' (0x0041) becomes 0x00
			// 0x41; the two halves of a surrogate pair are stored as two separate chars.
			binChars[h*2] = (byte)((c&0xFF00)>>8);
			binChars[h*2+1] = (byte)(c&0xFF);
		}
		return binChars;
	}

	public static String decodeChars (final byte[] bytes) {
		if (bytes==null) return null;
		if (bytes.length==0) return "";
		// The integer division drops an odd trailing byte, and readString rejects odd lengths
		// before reaching this point.
		final char[] stageChars = new char[bytes.length/2];
		for (int i=0; i<stageChars.length; i++) {
			stageChars[i] = (char)(((bytes[i*2]&0xFF)<<8)|(bytes[i*2+1]&0xFF));
		}
		return new String (stageChars);
	}
}
