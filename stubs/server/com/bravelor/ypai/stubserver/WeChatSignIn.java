// Stand-in replacement of the app's API server: WeChat's sign-in, turning a code into a profile.
package com.bravelor.ypai.stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.Set;

/**
 * Plays WeChat's part of the sign-in: an authorisation code is good once and stands for one
 * WeChat account, whose ids, nickname and avatar are derived from the code.
 */
public class WeChatSignIn {

    public static class Profile {
        public String openId;
        public String unionId;
        public String nickname;
        public String headImgUrl;
    }

    private final Set<String> usedCodes = new HashSet<>();

    /** Returns the profile for the code, or null if the code is empty or was already used. */
    public synchronized Profile exchange(String code) {
        if (code == null || code.trim().isEmpty() || !usedCodes.add(code)) {
            return null;
        }
        String hash = sha1(code);
        Profile profile = new Profile();
        profile.openId = "o" + hash.substring(0, 27);
        profile.unionId = "u" + hash.substring(12, 39);
        profile.nickname = "微信用户" + hash.substring(0, 4);
        profile.headImgUrl = "http://media.example/wx/" + hash.substring(0, 12) + ".png";
        return profile;
    }

    private static String sha1(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
