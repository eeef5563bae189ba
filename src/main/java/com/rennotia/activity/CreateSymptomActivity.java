/*
 * Lets a logged-in user pick up to six symptoms from a server-supplied list, add new symptoms by
 * name, and submit the picked set. On create, the previous selection is loaded from the local
 * database into the lower grid, and the full list is fetched and shown without the items already
 * picked. Tapping an item in one grid moves it to the other. Both grids are redrawn from
 * selectedList and allSymptomList, which every handler shares. The title bar's left button posts
 * the chosen IDs, replaces the locally stored symptoms with the server's reply and finishes with
 * result code 1000.
 */
package com.rennotia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.rennotia.adapter.CreateSymptomGridViewAdapter;
import com.rennotia.database.DBManager;
import com.rennotia.entity.SymptomManagementInfo;
import com.rennotia.entity.UserInfo;
import com.rennotia.http.BIHttpRequest;
import com.rennotia.interfaces.BIHttpResultsInfo;
import com.rennotia.util.BIJsonResolve;
import com.rennotia.util.BIStringUtil;
import com.rennotia.util.BIToast;
import com.rennotia.util.BITools;
import com.rennotia.util.CacheManager;
import com.rennotia.view.BIBaseActivity;
import com.rennotia.view.BIBaseTitlebar;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 创建症状
 *
 */
public class CreateSymptomActivity extends BIBaseActivity implements View.OnClickListener{


	private BIBaseTitlebar titlebar	= null;
	
	private EditText mEditSymptom	= null;
	private TextView mTextCreate 	= null;
	private GridView mGridView		= null;	//症状列表
	private GridView mGridViewSelect= null; //选中的症状列表
	private CreateSymptomGridViewAdapter adapter		= null;
	private CreateSymptomGridViewAdapter adapterSelect	= null;
	/**
	 * Seeded from the local database in initUI and capped at symptomCount entries by addSelected.
	 */
	private List<SymptomManagementInfo> selectedList	= null; //选中的症状
	/**
	 * Filled by the fetch in getSymptomInfo; symptoms created on this screen are appended to it.
	 */
	private List<SymptomManagementInfo> allSymptomList	= null; //所有症状
	
	/**
	 * Upper bound on selectedList; with six picked, a seventh pick is refused with a toast.
	 */
	private int symptomCount		= 6;
	
