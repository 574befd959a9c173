/*
 * Builds an encrypted request body. A JSON string is hashed with MD5, the digest is Base64-encoded
 * and appended as a "sign" field, and the signed JSON is encrypted by DESUtil under a key the
 * caller chooses. That same key is RSA-encrypted with a fixed public key, built from the decimal
 * MODULUS and EXPONENT constants, and then Base64-encoded. enCodeData and enDESKey each do one of
 * these two halves; main runs both in sequence on console input and passes the same key string to
 * each.
 */
package com.example.consignee.untils;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.Scanner;

import javax.crypto.Cipher;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class EnCode {
    public final static String MODULUS = "132952635580309385597653632742712431606984817156824447908947105692289806588370017007054110940513002572831389448530635072098285332036178787803012084320090938698737274125230498513515005668516164575450293954320107298095422163400241741018412703816802888601693357076961403811736757777471027679447521739289497956723";
    public final static String EXPONENT = "65537";

    /**
     * @Title: enCodeData
     * @Description:
     * 1.对参数进行MD5加密(返回byte[])
     * 2.对MD5结果进行Base64编码得到sign
     * 3.在原JSON上加上sign参数:{"name":"user","pwd":"123456789"}--->{"name":"user","pwd":"123456789","sign":"..."}
     * 4.对加上sign参数之后的JSON进行DES加密
     * 5.返回加密之后的结果
     * @param params -需要加密的参数
     * @param DESKey -DES加密需要的Key
     * @return String
     */
    public static String enCodeData(String params, String DESKey) {
        System.out.println("----------------------------参数加密---------------------------------------------");
        //对params进行MD5并Base64编码得到sign
        String sign = Base64Utils.encodeByByte(getMD5(params));
        System.out.println("sign--MD5 + base64:" + sign);
        //在原JSON上加上sign参数
        String SignJson = params.substring(0, params.length() - 1) + ",\"sign\":\"" + sign + "\"}";
        //使用DESKey对参数串进行DES加密
        String result = DESUtil.encrypt(SignJson, DESKey);
        System.out.println("DES加密的参数串:" + result);
        return result;
    }

    public static void main(String[] args) {
        //1.对params进行MD5加密
        //2.对MD5加密之后的params进行Base64编码
        //3.在原JSON上加上sign参数
        //4.使用key对params的json串进行DES加密
        //5.用RSA公钥加密并进行Base64编码

        Scanner scan = new Scanner(System.in);
        System.out.println("请输入用户名：");
        String userName = scan.next();
        System.out.println("请输入密码");
        String pwd = scan.next();
        System.out.println("请输入随机数：");
        String key = scan.next();

        System.out.println("用户名：" + userName + "  密码：" + pwd);

        String params = "{\"key\":\"" + userName + "\",\"pwd\":\"" + pwd + "\"}";
        System.out.println("拼接的JSON:" + params);
        //MD5后进行Base64编码
        String paramsBase64 = Base64Utils.encodeByByte(getMD5(params));
        System.out.println("base64加密：" + paramsBase64);


        // Same signing step as in enCodeData, with each intermediate value printed.
        String SignJson = params.substring(0, params.length() - 1) + ",\"sign\":\"" + paramsBase64 + "\"}";
        System.out.println("把签名加入之后的JSON:" + SignJson);

        //使用key对json进行DES加密
        String result = DESUtil.encrypt(SignJson, key);
        System.out.println("进行Des加密:" + result);

        PublicKey publicKey = getPublicKey(MODULUS, EXPONENT);
        // The key read from the console is encrypted as bytes in the platform default charset, on
        // the same path that enDESKey follows.
        byte[] publicKeyString = encrypt(publicKey, key.getBytes());
        System.out.println("key进行公钥加密:" + publicKeyString);
        String bs64String = Base64Utils.encodeByByte(publicKeyString);
        System.out.println("把key进行BASE64加密:" + bs64String);

        System.out.println("原文：\n用户名：" + userName + "\n密码：" + pwd + "\nkey：" + key);
        System.out.println("加密之后：\nparams：" + result + "\nkey:" + bs64String);
    }

    //对key加密得到encodedKey
    public static String enDESKey(String key) {
        // The public key is rebuilt from the constants on every call, and the return value is
        // Base64 text of the RSA-encrypted key bytes.
        PublicKey publicKey = getPublicKey(MODULUS, EXPONENT);
        byte[] publicKeyString = encrypt(publicKey, key.getBytes());
        System.out.println("publicKeyString:" + publicKeyString);
        String bs64String = Base64Utils.encodeByByte(publicKeyString);
        System.out.println("key -- BASE64:" + bs64String);

        return bs64String;
    }

    /**
     * @return RSAPublicKey,失败时返回null
     * @Title: getPublicKey
     * @Description: 根据模数和指数生成RSA公钥
     * @param modulus_10  模数(十进制)
     * @param exponent_10 指数(十进制)
     */
    public static RSAPublicKey getPublicKey(String modulus_10, String exponent_10) {
        // Stays null when parsing or key generation fails; the exception is only printed, so
        // callers receive null rather than an error.
        RSAPublicKey rsaPublicKey = null;
        try {
            //模数与指数均按十进制解析
            BigInteger modulus = new BigInteger(modulus_10);
            BigInteger exponent = new BigInteger(exponent_10);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            RSAPublicKeySpec publicKeySpec = new RSAPublicKeySpec(modulus, exponent);

            rsaPublicKey = (RSAPublicKey) keyFactory.generatePublic(publicKeySpec);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rsaPublicKey;
    }

    /**
     * 用服务器的公钥加密
     *
     * @param publicKey 公钥
     * @param data      数据
     * @return 加密后的数据
     */
    public static byte[] encrypt(PublicKey publicKey, byte[] data) {
        try {
            // The BouncyCastle provider instance is passed directly, so it does not need to be
            // registered globally first.
            Cipher cipher = Cipher.getInstance("RSA", new BouncyCastleProvider());
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);

            return cipher.doFinal(data);

        } catch (Exception e) {
            // Any cipher failure, including a null or unusable key, surfaces as an unchecked
            // RuntimeException that keeps the original cause.
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * @return byte[],失败时返回null
     * @Title: getMD5
     * @Description: 对一个字符串进行MD5加密
     * @param str
     */
    public static byte[] getMD5(String str) {
        // Null input returns null; otherwise the result is the 16-byte MD5 digest of the string's
        // bytes in the platform default charset.
        byte[] digest = null;
        if (str != null) {

            MessageDigest md5 = null;
            try {
                byte[] btInput = str.getBytes();
                // If MD5 is unavailable the exception is swallowed and null is returned.
                md5 = MessageDigest.getInstance("MD5");
                md5.update(btInput);
                digest = md5.digest();
            } catch (IllegalStateException e) {
            } catch (NoSuchAlgorithmException e) {
            }
        }

        return digest;
    }

    public static String toHex(byte buffer[]) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < buffer.length; i++) {
            // Masking with 0xff stops sign extension, so byte -1 gives "ff" and not "ffffffff".
            // Byte 10 gives "a", which is padded to "0a", so every byte yields two digits and the
            // uppercased result is twice the input length.
            String s = Integer.toHexString(buffer[i] & 0xff);
            if (s.length() < 2) {
                sb.append('0');
            }
            sb.append(s);
        }

        return sb.toString().toUpperCase();
    }
}
