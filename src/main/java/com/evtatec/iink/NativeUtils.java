/*
 * Stores licensing state in one private SharedPreferences file and fetches license bytes over
 * HTTP. The nested class gets the Application through getApplication. Each getter then reads one
 * entry of that file, and each store method writes one. Byte arrays are kept as Base64 strings and
 * dates as whole seconds since the epoch. init ties the stored data to a key: a different key
 * clears the instance and license data and records a new install date. reset first clears every
 * entry, then calls init.
 */
package com.evtatec.iink;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.Base64;

import androidx.core.content.ContextCompat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

class NativeUtils {
	private static class CertificateCallbackAndroid {
		/**
		 * Each key below names an entry in this one preferences file, and every method opens the
		 * file in MODE_PRIVATE.
		 */
		private static final String PREFERENCES_NAME = "f4ef8bac9f1875bc2e2c2762c31bb1f949c04848";

		private static final String INSTANCE_HASH_KEY = "ebaed9907ac2053a6c934518a2213b42c9508908";
		private static final String INSTANCE_DATA_KEY = "9c1a5a3db7d550a39a98b80c46e6081580b226e3";
		private static final String LICENSE_DATA_KEY = "f976b2fb18f45aa807fc681736e44a554f4e0b98";
		private static final String INSTALL_DATE_KEY = "4d8be95b0232d243bf67e13f764634b4b75cd6cf";
		private static final String LAST_CONNECTION_DATE_KEY = "s4gezc8h9q6rcqykg4zcs69ugebcxyut99mg47d9";

		private static final String TAG = "CertificateCallback";

		/**
		 * Comes from getApplication, which returns null if its reflective lookup fails; every
		 * method that uses it would then throw a NullPointerException.
		 */
		private final Context app;


		public CertificateCallbackAndroid() {
			this.app = NativeUtils.getApplication();
			// Lifts the StrictMode thread policy on the constructing thread, so the blocking
			// network call in requestLicenseData is not rejected if it runs on the main thread.
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
		}

		public byte[] getInstanceData() {
			SharedPreferences sharedPref = this.app.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
			String instanceDataB64 = sharedPref.getString(INSTANCE_DATA_KEY, "");
			// Returns what storeInstanceData last wrote; init clears it when the key changes, and
			// reset clears it too.
			return Base64.decode(instanceDataB64, Base64.DEFAULT);
		}

		public byte[] getLicenseData() {
			SharedPreferences sharedPref = this.app.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
			String licenseDataB64 = sharedPref.getString(LICENSE_DATA_KEY, "");
			// Returns what storeLicenseData last wrote, cleared by the same init and reset paths
			// as the instance data.
			return Base64.decode(licenseDataB64, Base64.DEFAULT);
		}

		/**
		 * Returns the body only for HTTP 200. Missing INTERNET permission, any other status and
		 * any IOException all give an empty array, so callers cannot tell these cases apart.
		 */
		public byte[] requestLicenseData(String url) {

			if (!checkInternetPermission(this.app)) {
				return new byte[0];
			}

			try {
				URL server = new URL(url);
				HttpURLConnection connection = (HttpURLConnection)server.openConnection();
				// Only the connect phase is limited to 10 s; no read timeout is set, so reading
				// uses the connection default.
				connection.setConnectTimeout(10000);
				connection.addRequestProperty("Accept", "application/vnd.myscript.atk.certificate");
				connection.connect();

				InputStream inputStream = null;
				try {
					if (connection.getResponseCode() != 200) {
						return new byte[0];
					}

					ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
					inputStream = connection.getInputStream();
					byte[] buffer = new byte[2048];

					int size;
					// Copies the body in chunks of up to 2048 bytes until read reports the end of
					// the stream.
					while ((size = inputStream.read(buffer)) > 0) {
						outputStream.write(buffer, 0, size);
					}

					byte[] response = outputStream.toByteArray();
					return response;
				} finally {
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException ignore) {
						}
					}
					connection.disconnect();
				}
			} catch (IOException ignore) {
			}

