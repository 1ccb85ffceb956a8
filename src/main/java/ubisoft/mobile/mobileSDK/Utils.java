/*
 * Provides device and file helpers for native code, all built on one stored game activity that
 * must be set through SetGameActivity before any other helper runs. The getters read the
 * activity's configuration and telephony service. CppInUIThrd posts a message to a handler on the
 * activity's main looper, which then calls the given native function pointer with its parameter on
 * the UI thread. PrepareFile copies a bundled asset out to a path on disk.
 */
package ubisoft.mobile.mobileSDK;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Utils 
{
	final static public String		TAG = "MobileSDKAPI";
	final static public boolean DEBUG = true; 

	static private Activity			s_activity;
	
	/**
	 * JNI methods 
	 */
	public native static void CallCppFunction(long functionPointer, long paramPointer);
		
	/**
	 * Static helper methods
	 */
	
	static public Activity		GetGameActivity()
	{
		return s_activity;
	}
	static public void			SetGameActivity(Activity p_activity)
	{
		s_activity = p_activity;
	}
	static public String        getExternalStoragePath()
	{
		String path = null;
		try 
		{
			 // The trailing slash lets callers append a file name directly. On IOException the
			 // stack trace is printed and null is returned.
			 path = s_activity.getExternalFilesDir(null).getCanonicalPath() + "/";
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	    return path;
	}
	static public String 		getMCC()
	{
		// Returns the mobile country code as a decimal string, for example 310 becomes "310";
		// Android uses 0 when it is undefined, which gives "0".
		return Integer.toString(s_activity.getResources().getConfiguration().mcc);
	}
	
	static public String 		getMNC()
	{
	    return Integer.toString(s_activity.getResources().getConfiguration().mnc);
	}
	
	static public String 		getCountry()
	{
		TelephonyManager TM = (TelephonyManager) s_activity.getSystemService(Context.TELEPHONY_SERVICE);
		String NetworkIsoCountry = TM.getNetworkCountryIso();
		// An empty carrier country falls back to the default locale's country. The carrier value
		// is usually lowercase and the locale value uppercase, so callers may see either case.
		if(!NetworkIsoCountry.equals("")) 
		{
			Log.v(Utils.TAG, "country from carrier : " + NetworkIsoCountry);
	    }
	    else
	    {
	    	NetworkIsoCountry = Locale.getDefault().getCountry();
	    	Log.v(Utils.TAG, "country from locale : " + NetworkIsoCountry);
	    }
	    
		return NetworkIsoCountry;
	}
	
	static public String 		getDeviceDateTime()
	{
    	Date date = Calendar.getInstance().getTime();
    	// Uses a 24-hour clock, the device's default time zone and the default locale.
    	DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	String today = formatter.format(date);

		return today;
	}
	
	/**
	 * Carries the function and parameter pointers in its fields, so the message it handles needs
	 * no payload.
	 */
	private static class CallCppFunctionHandler extends Handler
	{
		long m_functionPointer = 0;
		long m_paramPointer = 0;
		
	    CallCppFunctionHandler(Looper p_looper, long p_functionPointer, long p_paramPointe)
	    {
	        super(p_looper);
	        m_functionPointer = p_functionPointer;
	        m_paramPointer = p_paramPointe;
	    } 

	    @Override
	    public void handleMessage(Message msg) 
            { 
                Log.v(Utils.TAG, "Calling CallCppFunction(" + m_functionPointer + ", " + m_paramPointer + ")");
                CallCppFunction(m_functionPointer, m_paramPointer);
            }
	}
	
	/**
	 * Returns once the message is queued; the native function runs later on the main thread.
	 */
	static public void 		CppInUIThrd(long p_functionPointer, long p_paramPointer)
	{
		Log.v(Utils.TAG, "Java: CppInUIThrd("+p_functionPointer+", "+p_paramPointer+")");
		
		// call cpp function in ui thread
		Handler myHandler = new CallCppFunctionHandler(
			Utils.GetGameActivity().getMainLooper(), p_functionPointer, p_paramPointer);
        // Each call creates its own handler, so every queued message calls its own pointer pair.
        Message myMessage=myHandler.obtainMessage();
        myHandler.sendMessage(myMessage);
	}
	
	static public void		PrepareFile(String p_fileName, String p_destinationFilePath)
	{
		if(Utils.DEBUG)
		{
			Log.v(Utils.TAG, "Enter Java PrepareFile(" + p_fileName + ", " + p_destinationFilePath + ")");
		}
		
		String finalFileName = p_fileName;
		// Asset paths are relative, so one leading separator is removed: "/data/x.bin" becomes
		// "data/x.bin".
		if(p_fileName.startsWith("/") || p_fileName.startsWith("\\"))
		{
			finalFileName = p_fileName.substring(1);
		}
		InputStream is = null;
		try {
		      is = s_activity.getAssets().open(finalFileName);
		  } catch (IOException e) {
			// On failure the stream stays null, and the copy step below only logs it.
			Log.e(Utils.TAG, "IOException: Error while opening the file: "+e.getMessage());
		  }
		  try {
		      if (is != null) {
		      File outputFile = new File(p_destinationFilePath);
		      // FileOutputStream replaces any existing file at the destination.
		      OutputStream os = new FileOutputStream(outputFile);
		      // Copy the asset to the destination in 1 KB chunks.
		      byte[] buf = new byte[1024];
		      int len;
		      // read returns -1 at end of stream, which ends the loop.
		      while ((len = is.read(buf))>0) {
		        os.write(buf, 0, len);
		      }
		      os.close();
		      is.close();
		      } else {
		    	  Log.e(Utils.TAG, "is == null");
		      }
		  } catch (IOException e) {
			  Log.e(Utils.TAG, "IOException: Error while copying file: "+e.getMessage());
		  }
	}

}
