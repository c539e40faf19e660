/*
 * Lets the user pick one of 88 piano keys and then read, change and sound it over MIDI. onCreate
 * builds the key list, binds it to a horizontal list, registers KeyValueReceiver and selects the
 * first key. Selecting a key sends a read request, and the reply that arrives as a broadcast fills
 * currentValue and the value text. A change sends a set command and then reads again, so the shown
 * value only ever comes from a device reply. currentPosition, currentValue and keyState are shared
 * by all of these steps, and a held key is released before another key is picked or the screen
 * closes.
 */
package com.selmetra.pdcalibrate.ui.activity.silentdrive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.selmetra.pdcalibrate.R;
import com.selmetra.pdcalibrate.adapter.LearnModeAdapter;
import com.selmetra.pdcalibrate.base.BaseActivity;
import com.selmetra.pdcalibrate.base.Constant;
import com.selmetra.pdcalibrate.bean.PianoKeyEntity;
import com.selmetra.pdcalibrate.midi.MidiSender;
import com.selmetra.pdcalibrate.ui.customer.ClickImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 学习模式：钢琴键盘 88 键 (A0..C8, MIDI 21..108)。A picked key shows its value (Silent Drive item
 * 0x18, read with the key number after the item and set as key number and value); −/+ change it
 * within 0..127, and the key state holds the key down (note on) or lets it go (note off).
 */
public class LearnActivity extends BaseActivity {

    /**
     * MIDI note of the leftmost key; list position p stands for note FIRST_KEY + p, so position 87
     * is note 108.
     */
    private static final int FIRST_KEY = 21;
    private static final int KEY_COUNT = 88;
    /**
     * Upper bound for a key value, the largest MIDI data byte.
     */
    private static final int MAX_VALUE = 127;
    /**
     * Indexed by note % 12, because MIDI notes that are multiples of 12 are Cs.
     */
    private static final String[] NOTE_NAMES = {"C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B"};

    @BindView(R.id.tb_normal)
    Toolbar toolbar;
    @BindView(R.id.rv_learn)
    RecyclerView recyclerView;
    @BindView(R.id.tv_key_value)
    TextView tv_key_value;
    @BindView(R.id.tv_value_decrease)
    TextView tv_value_decrease;
    @BindView(R.id.tv_value_increase)
    TextView tv_value_increase;
    @BindView(R.id.iv_previous_key)
    ClickImageView iv_previous_key;
    @BindView(R.id.iv_next_key)
    ClickImageView iv_next_key;
    @BindView(R.id.tv_key_state)
    TextView tv_key_state;
    @BindView(R.id.tv_back)
    TextView tv_back;
    @BindView(R.id.tv_keyName)
    TextView tv_keyName;

