/*
 * Converts bytes to standard Base64 text with '=' padding and back again. Encoding uses a
 * 64-character table built at class load, and decoding uses a 128-entry reverse table derived from
 * it. Only static members are exposed, and the private constructor prevents instances.
 */
package it.ixdevex.mediakit.aes4all;

public class SimpleBase64Encoder {

    private static char[] alphabet = new char[64];
    static {
        int i = 0;

        for (char c = 'A'; c <= 'Z'; c++) {
            alphabet[i++] = c;
        }

        for (char c = 'a'; c <= 'z'; c++) {
            alphabet[i++] = c;
        }

        for (char c = '0'; c <= '9'; c++) {
            alphabet[i++] = c;
        }

        alphabet[i++] = '+';
        alphabet[i++] = '/';
    }
    
    public static String encodeString(String in) {
	// Both encodeString and decodeString convert between text and bytes with the platform default
	// charset.
	return new String(encode(in.getBytes()));
    }

    public static char[] encode(byte[] in) {
	return encode(in, in.length);
    }

    public static char[] encode(byte[] in, int iLen) {
	// Output holds 4 chars for each started group of 3 input bytes, and positions at or beyond
	// oDataLen become '='. For iLen 4, oDataLen is (16+2)/3 = 6 and out has 8 chars, so the last
	// group writes two data chars followed by "==".
	int oDataLen = (iLen * 4 + 2) / 3;       // output length without padding
	char[] out = new char[((iLen + 2) / 3) * 4];

	int ip = 0;
	int op = 0;
	while (ip < iLen) {
	    int i0 = in[ip++] & 0xff;
	    // Missing input bytes count as 0, so they add no bits to the chars that are kept.
	    int i1 = ip < iLen ? in[ip++] & 0xff : 0;
	    int i2 = ip < iLen ? in[ip++] & 0xff : 0;
	    int o0 = i0 >>> 2;
	    int o1 = ((i0 & 3) << 4) | (i1 >>> 4);
	    int o2 = ((i1 & 0xf) << 2) | (i2 >>> 6);
	    int o3 = i2 & 0x3f;
	    out[op++] = alphabet[o0];
	    out[op++] = alphabet[o1];
	    out[op] = op < oDataLen ? alphabet[o2] : '=';
	    op++;
	    out[op] = op < oDataLen ? alphabet[o3] : '=';
	    op++;
	}
	return out;
    }

    private static byte[] decodeTable = new byte[128];
    static {
	for (int i = 0; i < decodeTable.length; i++) {
	    decodeTable[i] = (byte) -1;
	}

	for (byte i = 0; i < 64; i++) {
	    decodeTable[alphabet[i]] = i;
	}
    }
    
    public static String decodeString(String in) {
	return new String(decode(in));
    }

    public static byte[] decode(String in) {
	return decode(in.toCharArray());
    }

    public static byte[] decode(char[] in) {
	int iLen = in.length;
	if (iLen % 4 != 0) {
	    throw new IllegalArgumentException
		    ("Length of Base64 encoded input string is not a multiple of 4.");
	}

	// Trailing '=' are dropped before sizing, so oLen counts only real bytes. For example, "QQ=="
	// leaves iLen 2 and oLen 1.
	while (iLen > 0 && in[iLen - 1] == '=') {
	    iLen--;
	}

	int oLen = (iLen * 3) / 4;
	byte[] out = new byte[oLen];
	int ip = 0;
	int op = 0;
	while (ip < iLen) {
	    int i0 = in[ip++];
	    int i1 = in[ip++];
	    
	    // A missing char defaults to 'A', which decodes to 0 and adds no bits.
	    int i2 = 'A';
	    if (ip < iLen)
		i2 = in[ip++]; 
	    
	    int i3 = 'A';
	    if (ip < iLen)
		i3 = in[ip++];

	    // Values above 127 are rejected before they are used as indices into the 128-entry table.
	    // Chars are unsigned, so negative values cannot occur.
	    if (i0 > 127 || i1 > 127 || i2 > 127 || i3 > 127)
		throw new IllegalArgumentException
		    ("Illegal character in Base64 encoded data.");

	    byte b0 = decodeTable[i0];
	    byte b1 = decodeTable[i1];
	    byte b2 = decodeTable[i2];
	    byte b3 = decodeTable[i3];

	    // -1 flags any char outside the alphabet, including an '=' that appears before the end of
	    // the input.
	    if (b0 < 0 || b1 < 0 || b2 < 0 || b3 < 0)
		throw new IllegalArgumentException
		    ("Illegal character in Base64 encoded data.");

	    int o0 = (b0 << 2) | (b1 >>> 4);
	    int o1 = ((b1 & 0xf) << 4) | (b2 >>> 2);
	    int o2 = ((b2 & 3) << 6) | b3;
	    out[op++] = (byte) o0;
	    // The op < oLen checks skip the bytes that only padding would produce in the final group.
	    if (op < oLen){
		    out[op++] = (byte) o1;
	    }
	    	    
	    if (op < oLen)
		out[op++] = (byte) o2;
	}
	return out;
    }

    private SimpleBase64Encoder() {
    }
}
