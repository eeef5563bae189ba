/*
 * Base for the app's FragmentActivity screens: it records the default display size in onCreate,
 * reports each resume and pause to MobclickAgent, and hands the subclass's activity to
 * PFApplication on every pause. It also adds slide transitions to startActivity and finish. One
 * spinner ProgressDialog is built lazily and shared by showProgressDialog and
 * cancelProgressDialog, and onDestroy dismisses it so it does not stay on screen. Subclasses must
 * implement getActivity, which both the dialog code and the pause hook use.
 */
package com.rennotia.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Display;

import com.rennotia.activity.PFApplication;
import com.umeng.analytics.MobclickAgent;

public abstract class BIBaseActivity extends FragmentActivity {
    /**
     * Display size in pixels, set only in onCreate, so it reads 0 if queried before that.
     */
    private float currentWidth = 0;
    private float currentHeight = 0;
    private ProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Display display = getWindowManager().getDefaultDisplay();
        currentWidth = display.getWidth();
        currentHeight = display.getHeight();
    }

    /**
     * Must return the activity used as the dialog's context and passed to PFApplication;
     * showProgressDialog does nothing when this returns null.
     */
    public abstract Activity getActivity();

    public float getCurrentWidth() {
        return currentWidth;
    }

    public float getCurrentHeight() {
        return currentHeight;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Runs on every pause, so the same activity is passed again each time the screen is
        // paused.
        PFApplication.getInstance().addActivity(getActivity());
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Applied right after starting, so the new screen slides in from the right while this one
        // slides out to the left.
        overridePendingTransition(R.anim.anim_in_from_right, R.anim.anim_out_to_left);
    }

    @Override
    public void finish() {
        super.finish();
        // 0 means no enter animation for the screen underneath; this one leaves to the right.
        overridePendingTransition(0, R.anim.anim_out_to_right);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelProgressDialog();
    }

    /**
     * touchOutside goes to setCancelable, so true lets the back key dismiss the dialog. The dialog
     * is built once and reused, and a call while it is already showing changes nothing, not even
     * the cancelable flag.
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
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }
}
