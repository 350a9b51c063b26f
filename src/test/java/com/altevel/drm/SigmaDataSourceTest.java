/*
 * Robolectric tests of the data source that SigmaDataSourceFactory wraps around an in-memory
 * upstream. A resource whose first 32 bytes are an AES key and IV, followed by AES/CBC/PKCS5
 * ciphertext, must read back as the plain bytes. A resource too short for that head must fail to
 * open with IOException.
 */
package com.altevel.drm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.ByteArrayDataSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSourceInputStream;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SigmaDataSourceTest {

    private static DataSource source(final byte[] resource) {
        return new SigmaDataSourceFactory(RuntimeEnvironment.getApplication(), new DataSource.Factory() {
            @Override
            public DataSource createDataSource() {
                return new ByteArrayDataSource(resource);
            }
        }).createDataSource();
    }

    @Test
    public void decryptsTheResourceWithTheKeyAtItsHead() throws Exception {
        // A fixed seed makes the data the same on every run.
        Random random = new Random(7);
        // 3000 is not a multiple of 16, so padding grows the ciphertext to 3008 bytes and the
        // resource to 3040.
        byte[] plain = new byte[3000];
        byte[] keyIv = new byte[32];
        random.nextBytes(plain);
        random.nextBytes(keyIv);
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Bytes 0 to 15 of keyIv are the key and bytes 16 to 31 are the IV.
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyIv, 0, 16, "AES"), new IvParameterSpec(keyIv, 16, 16));
        ByteArrayOutputStream resource = new ByteArrayOutputStream();
        resource.write(keyIv);
        resource.write(aes.doFinal(plain));

        DataSourceInputStream in = new DataSourceInputStream(source(resource.toByteArray()), new DataSpec(Uri.parse("https://cdn.test/seg.ts")));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // 700-byte reads end inside AES blocks, so this checks decryption across read boundaries.
        byte[] buffer = new byte[700];
        int n;
        while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
        in.close();

        assertArrayEquals(plain, out.toByteArray());
    }

    @Test
    public void refusesAResourceWithoutItsKey() throws Exception {
        try {
            // Arrays.copyOf pads the three bytes with zeros to 20, fewer than the 32-byte head.
            source(Arrays.copyOf(new byte[] {1, 2, 3}, 20)).open(new DataSpec(Uri.parse("https://cdn.test/seg.ts")));
            fail();
        } catch (IOException expected) {
        }
    }
}
