package app.license.codec;

/**
 * Utility class to provide Base64 encoding and decoding methods. Base64 is the
 * encoding scheme defiend in MIME used to convert binary data into a more transfer-safe format.
 * 
 * Each set of three bytes of input are transformed into four bytes. Each six bits of data 
 * corrisponds to one character in the base-64 character set. Six bits can be represented as 
 * a number ranging from 0 to 63. This number of index into the 64-character table.
 * 
 * A-Z is 0 to 25, a-z is 26-51, 0-9 is 52-61, and +/ is 62 and 63 respectively. 
 * 
 * If only two bytes are left to encode, they are encoded into three bytes plus
 * a single equals (=) sign. If only one byte is left to encode, it is encoded into
 * two bytes plus two equals (==) signs. The equal sign is the padding character.
 */

public class Base64 {

	private static final byte[] encodeTable = { 
		(byte) 'A', (byte) 'B', (byte) 'C', (byte) 'D', (byte) 'E',
		(byte) 'F', (byte) 'G', (byte) 'H', (byte) 'I', (byte) 'J', 
		(byte) 'K', (byte) 'L', (byte) 'M', (byte) 'N', (byte) 'O',
		(byte) 'P', (byte) 'Q', (byte) 'R', (byte) 'S', (byte) 'T',
		(byte) 'U', (byte) 'V', (byte) 'W', (byte) 'X', (byte) 'Y',
		(byte) 'Z', (byte) 'a', (byte) 'b', (byte) 'c', (byte) 'd',
		(byte) 'e', (byte) 'f', (byte) 'g', (byte) 'h', (byte) 'i',
		(byte) 'j', (byte) 'k', (byte) 'l', (byte) 'm', (byte) 'n',
		(byte) 'o', (byte) 'p', (byte) 'q', (byte) 'r', (byte) 's',
		(byte) 't', (byte) 'u', (byte) 'v', (byte) 'w', (byte) 'x', 
		(byte) 'y', (byte) 'z', (byte) '0', (byte) '1', (byte) '2', 
		(byte) '3', (byte) '4', (byte) '5', (byte) '6', (byte) '7', 
		(byte) '8', (byte) '9', (byte) '+', (byte) '/' 
	};

	private static final byte[] decodeTable = new byte[128];

	static {

		for( byte x = (byte) 'A'; x <= (byte) 'Z'; x++ ) {

			Base64.decodeTable[x] = (byte) ( x - (byte) 'A' );
		}

		for( byte x = (byte) 'a'; x <= (byte) 'z'; x++ ) {

			Base64.decodeTable[x] = (byte) ( x - (byte) 'a' + 26 );
		}

		for( byte x = (byte) '0'; x <= (byte) '9'; x++ ) {

			Base64.decodeTable[x] = (byte) ( x - (byte) '0' + 52 );
		}

		Base64.decodeTable[(byte) '+'] = 62;
		Base64.decodeTable[(byte) '/'] = 63;
	}


	private Base64() {
	}


	/**
	 * Encodes the provided byte array into base-64 representation.
	 *
	 * @param in
	 *        A byte array to be encoded.
	 * @return A base-64 encoded byte array.
	 */
	public static byte[] encode( byte[] in ) {

        int remainder = in.length % 3;
        int divisibleBound = in.length - remainder;

        int outPos = 0;
        byte[] out;
        
        if (remainder == 0)
            out = new byte[4 * in.length / 3];
        else
            out = new byte[4 * (in.length / 3 + 1)]; // Round up to include the padded quad.

        // Encode the triplets in sequence.
        
        for( int x = 0; x < divisibleBound; ) {
        	
            int a = in[x++] & 0xff;
            int b = in[x++] & 0xff;
            int c = in[x++] & 0xff;
            
            out[outPos++] = Base64.encodeTable[(a >>> 2) & 0x3f];
            out[outPos++] = Base64.encodeTable[((a << 4) | (b >>> 4)) & 0x3f];
            out[outPos++] = Base64.encodeTable[((b << 2) | (c >>> 6)) & 0x3f];
            out[outPos++] = Base64.encodeTable[c & 0x3f];
        }

        // Add padding.
        
        switch( remainder ) {

		case 2: {

			int a = in[in.length - 2] & 0xff;
			int b = in[in.length - 1] & 0xff;

			out[out.length - 4] = Base64.encodeTable[(a >>> 2) & 0x3f];
			out[out.length - 3] = Base64.encodeTable[((a << 4) | (b >>> 4)) & 0x3f];
			out[out.length - 2] = Base64.encodeTable[(b << 2) & 0x3f];
			out[out.length - 1] = (byte) '=';

			break;
		}

		case 1: {

			int a = in[in.length - 1] & 0xff;

			out[out.length - 4] = Base64.encodeTable[(a >>> 2) & 0x3f];
			out[out.length - 3] = Base64.encodeTable[(a << 4) & 0x3f];
			out[out.length - 2] = (byte) '=';
			out[out.length - 1] = (byte) '=';

			break;
		}

		case 0:

		default:
			break;
		}

		return out;
	}


