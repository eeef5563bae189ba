/*
 * Shows the signed-in user's private-letter conversations in a swipe-menu list and loads them from
 * the server a page at a time. The user can open a conversation by tapping it or delete it by
 * swiping. onCreate builds the views and calls getNetInfo, whose callback appends each returned
 * page to allList and hands that same list to one adapter; pagenum and isHasNext carry the paging
 * state between calls. Tapping a row opens LeaveMessageActivity with that row's nickname and
 * talk_id, and the swipe menu's delete button posts the talk_id and removes the row only after the
 * server answers with status 0. On destroy the stored letter count is reset and broadcasts are
 * sent so other screens can update their unread markers.
 */
package com.rennotia.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.rennotia.adapter.MyPrivateLetterAdapter;
import com.rennotia.entity.MyPrivateLetterInfo;
import com.rennotia.entity.MyPrivateLetterItemInfo;
import com.rennotia.entity.UserInfo;
import com.rennotia.http.BIHttpRequest;
import com.rennotia.interfaces.BIHttpResultsInfo;
import com.rennotia.util.BIJsonResolve;
import com.rennotia.util.BIPreferences;
import com.rennotia.util.BIToast;
import com.rennotia.util.CacheManager;
import com.rennotia.view.BIBaseActivity;
import com.rennotia.view.BIBaseTitlebar;
import com.rennotia.view.BIPullToRefreshView;
import com.rennotia.view.swipemenulistivew.SwipeMenu;
import com.rennotia.view.swipemenulistivew.SwipeMenuCreator;
import com.rennotia.view.swipemenulistivew.SwipeMenuItem;
import com.rennotia.view.swipemenulistivew.SwipeMenuListView;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * description：我的私信
 */
public class MyPrivateLetterActivity extends BIBaseActivity implements AdapterView.OnItemClickListener, BIPullToRefreshView.OnFooterRefreshListener, SwipeMenuListView.OnMenuItemClickListener {

    private BIBaseTitlebar titlebar;
    private SwipeMenuListView mListView;
    /**
     * Built when the first page with items arrives and reused after that; while it is null, the
     * empty-state checks treat the list as having no rows.
     */
    private MyPrivateLetterAdapter adapter = null;
    /**
     * Created once in getNetInfo and reused for every page load; onDestroy releases it.
     */
    private BIHttpRequest request = null;
    /**
     * The next page to request. It starts at 1 and goes up only after a page with a non-null item
     * list has been applied, and page 1 is the signal to clear allList before appending.
     */
    private int pagenum = 1;
    /**
     * Sent unchanged as the page size with every load request.
     */
    private int pagesize = 2000;
    /**
     * Copied from each response's hasNextPage; onFooterRefresh loads again only while this is
     * true.
     */
    private boolean isHasNext = false;
    /**
     * The list shared with the adapter: loads append to it, deletes remove from it, and each
     * change is pushed to the adapter through updateItem.
     */
    private List<MyPrivateLetterItemInfo> allList;
    private TextView mTextNoData;

