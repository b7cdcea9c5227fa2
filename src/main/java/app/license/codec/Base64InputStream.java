/*
 * Decodes a base-64 text stream on the fly: each refill pulls four characters from the wrapped
 * stream, skipping carriage returns and line feeds, and decodes that quad with Base64.decode into
 * a small buffer that read() then hands out byte by byte. A quad ending in '=' marks the end of
 * the encoded data, after which reads return -1 until clearEof is called. mark and reset save and
 * restore both the wrapped stream's position and the partly consumed decoded buffer, so a reset
 * resumes mid-quad exactly where the mark was taken.
 */
package app.license.codec;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Base64InputStream extends FilterInputStream {

	private byte[] decoded = null;
	private int decodedPos;
	private byte[] markedDecoded = null;
	private int markedPos;
	private boolean eof = false;


	public Base64InputStream(InputStream in) {

		super( in );
	}


	/**
	 * Throws EOFException if the wrapped stream ends after zero to three characters of a quad;
	 * read() turns that into -1, so such a trailing fragment is dropped.
	 */
	private void fillBuffer() throws IOException {

		byte[] data = new byte[4];

		for( int index = 0; index < data.length; index++ ) {

			int x = in.read();

			while( x == 13 || x == 10 ) {

				x = in.read();
			}

			if( x < 0 ) throw new EOFException( "Premature end of stream." );
			data[index] = (byte) x;
		}

		// Only the fourth character is checked, since both one-byte and two-byte final quads end
		// in '='.
		if( data[3] == (byte) '=' ) this.eof = true;
		this.decoded = Base64.decode( data );
	}


	public boolean isEof() {

		return this.eof;
	}


	public void clearEof() {

		this.eof = false;
	}


	public int available() throws IOException {

		// An estimate: eight pending encoded bytes report six, with line breaks counted as if they
		// were data.
		return in.available() * 3 / 4;
	}


	public void close() throws IOException {

		in.close();
	}


	public synchronized void mark( int markLimit ) {

		in.mark( markLimit );
		this.markedPos = this.decodedPos;

		if( this.decoded != null ) {

			// A copy is kept together with markedPos so reset can resume inside the quad that was
			// being read when the mark was taken.
			this.markedDecoded = this.decoded.clone();

		} else {

			this.markedDecoded = null;
		}
	}


	public boolean markSupported() {

		return in.markSupported();
	}


	public int read() throws IOException {

		if( this.decoded == null || this.decoded.length == this.decodedPos ) {

			if( this.eof ) return -1;

			try {

				this.fillBuffer();

			} catch( EOFException e ) {

				return -1;
			}

			this.decodedPos = 0;
		}

		return this.decoded[this.decodedPos++] & 0xFF;
	}


	public int read( byte[] buffer, int offset, int length ) throws IOException {

		if( length + offset > buffer.length ) {

			length = buffer.length - offset;
		}

		int count = 0;
		int x;

		for( int index = 0; index < length; index++ ) {

			x = this.read();

			if( x < 0 ) {

				if( count == 0 ) {

					return -1;

				} else {

					return count;
				}
			}

			buffer[offset + index] = (byte) x;
			++count;
		}

		return count;
	}


	public int read( byte[] buffer ) throws IOException {

		int count = 0;

		for( int index = 0; index < buffer.length; index++ ) {

			int x = this.read();

			if( x < 0 ) {

				if( count == 0 ) {

					return -1;

				} else {

					return count;
				}
			}

			buffer[index] = (byte) x;
			++count;
		}

		return count;
	}


	public synchronized void reset() throws IOException {

		in.reset();
		this.decoded = this.markedDecoded;
		this.decodedPos = this.markedPos;
	}


	public long skip( long n ) throws IOException {

		int size = (int) n;
		// Caps one call at 512 bytes: a request for 1000 reads and discards at most 512 and
		// returns that count, or -1 at the end of the data.
		if( n >= 512l ) size = 512;
		byte[] data = new byte[size];
		return this.read( data );
	}
}
