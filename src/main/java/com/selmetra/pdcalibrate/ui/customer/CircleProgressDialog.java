/*
 * A centred dialog that shows a circular progress indicator, sized to two thirds of the screen
 * width in portrait or two thirds of its height in landscape, with height wrapping the content.
 * Back does not close it: Back goes to a cancel listener, and closing is left to whoever holds the
 * dialog.
 */
package com.selmetra.pdcalibrate.ui.customer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.selmetra.pdcalibrate.R;
import com.selmetra.pdcalibrate.util.ScreenUtils;

/**
 * 圆形进度对话框
 */
public class CircleProgressDialog extends Dialog {

    private Context context;
    private int width;
    private int height;
    private boolean cancelable;
    private OnCancelUpgradeListener cancelUpgradeListener;
    private ProgressBar pb_iq;

    public CircleProgressDialog(Context context) {
        super(context);
        this.context = context;
    }

    public CircleProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    public CircleProgressDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
        this.cancelable = cancelable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dialog calls onCreate on the first show(), so the layout and window size are set then,
        // not in the constructor.
        View view = View.inflate(context, R.layout.dialog_circle_progress, null);
        setContentView(view);
        initView(view);
        initData();
        setDialogSize();
    }

    private void initView(View view) {
        pb_iq = view.findViewById(R.id.pb_iq);
    }

    private void initData() {
    }

    private void setDialogSize() {
        // Landscape uses two thirds of the height, which on a 1920x1080 screen is 720 px, the same
        // as two thirds of the width in portrait on 1080x1920. The dialog keeps one width in both
        // orientations.
        int screenWidth = ScreenUtils.getScreenWidth(context) * 2 / 3;
        int screenHeight = ScreenUtils.getScreenHeight(context) * 2 / 3;
        if (ScreenUtils.isLandscaple(context)) {
            setLayoutSize(screenHeight, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            setLayoutSize(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        setGravity(Gravity.CENTER);
        setBackgroundDrawableResource(R.drawable.dialog_save_data_back);
    }

    public void setCancelUpgradeListener(OnCancelUpgradeListener cancelUpgradeListener) {
        this.cancelUpgradeListener = cancelUpgradeListener;
    }

    public void setLayoutSize(int width, int height) {
        this.width = width;
        this.height = height;
        getWindow().setLayout(width, height);
    }

    public void setGravity(int gravity) {
        getWindow().setGravity(gravity);
    }

    public void setBackgroundDrawableResource(int backId) {
        getWindow().setBackgroundDrawableResource(backId);
    }

    @Override
    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        setCanceledOnTouchOutside(cancelable);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes Back without calling the superclass, so the dialog stays open
        // and only the listener is told.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (cancelUpgradeListener != null) {
                cancelUpgradeListener.onCancel();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    public interface OnCancelUpgradeListener {
        void onCancel();
    }
}
