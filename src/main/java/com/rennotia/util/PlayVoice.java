/*
 * Plays one sound file from the app's assets at a volume matching the current music-stream level.
 * Each playSound call releases the pool left by the previous call, builds a new one, loads the
 * asset and starts it from the load-complete listener, because SoundPool loads samples
 * asynchronously.
 */
package com.rennotia.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PlayVoice {

	private Context context = null;
	private MediaPlayer mediaPlayer = null;
	/**
	 * Static, so releasing it in playSound also stops a sound started by any other instance.
	 */
	private static SoundPool soundPool = null;// 同时只保留一个，播放下一个声音时释放上一个
	private Map<Integer,Integer> soundPoolMap; 
	private AudioManager am;
	
	public PlayVoice(Context mContext){
		context = mContext;
		am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
	}
	
	@SuppressLint("UseSparseArrays")
	public void playSound(String fileName) throws IOException{
		if (soundPool != null) {
			soundPool.release();
		}
		soundPool = new SoundPool(4,AudioManager.STREAM_MUSIC,100);	
		soundPoolMap = new HashMap<Integer, Integer>();
		AssetManager assetManager = context.getAssets();  
        AssetFileDescriptor fileDescriptor = assetManager.openFd(fileName);
        soundPoolMap.put(1, soundPool.load(fileDescriptor, 1));
		// Float division gives the level as a fraction, e.g. current 7 of max 15 gives about 0.47,
		// used for both the left and right volume.
		float audioMaxVolum = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		float audioCurrentVolum = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		final float audioRatio = audioCurrentVolum / audioMaxVolum;
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool loadedPool, int sampleId,
					int status) {
				loadedPool.play(soundPoolMap.get(1), audioRatio, audioRatio, 1, 0, 1.0f);	
			}
		});
	}
}
