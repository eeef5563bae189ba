package com.rennotia.desk.alarm;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennotia.R;
import com.rennotia.activity.TodaySignActivity;
import com.rennotia.util.BIStringUtil;
import com.rennotia.view.BIBaseActivity;

/**
 * Full screen alarm alert which shows over the lock screen.
 */
public class AlarmAlertFullScreen extends BIBaseActivity {

    /**
     * Reloaded by id in onCreate and replaced from the new intent's extra in onNewIntent.
     */
    protected Alarm mAlarm;
    private int mVolumeBehavior;
    private Bitmap mBitmap = null;//图片
    private boolean mReceiverRegistered = false;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        // Get the alarm from the intent
        mAlarm = getIntent().getParcelableExtra("intent.extra.alarm");
        // A missing alarm extra closes the screen at once. Otherwise the stored copy is read by
        // id, so later edits show up.
        if (mAlarm == null) { 
        	finish();
        	return;
        }else {
            // Reload the alarm in case it was changed in the meantime
        	mAlarm = Alarms.getAlarm(getContentResolver(), mAlarm.id);
        }     
        
        // Get window flags
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        final Window win = getWindow();
        
        // Every alert shows over the lock screen and dismisses the keyguard. The screen-on flags
        // below depend on the screen_off extra.
        win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
        		| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        // Turn on the screen unless we were launched because the screen turned off.
        if (!getIntent().getBooleanExtra("screen_off", false)) {
        	win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        			| WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON
        			| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }

        // Must run after requestWindowFeature, because it calls setContentView.
        updateLayout();

        // Register to get the alarm killed/snooze/dismiss intent.
        IntentFilter filter = new IntentFilter("alarm_killed");
        filter.addAction("com.rennotia.activity.ALARM_SNOOZE");
        filter.addAction("com.rennotia.activity.ALARM_DISMISS");
        registerReceiver(mReceiver, filter);
        // The flag makes onDestroy unregister only after registration happened. An early finish in
        // onCreate never registers.
        mReceiverRegistered = true;
        
    }

    /**
     * The title text and icon are shown only when BIStringUtil.isNotEmpty returns true for their
     * values. Otherwise they are hidden. The icon is also hidden when the file does not decode.
     */
    private void setTitle() {
        String label = mAlarm.getLabelOrDefault(this);
        TextView title = (TextView)findViewById(R.id.alert_title);
        if (BIStringUtil.isNotEmpty(label)) {
            title.setText(label);
        } else {
        	title.setVisibility(View.GONE);
        }
        
        ImageView imageView = (ImageView)findViewById(R.id.alert_icon);
        String imagePath = mAlarm.aImage;
        if (BIStringUtil.isNotEmpty(imagePath)) {
        	// The bitmap is kept in a field so onDestroy can recycle it.
        	mBitmap = BitmapFactory.decodeFile(imagePath);
        	if (mBitmap != null) {
        		imageView.setImageBitmap(mBitmap);
        	} else {
        		imageView.setVisibility(View.GONE);
        	}
        } else {
        	imageView.setVisibility(View.GONE);
        }
    }

    private void updateLayout() {
        LayoutInflater inflater = LayoutInflater.from(this);
        setContentView(inflater.inflate(R.layout.alarm_alert_activity, null));

        /* snooze button: close the alert and open today's sign page */
        findViewById(R.id.snooze).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// Dismissing first cancels the notification and stops the alert service before the
            	// sign page opens. NEW_TASK is required because the application context starts the
            	// activity.
            	dismiss(false);
            	Intent intent = new Intent();
        		intent.setClass(getActivity(), TodaySignActivity.class);
        		intent.putExtra("flag", "notification");
    			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    			getApplicationContext().startActivity(intent);
            }
        });

        /* dismiss button: close notification */
        findViewById(R.id.dismiss).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss(false);
            }
        });

        /* Set the title from the passed in alarm */
        setTitle();
    }

    private NotificationManager getNotificationManager() {
    	return (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    // Dismiss the alarm. Unless it was killed, cancel its notification and stop the alert service.
    private void dismiss(boolean killed) {
        if (!killed) {
        	//cancel notification when alert is dismissed
        	NotificationManager nm = getNotificationManager();
        	// The notification id is the alarm id.
        	nm.cancel(mAlarm.id);
        	//stop alert服务
            stopService(new Intent(AlarmAlertFullScreen.this, AlarmKlaxon.class));
        }
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Set the new data so that dismiss can be called.
        mAlarm = intent.getParcelableExtra("intent.extra.alarm");
        // Redraws the title and icon for the newly delivered alarm.
        setTitle();
    }

    // Receives the alarm killed, snooze and dismiss actions
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.rennotia.activity.ALARM_SNOOZE")) {
                // Snooze requests are ignored.
            } else if (action.equals("com.rennotia.activity.ALARM_DISMISS")) {
                dismiss(false);
            } else {
                Alarm alarm = intent.getParcelableExtra("intent.extra.alarm");
                // A killed broadcast closes this screen only for the alarm being shown.
                // dismiss(true) leaves the notification and service alone.
                if (alarm != null && mAlarm.id == alarm.id) {
                    dismiss(true);
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // No longer care if the alarm is dismissed or not
        if (mReceiverRegistered) {
            unregisterReceiver(mReceiver);
            mReceiverRegistered = false;
        }
        if (mBitmap != null) {
        	// Recycling frees the pixel memory. The field is cleared so the bitmap is not used
        	// again.
        	mBitmap.recycle();
        	mBitmap = null;
        }
        
        //stop service 
        stopService(new Intent(this, AlarmKlaxon.class));
    }

    // The back key is ignored.
    @Override 
    public void onBackPressed() {}

    @Override
    public Activity getActivity() {
    	// Lets the click listeners use this activity as the context.
    	return this;
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean swallowKey = false;
        // Volume, camera and focus keys are consumed on both down and up. Only on key up with
        // mVolumeBehavior equal to 2 do they dismiss the alarm.
        switch (event.getKeyCode()) {
            // Volume and camera keys are swallowed
        case KeyEvent.KEYCODE_VOLUME_UP:
        case KeyEvent.KEYCODE_VOLUME_DOWN:
        case KeyEvent.KEYCODE_CAMERA:
        case KeyEvent.KEYCODE_FOCUS:
            swallowKey = true;
            if (event.getAction() == KeyEvent.ACTION_UP) {
                switch (mVolumeBehavior) {
                case 2:
                    dismiss(false);
                    break;

                default:
                    break;
                }
            }
            break;

        default:
            break;
        }

        // All other keys get normal handling.
        return swallowKey ? true : super.dispatchKeyEvent(event);
    }
}
