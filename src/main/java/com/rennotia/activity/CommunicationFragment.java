/*
 * Shows a grid of forum sections loaded by GET, and opens a section's post list or a hall screen
 * on tap. onResume fetches the sections while no adapter exists or it is empty, and the title
 * bar's refresh button fetches them again on demand. Both paths show a progress dialog that
 * success or getError dismisses. getNetInfo reuses one request object for the fragment and calls
 * its cannle method before each execute. A parsed list gets a brand-new adapter, so each load
 * rebuilds the grid.
 */
package com.rennotia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.rennotia.adapter.CommunicationAdapter;
import com.rennotia.entity.CommunicationInfo;
import com.rennotia.http.BIHttpRequest;
import com.rennotia.interfaces.BIHttpResultsInfo;
import com.rennotia.util.BIJsonResolve;
import com.rennotia.util.BIStringUtil;
import com.rennotia.view.BIBaseFragment;
import com.rennotia.view.BIBaseTitlebar;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

/**
 * @ClassName: CommunicationFragment
 * @Description: 交流类
 * 
 */
public class CommunicationFragment extends BIBaseFragment implements
		AdapterView.OnItemClickListener {

	private GridView mGridView;

	private BIBaseTitlebar titlebar = null;

	private BIHttpRequest request = null;

	private CommunicationAdapter adapter = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_communication_main, container, false);

		titlebar = (BIBaseTitlebar) view.findViewById(R.id.titlebar);
		titlebar.setMiddleText(R.string.nav_text_communication);
		titlebar.setRightLLayoutBackgroundOnClickListener(R.drawable.title_refresh,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showProgressDialog(true);
						getNetInfo();
					}
				});

		mGridView = (GridView) view.findViewById(R.id.gridview);
		mGridView.setOnItemClickListener(this);

		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		CommunicationInfo info = (CommunicationInfo) parent.getAdapter()
				.getItem(position);
		if (info != null) {
			// An item with a non-empty id opens the post list with that id and title. An item
			// without an id opens the hall screen instead.
			if (BIStringUtil.isNotEmpty(info.id)) {
				Intent intent = new Intent(getActivity(),
						PostsListActivity.class);
				intent.putExtra("title", info.title);
				intent.putExtra("id", info.id);
				startActivity(intent);
			} else {
				startActivity(new Intent(getActivity(), HallActivity.class));
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// On return to the fragment it refetches only while the grid is empty, so loaded sections
		// are not requested again on every resume.
		if (adapter == null || adapter.getCount() < 1) {
			showProgressDialog(true);
			getNetInfo();
		}
	}

	/**
	 * @Title: getNetInfo
	 * @Description: 加载网络数据
	 */
	private void getNetInfo() {
		// The request object is created once, on first use, and the same object then serves every
		// refresh.
		if (request == null) {
			request = new BIHttpRequest(getActivity());
		}
		request.cannle();
		request.execute(HttpRequest.HttpMethod.GET, null,
				"http://app.example/index.php?s=/forum/index/indexApi",
				PFApplication.isNetWork, false, new BIHttpResultsInfo() {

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

					}

					@Override
					public void getResultNoData() {
					}

					@Override
					public void getResult(String resultString) {
						List<CommunicationInfo> mList = new BIJsonResolve()
								.resolveList(resultString,
										CommunicationInfo.class);
						// A null parse result leaves the previous adapter and grid as they are.
						// Otherwise a new adapter, given getCurrentWidth cast to int, replaces it.
						if (mList != null) {
							adapter = new CommunicationAdapter(getActivity(), mList,(int) getCurrentWidth());
							mGridView.setAdapter(adapter);
						}
					}

					@Override
					public void getError() {
						cancelProgressDialog();
					}
				});
	}
}
