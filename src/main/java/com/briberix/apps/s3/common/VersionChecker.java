/*
 * Works out, once per process, which build is running and asks a server for its latest version.
 * The constructor reads the package name and version from the package manager. It maps the package
 * name to a PaidType and the version name's last letter to a MarketType, and throws if either has
 * no mapping. getLatestVersionName fetches a JSON file at most once an hour, choosing the file by
 * the paid and market types. Any failure stores a zero code and a placeholder name but still
 * counts as a check.
 */
package com.briberix.apps.s3.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public final class VersionChecker {
	/**
	 * Set once by getInstance's double-checked locking; volatile lets other threads see the
	 * constructed object.
	 */
	private static volatile VersionChecker instance = null;

	// Google Play Store : G
	// T store : T

	// 1_1_1_G
	// 1_1_1_T
	// 1_1_1_D
	private String packageName;
	private int versionCode;
	private String versionName;
	private PaidType paidType;
	private MarketType marketType;

	private int latestVersionCode;
	private String latestVersionName;
	/**
	 * Zero makes the first getLatestVersionName call fetch, since the elapsed time then exceeds an
	 * hour.
	 */
	private long lastCheckTime;

	/**
	 * Order matters: the version reads and paid type need packageName, and the market type needs
	 * versionName.
	 */
	private VersionChecker(Context context) {
		this.packageName = readPackageName(context);
		this.versionCode = readVersionCode(context, this.packageName);
		this.versionName = readVersionName(context, this.packageName);
		this.paidType = toPaidType(this.packageName);
		this.marketType = toMarketType(this.versionName);
		this.lastCheckTime = 0L;
	}

	private int readVersionCode(Context context, String packageName) {
		int result = 0;
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
			result = pInfo.versionCode;
		} catch (NameNotFoundException e) {
			throw new IllegalStateException("Cannot read version code");
		}
		return result;
	}

	/**
	 * The context is used only on the first call; later calls return the first-built instance
	 * whatever context is passed.
	 */
	public static VersionChecker getInstance(Context context) {
		if (instance == null) {
			synchronized (VersionChecker.class) {
				if (instance == null) {
					instance = new VersionChecker(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Exact package match only; any other package makes construction throw.
	 */
	private PaidType toPaidType(String packageName) {
		PaidType result = null;
		switch (packageName) {
		case "com.briberix.apps.s3":
			result = PaidType.DEBUG;
			break;
		case "com.briberix.apps.sc_ad":
			result = PaidType.FREE;
			break;
		case "com.briberix.apps.sc":
			result = PaidType.PAID;
			break;
		default:
			throw new IllegalArgumentException("No paid type for " + packageName);
		}
		return result;
	}

	/**
	 * Only the final character counts, e.g. "1_1_1_G" gives GOOGLE_PLAY_STORE and "1_1_1_D" gives
	 * NONE, as does a trailing N.
	 */
	private MarketType toMarketType(String versionName) {
		if (TextUtils.isEmpty(versionName)) {
			throw new IllegalArgumentException("Version name cannot be null or empty");
		}
		MarketType result = null;
		if (versionName.endsWith("G")) {
			result = MarketType.GOOGLE_PLAY_STORE;
		} else if (versionName.endsWith("T")) {
			result = MarketType.T_STORE;
		} else if (versionName.endsWith("D") || versionName.endsWith("N")) {
			result = MarketType.NONE;
		} else {
			throw new IllegalArgumentException("No market type for " + versionName);
		}
		return result;
	}

	private String readPackageName(Context context) {
		return context.getPackageName();
	}

	private String readVersionName(Context context, String packageName) {
		String result = "";
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
			result = pInfo.versionName;
		} catch (NameNotFoundException e) {
			throw new IllegalStateException("Cannot read version name");
		}
		return result;
	}

	/**
	 * True once more than 3,600,000 ms have passed since the last refresh.
	 */
	private boolean isCheckDue() {
		return System.currentTimeMillis() - this.lastCheckTime > (1000 * 60 * 60);
	}

	private void refreshLatestVersion() {
		try {
			JSONObject serverVersion = fetchVersionJson();
			this.latestVersionCode = serverVersion.getInt("versionCode");
			this.latestVersionName = serverVersion.getString("versionName");
		} catch (Exception e) {
			this.latestVersionCode = 0;
			this.latestVersionName = "0.0.0.0_XX";
		}
		// Set on success and failure alike, so a failed fetch is not retried for an hour.
		this.lastCheckTime = System.currentTimeMillis();
	}

	private JSONObject fetchVersionJson() throws IOException, JSONException {
		BufferedReader in = null;
		try {
			URL serverUrl = buildServerUrl();
			in = new BufferedReader(new InputStreamReader(serverUrl.openStream()));
			String line;
			StringBuilder response = new StringBuilder();
			while ((line = in.readLine()) != null) {
				// Lines are joined without separators before JSON parsing.
				response.append(line);
			}
			return new JSONObject(response.toString());
		} finally {
			if (in != null) {
				in.close();
			}
		}
	}

	/**
	 * Four combinations have a file: FREE with any market, PAID with either store, DEBUG with
	 * NONE; others throw.
	 */
	private URL buildServerUrl() throws MalformedURLException {
		URL url = null;
		if (this.paidType == PaidType.FREE) {
			url = new URL("https://updates.example/version/s3_fn.json");
		} else if (this.paidType == PaidType.PAID && this.marketType == MarketType.GOOGLE_PLAY_STORE) {
			url = new URL("https://updates.example/version/s3_pg.json");
		} else if (this.paidType == PaidType.PAID && this.marketType == MarketType.T_STORE) {
			url = new URL("https://updates.example/version/s3_pt.json");
		} else if (this.paidType == PaidType.DEBUG && this.marketType == MarketType.NONE) {
			url = new URL("https://updates.example/version/s3_d.json");
		} else {
			throw new IllegalArgumentException("No server urls!");
		}
		return url;
	}

	public String getVersionName() {
		return this.versionName;
	}

	public MarketType getMarketType() {
		return marketType;
	}

	public String getLatestVersionName() {
		if (isCheckDue()) {
			refreshLatestVersion();
		}
		return this.latestVersionName;
	}

	public boolean isPaid() {
		// Only PAID counts; FREE and DEBUG both return false.
		return this.paidType == PaidType.PAID ? true : false;
	}
}
