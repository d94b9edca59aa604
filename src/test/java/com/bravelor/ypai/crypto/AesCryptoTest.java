/*
 * Checks the AES helper's round trip and hex output, the byte-to-hex codec, and that
 * RequestEncryptor sends a request as JSON under the same key and IV.
 */
package com.bravelor.ypai.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.bravelor.ypai.proto.req.ReqLogin;
import com.bravelor.ypai.util.crypto.RequestEncryptor;

import org.junit.Test;

public class AesCryptoTest {

    private static final String KEY = "Ypai2026TransKey";
    private static final String IV = "Ypai2026TransIv0";

    @Test
    public void encryptsToLowercaseHexAndBack() {
        String cipher = AesCrypto.encrypt("看视频赚金币", KEY, IV);
        // The ciphertext must be lowercase hex, and its length must be a multiple of 32 digits,
        // which is one 16-byte AES block.
        assertTrue(cipher.matches("[0-9a-f]+"));
        assertEquals(0, cipher.length() % 32);
        assertEquals("看视频赚金币", AesCrypto.decrypt(cipher, KEY, IV));
        // A wrong key makes decrypt return null rather than throw, and an empty plaintext makes
        // encrypt return null.
        assertNull(AesCrypto.decrypt(cipher, "Ypai2026OuterKey", IV));
        assertNull(AesCrypto.encrypt("", KEY, IV));
    }

    @Test
    public void hexCodecMapsEveryByte() {
        // The bytes sit on nibble and sign edges: 0x7f is the largest positive signed byte and
        // 0x80 the first negative one.
        byte[] bytes = {0, 15, 16, (byte) 0x7f, (byte) 0x80, (byte) 0xff};
        assertEquals("000f107f80ff", ByteCodec.encode(bytes));
        // The encoded strings are compared because array equals would compare references.
        assertEquals(ByteCodec.encode(bytes), ByteCodec.encode(ByteCodec.decode("000f107f80ff")));
    }

    @Test
    public void requestEncryptorSendsTheRequestAsJson() {
        ReqLogin req = new ReqLogin();
        req.setMobileNum("13800000000");
        req.setPassword("secret");
        // The key and IV are passed as a two-element array in that order.
        String data = RequestEncryptor.encrypt(req, new String[]{KEY, IV});
        ReqLogin back = JSON.parseObject(AesCrypto.decrypt(data, KEY, IV), ReqLogin.class);
        assertEquals("13800000000", back.getMobileNum());
        assertEquals("secret", back.getPassword());
    }
}
