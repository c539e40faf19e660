/*
 * A plus/minus number picker: a text field between a decrease and an increase button, kept between
 * a minimum and a maximum read from layout attributes, with an optional percent sign. A tap or
 * press steps the value by `times`. Holding a button starts a background thread that posts repeat
 * steps to `handler`, so each step runs on the handler's thread. An EventBus Boolean event
 * switches the view online or offline, which gates every step and touch. Listeners hear of a
 * change when a press starts and when it ends.
 */
package com.selmetra.pdcalibrate.ui.customer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmetra.pdcalibrate.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AmountView extends LinearLayout implements View.OnClickListener {
    public static final int TYPE_SUBTRACT = 0;
    public static final int TYPE_ADD = 1;
    private static final int DEFAULT_NUM = 0;
    private int mNum;//当前的值
    private int maxNum;//最大值
    private int minNum;//最小值
    /**
     * Step size for each press and each repeat, so a value moves in multiples of it from where it
     * started.
     */
    private int times = 1;//增加类型：默认增加1
    private boolean percentage;//是否显示百分号

    private TextView bt_decrease;
    private EditText et_amount;
    private TextView bt_increase;
    private TextView tv_amount_percentage;
    private IncreaseThread increaseThread;
    private DecreaseThread decreaseThread;
    /**
     * Shared between the touch listener and the repeat threads: set on press and move, cleared on
     * lift or cancel. The threads poll it to decide whether to keep posting steps.
     */
    private boolean isLongClick = false;
    private String TAG = getClass().getSimpleName();
    private MyTouchChangeListener touchChangeListener;
    private Context context;
    private OnNumChangeListener mOnNumChangeListener;
    /**
     * inflate() with a non-null root attaches the layout to that root and returns the root, so
     * this holds the AmountView itself, and listeners receive it as the view.
     */
    private View mLayoutView;
    /**
     * When false, steps and touch handling are skipped. Only a lift or cancel still clears
     * `isLongClick`.
     */
    private boolean isOnline = true;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    setIncreaseNum();
                    break;
                case -1:
                    setDecreaseNum();
                    break;
            }
        }
    };

    /**
     * The attribute constructor inflates the layout, registers with EventBus and wires the
     * listeners; without attributes the defaults apply.
     */
    public AmountView(Context context) {
        this(context, null);
    }

    public AmountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        mLayoutView = inflater.inflate(R.layout.layout_add_sub_view, this);
        touchChangeListener = new MyTouchChangeListener();

        EventBus.getDefault().register(this);

        initView(attrs);
        initData();
        setListener();
    }

    public void setOnNumChangeListener(OnNumChangeListener numChangeListener) {
        this.mOnNumChangeListener = numChangeListener;
    }

    private void initView(AttributeSet attrs) {
        et_amount = findViewById(R.id.et_amount);
        bt_decrease = findViewById(R.id.bt_decrease);
        bt_increase = findViewById(R.id.bt_increase);
        tv_amount_percentage = findViewById(R.id.tv_amount_percentage);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AmountView);
        int button_width = typedArray.getDimensionPixelSize(R.styleable.AmountView_btn_width, ViewGroup.LayoutParams.WRAP_CONTENT);
        int button_height = typedArray.getDimensionPixelSize(R.styleable.AmountView_btn_height, ViewGroup.LayoutParams.MATCH_PARENT);
        int textSize_top = typedArray.getDimensionPixelSize(R.styleable.AmountView_btn_textSize, 0);

        int text_width = typedArray.getDimensionPixelSize(R.styleable.AmountView_et_width, ViewGroup.LayoutParams.WRAP_CONTENT);
        int text_height = typedArray.getDimensionPixelSize(R.styleable.AmountView_et_height, ViewGroup.LayoutParams.MATCH_PARENT);
        int textSize_botton = typedArray.getDimensionPixelSize(R.styleable.AmountView_et_textSize, 0);

        mNum = typedArray.getInteger(R.styleable.AmountView_amount_num, DEFAULT_NUM);
        // Both bounds default to 0, so without the max and min attributes setNum accepts only 0
        // and the filter admits little else.
        maxNum = typedArray.getInteger(R.styleable.AmountView_max_amount_num, 0);
        minNum = typedArray.getInteger(R.styleable.AmountView_min_amount_num, 0);
        times = typedArray.getInteger(R.styleable.AmountView_content_times, 1);

        percentage = typedArray.getBoolean(R.styleable.AmountView_percentage, false);

        LinearLayout.LayoutParams buttonLp = new LinearLayout.LayoutParams(button_width, button_height);
        bt_decrease.setLayoutParams(buttonLp);
        bt_increase.setLayoutParams(buttonLp);
        if (textSize_top != 0) {
            // The attribute is read in pixels.
            bt_decrease.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize_top);
            bt_increase.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize_top);
        }

        LinearLayout.LayoutParams editLp = new LinearLayout.LayoutParams(text_width, text_height);
        et_amount.setLayoutParams(editLp);
        // The filter gets the bounds as read now; it keeps its own copies of them.
        InputFilterMinMax inputFilterMinMax = new InputFilterMinMax(minNum, maxNum);
        et_amount.setFilters(new InputFilter[]{inputFilterMinMax});
        if (textSize_botton != 0) {
            et_amount.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize_botton);
        }

        if (percentage) {
            tv_amount_percentage.setVisibility(VISIBLE);
        } else {
            tv_amount_percentage.setVisibility(GONE);
        }

        // Every attribute has been read by this point; the TypedArray is returned to the pool and
        // must not be used afterwards.
        typedArray.recycle();
    }

    private void initData() {
        // Goes through setNum, so an amount_num outside min..max is not shown, and the buttons
        // keep their layout visibility.
        setNum(mNum);
    }

    private void setListener() {
        bt_increase.setOnClickListener(this);
        bt_decrease.setOnClickListener(this);
        bt_increase.setOnTouchListener(touchChangeListener);
        bt_decrease.setOnTouchListener(touchChangeListener);
        et_amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps mNum in step with typing. Deleting everything is allowed by the filter and
                // leaves an empty field, which counts as 0 here.
                if (TextUtils.isEmpty(s)) {
                    mNum = 0;
                } else {
                    mNum = Integer.parseInt(s.toString().trim());
                }
            }
        });
    }

    public void setNum(int num) {
        // An out-of-range request is dropped silently, with no clamping and no change to text or
        // buttons.
        if (num > maxNum || num < minNum) {
            return;
        }
        bt_decrease.setVisibility(VISIBLE);
        bt_increase.setVisibility(VISIBLE);
        // A button is hidden with INVISIBLE rather than GONE, so it keeps its space and the field
        // does not shift at either end.
        if (num == minNum) {
            bt_decrease.setVisibility(INVISIBLE);
        } else if (num == maxNum) {
            bt_increase.setVisibility(INVISIBLE);
        }
        mNum = num;
        // setText passes through the input filter and fires the text watcher, which stores the
        // same number in mNum again.
        et_amount.setText(String.valueOf(num));
    }

    @Subscribe
    public void setOnline(Boolean online) {
        this.isOnline = online;
        setAlpha(online ? 1.0f : 0.5f);
        setClickable(online);
    }

    /**
     * Leaves the bus with the screen that held the view.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    public int getNum() {
        // Reads the displayed text, not mNum, so the value matches what the user sees, with 0 for
        // an empty field.
        String value = et_amount.getText().toString().trim();
        if (TextUtils.isEmpty(value)) {
            return 0;
        } else {
            return Integer.parseInt(value);
        }
    }

    @Override
    public void onClick(View view) {
        //判断值
        if (TextUtils.isEmpty(et_amount.getText().toString().trim())) {
            mNum = 0;
            setNum(mNum);
            return;
        }
        switch (view.getId()) {
            case R.id.bt_decrease:
                setDecreaseNum();
                break;
            case R.id.bt_increase:
                setIncreaseNum();
                break;
        }
        //通知监听器
        sendChangeMsg(view.getId() == R.id.bt_increase ? TYPE_ADD : TYPE_SUBTRACT);
    }

    private void setDecreaseNum() {
        if (isOnline) {
            if (TextUtils.isEmpty(et_amount.getText().toString().trim())) {
                mNum = 0;
                setNum(mNum);
                return;
            }
            // Subtracts first, then snaps to minNum if one more step would fall below it. For
            // example, with min 0 and times 2, from 3 the value goes to 1, and since 1-2 < 0 it
            // becomes 0. From 6 it goes to 4, and since 4-2=2 is not below 0 it stays 4.
            mNum -= times;
            if ((mNum - times) < minNum) {
                mNum = minNum;
            }
            setNum(mNum);
        }
    }

    private void setIncreaseNum() {
        if (isOnline) {
            if (TextUtils.isEmpty(et_amount.getText().toString().trim())) {
                mNum = 0;
                setNum(mNum);
                return;
            }
            // Adds first, then snaps to maxNum if one more step would pass it. For example, with
            // max 10 and times 2, from 7 the value goes to 9, and since 9+2=11 > 10 it becomes 10.
            // From 4 it goes to 6, and since 6+2=8 it stays 6.
            mNum += times;
            if (mNum + times > maxNum) {
                mNum = maxNum;
            }
            setNum(mNum);
        }
    }

    //数量改变时调用
    public interface OnNumChangeListener {
        /**
         * @param type　　加类型减类型
         */
        void onNumChange(View view, int type, int num);
    }

    /**
     * Accepts an edit only if the text it leaves parses to a number within the bounds, or to a
     * number below the minimum that more digits can still bring into range. For example, "5" with
     * "0" typed after it gives 50. Non-numeric input fails to parse and is rejected by returning
     * "".
     */
    public class InputFilterMinMax implements InputFilter {
        private int min;
        private int max;

        public InputFilterMinMax(int min, int max) {
            this.min = min;
            this.max = max;
        }

        public InputFilterMinMax(String min, String max) {
            this.min = Integer.parseInt(min);
            this.max = Integer.parseInt(max);
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {

            try {
                // The new text replaces dstart..dend of the old text, at the cursor or selection.
                int input = Integer.parseInt(dest.subSequence(0, dstart)
                        + source.subSequence(start, end).toString() + dest.subSequence(dend, dest.length()));
                // A number below min is kept only if one more digit could reach max. For example,
                // with min 20 and max 150, typing "1" gives 1 < 20 and 10 <= 150, so it is kept.
                // Typing "2" then "0" gives 20, which is in range.
                if (isInRange(min, max, input) || input >= 0 && input < min && input * 10 <= max) {
                    return null;
                }
            } catch (Exception nfe) {
            }
            // Replacing the inserted text with "" drops it. For a deletion the inserted text is
            // already empty, so a deletion goes through even when what remains does not parse.
            return "";
        }

        private boolean isInRange(int a, int b, int c) {
            // The bounds may be given in either order. Both ends are inclusive.
            return b > a ? c >= a && c <= b : c >= b && c <= a;
        }
    }

    /**
     * Waits 500 ms, then posts one step every 100 ms while the press lasts. A one-second hold
     * gives about five repeats after the step made on ACTION_DOWN.
     */
    class IncreaseThread extends Thread {

        @Override
        public void run() {
            super.run();

            try {
                Thread.sleep(500);
                while (isLongClick) {
                    Thread.sleep(100);
                    handler.sendEmptyMessage(1);
                }
                this.interrupt();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same pattern as IncreaseThread, but it steps every 150 ms, so holding down steps more slowly
     * than holding up.
     */
    class DecreaseThread extends Thread {

        @Override
        public void run() {
            super.run();
            try {
                Thread.sleep(500);
                while (isLongClick) {
                    Thread.sleep(150);
                    handler.sendEmptyMessage(-1);
                }
                this.interrupt();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    class MyTouchChangeListener implements OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // A lift or a cancel ends the repeat, online or not.
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                isLongClick = false;
            }
            if (isOnline) {
                // Keeps a scrolling parent from taking over the gesture while a button is held.
                view.getParent().requestDisallowInterceptTouchEvent(true); //禁止父布局拦截触摸事件
                switch (view.getId()) {
                    case R.id.bt_increase:
                        onTouchChange(1, event);
                        break;
                    case R.id.bt_decrease:
                        onTouchChange(-1, event);
                        break;
                }
            }
            // Consuming every event means the buttons' own touch handling does not run, and the
            // press logic lives in onTouchChange.
            return true;
        }
    }

    private void onTouchChange(int type, MotionEvent event) {
        if (type == 1) {
            // A press steps once at once, notifies, and starts a new repeat thread that waits 500
            // ms before its first step.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                setIncreaseNum();
                sendChangeMsg(TYPE_ADD);
                isLongClick = true;
                // A repeat still waiting from an earlier press ends, so only one steps.
                if (increaseThread != null) increaseThread.interrupt();
                increaseThread = new IncreaseThread();
                increaseThread.start();
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                isLongClick = false;
                sendChangeMsg(TYPE_ADD);
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // A move keeps the repeat alive. Only a lift or a cancel ends it.
                isLongClick = true;
            }
        } else if (type == -1) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                setDecreaseNum();
                sendChangeMsg(TYPE_SUBTRACT);
                isLongClick = true;
                if (decreaseThread != null) decreaseThread.interrupt();
                decreaseThread = new DecreaseThread();
                decreaseThread.start();
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                isLongClick = false;
                sendChangeMsg(TYPE_SUBTRACT);
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                isLongClick = true;
            }
        }
    }

    /**
     * Called on click and at the start and end of a press, but not by handler repeats, so a
     * listener sees the value before and after a hold but not the steps between.
     */
    private void sendChangeMsg(int type) {
        if (mOnNumChangeListener != null) {
            // The type is TYPE_ADD or TYPE_SUBTRACT, and the number comes from the displayed text.
            mOnNumChangeListener.onNumChange(mLayoutView, type, getNum());
        }
    }

}
