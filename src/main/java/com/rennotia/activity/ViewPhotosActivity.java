/*
 * Shows the images of a post, passed as the serializable "info" extra, in a ViewPager with one
 * ImageView per page. The pager opens on the "index" extra.
 */
package com.rennotia.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rennotia.entity.PostsImageInfo;
import com.rennotia.entity.PostsInfo;
import com.rennotia.view.BIBaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 查看帖子图片
 */
public class ViewPhotosActivity extends BIBaseActivity {

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_photos);
		PostsInfo info = (PostsInfo) getIntent().getSerializableExtra("info");
		// The "info" extra must be present. A null image list gives zero pages.
		final List<PostsImageInfo> list = info.getImages();

		ViewPager viewPager = (ViewPager) findViewById(R.id.view_photos_viewpager);
		viewPager.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return list == null ? 0 : list.size();
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// A new view is built for each page and removed in destroyItem; views are not
				// recycled.
				ImageView imageView = new ImageView(getActivity());
				ImageLoader.getInstance().displayImage(
						"http://forum.example" + list.get(position).getPath(), imageView);
				container.addView(imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Identity check, matching the view that instantiateItem returns.
				return view == object;
			}
		});
		// Defaults to the first image; ViewPager clamps an index outside the page range.
		viewPager.setCurrentItem(getIntent().getIntExtra("index", 0));
	}
}
