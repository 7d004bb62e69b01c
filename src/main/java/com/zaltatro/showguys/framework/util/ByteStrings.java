package com.zaltatro.showguys.framework.util;

import com.zaltatro.showguys.framework.encoding.Base64Codec;

import java.nio.charset.Charset;

/**
 * Text to a transport-safe string of its bytes.
 */
public class ByteStrings {

    /**
     * The UTF-8 bytes of text as Base64 (no line breaks).
     */
    public static String encode(String text) {
        return Base64Codec.encode(text.getBytes(Charset.forName("UTF-8")));
    }
}
