/*
 * Chains each written byte to the one before it: the output is the byte XORed with the previous
 * plain input byte, starting from zero, and that state persists across write calls so splitting
 * the data into different chunks gives the same output.
 */
package app.license.codec;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes each byte XORed with the previous input byte.
 */
public class XorOutputStream extends FilterOutputStream {
	
	byte  lastCipherByte = 0;


	public XorOutputStream(OutputStream out) {

		super(out);
	}


	public void close() throws IOException {

		out.close();
	}


	public void flush() throws IOException {

		out.flush();
	}


	public void write( byte[] buffer, int offset, int length ) throws IOException {

		byte[] data = new byte[length];
		for( int index = 0; index < length; index++ ) {

			data[index] = (byte) ( buffer[index + offset] ^ this.lastCipherByte );
			// The state is the plain byte, not the XORed one, matching what XorInputStream
			// rebuilds.
			this.lastCipherByte = buffer[index + offset];
		}

		out.write( data );
	}


	public void write( byte[] buffer ) throws IOException {

		byte[] data = new byte[buffer.length];
		for( int index = 0; index < buffer.length; index++ ) {

			data[index] = (byte) ( buffer[index] ^ this.lastCipherByte );
			this.lastCipherByte = buffer[index];
		}

		out.write( data );
	}


	public void write( int x ) throws IOException {

		byte value = (byte) x;
		// Only lastCipherByte is masked, because & binds tighter than ^; the wrapped stream keeps
		// the low eight bits of the result.
		out.write( x ^ this.lastCipherByte & 0x00FF );
		this.lastCipherByte = value;
	}
}
