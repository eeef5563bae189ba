/*
 * Fragment counterpart of the base activity: it reads the host's default display size on attach
 * and reports resume and pause to MobclickAgent through the host activity. Its startActivity uses
 * the slide-in-from-right transition. It keeps its own lazily built spinner ProgressDialog,
 * separate from any dialog the host shows, and dismisses it in onDestroyView so the dialog goes
 * away with the fragment's views.
 */
package com.rennotia.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.umeng.analytics.MobclickAgent;

public class BIBaseFragment extends Fragment {
    private float currentWidth = 0;
    private float currentHeight = 0;
    private ProgressDialog progressDialog = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Size is read again on each attach and kept until the next one.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        currentWidth = display.getWidth();
        currentHeight = display.getHeight();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public float getCurrentWidth() {
        return currentWidth;
    }

    public float getCurrentHeight() {
        return currentHeight;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes the host activity because the analytics calls need a Context and a Fragment is
        // not one.
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(getActivity());
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // The transition is set on the host activity, which owns the window animations.
        getActivity().overridePendingTransition(R.anim.anim_in_from_right, R.anim.anim_out_to_left);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissing here, with the view, ties the dialog's life to the fragment's UI rather than
        // to the fragment object.
        cancelProgressDialog();
    }

    /**
     * Returns early when detached, builds the dialog once against the host activity, and shows it
     * again only if it is hidden; touchOutside is passed to setCancelable.
     */
    public void showProgressDialog(boolean touchOutside) {
        if (getActivity() == null) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getResources().getString(R.string.msg_load_progress_dialog));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
            progressDialog.setCancelable(touchOutside);
        } else {
            if (!progressDialog.isShowing()) {
                progressDialog.show();
                progressDialog.setCancelable(touchOutside);
            }
        }
    }

    public void cancelProgressDialog() {
        // The null check covers calls made before showProgressDialog ever ran; the instance is
        // kept for reuse.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
