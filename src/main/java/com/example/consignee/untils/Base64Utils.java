/*
 * Converts text or bytes to Base64 text and back, using one shared Apache Commons Codec instance
 * and UTF-8 for every conversion between strings and bytes.
 */
package com.example.consignee.untils;

import java.nio.charset.Charset;

public class Base64Utils {
    // 标记
    private static final String PREFIX = "XXXXX";

    // base64实现组建
    private static final org.apache.commons.codec.binary.Base64 BASE64 = new org.apache.commons.codec.binary.Base64();

    // 编码方式,utf-8
    private static final Charset DEFAULT_CHARSET  = Charset.forName("UTF-8");

    /**
    *加密
    *@return String,返回编码后的字符串
     */
    public static String encodeByString(String source) {
        // 当将要编码的字符串为空时，直接返回
        if (isEmpty(source)) {
            return source;
        }
        byte[] enBytes = BASE64.encode(source.getBytes(DEFAULT_CHARSET));
        source = new String(enBytes, DEFAULT_CHARSET);

        return source;
    }
    public static String encodeByByte(byte[] source) {
        // 字节数组不为空时进行编码
        if (source != null) {
            byte[] enBytes =  BASE64.encode(source);
            // Base64 output is plain ASCII, so reading it as UTF-8 keeps every character; a
            // 16-byte digest, for example, becomes 24 characters ending in "==".
            return new String(enBytes, DEFAULT_CHARSET);
        }
        return   source.toString();
    }

    /**
     * 解密
     *@return 解密后的字节
     */
    public static byte[] decode(String source) {
        byte[] sources =  null;
        // 编码字符串不为空时进行解码
        if (!isEmpty(source)) {

            // The text is turned into UTF-8 bytes before decoding, and the result is the raw
            // decoded bytes, not a string.
            sources = BASE64.decode(source.getBytes(DEFAULT_CHARSET));

        }
            else{
            // An empty string skips the codec and gives a zero-length array.
            sources= source.getBytes();
        }
        return sources;
    }
    /**
     * 判断字符串是否为空
     */
    private static boolean isEmpty(String str) {
        return (str == null || str.length() == 0);
    }

    // test
    public static void main(String[] args) {
        String encode =  encodeByByte("admin".getBytes());
        System.out.println("encode : " + encode);
        byte[]  source = decode("WlRFSUNUbWF4eWFuZw==");
        System.out.println("source : " + source);
    }
}
