/*
 * Lets the user read and change a connected device's volume and sync settings over MIDI. Each
 * setting is read with a short request message carrying an item index. Each setting is written
 * with a message carrying the index and a value. Every message goes to OpenMidiDeviceService
 * through startService. Replies arrive as broadcasts whose action names the setting and whose
 * "dataStr" extra holds the reply as text; MyMidiReceiver parses that text and moves the matching
 * seek bar, amount view or switch. The views show percentages or offsets, so each listener
 * converts between the shown number and the raw value. The receiver is registered in onCreate and
 * unregistered in onDestroy, where any demo song player is also released.
 */
package com.selmetra.pdcalibrate.ui.activity.iq;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;
import com.selmetra.pdcalibrate.R;
import com.selmetra.pdcalibrate.base.BaseActivity;
import com.selmetra.pdcalibrate.base.Constant;
import com.selmetra.pdcalibrate.midi.MidiPrinter;
import com.selmetra.pdcalibrate.midi.MidiSender;
import com.selmetra.pdcalibrate.service.OpenMidiDeviceService;
import com.selmetra.pdcalibrate.ui.customer.AmountView;
import com.selmetra.pdcalibrate.util.DecimalUtil;
import com.selmetra.pdcalibrate.util.PreferencesUtil;

public class IQActivity extends BaseActivity implements View.OnClickListener{