    private Unbinder bind;
    private List<PianoKeyEntity> keyList = new ArrayList<>();
    private LearnModeAdapter adapter;
    private KeyValueReceiver keyValueReceiver;
    /**
     * Index into keyList of the shown key; the playing flag and every message are based on it.
     */
    private int currentPosition = 0;
    /**
     * Stays -1 until a reply for the current key arrives; changeValue does nothing while it is
     * negative.
     */
    private int currentValue = -1;
    /**
     * Tells whether a note on was sent for the current key and still needs its note off.
     */
    private int keyState = Constant.KEY_UP;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learn);
        bind = ButterKnife.bind(this);
        // The keys must exist before the adapter is created with the list.
        initKeys();
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        adapter = new LearnModeAdapter(keyList);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                selectKey(position);
            }
        });
        keyValueReceiver = new KeyValueReceiver();
        // Registered before selectKey(0) so the reply to the first read request is not missed.
        registerReceiver(keyValueReceiver, new IntentFilter(Constant.ACTION_GET_KEY_VALUE));
        // Also sends the first read request; currentPosition is already 0, so the same key is
        // cleared and then marked as playing.
        selectKey(0);
    }

    private void initKeys() {
        for (int i = 0; i < KEY_COUNT; i++) {
            int note = FIRST_KEY + i;
            // The octave is note / 12 − 1: note 21 gives "A" + 0 = "A0", note 60 gives "C4" and
            // note 108 gives "C8".
            String name = NOTE_NAMES[note % 12] + (note / 12 - 1);
            int type;
            // Sharps are tested first, because "C#" and "F#" also start with C and F and would
            // otherwise be treated as white keys.
            if (name.contains("#")) {
                type = Constant.KEY_BLACK;
            } else if (i == KEY_COUNT - 1) {
                type = Constant.KEY_ONE;//C8: no black key beside it
            } else if (i == 0 || name.startsWith("C") || name.startsWith("F")) {
                type = Constant.KEY_LEFT;//black key on the right only
            } else if (name.startsWith("E") || name.startsWith("B")) {
                type = Constant.KEY_RIGHT;//black key on the left only
            } else {
                type = Constant.KEY_MIDDLE;
            }
            keyList.add(new PianoKeyEntity(type, name, false));
        }
    }

    private void selectKey(int position) {
        // The previous and next arrows at either end ask for −1 or 88; those requests are ignored,
        // so the position stays within 0..87.
        if (position < 0 || position >= KEY_COUNT) {
            return;
        }
        // Releases the held key before currentPosition changes, so the note off goes to the key
        // that was actually pressed.
        if (keyState == Constant.KEY_DOWN) {
            setKeyState(Constant.KEY_UP);
        }
        keyList.get(currentPosition).setPlaying(false);
        currentPosition = position;
        keyList.get(position).setPlaying(true);
        adapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(position);
        tv_keyName.setText(keyList.get(position).getKeyName());
        // Forgets the old key's value, so − and + stay inactive until this key's reply comes in.
        currentValue = -1;
        tv_key_value.setText("");
        getKeyValue();
    }

    private int currentKey() {
        return FIRST_KEY + currentPosition;
    }

    //读取琴键值
    private void getKeyValue() {
        // SysEx read request carrying item 0x18 and the key's note number; KeyValueReceiver
        // handles the answer.
        byte[] msg = {(byte) 0xF0, 0, 0, 0x2A, 0x02, 0, 0, 0x18, (byte) currentKey(), (byte) 0xF7};
        MidiSender.sendMidiMsg(msg, msg.length);
    }

    //设置琴键值
    private void setKeyValue(int value) {
        byte[] msg = {(byte) 0xF0, 0, 0, 0x2A, 0x02, 0, 0x18, (byte) currentKey(), (byte) value, (byte) 0xF7};
        MidiSender.sendMidiMsg(msg, msg.length);
        // Reads back after setting, so currentValue and the text change only when the device
        // reports the new value.
        getKeyValue();
    }

    private void changeValue(int step) {
        if (currentValue < 0) {
            return;
        }
        // Clamps to 0..127: at 127, +1 gives 127 again and nothing is sent, and the same happens
        // at 0 with −1.
        int value = Math.max(0, Math.min(MAX_VALUE, currentValue + step));
        if (value != currentValue) {
            setKeyValue(value);
        }
    }

    //按下或抬起当前琴键
    private void setKeyState(int state) {
        keyState = state;
        // Note on (0x90) or note off (0x80) on channel 1 with velocity 0x40 for the current key.
        byte[] msg = state == Constant.KEY_DOWN
                ? new byte[]{(byte) 0x90, (byte) currentKey(), 0x40}
                : new byte[]{(byte) 0x80, (byte) currentKey(), 0x40};
        MidiSender.sendMidiMsg(msg, msg.length);
        tv_key_state.setText(getString(state == Constant.KEY_DOWN ? R.string.key_down : R.string.key_up));
    }

    @OnClick({R.id.tv_value_decrease, R.id.tv_value_increase, R.id.iv_previous_key, R.id.iv_next_key, R.id.tv_key_state, R.id.tv_back})
    void OnClick(View view) {
        switch (view.getId()) {
            case R.id.tv_value_decrease:
                changeValue(-1);
                break;
            case R.id.tv_value_increase:
                changeValue(1);
                break;
            case R.id.iv_previous_key:
                selectKey(currentPosition - 1);
                break;
            case R.id.iv_next_key:
                selectKey(currentPosition + 1);
                break;
            case R.id.tv_key_state:
                setKeyState(keyState == Constant.KEY_UP ? Constant.KEY_DOWN : Constant.KEY_UP);
                break;
            case R.id.tv_back:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sends a note off if the key is still held, so it is not left pressed after the screen
        // closes.
        if (keyState == Constant.KEY_DOWN) {
            setKeyState(Constant.KEY_UP);
        }
        unregisterReceiver(keyValueReceiver);
        bind.unbind();
    }

    //琴键值回复：F0 00 00 2A 02 00 00 18 key value F7
    class KeyValueReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String dataStr = intent.getStringExtra("dataStr");
            // Needs at least 20 hex characters: eight header and item bytes, then the key and the
            // value. For example, "F000002A02000018" + "3C" + "40" names key 0x3C (60) with value
            // 0x40 (64).
            if (dataStr == null || dataStr.length() < 20) {
                return;
            }
            try {
                // Ignores replies for any key other than the current one, such as a late answer
                // after the user has moved on.
                if (Integer.parseInt(dataStr.substring(16, 18), 16) == currentKey()) {
                    // A receiver registered this way runs on the main thread, so the text can be
                    // set here directly.
                    currentValue = Integer.parseInt(dataStr.substring(18, 20), 16);
                    tv_key_value.setText(String.valueOf(currentValue));
                }
            } catch (NumberFormatException e) {
            }
        }
    }
}
