/*
 * Shows a list of posts, each with the author's avatar and nickname, a time, HTML content, like
 * and reply counts, a title, the source forum and a row of thumbnails. Tapping the like count
 * posts a support request, and on status 0 it raises that post's count and redraws. Tapping the
 * avatar opens another user's personal center when someone is logged in, and tapping a thumbnail
 * opens the photo viewer at that image's index. The constructor needs an Activity context, and the
 * like request needs a BIBaseActivity.
 */
package com.rennotia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennotia.activity.PFApplication;
import com.rennotia.activity.PersonalCenterActivity;
import com.rennotia.activity.ViewPhotosActivity;
import com.rennotia.entity.PostsImageInfo;
import com.rennotia.entity.PostsInfo;
import com.rennotia.http.BIHttpRequest;
import com.rennotia.interfaces.BIHttpResultsInfo;
import com.rennotia.util.BIStringUtil;
import com.rennotia.util.BIToast;
import com.rennotia.util.CacheManager;
import com.rennotia.util.TimeUtil;
import com.rennotia.view.BIBaseActivity;
import com.rennotia.view.BIBaseAdapter;
import com.rennotia.view.BICircleImageView;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.util.List;

public class CollectListViewAdapter extends BIBaseAdapter {
	private Context mContext = null;
	private List<PostsInfo> list = null;
	/**
	 * Thumbnail side in pixels is a fifth of the display width minus 20, so a 1080-pixel-wide
	 * display gives 1080/5-20 = 196.
	 */
	private int imageWidth = 0;

	public CollectListViewAdapter(Context context, List<?> list) {
		super(context, list);
		mContext = context;
		this.list = (List<PostsInfo>) list;
		// The context must be an Activity, or this cast throws ClassCastException.
		Display display = ((Activity) context).getWindowManager().getDefaultDisplay(); 
		imageWidth = (display.getWidth()/5-20);
	}
	
	/**
	 * The given list replaces the old one rather than being appended to it; it becomes both this
	 * field and the base adapter's list.
	 */
	public void addItem(List<PostsInfo> list){
		this.list = list;
		setList(list);
		notifyDataSetChanged();
	}
	
	@Override
	public void clearAdapter() {
		super.clearAdapter();
	}

	@Override
	public View getadapterViewPosition(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_collect, null);
			holder.mImageView = (BICircleImageView) convertView.findViewById(R.id.item_collect_image);
			holder.mTextName = (TextView) convertView.findViewById(R.id.item_collect_name);
			holder.mTextTime = (TextView) convertView.findViewById(R.id.item_collect_time);
			holder.mTextContent = (TextView) convertView.findViewById(R.id.item_collect_content);
			holder.mTextReview = (TextView) convertView.findViewById(R.id.item_collect_review);
			holder.mTextLike = (TextView) convertView.findViewById(R.id.item_collect_like);
			holder.mTextTitle = (TextView) convertView.findViewById(R.id.item_collect_title);
			holder.mLayoutImage = (LinearLayout) convertView.findViewById(R.id.item_collect_layout_image);
			holder.mTextFrom = (TextView) convertView.findViewById(R.id.item_collect_from);
			holder.mLayout = (LinearLayout) convertView.findViewById(R.id.item_collect_layout);
			
