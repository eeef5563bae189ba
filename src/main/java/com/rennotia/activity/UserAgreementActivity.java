/*
 * Shows an agreement text read from a bundled asset under a title bar with a back button. onCreate
 * builds the views and then reads and decodes the whole file in one go.
 */
package com.rennotia.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.rennotia.view.BIBaseActivity;
import com.rennotia.view.BIBaseTitlebar;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.util.EncodingUtils;

public class UserAgreementActivity extends BIBaseActivity{
	private BIBaseTitlebar titlebar;
	private TextView mTextView;

	/**
	 * Hands the base class this activity as its context.
	 */
	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_useragreement);
		initUI();			
		// The dialog is opened and closed around a synchronous read. If an IOException occurs, it
		// is printed and the text view stays empty.
		try {
			showProgressDialog(false);			
			getUserAgreement();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			cancelProgressDialog();
		}
	}
	
	private void initUI(){
		titlebar = (BIBaseTitlebar) findViewById(R.id.id_titlebar);
		titlebar.setMiddleText(R.string.user_agreement);
		titlebar.setLeftBack();
		mTextView = (TextView) findViewById(R.id.user_agreement);
	}
	
	// Agreement text is stored as a GB2312-encoded asset
	private void getUserAgreement() throws IOException {			
		InputStream in = getResources().getAssets().open("xieyi.txt");      		
		// The buffer is sized by available() and filled with one read call before decoding.
		int lenght = in.available();
		byte[] buffer = new byte[lenght];
		in.read(buffer);
		in.close();
		String result =  EncodingUtils.getString(buffer, "GB2312");
		mTextView.setText(result);
	}
}
