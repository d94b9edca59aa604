/*
 * Serializes a request object to JSON with fastjson and hands the text to AesCrypto.
 */
package com.bravelor.ypai.util.crypto;

import com.alibaba.fastjson.JSON;
import com.bravelor.ypai.crypto.AesCrypto;

/**
 * 请求加密：请求对象转 JSON 后用传输密钥 AES 加密
 */
public class RequestEncryptor {

    public static String encrypt(Object req, String[] keys) {
        // Only keys[0] and keys[1] are used, in that order. An array shorter than two throws
        // ArrayIndexOutOfBoundsException.
        return AesCrypto.encrypt(JSON.toJSONString(req), keys[0], keys[1]);
    }
}
