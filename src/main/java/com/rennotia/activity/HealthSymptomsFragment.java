/*
 * Fetches the logged-in user's symptom score histories and plots one symptom at a time as a line
 * chart, with left and right arrows that step between symptoms. getNetInfo posts the request, and
 * the JSON callback stores the parsed list in evaluationInfo, resets listIndex to 0 and calls
 * initLineChart. initLineChart reads the symptom at listIndex, shows its name, styles the chart
 * and calls setData. onClick moves listIndex by one and makes the same call. The request field is
 * kept so that onDestroyView can call cannle on it.
 */
package com.rennotia.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennotia.entity.SymptomsEvaluationInfo;
import com.rennotia.entity.SymptomsEvaluationItemInfo;
import com.rennotia.entity.UserInfo;
import com.rennotia.http.BIHttpRequest;
import com.rennotia.interfaces.BIHttpResultsInfo;
import com.rennotia.util.BIJsonResolve;
import com.rennotia.util.BIToast;
import com.rennotia.util.CacheManager;
import com.rennotia.util.TimeUtil;
import com.rennotia.view.BIBaseFragment;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.XLabels;
import com.github.mikephil.charting.utils.YLabels;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 职责：我的症状fragment
 *
 */
public class HealthSymptomsFragment extends BIBaseFragment implements View.OnClickListener, OnChartValueSelectedListener {

	/**
	 * 图表ui
	 */
	private LineChart mChart;
	
	/**
	 * 切换症状左箭头
	 */
	private RelativeLayout mImageLeft;
	
	/**
	 * 切换症状右箭头
	 */
	private RelativeLayout mImageRight;
	
	/**
	 * 当前症状显示ui
	 */
	private TextView mTextView;
	
	/**
	 * 信息布局ui
	 */
	private RelativeLayout mLayoutChooes;
	
	/**
	 * 网络请求对象
	 */
	private BIHttpRequest request = null;
	
	/**
	 * 症状对象
	 */
	private List<SymptomsEvaluationInfo> evaluationInfo = null;
	
	/**
	 * 症状对象数组下标
	 */
	private int listIndex = 0;
	
	/**
	 * x轴数据容器
	 */
	private ArrayList<String> xVals = null;
	
