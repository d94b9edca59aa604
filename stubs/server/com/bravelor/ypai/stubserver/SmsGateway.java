// Stand-in replacement of the app's API server: the SMS gateway, which prints codes on the console.
package com.bravelor.ypai.stubserver;

import java.util.HashMap;
import java.util.Map;

/**
 * Instead of texting a phone, prints the message on the server's console and keeps the last code
 * sent to each number, so that a test can read it.
 */
public class SmsGateway {
    private final Map<String, String> lastCodes = new HashMap<>();

    public synchronized void sendCode(String mobile, String code) {
        lastCodes.put(mobile, code);
        System.out.println("[SMS to " + mobile + "] 您的验证码是 " + code + "，10分钟内有效。");
    }

    /** The last code sent to this number, or null if none was sent. */
    public synchronized String lastCode(String mobile) {
        return lastCodes.get(mobile);
    }
}
