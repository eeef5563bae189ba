/*
 * Shows one forum post in full and lets the signed-in user like it, reply to it, bookmark or
 * unbookmark it, or report it. onCreate reads the post id from the Intent and getNetInfo fetches
 * the detail by POST. The parsed PostsInfo fills a header view built by initHeaderUI, and that
 * header sits above a list of replies driven by HallDetailAdapter. The loaded post is kept in
 * retPostsInfo, and the like, reply, bookmark, report and avatar actions do nothing until it is
 * set. isCollection and collection_info track the bookmark state, and finish() hands that state
 * back to the caller.
 */
package com.rennotia.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennotia.adapter.HallDetailAdapter;
import com.rennotia.entity.PostsImageInfo;
import com.rennotia.entity.PostsInfo;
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
import com.rennotia.view.KeyboardRelativeLayout.BIOnKeyboardStateChangedListener;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * 点击列表进入详情<br>
 */
public class HallDetailActivity extends BIBaseActivity implements android.view.View.OnClickListener {

    /** 标题 **/
    private BIBaseTitlebar titlebar = null;
    /** 内容 **/
    private ListView mListView;
    /** 内容适配器 **/
    private HallDetailAdapter adapter = null;
    /**
     * Method: getActivity <br>
     * Description: 获取Activity<br>
     * Back: Activity
     */
    @Override
    public Activity getActivity() {
        // Anonymous listeners and callbacks call this to get the activity as a Context without
        // writing HallDetailActivity.this.
        return this;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initUI, because initUI looks up every view by id,
        // including the reply panel used a few lines below.
        setContentView(R.layout.activity_hall_detail);
        initUI();
        Intent intent = getIntent();
        if(intent != null){
            // The "id" extra is required. Without it the screen closes at once, and finish() still
            // posts a result, whose "info" is null because nothing was loaded.
            String id = intent.getStringExtra("id");
            // The "flag" extra asks for the reply panel to be open with the keyboard up as soon as
            // the screen appears.
            showReply = intent.getBooleanExtra("flag", false);
            if(id != null){
                // getNetInfo sends the user to the login screen and skips the request when no user
                // is cached, so the header may never be filled.
                getNetInfo(id);
            }else{
                finish();
            }
            
            if(showReply){
                // The panel is opened only when it is hidden, the same check the review buttons
                // use in onClick, so the keyboard is not shown twice.
                if(mLayoutReview.getVisibility() == View.GONE){
                    mLayoutReview.setVisibility(View.VISIBLE);
                    mEditText.requestFocus();
                    BITools.showKeyboard(getActivity(), mEditText);
                }
            }
        }
    }
    
    /** ListView的头部 **/
    private View listviewHeader = null;
    /** 头像 **/
    private BICircleImageView mImageHead;
    /** 姓名 **/
    private TextView mTextName;
    /** 时间 **/
    private TextView mTextTime;
    /** 标题 **/
    private TextView mTextTitle;
    /** 内容 **/
    private TextView mTextContent;
    /** 点赞 **/
    private TextView mTextLike;
    
    /**
     * Bottom-bar copy of the like count. pointLike and setHeaderInfo keep it equal to mTextLike.
     */
    private TextView mTextHallLike;
    /** 评论 **/
    private TextView mTextReview;
    
    /**
     * Bottom-bar copy of the reply count. setHeaderInfo and replyPosts keep it equal to
     * mTextReview.
     */
    private TextView mTextHallReview;
    /** 图片布局 **/
    private LinearLayout mLayoutImage;
    
