/*
 * Converts a License, meaning its serial number, product name, properties and optional signatures,
 * to bytes and back, using BinaryCodec for the primitives and RecordCodec for each signature
 * certificate. The layout begins with a presence byte, 0 for a null license, then the fields in
 * order, then a second flag byte that says whether a signature array follows. sizeOfSignal must
 * match writeSignal byte for byte, because signalToBytes allocates exactly that size.
 */
package app.license2;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Properties;

public class SignalCodec {
	private SignalCodec() {}
	
	public static int sizeOfSignal (final License signal) {
		// The initial 1 counts the presence byte, which is written even for a null license.
		int size=1;
		if (signal!=null) {
			final byte[] serial;
			if (signal.getSerialNumber()==null) serial=null;
			else serial = (signal.getSerialNumber()).toByteArray();
			size += BinaryCodec.sizeOfBytes(serial) + 
				BinaryCodec.sizeOfString(signal.getProductName()) +
				BinaryCodec.sizeOfProperties(signal.getProperties());
			final Certificate[] sigs = signal.getSignatures();
			// Counts the signature-presence flag byte.
			size++;
			if (sigs!=null) {
				size += BinaryCodec.sizeOfVarInt(sigs.length);
				for (int i=0; i<sigs.length; i++) {
					// Each signature is a length-prefixed record, so this relies on
					// RecordCodec.encodedLength giving the length of the bytes RecordCodec.encode
					// returns.
					final int len = RecordCodec.encodedLength(sigs[i]);
					size+=len+BinaryCodec.sizeOfVarInt(len);
				}
			}
		}
		return size;
	}
	
	public static byte[] signalToBytes (final License signal) {
		final byte[] stage = new byte[sizeOfSignal(signal)];
		try {
			writeSignal(signal,0,stage);
		} catch (final IOException x) {
			x.printStackTrace();
			throw new InternalError("Length calculation failed: "+
					x.getMessage());
		}
		return stage;
	}
	
	public static int writeSignal (final License signal, int pos, 
			final byte[] sink) throws IOException {
		
		if (pos+sizeOfSignal(signal) > sink.length)
			throw new IOException("Insufficient persist space: "+pos+','+
					sizeOfSignal(signal)+'/'+sink.length);

		if (signal==null) {
			sink[pos++]=(byte)0;
		} else {
			sink[pos++]=(byte)1;
			final byte[] serial;
			if (signal.getSerialNumber()==null) serial=null;
			else serial = (signal.getSerialNumber()).toByteArray();
			pos = BinaryCodec.writeBytes(serial,pos,sink);
			pos = BinaryCodec.writeString(signal.getProductName(),pos,sink);
			pos = BinaryCodec.writeProperties(signal.getProperties(),pos,sink);
			final Certificate[] sigs = signal.getSignatures();
			if (sigs!=null) {
				sink[pos++] = (byte)1;
				pos = BinaryCodec.writeVarInt(sigs.length,pos,sink);
				for (int i=0; i<sigs.length; i++) {
					pos = BinaryCodec.writeBytes(RecordCodec.encode(sigs[i]),
							pos,sink);
				}
			} else {
				sink[pos++] = (byte)0;
			}
		}
		return pos;
	}	
	
	public static License readSignal(final byte[] src, int pos)
	throws IOException {
		// Only the empty case is checked up front; the first byte is the presence flag.
		if (pos==src.length) 
			throw new IOException("Premature EOT reading signal.");
		if (src[pos++]==(byte)0) return null;
		final byte[] serialBytes = BinaryCodec.readBytes(src,pos);
		pos+=BinaryCodec.sizeOfBytes(serialBytes);
		final BigInteger serial;
		if (serialBytes==null) serial = null;
		else serial = new BigInteger (serialBytes);
		final String productName = BinaryCodec.readString(src,pos);
		pos+=BinaryCodec.sizeOfString(productName);
		final Properties props = BinaryCodec.readProperties(src,pos);
		pos+=BinaryCodec.sizeOfProperties(props);
		final Certificate[] sigs;
		if (src[pos++]!=(byte)0) {
			int size = BinaryCodec.readVarInt(src,pos);
			pos+=BinaryCodec.sizeOfVarInt(size);
			// Every signature record takes at least one byte, so a count above the remaining bytes
			// is rejected before the array is allocated.
			if (size < 0 || size > src.length - pos)
				throw new IOException("Invalid signature count "+size);
			sigs = new Certificate[size];
			for (int i=0; i<size; i++) {
				final byte[] stage = BinaryCodec.readBytes(src,pos);
				pos+=BinaryCodec.sizeOfBytes(stage);
				sigs[i] = RecordCodec.parse(stage);
			}
		} else sigs = null;
		return (new License(productName,props,serial,sigs));
		
	}

	public static License readSignal(final byte[] src) 
	throws IOException {
		return readSignal(src,0);
	}
}
