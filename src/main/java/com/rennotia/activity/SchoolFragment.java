/*
 * Shows one paged list of items fetched by POST from the URL and params given to getInstace. The
 * first page loads when the view is created, and the next page loads each time the footer is
 * pulled. getNetInfo adds paging values and the cached user's uid to the shared params. Its
 * anonymous callback appends each returned page to allList and passes the list to the adapter.
 * Tapping an item opens WebViewActivity with request code 1000, and the returned essay_id toggles
 * that item's isbook flag in onActivityResult.
 */
package com.rennotia.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.rennotia.adapter.SchoolListViewAdapter;
import com.rennotia.entity.SchoolInfo;
import com.rennotia.entity.SchoolItemInfo;
import com.rennotia.entity.UserInfo;
import com.rennotia.http.BIHttpRequest;
import com.rennotia.interfaces.BIHttpResultsInfo;
import com.rennotia.util.BIJsonResolve;
import com.rennotia.util.BIStringUtil;
import com.rennotia.util.CacheManager;
import com.rennotia.view.BIBaseFragment;
import com.rennotia.view.BIPullToRefreshView;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SchoolFragment extends BIBaseFragment implements BIPullToRefreshView.OnFooterRefreshListener{
	
	private String httpUrl = null;
	
	private RequestParams params = null;
	
	private BIPullToRefreshView pullToRefreshView;
	
	private ListView mListView;

	// 当没有数据的时候显示
	private TextView mTextNoDate;
	
	/**
	 * pagenum starts at 1 and is advanced by getResult, so it names the next page to request; a
	 * value of 1 also makes getResult clear allList.
	 */
	private int pagesize = 20,pagenum = 1;
	
	// 适配器
	private SchoolListViewAdapter adapter = null;
	
	private List<SchoolItemInfo> allList = null;
	
	private BIHttpRequest request = null;
	
	//获取当前实例
	public static SchoolFragment getInstace(String httpUrl,RequestParams params){
		// URL and params are written straight into fields of the new instance rather than into
		// fragment arguments.
		SchoolFragment fragment = new SchoolFragment();
		fragment.httpUrl = httpUrl;
		fragment.params = params;
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.listview_normal, null,false);
	
		if (allList == null) {
			allList = new ArrayList<SchoolItemInfo>();
		}
		initUI(view);
		
		showProgressDialog(true);
		getNetInfo();
		cancelProgressDialog();
		return view;
	}
	
	/**
	 * 控件初始化
	 */
	private void initUI(View view) {
		View listview = view.findViewById(R.id.listview);
		
		mListView = (ListView) listview.findViewById(R.id.listview_lv);
		// A 1-pixel drawable divider is set between rows and the list's layout animation is turned
		// off.
		Drawable drawable=getResources().getDrawable(R.drawable.bkl_listview_divider);
		mListView.setDivider(drawable);      
		mListView.setDividerHeight(1);
		mListView.setLayoutAnimation(null);
		
		mTextNoDate = (TextView) listview.findViewById(R.id.listview_tv_no_data);
		
		pullToRefreshView = (BIPullToRefreshView) listview.findViewById(R.id.listview_hf);
		pullToRefreshView.setLastUpdated(new Date().toLocaleString());
		pullToRefreshView.setOnFooterRefreshListener(this);  
		// Only footer refresh is used; the header is hidden and no header listener is set.
		pullToRefreshView.isShowHeadView(false); 
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The item comes from the adapter by position; its id builds the detail URL and is
				// also sent as essay_id so onActivityResult can find the row to update.
				SchoolItemInfo info = (SchoolItemInfo) parent.getAdapter().getItem(position);
				if (info != null) {
					Intent intent = new Intent(getActivity(),WebViewActivity.class);
					intent.putExtra("key_title", info.getTitle());
					String url = "http://api.example/index.php?s=/detail/index/index/id/"+info.getId()+".html";
					intent.putExtra("request_url", url);
					intent.putExtra("essay_collection", info.getIsbook());
					intent.putExtra("essay_id",info.getId());
					startActivityForResult(intent,1000);
					getActivity().overridePendingTransition(R.anim.bkl_activity_from, R.anim.bkl_activity_to);
				}
			}
		});
	}

	@Override
	public void onFooterRefresh(BIPullToRefreshView view) {
		getNetInfo();
	}
	
	private void getNetInfo(){
		
		// Without a cached user or with an empty uid, no request is sent and LoginActivity is
		// opened instead.
		UserInfo info = CacheManager.getInstance().getUserInfo();
		String uid = info != null ? info.getUid() : null;
		
		if (info!=null && BIStringUtil.isNotEmpty(uid)) {
			
			params.addBodyParameter("pagesize",String.valueOf(pagesize));
			params.addBodyParameter("pagenum",String.valueOf(pagenum));
			params.addBodyParameter("uid",info.getUid());
			// One request object is kept across pages; on later calls cannle is invoked on it
			// before it is reused.
			if (request == null) {
				request = new BIHttpRequest(getActivity());
			}else {
				request.cannle();
			}
			request.execute(HttpRequest.HttpMethod.POST,params,httpUrl,PFApplication.isNetWork,false,new BIHttpResultsInfo() {
				
				@Override
				public void success() {
					// Both refresh indicators are ended on success so the footer can be pulled
					// again.
					pullToRefreshView.onFooterRefreshComplete();
					pullToRefreshView.onHeaderRefreshComplete();
				}
				
				@Override
				public void start() {
					
				}
				
				@Override
				public void jSONException() {
					
				}
				
				@Override
				public void getStatus(int status, CharSequence message) {
					
				}
				
				@Override
				public void getResultNoData() {
					// The no-data text stays hidden only if both allList and the adapter already
					// hold at least one row, so a no-data reply for a later page keeps earlier
					// rows visible.
					if (allList != null && adapter != null && allList.size() >= 1
							&& adapter.getCount() >= 1) {
						mTextNoDate.setVisibility(View.GONE);
					}else {
						mTextNoDate.setVisibility(View.VISIBLE);
					}
				}
				
				@Override
				public void getResult(String result) {
					SchoolInfo tempInfo = new BIJsonResolve().resolveSingle(result, SchoolInfo.class);
					if (tempInfo != null) {
						List<SchoolItemInfo> list = tempInfo.getPagedatas();
						if (list !=null && list.size()>0) {
							// Example: a first response with 20 items clears allList, adds them
							// and sets pagenum to 2; a footer pull then requests page 2, and its
							// items are appended.
							if (pagenum == 1) {
								allList.clear();
							}
							allList.addAll(list);
							if (adapter == null) {
								adapter = new SchoolListViewAdapter(getActivity(), allList);
								mListView.setAdapter(adapter);
							}else {
								adapter.updataItem(allList);
							}
						}
						// pagenum advances whenever the JSON parses into a SchoolInfo, even if the
						// page had no items.
						pagenum ++;
					}
				}
				
				@Override
				public void getError() {
					cancelProgressDialog();
					pullToRefreshView.onFooterRefreshComplete();
					pullToRefreshView.onHeaderRefreshComplete();
				}
			});
		}else {
			startActivity(new Intent(getActivity(),LoginActivity.class));
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1000) {
			// 更新列表
			if (data!=null) {
				int essay_id = data.getIntExtra("essay_id", 0);
				// Each item whose id matches has isbook flipped between 0 and 1; if the extra is
				// absent, 0 is used as the id.
				for (SchoolItemInfo info : allList) {
					if (info != null) {
						if (info.getId() == essay_id) {
							info.setIsbook(info.getIsbook() == 0 ? 1 :0);
						}
					}
				}
			}
			// The adapter is created here if no page has loaded yet; otherwise it is refreshed
			// with the changed list.
			if (adapter == null) {
				adapter = new SchoolListViewAdapter(getActivity(), allList);
				mListView.setAdapter(adapter);
			} else {
				adapter.updataItem(allList);
			}
		}
	}
	
}
