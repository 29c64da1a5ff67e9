/*
 * Converts strings to and from Base64 text using the platform default charset, and decryptSimple
 * reverses encryptSimple.
 */
package ge.dariex.dariex_distribution.tools;

import android.util.Base64;

import java.security.GeneralSecurityException;

public class dxCrypto {

    public static String encryptSimple(String plainText) throws GeneralSecurityException {

		return Base64.encodeToString(plainText.getBytes(), Base64.DEFAULT);
    	
    }

    public static String decryptSimple(String encryptedText) throws GeneralSecurityException {
    	
    	return new String(Base64.decode(encryptedText,Base64.DEFAULT));

    }
    
    
    
	
}
