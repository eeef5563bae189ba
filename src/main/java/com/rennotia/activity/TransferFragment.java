/*
 * Builds a screen with a banner gallery over a list of categories, both filled from two GET
 * requests. onResume (and the title bar's refresh button) starts getBannerInfo and getNetInfo
 * whenever the matching adapter has not been built yet. Each request's getResult parses JSON into
 * a list, stores it in a field and sets an adapter. Gallery selection redraws the dot row from
 * mData. A list tap reads typeList by position to choose which activity to open.
 */
package com.rennotia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.rennotia.adapter.TransferGalleryAdapter;
import com.rennotia.adapter.TransferListViewAdapter;
import com.rennotia.entity.ImageInfo;
import com.rennotia.entity.TransferTypeInfo;
import com.rennotia.http.BIHttpRequest;
import com.rennotia.interfaces.BIHttpResultsInfo;
import com.rennotia.util.BIJsonResolve;
import com.rennotia.view.BIBaseFragment;
import com.rennotia.view.BIBaseTitlebar;
import com.rennotia.view.BIGallery;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

public class TransferFragment extends BIBaseFragment implements AdapterView.OnItemClickListener {

	private BIBaseTitlebar titlebar = null;
	private BIGallery mGallery;
	private TransferGalleryAdapter mGalleryAdapter;
	private LinearLayout mLayoutDot;
	private RelativeLayout mLayoutGallery;
	/**
	 * Written by the banner callback and read by setDotImage, so the dot count always follows the
	 * last parsed banner list.
	 */
	private List<ImageInfo> mData = null;
	private ListView mListView;	
	private TransferListViewAdapter adapter = null;
	/**
	 * Indexed directly by the clicked list position in onItemClick, so it must stay in the same
	 * order as the list adapter's data.
	 */
	private List<TransferTypeInfo> typeList = null;
	/**
	 * Kept between calls so a repeated fetch can cancel the request already in flight before
	 * reusing the same object.
	 */
	private BIHttpRequest requestBanner = null;
    private BIHttpRequest requestInfo = null;
    
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View view = inflater.inflate(R.layout.fragment_transfer, container, false);
    	titlebar = (BIBaseTitlebar) view.findViewById(R.id.id_titlebar);
    	titlebar.setMiddleText(R.string.fragment_transfer_title);
    	titlebar.setRightLLayoutBackgroundOnClickListener(R.drawable.refurbishment, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mGalleryAdapter == null || mGalleryAdapter.getCount() < 0) {
					getBannerInfo();
				}
				if (adapter == null || adapter.getCount() < 0) {
					getNetInfo();
				}
			}
    	});    	
    	mGallery = (BIGallery) view.findViewById(R.id.gallery);
    	mLayoutGallery = (RelativeLayout)view.findViewById(R.id.gallery_parent);
    	Display display = getActivity().getWindowManager().getDefaultDisplay();
		// The banner takes 3/11 of the screen height, with integer division. For example, 1920 px
		// gives 5760 / 11 = 523 px.
		int height = display.getHeight() * 3 / 11;
		LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(display.getWidth(), height);
    	mListView = (ListView) view.findViewById(R.id.linearlayout_listview).findViewById(R.id.listview);
		mListView.setDividerHeight(0);
		mListView.setSelector(getResources().getDrawable(R.drawable.line_listview_click));
		mListView.setOnItemClickListener(this);
		mListView.setLayoutAnimation(null);
		mLayoutGallery.setLayoutParams(imageLayoutParams);
		mLayoutDot = (LinearLayout)view.findViewById(R.id.layout_dot);	
		// Each time the gallery settles on an item, the dot row is rebuilt so the matching dot is
		// highlighted.
		mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				setDotImage(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		return view;
    }
    
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);

    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	// The adapter is only assigned when a parsed list is non-empty. So a first resume, or one
    	// after a failed or empty response, triggers a new fetch.
    	if (mGalleryAdapter == null || mGalleryAdapter.getCount() < 0) {
			getBannerInfo();
		}
		if (adapter == null || adapter.getCount() < 0) {
			getNetInfo();
		}   
    }
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		TransferTypeInfo typeInfo = typeList.get(position);
		System.out.println("id---------->" + typeInfo.getId());
		// Ids other than 48, 49 and 51 open nothing. Id 51 sends no "flag" extra, unlike the other
		// two.
		if(typeInfo != null){
			if(typeInfo.getId()== 48){ //运动健身
			Intent intent = new Intent(getActivity(), SportsAndFitnessActivity.class);
			intent.putExtra("info", typeInfo);
			intent.putExtra("flag", "sports");
			startActivity(intent);
			}else if(typeInfo.getId() == 49){ //食补营养
				Intent intent = new Intent(getActivity(), FoodNutritionActivity.class);
				intent.putExtra("info", typeInfo);
				intent.putExtra("flag", "food_supplements");
				startActivity(intent);
				}else if(typeInfo.getId() == 51){ //同学会
					Intent intent = new Intent(getActivity(), SchoolActivity.class);
					intent.putExtra("info", typeInfo);
					startActivity(intent);
					}
		}
	}
	
	private void getBannerInfo() {
		if (requestBanner == null) {
    		requestBanner = new BIHttpRequest(getActivity());
    	} else {
    		requestBanner.cannle();
    	}
		requestBanner.execute(HttpRequest.HttpMethod.GET, null, "http://api.example/index.php?s=/blog/article/image", PFApplication.isNetWork, false,
				new BIHttpResultsInfo() {
			
			@Override
			public void success() {
				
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
			public void getResult(String result) {
				// An empty or unparsable result leaves the gallery's visibility and the old
				// adapter unchanged. The gallery is shown only when the new list has at least one
				// image, and the first dot starts highlighted.
				mData = new BIJsonResolve().resolveList(result, ImageInfo.class);
				if (null != mData && mData.size() > 0) {
					mLayoutGallery.setVisibility(View.VISIBLE);
					mGalleryAdapter = new TransferGalleryAdapter(getActivity(), mData, null);
					mGallery.setAdapter(mGalleryAdapter);					
					setDotImage(0);
				}
			}
			
			@Override
			public void getError() {
				// On a network error the whole banner area is collapsed, so the list moves up to
				// fill the space.
				mLayoutGallery.setVisibility(View.GONE);
			}
		});
	}
    private void getNetInfo() {
    	if (requestInfo == null) {
    		requestInfo = new BIHttpRequest(getActivity());
    	} else {
    		requestInfo.cannle();
    	}  	
    	// The dialog opened here is closed in both success and getError. getResult itself does not
    	// close it.
    	showProgressDialog(true);    	
    	requestInfo.execute(HttpRequest.HttpMethod.GET, null, "http://api.example/index.php?s=/blog/index/getCate", PFApplication.isNetWork, false,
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
    			
    		}
    		
    		@Override
    		public void getResultNoData() {
    			
    		}
    		
    		@Override
    		public void getResult(String result) {
    			// typeList is replaced even when parsing yields null or an empty list. In that
    			// case the list view keeps any earlier adapter, whose data may then no longer
    			// match typeList.
    			typeList = new BIJsonResolve().resolveList(result, TransferTypeInfo.class);
    			if (null != typeList && typeList.size() > 0) {
    				adapter = new TransferListViewAdapter(getActivity(), typeList, null);
    				mListView.setAdapter(adapter);
    			}
    		}
    		
    		@Override
    		public void getError() {
    			cancelProgressDialog();
    		}
    	});
    }

	@Override
	public void onPause() {
		super.onPause();
	}
	
	// One indicator dot per banner image, the selected one highlighted
	private void setDotImage(int selectPosition) {
        if (null != mData) {
            // All old dots are removed first, so repeated calls never stack extra dots.
            mLayoutDot.removeAllViews();
            for (int i = 0; i < mData.size(); i++) {
                final int width = 14;
                final int height = 14;
                ImageView dot = new ImageView(getActivity());
                // Size and margin are raw pixel values, not density-scaled. Each dot is 14×14 px
                // with 10 px spacing on its left.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
                params.gravity = Gravity.CENTER_VERTICAL;
                params.leftMargin = 10;
                dot.setLayoutParams(params);
                // With three images and selectPosition 1, the row reads off, on, off.
                if (i == selectPosition) {
                    dot.setImageResource(R.drawable.reading_page_on);
                } else {
                    dot.setImageResource(R.drawable.reading_page_off);
                }
                mLayoutDot.addView(dot);
            }
        }
    }
}
