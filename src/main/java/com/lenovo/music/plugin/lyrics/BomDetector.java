package com.lenovo.music.plugin.lyrics;

import java.util.HashMap;
import java.util.Map;

/**
 * Detects UTF-8 text either by its byte-order mark or by the structure of its multi-byte
 * sequences.
 */
public class BomDetector {
	
	private static final byte[] utf8Bom = { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF };
	private static final byte[] utf16BeBom = { (byte) 0xFE, (byte) 0xFF };
	private static final byte[] utf16LeBom = { (byte) 0xFF, (byte) 0xFE };
	
	/**
	 * Maps charset names to their BOM bytes; "UTF-8" and "UTF8" share one array.
	 */
	protected static Map<String, Object> charsetBoms = new HashMap<String, Object>();
	
	static {
		charsetBoms.put("UTF-8", utf8Bom);
        charsetBoms.put("UTF8", utf8Bom);
        charsetBoms.put("UTF-16BE", utf16BeBom);
        charsetBoms.put("UTF-16LE", utf16LeBom);
	}
	
	/**
	 * buf must not be null; the whole array is checked.
	 */
	public static boolean isUtf8(byte[] buf) {
		return isUtf8Range(buf, 0, buf.length);
	}
	
	 /**
     * Checks that data is UTF-8 or UTF-8 with BOM encoded in the byte array
     * range.
     * 
     * @param argInput
     *            Data to check for UTF-8 or UTF-8 with BOM characters.
     * @param argOffset
     *            The starting position within the byte array.
     * @param argLength
     *            The number of byte array positions to check.
     * @return Whether or not the specified byte array conforms to the UTF-8 or
     *         UTF-8 with BOM encoding scheme.
     */
    public static boolean isUtf8Range(byte[] argInput, int argOffset, int argLength) {
        boolean result = false;

        // First, check for BOM
        if (matchesPrefix(argInput, argOffset, utf8Bom)) {
            result = true;
        } else {
            final int len = argOffset + argLength;
            for (int i = argOffset; i < len; i++) {
                // A lead byte 11xxxxxx gives the sequence length by its leading 1 bits. For
                // example, 0xE4 (1110 0100) gives nBytes 3.
                if ((argInput[i] & 0xC0) == 0xC0) {
                    int nBytes;
                    for (nBytes = 2; nBytes < 8; nBytes++) {
                        int mask = 1 << (7 - nBytes);
                        if ((argInput[i] & mask) == 0) {
                            break;
                        }
                    }
                    // Each following byte must be a continuation byte 10xxxxxx. A bad or cut-off
                    // sequence returns false at once.
                    for (int j = 1; j < nBytes; j++) {
                        if (i + j >= len || (argInput[i + j] & 0xC0) != 0x80) {
                            return false;
                        }
                    }
                    // True requires at least one well-formed multi-byte sequence, so pure ASCII
                    // stays false.
                    result = true;
                }
            }
        }
        return result;
    }
    
    /**
     * Determine if the byte array is prefixed with the bytes specified in a
     * prefix array range.
     * 
     * @param argBytes
     *            The byte array to match.
     * @param argOffset
     *            The starting point within the byte array.
     * @param argPrefix
     *            The prefix to compare.
     * @return Whether or not there was a match.
     */
    private static boolean matchesPrefix(byte[] argBytes, int argOffset, byte[] argPrefix) {
        boolean matched = true;
        for (int i = 0; i < argPrefix.length; i++) {
            // Reaching the end of argBytes before the prefix is complete counts as no match.
            if (i + argOffset == argBytes.length || argBytes[i + argOffset] != argPrefix[i]) {
                matched = false;
                break;
            }
        }
        return matched;
    }
    
}
