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
	private SoundPool soundPool = null;
	private Map<Integer,Integer> soundPoolMap; 
	private AudioManager am;
	
	public PlayVoice(Context mContext){
		context = mContext;
		am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
	}
	
	@SuppressLint("UseSparseArrays")
	public void playSound(String fileName) throws IOException{
		soundPool = new SoundPool(4,AudioManager.STREAM_MUSIC,100);	
		soundPoolMap = new HashMap<Integer, Integer>();
		AssetManager assetManager = context.getAssets();  
        AssetFileDescriptor fileDescriptor = assetManager.openFd(fileName);
        soundPoolMap.put(1, soundPool.load(fileDescriptor, 1));
		float audioMaxVolum = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		float audioCurrentVolum = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		final float audioRatio = audioCurrentVolum / audioMaxVolum;
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool loadedPool, int sampleId,
					int status) {
				PlayVoice.this.soundPool.play(soundPoolMap.get(1), audioRatio, audioRatio, 1, 0, 1.0f);	
			}
		});
	}
}