	/**
	 * y轴数据容器
	 */
	private ArrayList<Entry> yVals = null;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Both arrow layouts use this fragment as their click listener, and the chart uses it as
		// its selection listener, so all three routes end in the methods below.
		View view = inflater.inflate(R.layout.my_statistical, null, false);
		mChart = (LineChart)view.findViewById(R.id.chart);
		mChart.setOnChartValueSelectedListener(this);
		mChart.setNoDataText(getResources().getString(R.string.chart_nodata_text));
		mImageLeft = (RelativeLayout)view.findViewById(R.id.leftImage);
		mImageRight = (RelativeLayout)view.findViewById(R.id.rightImage);
		mTextView = (TextView)view.findViewById(R.id.editText);
		mLayoutChooes = (RelativeLayout)view.findViewById(R.id.statisticalLayout);
		mImageLeft.setOnClickListener(this);
		mImageRight.setOnClickListener(this);
		getNetInfo();
		return view;
	}

	/**
	 * 自定义方法：初始化图标统计信息
	 */
	private void getNetInfo() {
		// With no cached user, the login screen is opened and no request is sent; otherwise a
		// request is sent for that uid with size set to 30.
		UserInfo userinfo = CacheManager.getInstance().getUserInfo();
		if(userinfo == null) {
			startActivity(new Intent(getActivity(), LoginActivity.class));
		}else {
			showProgressDialog(true);
			RequestParams params = new RequestParams();
			params.addBodyParameter("uid", userinfo.getUid());
			params.addBodyParameter("size", "30");
			request = new BIHttpRequest(getActivity());
			request.cannle();
			request.execute(HttpRequest.HttpMethod.POST, params,
					"https://api.example/index.php?s=/face/zhengzhuang/getScore",
					PFApplication.isNetWork, false, new BIHttpResultsInfo() {

				@Override
				public void success() {
					cancelProgressDialog();
				}

				@Override
				public void getStatus(int status, CharSequence msg) {
					BIToast.makeText(getActivity(), msg);
				}

				@Override
				public void getResult(String result) {
					// A non-empty list restarts navigation at the first symptom and shows the
					// chooser layout. A null or empty list hides that layout and leaves the chart
					// as it was.
					evaluationInfo = new BIJsonResolve().
							resolveList(result, SymptomsEvaluationInfo.class);
					if(evaluationInfo != null && evaluationInfo.size() > 0) {
						listIndex = 0;
						initLineChart();
						mLayoutChooes.setVisibility(View.VISIBLE);
					}else {
						mLayoutChooes.setVisibility(View.GONE);
					}
				}

				@Override
				public void start() {
				}

				@Override
				public void getError() {
					cancelProgressDialog();
				}

				@Override
				public void getResultNoData() {
				}

				@Override
				public void jSONException() {
				}
			});
		}
	}
		
	/**
	 * 自定义方法：初始化图表
	 */
	private void initLineChart() {
		// listIndex must stay inside evaluationInfo. getResult sets it to 0 only for a non-empty
		// list, and onClick keeps it between 0 and size - 1, so this get stays in range.
		if(evaluationInfo != null) {
			SymptomsEvaluationInfo evaluation = evaluationInfo.get(listIndex);
			if(evaluation != null) {
				// The arrows are made visible on each redraw; a null symptom leaves them, the name
				// and the chart unchanged.
				mImageLeft.setVisibility(View.VISIBLE);
				mImageRight.setVisibility(View.VISIBLE);
				String evaluationName = evaluation.getName();
				List<SymptomsEvaluationItemInfo> evaluationItemInfo = evaluation.getDatas();
				// The size check is always true for a non-null list, so an empty item list still
				// sets the name and gives the chart empty data.
				if(evaluationItemInfo != null && evaluationItemInfo.size() >=0) {
					mTextView.setText(evaluationName);
					mChart.setUnit(getActivity().getResources().getString(R.string.degreeInfo));
					mChart.setDrawUnitsInChart(true);
					mChart.setStartAtZero(true);
					mChart.setDrawYValues(false);
					mChart.setDrawBorder(true);
					mChart.setBorderPositions(new BarLineChartBase.BorderPosition[] { BarLineChartBase.BorderPosition.BOTTOM });
					mChart.setDescription("");
					mChart.setHighlightEnabled(true);
					mChart.setTouchEnabled(true);
					mChart.setDragEnabled(true);
					mChart.setScaleEnabled(true);
					mChart.setDrawGridBackground(false);
					mChart.setDrawVerticalGrid(false);
					mChart.setDrawHorizontalGrid(false);
					mChart.setPinchZoom(true);
					mChart.setBackgroundColor(Color.TRANSPARENT);
					mChart.setBackgroundResource(0);
					XLabels xl= mChart.getXLabels();
					xl.setPosition(XLabels.XLabelPosition.BOTTOM);
					xl.setCenterXLabelText(false);
					xl.setSpaceBetweenLabels(2);
					YLabels yl = mChart.getYLabels();
					yl.setLabelCount(7);
					yl.setPosition(YLabels.YLabelPosition.LEFT);;
					// Styling comes first, setData next and animateX last, so the 1000 ms
					// animation runs over the data of the newly chosen symptom.
					setData(evaluationItemInfo);
					mChart.animateX(1000);
				}				
			}
		}
	}
	
	/**
	 * 自定义方法：设置图表数据
	 * @param info
	 */
	private void setData(List<SymptomsEvaluationItemInfo> info) {
		xVals = new ArrayList<String>();
		yVals = new ArrayList<Entry>();
		// Each non-null item adds an "MM/dd" label and an entry whose x index is its list position
		// i. Scores 2, 4 and 1 give entries (2, 0), (4, 1) and (1, 2). xVals and yVals are
		// replaced rather than added to, so switching symptoms never mixes points from two
		// symptoms.
		for (int i = 0; i < info.size(); i++) {
			SymptomsEvaluationItemInfo data = info.get(i);
			if(data != null) {
				String month = TimeUtil.timeFormat(data.getCreate_time(), "MM/dd");
				xVals.add(month);
				Entry entry = new Entry(data.getScore(), i);
				yVals.add(entry);
			}
		}
		LineDataSet lineDataSet = new LineDataSet(yVals, null);
		lineDataSet.setColor(ColorTemplate.getHoloBlue());
		lineDataSet.setCircleColor(ColorTemplate.getHoloBlue());
		lineDataSet.setLineWidth(1f);
		lineDataSet.setCircleSize(4f);
		// This is the same unlabeled holo blue series as the statistics chart, but with fill alpha
		// 85 and a transparent highlight colour.
		lineDataSet.setFillAlpha(85);
		lineDataSet.setFillColor(ColorTemplate.getHoloBlue());
		lineDataSet.setHighLightColor(Color.TRANSPARENT);
		ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
		dataSets.add(lineDataSet);
		LineData lineData = new LineData(xVals, dataSets);
		mChart.setData(lineData);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftImage:
			// With 3 symptoms, left at index 0 toasts evaluation_small and right at index 2 toasts
			// evaluation_big; otherwise the index moves by one and the chart is redrawn. Taps
			// before any data has loaded do nothing.
			if(evaluationInfo != null && evaluationInfo.size() > 0){
				if(listIndex > 0) {
					listIndex = listIndex - 1;
					initLineChart();
				}else {
					BIToast.makeText(getActivity(), R.string.evaluation_small);
				}
			}
			break;
		case R.id.rightImage:
			if(evaluationInfo != null && evaluationInfo.size() > 0){
				if(listIndex < (evaluationInfo.size() - 1)) {
					listIndex = listIndex + 1;
					initLineChart();
				}else {
					BIToast.makeText(getActivity(), R.string.evaluation_big);
				}
			}
			break;
		}
	}
	
	@Override
	public void onValueSelected(Entry e, int dataSetIndex) {
		if(e != null) {
			// The score is cast to int and followed by the degree unit string, so 2.9 shows as "2"
			// plus that unit.
			int value = (int) e.getVal();
			String ms = value + getActivity().getResources().getString(R.string.degreeInfo);
			BIToast.makeText(getActivity(), ms);
		}
	}

	@Override
	public void onNothingSelected() {
		
	}
	
	@Override
	public void onDestroyView() {
		// Calls cannle on the last request, if one was created, when the view is torn down.
		super.onDestroyView();
		if(request != null) {
			request.cannle();
		}
	}
}
