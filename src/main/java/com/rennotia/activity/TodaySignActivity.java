/*
 * Shows a month calendar of attendance records, a grid of items that must all be ticked before
 * signing in, and the running sign-in count, and sends the sign-in and reset requests. onCreate
 * builds the views, shows the cached count, starts the record request and builds the first
 * calendar page; the fetched records are kept in calenderList and handed to every calendar adapter
 * made afterwards. Month paging, by buttons or a horizontal fling, builds a fresh GridView and
 * adapter for the new offset and swaps it into the ViewFlipper. A sign-in with status 0 raises the
 * count, writes it back to the cached user and leaves the screen.
 */
package com.rennotia.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.rennotia.adapter.CalendarItemAdapter;
import com.rennotia.adapter.SignInAdapter;
import com.rennotia.entity.AttendanceRecordInfo;
import com.rennotia.entity.AttendanceRecordItemInfo;
import com.rennotia.entity.UserInfo;
import com.rennotia.http.BIHttpRequest;
import com.rennotia.interfaces.BIHttpResultsInfo;
import com.rennotia.util.BIJsonResolve;
import com.rennotia.util.BIPreferences;
import com.rennotia.util.BIStringUtil;
import com.rennotia.util.BIToast;
import com.rennotia.util.CacheManager;
import com.rennotia.util.PlayVoice;
import com.rennotia.util.TimeUtil;
import com.rennotia.view.BIBaseActivity;
import com.rennotia.view.BIBaseTitlebar;
import com.rennotia.view.BIOrientationDialog;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Screen for the daily sign-in; the date pattern is built by hand, hence the lint suppression.
 */