    String TAG = getClass().getSimpleName();
    @BindView(R.id.iv_home)
    ImageView iv_home;
    @BindView(R.id.iv_bluetooth)
    ImageView iv_bluetooth;
    @BindView(R.id.iv_midi)
    ImageView iv_midi;
    @BindView(R.id.sw_automatic_volume)
    Switch sw_automatic_volume;
    @BindView(R.id.tv_play_demo_song)
    TextView tv_play_demo_song;
    @BindView(R.id.rsb_piano)
    RangeSeekBar rsb_piano;
    @BindView(R.id.tv_current_progress)
    TextView tv_current;
    @BindView(R.id.tv_total_progress)
    TextView tv_total;
    @BindView(R.id.bt_max_volume)
    TextView bt_max_volume;
    @BindView(R.id.bt_minimum_volume)
    TextView bt_minimum_volume;
    @BindView(R.id.tv_piano_default)
    TextView tv_piano_default;
    @BindView(R.id.rsb_accompaniment)
    RangeSeekBar rsb_acc;
    @BindView(R.id.tv_current_progress_accompaniment)
    TextView tv_current_acc;
    @BindView(R.id.tv_total_progress_accompaniment)
    TextView tv_total_acc;
    @BindView(R.id.tv_acc_default)
    TextView tv_acc_default;
    @BindView(R.id.rsb_sync)
    RangeSeekBar rsb_sync;
    @BindView(R.id.tv_sync_default)
    TextView tv_sync_default;
    @BindView(R.id.ll_auto_mode)
    LinearLayout ll_auto_mode;
    @BindView(R.id.ll_manual_mode)
    LinearLayout ll_manual_mode;
    @BindView(R.id.av_piano)
    AmountView av_piano;
    @BindView(R.id.av_sync)
    AmountView av_sync;
    @BindView(R.id.et_current_progress_sync)
    EditText et_current_progress_sync;
    @BindView(R.id.et_total_progress_sync)
    EditText et_total_progress_sync;
    /**
     * Created on the activity's thread, so the delayed reads in initItemData run on the main
     * thread.
     */
    private Handler handler = new Handler();
    private MediaPlayer mediaPlayer;
    /**
     * True only while a player created by playDemoSong exists; both the play button's action and
     * its label follow this flag.
     */
    private boolean isPlaying = false;
    @BindView(R.id.av_acc)
    AmountView av_acc;
    private MyMidiReceiver midiReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iq);
        ButterKnife.bind(this);
        // The receiver is registered before the first reads go out, so no reply can arrive before
        // it exists.
        registerMidiReceiver();
        initItemData();
        initListener();
        initMidiState();
    }

    private void initMidiState() {
        // Picks the path from the saved "DeviceInfo"/"state" flag, not from a live check. When the
        // flag is true, the bounded path also calls MidiSender.initIQItemData.
        boolean isBounded = PreferencesUtil.getBooleanFromPreferences("DeviceInfo", "state");
        if(isBounded){
            onDeviceBounded();
        }else {
            onDeviceRemoved();
        }
    }

    @Override
    protected void onDeviceBounded() {
        iv_midi.setImageResource(R.drawable.midi_online);
            MidiSender.initIQItemData();
    }

    @Override
    protected void onDeviceRemoved() {
        iv_midi.setImageResource(R.drawable.midi_offline);
    }

    /**
     * Listens for ten reply actions: the automatic-mode switch, the minimum and maximum of the
     * three automatic ranges, and the three manual values; each has one branch in MyMidiReceiver.
     */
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
        registerReceiver(midiReceiver, intentFilter);
    }

    private void initItemData() {
        // Asks for ten items in three batches: four at once from a worker thread, then three after
        // 300 ms and three after 500 ms through handler. This runs from onCreate, from onResume
        // and after each toggle of the automatic switch, so a first launch sends the whole set
        // twice.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getItemValue((byte) 0x01);
                getItemValue((byte) 0x02);
                getItemValue((byte) 0x08);
                getItemValue((byte) 0x09);
            }
        }).start();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getItemValue((byte) 0x1a);
                getItemValue((byte) 0x1b);
                getItemValue((byte) 0x07);
            }
        },300);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getItemValue((byte) 0x10);
                getItemValue((byte) 0x03);
                getItemValue((byte) 0x06);
            }
        },500);
    }

    private void getItemValue(byte index) {
        // Nine bytes are sent: 0xf0, a fixed six-byte header ending in 0x00, the item index, then
        // 0xf7. The rest of the 32-byte buffer stays zero and is not counted.
        byte[] msg = new byte[32];
        msg[0] = (byte) 0xf0;
        msg[1] = 0x00;
        msg[2] = 0x00;
        msg[3] = 0x2a;

        msg[4] = 0x06;
        msg[5] = 0x01;
        msg[6] = 0x00;
        msg[7] = index;

        msg[8] = (byte) 0xf7;
        int numBytes = 9;

        sendMidiMsg(msg, numBytes);
    }

    private void initListener() {
        sw_automatic_volume.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Sends the new mode first, then rereads every item so the views show what the
                // device reports after the change.
                setPianoVolumeMode(isChecked);
                initItemData();
            }
        });
        tv_play_demo_song.setOnClickListener(this);
        iv_bluetooth.setOnClickListener(this);
        bt_max_volume.setOnClickListener(this);
        bt_minimum_volume.setOnClickListener(this);
        tv_piano_default.setOnClickListener(this);
        tv_acc_default.setOnClickListener(this);
        tv_sync_default.setOnClickListener(this);
        iv_home.setOnClickListener(this);
        av_piano.setOnNumChangeListener(new AmountView.OnNumChangeListener() {

            @Override
            public void onNumChange(View view, int type, int num) {
                // Maps the shown 0–100 value onto 0–127 with integer division; for example, 50
                // gives 6350/100 = 63, sent as item 0x10.
                int value = num * 127 / 100;
                setItemValue((byte) 0x10, value);
            }
        });
        av_acc.setOnNumChangeListener(new AmountView.OnNumChangeListener() {
            @Override
            public void onNumChange(View view, int type, int num) {
                // Same kind of mapping onto 0–136: 50 gives 6800/100 = 68, sent as item 0x03.
                // MyMidiReceiver divides by 136 to show it again.
                int value = num * 136 / 100;
                setItemValue((byte) 0x03, value);
            }
        });
        av_sync.setOnNumChangeListener(new AmountView.OnNumChangeListener() {
            @Override
            public void onNumChange(View view, int type, int num) {
                // The view shows an offset from 16: a shown 3 is sent as 19 for item 0x06, and a
                // received 19 is shown as 3.
                int value = num + 16;
                setItemValue((byte) 0x06, value);
            }
        });
        rsb_piano.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                // The float is cast to int before scaling, so 63.7 becomes 63 and then 6300/127 =
                // 49, shown as "49%". A result below 1 is shown as 1% instead.
                int left = (int) leftValue * 100 / 127;
                int right = (int) rightValue * 100 / 127;
                tv_current.setText(left + "%");
                if (left < 1) {
                    tv_current.setText(1 + "%");
                }
                tv_total.setText(right + "%");
                if (right < 1) {
                    tv_total.setText(1 + "%");
                }
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
                // Sends the percentages read back from the labels, not the raw thumb values, so
                // 49% goes out as 49*127/100 = 62. The labels must hold whole numbers, or parseInt
                // throws.
                String current = tv_current.getText().toString().trim().replace("%","");
                String total = tv_total.getText().toString().trim().replace("%", "");
                setItemValue((byte) 0x08, Integer.parseInt(current) * 127 / 100);
                setItemValue((byte) 0x09, Integer.parseInt(total) * 127 / 100);
            }
        });
        rsb_acc.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                // The bar runs opposite to its labels: a thumb at 34 shows (136-34)*100/136 = 75%,
                // and a thumb at 0 shows 100%.
                tv_current_acc.setText((int) ((136 - leftValue) * 100 / 136) + "%");
                tv_total_acc.setText((int) ((136 - rightValue) * 100 / 136) + "%");
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
                // The left label goes to item 0x02 and the right label to item 0x01, each scaled
                // back to 0–136; for example, 75% becomes 102.
                String current = tv_current_acc.getText().toString().trim().replace("%","");
                String total = tv_total_acc.getText().toString().trim().replace("%", "");
                setItemValue((byte) 0x02, Integer.parseInt(current) * 136 / 100);
                setItemValue((byte) 0x01, Integer.parseInt(total) * 136 / 100);
            }
        });
        rsb_sync.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                // The fields show 16 minus the thumb value, so a thumb at 10 reads 6.
                // onStopTrackingTouch subtracts from 16 again, so the thumb value 10 is what gets
                // sent.
                et_current_progress_sync.setText(String.valueOf(16 - (int) leftValue));
                et_total_progress_sync.setText(String.valueOf(16 - (int) rightValue));
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
                String current = et_current_progress_sync.getText().toString();
                String total = et_total_progress_sync.getText().toString();
                // The left field goes to item 0x1b and the right field to 0x1a. These are editable
                // text fields, and any text that is not an integer makes parseInt throw.
                setItemValue((byte) 0x1b, 16 - Integer.parseInt(current));
                setItemValue((byte) 0x1a, 16 - Integer.parseInt(total));
            }
        });
    }

    private void setItemValue(byte index, int data) {
        // Holds seven header bytes, the value bytes from DecimalUtil and a closing 0xf7. The value
        // may therefore take at most two bytes, or the 10-byte array overflows. numBytes ends as
        // the count of bytes actually filled.
        byte[] msg = new byte[10];
        msg[0] = (byte) 0xf0;
        msg[1] = 0x00;
        msg[2] = 0x00;
        msg[3] = 0x2a;

        msg[4] = 0x06;
        msg[5] = 0x01;
        msg[6] = index;

        byte[] dataBytes = DecimalUtil.getByteByHexString(DecimalUtil.IntToHex(data));
        int numBytes = 7;
        for (int i = 0; i < dataBytes.length; i++) {
            msg[numBytes++] = dataBytes[i];
        }
        msg[numBytes++] = (byte) 0xf7;
        Log.e(TAG, "setItemValue: " + MidiPrinter.formatBytes(msg, 0, numBytes));
        sendMidiMsg(msg, numBytes);
    }

    private void setPianoVolumeMode(boolean isChecked) {
        byte[] msg = new byte[32];
        msg[0] = (byte) 0xf0;
        msg[1] = 0x00;
        msg[2] = 0x00;
        msg[3] = 0x2a;

        msg[4] = 0x06;
        msg[5] = 0x01;
        // Item 0x07 is written as a 0x00 byte followed by 0x01 for automatic or 0x00 for manual.
        // The layouts switch here too, matching what the receiver does when the device reports the
        // mode.
        msg[6] = 0x07;
        msg[7] = 0x00;
        int numBytes = 10;
        if(isChecked){
            ll_auto_mode.setVisibility(View.VISIBLE);
            ll_manual_mode.setVisibility(View.GONE);
            msg[8] = 0x01;
        }else {
            msg[8] = 0x00;
            ll_auto_mode.setVisibility(View.GONE);
            ll_manual_mode.setVisibility(View.VISIBLE);
        }
        msg[9] = (byte) 0xf7;

        sendMidiMsg(msg, numBytes);
    }

    /**
     * 1:Minimum sound
     * 2:Max sound
     * @param type
     */
    private void setMusicVolumeRange( int type) {
        // Type 1 sends 0x04 0x00 0x01 and type 2 sends 0x05 0x00 0x02. Any other type leaves
        // numBytes at 6, so 0xf7 lands at index 6 and only seven bytes go out.
        byte[] msg = new byte[10];
        msg[0] = (byte)0xf0;
        msg[1] = 0x00;
        msg[2] = 0x00;
        msg[3] = 0x2a;

        msg[4] = 0x06;
        msg[5] = 0x01;
        int numBytes = 6;
        if(type == 1){
            msg[6] = 0x04;
            msg[7] = 0x00;
            msg[8] = 0x01;
            numBytes = 9;
        }else if(type == 2){
            msg[6] = 0x05;
            msg[7] = 0x00;
            msg[8] = 0x02;
            numBytes = 9;
        }

        msg[numBytes++] = (byte) 0xf7;
        sendMidiMsg(msg, numBytes);
    }

    private void sendMidiMsg(byte[] msg, int numBytes) {
        // Every outgoing message passes through here. The service gets the whole buffer plus
        // numBytes, which marks how many leading bytes are filled, since most buffers are longer
        // than their message.
        Intent intent = new Intent(IQActivity.this, OpenMidiDeviceService.class);
        intent.putExtra("buffer", msg);
        intent.putExtra("numBytes", numBytes);
        intent.setAction(Constant.ACTION_SEND_MIDI);
        startService(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_home:
                finish();
                break;
            case R.id.iv_bluetooth:
                openBluetoothMidi();
                break;
            case R.id.bt_max_volume:
                setMusicVolumeRange(2);
                break;
            case R.id.bt_minimum_volume:
                setMusicVolumeRange(1);
                break;
            case R.id.tv_acc_default:
                setDefaultAcc();
                break;
            case R.id.tv_piano_default:
                setDefaultPianoVolume();
                break;
            case R.id.tv_sync_default:
                setDefaultSync();
                break;
            case R.id.tv_play_demo_song:
                // isPlaying decides the branch, not the player's own state. A tap after the song
                // ended by itself therefore still goes to stopPlaySong, and only the tap after
                // that plays the song again.
                if(isPlaying){
                    stopPlaySong();
                    tv_play_demo_song.setText(getString(R.string.play_song));
                }else {
                    playDemoSong();
                    tv_play_demo_song.setText(getString(R.string.stop_play));
                }
                break;
        }
    }


    private void setDefaultPianoVolume() {
        // Writes item 0x08 = 1 and item 0x09 = 127, then moves the bar to match, so the view
        // agrees without waiting for a reply.
        setItemValue((byte) 0x08, 1);
        setItemValue((byte) 0x09, 127);
        rsb_piano.setValue(1, 127);
    }


    private void setDefaultAcc() {
        // Because the bar is inverted, item 0x02 is set to 136 and item 0x01 to 0 while the thumbs
        // go to 0 and 136. The labels show these as 100% and 0%.
        setItemValue((byte) 0x02, 136);
        setItemValue((byte) 0x01, 0);
        rsb_acc.setValue(0, 136);
    }

    private void setDefaultSync() {
        // Both sync items get 16, which is the bar position whose fields read 16 - 16 = 0.
        setItemValue((byte) 0x1b, 16);
        setItemValue((byte) 0x1a, 16);
        rsb_sync.setValue(16, 16);
    }

    private void playDemoSong() {


        // Each play creates a new player from the raw resource. It is released only by
        // stopPlaySong, which the next tap or onDestroy calls.
        mediaPlayer = MediaPlayer.create(this, R.raw.demo_song);
        isPlaying = true;
        mediaPlayer.start();

    }

    /**
     * Stops the player if it is still playing and releases it, also after the song ended by
     * itself. The flag is cleared either way, so the next tap creates a new player.
     */
    private void stopPlaySong() {
        if(mediaPlayer != null){
            if(mediaPlayer.isPlaying()){
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        isPlaying = false;
    }

    private void openBluetoothMidi() {
        // Only broadcasts the request; whatever component is registered for
        // Constant.ACTION_OPEN_BLUETOOTH_DEVICE handles it.
        Intent intent = new Intent(Constant.ACTION_OPEN_BLUETOOTH_DEVICE);
        sendBroadcast(intent);
    }

    /**
     * Turns device replies into view updates. Each branch matches one registered action and reads
     * hex digits at fixed positions of the "dataStr" text; a null or empty string is skipped.
     */
    class MyMidiReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction() != null){
                String dataStr = intent.getStringExtra("dataStr");
                if(dataStr == null || dataStr.isEmpty()) return;
                if(intent.getAction().equals(Constant.ACTION_GET_AUTOMATIC_VOLUME)){
                    // The two hex characters at positions 18–19 give the mode, where 1 means
                    // automatic. setChecked also fires the switch listener when the state changes,
                    // which sends the mode and rereads every item.
                    int value = Integer.parseInt(dataStr.substring(18,20), 16);
                    sw_automatic_volume.setChecked(value == 0x01);
                    if(value == 0x01){
                        ll_auto_mode.setVisibility(View.VISIBLE);
                        ll_manual_mode.setVisibility(View.GONE);
                    }else {
                        ll_auto_mode.setVisibility(View.GONE);
                        ll_manual_mode.setVisibility(View.VISIBLE);
                    }
                }else if(intent.getAction().equals(Constant.ACTION_GET_AUTOMATIC_PIANO_MIN)){
                    // The value is built from the single hex characters at positions 17 and 19;
                    // for example, '7' and 'f' give 0x7f = 127. The other thumb keeps its place by
                    // converting its percentage label back; for example, 100% with a maximum of
                    // 127 gives 127.
                    String piano_min = dataStr.substring(17,18) + dataStr.substring(19,20);
                    String piano_max = tv_total.getText().toString().replace("%","");
                        int left = Integer.parseInt(piano_min, 16);
                        int right = (int) (Integer.parseInt(piano_max) * rsb_piano.getMaxProgress() / 100f);
                        rsb_piano.setValue(left, right);
                }else if(intent.getAction().equals(Constant.ACTION_GET_AUTOMATIC_PIANO_MAX)){
                    String piano_max = dataStr.substring(17,18) + dataStr.substring(19,20);
                    String piano_min = tv_current.getText().toString().replace("%","");
                    int right = Integer.parseInt(piano_max, 16);
                    int left = (int) (Integer.parseInt(piano_min) * rsb_piano.getMaxProgress() / 100f);
                    rsb_piano.setValue(left, right);
                }else if(intent.getAction().equals(Constant.ACTION_GET_AUTOMATIC_ACC_MIN)){
                    String acc_min = dataStr.substring(17,18) + dataStr.substring(19,20);
                    String acc_max = tv_total_acc.getText().toString().replace("%","");
                    int left = Integer.parseInt(acc_min, 16);
                    int right = (int) (Integer.parseInt(acc_max) * rsb_acc.getMaxProgress() / 100f);
                    // Mirrors the inverted display: the device value goes on the bar at the
                    // maximum minus the value, and the other label, once converted back, is
                    // mirrored the same way.
                    rsb_acc.setValue(rsb_acc.getMaxProgress() - left,
                            rsb_acc.getMaxProgress() - right);
                }else if(intent.getAction().equals(Constant.ACTION_GET_AUTOMATIC_ACC_MAX)){
                    String acc_max = dataStr.substring(17,18) + dataStr.substring(19,20);
                    String acc_min = tv_current_acc.getText().toString().replace("%","");
                    int left = Integer.parseInt(acc_max, 16);
                    int right = (int) (Integer.parseInt(acc_min) * rsb_acc.getMaxProgress() / 100f);
                    // Same as the minimum case with the roles swapped: the device value sets the
                    // right thumb at the maximum minus the value, and the left label fixes the
                    // left thumb.
                    rsb_acc.setValue(rsb_acc.getMaxProgress() - right,
                            rsb_acc.getMaxProgress() - left);
                }else if (intent.getAction().equals(Constant.ACTION_GET_AUTOMATIC_SYNC_MIN)){
                    // Sync values go to the bar unchanged. The other thumb is recovered as 16
                    // minus its text field, which undoes the field mapping.
                    int left = Integer.parseInt(dataStr.substring(17,18) + dataStr.substring(19,20),16);
                    String total = et_total_progress_sync.getText().toString().replace("%","");
                    int right =16 - Integer.parseInt(total);
                    rsb_sync.setValue(left, right);
                }else if(intent.getAction().equals(Constant.ACTION_GET_AUTOMATIC_SYNC_MAX)){
                    int right = Integer.parseInt(dataStr.substring(17,18) + dataStr.substring(19,20),16);
                    String current = et_current_progress_sync.getText().toString().replace("%","");
                    int left =16 - Integer.parseInt(current);
                    rsb_sync.setValue(left, right);
                }else if(intent.getAction().equals(Constant.ACTION_GET_MANUAL_PIANO)){
                   int num = Integer.parseInt(dataStr.substring(17,18) + dataStr.substring(19,20),16);
                   // Converts the raw 0–127 value back to the shown scale; for example, 63 gives
                   // 6300/127 = 49.
                   av_piano.setNum(num * 100 /127);
                }else if(intent.getAction().equals(Constant.ACTION_GET_MANUAL_ACC)){
                    int num = Integer.parseInt(dataStr.substring(17,18) + dataStr.substring(19,20),16);
                    av_acc.setNum(num *100/136);
                }else if(intent.getAction().equals(Constant.ACTION_GET_MANUAL_SYNC)){
                    int num = Integer.parseInt(dataStr.substring(17,18) + dataStr.substring(19,20),16);
                    av_sync.setNum((num - 16));
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // handler is assigned at construction and never cleared, so every resume rereads all
        // items.
        if(handler != null){
            initItemData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate, then releases the player if one exists.
        unregisterReceiver(midiReceiver);
        stopPlaySong();
    }
}
