/*
 * A centred dialog with a progress bar and a cancel button, sized by the same two-thirds rule.
 * Progress set before the first show() is kept in a field and applied when onCreate finds the bar.
 * The cancel button and Back both only call the cancel listener, so closing the dialog is up to
 * its owner.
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
import android.widget.TextView;

import com.selmetra.pdcalibrate.R;
import com.selmetra.pdcalibrate.util.ScreenUtils;

/**
 * 进度对话框
 */
public class ProgressDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private int width;
    private int height;
    private TextView tv_cancel_upgrade;
    private OnCancelUpgradeListener cancelUpgradeListener;
    private int progress;
    private boolean cancelable;
    private ProgressBar pb_update;

    public ProgressDialog(Context context) {
        super(context);
        this.context = context;
    }

    public ProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    public ProgressDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
        this.cancelable = cancelable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on the first show(). setProgress calls made before then are stored in `progress`
        // and shown here.
        View view = View.inflate(context, R.layout.dialog_progress, null);
        setContentView(view);
        initView(view);
        initData();
        setDialogSize();
    }

    private void initData() {
        // Click wiring for the cancel button happens here, after initView has found it.
        tv_cancel_upgrade.setOnClickListener(this);
    }

    private void initView(View view) {
        tv_cancel_upgrade = view.findViewById(R.id.tv_cancel_upgrade);
        pb_update = view.findViewById(R.id.pb_update);
        // Applies any progress stored before the bar existed; it is 0 if none was set.
        pb_update.setProgress(progress);
    }

    private void setDialogSize() {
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

    @Override
    public void onClick(View view) {
        // The listener is told, but the dialog is not dismissed here.
        if (view.getId() == R.id.tv_cancel_upgrade) {
            if (cancelUpgradeListener != null) {
                cancelUpgradeListener.onCancel();
            }
        }
    }

    /**
     * The bar is updated only once onCreate has found it. Before that, the value is kept in the
     * field, and onCreate shows it.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        if (pb_update != null) pb_update.setProgress(progress);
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
        // Only touches outside the dialog are affected. Back is handled in onKeyDown whatever this
        // is set to.
        this.cancelable = cancelable;
        setCanceledOnTouchOutside(cancelable);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and routed to the same listener as the cancel button, so Back alone
        // never closes the dialog.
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