	/**
	 * Decodes the provided base-64 encoded byte array.
	 * 
	 * @param in
	 *        A byte array to decode.
	 * @return A byte array containing decoded data.
	 */
	public static byte[] decode( byte[] in ) {

		byte[] out;
		
		if( in[in.length - 2] == '=' ) {

			out = new byte[( ( in.length / 4 ) - 1 ) * 3 + 1];

		} else if( in[in.length - 1] == '=' ) {

			out = new byte[( ( in.length / 4 ) - 1 ) * 3 + 2];

		}  else {

			out = new byte[( ( in.length / 4 ) ) * 3];
		}

		int i, j;

		for( i = 0, j = 0; i < in.length - 4; ) {

			byte a = decodeTable[in[i++]];
			byte b = decodeTable[in[i++]];
			byte c = decodeTable[in[i++]];
			byte d = decodeTable[in[i++]];

			out[j++] = (byte) (( (int) a << 2) | ( (int) b >> 4 ));
			out[j++] = (byte) (( (int) b << 4) | ( (int) c >> 2 ));
			out[j++] = (byte) (( (int) c << 6) | (int) d );
		}

		if( in[in.length - 2] == '=' ) {

			byte a = Base64.decodeTable[in[in.length - 4]];
			byte b = Base64.decodeTable[in[in.length - 3]];

			out[out.length - 1] = (byte) (( (int) a << 2) | ( (int) b >> 4 ));

		} else if( in[in.length - 1] == '=' ) {

			byte a = decodeTable[in[in.length - 4]];
			byte b = decodeTable[in[in.length - 3]];
			byte c = decodeTable[in[in.length - 2]];

			out[out.length - 2] = (byte) (( (int) a << 2) | ( (int) b >> 4 ));
			out[out.length - 1] = (byte) (( (int) b << 4) | ( (int) c >> 2 ));

		} else {

			byte a = decodeTable[in[in.length - 4]];
			byte b = decodeTable[in[in.length - 3]];
			byte c = decodeTable[in[in.length - 2]];
			byte d = decodeTable[in[in.length - 1]];

			out[out.length - 3] = (byte) (( (int) a << 2) | ( (int) b >> 4 ));
			out[out.length - 2] = (byte) (( (int) b << 4) | ( (int) c >> 2 ));
			out[out.length - 1] = (byte) (( (int) c << 6) | (int) d);
		}

		return out;
	}


	/**
	 * Decodes the provided base-64 encoded String.
	 *
	 * @param in
	 *        A String to decode.
	 * @return A byte array containing the decoded String.
	 */
	public static byte[] decode( String in ) {

		byte[] out;

		if( in.charAt( in.length() - 2 ) == '=' ) {

			out = new byte[( ( in.length() / 4 ) - 1 ) * 3 + 1];

		} else if( in.charAt( in.length() - 1 ) == '=' ) {

			out = new byte[( ( in.length() / 4 ) - 1 ) * 3 + 2];

		} else {

			out = new byte[( ( in.length() / 4 ) ) * 3];
		}

		int i, j;

		for( i = 0, j = 0; i < in.length() - 4; ) {

			byte a = Base64.decodeTable[in.charAt( i++ )];
			byte b = Base64.decodeTable[in.charAt( i++ )];
			byte c = Base64.decodeTable[in.charAt( i++ )];
			byte d = Base64.decodeTable[in.charAt( i++ )];

			out[j++] = (byte) ( ( (int) a << 2 ) | ( (int) b >> 4 ) );
			out[j++] = (byte) ( ( (int) b << 4 ) | ( (int) c >> 2 ) );
			out[j++] = (byte) ( ( (int) c << 6 ) | ( (int) d ) );
		}

		if( in.charAt( in.length() - 2 ) == '=' ) {

			byte a = Base64.decodeTable[in.charAt( in.length() - 4 )];
			byte b = Base64.decodeTable[in.charAt( in.length() - 3 )];

			out[out.length - 1] = (byte) ( ( (int) a << 2 ) | ( (int) b >> 4 ) );

		} else if( in.charAt( in.length() - 1 ) == '=' ) {

			byte a = Base64.decodeTable[in.charAt( in.length() - 4 )];
			byte b = Base64.decodeTable[in.charAt( in.length() - 3 )];
			byte c = Base64.decodeTable[in.charAt( in.length() - 2 )];

			out[out.length - 2] = (byte) ( ( (int) a << 2 ) | ( (int) b >> 4 ) );
			out[out.length - 1] = (byte) ( ( (int) b << 4 ) | ( (int) c >> 2 ) );

		} else {

			byte a = Base64.decodeTable[in.charAt( in.length() - 4 )];
			byte b = Base64.decodeTable[in.charAt( in.length() - 3 )];
			byte c = Base64.decodeTable[in.charAt( in.length() - 2 )];
			byte d = Base64.decodeTable[in.charAt( in.length() - 1 )];

			out[out.length - 3] = (byte) ( ( (int) a << 2 ) | ( (int) b >> 4 ) );
			out[out.length - 2] = (byte) ( ( (int) b << 4 ) | ( (int) c >> 2 ) );
			out[out.length - 1] = (byte) ( ( (int) c << 6 ) | (int) d );
		}

		return out;
	}
}
