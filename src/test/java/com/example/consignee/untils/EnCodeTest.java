/*
 * Checks the main methods of EnCode and Base64Utils by feeding them input through System.in and
 * reading what they print. The EnCode case rebuilds the expected output with the JDK: it decrypts
 * the printed params with DES, checks the JSON and its MD5 sign, and compares the printed key with
 * the typed key raised to the public exponent modulo EnCode's modulus.
 */
package com.example.consignee.untils;

import static org.junit.Assert.*;

import java.io.*;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EnCodeTest {

    /** What main prints when it reads these lines from System.in. */
    static String run(Runnable main, String input) {
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try {
            // Swapping System.in and System.out is process-wide; the finally restores both even if
            // main throws.
            System.setIn(new ByteArrayInputStream(input.getBytes()));
            System.setOut(new PrintStream(printed, true));
            main.run();
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        return printed.toString();
    }

    /** The value printed after the last occurrence of the label, up to the line's end. */
    static String after(String printed, String label) {
        // lastIndexOf makes the last occurrence of the label win; if the label is absent,
        // lastIndexOf gives -1 and reading starts at label.length() - 1.
        return printed.substring(printed.lastIndexOf(label) + label.length()).split("\n")[0].trim();
    }

    @Test
    public void printsParamsEncryptedWithTheTypedKeyAndThatKeyRsaEncrypted() throws Exception {
        String printed = run(() -> EnCode.main(new String[0]), "zhangsan\nsecret1\n87654321abc\n");
        Cipher des = Cipher.getInstance("DES/ECB/PKCS5Padding");
        // A DES key is 8 bytes, so the typed "87654321abc" is expected to encrypt with "87654321"
        // alone.
        des.init(Cipher.DECRYPT_MODE, new SecretKeySpec("87654321".getBytes(), "DES"));
        String json = new String(des.doFinal(Base64.getDecoder().decode(after(printed, "params："))), "UTF-8");
        String plain = "{\"key\":\"zhangsan\",\"pwd\":\"secret1\"}";
        String sign = Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(plain.getBytes()));
        assertEquals("{\"key\":\"zhangsan\",\"pwd\":\"secret1\",\"sign\":\"" + sign + "\"}", json);
        byte[] key = Base64.getDecoder().decode(after(printed, "key:"));
        // A 128-byte block means a 1024-bit RSA modulus.
        assertEquals(128, key.length);
        // raw RSA (BouncyCastle's "RSA" pads nothing) with the public key: key^e mod n
        BigInteger expected = new BigInteger(1, "87654321abc".getBytes())
                .modPow(new BigInteger(EnCode.EXPONENT), new BigInteger(EnCode.MODULUS));
        assertEquals(expected, new BigInteger(1, key));
    }

    @Test
    public void base64MainPrintsItsEncodingAndBinaryDecodesWhole() {
        assertTrue(run(() -> Base64Utils.main(new String[0]), "").contains("encode : YWRtaW4=\n"));
        // Bytes above 0x7f and a zero byte check that encodeByByte and decode keep every byte, not
        // only ASCII text.
        byte[] cipher = {(byte) 0x9f, 0x00, (byte) 0xe4, (byte) 0xb8, 0x41, (byte) 0xff};
        assertArrayEquals(cipher, Base64Utils.decode(Base64Utils.encodeByByte(cipher)));
    }
}
