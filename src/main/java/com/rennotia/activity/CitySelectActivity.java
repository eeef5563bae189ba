/*
 * Lists the names from a fixed string array resource and returns the tapped one to the caller. A
 * tap puts the name under the extra cityName, sets result code 1000 and finishes the screen.
 */
package com.rennotia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.rennotia.adapter.CitySelectAdapter;
import com.rennotia.view.BIBaseActivity;
import com.rennotia.view.BIBaseTitlebar;

import java.util.ArrayList;

/**
 * @ClassName: CitySelectActivity
 * @Description: 城市选择
 */
public class CitySelectActivity extends BIBaseActivity {

	private BIBaseTitlebar titlebar;

	private ListView mListView;

	@Override
	public Activity getActivity() {
		return CitySelectActivity.this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_select_activity);
		initUI();

		// The names come only from this resource array, so no request is made and the rows keep
		// the array's order.
		String[] cityName = getResources().getStringArray(
				R.array.hengyang_jiangshan);
		ArrayList<String> mList = new ArrayList<String>();
		for (String str : cityName) {
			mList.add(str);
		}

		mListView.setAdapter(new CitySelectAdapter(getActivity(), mList));
	}

	private void initUI() {
		titlebar = (BIBaseTitlebar) findViewById(R.id.city_titlebar);
		titlebar.setLeftBack();
		titlebar.setMiddleText(R.string.titlebar_text_city_select);

		View view = findViewById(R.id.city_layout_list);

		mListView = (ListView) view
				.findViewById(R.id.pull_to_refresh_shop_goods_list);

		mListView.setDivider(getResources().getDrawable(R.color.line_light));
		mListView.setDividerHeight(1);
		mListView.setLayoutAnimation(null);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter's item is cast to String. A null item does nothing, so the screen
				// stays open with no result set.
				String city = (String) parent.getAdapter().getItem(position);
				if (city != null) {
					Intent intent = new Intent();
					intent.putExtra("cityName", city);
					// Callers read cityName only when they check for result code 1000, not
					// RESULT_OK.
					setResult(1000, intent);
					finish();
				}
			}
		});
	}
}
