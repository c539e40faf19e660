/*
 * Shows the device's normal-mode settings as five number pickers and lets the user write them and
 * run key and pedal tests over MIDI. Every request, whether a read or a write, becomes a byte
 * array that sendMidiMsg hands to OpenMidiDeviceService. Replies come back as broadcasts carrying
 * a hex dataStr, which MyMidiReceiver decodes into the pickers and merges into the settings map
 * saved as JSON. Each picker change writes its item and then asks for it back, so the shown value
 * follows the device's reply rather than the tap. One Handler schedules the delayed reads and the
 * note and pedal releases, while EventBus device events enable or dim the controls.
 */
package com.selmetra.pdcalibrate.ui.activity.silentdrive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.gson.Gson;
import com.selmetra.pdcalibrate.R;
import com.selmetra.pdcalibrate.application.MyApplication;
import com.selmetra.pdcalibrate.base.BaseFragment;
import com.selmetra.pdcalibrate.base.Constant;
import com.selmetra.pdcalibrate.service.OpenMidiDeviceService;
import com.selmetra.pdcalibrate.ui.customer.AmountView;
import com.selmetra.pdcalibrate.util.DefaultSettingUtil;
import com.selmetra.pdcalibrate.util.PreferencesUtil;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class NormalFragment extends BaseFragment {
    String TAG = getClass().getSimpleName();
    Unbinder bind;
    @BindView(R.id.bt_key_hold_force)
    TextView bt_key_hold_force;
    @BindView(R.id.bt_pedal_Strike_force)
    TextView bt_pedal_Strike_force;
    @BindView(R.id.bt_pedal_hold_force)
    TextView bt_pedal_hold_force;
    @BindView(R.id.bt_pedal_drop_time)
    TextView bt_pedal_drop_time;
    @BindView(R.id.av_key_hold_force)
    AmountView av_key_hold_force;
    @BindView(R.id.av_power_offset)
    AmountView av_power_offset;
    @BindView(R.id.av_pedal_Strike_force)
    AmountView av_pedal_Strike_force;
    @BindView(R.id.av_pedal_hold_force)
    AmountView av_pedal_hold_force;
    @BindView(R.id.av_pedal_drop_time)
    AmountView av_pedal_drop_time;
    @BindView(R.id.tv_learn)
    TextView tv_learn;
    /**
     * Registered in initData and unregistered in onDestroy, so it outlives any single view.
     */
    private MyMidiReceiver midiReceiver;
    private StringBuilder keyValueStr = new StringBuilder();
    /**
     * Shared by every delayed step, so onDestroyView can drop all pending work in one call.
     */
    private Handler handler = new Handler();
    /**
     * There is one instance of each runnable, so removeCallbacks can cancel a pending release
     * before the same step is scheduled again.
     */
    private KeyHoldForceRunnable keyHoldForceRunnable = new KeyHoldForceRunnable();
    private PedalDownRunnable pedalRunnable = new PedalDownRunnable();
    private PedalUpRunnable pedalUpRunnable = new PedalUpRunnable();
    /**
     * Replaced by the saved map on every reply before it is edited.
     */
    private HashMap<String, String> currentMap = new HashMap<>();
    /**
     * Starts true, so an onDeviceBounded event with no earlier onDeviceRemoved changes nothing.
     */
    private boolean isOnline = true;

    @Override
    protected View initView() {
        View view = View.inflate(MyApplication.getContext(), R.layout.layout_fragment_normal, null);
        bind = ButterKnife.bind(this, view);
        // Subscribes OnDeviceChanged; the matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    protected void initData() {
        // The receiver is registered before the first reads are sent, so it is in place when their
        // replies arrive.
        registerMidiReceiver();
        initItemData();

        av_key_hold_force.setOnNumChangeListener(new AmountView.OnNumChangeListener() {
            @Override
            public void onNumChange(View view, int type, int num) {
                // Item 4 carries the value together with an upper and a lower bound around it
                byte[] msg = new byte[]{(byte) 0xF0, 0, 0, 0x2A, 0x02, 0, 0x4, 0, 0, 0, (byte) 0xF7};
                // The upper bound is num + 2 capped at 90 and the lower is num − 2 floored at 0:
                // num 50 gives 52, 50, 48; num 89 gives 90, 89, 87; num 1 gives 3, 1, 0.
                msg[7] = (byte) (num > 88 ? 90 : num + 2);
                msg[8] = (byte) num;
                msg[9] = (byte) (num < 2 ? 0 : num - 2);
                sendMidiMsg(msg, msg.length);
                // Reads the item back so the picker shows what the device stored; the listeners
                // below follow the same write-then-read pattern.
                getItemValue((byte) 0x4);
            }
        });
        av_power_offset.setOnNumChangeListener(new AmountView.OnNumChangeListener() {
            @Override
            public void onNumChange(View view, int type, int num) {
                // The offset is sent around 0x40: num −3 goes out as 61 (0x3D), and the receiver
                // subtracts 64 to show −3 again.
                setItemValue((byte) 0x37, 0x40 + num);
                getItemValue((byte) 0x37);
            }
        });
        av_pedal_Strike_force.setOnNumChangeListener(new AmountView.OnNumChangeListener() {
            @Override
            public void onNumChange(View view, int type, int num) {
                setItemValue((byte) 0x7, num);
                getItemValue((byte) 0x7);
            }
        });
        av_pedal_hold_force.setOnNumChangeListener(new AmountView.OnNumChangeListener() {
            @Override
            public void onNumChange(View view, int type, int num) {
                setItemValue((byte) 0x5, num);
                getItemValue((byte) 0x5);
            }
        });
        av_pedal_drop_time.setOnNumChangeListener(new AmountView.OnNumChangeListener() {
            @Override
            public void onNumChange(View view, int type, int num) {
                // The device value is a count of 5-unit steps: 250 goes out as 50, while 17 goes
                // out as 3 and reads back as 15.
                setItemValue((byte) 0x22, num / 5);
                getItemValue((byte) 0x22);
            }
        });
    }

    private void initItemData() {
        getItemValue((byte) 0x4);
        getItemValue((byte) 0x37);
        getItemValue((byte) 0x18);
        // The other three reads go out 200 ms later on the shared handler, which lets
        // onDestroyView still cancel them.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getItemValue((byte) 0x7);
                getItemValue((byte) 0x5);
                getItemValue((byte) 0x22);
            }
        }, 200);
    }

    private void registerMidiReceiver() {
        midiReceiver = new MyMidiReceiver();
        // Each reply type arrives under its own action; ACTION_UPDATE_DATA has no branch in the
        // receiver and only rewrites the saved map as it stands.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constant.ACTION_GET_KEY_VALUE);
        intentFilter.addAction(Constant.ACTION_GET_KEY_HOLD_FORCE);
        intentFilter.addAction(Constant.ACTION_GET_POWER_OFFSET);
        intentFilter.addAction(Constant.ACTION_GET_PEDAL_STRIKE_FORCE);
        intentFilter.addAction(Constant.ACTION_GET_PEDAL_HOLD_FORCE);
        intentFilter.addAction(Constant.ACTION_GET_PEDAL_DROP_TIME);
        intentFilter.addAction(Constant.ACTION_UPDATE_DATA);
        // From API 33 the export flag can be passed, and RECEIVER_NOT_EXPORTED keeps broadcasts
        // from other apps out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(midiReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(midiReceiver, intentFilter);
        }
    }

    // SysEx message that writes one setting item of the device
    private void setItemValue(byte item, int value) {
        // Byte 6 holds the item and byte 7 the value; only the low 8 bits of value survive the
        // cast.
        byte[] msg = new byte[]{(byte) 0xF0, 0, 0, 0x2A, 0x02, 0, item, 0x00, (byte) 0xF7};
        msg[7] = (byte) value;
        sendMidiMsg(msg, msg.length);
    }

    /**
     * A read differs from a write by position: byte 6 is zero and the item sits in byte 7, so item
     * 0x22 gives F0 00 00 2A 02 00 00 22 F7.
     */
    private void getItemValue(byte item) {
        byte[] msg = {(byte) 0xF0, 0, 0, 0x2A, 0x02, 0, 0, item, (byte) 0xF7};
        sendMidiMsg(msg, 9);
    }

    private void sendMidiMsg(byte[] msg, int numBytes) {
        // Every outgoing message takes this path: an explicit service intent that carries the
        // bytes and their count as extras.
        Intent intent = new Intent(getActivity(), OpenMidiDeviceService.class);
        intent.putExtra("buffer", msg);
        intent.putExtra("numBytes", numBytes);
        intent.setAction(Constant.ACTION_SEND_MIDI);
        getActivity().startService(intent);
    }

    private class PedalUpRunnable implements Runnable {
        @Override
        public void run() {
            // Sustain pedal (CC 64) pressed
            byte[] msg = {(byte) 0xB0, 0x40, 0x7F};
            sendMidiMsg(msg, 3);
        }
    }

    /**
     * Shared by both pedal tests, so the strike or hold test's removeCallbacks also cancels any
     * releases the drop-time test still has pending.
     */
    private class PedalDownRunnable implements Runnable {
        @Override
        public void run() {
            // Sustain pedal (CC 64) released
            byte[] msg = {(byte) 0xB0, 0x40, 0x00};
            sendMidiMsg(msg, 3);
        }
    }

    private class KeyHoldForceRunnable implements Runnable {
        @Override
        public void run() {
            // The four held keys off
            byte[] msg = {(byte) 0x80, 60, 64, (byte) 0x80, 64, 64, (byte) 0x80, 67, 64, (byte) 0x80, 72, 64};
            sendMidiMsg(msg, 12);
        }
    }

    @OnClick({R.id.bt_key_hold_force, R.id.tv_learn, R.id.bt_pedal_Strike_force, R.id.bt_pedal_hold_force, R.id.bt_pedal_drop_time})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_key_hold_force:
                sendKeyHoldForceMidi();
                break;
            case R.id.tv_learn:
                startActivity(new Intent(getActivity(), LearnActivity.class));
                break;
            case R.id.bt_pedal_Strike_force:
            // Both buttons run the same test: pedal down for 3 s.
            case R.id.bt_pedal_hold_force:
                testPedalStrikeForce();
                break;
            case R.id.bt_pedal_drop_time:
                testPedalDropTime();
                break;
        }
    }

    private void testPedalDropTime() {
        // Sustain pedal down, three notes on, then the same notes off
        byte[] msg = {(byte) 0xB0, 0x40, 0x7F, (byte) 0x90, 60, 80,
                (byte) 0x90, 65, 80,
                (byte) 0x90, 70, 80,
                (byte) 0x80, 70, 64,
                (byte) 0x80, 65, 64,
                (byte) 0x80, 60, 64,
                0, 0, 0};
        sendMidiMsg(msg, 21);
        // The two runnables due at 500 ms run in posting order, so the pedal is released and then
        // pressed again; the release at 2000 ms ends the test about 1.5 s later.
        handler.postDelayed(pedalRunnable, 500);
        handler.postDelayed(pedalUpRunnable, 500);
        handler.postDelayed(pedalRunnable, 2000);
    }

    private void testPedalStrikeForce() {
        // Cancelling the pending release lets a repeated tap restart the full 3 s hold instead of
        // cutting it short.
        handler.removeCallbacks(pedalRunnable);
        byte[] msg = {(byte) 0xB0, 0x40, 0x7F};
        sendMidiMsg(msg, 3);
        handler.postDelayed(pedalRunnable, 3000);
    }

    private void sendKeyHoldForceMidi() {
        // Dropping the pending note-offs first means a second tap restarts the full 8 s hold.
        handler.removeCallbacks(keyHoldForceRunnable);
        // Four keys on, held until KeyHoldForceRunnable lets them go
        byte[] msg = {(byte) 0x90, 60, 80, (byte) 0x90, 64, 80, (byte) 0x90, 67, 80, (byte) 0x90, 72, 80};
        sendMidiMsg(msg, 12);
        handler.postDelayed(keyHoldForceRunnable, 8000);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // bind stays null if the view was never built.
        if (bind != null) {
            bind.unbind();
        }
        // The key and pedal tests' runnables and the delayed item reads all send through the
        // activity, so none may run after the view is gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Re-reads every item each time the fragment is shown again, so the pickers reflect the
        // device rather than the values shown before hiding.
        if (!hidden) {
            if (handler != null) {
                initItemData();
            }
        }
    }

    @Subscribe
    public void OnDeviceChanged(String event) {
        // isOnline makes each branch act once per change, so repeated bound or removed events do
        // nothing.
        if (event.equals("onDeviceBounded")) {
            if (!isOnline) {
                // Items are re-read before the controls are enabled again.
                initItemData();
                isOnline = true;
                av_key_hold_force.setOnline(true);
                av_power_offset.setOnline(true);
                av_pedal_Strike_force.setOnline(true);
                av_pedal_hold_force.setOnline(true);
                av_pedal_drop_time.setOnline(true);
                bt_key_hold_force.setClickable(true);
                bt_key_hold_force.setAlpha(1f);
                tv_learn.setClickable(true);
                tv_learn.setAlpha(1f);
                bt_pedal_hold_force.setClickable(true);
                bt_pedal_hold_force.setAlpha(1f);
                bt_pedal_Strike_force.setClickable(true);
                bt_pedal_Strike_force.setAlpha(1f);
                bt_pedal_drop_time.setClickable(true);
                bt_pedal_drop_time.setAlpha(1f);
            }
        } else if (event.equals("onDeviceRemoved")) {
            if (isOnline) {
                // Pickers go offline, and the buttons are dimmed to half alpha and stop taking
                // clicks.
                isOnline = false;
                av_key_hold_force.setOnline(false);
                av_power_offset.setOnline(false);
                av_pedal_Strike_force.setOnline(false);
                av_pedal_hold_force.setOnline(false);
                av_pedal_drop_time.setOnline(false);
                bt_key_hold_force.setClickable(false);
                bt_key_hold_force.setAlpha(0.5f);
                tv_learn.setClickable(false);
                tv_learn.setAlpha(0.5f);
                bt_pedal_hold_force.setClickable(false);
                bt_pedal_hold_force.setAlpha(0.5f);
                bt_pedal_Strike_force.setClickable(false);
                bt_pedal_Strike_force.setAlpha(0.5f);
                bt_pedal_drop_time.setClickable(false);
                bt_pedal_drop_time.setAlpha(0.5f);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerMidiReceiver in initData and with the EventBus register in initView.
        getActivity().unregisterReceiver(midiReceiver);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Registered without a handler, it runs on the main thread and can set picker values directly.
     */
    class MyMidiReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                String dataStr = intent.getStringExtra("dataStr");
                if (dataStr != null && !dataStr.isEmpty()) {
                    try {
                        // Guards every substring and delete below; minDataLength gives the
                        // shortest string each action can use.
                        if (dataStr.length() < minDataLength(action)) {
                            return;
                        }
                        // the other tab writes the same map: start from what it holds now
                        currentMap = DefaultSettingUtil.getSavedMap();
                    if (intent.getAction().equals(Constant.ACTION_GET_KEY_VALUE)) {
                        keyValueStr = new StringBuilder();
                        keyValueStr.append(dataStr);
                        // Drops characters 12 and 13 before storing; a string of exactly 12 still
                        // works because StringBuilder.delete clamps its end to the length.
                        keyValueStr.delete(12, 14);
                        currentMap.put("KEY_VALUE", keyValueStr.toString());
                    } else if (intent.getAction().equals(Constant.ACTION_GET_KEY_HOLD_FORCE)) {
                        // Characters 18–19 hold the value as two hex digits, so "2D" shows 45.
                        String substring = dataStr.substring(18, 20);
                        av_key_hold_force.setNum(Integer.valueOf(substring, 16));
                        // The whole reply, minus characters 12–13, is stored, as for the key
                        // value.
                        StringBuilder value = new StringBuilder(dataStr).delete(12, 14);
                        currentMap.put("KEY_HOLD_FORCE", value.toString());
                    } else if (intent.getAction().equals(Constant.ACTION_GET_POWER_OFFSET)) {
                        String substring = dataStr.substring(16, 18);
                        // Undoes the 0x40 offset the listener adds: "40" shows 0 and "3D" shows
                        // −3.
                        av_power_offset.setNum(Integer.valueOf(substring, 16) - 64);
                        // The raw hex pair is stored, not the shown number.
                        currentMap.put("POWER_OFFSET", substring + "");
                    } else if (intent.getAction().equals(Constant.ACTION_GET_PEDAL_STRIKE_FORCE)) {
                        String substring = dataStr.substring(16, 18);
                        av_pedal_Strike_force.setNum(Integer.valueOf(substring, 16));
                        currentMap.put("PEDAL_STRIKE_FORCE", substring + "");
                    } else if (intent.getAction().equals(Constant.ACTION_GET_PEDAL_HOLD_FORCE)) {
                        String substring = dataStr.substring(16, 18);
                        av_pedal_hold_force.setNum(Integer.valueOf(substring, 16));
                        currentMap.put("PEDAL_HOLD_FORCE", substring + "");
                    } else if (intent.getAction().equals(Constant.ACTION_GET_PEDAL_DROP_TIME)) {
                        String substring = dataStr.substring(16, 18);
                        // "32" is 50 steps and shows 250.
                        av_pedal_drop_time.setNum(Integer.valueOf(substring, 16) * 5);
                        currentMap.put("PEDAL_DROP_TIME", substring + "");
                    }
                    } catch (NumberFormatException e) {
                        return;
                    }
                    // The full map is written back as JSON, so keys set by other replies survive.
                    PreferencesUtil.saveDataToSharedPreferences("SavedSettings", "CurrentSettingsMap", new Gson().toJson(currentMap));
                }
            }
        }

        /**
         * Each length is the end of the furthest index read: 20 for substring(18, 20), 18 for
         * substring(16, 18) and 12 for delete(12, 14); other actions need none.
         */
        private int minDataLength(String action) {
            switch (action) {
                case Constant.ACTION_GET_KEY_VALUE:
                    return 12;
                case Constant.ACTION_GET_KEY_HOLD_FORCE:
                    return 20;
                case Constant.ACTION_GET_POWER_OFFSET:
                case Constant.ACTION_GET_PEDAL_STRIKE_FORCE:
                case Constant.ACTION_GET_PEDAL_HOLD_FORCE:
                case Constant.ACTION_GET_PEDAL_DROP_TIME:
                    return 18;
                default:
                    return 0;
            }
        }
    }
}
