/*
 * Shows one comment on a post along with its threaded replies, and lets the signed-in user post a
 * new reply. onCreate takes the comment and its floor number from the launching Intent and builds
 * the list header from them. It then fills the list with the comment's reply list. Tapping a reply
 * or the reply count opens the input bar and sets toUid and toReplyId, which sendReview posts
 * later. A successful response appends the returned reply to the same reviewList the adapter
 * shows.
 */
package com.rennotia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennotia.adapter.HallReviewDetailAdapter;
import com.rennotia.entity.PostsReviewDetailInfo;
import com.rennotia.entity.PostsReviewInfo;
import com.rennotia.entity.UserInfo;
import com.rennotia.http.BIHttpRequest;
import com.rennotia.interfaces.BIHttpResultsInfo;
import com.rennotia.util.BIJsonResolve;
import com.rennotia.util.BIStringUtil;
import com.rennotia.util.BIToast;
import com.rennotia.util.BITools;
import com.rennotia.util.CacheManager;
import com.rennotia.util.TimeUtil;
import com.rennotia.view.BIBaseActivity;
import com.rennotia.view.BIBaseTitlebar;
import com.rennotia.view.BICircleImageView;
import com.rennotia.view.KeyboardRelativeLayout;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 文章评论回复详情
 * 
 * 
 */
public class HallReviewDetailsActivity extends BIBaseActivity {

	/** 头部导航栏 */
	private BIBaseTitlebar titlebar = null;

	/**
	 * Header row inflated in initHeaderUI; it must exist before onCreate adds it to mListView.
	 */
	private View listHeader = null;// 文章详情
	private BICircleImageView mImageHead;// 头像
	private TextView mImageReview;// 评论数
	private TextView mTextName, mTextTime, mTextReview;// 昵称,时间,内容

	private PostsReviewInfo reviewInfo = null;// 评论详情

	private ListView mListView;// 评论回复详情

	/**
	 * Floor number of the comment from the "position" extra (default 0), formatted into the title
	 * and the header time line.
	 */
	private int position = 0;// 当前点解条目

	private HallReviewDetailAdapter adapter = null;// 适配器

	/**
	 * Replies shown by the adapter; starts as the comment's own reply list, and sendReview appends
	 * posted replies to it.
	 */
	List<PostsReviewDetailInfo> reviewList = null;
	
	private String toUid = null;// 评论人的uid
	private String toReplyId = null;// 被回复的楼中楼回复id，回复评论人时为空

	private RelativeLayout mLayoutReview;// 发表回复布局
	private EditText mEditText;// 输入框
	private TextView mTextSend;// 发表

	private KeyboardRelativeLayout keyboardRelativeLayout;// 监听输入框显示状态