			return new byte[0];
		}

		public String getDeviceId() {
			return Settings.Secure.getString(this.app.getContentResolver(), Settings.Secure.ANDROID_ID);
		}

		public String getAppName() {
			return this.app.getPackageName();
		}

		/**
		 * Install date in seconds as written by init, or 0 if no date has been stored.
		 */
		public long getDate() {
			SharedPreferences sharedPreferences = this.app.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
			return sharedPreferences.getLong(INSTALL_DATE_KEY, 0L);
		}

		public long getLastSuccessfulConnectionDate() {
			SharedPreferences sharedPreferences = this.app.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
			// -1 means storeLastSuccessfulConnectionDate has not run since install or the last
			// reset, and no real seconds value can be -1.
			return sharedPreferences.getLong(LAST_CONNECTION_DATE_KEY, -1L);
		}

		/**
		 * Compares key with the stored key byte by byte. On a mismatch it stores the new key,
		 * drops instance and license data and records an install date. Calling it again with the
		 * same key writes nothing.
		 */
		public void init(byte[] key) {
			SharedPreferences sharedPreferences = this.app.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);

			byte[] storedHash = Base64.decode(sharedPreferences.getString(INSTANCE_HASH_KEY, ""), Base64.DEFAULT);
			if (!Arrays.equals(storedHash, key)) {
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString(INSTANCE_HASH_KEY, Base64.encodeToString(key, Base64.DEFAULT));
				editor.remove(INSTANCE_DATA_KEY);
				editor.remove(LICENSE_DATA_KEY);

				long installDate = System.currentTimeMillis();
				try {
					// Keeps the earlier of now and the package's first install time. For example,
					// an install at 1,000,000 ms and a current time of 5,000,000 ms gives
					// 1,000,000, so a reinitialized store still dates back to installation.
					long installedPackageDate = this.app.getPackageManager().getPackageInfo(this.getAppName(), 0).firstInstallTime;
					if (installedPackageDate < installDate) {
						installDate = installedPackageDate;
					}
				} catch (PackageManager.NameNotFoundException ignore) {
				}

				// Stored as whole seconds, for example 1,700,000,123,456 ms becomes 1,700,000,123.
				editor.putLong(INSTALL_DATE_KEY, installDate / 1000L);
				// apply writes to disk asynchronously, but later reads through the same
				// SharedPreferences see the new values at once.
				editor.apply();
			}

		}

		/**
		 * Removes all five entries, including the last connection date, which init never touches.
		 * It applies the removals before calling init, so init finds no stored key.
		 */
		public void reset(byte[] key) {
			SharedPreferences sharedPreferences = this.app.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.remove(INSTALL_DATE_KEY);
			editor.remove(LAST_CONNECTION_DATE_KEY);
			editor.remove(INSTANCE_HASH_KEY);
			editor.remove(LICENSE_DATA_KEY);
			editor.remove(INSTANCE_DATA_KEY);
			editor.apply();
			this.init(key);
		}

		public void storeLicenseData(byte[] data) {
			SharedPreferences sharedPreferences = this.app.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString(LICENSE_DATA_KEY, Base64.encodeToString(data, Base64.DEFAULT));
			editor.apply();
		}

		public void storeLastSuccessfulConnectionDate() {
			SharedPreferences sharedPreferences = this.app.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			// Whole seconds, the same unit as the install date.
			editor.putLong(LAST_CONNECTION_DATE_KEY, System.currentTimeMillis() / 1000L);
			editor.apply();
		}

		public void storeInstanceData(byte[] data) {
			SharedPreferences sharedPreferences = this.app.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString(INSTANCE_DATA_KEY, Base64.encodeToString(data, Base64.DEFAULT));
			editor.apply();
		}

		private static boolean checkInternetPermission(Context context) {
			// INTERNET is a normal permission granted at install time, so this only reflects
			// whether the manifest declares it.
			return ContextCompat.checkSelfPermission(context, "android.permission.INTERNET") == PackageManager.PERMISSION_GRANTED;
		}
	}

	/**
	 * Calls the hidden static ActivityThread.currentApplication through reflection. Any failure,
	 * such as a missing class or method, returns null instead of throwing.
	 */
	private static Application getApplication() {
		try {
			final Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
			final Method method = activityThreadClass.getMethod("currentApplication");
			return (Application) method.invoke(null, (Object[]) null);
		} catch (Exception e) {
			return null;
		}
	}
}