	@Override
	public Activity getActivity() {
		return this;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.symptom_management_activity);
		// initUI assigns selectedList from the database, so the null checks must come after it;
		// they supply empty lists when the query gave null, so later size() calls and loops have a
		// list to work on.
		initUI();
		if(selectedList == null)
			selectedList = new ArrayList<SymptomManagementInfo>();
		if(allSymptomList == null)
			allSymptomList = new ArrayList<SymptomManagementInfo>();
		// The fetch is asynchronous, and the upper grid has no adapter until its result arrives.
		getSymptomInfo();
	}
	
	private void initUI() {
		titlebar	= (BIBaseTitlebar) findViewById(R.id.base_titlebar);
		titlebar.setMiddleText(R.string.text_create_symptom);
		// The left title-bar button is the submit action rather than back: it sends the current
		// selection through addSymptom.
		titlebar.setLeftLayoutOnClickListener(R.string.text_create_symptom_finish, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addSymptom();
			}
		});
		
		mEditSymptom 			= (EditText) findViewById(R.id.edit_symptom_management);
		mTextCreate 			= (TextView) findViewById(R.id.text_create_management);
		mGridView 				= (GridView) findViewById(R.id.grid_view_symptom);
		mGridViewSelect 		= (GridView) findViewById(R.id.grid_view_symptom_selected);
		mTextCreate.setOnClickListener(this);
		
		
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SymptomManagementInfo info = (SymptomManagementInfo) parent.getAdapter().getItem(position);
				if(info != null){
					addSelected(info);
				}
				
			}
		});
		
		mGridViewSelect.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SymptomManagementInfo info = (SymptomManagementInfo) parent.getAdapter().getItem(position);
				if(info != null){
					// The removed item reappears in the upper grid because updateSympotom rebuilds
					// that grid from allSymptomList minus the selection.
					selectedList.remove(info);
					showSelected();
					updateSympotom();
				}
				
			}
		});
		
		// Restores the symptoms saved by an earlier submit from the table that addSymptom
		// rewrites.
		selectedList = (List<SymptomManagementInfo>) DBManager.getInstace(getActivity()).query(SymptomManagementInfo.class);
		if(selectedList != null){
			showSelected();
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_create_management: //创建症状
			
			String symptom	= mEditSymptom.getText().toString();
			if(BIStringUtil.isNotEmpty(symptom)){ //非空验证
				// Names of one to eight characters are sent. A nine-character name only shows the
				// length toast and leaves the keyboard open.
				if(symptom.length() > 8){
					BIToast.makeText(getActivity(),R.string.text_create_symptom_length_limit);
				} else {
					createSymptom(symptom);
					BITools.hideKeyboard(getActivity(), mEditSymptom);
				}
				
			}else{
				BIToast.makeText(getActivity(),R.string.text_create_symptom_null );
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * 添加选中的症状
	 * @param info
	 */
	private void addSelected(SymptomManagementInfo info){
		// With five selected, the item is added to make six; with six, the toast is shown and
		// nothing changes.
		int count	= selectedList.size();
		if(count < symptomCount){
			selectedList.add(info);
			showSelected();
			updateSympotom();
		}else{
			BIToast.makeText(getActivity(), R.string.text_create_symptom_count_limit);
		}
	}
	
	/**
	 * 显示选中的症状
	 */
	private void showSelected(){
		if(selectedList != null){
			
			// The first call binds an adapter over selectedList; later calls pass the same list to
			// updateListItem instead of rebinding.
			if(adapterSelect == null) {
				adapterSelect	= new CreateSymptomGridViewAdapter(CreateSymptomActivity.this, selectedList);
				mGridViewSelect.setAdapter(adapterSelect);
			} else {
				adapterSelect.updateListItem(selectedList);
			}
		}
	}
	
	/**
	 * Rebuilds the upper grid with a new adapter over getSymptomList, so selected items drop out
	 * of it. It does nothing while allSymptomList is null.
	 */
	private void updateSympotom(){
		if(allSymptomList != null){
			adapter	= new CreateSymptomGridViewAdapter(CreateSymptomActivity.this, getSymptomList());
			mGridView.setAdapter(adapter);
		}
	}
	
	/**
	 * 获取症状
	 */
	private void getSymptomInfo(){
		
		// Without a cached user, the login screen is opened and no fetch is made; this screen
		// stays open behind it.
		UserInfo userInfo	= CacheManager.getInstance().getUserInfo();
		if(userInfo == null){
			startActivity(new Intent(CreateSymptomActivity.this, LoginActivity.class));
		}else{
			showProgressDialog(true);
			RequestParams params	= new RequestParams();
			params.addBodyParameter("uid", userInfo.getUid());
			BIHttpRequest request	= new BIHttpRequest(getActivity());
			request.cannle();
			request.execute(HttpRequest.HttpMethod.POST, params, "http://app.example/index.php?s=/face/zhengzhuang/getZheng", PFApplication.isNetWork, false, new BIHttpResultsInfo() {
				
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
				public void getStatus(int result,CharSequence msg) {
					BIToast.makeText(getActivity(), msg);
				}
				
				@Override
				public void getResultNoData() {
					
				}
				
				@Override
				public void getResult(String result) {
					allSymptomList = new BIJsonResolve().resolveList(result, SymptomManagementInfo.class);
					updateSympotom();
				}

				@Override
				public void getError() {
					cancelProgressDialog();
				}
				
			});
		}
	}
	
	/**
	 * 创建症状
	 */
	private void createSymptom(String symptomName){
		
		UserInfo userInfo	= CacheManager.getInstance().getUserInfo();
		if(userInfo == null){
			startActivity(new Intent(CreateSymptomActivity.this, LoginActivity.class));
		}else{
			showProgressDialog(false);
			RequestParams params	= new RequestParams();
			params.addBodyParameter("name", symptomName);
			params.addBodyParameter("uid", userInfo.getUid());
			BIHttpRequest request	= new BIHttpRequest(CreateSymptomActivity.this);
			request.cannle();
			request.execute(HttpRequest.HttpMethod.POST, params, "http://app.example/index.php?s=/face/zhengzhuang/addZheng", PFApplication.isNetWork, false, new BIHttpResultsInfo() {
				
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
				public void getStatus(int result,CharSequence msg) {
					// Status 400 shows the "already exists" text; any other status shows the
					// server's message.
					if(result == 400){//症状存在
						BIToast.makeText(getActivity(), R.string.text_symptom_is_exist);
					}else{
						BIToast.makeText(getActivity(), msg);
					}
				}
				
				@Override
				public void getResultNoData() {
					
				}
				
				@Override
				public void getResult(String result) {
					// The new symptom is appended to the full list and selected directly if the
					// cap allows. Otherwise the upper grid is rebuilt so the new item shows there.
					SymptomManagementInfo info = new BIJsonResolve().resolveSingle(result, SymptomManagementInfo.class);
					if(info != null && allSymptomList != null){
						allSymptomList.add(info);
						if(selectedList.size() < symptomCount){
							addSelected(info);
						}else{
							updateSympotom();
						}
					}
				}

				@Override
				public void getError() {
					cancelProgressDialog();
				}
				
			});
		}
	}
	
	private void addSymptom(){
		
		UserInfo userInfo	= CacheManager.getInstance().getUserInfo();
		if(userInfo == null){
			startActivity(new Intent(CreateSymptomActivity.this, LoginActivity.class));
		}else{
			showProgressDialog(false);
			// Joins the selected IDs with commas: IDs 3, 7 and 9 give "3,7,9". With no selection,
			// the zid parameter is sent with nothing appended.
			StringBuffer sb = new StringBuffer();
			if(selectedList != null && selectedList.size() > 0) {
				sb.append(selectedList.get(0).getZid());
				
				int count	= selectedList.size();
				for(int i = 1;i < count;i ++) {
					sb.append("," + selectedList.get(i).getZid());
				}
			}
			RequestParams params	= new RequestParams();
			params.addBodyParameter("zid", sb.toString());
			params.addBodyParameter("uid", userInfo.getUid());
			
			BIHttpRequest request = new BIHttpRequest(this);
			request.cannle();
			request.execute(HttpRequest.HttpMethod.POST, params, "http://app.example/index.php?s=/face/zhengzhuang/addUserZheng", PFApplication.isNetWork, false, new BIHttpResultsInfo() {
				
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
				public void getStatus(int result,CharSequence msg) {
					BIToast.makeText(getActivity(), msg);
				}
				
				@Override
				public void getResultNoData() {
					// A reply without data clears the stored symptoms, so the next visit starts
					// with an empty selection.
					DBManager manager	= DBManager.getInstace(getActivity());
					manager.dropTable(SymptomManagementInfo.class);
					Intent intent		= new Intent();
					setResult(1000, intent);
					finish();
				}
				
				@Override
				public void getResult(String result) {
					List<SymptomManagementInfo> list	
						= new BIJsonResolve().resolveList(result, SymptomManagementInfo.class);
					// A parsed list replaces the table wholesale; if parsing yields null, the old
					// rows stay. In both cases the screen returns result code 1000.
					if(list != null){
						DBManager manager	= DBManager.getInstace(getActivity());
						manager.dropTable(SymptomManagementInfo.class);
						manager.insertOrUpdateList(list);
					}
					Intent intent	= new Intent();
					setResult(1000, intent);
					finish();
				}

				@Override
				public void getError() {
					cancelProgressDialog();
				}
			});
		}
		
	}
	
	/**
	 *  获取符合条件的症状
	 * @return
	 */
	private List<SymptomManagementInfo> getSymptomList(){
		// When nothing is selected, the returned list is allSymptomList itself rather than a
		// filtered copy.
		List<SymptomManagementInfo> list	= null;
		if(selectedList == null || selectedList.size() < 1){
			list	= allSymptomList;
		}else{
			list	= new ArrayList<SymptomManagementInfo>();
			for(SymptomManagementInfo info : allSymptomList){
				// A symptom is kept only when its zid differs from every selected zid. A single
				// match sets the flag to false and ends the inner loop.
				boolean notSelected	= false;
				for(SymptomManagementInfo selectedInfo : selectedList){
					if(info.getZid().equals(selectedInfo.getZid())){
						notSelected = false;
						break;
					}else{
						notSelected	= true;
					}
				}
				if(notSelected){
					list.add(info);
				}
			}
		}
		return list;
	}

	
	@Override
	protected void onDestroy() {
		// Empties and drops both adapters and both lists so that nothing held here outlives the
		// activity.
		super.onDestroy();
		if(adapter != null){
			adapter.clear();
			adapter = null;
		}
		if(adapterSelect != null){
			adapterSelect.clear();
			adapterSelect	= null;
		}
		if(selectedList != null){
			selectedList.clear();
			selectedList	= null;
		}
		if(allSymptomList != null){
			allSymptomList.clear();
			allSymptomList	= null;
		}
	}
}
