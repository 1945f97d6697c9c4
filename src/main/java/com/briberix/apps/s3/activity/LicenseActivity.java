/*
 * Adds a license gate on top of BaseActivity. In onCreate, and only for a paid build from
 * MarketType.GOOGLE_PLAY_STORE, it first checks the certificate stored in AppPrefs with
 * LicenseVerifier. When that check fails, it builds a checker and hands it a
 * LicenseResultCallback. storeLicense, called from that callback, saves the result of
 * LicenseVerifier.createLicense into AppPrefs, where isLicenseValid reads it on later launches.
 * onDestroy calls the checker's a() only if a checker was built.
 */
package com.briberix.apps.s3.activity;

import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import com.briberix.apps.s3.common.AppPrefs;
import com.briberix.apps.s3.common.LicenseVerifier;
import com.briberix.apps.s3.common.MarketType;
import com.briberix.apps.s3.common.VersionChecker;

public abstract class LicenseActivity extends BaseActivity
{
	// Placeholder salt for the license obfuscator; supply the app's own 20 bytes.
	private static final byte[] salt = new byte[] {
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
	};
	
	private com.google.android.a.a.m licenseCallback;
	private com.google.android.a.a.i licenseChecker;
	
	/**
	 * Returns false when no certificate is stored or when LicenseVerifier throws; the exception is
	 * only printed.
	 */
	private boolean isLicenseValid()
	{
		boolean result = false;
		AppPrefs appPrefs = AppPrefs.getInstance(this);
		String publicKey = appPrefs.getCert();
		if (publicKey != null) {
			LicenseVerifier verifier = new LicenseVerifier(this);
			try {
				result = verifier.isLicenseValid(publicKey);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	private void checkLicense()
	{
		licenseChecker.a(licenseCallback);
	}
	
	/**
	 * A failure while creating or saving the certificate is printed and not rethrown.
	 */
	void storeLicense()
	{
		LicenseVerifier verifier = new LicenseVerifier(this);
		try {
		     AppPrefs appPrefs = AppPrefs.getInstance(this);
		     appPrefs.setCert(verifier.createLicense());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void showToast(String message)
	{
		Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
		toast.show();
	}
	
	public void showToast(int resourceId)
	{
		Toast toast = Toast.makeText(this, resourceId, Toast.LENGTH_LONG);
		toast.show();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		VersionChecker settings = getSettings();
		if (settings.isPaid() && settings.getMarketType() == MarketType.GOOGLE_PLAY_STORE) {
			if (!isLicenseValid()) {
		        // The checker is built from the salt, the package name and this device's
		        // ANDROID_ID.
		        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		        licenseCallback = new LicenseResultCallback(this);
		        licenseChecker = new com.google.android.a.a.i(this, new com.google.android.a.a.t(
		        		this, new com.google.android.a.a.a_2(salt, getPackageName(),
		   	    		deviceId)),
		        		"BASE64_PUBLIC_KEY_PLACEHOLDER");
		        checkLicense();
			}
		}			
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (licenseChecker != null) {
			licenseChecker.a();
		}
	}
}
