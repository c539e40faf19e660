/*
 * A centred confirm dialog with a title, a message and two buttons whose texts can be set. Setters
 * may be called before or after the first show(): before it, values wait in fields that initData
 * applies when onCreate builds the views; after it, they update the views directly. Either button
 * calls its listener, if set, and then dismisses the dialog. Its size follows the same two-thirds
 * rule as the other dialogs here.
 */
package com.selmetra.pdcalibrate.ui.customer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selmetra.pdcalibrate.R;
import com.selmetra.pdcalibrate.util.ScreenUtils;

/**
 * 确认对话框
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private int width;
    private int height;
    private TextView tv_cancel;
    private TextView tv_confirm;
    private String message;
    private String buttonConfirmText;
    private String buttonCancelText;
    private String title;
    private TextView tv_message;
    private TextView tv_title;
    private boolean cancelable;
    private OnConfirmClickListener confirmClickListener;
    private OnCancelClickListener cancelClickListener;

    public ConfirmDialog(Context context) {
        super(context);
        this.context = context;
    }

    public ConfirmDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    public ConfirmDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
        this.cancelable = cancelable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = View.inflate(context, R.layout.dialog_waring_silentdrive, null);
        setContentView(view);
        // The views must be found before initData writes stored text into them, and before
        // initListener wires them.
        initView(view);
        initData();
        initListener();
        setDialogSize();
    }

    private void setDialogSize() {
        // Two thirds of the screen width in portrait, two thirds of the height in landscape, with
        // the height wrapping the content.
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

    private void initListener() {
        tv_cancel.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
    }

    private void initData() {
        // Null means the text was never set, so the layout's own text is kept.
        if (message != null) tv_message.setText(message);
        if (title != null) tv_title.setText(title);
        if (buttonConfirmText != null) tv_confirm.setText(buttonConfirmText);
        if (buttonCancelText != null) tv_cancel.setText(buttonCancelText);
    }

    private void initView(View view) {
        tv_title = view.findViewById(R.id.tv_confirm_title);
        tv_message = view.findViewById(R.id.tv_confirm_message);
        tv_cancel = view.findViewById(R.id.tv_cancel_silentdrive);
        tv_confirm = view.findViewById(R.id.tv_agree_silentdrive);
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

    public void setButtonConfirmText(String buttonConfirmText) {
        this.buttonConfirmText = buttonConfirmText;
        // Before onCreate the views are still null, so the text is only stored; initData shows it
        // later.
        if (tv_confirm != null) tv_confirm.setText(buttonConfirmText);
    }

    public void setButtonCancelText(String buttonCancelText) {
        this.buttonCancelText = buttonCancelText;
        if (tv_cancel != null) tv_cancel.setText(buttonCancelText);

    }

    public void setMessage(String message) {
        this.message = message;
        if (tv_message != null) tv_message.setText(message);
    }

    public void setTitle(String title) {
        this.title = title;
        if (tv_title != null) tv_title.setText(title);
    }

    public void setConfirmClickListener(OnConfirmClickListener confirmClickListener) {
        this.confirmClickListener = confirmClickListener;
    }

    public void setCancelClickListener(OnCancelClickListener cancelClickListener) {
        this.cancelClickListener = cancelClickListener;
    }

    @Override
    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        setCanceledOnTouchOutside(cancelable);
    }
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            // The listener runs before dismiss(), so it sees the dialog still showing. The dialog
            // closes even without a listener.
            case R.id.tv_cancel_silentdrive:
                if (cancelClickListener != null) {
                    cancelClickListener.onCancelClick(this);
                }
                dismiss();
                break;
            case R.id.tv_agree_silentdrive:
                if (confirmClickListener != null) {
                    confirmClickListener.onConfirmClicked(this);
                }
                dismiss();
                break;
        }
    }

    public interface OnConfirmClickListener {
        void onConfirmClicked(Dialog dialog);
    }

    public interface OnCancelClickListener {
        void onCancelClick(Dialog dialog);
    }
}
