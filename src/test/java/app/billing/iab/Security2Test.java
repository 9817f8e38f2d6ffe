/*
 * Checks that Security2.verifyPurchase accepts purchase data only with a matching signature. A
 * fresh RSA key pair signs the JSON with SHA1withRSA, and the Base64 public key and signature are
 * passed in as strings.
 */
package app.billing.iab;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class Security2Test {

    @Test
    public void onlyTheStoreSignedPurchaseDataVerifies() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        // NO_WRAP keeps the Base64 output on one line, so neither string contains line breaks.
        String publicKey = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);
        String data = "{\"productId\":\"upgrade2fullversion_upgrade2full\",\"purchaseState\":0}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(pair.getPrivate());
        signer.update(data.getBytes("UTF-8"));
        String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);

        // The signed data verifies. Changed data, a null key and a signature the key never made
        // must each return false rather than throw.
        assertTrue(Security2.verifyPurchase(publicKey, data, signature));
        assertFalse(Security2.verifyPurchase(publicKey, data.replace("upgrade", "sticker"), signature));
        assertFalse(Security2.verifyPurchase(null, data, signature));
        assertFalse(Security2.verifyPurchase(publicKey, data, "bm90IGEgc2lnbmF0dXJl"));
    }
}
