/*
 * Edits one alarm: with an "alarm_id" extra it loads that alarm and fills the 12-hour pickers,
 * AM/PM label, weekday boxes, label, image, ringtone and reminder type; without one it starts a
 * new alarm. Choices made in other screens come back through onActivityResult by request code: 1
 * ringtone, 2 reminder type, 3 picked or captured image, 4 cropped image. Saving turns the 12-hour
 * value and AM/PM into a 24-hour hour, builds an Alarm and adds or updates it through Alarms
 * depending on whether mId is -1, then finishes. initUI must run before setData, which writes into
 * the views it finds.
 */
package com.rennotia.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennotia.desk.alarm.Alarm;
import com.rennotia.desk.alarm.Alarms;
import com.rennotia.util.BIConstant;
import com.rennotia.util.BIStringUtil;
import com.rennotia.util.BitmapUtil;
import com.rennotia.util.TimeUtil;
import com.rennotia.view.BIBaseActivity;
import com.rennotia.view.BIBaseTitlebar;
import com.rennotia.view.BIVerticalDialog;
import com.rennotia.view.NumberPicker;

public class AlarmSettingActivity extends BIBaseActivity {
	private BIBaseTitlebar titlebar;
	private LinearLayout mTimePickerLayout;
	private NumberPicker mHourNumberPicker, mMinuteNumberPicker;
	private ImageView iv_time_amOrpm_upward, iv_time_amOrpm_down, iv_alarm_setting_add_picture;
	private TextView tv_time_amOrpm, tv_alarm_setting_remind_remind;
	private EditText et_alarm_setting_declaration;
	private RelativeLayout rl_alarm_setting_ring, rl_alarm_setting_remind;
	/**
	 * Index 0 is Monday through 6 for Sunday; saveAlarm writes box i into day index i of
	 * DaysOfWeek.
	 */
	private CheckBox[] boxs = null;
	/**
	 * Kept in step with the AM/PM label; saveAlarm reads it to add 12 hours.
	 */
	private String currentAMOrPm = "AM";
	private int mHour;// 闹钟时
	private int mMinutes;// 闹钟分
	/**
	 * Reminder type code, shown through updateRemindText's 0 to 3 mapping.
	 */
	private int mVibrate;// 是否震动
	private Uri mVioceRing;// 系统铃声地址
	private String mImageUrl;// 图片URL
	/**
	 * -1 means the alarm is not yet stored, so saving adds it instead of updating.
	 */
	private int mId = -1;
	private BIVerticalDialog mImagePickerDialog;
	private String mMsg;// 闹钟标签
	/**
	 * Decoded from the saved image path in setData and recycled in onDestroy.
	 */
	private Bitmap mBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm_setting);
		// Allocated before initUI fills the seven slots.
		boxs = new CheckBox[7];
		initUI();
		// Default ringtone for a new alarm; setData replaces it with the stored alert.
		mVioceRing = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
		mId = getIntent().getIntExtra("alarm_id", -1);
		if (mId != -1) {
			Alarm alarm = Alarms.getAlarm(getContentResolver(), mId);
			// An id with no stored alarm closes the screen instead of editing nothing.
			if (alarm == null) {
				finish();
			} else {
				setData(alarm);
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void initUI() {
		titlebar = (BIBaseTitlebar) findViewById(R.id.titlebar_alarm_setting);

		mTimePickerLayout = (LinearLayout) findViewById(R.id.ll_alarm_setting_time);
		iv_time_amOrpm_upward = (ImageView) mTimePickerLayout
				.findViewById(R.id.iv_time_amOrpm_upward);
		iv_time_amOrpm_down = (ImageView) mTimePickerLayout
				.findViewById(R.id.iv_time_amOrpm_down);
		tv_time_amOrpm = (TextView) mTimePickerLayout
				.findViewById(R.id.tv_time_amOrpm);
		et_alarm_setting_declaration = (EditText) findViewById(R.id.et_alarm_setting_declaration);
		iv_alarm_setting_add_picture = (ImageView) findViewById(R.id.iv_alarm_setting_add_picture);
		rl_alarm_setting_remind = (RelativeLayout) findViewById(R.id.rl_alarm_setting_remind);
		tv_alarm_setting_remind_remind = (TextView) findViewById(R.id.tv_alarm_setting_remind_remind);
		rl_alarm_setting_ring = (RelativeLayout) findViewById(R.id.rl_alarm_setting_ring);
		et_alarm_setting_declaration = (EditText) findViewById(R.id.et_alarm_setting_declaration);

		boxs[0] = (CheckBox) findViewById(R.id.cb_mon);
		boxs[1] = (CheckBox) findViewById(R.id.cb_tue);
		boxs[2] = (CheckBox) findViewById(R.id.cb_wed);
		boxs[3] = (CheckBox) findViewById(R.id.cb_thu);
		boxs[4] = (CheckBox) findViewById(R.id.cb_fri);
		boxs[5] = (CheckBox) findViewById(R.id.cb_sat);
		boxs[6] = (CheckBox) findViewById(R.id.cb_sun);

		titlebar.getMiddleText().setText(R.string.zhineng_lukjeda);
		titlebar.getRightText().setText(R.string.commons_save);
		// setListeners later sets this same layout's listener again; setOnClickListener keeps only
		// the latest, which also saves and finishes.
		titlebar.getRightLayout().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveAlarm();
				finish();
			}
		});
		titlebar.getRightText().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveAlarm();
				finish();
			}
		});
		titlebar.setLeftBack();

		if (mTimePickerLayout != null) {
			mHourNumberPicker = (NumberPicker) mTimePickerLayout
					.findViewById(R.id.np_time_hour);
			mMinuteNumberPicker = (NumberPicker) mTimePickerLayout
					.findViewById(R.id.np_time_minute);
			// Hours run 0 to 11; PM adds 12 in saveAlarm, giving 0 to 23.
			mHourNumberPicker.setMaxValue(11);
			mHourNumberPicker.setMinValue(0);
			mHourNumberPicker.setFocusable(true);
			mHourNumberPicker.setFocusableInTouchMode(true);
			mMinuteNumberPicker.setMaxValue(59);
			mMinuteNumberPicker.setMinValue(0);
			mMinuteNumberPicker.setFocusable(true);
			mMinuteNumberPicker.setFocusableInTouchMode(true);
		}

		mImagePickerDialog = new BIVerticalDialog(this);
		mImagePickerDialog.setItem1(R.string.chanping_camera,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) { // 相机拍照
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						// Shares request code 3 with the gallery pick, so both go through crop.
						startActivityForResult(intent, 3);
					}
				});
		setListeners();
	}

	/**
	 * 修改闹钟后点击list条目进行数据回调初始化
	 * 
	 * @param alarm
	 *            闹钟对象
	 */
	private void setData(Alarm alarm) {
		// Hour 15 shows PM with picker 3; hour 0 shows AM with picker 0; hour 12 shows PM with
		// picker 0.
		if (alarm.hour >= 12) {
			tv_time_amOrpm.setText("PM");
			currentAMOrPm = "PM";
			mHourNumberPicker.setValue(alarm.hour - 12);
			mMinuteNumberPicker.setValue(alarm.minutes);
		} else {
			tv_time_amOrpm.setText("AM");
			currentAMOrPm = "AM";
			mHourNumberPicker.setValue(alarm.hour);
			mMinuteNumberPicker.setValue(alarm.minutes);
		}
		et_alarm_setting_declaration.setText(alarm.label);
		// Copies each stored day flag onto the box at the same index.
		boolean[] checkedDays = alarm.daysOfWeek.getBooleanArray();
		int count = checkedDays.length;
		for (int i = 0; i < count; i++) {
			boxs[i].setChecked(checkedDays[i]);
		}
		mImageUrl = alarm.aImage;
		// A missing path or a file that fails to decode both fall back to the placeholder image.
		if (BIStringUtil.isNotEmpty(mImageUrl)) {
			mBitmap = BitmapFactory.decodeFile(mImageUrl);
			if (mBitmap != null) {
				iv_alarm_setting_add_picture.setImageBitmap(mBitmap);
			}else{
				iv_alarm_setting_add_picture
				.setImageResource(R.drawable.alert_photo_back);
			}
		}else{
			iv_alarm_setting_add_picture
			.setImageResource(R.drawable.alert_photo_back);
		}
		mVioceRing = alarm.alert;
		mVibrate = alarm.vibrate;
		updateRemindText(mVibrate);
	}

	private void setListeners() {
		titlebar.getRightLayout().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveAlarm();
				finish();
			}
		});
		iv_alarm_setting_add_picture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType("image/*");
				startActivityForResult(intent, 3);
			}
		});
		// Both arrows flip between the two values, so each toggles the same way.
		iv_time_amOrpm_upward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (tv_time_amOrpm.getText().toString().equals("AM")) {
					tv_time_amOrpm.setText("PM");
					currentAMOrPm = "PM";
				} else {
					tv_time_amOrpm.setText("AM");
					currentAMOrPm = "AM";
				}
			}
		});
		iv_time_amOrpm_down.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (tv_time_amOrpm.getText().toString().equals("AM")) {
					tv_time_amOrpm.setText("PM");
					currentAMOrPm = "PM";
				} else {
					tv_time_amOrpm.setText("AM");
					currentAMOrPm = "AM";
				}
			}
		});
		rl_alarm_setting_remind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AlarmSettingActivity.this,
						RemindPickerActivity.class);
				startActivityForResult(intent, 2);
			}
		});
		rl_alarm_setting_ring.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
				startActivityForResult(intent, 1);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, keeping the previous choices.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				mVioceRing = (Uri) data
						.getExtras()
						.get(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
				break;
			case 2:
				// -1 is the default when "key_data" is absent, leaving the current type unchanged.
				int remindType = data.getIntExtra("key_data", -1);
				if (remindType != -1) {
					mVibrate = remindType;
					updateRemindText(remindType);
				}
				break;
			case 3:
				Uri imageUri = data.getData();
				if (imageUri != null) {
					// Starts the crop, and meanwhile previews the uncropped image; the code 4
					// result replaces the preview.
					crop(imageUri);
					updateImage(imageUri);
				}
				break;
			case 4:
				// This is a local, so the bitmap that onDestroy recycles is not this one.
				Bitmap croppedBitmap = data.getParcelableExtra("data");
				// Scales the crop to a 100 dp square, e.g. 200 px at density 2.0.
				int imageSizeWidth = dp2px(100);
				int imageSizeHeight = dp2px(100);
				Bitmap zoomImg = BitmapUtil.zoomImg(croppedBitmap, imageSizeWidth,
						imageSizeHeight);
				iv_alarm_setting_add_picture.setImageBitmap(zoomImg);
				// Names the file under the cache path from the 'photo_' literal and the current
				// time to the millisecond, then saves the scaled bitmap there.
				mImageUrl = BIConstant.cacheImage
						+ TimeUtil.getCurrentTime("'photo_'yyyyMMddHHmmssSSS")
						+ ".jpg";
				BitmapUtil.saveImage(getActivity(), zoomImg, mImageUrl);
				// The crop's bitmap is recycled only after it has been scaled and saved.
				if (croppedBitmap != null) {
					croppedBitmap.recycle();
				}
				break;
			}
		}
	}

	private void updateImage(Uri uri) {
		if (uri == null) {
			iv_alarm_setting_add_picture
					.setImageResource(R.drawable.alert_photo_back);
		} else {
			iv_alarm_setting_add_picture.setImageURI(uri);
		}
	}

	/**
	 * Code 1 shows entry 2 and code 2 shows entry 1 of the array; 0 and 3 map directly, and any
	 * other code leaves the text as it is.
	 */
	private void updateRemindText(int remindType) {
		String[] reminds = getResources().getStringArray(R.array.remind_type);
		switch (remindType) {
		case 0:
			tv_alarm_setting_remind_remind.setText(reminds[0]);
			break;
		case 1:
			tv_alarm_setting_remind_remind.setText(reminds[2]);
			break;
		case 2:
			tv_alarm_setting_remind_remind.setText(reminds[1]);
			break;
		case 3:
			tv_alarm_setting_remind_remind.setText(reminds[3]);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the bitmap decoded in setData and clears the field so it is not reused.
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
			System.gc();
		}
	}

	/**
	 * 裁剪
	 * 
	 * @param uri
	 */
	private void crop(Uri uri) {
		Intent intent = new Intent();
		// Asks for a 1:1 crop at 200 by 200 with "return-data" set, so case 4 reads the result
		// from the "data" extra.
		intent.setAction("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("outputFormat", "JPEG");// 输出图片格式
		intent.putExtra("noFaceDetection", true); // no face detection
		intent.putExtra("return-data", true);
		intent.putExtra("scale", true);// 设置是否保持比例
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("output", uri);// 传递截取后存储的路径与图片名称
		startActivityForResult(intent, 4);
	}

	/**
	 * 将闹钟信息储存在数据库
	 */
	private long saveAlarm() {
		// Picker 7 with PM gives 19; picker 0 with PM gives 12; AM keeps the picker value.
		mHour = mHourNumberPicker.getValue();
		if (currentAMOrPm.equals("PM")) {
			mHour += 12;
		}
		mMinutes = mMinuteNumberPicker.getValue();
		// The new set is filled from the boxes and then copied into mDaysOfWeek, which is stored
		// on the alarm.
		Alarm.DaysOfWeek mDaysOfWeek = new Alarm.DaysOfWeek(0);
		Alarm.DaysOfWeek mNewDaysOfWeek = new Alarm.DaysOfWeek(0);
		int boxCount = boxs.length;
		for (int i = 0; i < boxCount; i++) {
			mNewDaysOfWeek.set(i, boxs[i].isChecked());
		}
		mDaysOfWeek.set(mNewDaysOfWeek);
		mMsg = et_alarm_setting_declaration.getText().toString();

		Alarm alarm = new Alarm();
		alarm.id = mId;
		alarm.hour = mHour;
		alarm.minutes = mMinutes;
		alarm.daysOfWeek = mDaysOfWeek;
		alarm.label = mMsg;
		alarm.aImage = mImageUrl;
		alarm.alert = mVioceRing;
		alarm.vibrate = mVibrate;
		// Saved alarms are always stored as enabled.
		alarm.enabled = true;

		long time;
		// -1 adds the alarm and mId then copies the alarm's id; any other id updates the stored
		// alarm.
		if (alarm.id == -1) {
			time = Alarms.addAlarm(this, alarm);
			mId = alarm.id;
		} else {
			time = Alarms.setAlarm(this, alarm);
		}
		// Returns Alarms' result; both save listeners ignore it.
		return time;
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	/**
	 * dp转换为px
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}
}
