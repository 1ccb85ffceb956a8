/*
 * Bridges native game code to Android UI and storage. softKeyBoard posts a league-name prompt to
 * the UI thread; pressing OK stores the text in content and calls the native
 * oncreateLeagueOKClick, which can read it back through getEnteredString. The preference helpers
 * read and write strings in private SharedPreferences files, and validatePreferences records the
 * first login target and then reports whether later ones match it. Every method except
 * getEnteredString dereferences CustomNativeActivity.m_activityInstance, so it must be set before
 * they run.
 */
package com.calranor.motoheroz;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

public class AndroidUtil {
	private static Thread m_thread;
	/**
	 * Last text confirmed in the league dialog; null until OK is first pressed, replaced on each
	 * OK and left unchanged by CANCEL.
	 */
	public static String content = null;
	public static native void oncreateLeagueOKClick();

	public static void softKeyBoard(){
	
		// Dialogs must be built on the UI thread, so the whole build runs in a posted Runnable and
		// this method returns before the dialog appears.
		CustomNativeActivity.m_activityInstance.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				AlertDialog.Builder alert = new AlertDialog.Builder(CustomNativeActivity.m_activityInstance);
				
				alert.setTitle("Enter league name:");
				final EditText input = new EditText(CustomNativeActivity.m_activityInstance);
				input.setFocusable(true);
				input.requestFocus();
				input.setSingleLine(true);
				input.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
				input.setHint("League Name");
				// Typed input is capped at 12 characters.
				input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12) });
			
				alert.setView(input);
				
			
						alert.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
						  public void onClick(DialogInterface dialog, int whichButton) {
						  }
						});
			
						alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						  public void onClick(DialogInterface dialog, int whichButton) {
							  // content is written before the native callback so that
							  // oncreateLeagueOKClick can already fetch it through
							  // getEnteredString.
							  content = input.getText().toString();
							  oncreateLeagueOKClick();
						  }
						});
			
						alert.show();
			}
		});	
	}
	
	public static String getEnteredString()
	{
		return content;
	}
	 
	 public static String getSharedPreferences(String SharedPrefName, String prefKey)
	 {
		 // A missing key yields the empty string, not null, so callers cannot tell an absent key
		 // from a stored empty value.
		 SharedPreferences Srefs = CustomNativeActivity.m_activityInstance.getSharedPreferences(SharedPrefName, mode_private);

		 String playerlogin = Srefs.getString(prefKey, "");
		 return playerlogin;
		 
	 }	 
	 public static void setSharedPreferences(String SharedPrefName, String prefKey , String prefValue)
	 {
		 SharedPreferences Srefs = CustomNativeActivity.m_activityInstance.getSharedPreferences(SharedPrefName, mode_private);

		 SharedPreferences.Editor editor = Srefs.edit();
		 editor.putString(prefKey, prefValue );

		 // commit writes synchronously, blocking the calling thread until the value is stored.
		 editor.commit();
	 }
	 
	protected static final int mode_private = Context.MODE_PRIVATE;

	/**
	 * Returns true when nothing is stored yet (loginTo is then saved) or when the stored value
	 * equals loginTo ignoring case, and false only on a mismatch; e.g. stored "abc" with "ABC"
	 * gives true, with "xyz" gives false.
	 */
	public static boolean validatePreferences(String loginTo)
	 {
		 boolean flag = true ;
		 SharedPreferences Srefs = CustomNativeActivity.m_activityInstance.getSharedPreferences("LOGINTO", mode_private);

		 String playerlogin = Srefs.getString("profileLogin", "");

		 if(playerlogin.equalsIgnoreCase("")){
			 SharedPreferences.Editor editor = Srefs.edit();
			 editor.putString( "profileLogin", loginTo );
			 editor.commit();
			 Log.i("GOOGLE",">>>>>>>>>> pref is :" + playerlogin + " & saving : " + loginTo);
		 }
		 else if(!playerlogin.equalsIgnoreCase(loginTo)){
			 Log.i("GOOGLE",">>>>>>>>>> pref is :" + playerlogin + " & saving : " + loginTo);
			 flag =  false ;
		 }

		 return flag;
	 }
	 
	public static void showToast(String toastString)
	{
		final String localstring = toastString;
		// The parameter is copied into a final local so the anonymous Runnable can capture it.
		CustomNativeActivity.m_activityInstance.runOnUiThread(new Runnable() {
    		
    		@Override
			public void run() {
					Toast.makeText(CustomNativeActivity.m_activityInstance,  localstring, Toast.LENGTH_LONG).show();
			}
    	});	
	}
}
