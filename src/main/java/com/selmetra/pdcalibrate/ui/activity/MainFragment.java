/*
 * Builds a screen with two tappable text views. A tap on either one posts a sticky EventBus event
 * with action Constant.ACTION_CHANGE_FRAGMENT and the text "IQ" or "SilentDrive", so whichever
 * subscriber handles that event decides which screen to show.
 */
package com.selmetra.pdcalibrate.ui.activity;

import android.view.View;
import android.widget.TextView;

import com.selmetra.pdcalibrate.R;
import com.selmetra.pdcalibrate.base.BaseFragment;
import com.selmetra.pdcalibrate.base.Constant;
import com.selmetra.pdcalibrate.bean.EventMessage;

import org.greenrobot.eventbus.EventBus;

public class MainFragment extends BaseFragment implements View.OnClickListener{

    private TextView tv_silentDrive;
    private TextView tv_iQ;

    @Override
    protected View initView() {
        // The views found here must be in place before setListener runs from initData, because
        // setListener calls methods on them.
        View view = View.inflate(getContext(), R.layout.layout_fragment_main, null);
        tv_silentDrive = view.findViewById(R.id.tv_silentDrive);
        tv_iQ = view.findViewById(R.id.tv_iQ);
        return view;
    }

    @Override
    protected void initData() {
        setListener();
    }

    private void setListener() {
        tv_silentDrive.setOnClickListener(this);
        tv_iQ.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_silentDrive:
                toSilentDriveActivity();
                break;
            case R.id.tv_iQ:
                checkOnlineDevice();
                break;
        }
    }

    private void checkOnlineDevice() {
        // Because the event is sticky, EventBus keeps it and also delivers it to subscribers that
        // register after it was posted.
        EventBus.getDefault().postSticky(new EventMessage(Constant.ACTION_CHANGE_FRAGMENT, "IQ"));
    }

    private void toSilentDriveActivity() {
        EventBus.getDefault().postSticky(new EventMessage(Constant.ACTION_CHANGE_FRAGMENT, "SilentDrive"));
    }
}
