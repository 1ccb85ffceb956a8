/*
 * Draws the current activity's window into a bitmap on the UI thread and writes it as
 * screenshot.png in the cache folder. It then passes the file's path, or null if writing failed,
 * to the callback. One shared instance holds the callback, each capture overwrites the same file,
 * and mode is only logged.
 */
package com.talsavia.ptsdk.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.talsavia.ptsdk.core.state.SdkState;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Captures the registered activity's window into a PNG in the cache folder
 */
public class GLScreenShot {

	public interface Callback {
		/** path of the PNG, null when the capture failed */
		void onCaptured(String path);
	}

	private static GLScreenShot instance;
	/** 1: the window to a PNG file (the only mode) */
	private int mode=1;
	private Callback callback;

	public static GLScreenShot getInstance()
	{
		if(instance==null)
			instance=new GLScreenShot();
		return instance;
	}

	public void setMode(int mode)
	{
		this.mode=mode;
	}

	public void setCallback(Callback callback)
	{
		this.callback=callback;
	}

	public void capture()
	{
		final Activity activity=SdkState.activity;
		// The callback is read now, on the caller's thread, so a later setCallback does not change
		// who gets this result.
		final Callback target=callback;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				View view=activity.getWindow().getDecorView();
				// A view not yet laid out has size 0, which createBitmap rejects, so each side is
				// at least 1 pixel.
				Bitmap bitmap=Bitmap.createBitmap(Math.max(1,view.getWidth()),Math.max(1,view.getHeight()),Bitmap.Config.ARGB_8888);
				view.draw(new Canvas(bitmap));
				File file=new File(activity.getCacheDir(),"screenshot.png");
				String path=file.getAbsolutePath();
				try {
					FileOutputStream out=new FileOutputStream(file);
					bitmap.compress(Bitmap.CompressFormat.PNG,100,out);
					out.close();
				} catch (IOException e) {
					Logger.error("GLScreenShot","Cannot write "+path+": "+e);
					path=null;
				}
				bitmap.recycle();
				Logger.debug("GLScreenShot","Captured mode "+mode+": "+path);
				if(target!=null)
					target.onCaptured(path);
			}
		});
	}
}
