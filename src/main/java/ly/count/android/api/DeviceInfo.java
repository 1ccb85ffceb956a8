/*
 * Supplies three device identifiers through static helpers: an ID taken from the secure Android ID
 * setting or replaced by a random 64-bit hex string, the MAC address of the first wlan or eth
 * interface, and the Hardware field read from /proc/cpuinfo. The MAC and hardware results are
 * cached in static fields after they are first found. The device ID is not cached, so when the
 * Android ID is unusable each call yields a new random value.
 */
package ly.count.android.api;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.talsavia.ptsdk.core.state.SdkState.ApplicationContextHolder;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.math.BigInteger;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.SecureRandom;
import java.util.Enumeration;

public class DeviceInfo {
	
    /**
     * Stays null until a "Hardware" line is found, so if /proc/cpuinfo has no such line the file
     * is read again on every call.
     */
    private static String hardwareCache = null;
	/**
	 * Set after the first successful interface enumeration, even when it is the empty string; a
	 * SocketException from the enumeration leaves it null, so the next call retries.
	 */
	private static String macAddressCache = null;
	
	/**
	 * Falls back to a random value whenever no context is available, the setting is missing, it
	 * equals one specific rejected value, or it has fewer than 15 characters.
	 */
	public static String getDeviceId() {   
        String deviceId = null; 
        Context context = ApplicationContextHolder.getApplicationContext();
        if(context != null){
        	deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID); 
        }
        
        if(deviceId == null || deviceId.equals("9774d56d682e549c") || deviceId.length() < 15) {
        	SecureRandom sr = new SecureRandom();
            // BigInteger(64, sr) is uniform in [0, 2^64); toString(16) drops leading zeros, so the
            // result has at most 16 lowercase hex digits and may be shorter.
            deviceId =  new BigInteger(64, sr).toString(16);
        }      
        
        return deviceId;
    }
	
	@SuppressLint("DefaultLocale")
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static String getMacAddress() {
		String macSerial = null;
		if(macAddressCache == null){			
			Enumeration<NetworkInterface> interfaces = null;
			try {
				interfaces = NetworkInterface.getNetworkInterfaces();
			}catch (SocketException e) {
				e.printStackTrace();
				return macSerial;
			} 
			
			// Empty when no wlan or eth interface is found
			macSerial = "";
			while (interfaces.hasMoreElements()) {

				NetworkInterface current = interfaces.nextElement();
				String currentName = current.getName().toLowerCase();
				
				// Interfaces are matched by name prefix only, so "wlan0" and "eth1" qualify and
				// "lo" or "rmnet0" are skipped.
				if (!currentName.startsWith("wlan") && !currentName.startsWith("eth"))  {
				    continue;
				}

				byte[] macAddr = null;
				try {
					macAddr = current.getHardwareAddress();
				} catch (SocketException e) {
					e.printStackTrace();
				}			
				if (macAddr == null) {
					continue;
				}
				
				macSerial = "";
				for (int i=0; i<macAddr.length; i++) {
					// mask is valid only for a hexadecimal number
					// consisting of one digit
					if ((macAddr[i] & 0x0F) == macAddr[i]) {
						macSerial += "0" + Integer.toHexString(macAddr[i]);
					} else if ((macAddr[i] & 0x80) != 0) {
						// negative bytes are sign-extended to eight hex digits, keep the last two
						macSerial += Integer.toHexString(macAddr[i]).substring(6, 8);
					} else {
						macSerial +=  Integer.toHexString(macAddr[i]);	
					}
				}
				// Only the first matching interface with a hardware address, in enumeration order, is used.
				break;
			}			

			// The empty string is cached too, so a device with no matching interface is never
			// enumerated again.
			macAddressCache = macSerial;
		}
		else {
			 macSerial = macAddressCache;
		}
		
		return macSerial;
	}
	/**
	 * Runs "cat /proc/cpuinfo" as a child process and reads lines until one starts with
	 * "Hardware", keeping the trimmed text after the first colon; "Hardware\t: X" yields "X".
	 * Returns null when no such line exists.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static String getCpuHardware() {  
		if(hardwareCache == null) {
			Process           p = null;
			try {
				p = Runtime.getRuntime().exec("cat /proc/cpuinfo");
			}
			catch (IOException e) {
				e.printStackTrace();
			}
			
			InputStreamReader log_reader = new InputStreamReader(p.getInputStream());
			LineNumberReader  line_reader;
			line_reader = new LineNumberReader(log_reader);
			String curLine;			 
			
			do {
				try {
					curLine = line_reader.readLine();
				}
				catch (IOException e) {
					e.printStackTrace();
					// Inside a do-while, continue jumps to the always-true condition, so a failed
					// read is retried rather than ending the loop.
					continue;
				}
				
				if (curLine == null)
					break;
				
				if (curLine.isEmpty() == false) {
					if (curLine.startsWith("Hardware")) {
						// With no colon, indexOf returns -1 and substring starts at 0, so the
						// whole line is kept before trimming.
						hardwareCache =  curLine.substring(curLine.indexOf(":") + 1,curLine.length());
						hardwareCache = hardwareCache.trim();
						break;
					}
				}
				
			} while (true);
			
			// The readers are closed before the process is destroyed; a close failure skips
			// destroy() and is only printed.
			try {
				line_reader.close();
				log_reader.close();
				p.destroy();
			} catch (IOException e) {
				e.printStackTrace();
			}
	    
		}
		return hardwareCache; 
	}
}