@SuppressLint("SimpleDateFormat")
public class TodaySignActivity extends BIBaseActivity implements
		View.OnClickListener {

	private BIBaseTitlebar titlebar = null;
	private TextView mTextCurrentTime;
	private ViewFlipper flipper = null;
	private GestureDetector gestureDetector = null;
	private CalendarItemAdapter calV = null;
	private GridView gridView = null;

	/**
	 * Passed unchanged to each adapter; no code here changes it, so it stays 0.
	 */
	private int jumpMonth = 0; // 每次滑动，增加或减去一个月,默认为0（即显示当前月）
	private int jumpYear = 0; // 滑动跨越一年，则增加或者减去一年,默认为0(即当前年)
	/**
	 * Today's date, split into the three fields below by the constructor.
	 */
	private String currentDate = "";
	/** 当前的年 **/
	private int year_c = 0;
	/** 当前月 **/
	private int month_c = 0;
	/** 当前日 **/
	private int day_c = 0;

	/**
	 * Local copy of the cached user's check count, kept in step with the cache on sign-in and
	 * reset.
	 */
	private int signCount = 0;
	private GridView mGridViewOath;
	private TextView mTextDayCount;
	private SignInAdapter signInAdapter = null;
	private BIHttpRequest signRequest = null;
	/**
	 * Last records fetched by getSginInfo; null until a response arrives, and reused by every new
	 * calendar page.
	 */
	private List<AttendanceRecordItemInfo> calenderList = null;
	/**
	 * Intent extra read in onCreate; the value "notification" makes a successful sign-in go to
	 * MainActivity instead.
	 */
	private String flag = null;

	public TodaySignActivity() {
		Date date = new Date();
		// Pattern M and d give unpadded numbers, so month three formats as 3; splitting on "-"
		// then yields three parseable parts.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
		currentDate = sdf.format(date); // 当期日期
		year_c = Integer.parseInt(currentDate.split("-")[0]);
		month_c = Integer.parseInt(currentDate.split("-")[1]);
		day_c = Integer.parseInt(currentDate.split("-")[2]);
	}

	@Override
	public Activity getActivity() {

		return this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_today_sign);
		NotificationManager nm = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears the notification with id 100, if one is showing.
		nm.cancel(100);
		Intent intent = getIntent();
		if (intent != null) {
			flag = intent.getStringExtra("flag");
		}
		initUI();
		UserInfo userInfo = CacheManager.getInstance().getUserInfo();
		if (userInfo != null) {
			signCount = userInfo.getCheckCount();
			mTextDayCount.setText(String.valueOf(signCount));
		}
		// The request starts before setCalendar, but its getResult uses calV, which setCalendar
		// assigns right after the request is started.
		getSginInfo();
		setCalendar();
	}

	/**
	 * 初始化UI
	 */
	private void initUI() {
		titlebar = (BIBaseTitlebar) findViewById(R.id.act_today_sign_titlebar);
		titlebar.setMiddleText(R.string.title_today_sign);
		titlebar.setLeftBack();
		flipper = (ViewFlipper) findViewById(R.id.flipper);
		mTextCurrentTime = (TextView) findViewById(R.id.cur_time);
		mTextDayCount = (TextView) findViewById(R.id.sign_day_count);
		mGridViewOath = (GridView) findViewById(R.id.sign_oath);
		findViewById(R.id.prevMonth).setOnClickListener(this);
		findViewById(R.id.nextMonth).setOnClickListener(this);
		findViewById(R.id.today_sign).setOnClickListener(this);
		findViewById(R.id.sign_crack).setOnClickListener(this);
		// Six cells per row; with a width of 720, cellWidth is 120 and the grid height is
		// (int)(120 + 28) * 2 = 296, room for two rows.
		float cellWidth = getCurrentWidth() / 6;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				(int) getCurrentWidth(), (int) (cellWidth + 28) * 2);
		mGridViewOath.setLayoutParams(params);
		signInAdapter = new SignInAdapter(TodaySignActivity.this,
				(int) cellWidth);
		mGridViewOath.setAdapter(signInAdapter);
	}

	/**
	 * 设置日历主体数据
	 */
	private void setCalendar() {
		// Must exist before addGridView, whose touch listener forwards every event to it.
		gestureDetector = new GestureDetector(this, new MyGestureListener());
		// Leaves the flipper holding only the one page added below.
		flipper.removeAllViews();
		calV = new CalendarItemAdapter(this, getResources(), jumpMonth,
				jumpYear, year_c, month_c, day_c, calenderList);
		addGridView();
		gridView.setAdapter(calV);
		flipper.addView(gridView);
		addTextToTopTextView(mTextCurrentTime);
	}

	/**
	 * Adds the new page at index gvFlag + 1 (1 for every caller here), shows it, then drops the
	 * old page at 0, so the flipper again holds one child.
	 */
	private void enterNextMonth(int gvFlag) {
		addGridView();
		jumpMonth++;
		calV = new CalendarItemAdapter(this, this.getResources(), jumpMonth,
				jumpYear, year_c, month_c, day_c, calenderList);
		gridView.setAdapter(calV);
		// Reads year and month from calV, so it must follow the new adapter's assignment.
		addTextToTopTextView(mTextCurrentTime);
		flipper.addView(gridView, gvFlag + 1);
		flipper.setInAnimation(AnimationUtils
				.loadAnimation(this, R.anim.push_left_in));
		flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_left_out));
		flipper.showNext();
		flipper.removeViewAt(0);
	}

	private void enterPrevMonth(int gvFlag) {
		addGridView(); // 添加一个gridView
		jumpMonth--; // 上一个月
		calV = new CalendarItemAdapter(this, this.getResources(), jumpMonth,
				jumpYear, year_c, month_c, day_c, calenderList);
		gridView.setAdapter(calV);
		flipper.addView(gridView, gvFlag + 1);
		addTextToTopTextView(mTextCurrentTime);
		flipper.setInAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_right_in));
		flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_right_out));
		// With two children and child 0 displayed, showPrevious wraps to child 1, the new page;
		// only the animation direction differs from enterNextMonth.
		flipper.showPrevious();
		flipper.removeViewAt(0);
	}

	/**
	 * Replaces the gridView field with a new seven-column grid; callers set its adapter and add it
	 * to the flipper.
	 */
	private void addGridView() {
		int Width = (int) getCurrentWidth();
		int Height = (int) getCurrentHeight();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		gridView = new GridView(this);
		gridView.setNumColumns(7);
		gridView.setColumnWidth(40);

		if (Width == 720 && Height == 1280) {
			gridView.setColumnWidth(40);
		}

		gridView.setGravity(Gravity.CENTER_VERTICAL);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT)); // 去除默认选中时背景
		gridView.setVerticalSpacing(1);
		gridView.setHorizontalSpacing(1);
		gridView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event == null) {
					// A null event is reported as consumed without reaching the detector.
					return true;
				}
				return gestureDetector.onTouchEvent(event);
			}
		});
		gridView.setLayoutParams(params);
	}

	private void addTextToTopTextView(TextView view) {
		StringBuffer textDate = new StringBuffer();
		String year = this.getResources().getString(R.string.s_formatter_year);
		String month = this.getResources().getString(
				R.string.s_formatter_month);
		// The year resource is used as a format string filled with the shown year; the month
		// number is then followed by the month suffix and a tab.
		textDate.append(String.format(year, calV.getShowYear())).append(
				calV.getShowMonth()).append(month).append("\t");
		view.setText(textDate);
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.prevMonth:
			enterPrevMonth(0);
			break;
		case R.id.nextMonth:
			enterNextMonth(0);
			break;
		case R.id.today_sign:
			// Passes null as the sign-in content.
			todaySign(null);
			break;
		case R.id.sign_crack:
			signCancelDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * Fetches the user's attendance records and refreshes the calendar; with no cached user it
	 * opens the login screen and sends nothing.
	 */
	private void getSginInfo() {
		UserInfo userInfo = CacheManager.getInstance().getUserInfo();
		if (userInfo == null) {
			startActivity(new Intent(getActivity(), LoginActivity.class));
			return;
		} else {
			showProgressDialog(true);
			RequestParams params = new RequestParams();
			params.addBodyParameter("uid", userInfo.getUid());
			// Page 1 with a page size of 10000 asks for all records in a single page.
			params.addBodyParameter("pagenum", "1");
			params.addBodyParameter("pagesize", "10000");
			if (signRequest == null) {
				signRequest = new BIHttpRequest(this);
			}
			// The one shared request object is created once and cannle is called on it before each
			// execute.
			signRequest.cannle();
			signRequest.execute(HttpRequest.HttpMethod.POST, params,
					"http://api.example/index.php?s=/blog/article/getCheck",
					PFApplication.isNetWork, false, new BIHttpResultsInfo() {
						@Override
						public void success() {

							cancelProgressDialog();
						}

						@Override
						public void start() {

						}

						@Override
						public void getResultNoData() {

						}

						@Override
						public void getResult(String json) {
							AttendanceRecordInfo info = new BIJsonResolve()
									.resolveSingle(json,
											AttendanceRecordInfo.class);
							// A response that resolves to null, or has no page data, leaves the
							// calendar as it was.
							if (info != null) {
								calenderList = info.getPagedatas();
								if (calenderList != null) {
									// Updates the current adapter in place; later pages get the
									// list through their constructor.
									calV.updateItem(calenderList);
								}
							}
						}

						@Override
						public void getStatus(int status, CharSequence msg) {
						}

						@Override
						public void getError() {

							cancelProgressDialog();
						}

						@Override
						public void jSONException() {

						}
					});
		}
	}

	/**
	 * 失败的对话框
	 * 
	 */
	private void signCancelDialog() {
		// Asks for confirmation before applyCrack; only the left button goes on, the right one
		// just closes, and touching outside does not close it.
		final BIOrientationDialog dialog = new BIOrientationDialog(this);
		dialog.setDialogMsg(R.string.sign_cancel_msg);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setLeftButton(R.string.ok, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				applyCrack();
			}
		});
		dialog.setRightButton(R.string.cancel, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * 打卡签到
	 */
	private void todaySign(final String content) {
		// Every item in the oath grid must be true before the request is sent; with 4 of 6 ticked
		// the hint toast is shown and nothing is posted.
		int count = signInAdapter.getCount();
		int signedCount = 0;
		for (int i = 0; i < count; i++) {
			boolean isSign = (Boolean) signInAdapter.getItem(i);
			if (isSign) {
				signedCount++;
			}
		}
		// An empty grid gives 0 < 0, which is false, so the request goes ahead.
		if (signedCount < count) {
			BIToast.makeText(getActivity(), R.string.check_content);
		} else {
			final UserInfo userInfo = CacheManager.getInstance().getUserInfo();
			if (userInfo == null) {
				startActivity(new Intent(getActivity(), LoginActivity.class));
				return;
			} else {
				showProgressDialog(false);
				RequestParams params = new RequestParams();
				params.addBodyParameter("uid", userInfo.getUid());
				params.addBodyParameter("content", content);
				BIHttpRequest request = new BIHttpRequest(getActivity());
				request.execute(
						HttpRequest.HttpMethod.POST,
						params,
						"http://api.example/index.php?s=/home/addons/execute/_addons/checkin/_controller/checkin/_action/check_in",
						PFApplication.isNetWork, false, new BIHttpResultsInfo() {
							@Override
							public void success() {

								cancelProgressDialog();
							}

							@Override
							public void start() {

							}

							@Override
							public void getResultNoData() {

							}

							@Override
							public void getResult(String json) {

							}

							@Override
							public void getStatus(int status, CharSequence msg) {
								// Status 200 only shows a toast and leaves the count and cache
								// unchanged.
								if (status == 200) {
									BIToast.makeText(getActivity(),
											R.string.registered);
								} else if (status == 0) {
									BIPreferences pf = new BIPreferences(
											TodaySignActivity.this, "punch_voice");
									// The sound plays only when the stored punch_voice flag is
									// true.
									boolean isVoice = pf.getData_boolean("punch_voice");
									if (isVoice) {
										PlayVoice voice = new PlayVoice(TodaySignActivity.this);
										try {
											voice.playSound("mogu.mp3");
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
									// Timestamp in seconds, stored on the user as text.
									long time = TimeUtil.getTimestamp()/1000;
									Log.e("签到的时间戳", time+"");
									String sinfo = String.format(
											TodaySignActivity.this
													.getResources().getString(
															R.string.rule),
											"5");
									BIToast.makeText(getActivity(), sinfo);
									signCount++;
									mTextDayCount
											.setText(signCount + "");
									// The first-sign time is set only when none is stored yet; the
									// end time is overwritten on every success.
									if (!BIStringUtil.isNotEmpty(userInfo.getFirst())) {
										userInfo.setFirst(time+"");
									}
									userInfo.setEnd(time+"");
									userInfo.setCheckCount(signCount);
									// Saves the updated user so the count survives, and onCreate
									// shows it next time.
									CacheManager.getInstance().setUserInfo(
											userInfo, getActivity());
									if (flag != null
											&& flag.equals("notification")) {
										Intent intent = new Intent(
												TodaySignActivity.this,
												MainActivity.class);
										intent.putExtra("isShowPriPwd", false);
										startActivity(intent);
									} else {
										Intent intent = new Intent(
												TodaySignActivity.this,
												SymptomManagementActivity.class);
										intent.putExtra("flag", "main");
										startActivity(intent);
									}
									// Closes this screen after opening either target.
									finish();
								} else {
									BIToast.makeText(getActivity(), msg);

								}
							}

							@Override
							public void getError() {

								cancelProgressDialog();
							}

							@Override
							public void jSONException() {

							}
						});
			}
		}
	}

	/**
	 * Resets the sign-in record on the server; needs a cached user, otherwise it opens the login
	 * screen.
	 */
	private void applyCrack() {
		final UserInfo userInfo = CacheManager.getInstance().getUserInfo();
		if (userInfo == null) {
			startActivity(new Intent(getActivity(), LoginActivity.class));
			return;
		} else {
			showProgressDialog(false);
			RequestParams params = new RequestParams();
			params.addBodyParameter("uid", userInfo.getUid());
			BIHttpRequest request = new BIHttpRequest(getActivity());
			request.cannle();
			request.execute(HttpRequest.HttpMethod.POST, params,
					"http://api.example/index.php/Face/Public/pojie",
					PFApplication.isNetWork, false, new BIHttpResultsInfo() {
						@Override
						public void success() {

							cancelProgressDialog();
						}

						@Override
						public void start() {

						}

						@Override
						public void getResultNoData() {

						}

						@Override
						public void getResult(String json) {

						}

						@Override
						public void getStatus(int status, CharSequence msg) {
							// Only status 0 clears the local count and the first and end times,
							// saves the cache and opens the post screen; any other status shows
							// the server message.
							if (status == 0) {
								userInfo.setCheckCount(0);
								signCount = 0;
								mTextDayCount.setText(String.valueOf(signCount));
								userInfo.setFirst(null);
								userInfo.setEnd(null);
								CacheManager.getInstance().setUserInfo(
										userInfo, getActivity());
								BIToast.makeText(getActivity(),
										R.string.already_crack);
								gotoWritePosts();
							} else {
								BIToast.makeText(getActivity(), msg);
							}
						}

						@Override
						public void getError() {

							cancelProgressDialog();
						}

						@Override
						public void jSONException() {

						}
					});
		}
	}

	/**
	 * Opens WritePostsActivity with fixed extras: id "7", a title, the send title from resources,
	 * and flag "1".
	 */
	private void gotoWritePosts() {
		Intent intent = new Intent(this, WritePostsActivity.class);
			intent.putExtra("id", "7");
			intent.putExtra("title", "失败总结");
		intent.putExtra("sendPostsTitle",
				getResources().getString(R.string.title_crack));
		intent.putExtra("flag", "1");
		startActivity(intent);
	}

	/**
	 * 手势监听
	 * 
	 * 
	 */
	private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
		/**
		 * Only the horizontal distance between the down and up events counts; velocity is ignored.
		 * Starting at x = 400 and ending at 250 gives 150 > 120, a left swipe, which shows the
		 * next month.
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// Always 0 here, so the new page goes in at index 1.
			int gvFlag = 0; // 每次添加gridview到viewflipper中时给的标记
			if (e1 == null || e2 == null) {
				// Returns false, so a fling missing either event changes nothing.
				return false;
			}
			if (e1.getX() - e2.getX() > 120) {
				// 像左滑动
				enterNextMonth(gvFlag);
				return true;
			} else if (e1.getX() - e2.getX() < -120) {
				// 向右滑动
				enterPrevMonth(gvFlag);
				return true;
			}
			// Moves of 120 pixels or less either way are not treated as page turns.
			return false;
		}
	}

}
