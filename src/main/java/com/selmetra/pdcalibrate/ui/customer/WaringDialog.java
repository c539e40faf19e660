/*
 * Inflates its own layout on creation, sizes its window from the screen and keeps the message text
 * so it can be set at any time. Confirm reaches the caller only through the optional listener.
 */
package com.selmetra.pdcalibrate.ui.customer;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selmetra.pdcalibrate.R;
import com.selmetra.pdcalibrate.util.ScreenUtils;

/**
 * 警告对话框：一条消息和一个确认按钮。Confirm calls the listener, if set, and then dismisses.
 */
public class WaringDialog extends Dialog implements View.OnClickListener {

    /**
     * Kept for inflating the layout and for reading the screen size in onCreate.
     */
    private Context context;
    private String message;
    private TextView tv_message;
    private onConfirmClickListener listener;

    public WaringDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = View.inflate(context, R.layout.dialog_waring, null);
        setContentView(view);
        tv_message = view.findViewById(R.id.tv_waring_message);
        view.findViewById(R.id.tv_waring_confirm).setOnClickListener(this);
        // Applies a message given before show(); without one, the layout's own text stays.
        if (message != null) tv_message.setText(message);
        setDialogSize();
    }

    private void setDialogSize() {
        // The width is two thirds of the screen height in landscape and of the screen width in
        // portrait, so a 1920×1080 landscape screen gives 720 px; the height wraps the content.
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

    /**
     * Stored so a message set before show() is still applied in onCreate.
     */
    public void setMessage(String message) {
        this.message = message;
        if (tv_message != null) tv_message.setText(message);
    }

    /**
     * These window setters are used by setDialogSize and reach the dialog's window through
     * getWindow().
     */
    public void setLayoutSize(int width, int height) {
        getWindow().setLayout(width, height);
    }

    public void setGravity(int gravity) {
        getWindow().setGravity(gravity);
    }

    public void setBackgroundDrawableResource(int backId) {
        getWindow().setBackgroundDrawableResource(backId);
    }

    public void setListener(onConfirmClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // The listener runs before dismiss, so it can still use the dialog; with no listener, the
        // button only closes it.
        if (listener != null) {
            listener.onConfirmClicked(this);
        }
        dismiss();
    }

    /**
     * Callback for the confirm button; it receives this dialog.
     */
    public interface onConfirmClickListener {
        void onConfirmClicked(Dialog dialog);
    }
}