			// Margins, the background selector and the line limits are set only when a row is
			// inflated, because recycled rows keep them.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			params.setMargins(15, 7, 15, 7);
			holder.mLayout.setLayoutParams(params);
			holder.mLayout.setBackgroundResource(R.drawable.layout_bg_selector);
			holder.mTextContent.setMaxLines(3);
			holder.mTextContent.setEllipsize(TextUtils.TruncateAt.END);
			holder.mTextTitle.setEllipsize(TextUtils.TruncateAt.END);
			holder.mTextTitle.setMaxLines(1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final PostsInfo info = list.get(position);
		
		ImageLoader.getInstance().displayImage("http://forum.example" + info.getAvatar(),
				holder.mImageView, PFApplication.getInstance().getDisplayImageOptions(R.drawable.ic_defaul_avatar));
		
		// When diwei is present, it follows the nickname in orange after a non-breaking space. The
		// markup is built as HTML, and Html.fromHtml turns it into styled text.
		StringBuffer sb = new StringBuffer();
		sb.append(info.getNickname());
		if (BIStringUtil.isNotEmpty(info.getDiwei())) {
			sb.append("<font color=\"#E28D33\">");
			sb.append("&nbsp;");
			sb.append(info.getDiwei());
			sb.append("</font>");
		}
		holder.mTextName.setText(Html.fromHtml(sb.toString()));
		
		try {
			holder.mTextTime.setText(TimeUtil.getTimeInfo(mContext, info.getCreate_time()));
		} catch (ParseException e) {
			e.printStackTrace();
			// If the creation time cannot be parsed, the time text falls back to the minute string
			// formatted with 1.
			holder.mTextTime.setText(mContext.getResources().getString(R.string.minute, 1));
		}
		
		String content = info.getContent();
		if (BIStringUtil.isNotEmpty(content)) {
			holder.mTextContent.setText(Html.fromHtml(content));
		} else {
			// The content is cleared explicitly so that a recycled row does not keep the previous
			// post's content.
			holder.mTextContent.setText("");
		}
		holder.mTextLike.setText(String.valueOf(info.getSupport()));
		holder.mTextLike.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.ic_heart_common), null, null, null);
		holder.mTextReview.setText(String.valueOf(info.getReply_count()));
		
		holder.mTextTitle.setText(info.getTitle());
		
		List<PostsImageInfo> imageList = info.getImages();
		// The thumbnail strip is rebuilt on every bind and hidden when the post has no images or a
		// null image list.
		if (imageList != null && imageList.size() > 0) {
			setImageView(holder, imageList, info);
			holder.mLayoutImage.setVisibility(View.VISIBLE);
		} else {
			holder.mLayoutImage.setVisibility(View.GONE);
		}
		
		if (BIStringUtil.isNotEmpty(info.getForum_title())) {
			holder.mTextFrom.setText(mContext.getResources().getString(R.string.come_from, info.getForum_title()));
		} else {
			holder.mTextFrom.setText("");
		}
		
		// Listeners are set on every bind so that they capture this row's info and position, not
		// those of the row the view was recycled from.
		holder.mTextLike.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pointLike(info, position);
			}
		});
		
		holder.mImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The profile opens only for a logged-in user and is skipped when the post's uid
				// is that user's own id.
				if (CacheManager.getInstance().isLogin()&&!CacheManager.getInstance().getUserInfoId().equals(info.getUid())) {
					Intent intent = new Intent(mContext, PersonalCenterActivity.class);
					intent.putExtra("uid", info.getUid());
					mContext.startActivity(intent);
				}
			}
		});
		return convertView;
	}
	
	private void setImageView(ViewHolder holder,final List<PostsImageInfo> list,final PostsInfo info) {
		// Old children are removed first so that thumbnails from a recycled row do not pile up
		// with this post's thumbnails.
		holder.mLayoutImage.removeAllViews();
		for (int i = 0; i < list.size(); i++) {
			final ImageView imageView = new ImageView(mContext);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageWidth, imageWidth);
			params.leftMargin = 10;
			imageView.setLayoutParams(params);
			ImageLoader.getInstance().displayImage("http://forum.example"+list.get(i).getCpath(), imageView);
			// The tag holds the loop index, which the click handler sends as the index extra so
			// the viewer opens on the tapped image.
			imageView.setTag(i);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, ViewPhotosActivity.class);
					intent.putExtra("info", info);
					intent.putExtra("index", (Integer)imageView.getTag());
					mContext.startActivity(intent);
				}
			});
			holder.mLayoutImage.addView(imageView);
		}
	}
	
	/**
	 * Sends the current user's uid and the post id to the addSupport endpoint as a POST, after
	 * showing a progress dialog.
	 */
	private void pointLike(final PostsInfo info, final int position) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", CacheManager.getInstance().getUserInfo().getUid());
		params.addBodyParameter("post_id", info.getId());
		BIHttpRequest request = new BIHttpRequest(mContext);
		request.cannle();
		// mContext must be a BIBaseActivity here, or this cast throws ClassCastException.
		final BIBaseActivity activity = (BIBaseActivity) mContext;
		activity.showProgressDialog(false);
		request.execute(HttpRequest.HttpMethod.POST, params, "http://forum.example/index.php?s=/forum/index/addSupport", 
				PFApplication.isNetWork, false, new BIHttpResultsInfo() {
			
			@Override
			public void success() {
				// The dialog is dismissed only in success and getError.
				activity.cancelProgressDialog();
			}
			
			@Override
			public void start() {
			}
			
			@Override
			public void jSONException() {
			}
			
			@Override
			public void getStatus(int status, CharSequence msg) {
				// Status 0 means success: the support count goes up by one, so 4 becomes 5, the
				// post is marked as supported and the list redraws. Status 500 shows an
				// internal-error toast, and any other status shows an add-failed toast.
				if (status == 0) {
					BIToast.makeText(mContext, msg);
					int count = info.getSupport();
					count++;
					info.setSupport(count);
					info.setIsSupport(1);
					list.set(position, info);
					notifyDataSetChanged();
				} else if (status == 500) {
					BIToast.makeText(mContext, R.string.inner_error);
				} else {
					BIToast.makeText(mContext, R.string.add_fail);
				}
			}
			
			@Override
			public void getResultNoData() {
			}
			
			@Override
			public void getResult(String msg) {
			}
			
			@Override
			public void getError() {
				activity.cancelProgressDialog();
			}
		});
	}
	
	private class ViewHolder {
		private BICircleImageView mImageView;
		private TextView mTextName, mTextTime, mTextContent, mTextReview, mTextLike, mTextTitle, mTextFrom;
		private LinearLayout mLayout, mLayoutImage;
	}
}