	/**
	 * Format string with one integer slot, filled with position; loaded before initUI and
	 * initHeaderUI, which both format it.
	 */
	private String numberOfFloors = null;// 第N楼主

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_itemdetails_layout);

		Intent intent = getIntent();
		if (intent != null) {
			// Without a "info" extra the screen has nothing to show, so the activity finishes at
			// once.
			reviewInfo = (PostsReviewInfo) intent.getSerializableExtra("info");
			position = intent.getIntExtra("position", 0);
			if (reviewInfo == null) {
				finish();
				return;
			}
		} else {
			finish();
			return;
		}
		// Must be read before initUI and initHeaderUI, since both pass it to String.format.
		numberOfFloors = getResources().getString(
				R.string.numberOfFloors);

		initUI();
		initHeaderUI();
		reviewList = reviewInfo.getPing();// 评论回复详情
		// The header is added before any setAdapter call, which older ListView versions require.
		// It is added even when there are no replies, so the comment itself still shows.
		mListView.addHeaderView(listHeader);
		if (reviewList != null && reviewList.size() > 0) {
			// The adapter is always null at this point in onCreate, so the first branch runs; the
			// adapter is also told the comment author's uid.
			if (adapter == null) {
				adapter = new HallReviewDetailAdapter(this, reviewList,
						reviewInfo.getUid());
			} else {
				adapter.updataItem(reviewList, reviewInfo.getUid());
			}
			mListView.setAdapter(adapter);
		} else {
			mListView.setAdapter(null);
		}

	}

	/**
	 * 初始化UI
	 */
	private void initUI() {

		titlebar = (BIBaseTitlebar) findViewById(R.id.titlebar_rl);
		titlebar.setLeftBack();
		// For example, with position 3 the title is numberOfFloors formatted with 3.
		titlebar.setMiddleText(String.format(numberOfFloors, position));

		mListView = (ListView) findViewById(R.id.itemdetails_list_container)
				.findViewById(R.id.mListView);
		mListView.setDividerHeight(0);
		mListView.setLayoutAnimation(null);

		mLayoutReview = (RelativeLayout) findViewById(R.id.layout_review);
		mLayoutReview.setVisibility(View.GONE);
		mEditText = (EditText) findViewById(R.id.mEditText);
		mTextSend = (TextView) findViewById(R.id.mTextSend);
		mTextSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendReview();
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Because a header is attached, getAdapter returns the header-wrapping adapter. A
				// tap on the header gives a null item, which the check below ignores.
				PostsReviewDetailInfo info = (PostsReviewDetailInfo) parent
						.getAdapter().getItem(position);
				if (info != null) {

					// Taps toggle the input bar. While it is open, any reply tap only closes it
					// and leaves the reply target unchanged.
					if (mLayoutReview.getVisibility() == View.GONE) {
						mLayoutReview.setVisibility(View.VISIBLE);
						mEditText.requestFocus();
						// The hint names the reply's author so the user sees who will be answered.
						mEditText.setHint("@" + info.getNickname());
						BITools.showKeyboard(getActivity(), mEditText);

						// The send request uses toUid and toReplyId, as set last by a reply tap or
						// by the count tap.
						toUid = info.getUid();
						toReplyId = info.getId();

					} else {
						BITools.hideKeyboard(getActivity(), mEditText);
						mLayoutReview.setVisibility(View.GONE);
					}
				}
			}
		});

		keyboardRelativeLayout = (KeyboardRelativeLayout) findViewById(R.id.keyboard_rl);
		keyboardRelativeLayout
				.setOnKeyboardStateChangedListener(new KeyboardRelativeLayout.BIOnKeyboardStateChangedListener() {

					@Override
					public void onKeyboardStateChanged(int state) {
						// Only the hide state hides the reply layout; every other state leaves it
						// as it is.
						switch (state) {
						case KeyboardRelativeLayout.KEYBOARD_STATE_HIDE:
							mLayoutReview.setVisibility(View.GONE);
							break;

						default:
							break;
						}

					}
				});
	}

	/**
	 * 初始化头部UI
	 */
	private void initHeaderUI() {
		// Inflated with a null parent, so it is not attached until onCreate calls addHeaderView.
		listHeader = LayoutInflater.from(this).inflate(
				R.layout.item_information_layout, null, false);
		mImageHead = (BICircleImageView) listHeader.findViewById(R.id.mImageHead);
		mImageReview = (TextView) listHeader.findViewById(R.id.mImageReview);
		mTextName = (TextView) listHeader.findViewById(R.id.mTextName);
		mTextTime = (TextView) listHeader.findViewById(R.id.mTextTime);
		mTextReview = (TextView) listHeader.findViewById(R.id.mTextReview);

		// 重写赋值
		if (reviewInfo != null) {
			ImageLoader.getInstance().displayImage(
					"http://api.example"
							+ reviewInfo.getAvatar(),
					mImageHead,
					PFApplication.getInstance().getDisplayImageOptions(
							R.drawable.head_img));
			mTextName.setText(reviewInfo.getNickname());
			// If the creation time cannot be parsed, the time text is left unset and the rest of
			// the header still fills in.
			try {
				String timeInfo = TimeUtil.getTimeInfo(this,
						reviewInfo.getCreate_time());
				// The time line is the formatted floor label followed directly by the relative
				// time.
				mTextTime.setText(String.format(numberOfFloors, position)
						+ timeInfo);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			String txt = reviewInfo.getContent();
			// Content is rendered as HTML and only when non-empty; otherwise the layout's default
			// text stays.
			if (BIStringUtil.isNotEmpty(txt)) {
				mTextReview.setText(Html.fromHtml(txt));
			}
			// A missing reply list counts as zero replies.
			if (reviewInfo.getPing() == null) {
				mImageReview.setText("0");
			}else{
			mImageReview.setText(String.valueOf(reviewInfo.getPing().size()));
			}
		}

		mImageReview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opening the bar from the count answers the comment author directly. toReplyId is
				// cleared, so the request carries no nested reply id.
				if (mLayoutReview.getVisibility() == View.GONE) {
					mLayoutReview.setVisibility(View.VISIBLE);
					mEditText.requestFocus();
					BITools.showKeyboard(getActivity(), mEditText);

					toUid = reviewInfo.getUid();
					toReplyId = null;

				} else {
					BITools.hideKeyboard(getActivity(), mEditText);
					mLayoutReview.setVisibility(View.GONE);
				}

			}
		});

		mImageHead.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Viewing a profile requires a cached signed-in user; otherwise the login screen
				// opens instead.
				UserInfo info = CacheManager.getInstance().getUserInfo();
				if (info == null) {
					startActivity(new Intent(HallReviewDetailsActivity.this,
							LoginActivity.class));
					return;
				}

				Intent intent = new Intent(HallReviewDetailsActivity.this,
						PersonalCenterActivity.class);
				intent.putExtra("uid", reviewInfo.getUid());
				startActivity(intent);
			}
		});

	}

	/** 发表回复 */
	private void sendReview() {
		final UserInfo info = CacheManager.getInstance().getUserInfo();

		// Posting needs a signed-in user, whose uid is sent as the sender.
		if (info == null) {
			startActivity(new Intent(getActivity(), LoginActivity.class));
			return;
		}
		String txt = mEditText.getText().toString();
		// Empty input shows an error toast and sends nothing.
		if (!BIStringUtil.isNotEmpty(txt)) {
			BIToast.makeText(getActivity(), R.string.txt_send_content_error);
			return;
		}
		// The dialog is dismissed in success or getError.
		showProgressDialog(false);
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", info.getUid());
		// toUid and toReplyId are whatever the last count tap or reply tap set.
		params.addBodyParameter("to_uid", toUid);
		params.addBodyParameter("post_id", reviewInfo.getPost_id());
		// to_f_reply_id is always the id of the comment shown in the header, so every reply joins
		// this thread.
		params.addBodyParameter("to_f_reply_id", reviewInfo.getId());
		params.addBodyParameter("to_reply_id", toReplyId);
		params.addBodyParameter("content", txt);
		BIHttpRequest request = new BIHttpRequest(getActivity());
		request.cannle();
		request.execute(HttpRequest.HttpMethod.POST, params,
				"http://api.example/index.php?s=/forum/lzl/doSendLZLReply",
				PFApplication.isNetWork, false,
				new BIHttpResultsInfo() {

					@Override
					public void success() {
						cancelProgressDialog();
					}

					@Override
					public void jSONException() {

					}

					// The server message is shown as a toast for every status. Only status 0
					// clears the input, hides the keyboard and closes the bar.
					@Override
					public void getStatus(int status, CharSequence content) {
						BIToast.makeText(getActivity(), content);
						if (status == 0) {
							BITools.hideKeyboard(getActivity(), mEditText);
							mEditText.setText("");
							mLayoutReview.setVisibility(View.GONE);

						}
					}

					@Override
					public void start() {

					}

					@Override
					public void getResult(String result) {
						// The response is parsed as the new reply. Appending it keeps the header
						// count equal to reviewList.size(); for example, 2 replies become 3.
						PostsReviewDetailInfo detailInfo = new BIJsonResolve()
								.resolveSingle(result,
										PostsReviewDetailInfo.class);
						if (detailInfo != null) {
							if (reviewList == null) {
								reviewList = new ArrayList<PostsReviewDetailInfo>();
							}
							reviewList.add(detailInfo);
							mImageReview.setText(String.valueOf(reviewList.size()));
							// The adapter is still null if the comment had no replies when the
							// screen opened, so it is created and attached here.
							if (adapter == null) {
								adapter = new HallReviewDetailAdapter(
										HallReviewDetailsActivity.this,
										reviewList, reviewInfo.getUid());
								mListView.setAdapter(adapter);
							} else {
								adapter.updataItem(reviewList,
										reviewInfo.getUid());
							}

						}

					}

					@Override
					public void getResultNoData() {

					}

					@Override
					public void getError() {
						cancelProgressDialog();
					}

				});

	}

}
