/*
 * Shows a running streak counter and links to other screens, all driven by the user record cached
 * in CacheManager. On creation it logs in again with the saved credentials. A returned user is
 * cached, and computingTime then works out the elapsed seconds and starts a one-second runnable.
 * Each tick feeds formatLongToTimeStr, which splits the total and asks handler to redraw: message
 * 0 draws the split fields and message 1 zeroes them. Tiles open other screens, or the login
 * screen when no user is cached; the home_layout_sperm_brain tile instead posts a record and
 * raises the cached count on success.
 */
package com.rennotia.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennotia.entity.LoginInfo;
import com.rennotia.entity.UserInfo;
import com.rennotia.http.BIHttpRequest;
import com.rennotia.interfaces.BIHttpResultsInfo;
import com.rennotia.util.BIJsonResolve;
import com.rennotia.util.BIPreferences;
import com.rennotia.util.BIStringUtil;
import com.rennotia.util.BIToast;
import com.rennotia.util.CacheManager;
import com.rennotia.util.TimeUtil;
import com.rennotia.util.UpdataVersion;
import com.rennotia.view.BIBaseActivity;
import com.rennotia.view.BIBaseFragment;
import com.rennotia.view.BIBaseTitlebar;
import com.rennotia.view.BIOrientationDialog;
import com.rennotia.view.PromptedToEnterDialog;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.ParseException;

/**
 * 首页
 */
@SuppressLint({ "SimpleDateFormat", "HandlerLeak" })
public class HomeFragment extends BIBaseFragment implements View.OnClickListener {

	// 初始化标题栏控件
	private BIBaseTitlebar titlebar = null;
	// 初始化控件
	private RelativeLayout[] mLayouts = new RelativeLayout[5];
	// 初始化天数文本控件
	private TextView mTextDay, mTextHours, mTextMinute, mTextSecond,
			mTextOffice, mTextRanking, mTextSpermCount;
	// 用户信息
	private UserInfo userInfo = null;
	// 坚守天数
	private int day;
	// 坚守小时
	private int hours;
	// 坚守分钟
	private int minute;
	// 坚守秒
	private int seconds;
	// 坚守总时间
	private long totalTime = 0l;
	// 射精次数量
	private int spermCount = 0;
	// 启动次数
	private int startCount = 0;

