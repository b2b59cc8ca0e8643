/*
 * verifyPurchase rebuilds the key through generatePublicKey, then checks a SHA1withRSA signature
 * over the UTF-8 bytes of the signed data. Empty input and a bad or mismatched signature give
 * false, but a key that cannot be decoded or parsed reaches the caller as IOException.
 */
package org.cocos2dx.javascript;

import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

// Checks that a purchase's data was signed with the store's key, a Base64 X.509 RSA public key
class Security {
    static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) throws IOException {
        // TextUtils.isEmpty treats null as empty too, so a null argument also gives false here.
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(generatePublicKey(base64PublicKey));
            verifier.update(signedData.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            return false;
        }
    }

    private static PublicKey generatePublicKey(String base64PublicKey) throws IOException {
        try {
            byte[] decoded = Base64.decode(base64PublicKey, Base64.DEFAULT);
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decoded));
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            // The wrap turns key errors into IOException, which the catch in verifyPurchase does
            // not take, so a bad key is thrown rather than reported as false.
            throw new IOException("Invalid public key", e);
        }
    }
}
