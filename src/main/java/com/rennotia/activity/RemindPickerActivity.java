/*
 * Shows a list of reminder choices and marks the tapped row through the adapter. The tapped
 * position is recorded as the activity result under "key_data" with RESULT_OK. The screen closes
 * only when the title bar's right area is tapped, so the caller receives the last tapped position.
 */
package com.rennotia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.rennotia.adapter.AlarmRemindAdapter;
import com.rennotia.view.BIBaseActivity;
import com.rennotia.view.BIBaseTitlebar;

public class RemindPickerActivity extends BIBaseActivity {

	private BIBaseTitlebar titlebar;

	private ListView lv_remind;

	private AlarmRemindAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remind_picker);
		initUI();
	}

	private void initUI() {
		setViews();
		setListeners();
	}

	private void setListeners() {

		lv_remind.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap does not close the screen; each tap overwrites the pending result with the
				// new position.
				mAdapter.updateStatus(position);
				
				Intent intent = new Intent();
				intent.putExtra("key_data", position);
				setResult(RESULT_OK, intent);
			}
		});

		// Simulates a tap on row 0 after the listener is attached, so the first row is marked and
		// a result of 0 is already set if the user confirms without choosing.
		lv_remind.performItemClick(mAdapter.getView(0, null, null), 0, 0);
		
		titlebar.getRightLayout().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void setViews() {
		titlebar = (BIBaseTitlebar) findViewById(R.id.activity_remind_picker_title);
		titlebar.getMiddleText().setText(R.string.alarm_remind_title);
		titlebar.getRightText().setText(R.string.bkl_title_right);
		
		lv_remind = (ListView) findViewById(R.id.activity_remind_picker_listview);
		mAdapter = new AlarmRemindAdapter(this);
		lv_remind.setAdapter(mAdapter);
	}

	@Override
	public Activity getActivity() {
		return this;
	}
}
