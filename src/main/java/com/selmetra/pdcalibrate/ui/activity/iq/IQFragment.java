/*
 * Turns the switch, range bars, steppers and buttons of this screen into MIDI system-exclusive
 * messages and hands each one to OpenMidiDeviceService, while an inner broadcast receiver decodes
 * device replies back into the same controls. Every outgoing message begins with the same six
 * bytes starting at 0xF0, carries an item byte and a value, and ends with 0xF7; setItemValue
 * builds the common form and sendMidiMsg starts the service with the buffer and its valid length.
 * Each bar or stepper has its own scale (percent of 0–127, inverted percent of 0–136, offset of
 * 16), which the listeners and the receiver convert in opposite directions, so both sides must
 * change together. EventBus strings about the device being bound or removed switch the controls
 * between usable and dimmed. A bundled demo song can be played and stopped with MediaPlayer.
 */
package com.selmetra.pdcalibrate.ui.activity.iq;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;
import com.selmetra.pdcalibrate.R;
import com.selmetra.pdcalibrate.base.BaseFragment;
import com.selmetra.pdcalibrate.base.Constant;
import com.selmetra.pdcalibrate.midi.MidiPrinter;
import com.selmetra.pdcalibrate.midi.MidiSender;
import com.selmetra.pdcalibrate.service.OpenMidiDeviceService;
import com.selmetra.pdcalibrate.ui.customer.AmountView;
import com.selmetra.pdcalibrate.util.DecimalUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class IQFragment extends BaseFragment implements View.OnClickListener {
    String TAG = this.getClass().getSimpleName();
    @BindView(R.id.sw_automatic_volume)
    Switch sw_automatic_volume;
    @BindView(R.id.bt_minimum_volume)
    TextView bt_minimum_volume;
    @BindView(R.id.bt_max_volume)
    TextView bt_max_volume;
    @BindView(R.id.tv_current_progress)
    TextView tv_current;
    @BindView(R.id.tv_total_progress)
    TextView tv_total;
    @BindView(R.id.rsb_piano)
    RangeSeekBar rsb_piano;
    @BindView(R.id.tv_piano_default)
    TextView tv_piano_default;
    @BindView(R.id.av_piano)
    AmountView av_piano;
    @BindView(R.id.ll_auto_mode)
    LinearLayout ll_auto_mode;
    @BindView(R.id.ll_manual_mode)
    LinearLayout ll_manual_mode;

    @BindView(R.id.rsb_accompaniment)
    RangeSeekBar rsb_acc;

    @BindView(R.id.tv_current_progress_accompaniment)
    TextView tv_current_acc;
    @BindView(R.id.tv_total_progress_accompaniment)
    TextView tv_total_acc;
    @BindView(R.id.tv_acc_default)
    TextView tv_acc_default;
    @BindView(R.id.av_acc)
    AmountView av_acc;

    @BindView(R.id.rsb_sync)
    RangeSeekBar rsb_sync;
    @BindView(R.id.et_current_progress_sync)
    EditText et_current_progress_sync;
    @BindView(R.id.et_total_progress_sync)
    EditText et_total_progress_sync;
    @BindView(R.id.tv_sync_default)
    TextView tv_sync_default;
    @BindView(R.id.av_sync)
    AmountView av_sync;

    private Unbinder bind;
    /**
     * Created with the fragment and never reassigned in this class, so the null checks in onResume
     * and onHiddenChanged always pass.
     */
    private Handler handler=new Handler();
    /**
     * mediaPlayer is created on each play and released and nulled on stop; isPlaying changes only
     * in playDemoSong and stopPlaySong and picks the branch and label in onClick.
     */
    private MediaPlayer mediaPlayer;
    @BindView(R.id.tv_play_demo_song)
    TextView tv_play_demo_song;
    private boolean isPlaying = false;

    /**
     * Kept so that onDestroy unregisters the same instance that registerMidiReceiver added to the
     * activity.
     */
    private MyMidiReceiver midiReceiver;
    /**
     * Starts true, so a first onDeviceBounded event changes nothing; only a removal followed by a
     * new bound event re-enables the controls and reruns initItemData.
     */
    private boolean isOnline = true;

    @Override
    protected View initView() {
        View view = View.inflate(getContext(), R.layout.layout_fragment_iq, null);
        bind = ButterKnife.bind(this, view);
        // Pairs with the unregister in onDestroy; without it OnDeviceChanged never receives device
        // events.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    protected void initData() {
        // initListener attaches listeners to the views bound in initView, so binding has to have
        // happened before this runs.
        registerMidiReceiver();
        initItemData();
        initListener();
    }

    private void registerMidiReceiver() {
        midiReceiver = new MyMidiReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constant.ACTION_GET_AUTOMATIC_VOLUME);
        intentFilter.addAction(Constant.ACTION_GET_AUTOMATIC_PIANO_MIN);
        intentFilter.addAction(Constant.ACTION_GET_AUTOMATIC_PIANO_MAX);
        intentFilter.addAction(Constant.ACTION_GET_AUTOMATIC_ACC_MIN);
        intentFilter.addAction(Constant.ACTION_GET_AUTOMATIC_ACC_MAX);
        intentFilter.addAction(Constant.ACTION_GET_AUTOMATIC_SYNC_MIN);
        intentFilter.addAction(Constant.ACTION_GET_AUTOMATIC_SYNC_MAX);
        intentFilter.addAction(Constant.ACTION_GET_MANUAL_PIANO);
        intentFilter.addAction(Constant.ACTION_GET_MANUAL_ACC);
        intentFilter.addAction(Constant.ACTION_GET_MANUAL_SYNC);
        // Registered on the hosting activity, so it keeps receiving while the fragment is hidden
        // and has to be unregistered through getActivity(), as onDestroy does.
        getActivity().registerReceiver(midiReceiver, intentFilter);
    }

    private void initItemData() {
        // Every reload path goes through this one call: initData, the mode switch, onResume,
        // onHiddenChanged and reconnection in OnDeviceChanged.
        MidiSender.initIQItemData();
    }

    private void initListener() {
        // Toggling sends the new mode, swaps the visible layout and reruns initItemData. Because
        // setChecked in MyMidiReceiver also fires this listener when the state changes, a reported
        // mode that differs from the switch is written back to the device as well.
        sw_automatic_volume.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setPianoVolumeMode(isChecked);
                initItemData();
            }
        });
        tv_play_demo_song.setOnClickListener(this);
        bt_max_volume.setOnClickListener(this);
        bt_minimum_volume.setOnClickListener(this);
        tv_piano_default.setOnClickListener(this);
        tv_acc_default.setOnClickListener(this);

        tv_sync_default.setOnClickListener(this);
        av_piano.setOnNumChangeListener(new AmountView.OnNumChangeListener() {
            @Override
            public void onNumChange(View view, int type, int num) {
                // The stepper shows a percent while the device value is 0–127: 50 becomes
                // 50*127/100 = 63 with integer division, and the receiver reverses it with
                // value*100/127.
                setItemValue((byte) 16, num * 127 / 100);
            }
        });
        av_acc.setOnNumChangeListener(new AmountView.OnNumChangeListener() {
            @Override
            public void onNumChange(View view, int type, int num) {
                // Same percent conversion on a 0–136 scale: 50 sends 50*136/100 = 68.
                setItemValue((byte) 3, num * 136 / 100);
            }
        });
        av_sync.setOnNumChangeListener(new AmountView.OnNumChangeListener() {
            @Override
            public void onNumChange(View view, int type, int num) {
                // The stepper number is offset by 16 on the wire: -3 sends 13 and 0 sends 16; the
                // receiver subtracts 16 again.
                setItemValue((byte) 6, num + 16);
            }
        });
        rsb_piano.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float min, float max, boolean isFromUser) {
                // Bar positions 0–127 become whole percents; a lower thumb at 64 reads 64*100/127
                // = 50%.
                int minProgress = ((int) min) * 100 / 127;
                int maxProgress = ((int) max) * 100 / 127;

                tv_current.setText(minProgress + "%");
                // A 0% result is displayed as 1%, so a thumb at the far left later sends 1*127/100
                // = 1 instead of 0.
                if (minProgress < 1) {
                    tv_current.setText("1%");
                }
                tv_total.setText(maxProgress + "%");
                if (maxProgress < 1) {
                    tv_total.setText("1%");
                }
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
                // The values sent are read back from the labels, not from the bar, so they carry
                // the percent rounding: a thumb at 64 shows 50% and sends 50*127/100 = 63. The
                // labels have to stay in plain "N%" form for parseInt to succeed.
                String minValue = tv_current.getText().toString().trim();
                String maxValue = tv_total.getText().toString().trim();
                minValue = minValue.replace("%", "");
                maxValue = maxValue.replace("%", "");
                // Item 8 gets the lower thumb and item 9 the upper one; both messages go out on
                // every release, whichever thumb moved.
                setItemValue((byte) 8, Integer.parseInt(minValue) * 127 / 100);
                setItemValue((byte) 9, Integer.parseInt(maxValue) * 127 / 100);
            }
        });
        rsb_acc.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float min, float max, boolean isFromUser) {
                float fullRange = 136;
                // The accompaniment labels are inverted: a thumb at 0 shows 100% and one at 136
                // shows 0%; at 34 the text is (136-34)*100/136 = 75%.
                tv_current_acc.setText(((int) ((fullRange - min) * 100 / fullRange)) + "%");
                tv_total_acc.setText(((int) ((fullRange - max) * 100 / fullRange)) + "%");
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
                // Converting the inverted percent back gives roughly 136 minus the thumb position:
                // 75% sends 75*136/100 = 102.
                String minValue = tv_current_acc.getText().toString().trim();
                String maxValue = tv_total_acc.getText().toString().trim();
                minValue = minValue.replace("%", "");
                maxValue = maxValue.replace("%", "");
                // The lower thumb goes to item 2 and the upper thumb to item 1, the same pairing
                // setDefaultAcc uses.
                setItemValue((byte) 2, Integer.parseInt(minValue) * 136 / 100);
                setItemValue((byte) 1, Integer.parseInt(maxValue) * 136 / 100);
            }
        });
        rsb_sync.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float min, float max, boolean isFromUser) {
                // The sync fields show 16 minus the thumb position, so a thumb at 10 reads 6 and
                // one at 16 reads 0.
                et_current_progress_sync.setText(String.valueOf(16 - ((int) min)));
                et_total_progress_sync.setText(String.valueOf(16 - ((int) max)));
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
                // These are EditTexts, so parseInt throws NumberFormatException on text that is
                // not an integer, such as an empty field.
                String minValue = et_current_progress_sync.getText().toString();
                String maxValue = et_total_progress_sync.getText().toString();
                // Undoing the "16 minus" step means the device gets the thumb position itself: a
                // field showing 6 sends 16-6 = 10.
                setItemValue((byte) 27, 16 - Integer.parseInt(minValue));
                setItemValue((byte) 26, 16 - Integer.parseInt(maxValue));
            }
        });
    }

    /**
     * Builds the common write message: the six leading bytes, the item at index 6, the value bytes
     * from index 7, then 0xF7. The final j is 8 plus the number of value bytes, and only that many
     * bytes of the 10-byte buffer are logged and sent.
     */
    private void setItemValue(byte item, int value) {
        byte[] data = new byte[10];
        data[0] = (byte) 0xF0;
        data[1] = 0x00;
        data[2] = 0x00;
        data[3] = 0x2A;
        data[4] = 0x06;
        data[5] = 0x01;
        data[6] = item;
        // The value goes through a hex string and back into bytes; the byte count is whatever
        // DecimalUtil returns, and it decides where 0xF7 lands.
        byte[] valueBytes = DecimalUtil.getByteByHexString(DecimalUtil.IntToHex(value));
        int j = 7;
        for (int i = 0; i < valueBytes.length; i++) {
            data[j] = valueBytes[i];
            j++;
        }
        data[j] = (byte) 0xF7;
        j++;
        Log.e(TAG, "setItemValue: " + MidiPrinter.formatBytes(data,0,j) );
        sendMidiMsg(data,j);
    }

    /**
     * Writes the auto/manual flag as item 0x07 followed by 0x00 and then 1 or 0, and shows
     * ll_auto_mode for 1 or ll_manual_mode for 0. Only the first 10 bytes of the 32-byte buffer
     * are sent.
     */
    private void setPianoVolumeMode(boolean isChecked) {
        byte[] data = new byte[32];
        data[0] = (byte) 0xF0;
        data[1] = 0x00;
        data[2] = 0x00;
        data[3] = 0x2A;

        data[4] = 0x06;
        data[5] = 0x01;
        data[6] = 0x07;
        data[7] = 0x00;

        if (isChecked) {
            ll_auto_mode.setVisibility(View.VISIBLE);
            ll_manual_mode.setVisibility(View.GONE);
            data[8] = 1;
        } else {
            data[8] = 0;
            ll_auto_mode.setVisibility(View.GONE);
            ll_manual_mode.setVisibility(View.VISIBLE);

        }
        data[9] = (byte) 0xF7;
        sendMidiMsg(data, 10);
    }

    /**
     * 设置最大音量与最小音量
     *
     * @param which 1--最小音量，2--最大音量
     */
    private void setMusicVolumeRange(int which) {
        // Unlike setItemValue, the three payload bytes are fixed per choice: 1 sends 04 00 01 and
        // 2 sends 05 00 02, for 10 bytes in total. Any other argument skips both branches and
        // sends only the six leading bytes and 0xF7, which is 7 bytes.
        byte[] data = new byte[10];
        data[0] = (byte) 0xF0;
        data[1] = 0x00;
        data[2] = 0x00;
        data[3] = 0x2A;
        data[4] = 0x06;
        data[5] = 0x01;
        int j = 6;
        if (which == 1) {
            data[j] = 0x04;
            data[j + 1] = 0;
            data[j + 2] = 0x01;
            j += 3;
        } else if (which == 2) {
            data[j] = 0x05;
            data[j + 1] = 0;
            data[j + 2] = 0x02;
            j += 3;
        }
        data[j] = (byte) 0xF7;
        j += 1;
        sendMidiMsg(data, j);
    }

    /**
     * Data reaches the device only through OpenMidiDeviceService: the whole buffer goes in the
     * "buffer" extra and "numBytes" says how much of it is the message, since callers pass buffers
     * larger than what they fill.
     */
    private void sendMidiMsg(byte[] data, int len) {
        Intent intent = new Intent(getActivity(), OpenMidiDeviceService.class);
        intent.putExtra("buffer", data);
        intent.putExtra("numBytes",len);
        intent.setAction(Constant.ACTION_SEND_MIDI);
        getActivity().startService(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_minimum_volume:
                setMusicVolumeRange(1);
                break;
            case R.id.bt_max_volume:
                setMusicVolumeRange(2);
                break;
            // The label names the action the next tap will take. isPlaying stays true after the
            // song ends by itself, so the next tap still takes the stop branch and resets the
            // label.
            case R.id.tv_play_demo_song:
                if (isPlaying) {
                    stopPlaySong();
                    tv_play_demo_song.setText(getString(R.string.play_song));
                    break;
                } else {
                    playDemoSong();
                    tv_play_demo_song.setText(getString(R.string.stop_play));
                }
                break;
            case R.id.iv_bluetooth:
                openBluetoothMidi();
                break;
            case R.id.tv_piano_default:
                setDefaultPianoVolume();
                break;
            case R.id.tv_acc_default:
                setDefaultAcc();
                break;
            case R.id.tv_sync_default:
                setDefaultSync();
                break;
        }
    }

    /**
     * Writes the widest range, 1 to 127, to items 8 and 9 and moves the bar to the same raw
     * positions, bypassing the percent rounding used in onStopTrackingTouch.
     */
    private void setDefaultPianoVolume() {
        setItemValue((byte) 8, 1);
        setItemValue((byte) 9, 127);
        rsb_piano.setValue(1, 127);
    }

    /**
     * Device values and bar positions are mirrored here: item 2 gets 136 and item 1 gets 0, while
     * the thumbs go to 0 and 136, which the labels read as 100% and 0%.
     */
    private void setDefaultAcc() {
        setItemValue((byte) 2, 136);
        setItemValue((byte) 1, 0);
        rsb_acc.setValue(0, 136);
    }

    /**
     * Both sync items get 16 and both thumbs go to 16, the position the fields show as 0.
     */
    private void setDefaultSync() {
        setItemValue((byte) 27, 16);
        setItemValue((byte) 26, 16);
        rsb_sync.setValue(16, 16);
    }

    /**
     * onClick alternates this with stopPlaySong, so each player is released before the next one is
     * created.
     */
    private void playDemoSong() {
        mediaPlayer = MediaPlayer.create(getContext(), R.raw.demo_song);  // 本地
        isPlaying = true;
        mediaPlayer.start();
    }

    private void stopPlaySong() {
        // A song that ended by itself is no longer playing, but its player is released too.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }

        // Cleared even when no player existed, which keeps the onClick toggle in step with the
        // label.
        isPlaying = false;

    }

    /**
     * Only sends ACTION_OPEN_BLUETOOTH_DEVICE as a broadcast; no MIDI message is built here.
     */
    private void openBluetoothMidi() {
        Intent intent = new Intent(Constant.ACTION_OPEN_BLUETOOTH_DEVICE);
        getActivity().sendBroadcast(intent);
    }

    /**
     * Guards the receiver's parsing: the string needs at least 20 characters and hex digits at
     * indices 17, 18 and 19, since the branches read 17 and 19 (or 18–19 for the mode) as hex.
     * Anything shorter or non-hex returns false, and the broadcast is ignored instead of failing
     * in substring or parseInt.
     */
    private boolean hasValueDigits(String data) {
        if (data.length() < 20) {
            return false;
        }
        for (int i = 17; i < 20; i++) {
            if (Character.digit(data.charAt(i), 16) < 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back to the foreground reruns initItemData, matching what onHiddenChanged does
        // when the fragment is shown again.
        if (handler != null)
            initItemData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registrations from registerMidiReceiver and initView, then releases any
        // demo-song player. Unregistering a receiver that was never registered throws
        // IllegalArgumentException, so this depends on initData having run.
        getActivity().unregisterReceiver(midiReceiver);
        EventBus.getDefault().unregister(this);
        stopPlaySong();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // bind is null if initView never ran, so there is nothing to unbind then.
        if (bind != null)
            bind.unbind();

    }

    /**
     * 当时否隐藏发生变化时
     *
     * @param hidden true--隐藏，false--显示
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden&&handler != null) {
            initItemData();
        }
    }

    /**
     * Receives plain String events from EventBus; only "onDeviceBounded" and "onDeviceRemoved" are
     * acted on, and any other string is ignored. Each branch runs only when isOnline actually
     * changes, so repeated events of one kind do nothing.
     */
    @Subscribe
    public void OnDeviceChanged(String param) {
        if(param.equals("onDeviceBounded")){
            if (!isOnline) {
                // Reconnecting reruns initItemData before the controls are enabled again.
                initItemData();
                isOnline = true;
                //设备在线才能进行操作
                sw_automatic_volume.setClickable(true);
                sw_automatic_volume.setAlpha(1);
                bt_minimum_volume.setClickable(true);
                bt_minimum_volume.setAlpha(1);
                tv_play_demo_song.setClickable(true);
                tv_play_demo_song.setAlpha(1);
                bt_max_volume.setClickable(true);
                bt_max_volume.setAlpha(1);

                tv_current.setAlpha(1);

                tv_total.setAlpha(1);

                rsb_piano.setEnabled(true);
                rsb_piano.setAlpha(1);

                rsb_acc.setEnabled(true);
                rsb_acc.setAlpha(1);

                rsb_sync.setEnabled(true);
                rsb_sync.setAlpha(1);
                tv_acc_default.setAlpha(1);
                tv_acc_default.setClickable(true);

                tv_sync_default.setAlpha(1);
                tv_sync_default.setClickable(true);
                tv_piano_default.setAlpha(1);
                tv_piano_default.setClickable(true);

                av_piano.setOnline(true);
                av_acc.setOnline(true);
                av_sync.setOnline(true);
            }
        }else if(param.equals("onDeviceRemoved")){
            // This branch has to touch the same set of views as the bound branch, with the
            // opposite settings, or some control stays dimmed or live.
            if (isOnline) {
                isOnline = false;
                // Going offline dims every control to half alpha and blocks input: plain views
                // lose clickability, bars are disabled, and the steppers are told through
                // setOnline.
                sw_automatic_volume.setClickable(false);
                sw_automatic_volume.setAlpha(0.5f);
                bt_minimum_volume.setClickable(false);
                bt_minimum_volume.setAlpha(0.5f);
                tv_play_demo_song.setClickable(false);
                tv_play_demo_song.setAlpha(0.5f);
                bt_max_volume.setClickable(false);
                bt_max_volume.setAlpha(0.5f);

                tv_current.setAlpha(0.5f);

                tv_total.setAlpha(0.5f);

                rsb_piano.setEnabled(false);
                rsb_piano.setAlpha(0.5f);

                rsb_acc.setEnabled(false);
                rsb_acc.setAlpha(0.5f);

                rsb_sync.setEnabled(false);
                rsb_sync.setAlpha(0.5f);
                tv_acc_default.setAlpha(0.5f);
                tv_acc_default.setClickable(false);

                tv_sync_default.setAlpha(0.5f);
                tv_sync_default.setClickable(false);
                tv_piano_default.setAlpha(0.5f);
                tv_piano_default.setClickable(false);

                av_piano.setOnline(false);
                av_acc.setOnline(false);
                av_sync.setOnline(false);
            }
        }
    }


    /**
     * Decodes device replies broadcast with a hex text in the "dataStr" extra; the action says
     * which control the value belongs to. Values are taken from characters 17 and 19 as one hex
     * byte, so '4' at 17 and 'F' at 19 give 0x4F = 79.
     */
    class MyMidiReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null) {
                String data = intent.getStringExtra("dataStr");
                if (data == null || !hasValueDigits(data)) {
                    return;
                }
                if (intent.getAction().equals(Constant.ACTION_GET_AUTOMATIC_VOLUME)) {
                    // The mode is read from characters 18–19 instead; 1 means automatic and any
                    // other value manual, switching the layouts the same way setPianoVolumeMode
                    // does.
                    String dataStr = data.substring(18, 20);
                    int mode = Integer.parseInt(dataStr, 16);
                    if (mode == 0x01) {
                        sw_automatic_volume.setChecked(true);
                    } else {
                        sw_automatic_volume.setChecked(false);
                    }

                    if (mode == 0x01) {
                        ll_auto_mode.setVisibility(View.VISIBLE);
                        ll_manual_mode.setVisibility(View.GONE);
                    } else {
                        ll_auto_mode.setVisibility(View.GONE);
                        ll_manual_mode.setVisibility(View.VISIBLE);
                    }

                } else if (intent.getAction().equals(Constant.ACTION_GET_AUTOMATIC_PIANO_MIN)) {
                    //自动--钢琴音量，最小值
                    String str = data.substring(17, 18) + data.substring(19, 20);
                    // Only the minimum comes from the device; the maximum is rebuilt from the
                    // current percent label, so with "100%" and a bar max progress of 127 the
                    // upper thumb goes to 100*127/100 = 127.
                    String maxValue =tv_total.getText().toString().replace("%","");
                    int minValue = Integer.parseInt(str, 16);
                    int maxPercentValue = (int) (Integer.parseInt(maxValue) * (rsb_piano.getMaxProgress()) / 100f);
                    // The device minimum is used directly as a raw bar position, with no percent
                    // conversion.
                    rsb_piano.setValue(minValue, maxPercentValue);

                } else if (intent.getAction().equals(Constant.ACTION_GET_AUTOMATIC_PIANO_MAX)) {
                    String str = data.substring(17, 18) + data.substring(19, 20);
                    String curValue =tv_current.getText().toString().replace("%","");
                    int maxValue = Integer.parseInt(str, 16);
                    int minPercentValue = (int) (Integer.parseInt(curValue) * (rsb_piano.getMaxProgress()) / 100f);
                    // Same scheme for the maximum: the device value is the raw upper position, and
                    // the lower thumb is rebuilt from its percent label.
                    rsb_piano.setValue(minPercentValue, maxValue);
                } else if (intent.getAction().equals(Constant.ACTION_GET_AUTOMATIC_ACC_MIN)) {
                    //自动--伴奏音量，最小值
                    String str = data.substring(17, 18) + data.substring(19, 20);
                    String maxValue = tv_total_acc.getText().toString().replace("%", "");
                    int minValue = Integer.parseInt(str, 16);
                    float fullRange = rsb_acc.getMaxProgress();
                    int maxPercentValue = (int) (Integer.parseInt(maxValue) * fullRange / 100f);

                    // Accompaniment device values are the mirror of bar positions, so both ends
                    // use fullRange minus the value: with max progress 136, a device minimum of
                    // 102 puts the lower thumb at 34, and a "25%" label gives 25*136/100 = 34,
                    // putting the upper thumb at 102.
                    rsb_acc.setValue(fullRange - minValue, fullRange - maxPercentValue);

                } else if (intent.getAction().equals(Constant.ACTION_GET_AUTOMATIC_ACC_MAX)) {
                    String str = data.substring(17, 18) + data.substring(19, 20);
                    String curValue = tv_current_acc.getText().toString().replace("%", "");
                    int maxValue = Integer.parseInt(str, 16);
                    float fullRange = rsb_acc.getMaxProgress();
                    int minPercentValue = (int) (Integer.parseInt(curValue) * fullRange / 100f);
                    // Same mirroring for the upper end; the lower thumb is rebuilt from the
                    // current percent label.
                    rsb_acc.setValue(fullRange - minPercentValue, fullRange - maxValue);
                } else if (intent.getAction().equals(Constant.ACTION_GET_AUTOMATIC_SYNC_MIN)) {
                    String str = data.substring(17, 18) + data.substring(19, 20);
                    //自动--节奏对齐，最小值
                    float minValue = Integer.parseInt(str, 16);
                    // For sync the device value equals the bar position, so the minimum is used as
                    // is and the maximum is recovered as 16 minus the field's number; a field
                    // showing 0 gives 16.
                    float maxValue = 16 - Integer.parseInt(et_total_progress_sync.getText().toString().replace("%", ""));
                    rsb_sync.setValue(minValue, maxValue);

                } else if (intent.getAction().equals(Constant.ACTION_GET_AUTOMATIC_SYNC_MAX)) {
                    String str = data.substring(17, 18) + data.substring(19, 20);
                    //自动--节奏对齐，最大值
                    float maxValue = Integer.parseInt(str, 16);
                    float minValue = 16 - Integer.parseInt(et_current_progress_sync.getText().toString().replace("%", ""));
                    // A reported maximum beyond the bar's max progress is not applied; only the
                    // one-argument setValue with the minimum is called.
                    if (maxValue > rsb_sync.getMaxProgress()) {
                        rsb_sync.setValue(minValue);
                    } else {
                        rsb_sync.setValue(minValue, maxValue);
                    }
                } else if (intent.getAction().equals(Constant.ACTION_GET_MANUAL_PIANO)) {
                    //手动--钢琴音量
                    String str = data.substring(17, 18) + data.substring(19, 20);
                    int value = Integer.parseInt(str, 16);
                    // Reverses the stepper's percent scale: 63 from the device shows 63*100/127 =
                    // 49, since both directions use integer division.
                    av_piano.setNum(value * 100 / 127);

                } else if (intent.getAction().equals(Constant.ACTION_GET_MANUAL_ACC)) {
                    //手动--伴奏音量
                    String str = data.substring(17, 18) + data.substring(19, 20);
                    int value = Integer.parseInt(str, 16);
                    // 68 from the device shows 68*100/136 = 50.
                    av_acc.setNum(value * 100 / 136);

                } else if (intent.getAction().equals(Constant.ACTION_GET_MANUAL_SYNC)) {
                    //手动--节奏对齐
                    String str = data.substring(17, 18) + data.substring(19, 20);
                    int value = Integer.parseInt(str, 16);
                    // Removes the offset of 16 added by the stepper listener: 13 from the device
                    // shows -3.
                    av_sync.setNum(value - 16);

                }
            }
        }
    }

}