	// 创建时
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 初始化登陆
		login();
		// 软件升级
		UpdataVersion upver = new UpdataVersion(getActivity(), false);
		upver.updataVersion();
	}

	// 创建视图
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated without attaching it to container, so the fragment's returned view
		// is what gets placed.
		View view = inflater.inflate(R.layout.main_fragment_home, container, false);

		// 初始化标题栏设置标题文本为首页
		titlebar = (BIBaseTitlebar) view.findViewById(R.id.titlebar_fragment);
		titlebar.setMiddleText(R.string.fragment_home_txt);

		// 初始化天数文本控件
		mTextDay = (TextView) view.findViewById(R.id.home_text_day);
		mTextHours = (TextView) view.findViewById(R.id.home_text_hours);
		mTextMinute = (TextView) view.findViewById(R.id.home_text_minute);
		mTextSecond = (TextView) view.findViewById(R.id.home_text_second);
		mTextOffice = (TextView) view.findViewById(R.id.home_item_office);
		mTextRanking = (TextView) view.findViewById(R.id.home_item_ranking);
		mTextSpermCount = (TextView) view.findViewById(R.id.home_item_count);

		mLayouts[0] = (RelativeLayout) view.findViewById(R.id.home_layout_today_sign);
		mLayouts[1] = (RelativeLayout) view.findViewById(R.id.home_layout_symptom_management);
		mLayouts[2] = (RelativeLayout) view.findViewById(R.id.home_layout_alarm_list);
		mLayouts[3] = (RelativeLayout) view.findViewById(R.id.home_layout_sperm_brain);
		mLayouts[4] = (RelativeLayout) view.findViewById(R.id.home_layout_health_statistics);

		// A slot stays null when the layout has no view with that id, so the null check skips it
		// instead of failing.
		for (RelativeLayout r : mLayouts) {
			if (r == null)
				continue;
			r.setOnClickListener(this);
		}

		// The ranking text is not in mLayouts, so it gets its own listener; onClick tells it apart
		// by its id.
		mTextRanking.setOnClickListener(this);

		// 获取用户信息
		userInfo = CacheManager.getInstance().getUserInfo();
		
		// 判断用户信息是否为空
		if (userInfo != null) {
			// startCount is kept in a field because emptyReminder, run later from onViewCreated,
			// needs it above 1. The first-run prompt shows only for a cached user with a start
			// count of 0 or 1 and an empty getFirst value.
			BIPreferences pf = new BIPreferences(getActivity(),
					"start_count");
			// 获得启动次数
			startCount = pf.getData_int("start_count");
			// 判断启动次数是否不大于1次，是否有开始时间
			if (startCount <= 1 && !BIStringUtil.isNotEmpty(userInfo.getFirst())) {

				// 初始化对话框
				final BIOrientationDialog dialog = new BIOrientationDialog(
						getActivity());

				// 设置对话框文本
				dialog.setDialogMsg(R.string.fragment_msg);
				// 隐藏右边按钮
				dialog.setHideRightButton();
				// 设置左边按钮
				dialog.setLeftButton(R.string.dialog_btn_set,
						new View.OnClickListener() {
							// The only button just closes the prompt; no other action is tied to
							// it.
							public void onClick(View v) {
								if (dialog.isShowing()) {
									dialog.cancel();
								}
							}
						});
				// 判断对话框是否为显示
				if (!dialog.isShowing())
					dialog.show(); // 显示对话框
			}
		}

		return view;
	}

	// 视图创建后
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Zeroing the display here means the fields read 0 and 00 until computingTime runs from
		// onResume or after login.
		super.onViewCreated(view, savedInstanceState);
		// 时间清零
		handler.sendEmptyMessage(1);

		// 获取用户信息
		userInfo = CacheManager.getInstance().getUserInfo();

		// 上次提醒日期与当前日期
		BIPreferences pf = new BIPreferences(getActivity(), "emptyRemindertime");
		// Both dates are whole days in yyyy/MM/dd, so the time of day plays no part in the
		// comparison.
		String stime = pf.getData_string("emptyRemindertime");
		String ctime = TimeUtil.getCurrentTime("yyyy/MM/dd");
		if (BIStringUtil.isNotEmpty(stime)) {
			try {
				// 相隔超过一天则再次提醒
				if (TimeUtil.timeDifference(stime, ctime, "yyyy/MM/dd") / 60 / 60 / 24 > 0) {
					// The difference is divided down to whole days: dates one day apart give 1 > 0
					// and try the reminder, while the same day gives 0. Today then replaces the
					// stored day, so this path repeats only on a later day.
					emptyReminder();
					pf.setData_string("emptyRemindertime", ctime);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else {
			// With no stored day, today is saved and the reminder is tried at once; emptyReminder
			// still applies its own conditions.
			pf.setData_string("emptyRemindertime", ctime);
			emptyReminder();
		}
	}

	// Handler
	private Handler hand = new Handler();
	// runnable 进行不断获得坚守时间并更新ui
	private Runnable runnable = new Runnable() {

		// Each tick adds one second to totalTime, redraws through formatLongToTimeStr and reposts
		// itself. It keeps running once a second until removeCallbacks stops it in computingTime
		// or onDestroy.
		public void run() {
			totalTime++;
			formatLongToTimeStr(totalTime);

			hand.postDelayed(runnable, 1000);
		}
	};

	// 恢复时
	@Override
	public void onResume() {
		// Recomputing on each resume restarts the counter from the stored start time, so time
		// spent away is counted without relying on ticks. Removing the pending runnable first
		// keeps two tick chains from running at once.
		super.onResume();
		// 计算时间差
		computingTime();
	}

	/**
	 * 计算时间差
	 */
	private void computingTime() {
		// 移除计时任务
		hand.removeCallbacks(runnable);
		
		// 获取用户信息
		userInfo = CacheManager.getInstance().getUserInfo();
		
		// 判断用户信息是否为空
		if (userInfo != null) {
			// 判断地位文本控件是否为空，不为空，设置文本
			if (mTextOffice != null)
				mTextOffice.setText(String.format(
						getResources().getString(R.string.fragment_text_office),
						userInfo.getDiwei()));

			// 设置射精次数
			spermCount = userInfo.getCount();
			
			// 判断射精次数文本控件是否为空，不为空，设置文本
			if (mTextSpermCount != null)
				mTextSpermCount.setText(String.format(getResources().getString(
						R.string.fragment_text_sperm), spermCount));

			// 判断结束时间和开始时间
			if (BIStringUtil.isNotEmpty(userInfo.getEnd())
					&& BIStringUtil.isNotEmpty(userInfo.getFirst())) {

				// getFirst and getEnd are parsed as long timestamps. A non-numeric value ends in
				// NumberFormatException and leaves the counter stopped, because the runnable was
				// already removed.
				try {
					// 声明变量并赋值
					long firstTime = Long.parseLong(userInfo.getFirst());
					String nt = TimeUtil.timeFormat(
							Long.parseLong(userInfo.getEnd()), "yyyy/MM/dd");
					String ct = TimeUtil.getCurrentTime("yyyy/MM/dd");
					// 计算时间差
					long timeDifference = TimeUtil.timeDifference(nt, ct,
							"yyyy/MM/dd");
					
					//转换天数
					long minutesApart = timeDifference / 60;
					// The difference between the end day and today is treated as seconds and
					// reduced to whole days. An end day three days back gives 3 > 2 and resets;
					// two days back keeps counting.
					long hoursApart = minutesApart / 60;
					long daysApart = hoursApart / 24;
					// 判断是否，大于2
					if (daysApart > 2) {
						// Past two days, the display is zeroed, the shared upholdDayCount becomes
						// 0 and the user is written back to the cache without restarting the
						// runnable.
						handler.sendEmptyMessage(1);

						// 把天数单位赋值静态的天数
						PFApplication.getInstance().upholdDayCount = 0;

						// 更新用户信息
						CacheManager.getInstance().setUserInfo(userInfo,
								getActivity());
					} else {
						// 格式化之前时间
						String firstDate = TimeUtil.timeFormat(firstTime);
						// 获取当前时间
						ct = TimeUtil.getCurrentTime();

						// totalTime becomes the seconds from getFirst to now, the starting value
						// that each tick then increments.
						totalTime = TimeUtil.timeDifference(firstDate, ct);

						hand.postDelayed(runnable, 1000);
					}
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			} else
				handler.sendEmptyMessage(1);
		} else { //若未登录则跳转到登录页面
			// Without a cached user there is nothing to count, so the login screen is opened
			// instead.
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			startActivity(intent);
		}
	}

	// 单机事件
	public void onClick(View v) {
		// 判断用户信息是否为空
		if (userInfo == null) { // 若为空，跳转到登录页面
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			startActivity(intent);
		} else {
			// This branch uses the userInfo field, last set in onCreateView, onViewCreated or
			// computingTime, not a fresh read from the cache.
			Intent intent = null; //定义跳转意图

			// 根据点击的组件ID跳转不同页面
			switch (v.getId()) {
			case R.id.home_layout_today_sign: // 今日打卡

				intent = new Intent(getActivity(), TodaySignActivity.class);
				// 携带坚守天数
				intent.putExtra("day", day);
				startActivity(intent);

				break;
			case R.id.home_layout_symptom_management: // 症状管理

				intent = new Intent(getActivity(), SymptomManagementActivity.class);
				startActivity(intent);

				break;
			case R.id.home_layout_alarm_list: // 闹钟列表

				intent = new Intent(getActivity(), AlarmListActivity.class);
				startActivity(intent);

				break;
			case R.id.home_layout_sperm_brain: // 射精解脑

				// This tile opens an input dialog rather than a new screen.
				spermDialog();

				break;
			case R.id.home_layout_health_statistics: // 健康统计

				intent = new Intent(getActivity(), HealthStatisticsActivity.class);
				startActivity(intent);

				break;
			case R.id.home_item_ranking: // 排名

				intent = new Intent(getActivity(), RankingActivity.class);
				startActivity(intent);

				break;
			default:
				break;
			}
		}

	}

	/*
	 * 射精解脑
	 */
	private void spermDialog() {

		// 初始化输入对话框
		final PromptedToEnterDialog dialog = new PromptedToEnterDialog(
				(BIBaseActivity) getActivity());
		dialog.setTitle(R.string.home_text_sperm_title);
		dialog.setEditHint(R.string.home_text_sperm_hint);
		dialog.setLeftOnClickListener(R.string.dialog_btn_ok, new View.OnClickListener() {
			public void onClick(View v) {
				// Empty input shows the hint as a toast and keeps the dialog open; otherwise the
				// dialog closes before the request is sent.
				String content = dialog.getEditText().toString();
				if (!BIStringUtil.isNotEmpty(content)) {
					BIToast.makeText(getActivity(),
							R.string.home_text_sperm_hint);
					return;
				}
				if (dialog != null && dialog.isShowing()) {
					dialog.cancel();
				}

				spermBrain(content);
			}
		});
		dialog.setRightOnClickListener(R.string.dialog_btn_no,
				new View.OnClickListener() {
					public void onClick(View v) {
						if (dialog != null && dialog.isShowing()) {
							dialog.cancel();
						}
					}
				});

		if (dialog != null && dialog.isShowing() == false) {
			dialog.show(); // 显示对话框
		}
	}

	/**
	 * 把秒数拆分成天、小时、分钟、秒并更新显示
	 * 
	 * @param totalSeconds
	 *            :秒数
	 */
	public void formatLongToTimeStr(Long totalSeconds) {
		// 设置时间为0判断
		if (totalSeconds >= 0) {
			// 初始化变量
			seconds = totalSeconds.intValue();
			// All three are reset so that only the current total counts. For 90061 seconds the
			// steps give 1501 minutes and 1 second, then 25 hours and 1 minute, then 1 day and 1
			// hour.
			minute = 0;
			hours = 0;
			day = 0;

			// 秒转为分钟
			if (seconds >= 60) {
				minute = seconds / 60;
				seconds = seconds % 60;
			}
			// 分钟转为小时
			if (minute >= 60) {
				hours = minute / 60;
				minute = minute % 60;
			}
			// 小时转为天
			if (hours >= 24) {
				day = hours / 24;
				hours = hours % 24;
			}

			// The split values stay in fields because handler reads them when it draws message 0.
			handler.sendEmptyMessage(0);
		} else // 发送空，上传天数为0
			handler.sendEmptyMessage(1);
	}

	// Message 0 draws day, hours, minute and seconds, padding single digits (7 becomes 07), and
	// publishes day in upholdDayCount. Message 1 shows 0 and 00 and leaves upholdDayCount
	// unchanged.
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// 设置当前的时间
				PFApplication.getInstance().upholdDayCount = day; // 把天数单位赋值静态的天数

				mTextDay.setText(String.valueOf(day));
				mTextHours.setText(hours > 9 ? String.valueOf(hours)
						: "0" + hours);
				mTextMinute.setText(minute > 9 ? String.valueOf(minute)
						: "0" + minute);
				mTextSecond.setText(seconds > 9 ? String.valueOf(seconds)
						: "0" + seconds);
				break;
			case 1:
				mTextDay.setText("0");
				mTextHours.setText("00");
				mTextMinute.setText("00");
				mTextSecond.setText("00");
			default:
				break;
			}
		}
	};

	/**
	 * 空提醒
	 */
	private void emptyReminder() {

		// Shown only with a cached user, when BIStringUtil.isNotEmpty(getEnd()) is false, and after
		// more than one recorded start.
		if (userInfo != null
				&& !BIStringUtil.isNotEmpty(userInfo.getEnd())
				&& startCount > 1) {
			// 初始化对话框
			final BIOrientationDialog dialog = new BIOrientationDialog(
					getActivity());
			// 设置对话框文本
			dialog.setDialogMsg(R.string.fragment_msg3);
			// 隐藏右边按钮
			dialog.setHideRightButton();
			// 设置左边按钮
			dialog.setLeftButton(R.string.dialog_btn_set,
					new View.OnClickListener() {
						public void onClick(View v) {
							if (dialog.isShowing()) {
								dialog.cancel();
							}
						}
					});
			// 判断对话框是否为显示
			if (!dialog.isShowing())
				dialog.show(); // 显示对话框

		}
	}

	/**
	 * 射精解脑
	 * 
	 * @param content
	 *            内容
	 */
	private void spermBrain(String content) {
		// The cache is read again rather than the field, so the new count builds on the latest
		// cached user.
		UserInfo userInfo = CacheManager.getInstance().getUserInfo();

		if (userInfo == null) {
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			startActivity(intent);
		} else {
			// The progress dialog stays up until the success or getError callback cancels it.
			showProgressDialog(true);
			RequestParams params = new RequestParams();
			params.addBodyParameter("uid", userInfo.getUid());
			params.addBodyParameter("content", content);

			BIHttpRequest request = new BIHttpRequest(getActivity());
			request.cannle();

			String path = "https://api.example/index.php?s=/face/zhengzhuang/addJing";
			request.execute(HttpRequest.HttpMethod.POST, params, path,
					PFApplication.isNetWork, false, new BIHttpResultsInfo() {

						public void start() {
						}

						public void success() {
							cancelProgressDialog();
						}

						public void jSONException() {
						}

						public void getStatus(int status, CharSequence msg) {

							BIToast.makeText(getActivity(), msg);
							// Status 0 is the accepted case. The shown and cached count is raised
							// by one locally, not read back from the response.
							if (status == 0) {
								spermCount++;
								mTextSpermCount.setText(String.format(
										getResources().getString(
												R.string.fragment_text_sperm),
										spermCount));
								userInfo.setCount(spermCount);
								CacheManager.getInstance().setUserInfo(
										userInfo, getActivity());
							}
						}

						public void getResultNoData() {
						}

						public void getResult(String josn) {
						}

						public void getError() {
							cancelProgressDialog();
						}
					});
		}
	}

	// 销毁时
	public void onDestroy() {
		super.onDestroy();
		// Stops the one-second runnable so it no longer posts to hand after the fragment is
		// destroyed.
		hand.removeCallbacks(runnable);
	}

	// Logs in again with the stored name and password. A non-zero status opens LoginActivity with
	// flag pwdIsNull. A user parsed in getResult replaces the cached one, and computingTime then
	// refreshes the counter from it.
	private void login() {
		// 初始化常规设置
		BIPreferences pf = new BIPreferences(getActivity(), "login_info");
		LoginInfo info = pf.getLoginInfo();

		RequestParams params = new RequestParams();// 实例化请求存放结构
		params.addBodyParameter("username", info.getName());
		params.addBodyParameter("password", info.getPwd());

		BIHttpRequest request = new BIHttpRequest(getActivity());
		request.cannle();

		String path = "https://api.example/index.php?s=/home/user/login";
		request.execute(HttpRequest.HttpMethod.POST, params, path,
				PFApplication.isNetWork, false, new BIHttpResultsInfo() {

					public void start() {
					}

					public void success() {
					}

					public void jSONException() {
					}

					public void getStatus(int status, CharSequence msg) {
						// 登录失败则跳转到登录页面
						if (status != 0) {
							Intent intent = new Intent(getActivity(), LoginActivity.class);
							intent.putExtra("flag", "pwdIsNull");
							startActivity(intent);
						}
					}

					public void getResultNoData() {
					}

					public void getResult(String json) {

						UserInfo info = new BIJsonResolve()
								.resolveSingle(json, UserInfo.class);
						if (info != null) {
							CacheManager.getInstance().setUserInfo(info,
									getActivity());
							computingTime();

						}

					}

					public void getError() {
					}
				});
	}

}
