/*
 * Undoes the XOR chaining of XorOutputStream: each byte read is XORed with the previously decoded
 * byte, starting from zero, and that decoded byte becomes the key for the next one. cipherState
 * carries this chain across every read and skip call, and mark and reset save and restore it
 * alongside the wrapped stream's position.
 */
package app.license.codec;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reverses {@link XorOutputStream}: each byte is XORed with the previous decoded byte.
 */
public class XorInputStream extends FilterInputStream {

	byte cipherState = 0;
	byte markedCipherState = 0;
	transient byte[] skipBuffer = null;


	public XorInputStream(InputStream in) {

		super(in);
	}


	public int available() throws IOException {

		return in.available();
	}


	public void close() throws IOException {

		in.close();
	}


	public synchronized void mark( int readLimit ) {

		super.mark( readLimit );
		this.markedCipherState = this.cipherState;
	}


	public boolean markSupported() {

		return in.markSupported();
	}


	public int read() throws IOException {

		int x = in.read();
		if( x == -1 ) return x;

		// & binds tighter than ^, so only the sign-extended state is masked to 0..255; with input
		// 0x41 and state 0x0F the result is 0x4E, which becomes the next state.
		x = x ^ this.cipherState & 0xFF;
		this.cipherState = (byte) x;

		return x;
	}


	public int read( byte[] buffer, int start, int length ) throws IOException {

		int x = in.read( buffer, start, length );

		for( int index = start; index < x + start; index++ ) {

			this.cipherState = (byte) ( buffer[index] ^ this.cipherState );
			buffer[index] = this.cipherState;
		}

		return x;
	}


	public int read( byte[] buffer ) throws IOException {

		int x = in.read( buffer );

		for( int index = 0; index < x; index++ ) {

			this.cipherState = (byte) ( buffer[index] ^ this.cipherState );
			buffer[index] = this.cipherState;
		}

		return x;
	}


	public synchronized void reset() throws IOException {

		in.reset();
		this.cipherState = this.markedCipherState;
	}


	public long skip( long n ) throws IOException {

		if( this.skipBuffer == null ) this.skipBuffer = new byte[256];
		if( n > this.skipBuffer.length ) n = this.skipBuffer.length;
		// Skipping goes through read so the skipped bytes still advance the chain; at most 256
		// bytes are skipped per call.
		return this.read( this.skipBuffer, 0, (int) n );
	}
}
