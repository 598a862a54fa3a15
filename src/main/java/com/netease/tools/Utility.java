/*
 * Static helpers that other code calls through the Unity player's current activity. They copy
 * bundled assets or expansion-file entries to disk, report network, storage, carrier, locale and
 * app version data, and save images to the shared Pictures collection. String settings go into one
 * private preference file, "unoConfig", as matched Save/Load pairs, and each Load returns a fixed
 * default when nothing was saved. The account password is encrypted with AES-GCM under an Android
 * Keystore key on the way in and decrypted on the way out. StartCopyProcess keeps the latest copy
 * task in a static field, which GetCopyFilesProgress and GetCopyFilesErrorInfo then poll, and
 * nearly every method reads UnityPlayer.currentActivity, so it must be set first.
 */
package com.netease.tools;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.StatFs;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public class Utility
{
    /**
     * Codes returned by GetNetworkInfo and GetDetailNetworkInfo; GetNetworkInfo only yields 0, 1
     * or 2, while the detailed call can also return the 3 to 5 mobile grades.
     */
    public static final int NETWORK_TYPE_NONE	 = 0x0;
    public static final int NETWORK_TYPE_WIFI	 = 0x1;
    public static final int NETWOKR_TYPE_MOBILE	 = 0x2;
    public static final int NETWOKR_TYPE_MOBILE_EDGE = 0x3;  //Edge 
    public static final int NETWOKR_TYPE_MOBILE_3G	 = 0x4;  //3g 
    public static final int NETWOKR_TYPE_MOBILE_4G	 = 0x5;  //4g 

	public static String TAG = "Unity";
	public static ClipboardManager clipboard;
	
	/**
	 * Copies one asset to dst in 1 KB chunks, either from the APK's assets or, with isObb, from
	 * the merged main/patch expansion zip. A lookup failure in GetInputStream is turned into an
	 * IOException here, so callers see one failure type. The parent directory of dst must already
	 * exist, because createNewFile throws otherwise; an existing file is truncated by the output
	 * stream.
	 */
	public static void CopyFileFromAssetsTo(String src, String dst, boolean isObb, int aMainVersion, int aPatchVersion) throws IOException
	{		        
        InputStream in = GetInputStream(src, isObb, aMainVersion, aPatchVersion);

        if (in != null)
        {
    		File file = new File(dst);
    		file.createNewFile();
    		
    		// The output stream closes via try-with-resources, and the finally block closes the
    		// input, so both are released even when a write throws.
    		try (OutputStream os = new FileOutputStream(dst))
    		{
    			byte buffer[] = new byte[1024];
    		
    			int length = 0;
    			while ((length = in.read(buffer)) > 0)
    			{
    				os.write(buffer, 0, length);
				}
    		}
    		finally
    		{
            	in.close();
    		}
        }
        else
        {
            Log.e(TAG, String.format("!!! Cannot find path in src: %s", src));
            throw new IOException(String.format("Cannot find path in src: %s", src));
        }
    }

    /**
     * Swallows every exception and returns null instead, which CopyFileFromAssetsTo relies on to
     * report a missing source.
     */
    private static InputStream GetInputStream(String src, boolean isObb, int aMainVersion, int aPatchVersion) throws IOException 
    {
        InputStream in = null;
        try
        {
            Context ctx = UnityPlayer.currentActivity;
            if (isObb)
            {
            	// Entries inside the expansion zip are looked up under an "assets/" prefix, so src
            	// is given relative to that folder in both modes.
            	String assetsFilePath = "assets/" + src;
            	
            	// Get a ZipResourceFile representing a merger of both the main and patch files
                ZipResourceFile expansionFile = APKExpansionSupport.getAPKExpansionZipFile(ctx, aMainVersion, aPatchVersion);
                
                in = expansionFile.getInputStream(assetsFilePath);
            }
            else
            {
                in = ctx.getAssets().open(src);
            }
        }
        catch (Exception ex)
        {
            Log.e(TAG, "!!! GetInputStream exception: " + ex.toString());
        }

        return in;
    }


	/**
	 * Only reports whether Wi-Fi or mobile data is connected, with Wi-Fi taking priority when both
	 * are up; it does not say which mobile generation is in use.
	 */
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static int GetNetworkInfo()
	{
        Context ctx = UnityPlayer.currentActivity;
            
		ConnectivityManager cm = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo NWInfo_WIFI = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo NWInfo_Mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		
		if (NWInfo_WIFI != null && NWInfo_WIFI.getState() == NetworkInfo.State.CONNECTED) 
        {        
			return NETWORK_TYPE_WIFI;
        }
        else if (NWInfo_Mobile != null && NWInfo_Mobile.getState() == NetworkInfo.State.CONNECTED) 
        {           
        	return NETWOKR_TYPE_MOBILE;
        }
        else
        	return NETWORK_TYPE_NONE;
	}

	/**
	 * Refines a mobile result from GetNetworkInfo using the telephony network type, for example
	 * LTE gives 5 and HSPA gives 4. Wi-Fi and no-connection results are returned unchanged without
	 * touching TelephonyManager.
	 */
	public static int GetDetailNetworkInfo()
	{
		Context ctx = UnityPlayer.currentActivity.getApplicationContext();
		int netWorkType = GetNetworkInfo();

		if (netWorkType == NETWORK_TYPE_WIFI || netWorkType == NETWORK_TYPE_NONE)
		{
			return netWorkType;
		}
		else
		{
			TelephonyManager mTelephonyManager = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);

			switch (mTelephonyManager.getNetworkType())
			{
			case TelephonyManager.NETWORK_TYPE_EDGE:	//Edge 2g
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_IDEN:
				return NETWOKR_TYPE_MOBILE_EDGE;

			case TelephonyManager.NETWORK_TYPE_UMTS:  //3g
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			case TelephonyManager.NETWORK_TYPE_EHRPD:
				return NETWOKR_TYPE_MOBILE_3G;

			case TelephonyManager.NETWORK_TYPE_LTE: //4g or 3gplus
				return NETWOKR_TYPE_MOBILE_4G;

			// An unknown radio type is reported as no network, even though GetNetworkInfo saw a
			// connected mobile link.
			case TelephonyManager.NETWORK_TYPE_UNKNOWN:
				return NETWORK_TYPE_NONE;

			default:	//other mobile types, e.g. 5g
				return NETWOKR_TYPE_MOBILE;
			}
		}
	}

	/**
	 * Returns the registered network operator's display name as TelephonyManager reports it.
	 */
	public static String GetCarrierName()
	{
        Context ctx = UnityPlayer.currentActivity.getApplicationContext();
		TelephonyManager telephonyManager = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getNetworkOperatorName();
	}

	/**
	 * Free space in MiB on the volume the app is installed on. Example: 4096-byte blocks with
	 * 262144 available gives 1073741824 bytes, so 1024. When external storage is unmounted, the -1
	 * from getAvailableExternalMemorySize becomes 0 after integer division.
	 */
	public static long GetFreeDiskSpace()
	{
		if (IsInstalledOnSdCard())
		{
			return getAvailableExternalMemorySize() / (1024 * 1024);
		}
		else
		{
			return getAvailableInternalMemorySize() / (1024 * 1024);
		}
		
	}
	
	public static long GetFreeDiskSpace_Internal()
	{
		return getAvailableInternalMemorySize() / (1024 * 1024);
	}
	
	/**
	 * Free bytes on the data partition, computed as block size times available blocks.
	 */
	public static long getAvailableInternalMemorySize() 
	{ 
		File path = Environment.getDataDirectory(); 
		
		StatFs stat = new StatFs(path.getPath()); 
		int blockSize = stat.getBlockSize(); 
		int availableBlocks = stat.getAvailableBlocks(); 
		
		// The cast to long comes before the multiply; 4096 times 1000000 blocks would exceed the
		// int maximum of 2147483647 and wrap negative.
		return (long)blockSize * availableBlocks; 
	}
	
	/**
	 * Same calculation for primary external storage, returning -1 when it is not mounted.
	 */
	public static long getAvailableExternalMemorySize() 
	{ 
	    if (isExternalStorageAvailable())
	    {
	    	File path = Environment.getExternalStorageDirectory(); 
			StatFs stat = new StatFs(path.getPath()); 
			int blockSize = stat.getBlockSize(); 
			int availableBlocks = stat.getAvailableBlocks(); 
			return (long)blockSize * availableBlocks; 
	    } 
	    else 
	    { 
	        return -1; 
	    } 
	} 
	
	public static boolean isExternalStorageAvailable()
	{
	    String state = Environment.getExternalStorageState();
	    return state.equals(Environment.MEDIA_MOUNTED) ;
	}

	/**
	 * Each Save method opens the shared "unoConfig" file and uses commit, which writes to disk
	 * before returning; the boolean result is ignored.
	 */
	public static void SaveUUIDToLocal(String aUUID)
	{
    	SharedPreferences.Editor editor = UnityPlayer.currentActivity.getApplicationContext().getSharedPreferences("unoConfig", Context.MODE_PRIVATE).edit();
    	
    	editor.putString("MyUUID", aUUID);
    	
    	editor.commit();
    }

    public static String LoadUUIDFromLocal()
    {
    	SharedPreferences config = UnityPlayer.currentActivity.getApplicationContext().getSharedPreferences("unoConfig", Context.MODE_PRIVATE);
        return config.getString("MyUUID", "");
    }

    public static void SaveAppOpenRecord(String aRecordString)
	{
    	SharedPreferences.Editor editor = UnityPlayer.currentActivity.getApplicationContext().getSharedPreferences("unoConfig", Context.MODE_PRIVATE).edit();
    	
    	editor.putString("AppHasOpened", aRecordString);
    	
    	editor.commit();
	}
    
    /**
     * The default "NO" is returned when no open record has ever been saved, unlike the other
     * loaders, which default to an empty string.
     */
    public static String LoadAppOpenRecord()
    {
    	SharedPreferences config = UnityPlayer.currentActivity.getApplicationContext().getSharedPreferences("unoConfig", Context.MODE_PRIVATE);
        return config.getString("AppHasOpened", "NO");
    }

    public static void SaveJVTokenToLocal(String aJVTokenData)
    {
    	SharedPreferences.Editor editor = UnityPlayer.currentActivity.getApplicationContext().getSharedPreferences("unoConfig", Context.MODE_PRIVATE).edit();
    	
    	editor.putString("JVTokenStr", aJVTokenData);
    	
    	editor.commit();
    }
    
    public static String LoadJVTokenFromLocal()
    {
    	SharedPreferences config = UnityPlayer.currentActivity.getApplicationContext().getSharedPreferences("unoConfig", Context.MODE_PRIVATE);
        return config.getString("JVTokenStr", "");
    }
    
    public static void SaveFBTokenToLocal(String aFBTokenData)
    {
    	SharedPreferences.Editor editor = UnityPlayer.currentActivity.getApplicationContext().getSharedPreferences("unoConfig", Context.MODE_PRIVATE).edit();
    	
    	editor.putString("FBTokenStr", aFBTokenData);
    	
    	editor.commit();
    }
    
    public static String LoadFBTokenFromLocal()
    {
    	SharedPreferences config = UnityPlayer.currentActivity.getApplicationContext().getSharedPreferences("unoConfig", Context.MODE_PRIVATE);
        return config.getString("FBTokenStr", "");
    }
    
    /**
     * Root path of primary external storage, not an app-specific folder.
     */
    public static String GetAbosolutePath()
    {
    	return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
    
    /**
     * Replaces the primary clip with plain text labelled "data"; the static clipboard field is
     * fetched again on every call.
     */
    public static void CopyTextToClipboard(String aString)
    {
    	
    	clipboard = (ClipboardManager) UnityPlayer.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
    	ClipData plainText_clip = ClipData.newPlainText("data", aString);
      	clipboard.setPrimaryClip(plainText_clip);
    }
    
    /**
     * Asks the media scanner to index the file at the given absolute path, so it shows up in
     * gallery apps.
     */
    public static void RefreshPicture(String aAbosolutePath)
    {
		Context ctx = UnityPlayer.currentActivity;
		ctx.getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + aAbosolutePath)));	
    }
    
	/**
	 * Writes only on Android Q and above: the MediaStore row is inserted with IS_PENDING set to 1
	 * so other apps ignore it while the JPEG is written. IS_PENDING is then cleared to publish it,
	 * and on older versions the method does nothing.
	 */
	@SuppressLint("InlinedApi") 
	public static void SaveToPicture(String pictureFilepath, String picName, String dirName)
	{
		try 
		{
			Context mContext = UnityPlayer.currentActivity;
			ContentResolver contentResolver = mContext.getContentResolver();
			ContentValues values = new ContentValues();
			values.put(Images.Media.DISPLAY_NAME, picName);
			values.put(Images.Media.MIME_TYPE, "image/jpeg");
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) 
			{
			  values.put(Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + dirName);
			  values.put(Images.Media.IS_PENDING, 1);
			
			  Uri uri = contentResolver.insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);
			  try (ParcelFileDescriptor pfd = contentResolver.openFileDescriptor(uri, "w", null);
			      FileOutputStream fos = new FileOutputStream(pfd.getFileDescriptor())) {
			      // The source file is decoded and re-encoded as JPEG at quality 100 whatever its
			      // original format.
			      Bitmap bitmap = BitmapFactory.decodeFile(pictureFilepath);
			      bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			  } catch (IOException e) {
			    Log.i(TAG, e.toString());
			    // On a write failure the half-made row is deleted so no empty pending entry is
			    // left behind.
			    contentResolver.delete(uri, null, null);
			    return;
			  }
			
			  values.clear();
			  values.put(Images.Media.IS_PENDING, 0);
			  contentResolver.update(uri, values, null, null);
			}
		}
		catch (Exception e)
		{
			Log.i(TAG, e.toString());
		}
	}
	
	/**
	 * Decodes the file and hands it to saveImage with dirName as the subfolder; any failure,
	 * including a null bitmap or URI, is only printed.
	 */
	public static void SaveToPictureNew(String pictureFilepath, String picName, String dirName) {
		try {
			Bitmap bitmap = BitmapFactory.decodeFile(pictureFilepath);
			Uri uri = saveImage(UnityPlayer.currentActivity, bitmap, dirName, picName);
			Log.d(TAG, "!!! SaveToPictureNew uri: " + uri.getPath());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores a JPEG under Pictures/playerId. On Q and above it goes through a MediaStore insert,
	 * and below that as a plain file that is then handed to the media scanner. Returns the content
	 * URI on Q and above, or a file URI otherwise. The finally block closes the stream even when
	 * compression fails.
	 */
	private static Uri saveImage(Context context, Bitmap bitmap, String playerId, String fileName) throws IOException {
		File file = null;
		OutputStream outputStream = null;
		Uri uri = null;
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				ContentResolver resolver = context.getContentResolver();
				ContentValues contentValues = new ContentValues();
				contentValues.put(Images.Media.DISPLAY_NAME, fileName);
				contentValues.put(Images.Media.MIME_TYPE, "image/jpeg");
				contentValues.put(Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + playerId);
				uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
				if (uri == null) {
					throw new IOException("Failed to create new MediaStore record.");
				}
				outputStream = resolver.openOutputStream(uri);
			} else {
				File imageDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() + File.separator + playerId);
				if (!imageDirectory.exists()) {
					// mkdir creates only the last folder; the public Pictures directory itself is
					// assumed to exist.
					imageDirectory.mkdir();
				}
				file = new File(imageDirectory, fileName);
				outputStream = new FileOutputStream(file);
			}
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)) {
				throw new IOException("Failed to save bitmap.");
			}
			outputStream.flush();
		} finally {
			if (outputStream != null) {
				outputStream.close();
			}
		}
		if (file != null) {
			MediaScannerConnection.scanFile(context, new String[]{file.toString()}, null, null);
			uri = Uri.fromFile(file);
		}
		return uri;
	}
	
	public static void SaveLastLoginChannelToLocal(String aLoginChannelStr)
	{
    	SharedPreferences.Editor editor = UnityPlayer.currentActivity.getApplicationContext().getSharedPreferences("unoConfig", Context.MODE_PRIVATE).edit();
    	
    	editor.putString("LastLoginChannelStr", aLoginChannelStr);
    	editor.commit();
	}
    
    public static String LoadLastLoginChannelFromLocal()
    {
    	SharedPreferences config = UnityPlayer.currentActivity.getApplicationContext().getSharedPreferences("unoConfig", Context.MODE_PRIVATE);
        return config.getString("LastLoginChannelStr", "");
    }
	
    public static void SaveLastJVAccountNameToLocal(String aAccountName)
	{
    	SharedPreferences.Editor editor = UnityPlayer.currentActivity.getApplicationContext().getSharedPreferences("unoConfig", Context.MODE_PRIVATE).edit();
    	
    	editor.putString("JVAccountName", aAccountName);
    	editor.commit();
	}
    
    public static String LoadLastJVAccountNameFromLocal()
    {
    	SharedPreferences config = UnityPlayer.currentActivity.getApplicationContext().getSharedPreferences("unoConfig", Context.MODE_PRIVATE);
        return config.getString("JVAccountName", "");
    }
    
    public static void SaveLastJVAccountPwdToLocal(String aAccountPwd)
	{
    	SharedPreferences.Editor editor = UnityPlayer.currentActivity.getApplicationContext().getSharedPreferences("unoConfig", Context.MODE_PRIVATE).edit();
    	
    	// The password is encrypted before storing; when EncryptPwd returns null, putString with
    	// null removes the key instead of keeping an old value.
    	editor.putString("JVAccountPwd", EncryptPwd(aAccountPwd));
    	editor.commit();
	}
    
    public static String LoadLastJVAccountPwdFromLocal()
    {
    	SharedPreferences config = UnityPlayer.currentActivity.getApplicationContext().getSharedPreferences("unoConfig", Context.MODE_PRIVATE);
        // A missing entry or any decryption failure yields an empty string, so callers cannot tell
        // "never saved" from "unreadable".
        return DecryptPwd(config.getString("JVAccountPwd", ""));
    }

    // The password is kept as "iv:ciphertext" (Base64, AES-GCM) under a key that stays in the
    // Android Keystore. Null (no entry) when it can't be encrypted, never the plain text.
    private static String EncryptPwd(String aAccountPwd)
    {
    	try {
    		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
    		cipher.init(Cipher.ENCRYPT_MODE, GetPwdKey());
    		byte[] data = cipher.doFinal(aAccountPwd.getBytes(StandardCharsets.UTF_8));
    		return Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP) + ":" + Base64.encodeToString(data, Base64.NO_WRAP);
    	} catch (Exception e) {
    		Log.e(TAG, "!!! EncryptPwd: " + e.toString());
    		return null;
    	}
    }

    private static String DecryptPwd(String aStored)
    {
    	try {
    		if (aStored.length() == 0)
    			return "";
    		// Standard Base64 never contains ':', so the split yields exactly the IV and the
    		// ciphertext; a malformed value throws and falls into the catch.
    		String[] parts = aStored.split(":");
    		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
    		// The 128-bit tag length matches the default used when encrypting, so doFinal also
    		// verifies integrity and throws on any altered byte.
    		cipher.init(Cipher.DECRYPT_MODE, GetPwdKey(), new GCMParameterSpec(128, Base64.decode(parts[0], Base64.NO_WRAP)));
    		return new String(cipher.doFinal(Base64.decode(parts[1], Base64.NO_WRAP)), StandardCharsets.UTF_8);
    	} catch (Exception e) {
    		Log.e(TAG, "!!! DecryptPwd: " + e.toString());
    		return "";
    	}
    }

    /**
     * Loads the AES key with alias "JVAccountPwd" from the Android Keystore, or generates it on
     * first use so every later call returns the same key. Below API 23 it always throws, which
     * makes saving store nothing and loading return an empty string.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private static SecretKey GetPwdKey() throws Exception
    {
    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
    		throw new GeneralSecurityException("No Android Keystore AES key before API 23");
    	KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
    	// The AndroidKeyStore provider must be loaded with null before aliases can be queried.
    	keyStore.load(null);
    	if (keyStore.containsAlias("JVAccountPwd"))
    		return (SecretKey) keyStore.getKey("JVAccountPwd", null);
    	KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
    	generator.init(new KeyGenParameterSpec.Builder("JVAccountPwd", KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
    			.setBlockModes(KeyProperties.BLOCK_MODE_GCM)
    			.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
    			.build());
    	return generator.generateKey();
    }
    
    public static void SaveBirthdayToLocal(String aBirthdayStr)
	{
    	SharedPreferences.Editor editor = UnityPlayer.currentActivity.getApplicationContext().getSharedPreferences("unoConfig", Context.MODE_PRIVATE).edit();
    	
    	editor.putString("Birthday", aBirthdayStr);
    	editor.commit();
	}
    
    public static String LoadBirthdayFromLocal()
    {
    	SharedPreferences config = UnityPlayer.currentActivity.getApplicationContext().getSharedPreferences("unoConfig", Context.MODE_PRIVATE);
        return config.getString("Birthday", "");
    }
    
    /**
     * Both notch checks forward to NotchUtils and return its answer unchanged.
     */
    public static boolean IsSureNotch() {
		return NotchUtils.IsSureNotch();
	}

	public static boolean IsManufactoryNotch(String manufactory) {
		return NotchUtils.IsManufactoryNotch(manufactory);
	}
	
    /**
     * Reports whether the app is installed on external storage. It prefers the package's
     * FLAG_EXTERNAL_STORAGE flag and falls back to the files directory path. For example,
     * "/data/user/0/..." gives false, a path containing "/mnt/" gives true, and anything else or
     * any error gives false.
     */
    public static boolean IsInstalledOnSdCard( ) 
    {
    	Context ctx = UnityPlayer.currentActivity.getApplicationContext();
    	
        if ( Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1 ) {
            PackageManager pm = ctx.getPackageManager();
            try {
                PackageInfo pi = pm.getPackageInfo( ctx.getPackageName( ), 0 );
                return ( ( pi.applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE ) == ApplicationInfo.FLAG_EXTERNAL_STORAGE );
            } catch( PackageManager.NameNotFoundException e ) {
            }
        }
        // Fallback: guess from the files directory path
        try {
            String sPath = ctx.getFilesDir( ).getAbsolutePath( );
            if ( sPath.startsWith( "/data/" ) )
                return false;
            else if ( sPath.contains( "/mnt/" ) || sPath.contains( "/sdcard/" ) )
                return true;
        } catch( Throwable t ) {
        }
        return false;
    }

    /**
     * cancelAll removes only this app's notifications; errors are logged rather than thrown.
     */
    public static void ClearAllNotificatoins()
    {
    	try {
    		NotificationManager mNotificationManager = (NotificationManager)UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
            // Remove the status bar notifications
            if (mNotificationManager != null) 
            {
            	mNotificationManager.cancelAll();	
            }	
    	} catch (Exception e) {
            Log.e("Unity", e.toString());
        }
    	 
    }
    
    /**
     * Returns -1 when the package info cannot be read.
     */
    public static int GetVersionCode() {
        try {
        	
        	Context a_Context = UnityPlayer.currentActivity;
            PackageInfo info = a_Context.getPackageManager().getPackageInfo(a_Context.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return -1;
        }
    }
    
    public static String GetVersionName()
    {
    	try {
    		Context a_Context = UnityPlayer.currentActivity;
            PackageInfo info = a_Context.getPackageManager().getPackageInfo(a_Context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return "";
        }
    }
    
    /**
     * Any version of 0 or less is replaced by the app's own version code, for example 0 becomes
     * the current versionCode, or -1 if that lookup fails.
     */
    public static int SafeFormatVersion(int version){
    	if(version > 0)
    		return version;
    	else
    		return GetVersionCode();
    }


	/**
	 * Holds the most recently started copy task; each StartCopyProcess call replaces it, and the
	 * two polling methods read only this latest one.
	 */
	public static CopyFilesTask CopyTask;
	/**
	 * Normalizes both expansion versions before creating the task, so callers may pass 0 to mean
	 * "use this app's version code".
	 */
	public static void StartCopyProcess(String[] src, String[] dst, boolean isObb, int aMainVersion, int aPatchVersion)
	{
	    aMainVersion = SafeFormatVersion(aMainVersion);
	    aPatchVersion = SafeFormatVersion(aPatchVersion);
	    
	    CopyTask = new CopyFilesTask(isObb, aMainVersion, aPatchVersion);
		CopyTask.execute(src, dst);
	}
	
	/**
	 * Returns -1 before any copy has started; after that it returns the task's progress field as
	 * is.
	 */
	public static float GetCopyFilesProgress()
	{
		if (CopyTask == null)
		{
			return -1f;
		}
		else
		{
			return CopyTask.progress;
		}
	}

	/**
	 * Before any copy has started this returns a fixed message rather than null.
	 */
	public static String GetCopyFilesErrorInfo(){
		if (CopyTask == null)
		{
			return "No Copy Task!";
		}
		else
		{
			return CopyTask.result;
		}
	}

	/**
	 * Path of the app-private files directory on internal storage.
	 */
	public static String GetInternalPath()
	{
		return UnityPlayer.currentActivity.getFilesDir().getPath();
	}
	
	/**
	 * Country of the default locale, which is empty when the locale carries no country.
	 */
	public static String GetNativeCountryCode() 
	{
		try {
			return Locale.getDefault().getCountry();
		} catch (Exception e) {
	      		Log.e(TAG, e.toString());
	      		return "";
		}
	}
	
	// Always returns an empty string.
	public static String GetAdvertisingID()
	{
	    return "";
	}
	
	/**
	 * Like GetAdvertisingID, this returns a constant empty string and reads no push service.
	 */
	public static String GetPushToken()
	{	
	    return "";
	}

}
