/*
 * Holds how one menu button looks; setters that take a resource id resolve it at once through the
 * stored context, and the package-private getters hand the values to the row layout that builds
 * the button.
 */
package com.rennotia.view.swipemenulistivew;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

/**
 * One button of a row's swipe menu: width in px, a background, an icon and/or a title.
 */
public class SwipeMenuItem {
	private Context mContext;
	/**
	 * Defaults to 0, which makes the button and its share of the menu zero wide until setWidth is
	 * called.
	 */
	private int mWidth;
	private Drawable mBackground;
	private Drawable mIcon;
	private String mTitle;
	private int mTitleColor = Color.WHITE;
	private int mTitleSize = 16;

	public SwipeMenuItem(Context context) {
		mContext = context;
	}

	public void setWidth(int width) {
		mWidth = width;
	}

	public void setBackground(int resId) {
		mBackground = mContext.getResources().getDrawable(resId);
	}

	public void setBackground(Drawable background) {
		mBackground = background;
	}

	public void setIcon(int resId) {
		mIcon = mContext.getResources().getDrawable(resId);
	}

	public void setTitle(int resId) {
		mTitle = mContext.getString(resId);
	}

	/** A colour such as "#FCFCFC". */
	public void setTitleColor(String color) {
		// Color.parseColor throws IllegalArgumentException for a string it cannot read, leaving
		// the old colour.
		mTitleColor = Color.parseColor(color);
	}

	/** In sp. */
	public void setTitleSize(int size) {
		mTitleSize = size;
	}

	int getWidth() {
		return mWidth;
	}

	Drawable getBackground() {
		return mBackground;
	}

	Drawable getIcon() {
		return mIcon;
	}

	String getTitle() {
		return mTitle;
	}

	int getTitleColor() {
		return mTitleColor;
	}

	int getTitleSize() {
		return mTitleSize;
	}
}
