/*
 * Encodes bytes to base-64 as they are written: input collects in a three-byte buffer, each full
 * buffer becomes four characters on the wrapped stream, and a line separator follows whenever the
 * running character count reaches a multiple of the line length. finish or close must be called to
 * emit a final one-byte or two-byte group as a padded quad plus a closing line break; flush alone
 * leaves those bytes buffered.
 */
package app.license.codec;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

public class Base64OutputStream extends FilterOutputStream {

	private static final byte[] lineSeparator = System.getProperty( "line.separator" ).getBytes();

	private byte[] buffer = new byte[3];
	private int bufferPos = 0;
	/**
	 * Characters written so far, padded quads included; compared against lineLength to decide
	 * where line breaks go.
	 */
	private int encodedCount = 0;
	private int lineLength = 80;


	public Base64OutputStream(OutputStream out) {

		super( out );
	}
	
	public Base64OutputStream(OutputStream out, int lineLength) {

		super( out );
		// Rounded up to a multiple of four because encodedCount grows in steps of four: 70 becomes
		// 72, whereas an unrounded 70 would be skipped over as the count went from 68 to 72. A
		// zero or negative result turns line breaking off.
		this.lineLength = ((lineLength + 3) / 4) * 4;
	}


	public void close() throws IOException {

		this.encodeBuffer();
		// No extra separator is written when the last quad already ended a line.
		if( this.lineLength > 0 && this.encodedCount % this.lineLength != 0 ) {

			this.writeNewline();
		}

		out.close();
	}


	public void flush() throws IOException {

		out.flush();
	}


	public void finish() throws IOException {

		this.encodeBuffer();
		if( this.lineLength > 0 && this.encodedCount % this.lineLength != 0 ) {

			this.writeNewline();
		}
	}


	public void write( byte[] buffer, int offset, int length ) throws IOException {

		if( length + offset > buffer.length ) {

			length = buffer.length - offset;
		}

		int bytesLeft = offset + length;
		int copyCount;

		while( offset < bytesLeft ) {

			copyCount = bytesLeft - offset;
			// Copies only as much as still fits in the three-byte buffer: with two bytes pending,
			// a five-byte write encodes after one byte, again after three more, and leaves one
			// byte pending.
			if( copyCount > this.buffer.length - this.bufferPos ) copyCount = this.buffer.length - this.bufferPos;
			System.arraycopy( buffer, offset, this.buffer, this.bufferPos, copyCount );
			this.bufferPos += copyCount;
			offset += copyCount;
			if( this.bufferPos == this.buffer.length ) this.encodeBuffer();
		}
	}


	public void write( byte[] buffer ) throws IOException {

		int copyCount;
		int bytesLeft = buffer.length;
		int offset = 0;

		while( offset < bytesLeft ) {

			copyCount = bytesLeft - offset;
			if( copyCount > this.buffer.length - this.bufferPos ) copyCount = this.buffer.length - this.bufferPos;
			System.arraycopy( buffer, offset, this.buffer, this.bufferPos, copyCount );
			this.bufferPos += copyCount;
			offset += copyCount;
			if( this.bufferPos == this.buffer.length ) this.encodeBuffer();
		}
	}


	public void write( int x ) throws IOException {

		this.buffer[this.bufferPos++] = (byte) x;
		if( this.bufferPos == this.buffer.length ) this.encodeBuffer();
	}


	private void encodeBuffer() throws IOException {

		if( this.bufferPos == 0 ) return;
		byte[] data = this.buffer;

		// A short final group is copied to an exact-length array so Base64.encode pads it with '='
		// instead of encoding stale bytes left in the buffer.
		if( this.bufferPos != this.buffer.length ) {

			data = new byte[this.bufferPos];
			System.arraycopy( this.buffer, 0, data, 0, this.bufferPos );
		}

		byte[] value = Base64.encode( data );
		out.write( value );
		this.bufferPos = 0;
		this.encodedCount += value.length;

		if( this.lineLength > 0 && this.encodedCount % this.lineLength == 0 ) {

			this.writeNewline();
		}
	}


	private void writeNewline() throws IOException {

		// A PrintStream writes its own line separator through println; any other stream gets the
		// system line.separator bytes.
		if( out instanceof PrintStream ) {

			( (PrintStream) out ).println();

		} else {

			out.write( Base64OutputStream.lineSeparator );
		}
	}
}
