/*
 * Builds and checks a license string tied to the device and app version. createLicense hashes the
 * Android ID joined with the app's version code and signs that 32-byte SHA-256 hash with an RSA
 * private key parsed from SecureRand.nextBytes. It then appends the 256-byte signature and
 * Base64-encodes the 288 bytes. isLicenseValid decodes the string, checks its length and verifies
 * the signature over the embedded hash. Only then does it compare that hash with a fresh one, so a
 * license from another device or version code fails.
 */
package com.briberix.apps.s3.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

public class LicenseVerifier{
    
    private Context context;
    
    public LicenseVerifier(Context ctx){
        this.context = ctx;
    }
    
    private byte [] signData(byte [] data) throws InvalidKeyException, 
                                                NoSuchAlgorithmException, 
                                                SignatureException,
                                                InvalidKeySpecException{
        
        // SHA256WithRSA hashes the input again before signing, so the signature covers the SHA-256
        // of the 32-byte hash; verifySignature must use the same algorithm name.
        Signature sig = Signature.getInstance("SHA256WithRSA");

        PrivateKey priKey = loadPrivateKey();

        sig.initSign(priKey);
        sig.update(data);

        return sig.sign();
    }
    
    // 32-byte SHA256 hash + 256-byte RSASSA-PKCS1-V1_5-SIGN signature
    private byte [] combineHashAndSignature(byte [] hash, byte [] signature){
        
        final int HASH_LEN = 32,
                  SIGNATURE_LEN = 256;
        
        // The signature must have at least 256 bytes, which a 2048-bit RSA key gives. A shorter
        // one makes arraycopy throw IndexOutOfBoundsException, and extra bytes are cut off.
        byte [] license = new byte [HASH_LEN + SIGNATURE_LEN];
        
        System.arraycopy(hash, 0, license, 0, HASH_LEN);
        System.arraycopy(signature, 0, license, HASH_LEN, SIGNATURE_LEN);
        
        return license;
    }
    
    private String getAndroidId(){

        String androidId = Settings.Secure.getString(
                                            context.getContentResolver(), 
                                            Settings.Secure.ANDROID_ID);

        // A fixed fallback keeps the hash input defined when the platform returns no ID.
        if (androidId == null)
            androidId = "0000000000000000";

        return androidId;
    }
    
    private boolean verifyHash(byte [] licenseHash)
            throws PackageManager.NameNotFoundException,
                   NoSuchAlgorithmException{
    
        // Arrays.equals needs both the length and each byte to match.
        return Arrays.equals(licenseHash,
                sha256(getAndroidId() + getVersionCode()));
    }
    
    private boolean verifySignature(byte [] data, byte [] signature) 
                                throws InvalidKeyException,
                                       NoSuchAlgorithmException,
                                       SignatureException, 
                                       InvalidKeySpecException{
        
        byte [] sigToVerify = signature;

        Signature sig = Signature.getInstance("SHA256WithRSA");

        PublicKey pubKey = loadPublicKey();
        sig.initVerify(pubKey);
        sig.update(data);

        return sig.verify(sigToVerify);
    }
    
    private byte [] sha256(String str) throws NoSuchAlgorithmException{
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        // getBytes() uses the platform default charset, so any non-ASCII characters hash according
        // to it.
        digest.update(str.getBytes());
        byte [] hash = digest.digest();

        return hash;
    }
    
    private String getVersionCode() 
            throws PackageManager.NameNotFoundException{
        
        // The decimal text of versionCode is appended to the ID: an ID of abc with version 12
        // hashes the string abc12, so raising the version code changes the hash.
        return Integer.toString(
            context.getPackageManager()
                   .getPackageInfo(context.getPackageName(), 0)
                   .versionCode);
    }
    
    private byte [] extractHash(byte [] license){
        byte [] hash = new byte [32];//sha256

        System.arraycopy(license, 0, hash, 0, hash.length);
        
        return hash;
    }
    
    private PrivateKey loadPrivateKey() 
                    throws NoSuchAlgorithmException, 
                           InvalidKeySpecException{
        
        // The bytes from the native SecureRand.nextBytes are parsed as a PKCS#8-encoded RSA
        // private key; if they are not one, generatePrivate throws InvalidKeySpecException.
        byte [] key = SecureRand.nextBytes(context);
        PKCS8EncodedKeySpec encodedKeySpec = new PKCS8EncodedKeySpec(key);
        KeyFactory factory = KeyFactory.getInstance("RSA");
        PrivateKey priKey = factory.generatePrivate(encodedKeySpec);
        
        return priKey;
    }
    
    private byte [] extractSignature(byte [] license){
        byte [] sig = new byte [256];
                
        System.arraycopy(license, 32, sig, 0, sig.length);
        
        return sig;
    }
    
    private PublicKey loadPublicKey()
                    throws NoSuchAlgorithmException,
					       InvalidKeySpecException{
		
		// placeholder: X.509 DER-encoded RSA public key
		byte [] key = {};
        
        // The public key is rebuilt from its encoded bytes on each verification call.
        KeySpec ks = new X509EncodedKeySpec(key);
        KeyFactory kf = KeyFactory.getInstance("RSA");
			
        return kf.generatePublic(ks);
		  
	}
    
    public String createLicense()
                    throws PackageManager.NameNotFoundException,
                           InvalidKeyException, 
                           NoSuchAlgorithmException, 
                           SignatureException,
                           InvalidKeySpecException{

        byte [] hash = sha256(getAndroidId() + getVersionCode());
        byte [] sig  = signData(hash);
        
        byte [] license = combineHashAndSignature(hash, sig); 
        
        return Base64.encodeToString(license, Base64.NO_WRAP);
    }
    
    public boolean isLicenseValid(String b64License)
                                    throws PackageManager.NameNotFoundException,
                                           InvalidKeyException, 
                                           NoSuchAlgorithmException, 
                                           SignatureException,
                                           InvalidKeySpecException{
                                               
       
        // Base64.decode throws IllegalArgumentException on malformed input instead of returning
        // false.
        byte [] license = Base64.decode(b64License, Base64.NO_WRAP);
        
        // Any other length is rejected before slicing, so extractHash and extractSignature do not
        // read past the array.
        if (license.length != 288)
            return false;
        
        byte [] hash = extractHash(license);
        byte [] sig  = extractSignature(license);
        
        // && short-circuits, so the device hash is compared only after the signature holds.
        return (verifySignature(hash, sig) && verifyHash(hash));
    }
	
}
