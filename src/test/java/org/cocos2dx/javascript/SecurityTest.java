/*
 * Exercises Security.verifyPurchase with a freshly generated RSA key pair, signing the data and
 * Base64-encoding key and signature as a purchase would arrive.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecurityTest {
    @Test
    public void acceptsOnlyAGoodSignatureOverTheSameData() throws Exception {
        KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(pair.getPrivate());
        signer.update("data".getBytes());
        String signature = Base64.encodeToString(signer.sign(), Base64.DEFAULT);
        String key = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.DEFAULT);

        assertTrue(Security.verifyPurchase(key, "data", signature));
        // One changed character in the data must break the match.
        assertFalse(Security.verifyPurchase(key, "date", signature));
        assertFalse(Security.verifyPurchase(key, "data", "%%%"));
        // An empty key gives false rather than IOException, because the emptiness check runs
        // before the key is parsed.
        assertFalse(Security.verifyPurchase("", "data", signature));
    }

    @Test(expected = IOException.class)
    public void badKeyThrows() throws Exception {
        // A non-empty key that KeyFactory cannot parse is thrown as IOException instead of giving
        // false.
        Security.verifyPurchase("a2V5", "data", "c2ln");
    }
}
