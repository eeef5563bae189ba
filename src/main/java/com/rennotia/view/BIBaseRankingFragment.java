/*
 * Builds a ranking screen: onCreateView inflates a layout holding a ListView, removes its dividers
 * and layout animation, sets a custom selector and this fragment as click listener, then adds a
 * header row with a fixed label. Subclasses reach the list and the header text through the getters
 * to fill and relabel them.
 */
package com.rennotia.view;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

public class BIBaseRankingFragment extends BIBaseFragment implements AdapterView.OnItemClickListener {

    private ListView mListView = null;
    private TextView mTextView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the container's layout params are not applied to the root
        // view.
        View view = inflater.inflate(R.layout.bi_fragment_base_ranking, null, false);

        mListView = (ListView) view.findViewById(R.id.fragment_base_ranking_listview);
        // 使listview分割线的高度为0
        mListView.setDividerHeight(0);
        final Drawable drawable = getResources().getDrawable(R.drawable.pf_listview_5);
        mListView.setSelector(drawable);
        // item动画效果取消
        mListView.setLayoutAnimation(null);
        mListView.setOnItemClickListener(this);

        // 设置listview的header
        setListViewHeader();

        return view;
    }

    private void setListViewHeader() {
        final View headView = LayoutInflater.from(getActivity()).inflate(R.layout.pf_listview_item_header, null, false);
        mTextView = (TextView) headView.findViewById(R.id.base_ranking_item_textview);
        mTextView.setText(R.string.pf_label_jinrixiangniming);
        // Added before this class sets any adapter. As a header it takes list position 0, so
        // positions passed to onItemClick are offset by one.
        mListView.addHeaderView(headView);
    }

    public ListView getListView() {
        return mListView;
    }

    public TextView getTextView() {
        return mTextView;
    }

    /**
     * Left empty, so row clicks do nothing unless a subclass overrides this.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
