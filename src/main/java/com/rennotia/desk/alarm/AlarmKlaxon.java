/*
 * A started service. onCreate takes a partial wake lock that is held until onDestroy. Each start
 * command stops any current sound, vibration and timeout, plays the new alarm and schedules
 * mKiller. mKiller broadcasts the current alarm and stops the service, whose onDestroy stops
 * playback and releases the lock.
 */
package com.rennotia.desk.alarm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;

/**
 * Rings and/or vibrates for the alarm in the start intent, as its remind type says:
 * 0 ring, 1 vibrate, 2 ring and vibrate, 3 silent. It stops when stopped, or by itself after
 * ten minutes, sending "alarm_killed" then.
 */
public class AlarmKlaxon extends Service {

	/**
	 * 600000 ms, ten minutes.
	 */
	private static final long ALARM_TIMEOUT = 10 * 60 * 1000;
	/**
	 * Waits 500 ms, vibrates 500 ms, and repeats from index 0 until cancelled.
	 */
	private static final long[] VIBRATE_PATTERN = new long[] { 500, 500 };

	private MediaPlayer mMediaPlayer;
	private Vibrator mVibrator;
	private Alarm mCurrentAlarm;
	private PowerManager.WakeLock mWakeLock;
	private Handler mHandler = new Handler();

	private Runnable mKiller = new Runnable() {
		public void run() {
			// 超时：通知全屏提醒关闭
			Intent killed = new Intent("alarm_killed");
			killed.putExtra(Alarms.ALARM_INTENT_EXTRA, mCurrentAlarm);
			sendBroadcast(killed);
			stopSelf();
		}
	};

	@Override
	public void onCreate() {
		mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "rennotia:AlarmKlaxon");
		mWakeLock.acquire();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Alarm alarm = intent == null ? null
				: intent.getParcelableExtra(Alarms.ALARM_INTENT_EXTRA);
		// A sticky restart brings a null intent. With no alarm the service stops without playing.
		if (alarm == null) {
			stopSelf();
			return START_NOT_STICKY;
		}
		// 新的闹钟替换正在响的闹钟
		stop();
		play(alarm);
		mCurrentAlarm = alarm;
		mHandler.postDelayed(mKiller, ALARM_TIMEOUT);
		// Sticky, so the system restarts the service if it is killed; that restart hits the
		// null-intent branch above.
		return START_STICKY;
	}

	private void play(Alarm alarm) {
		int remind = alarm.vibrate;
		if (remind == Alarm.REMIND_RING || remind == Alarm.REMIND_RING_VIBRATE) {
			Uri alert = alarm.alert;
			// An alarm with no ringtone uses the default alarm ringtone.
			if (alert == null) {
				alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
			}
			mMediaPlayer = new MediaPlayer();
			try {
				startAlarm(alert);
			} catch (Exception e) {
				// 铃声无法播放时用默认闹钟铃声
				try {
					// reset returns the player to idle so setDataSource can be called again.
					mMediaPlayer.reset();
					startAlarm(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
				} catch (Exception ex) {
					// If both sources fail there is no sound, but remind type 2 still vibrates
					// below.
					mMediaPlayer.release();
					mMediaPlayer = null;
				}
			}
		}
		if (remind == Alarm.REMIND_VIBRATE || remind == Alarm.REMIND_RING_VIBRATE) {
			mVibrator.vibrate(VIBRATE_PATTERN, 0);
		}
	}

	private void startAlarm(Uri alert) throws Exception {
		// MediaPlayer needs this order: data source and stream type before a blocking prepare,
		// then start.
		mMediaPlayer.setDataSource(this, alert);
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
		mMediaPlayer.setLooping(true);
		mMediaPlayer.prepare();
		mMediaPlayer.start();
	}

	private void stop() {
		mHandler.removeCallbacks(mKiller);
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		// Cancelling is called even when nothing is vibrating.
		mVibrator.cancel();
	}

	@Override
	public void onDestroy() {
		stop();
		// Released after playback stops; it balances the single acquire in onCreate.
		mWakeLock.release();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
