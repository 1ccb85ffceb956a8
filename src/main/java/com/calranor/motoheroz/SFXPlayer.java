/*
 * Streams 16-bit mono PCM to an AudioTrack while a low-priority thread calls runNative over and
 * over. init creates and starts the track and the loop thread, writeOutput feeds samples into the
 * track, and the volatile m_stop flag ends the loop. resumePauseThread either pauses the track and
 * stops the loop, or restarts the track and starts a fresh thread once the old one has finished.
 */
package com.calranor.motoheroz;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

public class SFXPlayer
{
    private static final String TAG = "JAVA-SFXPlayer";
    /**
     * Volatile so the loop thread sees stop requests made on other threads; starts true so no loop
     * runs before init.
     */
    private static volatile boolean m_stop = true;
    private static AudioTrack m_audioTrack = null;
    private static Thread m_noiseThread;
    private static AudioTrack audioTrack;

    public native static void runNative();

    public static void init(int sampleRate)
    {
        m_stop = false;
        // The track's buffer is the smallest size the platform accepts for this rate and format.
        int bufferSize = AudioTrack.getMinBufferSize(sampleRate,
        		AudioFormat.CHANNEL_CONFIGURATION_MONO,
        		AudioFormat.ENCODING_PCM_16BIT);
        
        m_audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
        		sampleRate,
        		AudioFormat.CHANNEL_CONFIGURATION_MONO,
        		AudioFormat.ENCODING_PCM_16BIT,
        		bufferSize,
        		AudioTrack.MODE_STREAM);
        
    	m_audioTrack.play();
    	
        m_noiseThread = new Thread(m_runnable);
        
        m_noiseThread.start();
    }
    
    public static void uninit()
    {
        m_stop = true;
        m_audioTrack.stop();
        m_audioTrack.release();
    }
    
    public static void writeOutput(short[] data)
    {
        // Samples are dropped until init has created the track; in stream mode write blocks until
        // the data fits in the buffer.
        if (m_audioTrack != null)
        {
            m_audioTrack.write(data, 0, data.length);
        }
    }
    
    // Keeps the native mixer running until stopped
    static private Runnable m_runnable = new Runnable()
    {
		@Override
        public void run()
        {
			// runNative is called back to back with no sleep, and m_stop is checked only between
			// calls.
			Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
            while(!m_stop) 
            {
                runNative();
            }
        }
    };
    
    public static void setVolume(float volume)
    {
        Log.i("Audio", "setting volume " + volume);
        if (m_audioTrack != null) 
        {
            final float maxVolume = AudioTrack.getMaxVolume();
            Log.i("Audio", "m_audioTrack.getMaxVolume " + maxVolume );

            // the track is always kept at full volume
            try {
            	// The volume argument only affects the log line; both channels are set to full.
            	m_audioTrack.setStereoVolume(1.0F, 1.0F);
            }catch(Exception ex)
            {
            	Log.i("Audio", "IInnnnn side exception setVolume : " + ex); 
            }
        }
    }
    
    public static void resumePauseThread(boolean isPause_)
    {
    	try
    	{
	    	if(isPause_)
	    	{
	    		// The interrupt only ends a blocking wait; the loop stops when it sees m_stop
	    		// after the current runNative call returns.
	    		m_noiseThread.interrupt();
	        	m_audioTrack.pause();
	       
	    		m_stop = true;
	    	}else
	    	{
	    		m_noiseThread.interrupt();
	    		m_stop = true;
				m_audioTrack.play();
				// the old mixer thread ends its step before a new one starts
				m_noiseThread.join();
				m_stop = false;
				
		        // A finished Thread cannot be restarted, so resuming builds a new one from the
		        // same runnable.
		        m_noiseThread = new Thread(m_runnable);
		        m_noiseThread.start();
	    	}
    	}catch(Exception ex)
    	{
    		Log.i("Audio", "IInnnnn side exception resumePauseThread : " + ex); 
    	}
    }
}