    @Override
    public Activity getActivity() {
        return MyPrivateLetterActivity.this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_private_letter_activity);
        // It must exist before the first response arrives, because getResult appends to it.
        if (allList == null) {
            allList = new ArrayList<MyPrivateLetterItemInfo>();
        }
        NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels the notification that was posted with id 111 when this screen opens.
        mNotificationManager.cancel(111);
        initUI();
        // The progress dialog stays open until the load callback's success or getError closes it.
        showProgressDialog(true);
        getNetInfo();
    }

    private void initUI() {
        // 标题设置
        titlebar = (BIBaseTitlebar) findViewById(R.id.titlebar);
        // 标题
        titlebar.setMiddleText(R.string.my_private_letter_titlebar_title);
        // 返回按钮
        titlebar.setLeftBack();
        mListView = (SwipeMenuListView) findViewById(R.id.mListView);
        mTextNoData = (TextView) findViewById(R.id.mTextNoData);
        // 分割线
        Drawable mDrawable = getResources()
                .getDrawable(R.drawable.bg_item_delete);
        mListView.setDivider(mDrawable);
        mListView.setDividerHeight(1);
        // Every row gets the single delete button built by menuCreator, and tapping that button
        // reaches onMenuItemClick.
        mListView.setMenuCreator(menuCreator);
        mListView.setOnMenuItemClickListener(this);
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
        // The position goes straight to the adapter attached to the list; if the item is null, the
        // tap is ignored.
        MyPrivateLetterItemInfo item = (MyPrivateLetterItemInfo) parent.getAdapter().getItem(position);
        if (item != null) {
            Intent sendIntent = new Intent(MyPrivateLetterActivity.this, LeaveMessageActivity.class);
            sendIntent.putExtra("nickname", item.nickname);
            sendIntent.putExtra("talk_id", item.talk_id);
            startActivity(sendIntent);
        }
    }

    /**
     * Loads the next page only when the last response said more pages exist; otherwise it stops
     * the footer spinner and shows a no-more-data toast.
     */
    @Override
    public void onFooterRefresh(BIPullToRefreshView view) {
        // 下一页
        if (isHasNext) {
            getNetInfo();
        } else {
            view.onFooterRefreshComplete();
            BIToast.makeText(getApplicationContext(), R.string.tost_no_info);
        }
    }

    /**
     * 获取网络数据
     */
    private void getNetInfo() {
        final UserInfo mUserInfo = CacheManager.getInstance().getUserInfo();
        // Without a cached user there is no uid to send, so the dialog is closed and the login
        // screen opens instead of a request being made.
        if (mUserInfo == null) {
            cancelProgressDialog();
            startActivity(new Intent(MyPrivateLetterActivity.this, LoginActivity.class));
        } else {
            RequestParams params = new RequestParams();
            params.addBodyParameter("uid", mUserInfo.getUid()); // uid
            params.addBodyParameter("pagenum", String.valueOf(pagenum)); // 分页
            params.addBodyParameter("pagesize", String.valueOf(pagesize)); // 分页
            if (request == null) {
                request = new BIHttpRequest(getActivity());
            }
            request.cannle();
            // 执行请求
            request.execute(HttpRequest.HttpMethod.POST, params,
                    "https://api.example/index.php?s=/inter/center/session", PFApplication.isNetWork, false,
                    new BIHttpResultsInfo() {

                        @Override
                        public void success() {
                            // 取消加载弹出框
                            cancelProgressDialog();
                        }

                        @Override
                        public void start() {

                        }

                        @Override
                        public void getStatus(int status, CharSequence msg) {

                        }

                        @Override
                        public void getResultNoData() {
                            // The empty-state text appears only when nothing has loaded yet; if
                            // rows are already shown, a page with no data leaves them on screen.
                            if (adapter == null || adapter.getCount() < 1) {
                                mTextNoData.setVisibility(View.VISIBLE);
                            } else {
                                mTextNoData.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void jSONException() {
                            // A response that cannot be parsed gets the same empty-state handling
                            // as a response with no data.
                            if (adapter == null || adapter.getCount() < 1) {
                                mTextNoData.setVisibility(View.VISIBLE);
                            } else {
                                mTextNoData.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void getResult(String json) {
                            // If parsing returns null, or pagedatas is null, then allList, the
                            // adapter and pagenum all stay unchanged.
                            MyPrivateLetterInfo myprivateletterinfo = new BIJsonResolve().resolveSingle(json,
                                    MyPrivateLetterInfo.class);
                            if (myprivateletterinfo != null) {
                                List<MyPrivateLetterItemInfo> list = myprivateletterinfo.pagedatas;
                                // isHasNext is updated even when the page's item list is null.
                                isHasNext = myprivateletterinfo.hasNextPage;
                                if (list != null) {
                                    // 第一页数据，清空整个items
                                    if (pagenum == 1) {
                                        allList.clear();
                                    }
                                    allList.addAll(list);
                                    // The adapter is created and attached on the first page with
                                    // items; later pages only pass the same list to updateItem.
                                    if (adapter == null) {
                                        adapter = new MyPrivateLetterAdapter(MyPrivateLetterActivity.this, allList);
                                        mListView.setAdapter(adapter);
                                    } else {
                                        adapter.updateItem(allList);
                                    }
                                    // Because this happens only after a page is applied, a failed
                                    // or empty response leaves pagenum as it was, and the next
                                    // load asks for the same page again.
                                    pagenum++;
                                }
                            }
                        }

                        @Override
                        public void getError() {
                            // On failure the dialog closes, and whether the empty text shows
                            // depends on whether any rows loaded earlier.
                            cancelProgressDialog();
                            if (adapter == null || adapter.getCount() < 1) {
                                mTextNoData.setVisibility(View.VISIBLE);
                            } else {
                                mTextNoData.setVisibility(View.GONE);
                            }
                        }
                    });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (request != null) {
            request.cannle();
            request = null;
        }
        // 清空
        BIPreferences preferences = new BIPreferences(getActivity(), "private_letter_count");
        preferences.setData_int("private_letter_count", 0);
        // Only when the application reports no unread items at all is the main-screen receiver
        // sent isHas set to false; otherwise nothing is sent to it.
        if (PFApplication.getInstance().getAllUnReadInfoCount(MyPrivateLetterActivity.this) < 1) {
            Intent intent = new Intent("com.rennotia.activity.MainActivity.broadcastReceiver");
            intent.putExtra("isHas", false);
            sendBroadcast(intent);
        }
        // 通知刷新私信提示
        Intent mIntent = new Intent("com.rennotia.activity.MyselfFragment.unbroadcastReceiver");
        mIntent.putExtra("flag", "private_letter");
        sendBroadcast(mIntent);
    }

    // **********ListView滑动删除监听实现 -> start*********/

    private SwipeMenuCreator menuCreator = new SwipeMenuCreator() {

        @Override
        public void create(SwipeMenu menu) {
            // 删除按钮样式
            Drawable mDrawable = getResources().getDrawable(R.drawable.bg_button_red_background);
            // create "delete" item
            SwipeMenuItem deleteItem = new SwipeMenuItem(MyPrivateLetterActivity.this);
            // set item width
            deleteItem.setWidth(mListView.dp2px(90));
            // set item background
            deleteItem.setBackground(mDrawable);
            deleteItem.setTitle(R.string.delete);
            deleteItem.setTitleColor("#FCFCFC");
            deleteItem.setTitleSize(20);
            // add to menu
            menu.addMenuItem(deleteItem);
        }
    };

    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        // Looks the row up by position in the adapter; with no adapter or a null item, no delete
        // request is sent.
        if (adapter != null) {
            MyPrivateLetterItemInfo info = (MyPrivateLetterItemInfo) adapter.getItem(position);
            if (info != null) {
                delete(info);
            }
        }
        return false;
    }

    // 删除我的私信
    private void delete(final MyPrivateLetterItemInfo info) {
        showProgressDialog(false);
        RequestParams params = new RequestParams();
        params.addBodyParameter("talk_id", info.talk_id);
        // Each delete creates its own request object, separate from the reused load request held
        // in the field.
        BIHttpRequest request = new BIHttpRequest(getActivity());
        request.execute(HttpRequest.HttpMethod.POST, params,
                "https://api.example/index.php?s=/inter/center/delTalk",
                PFApplication.isNetWork, false, new BIHttpResultsInfo() {

                    @Override
                    public void success() {
                        cancelProgressDialog();
                    }

                    @Override
                    public void start() {

                    }

                    @Override
                    public void getStatus(int status, CharSequence msg) {
                        // Only status 0 removes the row on the device; any other status keeps the
                        // row and shows a failure toast.
                        if (status == 0) {
                            BIToast.makeText(getApplicationContext(),
                                    R.string.mypublishmessage_delete_success);
                            if (allList != null && allList.size() > 0) {
                                // List.remove matches the item by equals, and since the adapter
                                // holds the same list, updateItem redraws it without the row.
                                allList.remove(info);
                                adapter.updateItem(allList);
                                // Example: with two rows, deleting one leaves one and the empty
                                // text stays hidden; deleting the last leaves zero and the text is
                                // shown.
                                if (allList == null || allList.size() < 1) {
                                    mTextNoData.setVisibility(View.VISIBLE);
                                } else {
                                    mTextNoData.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            BIToast.makeText(getApplicationContext(),
                                    R.string.mypublishmessage_delete_fail);
                        }
                    }

                    @Override
                    public void getResultNoData() {

                    }

                    @Override
                    public void jSONException() {

                    }

                    @Override
                    public void getResult(String json) {

                    }

                    @Override
                    public void getError() {
                        // On failure only the dialog is closed; the row stays in the list.
                        cancelProgressDialog();
                    }
                });
    }// **********ListView滑动删除监听实现 -> end*********/
}
