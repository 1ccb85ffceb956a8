/*
 * Decides whether a file matches an expected MD5 by streaming it through a digest, turning the
 * 16-byte result into 32 lowercase hex digits and comparing without regard to case. Any read or
 * algorithm failure counts as a mismatch.
 */
package com.talsavia.ptsdk.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileChecker {

    // whether the MD5 (hex) of the file at path is sign
    public static boolean verifySign(String sign, String path) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(path);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                md5.update(buffer, 0, n);
            }
            in.close();
            StringBuilder hex = new StringBuilder();
            for (byte b : md5.digest()) {
                // Each byte becomes two hex digits: -1 gives ff, 5 gives 05.
                hex.append(String.format("%02x", b & 0xff));
            }
            Logger.log("FileChecker", "MD5 of " + path + ": " + hex + ", sign: " + sign);
            // A null sign gives false.
            return hex.toString().equalsIgnoreCase(sign);
        } catch (IOException | NoSuchAlgorithmException e) {
            Logger.error("FileChecker", "Cannot check " + path + ": " + e);
            return false;
        }
    }
}