    /**
     * Wires the title bar, the bottom bar, the reply panel and the list, then builds the header.
     * It must run before any request result arrives, because those callbacks write to these views.
     */
    private void initUI(){
        titlebar = (BIBaseTitlebar)findViewById(R.id.titlebar);
        titlebar.setMiddleText(R.string.text_hall_detail);
        titlebar.setLeftBack();
        titlebar.setRightLLayoutBackgroundOnClickListener(R.drawable.export_icon, new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The right button toggles the popup. When it is showing, it is dismissed and the
                // reference cleared, so the next tap builds a new popup with a bookmark icon that
                // matches the current isCollection.
                if(popupWindow == null || !popupWindow.isShowing()){
                    moreOptions();
                }else{
                    dismissPopupWindow();
                    popupWindow = null;
                }
            }
        });
        mLayoutReview = (RelativeLayout)findViewById(R.id.layout_review);
        mEditText = (EditText)findViewById(R.id.edit_textContent);
        mTextPublication = (TextView)findViewById(R.id.text_publication);
        mTextPublication.setOnClickListener(this);
        mTextHallLike = (TextView) findViewById(R.id.text_hall_like);
        mTextHallReview = (TextView) findViewById(R.id.text_hall_review);
        keyboardRelativeLayout = (KeyboardRelativeLayout) findViewById(R.id.keyboardRelativeLayout);
        mTextHallLike.setOnClickListener(this);
        mTextHallReview.setOnClickListener(this);
        
        // The ListView sits inside the container layout_list_view, so it is looked up through that
        // view rather than the activity.
        mListView = (ListView)findViewById(R.id.layout_list_view).findViewById(R.id.list_view);
        mListView.setLayoutAnimation(null);
        mListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The item comes from parent.getAdapter(), not from the field adapter. Once a
                // header is added, the ListView wraps the adapter, so position 0 is the header and
                // its item is null. The null check skips header taps, and the first reply arrives
                // as position 1.
                PostsReviewInfo info = (PostsReviewInfo)parent.getAdapter().getItem(position);
                if(info != null){
                    Intent intent = new Intent(getActivity(), HallReviewDetailsActivity.class);
                    intent.putExtra("position", position);
                    intent.putExtra("info", info);
                    startActivity(intent);
                }
            }
        });
        
        initHeaderUI();
        
        // Hiding the keyboard also hides the reply panel, so the panel never stays on screen
        // without the keyboard. Other keyboard states are ignored.
        keyboardRelativeLayout.setOnKeyboardStateChangedListener(new BIOnKeyboardStateChangedListener() {
            @Override
            public void onKeyboardStateChanged(int state) {
                switch (state) {
                case KeyboardRelativeLayout.KEYBOARD_STATE_HIDE: // 隐藏键盘
                    mLayoutReview.setVisibility(View.GONE);
                    break;
                default:
                    break;
                }
            }
        });
    }
    
    /**
     * Method: initHeaderUI <br>
     * Description: 初始化头部<br>
     * Back: void
     */
    private void initHeaderUI(){
        // The header is inflated once here and reused. It is attached to the list only after the
        // detail arrives, in getResult.
        listviewHeader = LayoutInflater.from(getActivity()).inflate(R.layout.hall_detail_header, null, false);
        mImageHead = (BICircleImageView)listviewHeader.findViewById(R.id.image_hall_head);
        mTextName = (TextView)listviewHeader.findViewById(R.id.text_hall_name);
        mTextTime = (TextView)listviewHeader.findViewById(R.id.text_hall_time);
        mTextTitle = (TextView)listviewHeader.findViewById(R.id.text_hall_title);
        mTextContent = (TextView)listviewHeader.findViewById(R.id.text_hall_content);
        mTextLike = (TextView)listviewHeader.findViewById(R.id.text_like_count);
        mTextReview = (TextView)listviewHeader.findViewById(R.id.text_review_count);
        mLayoutImage = (LinearLayout)listviewHeader.findViewById(R.id.layout_hall_image);
        mLayoutImage.setOrientation(LinearLayout.VERTICAL);
        // Auto-linking plus LinkMovementMethod make phone numbers, emails and web addresses in the
        // content tappable.
        mTextContent.setAutoLinkMask(Linkify.ALL);// 匹配电话，邮件，网络连接等
		mTextContent.setMovementMethod(LinkMovementMethod.getInstance());// 开始响应点击事件

        // Taps on the avatar and on the header's like and reply counts all go to the shared
        // onClick switch.
        mImageHead.setOnClickListener(this);
        mTextLike.setOnClickListener(this);
        mTextReview.setOnClickListener(this);
    }
    
    /**
     * 初始化Header布局的内容<br>
     * @Method: setHeaderInfo
     *
     */
    private void setHeaderInfo(final PostsInfo postsInfo){
        // A null post leaves the header as it was.
        if(postsInfo != null){
        	// isBookmark 0 means not bookmarked and 1 means bookmarked. Any other value leaves
        	// isCollection unchanged, and moreOptions later reads it to pick the icon and the
        	// endpoint.
        	if(postsInfo.getIsBookmark() == 0){//未收藏
        		isCollection = false;
        	}else if(postsInfo.getIsBookmark() == 1){//收藏
        		isCollection = true;
        	}
            // The post holds only a relative avatar path, which is appended to the server base
            // before loading.
            ImageLoader.getInstance().displayImage("http://forum.example"+postsInfo.getAvatar(), mImageHead);
            mTextName.setText(postsInfo.getNickname());
            try {
                // If the creation time cannot be parsed, the label falls back to "1" followed by
                // the hours string.
                mTextTime.setText(TimeUtil.getTimeInfo(this, postsInfo.getCreate_time()));
            } catch (ParseException e) {
                e.printStackTrace();
                mTextTime.setText("1"+getResources().getString(R.string.hours));
            }
            mTextTitle.setText(postsInfo.getTitle());
            String content = postsInfo.getContent();
            // Content is rendered as HTML, and only when it is non-empty. Otherwise the previous
            // text stays.
            if(BIStringUtil.isNotEmpty(content)){
            	mTextContent.setText(Html.fromHtml(content));
            	
            }
            // The count is converted to text and written to both the header and bottom-bar views.
            // pointLike later parses it back from mTextLike.
            mTextLike.setText(postsInfo.getSupport()+"");
            mTextHallLike.setText(postsInfo.getSupport()+"");
            Drawable drawable = null;
            // isSupport 0 gets the not-yet-liked icon, and any other value gets the liked one. One
            // drawable instance serves both views.
            if(postsInfo.getIsSupport() == 0){
                drawable = getResources().getDrawable(R.drawable.giveleft_icon);
            }else{
                drawable = getResources().getDrawable(R.drawable.giveleft_icon2);
            }
            mTextLike.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            mTextHallLike.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            mTextReview.setText(postsInfo.getReply_count());
            mTextHallReview.setText(postsInfo.getReply_count());
            List<PostsImageInfo> plist = postsInfo.getImages();
            // The image list is rebuilt from scratch each time. With no images, the image layout's
            // visibility is left as it was.
            if(plist != null && plist.size() > 0){
                mLayoutImage.setVisibility(View.VISIBLE);
                mLayoutImage.removeAllViews();
                for(int i = 0; i < plist.size(); i++){
                    PostsImageInfo info = plist.get(i);
                    
                    // 按当前宽度等比缩放图片
                    float scale = getCurrentWidth() / info.getWidth();
                    float width = info.getWidth() * scale;
                    float height = info.getHeight() * scale;

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)width, (int)height);
                    params.gravity = Gravity.CENTER_HORIZONTAL;
                    // These margins are raw pixel values, not density-scaled.
                    params.leftMargin = 15;
                    params.rightMargin = 15;
                    params.topMargin = 7;
                    params.bottomMargin = 7;
                    final ImageView imageView = new ImageView(getActivity());
                    imageView.setLayoutParams(params);
                    // The tag stores the image's index, so the click handler can open the photo
                    // viewer at that image.
                    imageView.setTag(i);
                    ImageLoader.getInstance().displayImage("http://forum.example"+info.getPath(), imageView);
                    
                    imageView.setOnClickListener(new OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), ViewPhotosActivity.class);
                            // The viewer gets the whole post plus the tapped index and finds the
                            // image list itself.
                            intent.putExtra("info", postsInfo);
                            intent.putExtra("index", (Integer)imageView.getTag());
                            startActivity(intent);
                        }
                    });
                    mLayoutImage.addView(imageView);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.image_hall_head://点击头像，跳转到个人中心
            //先判断是否是登录后点击，如果登录了，再判断是不是个人点的自己的帖子
            if(retPostsInfo != null){//有获取到详情
                UserInfo userInfo = CacheManager.getInstance().getUserInfo();
                if(userInfo != null){//登录了
                    if(BIStringUtil.isNotEmpty(userInfo.getUid()) && BIStringUtil.isNotEmpty(retPostsInfo.getUid())){
                        if(!userInfo.getUid().equals(retPostsInfo.getUid())){//不是同一个人
                            Intent intent = new Intent(this, PersonalCenterActivity.class);
                            intent.putExtra("uid", retPostsInfo.getUid());
                            startActivity(intent);
                        }
                    }
                }else{
                    startActivity(new Intent(this, LoginActivity.class));
                }
            }
            
            break;
            case R.id.text_like_count://点赞
            case R.id.text_hall_like:
                // Liking first closes an open reply panel and its keyboard, so the panel does not
                // stay open without input focus.
                if(mLayoutReview.getVisibility() == View.VISIBLE){
                    mLayoutReview.setVisibility(View.GONE);
                    BITools.hideKeyboard(getActivity());
                }
                
                pointLike();
                break;
            case R.id.text_review_count://评论
            case R.id.text_hall_review:
                // The review buttons toggle the reply panel. Opening it focuses the edit box and
                // shows the keyboard, and closing it hides both.
                if(mLayoutReview.getVisibility() == View.GONE){
                    mLayoutReview.setVisibility(View.VISIBLE);
                    mEditText.requestFocus();
                    BITools.showKeyboard(getActivity(), mEditText);
                }else{
                    BITools.hideKeyboard(getActivity(), mEditText);
                    mLayoutReview.setVisibility(View.GONE);
                }
                break;
                
            case R.id.text_publication://发表回复
                replyPosts();
                break;
        default:
            break;
        }
    }
    

    /** 如果收藏过，true表示收藏过 **/
    private boolean isCollection = false;
    /** 更多选项 **/
    private PopupWindow popupWindow = null;
    /**
     * Method: moreOptions <br>
     * Description: 更多选项<br>
     * Back: void
     */
    private void moreOptions(){
        // The popup content is inflated fresh on each open, so the bookmark icon always reflects
        // the current isCollection.
        View view = LayoutInflater.from(this).inflate(R.layout.more_options, null, false);
        TextView mTextCollection = (TextView) view.findViewById(R.id.text_collection);
        TextView mTextReport = (TextView) view.findViewById(R.id.text_report);
        Drawable drawable = null;
        if(isCollection){
            drawable = getResources().getDrawable(R.drawable.collection);
        }else{
            drawable = getResources().getDrawable(R.drawable.cancel_hit);
        }
        if(drawable != null){
            mTextCollection.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        }
        mTextCollection.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dismissPopupWindow();
                // The endpoint is chosen from the current bookmark state. isCollection flips only
                // when the server answers with status 0 in collection's getStatus.
                if(!isCollection){
                    collection("http://forum.example/index.php?s=/forum/index/doBookmark");
                }else{
                    collection("http://forum.example/index.php?s=/forum/index/doBookmarks");
                }
            }
        });
        
        mTextReport.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dismissPopupWindow();
                // Reporting needs the loaded post id. It opens the post editor with flag "2" and
                // the post id.
                if(retPostsInfo == null){
                    return;
                }
                Intent intent = new Intent(getActivity(), WritePostsActivity.class);
                intent.putExtra("flag", "2");
                intent.putExtra("post_id", retPostsInfo.getId());
                startActivity(intent);
            }
        });
        
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // A non-null background drawable is set, even an empty bitmap, because on older Android
        // versions a PopupWindow needs a background for outside touches to dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),(Bitmap)null));
        popupWindow.showAsDropDown(titlebar, 0, 0);
        
    }
    
    /**
     * Method: dismissPopupWindow <br>
     * Description: 取消<br>
     * Back: void
     */
    private void dismissPopupWindow(){
        // Does nothing when no popup exists. It does not clear the field; the title-bar toggle
        // clears it.
        if(popupWindow != null){
            popupWindow.dismiss();
        }
    }
    /**=======================从其他Activity传递过来的数据============================================*/
    
    /** 如果为true，就显示回复 **/
    private boolean showReply = false;
    
    
    /**=======================键盘及回复========================================*/
    /** 键盘 **/
    private KeyboardRelativeLayout keyboardRelativeLayout;
    /**
     * Reply panel holding the edit box and the publish button. It is shown by the review buttons
     * or the "flag" extra, and hidden by a keyboard hide, a like, or a successful reply.
     */
    private RelativeLayout mLayoutReview;
    /** 编辑框 **/
    private EditText mEditText;
    /** 发表回复按钮 **/
    private TextView mTextPublication;

    /**=======================网络请求返回的信息============================================*/
    /** 从网络申请的帖子 **/
    private PostsInfo retPostsInfo = null;
    /** 关闭时返回的未收藏帖子（列表据此移除），收藏着时为null **/
    private PostsInfo collection_info = null;
    
    /**
     * Method: getNetInfo <br>
     * Description: 加载帖子详情<br>
     * Back: void
     */
    private void getNetInfo(String id){
    	// Without a cached user, the login screen opens and no request is sent, so the list stays
    	// empty.
    	UserInfo userInfo = CacheManager.getInstance().getUserInfo();
    	if(userInfo == null){
    	    startActivity(new Intent(getActivity(), LoginActivity.class));
    	    return;
    	}
        showProgressDialog(true);
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", id);
        params.addBodyParameter("uid", userInfo.getUid());
        BIHttpRequest request = new BIHttpRequest(getActivity());
        request.cannle();
        request.execute(HttpMethod.POST,
        		params, 
        		"http://forum.example/index.php?s=/forum/index/detail", 
        		PFApplication.isNetWork, 
        		false, 
        		new BIHttpResultsInfo() {
        	
        	@Override
        	public void success() {
        		// The progress dialog is closed only in success and getError. The other callbacks
        		// leave it alone.
        		cancelProgressDialog();
        	}
        	
        	@Override
        	public void start() {
        		
        	}
        	
        	@Override
        	public void jSONException() {
        		
        	}
        	
        	@Override
        	public void getStatus(int status, CharSequence msg) {
        		
        	}
        	
        	@Override
        	public void getResultNoData() {
        		
        	}
        	
        	@Override
        	public void getResult(String json) {
                // If parsing fails, info is null and the screen stays unchanged.
                PostsInfo info = new BIJsonResolve().resolveSingle(json, PostsInfo.class);
                if(info != null){
                    retPostsInfo = info;
                    // collection_info starts as the post when it is not bookmarked and as null
                    // when it is. finish() returns this value even if the user never toggles the
                    // bookmark.
                    collection_info = info.getIsBookmark() == 0 ? info : null;
                    List<PostsReviewInfo> list = info.getPinglun();
                    setHeaderInfo(info);
                    // The header is added before setAdapter, because on older Android versions
                    // addHeaderView must come before an adapter is set. When there are no replies,
                    // the adapter is set to null and the list shows only the wrapped header.
                    mListView.addHeaderView(listviewHeader);
                    if(list != null && list.size() > 0){
                        // The first load creates the adapter. If an adapter already exists, its
                        // items are replaced through updataItem.
                        if(adapter == null){
                        	adapter = new HallDetailAdapter(HallDetailActivity.this, list);
                            mListView.setAdapter(adapter);
                        }else{
                            adapter.updataItem(list);
                        }
                    }else{
                        mListView.setAdapter(null);
                    }
                }
        	}
        	
        	@Override
        	public void getError() {
        		cancelProgressDialog();
        	}
        });
    }
    
    /**
     * 点赞<br>
     * @Method: pointLike
     *
     */
    private void pointLike(){
    	// Same guards as the other actions: no user means the login screen, and no loaded post
    	// means nothing happens.
    	UserInfo userInfo = CacheManager.getInstance().getUserInfo();
    	if(userInfo == null){
    	    startActivity(new Intent(getActivity(), LoginActivity.class));
    	    return;
    	}
        if(retPostsInfo == null){
            return;
        }
        showProgressDialog(false);
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", userInfo.getUid());
        params.addBodyParameter("post_id", retPostsInfo.getId());
        BIHttpRequest request = new BIHttpRequest(getActivity());
        request.cannle();
        request.execute(HttpMethod.POST,
        		params, 
        		"http://forum.example/index.php?s=/forum/index/addSupport", 
        		PFApplication.isNetWork,
        		false, 
        		new BIHttpResultsInfo() {
        	
        	@Override
        	public void success() {
        		cancelProgressDialog();
        	}
        	
        	@Override
        	public void start() {
        		
        	}
        	
        	@Override
        	public void jSONException() {
        		
        	}
        	
        	@Override
        	public void getStatus(int status, CharSequence msg) {
        		// Status 0 is a successful like. The displayed count is parsed and incremented,
        		// e.g. "12" becomes "13" in both views, and a parse failure leaves both unchanged.
        		// The like icon is not switched here. Status 500 shows the already-liked message,
        		// and any other status shows the generic failure.
        		if(status == 0){
        		    BIToast.makeText(getActivity(), R.string.point_praise_success);
        		    String strCount = mTextLike.getText().toString();
        		    try{
        		        int count = Integer.parseInt(strCount);
        		        count++;
        		        mTextLike.setText(""+count);
        		        mTextHallLike.setText(""+count);
        		    }catch (Exception e) {
                        e.printStackTrace();
                    }
        		}else if(status == 500){
        		    BIToast.makeText(getActivity(), R.string.point_praise_fail_repeat);
        		}else{
        		    BIToast.makeText(getActivity(), R.string.point_praise_fail);
        		}
        	}
        	
        	@Override
        	public void getResultNoData() {
        		
        	}
        	
        	@Override
        	public void getResult(String json) {
        	}
        	
        	@Override
        	public void getError() {
        		cancelProgressDialog();
        	}
        });
    }
    
    /**
     * 发表回复<br>
     * @Method: replyPosts
     *
     */
    private void replyPosts(){
    	UserInfo userInfo = CacheManager.getInstance().getUserInfo();
        if (userInfo == null) {
             startActivity(new Intent(getActivity(), LoginActivity.class));
             return;
        }
        if(retPostsInfo == null){
            return;
        }
        
        // Empty input shows a prompt, and nothing is sent.
        final String content = mEditText.getText().toString();
        if(!BIStringUtil.isNotEmpty(content)){
            BIToast.makeText(getActivity(), R.string.enter_content);
            return;
        }
        showProgressDialog(false);
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", userInfo.getUid());
        params.addBodyParameter("post_id", retPostsInfo.getId());
        params.addBodyParameter("content", content);
        BIHttpRequest request = new BIHttpRequest(getActivity());
        request.cannle();
        request.execute(HttpMethod.POST,
                params, 
                "http://forum.example/index.php?s=/forum/index/doreply", 
                PFApplication.isNetWork,
                false, 
                new BIHttpResultsInfo() {
            
            @Override
            public void success() {
                cancelProgressDialog();
            }
            
            @Override
            public void start() {
                
            }
            
            @Override
            public void jSONException() {
                
            }
            
            @Override
            public void getStatus(int status, CharSequence msg) {
                // The server's message is shown for every status. Only status 0 clears the edit
                // box.
                BIToast.makeText(getActivity(), msg);
                if(status == 0){//评论成功
                    mEditText.setText("");
                }
            }
            
            @Override
            public void getResultNoData() {
                
            }
            
            @Override
            public void getResult(String json) {
                // The new reply is appended to the existing adapter. If the post had no replies, a
                // one-item adapter is created, and the header added in getNetInfo stays above it.
                PostsReviewInfo info = new BIJsonResolve().resolveSingle(json, PostsReviewInfo.class);
                if(info != null){
                    if(adapter != null){
                        adapter.addItem(info);
                    }else{
                        List<PostsReviewInfo> list = new ArrayList<PostsReviewInfo>();
                        list.add(info);
                        adapter = new HallDetailAdapter(HallDetailActivity.this, list);
                        mListView.setAdapter(adapter);
                    }
                    mEditText.setText("");
                    BITools.hideKeyboard(getActivity(), mEditText);
                    mLayoutReview.setVisibility(View.GONE);
                    // The reply count is read from mTextReview, incremented and written to both
                    // views, e.g. "4" becomes "5". An empty or non-numeric value leaves both
                    // unchanged.
                    String strcount = mTextReview.getText().toString();
                    if(BIStringUtil.isNotEmpty(strcount)){
                        try{
                            int count = Integer.parseInt(strcount);
                            count++;
                            mTextHallReview.setText(count+"");
                            mTextReview.setText(count+"");
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            
            @Override
            public void getError() {
                cancelProgressDialog();
            }
        });

    }

    /**
     * 收藏/取消收藏<br>
     * @Method: collection
     *
     */
    private void collection(String url){
    	// Bookmarking needs a logged-in user and a loaded post. The url argument decides whether
    	// this adds or removes the bookmark.
    	UserInfo userInfo = CacheManager.getInstance().getUserInfo();
        if (userInfo == null) {
             startActivity(new Intent(getActivity(), LoginActivity.class));
             return;
        }
        
        if(retPostsInfo == null){
            return;
        }
        
        showProgressDialog(false);
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", userInfo.getUid());
        params.addBodyParameter("post_id", retPostsInfo.getId());
        BIHttpRequest request = new BIHttpRequest(getActivity());
        request.cannle();
        request.execute(HttpMethod.POST,
        		params, 
        		url, 
        		PFApplication.isNetWork,
        		false, 
        		new BIHttpResultsInfo() {
        	
			@Override
			public void success() {
				cancelProgressDialog();
			}
			
			@Override
			public void start() {
				
			}
			
			@Override
			public void jSONException() {
				
			}
			
			@Override
			public void getStatus(int status, CharSequence msg) {
				// Only status 0 changes state, and other statuses show nothing. Going from
				// bookmarked to not bookmarked stores the post in collection_info so finish()
				// reports it. The reverse clears it to null.
				if(status == 0){
					if(isCollection){//收藏
						isCollection = false;
						collection_info = retPostsInfo;
					}else{//取消
						isCollection = true;
						collection_info = null;
					}
				}
			}
			
			@Override
			public void getResultNoData() {
				
			}
			
			@Override
			public void getResult(String json) {
				
			}
			
			@Override
			public void getError() {
				cancelProgressDialog();
			}
		});

    }
    
    @Override
    public void finish() {
    	// Every way out, including the back button and the missing-id case, sets result code 19
    	// with an "info" extra. That extra holds collection_info, which is null when the post ends
    	// bookmarked or never loaded.
    	Intent intent = new Intent();
    	intent.putExtra("info", collection_info);
        setResult(19, intent);
    	
        super.finish();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Results from started activities are not handled here and go straight to the superclass.
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
}
