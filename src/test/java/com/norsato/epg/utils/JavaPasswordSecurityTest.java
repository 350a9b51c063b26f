/*
 * Rebuilds a PBKDF2 hash from the parts of the stored string to check that
 * generateStrongPasswordHash produces "iterations:salt:hash" in hex.
 */
package com.norsato.epg.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.math.BigInteger;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.junit.Test;

public class JavaPasswordSecurityTest {

    @Test
    public void hashIsSaltedPbkdf2OfThePassword() throws Exception {
        String hash = JavaPasswordSecurity.generateStrongPasswordHash("secret123");
        String[] parts = hash.split(":");
        assertEquals(3, parts.length);
        // 32 hex characters are a 16-byte salt, and 128 hex characters are a 64-byte, or 512-bit,
        // key.
        assertEquals(32, parts[1].length());
        assertEquals(128, parts[2].length());

        // the server checks a password by hashing it again with the stored salt
        byte[] salt = new byte[16];
        for (int i = 0; i < 16; i++) {
            // Each salt byte comes from two hex digits, at positions 2i and 2i+1.
            salt[i] = (byte) Integer.parseInt(parts[1].substring(2 * i, 2 * i + 2), 16);
        }
        PBEKeySpec spec = new PBEKeySpec("secret123".toCharArray(), salt, Integer.parseInt(parts[0]), 512);
        byte[] expected = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
        // A signum of 1 keeps the key positive, and "%0128x" pads the leading zeros a high byte of
        // 0 would otherwise drop.
        assertEquals(String.format("%0128x", new BigInteger(1, expected)), parts[2]);

        // a fresh salt each time
        assertNotEquals(hash, JavaPasswordSecurity.generateStrongPasswordHash("secret123"));
    }
}
