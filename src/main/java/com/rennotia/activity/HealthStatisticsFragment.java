/*
 * Fetches the logged-in user's count history from a server endpoint and plots it as a line chart
 * with one series. Tapping a point shows its value in a toast. onCreateView sets up the chart and
 * starts the request through getNetInfo. The JSON callback passes a non-empty parsed list to
 * initLineChart, which styles the chart and then calls setData to build the labels and entries.
 * The request field is kept so that onDestroyView can call cannle on it.
 */
package com.rennotia.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.rennotia.entity.SpermImpulseStatisticalInfo;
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
 * 职责：精子冲击次数统计fragment
 *
 */
public class HealthStatisticsFragment extends BIBaseFragment implements OnChartValueSelectedListener {
	
	/**
	 * 图表ui
	 */
	private LineChart mChart;
	
	/**
	 * 图标布局
	 */
	private RelativeLayout mLayout;
	
	/**
	 * 网络请求对象
	 */
	private BIHttpRequest request = null;
	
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
		// The chart gets this fragment as its selection listener and a no-data text before any
		// data exists, so an empty or failed response leaves that text showing. The statistics
		// layout is hidden here, and nothing in this class shows it again.
		View view = inflater.inflate(R.layout.my_statistical, null, false);
		mChart = (LineChart)view.findViewById(R.id.chart);
		mChart.setOnChartValueSelectedListener(this);
		mChart.setNoDataText(getResources().getString(R.string.chart_nodata_text));
		mLayout = (RelativeLayout)view.findViewById(R.id.statisticalLayout);
		mLayout.setVisibility(View.GONE);
		getNetInfo();
		return view;
	}
		
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	/**
	 * 自定义方法：初始化图标统计信息
	 */
	private void getNetInfo() {
		// With no cached user, the login screen is opened and no request is sent; otherwise the
		// first page of up to 30 records is requested for that uid.
		UserInfo userinfo = CacheManager.getInstance().getUserInfo();
		if(userinfo == null) {
			startActivity(new Intent(getActivity(), LoginActivity.class));
		}else {	
			showProgressDialog(true);
			RequestParams params = new RequestParams();
			params.addBodyParameter("uid", userinfo.getUid());
			params.addBodyParameter("pagenum", "1");
			params.addBodyParameter("pagesize", "30");
			request = new BIHttpRequest(getActivity());
			request.cannle();
			request.execute(HttpRequest.HttpMethod.POST, params,
					"https://api.example/index.php?s=/face/zhengzhuang/getJingCount",
					PFApplication.isNetWork, false, new BIHttpResultsInfo() {
				
				// The progress dialog shown above is dismissed only in success and getError; the
				// other callbacks leave it as it is.
				@Override
				public void success() {
					cancelProgressDialog();
				}

				@Override
				public void getStatus(int status, CharSequence msg) {
				}

				@Override
				public void getResult(final String result) {			
					// Only a non-null, non-empty parsed list reaches the chart; otherwise the
					// chart keeps its no-data text.
					List<SpermImpulseStatisticalInfo> info = 
							new BIJsonResolve().
							resolveList(result, SpermImpulseStatisticalInfo.class);
					if(info != null && info.size() > 0) {
						initLineChart(info);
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
	 * @param spermImpulseStatisticalInfo
	 */
	private void initLineChart(final List<SpermImpulseStatisticalInfo> spermImpulseStatisticalInfo) {
		// Chart styling is applied first, then setData, then animateX, so the 1000 ms animation
		// plays over the newly set data.
		mChart.setUnit(getActivity().getResources().getString(R.string.chartYInfo));
		mChart.setDrawUnitsInChart(true);
		mChart.setStartAtZero(true);
		mChart.setDrawYValues(false);
		mChart.setDrawBorder(true);		
		mChart.setBorderPositions(
				new BarLineChartBase.BorderPosition[] { BarLineChartBase.BorderPosition.BOTTOM });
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
		yl.setPosition(YLabels.YLabelPosition.LEFT);
		setData(spermImpulseStatisticalInfo);
		mChart.animateX(1000);
	}
	
	/**
	 * 自定义方法：设置图表数据
	 * @param info
	 */
	private void setData(List<SpermImpulseStatisticalInfo> info) {
		xVals = new ArrayList<String>();
		yVals = new ArrayList<Entry>();	
		// Each non-null record adds one "MM/dd" label and one entry whose x index is its position
		// i in the response list. For counts 5, 0 and 3 the entries are (5, 0), (0, 1) and (3, 2).
		// Null records are skipped without adding a label.
		for (int i = 0; i < info.size(); i++) {
			SpermImpulseStatisticalInfo data = info.get(i);
			if(data != null) {
				String month = TimeUtil.timeFormat(data.getCreate_time(), "MM/dd");
				xVals.add(month);
				Entry entry = new Entry(data.getCount(), i);
				yVals.add(entry);
			}
		}
		// The single data set has no label. Its line, circles and fill all use the holo blue
		// colour, and the highlight colour is transparent while taps still reach onValueSelected.
		LineDataSet lineDataSet = new LineDataSet(yVals, null);
		lineDataSet.setColor(ColorTemplate.getHoloBlue());
		lineDataSet.setCircleColor(ColorTemplate.getHoloBlue());
		lineDataSet.setLineWidth(1f);
		lineDataSet.setCircleSize(4f);
		lineDataSet.setFillAlpha(65);
		lineDataSet.setFillColor(ColorTemplate.getHoloBlue());
		lineDataSet.setHighLightColor(Color.TRANSPARENT);
		ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
		dataSets.add(lineDataSet);
		LineData lineData = new LineData(xVals, dataSets);
		mChart.setData(lineData);
	}

	@Override
	public void onValueSelected(Entry e, int dataSetIndex) {
		// The value is cast to int, so 4.7 shows as "4", followed by the chart unit string in a
		// toast.
		if(e != null) {
			int value = (int) e.getVal();
			String ms = value + getActivity().getResources().getString(R.string.chartYInfo);
			BIToast.makeText(getActivity(), ms);
		}
	}

	@Override
	public void onNothingSelected() {
		
	}
	
	@Override
	public void onDestroyView() {
		// Calls cannle on the last request, if getNetInfo created one, when the view is torn down.
		super.onDestroyView();
		if(request != null) {
			request.cannle();
		}
	}
}
