/*
 * Shows and edits a device's professional settings and runs a firmware transfer, all over MIDI.
 * Every outgoing message is a byte array handed to OpenMidiDeviceService through sendMidiMsg.
 * Settings are read with getItemValue or written with setItemValue, and each write is followed by
 * a read, so MyMidiReceiver's handling of the reply sets the widgets and the saved JSON map. The
 * firmware path runs from dialog to dialog: pick a version name, confirm it, load the asset of
 * that name and send an identity request. After that, MyReceiver's online, ACK, NAK and cancel
 * broadcasts drive the header, the packets and the end message. The handler runs the note-by-note
 * TEST, the delayed pedal release and the delayed re-read after a transfer, while EventBus device
 * events fade or restore the controls.
 */
package com.selmetra.pdcalibrate.ui.activity.silentdrive;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.selmetra.pdcalibrate.R;
import com.selmetra.pdcalibrate.adapter.ChooseVersionAdapter;
import com.selmetra.pdcalibrate.application.MyApplication;
import com.selmetra.pdcalibrate.base.BaseFragment;
import com.selmetra.pdcalibrate.base.Constant;
import com.selmetra.pdcalibrate.service.OpenMidiDeviceService;
import com.selmetra.pdcalibrate.ui.customer.AmountView;
import com.selmetra.pdcalibrate.ui.customer.ConfirmDialog;
import com.selmetra.pdcalibrate.ui.customer.ProgressDialog;
import com.selmetra.pdcalibrate.ui.customer.WaringDialog;
import com.selmetra.pdcalibrate.util.DefaultSettingUtil;
import com.selmetra.pdcalibrate.util.PreferencesUtil;
import com.selmetra.pdcalibrate.util.ScreenUtils;
import com.selmetra.pdcalibrate.util.ToastUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ProfessionalFragment extends BaseFragment {
    /**
     * Raw firmware bytes per packet. The 7-bit packing adds one header byte for every seven data
     * bytes, so a full packet's 38 bytes travel as 44.
     */
    private static final int PACKET_SIZE = 38;
    @BindView(R.id.bt_minimum_note_duration)
    TextView bt_minimum_note_duration;
    @BindView(R.id.av_prc)
    AmountView av_prc;
    @BindView(R.id.bt_av_prc)
    TextView bt_av_prc;
    @BindView(R.id.av_minimum_note_duration)
    AmountView av_minimum_note_duration;
    @BindView(R.id.rg_nrc)
    RadioGroup rg_nrc;
    @BindView(R.id.tv_hardware_update)
    TextView tv_hardware_update;
    @BindView(R.id.bt_send_hardware)
    TextView tv_send_hardware;
    @BindView(R.id.sw_springless_solenoids)
    Switch sw_springless_solenoids;
    private boolean isPlaying = false;
    /**
     * Note number the TEST run plays next. It starts at 21 and the handler stops the run once it
     * passes 108, so one run covers 88 notes, 600 ms apart.
     */
    private int currentKeyPosition = 21;
    private MyRunnable runnable = new MyRunnable();
    private PedalDownRunnable pedalDownRunnable = new PedalDownRunnable();
    private Unbinder bind;
    /**
     * Replaced from DefaultSettingUtil on every reply before one entry is updated, so the saved
     * JSON always holds both tabs' entries.
     */
    private HashMap<String, String> currentMap = new HashMap<>();
    private MyMidiReceiver midiReceiver;
    private List<String> hardwareVersionList;
    private MyReceiver myReceiver;
    /**
     * True until the first packet of a non-hiresexp transfer has gone out. cleanDump sets it back
     * so the next transfer starts with that step again.
     */
    private boolean isFirst = true;
    private String versionName;
    /**
     * Count of fileBytes already packed into packets. It is the read position for sendPacket and
     * the base of the NAK rewind.
     */
    private int currentLength;
    private byte[] fileBytes;
    private boolean isSending;
    private int fileLength;
    /**
     * Starts at -1 so that the first sendPacket numbers its packet 0. Numbers wrap from 127 to 0
     * to stay within seven bits.
     */
    private int currentPacketNum = -1;
    private ProgressDialog progressDialog;
    /**
     * Last version read from the device. tv_hardware_update shows percentages while sending, so
     * cleanDump puts this text back when a transfer ends.
     */
    private String versionStr = "";
    /**
     * Starts true, so only a removal event changes the controls at first. Each EventBus branch
     * checks it so that a repeated event does nothing.
     */
    private boolean isOnline = true;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // MyRunnable sends message 1 after each note, with currentKeyPosition already pointing
            // at the next note.
            if (msg.what == 1) {
                //播放琴（TEST）
                if (currentKeyPosition > 108) {
                    //the last key is played: the run stops as STOP does
                    testMinimumNoteDuration();
                } else {
                    // STOP removes only the posted runnable, not a message 1 already in the queue.
                    // Without this check, that message would start the run again.
                    if (isPlaying) {
                        handler.postDelayed(runnable, 600);
                    }
                }
            }
        }
    };

    @Override
    protected View initView() {
        View views = View.inflate(MyApplication.getContext(), R.layout.layout_fragment_professional, null);
        bind = ButterKnife.bind(this, views);
        // Registered here, in initView, and unregistered only in onDestroy.
        EventBus.getDefault().register(this);
        return views;
    }

    @Override
    protected void initData() {
        // The receiver is registered before the reads go out, so it is already in place for their
        // replies.
        registerMidiReceiver();
        initItemData();
        setListener();
    }

    private void registerMidiReceiver() {
        //注册广播接收器
        midiReceiver = new MyMidiReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constant.ACTION_GET_MINIMUM_NOTE_DURATION);
        intentFilter.addAction(Constant.ACTION_GET_SPRINGLESS_SOLENOIDS);
        intentFilter.addAction(Constant.ACTION_GET_NRC);
        intentFilter.addAction(Constant.ACTION_GET_PRC);
        intentFilter.addAction(Constant.ACTION_GET_HARDWARE_VERSION);
        intentFilter.addAction(Constant.ACTION_UPDATE_DATA);
        getActivity().registerReceiver(midiReceiver, intentFilter);
    }

    //初始化数据
    private void initItemData() {
        //获取各项数据
        getItemValue((byte) 0x0B);
        // With 0x0B, these are the ids that setListener writes for minimum note duration,
        // springless solenoids, PRC and NRC. Each reply arrives as a broadcast to MyMidiReceiver.
        getItemValue((byte) 0x38);
        getItemValue((byte) 0x12);
        getItemValue((byte) 0x13);
        getItemValue((byte) 0x1F);
    }

    private void setListener() {
        //弱音开关
        sw_springless_solenoids.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // This also fires when the reply handler's setChecked changes the state. The
                // device's own value is then written back and read again, and the second reply
                // matches the switch, so nothing fires.
                if (isChecked) {
                    setItemValue((byte) 0x38, 0x01);
                } else {
                    setItemValue((byte) 0x38, 0x00);
                }
                // Reading the value back at once lets the device's reply, not the tap, set the
                // final widget state.
                getItemValue((byte) 0x38);
            }
        });

        //NRC设置
        rg_nrc.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // check() also reports the button it unchecks: write only the one now checked
                if (!((CompoundButton) group.findViewById(checkedId)).isChecked()) return;
                switch (checkedId) {
                    case R.id.rb_close:
                        setItemValue((byte) 0x13, 0x00);
                        break;
                    case R.id.rb_normal_key:
                        setItemValue((byte) 0x13, 0x01);
                        break;
                    case R.id.rb_single_key:
                        setItemValue((byte) 0x13, 0x02);
                        break;
                }
                getItemValue((byte) 0x13);
            }
        });

        av_minimum_note_duration.setOnNumChangeListener(new AmountView.OnNumChangeListener() {
            @Override
            public void onNumChange(View view, int type, int num) {
                // The value goes out as (byte) num, so only its low 8 bits reach the device.
                setItemValue((byte) 0x0B, num);
                getItemValue((byte) 0x0B);
            }
        });

        av_prc.setOnNumChangeListener(new AmountView.OnNumChangeListener() {
            @Override
            public void onNumChange(View view, int type, int num) {
                // The device holds PRC in steps of 6. A shown 30 is written as 5, and 31 is also
                // written as 5 by integer division. The reply handler multiplies by 6 again.
                setItemValue((byte) 0x12, num / 6);
                getItemValue((byte) 0x12);
            }
        });
    }

    //点击事件
    @OnClick({R.id.bt_minimum_note_duration, R.id.bt_av_prc, R.id.bt_send_hardware, R.id.tv_hardware_update})
    void OnClick(View view) {
        switch (view.getId()) {
            case R.id.bt_minimum_note_duration:
                testMinimumNoteDuration();
                break;
            case R.id.bt_av_prc:
                testPRC();
                break;
            case R.id.bt_send_hardware:
                //发送固件
                SendHardwareVersion();
                break;
            case R.id.tv_hardware_update:
                showNoticeDialog();
                break;
        }
    }

    //测试PRC
    private void testPRC() {
        // Control change 64 set to 127 on the first channel. pedalDownRunnable sets it back to 0
        // after 3000 ms. Each tap posts its own release, so a second tap within 3 s gives two
        // releases.
        byte[] data = {(byte) 0xB0, 0x40, 0x7F};
        sendMidiMsg(data, 3);
        handler.postDelayed(pedalDownRunnable, 3000);
    }

    //测试最小音符
    private void testMinimumNoteDuration() {
        // Stopping resets the run to note 21, so the next TEST starts from the bottom. Starting
        // posts the runnable at once, and each note then schedules the next one through message 1.
        if (isPlaying) {
            handler.removeCallbacks(runnable);
            bt_minimum_note_duration.setText("TEST");
            isPlaying = false;
            currentKeyPosition = 21;
        } else {
            handler.post(runnable);
            bt_minimum_note_duration.setText("STOP");
            isPlaying = true;
        }
    }

    private void ChooseHardwareVersion() {
        //模拟加载数据
        hardwareVersionList = new ArrayList<>();
        // These four names are the only values SendHardwareVersion accepts. They are also the
        // asset file names that SendUpdateVersion opens.
        hardwareVersionList.add("hiresdvr");
        hardwareVersionList.add("standarddvr");
        hardwareVersionList.add("basicdvr");
        hardwareVersionList.add("hiresexp");

        View view = View.inflate(getContext(), R.layout.dialog_version, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);

        final AlertDialog dialog = builder.create();
        dialog.show();

        // In landscape, the width comes from getScreenHeight and the height from getScreenWidth,
        // the reverse of portrait.
        if (ScreenUtils.isLandscaple(getContext())) {
            dialog.getWindow().setLayout((ScreenUtils.getScreenHeight(getContext()) * 2) / 3, ScreenUtils.getScreenWidth(getContext()) / 2);
        } else {
            dialog.getWindow().setLayout((ScreenUtils.getScreenWidth(getContext()) * 2) / 3, ScreenUtils.getScreenHeight(getContext()) / 2);
        }
        dialog.getWindow().setGravity(Gravity.CENTER);

        RecyclerView recyclerView = view.findViewById(R.id.rv_dialog_version);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));//设置布局管理器
        //创建适配器对象
        ChooseVersionAdapter chooseVersionAdapter = new ChooseVersionAdapter(R.layout.item_version, hardwareVersionList);
        recyclerView.setAdapter(chooseVersionAdapter);

        chooseVersionAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                dialog.dismiss();
                // The chosen name is kept only as this label's text. SendHardwareVersion reads it
                // back from there.
                tv_hardware_update.setText(hardwareVersionList.get(position));

            }
        });

        TextView tvCancel = view.findViewById(R.id.tv_version_cancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    private void showNoticeDialog() {
        WaringDialog dialog = new WaringDialog(getActivity());
        dialog.setMessage(getString(R.string.update_waring));
        dialog.show();
        dialog.setLayoutSize(ScreenUtils.getScreenHeight(getActivity()) * 2 / 3, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.setListener(new WaringDialog.onConfirmClickListener() {
            @Override
            public void onConfirmClicked(Dialog dialog) {
                // The version list opens only after the warning has been confirmed.
                ChooseHardwareVersion();
            }
        });
    }

    //发送硬件版本
    private void SendHardwareVersion() {
        // While a transfer runs, sendHeader has set this button's text to cancel, and a tap ends
        // the transfer.
        if (isSending) {
            cleanDump();
        } else {
            versionName = tv_hardware_update.getText().toString();
            // The label can also show the device version or a percentage, so only one of the four
            // names shows that a version was picked.
            if (versionName.equals("hiresdvr") || versionName.equals("standarddvr") || versionName.equals("basicdvr") || versionName.equals("hiresexp")) {
                showConfirmUpdateDialog();
            } else {
                ToastUtil.showToast(getString(R.string.choose_version));
            }
        }
    }

    private void showConfirmUpdateDialog() {
        View view = View.inflate(getContext(), R.layout.dialog_confirm_update_version, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);

        final AlertDialog dialog = builder.create();
        // The dialog stays open until Agree or Cancel is tapped.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        int width = (ScreenUtils.getScreenWidth(getActivity()) * 2) / 3;
        int height = (ScreenUtils.getScreenHeight(getActivity()) * 2) / 3;

        if (ScreenUtils.isLandscaple(getActivity())) {
            dialog.getWindow().setLayout(height, WindowManager.LayoutParams.WRAP_CONTENT);
        } else {
            dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_save_data_back);

        TextView tvWaring = view.findViewById(R.id.tv_waring_update);
        TextView tvAgree = view.findViewById(R.id.tv_agree_update);
        TextView tvCancel = view.findViewById(R.id.tv_cancel_update);

        tvWaring.setText(getString(R.string.are_you_sure) + tv_hardware_update.getText().toString() + getString(R.string.update_version));

        tvAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                //执行更新操作
                SendUpdateVersion();
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    //发送更新的版本
    private void SendUpdateVersion() {
        InputStream inputStream = null;
        try {
            AssetManager assetManager = getContext().getAssets();
            // versionName is the label text checked in SendHardwareVersion, so it names one of the
            // four assets.
            inputStream = assetManager.open(versionName + "");

            // The asset is read at the length that available() reports, with a single read call.
            // fileLength then bounds every packet and every progress step.
            fileLength = inputStream.available();
            fileBytes = new byte[fileLength];
            inputStream.read(fileBytes, 0, fileLength);
            // The transfer starts only once the file is in memory.
            checkCpuVersion();
        } catch (IOException e) {
            // A failed open or read resets everything, as a cancel would.
            cleanDump();
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void checkCpuVersion() {
        // MyReceiver must be in place before the request goes out, because the online broadcast
        // answering it is what triggers the header.
        registerMyReceiver();
        byte[] data = {(byte) 0xF0, 0x7E, 0x02, 0x06, 0x01, (byte) 0xF7};
        // Nothing more is sent until MyReceiver hears the device's answer.
        sendMidiMsg(data, 6);
    }

    //发送header
    private void sendHeader(int len) {
        // Marks the transfer as running. From here the send button cancels, and any further online
        // broadcast no longer sends a second header.
        isSending = true;
        tv_send_hardware.setText(getResources().getString(R.string.cancel));
        byte[] data = new byte[18];
        data[0] = -16;
        data[1] = 126;
        data[2] = 2;
        data[3] = 7;
        data[4] = 1;
        data[5] = 0;
        data[6] = 66;
        data[7] = 73;
        data[8] = 78;
        data[9] = 32;
        int index = 10;
        // Four 7-bit groups, least significant first, so lengths up to 2^28 - 1 fit. For example,
        // 300 gives 44, 2, 0, 0, since 300 & 0x7F = 44 and 300 >> 7 = 2.
        for (int i = 0; i < 4; i++) {
            data[index] = (byte) (len & 0x7f);
            len = len >> 7;
            index++;
        }
        // hiresexp gets its own three-byte tag and every other version shares one. With 10 fixed
        // bytes, 4 length bytes and the tag, EOX lands at index 17, so all 18 bytes are sent.
        if (versionName.equals("hiresexp")) {
            data[index++] = 69;
            data[index++] = 88;
            data[index++] = 80;
        } else {
            data[index++] = 68;
            data[index++] = 86;
            data[index++] = 82;
        }
        data[index] = -9; //EOX
        sendMidiMsg(data, index + 1);
    }

    //发送第一个包
    private void sendFirstPacket() {
        // 38 + 5 + 8 = 51 bytes: 6 fixed bytes, 44 packed bytes and EOX.
        byte[] data = new byte[PACKET_SIZE + PACKET_SIZE / 7 + 8];
        data[0] = -16;
        data[1] = 126;
        data[2] = 2;
        data[3] = 7;
        data[4] = 2;
        data[5] = 43;
        int byteIndex = 0;
        int bits = 0;
        int index = 6;
        // This reads fileBytes[0..37] and leaves currentLength at 0. The first sendPacket
        // therefore packs those same bytes again as packet 0.
        for (int i = 0; i < PACKET_SIZE; i++) {
            byte byte0 = fileBytes[i];//字节0
            // Every seventh byte opens a group with a zeroed header byte. Each data byte keeps its
            // low seven bits, and its top bit moves into the header: bit 6 for the group's first
            // byte, down to bit 0 for the seventh. For example, 0x81 then 0x02 give header 0x40
            // and data 0x01, 0x02.
            if (bits == 0) {
                byteIndex = index;
                data[index] = 0;
                index++;
            }
            data[index] = (byte) (byte0 & 0x7F);
            bits++;
            data[byteIndex] |= (byte) ((byte0 & 0x80) >> bits);
            index++;
            if (bits == 7) {
                bits = 0;
            }
        }
        data[index] = -9; //EOX
        sendMidiMsg(data, index + 1);
        // A second, five-byte SysEx goes out straight after the packet.
        byte[] data1 = {(byte) 0xF0, 0x7E, 0x02, 0x7C, (byte) 0xF7};
        sendMidiMsg(data1, 5);
    }

    //发送包
    private void sendPacket() {
        // Reached on the ACK after the last packet. EOF is sent before cleanDump unregisters
        // MyReceiver.
        if (currentLength == fileLength) {
            //发送结束包
            sendEOF();
            cleanDump();
            return;
        }
        // 38 + 5 + 10 = 53 bytes: 7 fixed bytes, up to 44 packed bytes, the checksum and EOX.
        byte[] data = new byte[PACKET_SIZE + PACKET_SIZE / 7 + 10];
        if (currentPacketNum == 127) {
            currentPacketNum = 0;
        } else {
            currentPacketNum++;
        }
        data[0] = -16;
        data[1] = 126;
        data[2] = 2;
        data[3] = 7;
        data[4] = 2;
        data[5] = (byte) currentPacketNum;
        data[6] = 43;
        // A full packet carries 43 here. A shorter last one carries its raw byte count, for
        // example 24 for the tail of a 100-byte file.
        if ((fileLength - currentLength) < PACKET_SIZE) {
            data[6] = (byte) (fileLength - currentLength);
        }
        int byteIndex = 0;
        int bits = 0;
        int bytesCount = 0;
        int index = 7;
        for (int i = currentLength; i < fileLength; i++) {
            byte byte0 = fileBytes[i];//字节0
            if (bits == 0) {
                byteIndex = index;
                data[index] = 0;
                index++;
            }
            data[index] = (byte) (byte0 & 0x7F);
            bits++;
            bytesCount++;
            currentLength++;
            data[byteIndex] |= (byte) ((byte0 & 0x80) >> bits);
            index++;
            if (bits == 7) {
                bits = 0;
            }
            // Updated for every byte. For example, 76 of 100 bytes shows 76% both on the label and
            // in the dialog.
            int percent = (currentLength * 100) / fileLength;
            tv_hardware_update.setText(percent + "%");
            progressDialog.setProgress(percent);
            // The loop stops after 38 bytes or at the file's last byte. currentLength already
            // points past the packed bytes.
            if (bytesCount == PACKET_SIZE || i == fileLength - 1) {
                break;
            }
        }
        //校验和
        int checksum = 0;
        // XOR over every byte after the 0xF0 start. The array is new, so bytes past index are
        // still 0 and leave the result unchanged. Every XORed byte is below 0x80, so the checksum
        // is too.
        for (int i = 1; i < data.length; i++) {
            checksum ^= data[i];
        }
        data[index] = (byte) checksum;
        data[index + 1] = -9;
        // numBytes is index + 2: 53 for a full packet, or 37 for a 24-byte tail (24 data bytes
        // plus 4 group headers after the 7 fixed bytes).
        sendMidiMsg(data, index + 2);
    }

    //清除传输
    private void cleanDump() {
        // This ends any transfer, whether finished, cancelled or failed. It is also called when
        // nothing is being sent, so every step allows for that.
        if (myReceiver != null) {
            getContext().unregisterReceiver(myReceiver);
            myReceiver = null;
        }

        currentPacketNum = -1;
        currentLength = 0;
        isFirst = true;
        // The re-read waits 2500 ms and runs on the handler, so onDestroy's
        // removeCallbacksAndMessages drops it if the fragment is destroyed first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //重新获取各项数据
                initItemData();
            }
        }, 2500);
        isSending = false;
        tv_send_hardware.setText(getResources().getString(R.string.send));
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Replaces the percentage, or the chosen name, with the last version the device reported.
        tv_hardware_update.setText(versionStr);
    }

    //发送EOF
    private void sendEOF() {
        // Sent only from sendPacket, once the ACK for the last packet has arrived.
        byte[] data = {(byte) 0xF0, 0x7E, 0x02, 0x7B, 0x00, (byte) 0xF7};
        sendMidiMsg(data, 6);
    }

    //注册广播
    private void registerMyReceiver() {
        //a receiver of an update the device has not answered yet goes first
        if (myReceiver != null) {
            getContext().unregisterReceiver(myReceiver);
        }
        myReceiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constant.ACTION_DEVICE_ONLINE);  //设备在线
        intentFilter.addAction(Constant.ACTION_ACk);  //回应
        intentFilter.addAction(Constant.ACTION_NAK);  //不回应
        intentFilter.addAction(Constant.ACTION_WAIT);  //等待
        intentFilter.addAction(Constant.ACTION_CANCEL); //取消
        intentFilter.addAction(Constant.ACTION_EOF);  //结束
        getContext().registerReceiver(myReceiver, intentFilter);
    }

    //显示进度条
    private void ShowProgressDialog() {
        // Created when the online reply arrives, before the header. sendPacket updates this
        // dialog, so it must exist before any packet goes out.
        progressDialog = new ProgressDialog(getActivity());
        // The back button cannot close it. The only way out is the cancel listener, through
        // ShowConfirmCancelDialog.
        progressDialog.setCancelable(false);
        progressDialog.setCancelUpgradeListener(new ProgressDialog.OnCancelUpgradeListener() {
            @Override
            public void onCancel() {
                ShowConfirmCancelDialog();
            }
        });
        progressDialog.show();
    }

    private void ShowConfirmCancelDialog() {
        ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
        confirmDialog.setMessage(getString(R.string.cancel_update));
        confirmDialog.setButtonConfirmText(getResources().getString(R.string.ok));

        confirmDialog.setConfirmClickListener(new ConfirmDialog.OnConfirmClickListener() {
            @Override
            public void onConfirmClicked(Dialog dialog) {
                cleanDump();
            }
        });
        confirmDialog.show();
    }

    //设置数据
    private void setItemValue(byte item, int value) {
        // Nine-byte SysEx: fixed bytes 1 to 5, the item id at byte 6 and the value at byte 7.
        byte[] data = new byte[9];
        data[0] = -16; //SysEx start
        data[1] = 0;
        data[2] = 0;
        data[3] = 42;
        data[4] = 2;
        data[5] = 0;
        data[6] = item; //id
        // Only the value's low 8 bits are kept.
        data[7] = (byte) value;
        data[8] = -9; //SysEx end
        sendMidiMsg(data, 9);
    }

    //获取数据
    private void getItemValue(byte item) {
        // Unlike setItemValue, byte 6 is 0 and the item id sits at byte 7.
        byte[] data = {-16, 0, 0, 42, 2, 0, 0, item, -9};
        sendMidiMsg(data, 9);
    }

    //发送midi消息
    private void sendMidiMsg(byte[] data, int len) {
        // Every message the fragment sends passes through here. numBytes can be shorter than the
        // array, as it is for the last packet of a file.
        Intent intent = new Intent(getActivity(), OpenMidiDeviceService.class);
        intent.putExtra("buffer", data);
        intent.putExtra("numBytes", len);
        intent.setAction(Constant.ACTION_SEND_MIDI);
        getActivity().startService(intent);
    }

    //midi数据广播接收器
    class MyMidiReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null) {
                // dataStr is a hex string. Each branch below reads the two digits at characters 16
                // and 17 as one value, so for example "0A" gives 10.
                String dataStr = intent.getStringExtra("dataStr");
                if (dataStr == null || dataStr.isEmpty()) {
                    return;
                }
                // the other tab writes the same map: start from what it holds now
                currentMap = DefaultSettingUtil.getSavedMap();
                if (intent.getAction().equals(Constant.ACTION_GET_MINIMUM_NOTE_DURATION)) {
                    //获取最小音符时长
                    String substring = dataStr.substring(16, 18);
                    int value = Integer.parseInt(substring, 16);
                    av_minimum_note_duration.setNum(value);
                    // The map stores the hex digits themselves, not the parsed number.
                    currentMap.put("MINIMUM_NOTE_DURATION", "" + substring + "");
                } else if (intent.getAction().equals(Constant.ACTION_GET_SPRINGLESS_SOLENOIDS)) {
                    //获取弱音弹出方式
                    String substring = dataStr.substring(16, 18);
                    int value = Integer.parseInt(substring, 16);
                    if (value == 1) {
                        sw_springless_solenoids.setChecked(true);
                    } else {
                        sw_springless_solenoids.setChecked(false);
                    }
                    currentMap.put("SPRINGLESS_SOLENOIDS", "" + substring + "");
                } else if (intent.getAction().equals(Constant.ACTION_GET_NRC)) {
                    //获取NRC
                    String substring = dataStr.substring(16, 18);
                    int value = Integer.parseInt(substring, 16);
                    if (value == 0) {
                        rg_nrc.check(R.id.rb_close);
                    } else if (value == 1) {
                        rg_nrc.check(R.id.rb_normal_key);
                    } else if (value == 2) {
                        rg_nrc.check(R.id.rb_single_key);
                    }
                    currentMap.put("NRC", "" + substring + "");
                } else if (intent.getAction().equals(Constant.ACTION_GET_PRC)) {
                    //获取PRC
                    String substring = dataStr.substring(16, 18);
                    int value = Integer.parseInt(substring, 16);
                    // The reverse of the division by 6 used when writing: a reply of 05 shows 30.
                    av_prc.setNum(value * 6);
                    currentMap.put("PRC", "" + substring + "");
                } else if (intent.getAction().equals(Constant.ACTION_GET_HARDWARE_VERSION)) {
                    //获取硬件版本
                    int major = Integer.parseInt(dataStr.substring(16, 18), 16);
                    int minor = Integer.parseInt(dataStr.substring(18, 20), 16);
                    versionStr = major + "." + minor;
                    tv_hardware_update.setText(versionStr);
                    currentMap.put("HARDWARE_VERSION", dataStr);
                }
                // Any filtered action with a non-empty dataStr rewrites the saved JSON,
                // ACTION_UPDATE_DATA included, even when no branch matched.
                PreferencesUtil.saveDataToSharedPreferences("SavedSettings", "CurrentSettingsMap", new Gson().toJson(currentMap));
            }
        }
    }

    //广播接收器
    class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                if (action.equals(Constant.ACTION_DEVICE_ONLINE)) { //设备在线
                    //only the broadcast of the identity reply carries dataStr, not the TEST run's
                    if (!isSending && intent.getStringExtra("dataStr") != null) {
                        ShowProgressDialog();
                        //发送header
                        sendHeader(fileLength);
                    }
                } else if (action.equals(Constant.ACTION_ACk)) {//回复包
                    // Only non-hiresexp versions send a separate first packet. For hiresexp,
                    // isFirst stays true, and every ACK, including the one for the header, goes to
                    // sendPacket.
                    if (isFirst && !versionName.equals("hiresexp")) {
                        isFirst = false;
                        //发送第一个包
                        sendFirstPacket();
                    } else {
                        //发送包
                        sendPacket();
                    }
                } else if (action.equals(Constant.ACTION_NAK) && !isFirst && currentLength == 0) {
                    //the first packet was refused: it goes again
                    sendFirstPacket();
                } else if (action.equals(Constant.ACTION_NAK)) { //不回应重发
                    // Stepping the number back lets sendPacket's increment reuse it. After a wrap,
                    // 0 becomes -1 and then 0 again.
                    currentPacketNum--;
                    // Rewinds by the size of the last packet. At 76, (75 % 38) + 1 = 38, giving
                    // 38. After a 24-byte tail at 100, (99 % 38) + 1 = 24, giving 76.
                    currentLength = currentLength - ((currentLength - 1) % PACKET_SIZE + 1);
                    sendPacket();
                } else if (action.equals(Constant.ACTION_WAIT)) {//等待

                } else if (action.equals(Constant.ACTION_CANCEL)) {//取消发送，重来
                    cleanDump();
                }
            } else {
                // An intent without an action ends the transfer.
                cleanDump();
            }
        }
    }

    class MyRunnable implements Runnable {
        @Override
        public void run() {
            // One buffer carries both a note-on at velocity 1 and a note-off at velocity 64 for
            // the same note.
            byte[] data = new byte[6];
            data[0] = (byte) 0x90; //NOTE_ON
            data[1] = (byte) currentKeyPosition;
            data[2] = 0x01;
            data[3] = (byte) 0x80; //NOTE_OFF
            data[4] = (byte) currentKeyPosition;
            data[5] = 0x40; //Velocity
            sendMidiMsg(data, 6);
            // Incremented before message 1 is sent, so the handler sees the next note and stops
            // the run once it passes 108.
            currentKeyPosition++;
            handler.sendEmptyMessage(1);
            // Sent without dataStr, which MyReceiver's online branch requires, so no header is
            // started.
            MyApplication.getContext().sendBroadcast(new Intent(Constant.ACTION_DEVICE_ONLINE));
        }
    }

    class PedalDownRunnable implements Runnable {
        @Override
        public void run() {
            // The same controller as testPRC, set back to 0.
            byte[] b = {(byte) 0xB0, 0x40, 0x00};
            sendMidiMsg(b, 3);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (bind != null) {
            // Releases the ButterKnife bindings made in initView.
            bind.unbind();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {

        } else {
            // Each time the fragment is shown again, it re-reads every item so the widgets match
            // the device.
            if (handler != null) {
                //重新获取各项数据
                initItemData();
            }
        }
    }

    @Subscribe
    public void OnDeviceChanged(String msg) {
        if (msg.equals("onDeviceBounded")) {
            // Only a device coming back re-reads the items and restores full alpha and clicks.
            if (!isOnline) {
                //重新获取各项数据
                initItemData();
                isOnline=true;
                av_minimum_note_duration.setOnline(true);
                av_prc.setOnline(true);
                bt_minimum_note_duration.setAlpha(1.0f);
                bt_minimum_note_duration.setClickable(true);
                bt_av_prc.setAlpha(1.0f);
                bt_av_prc.setClickable(true);
                sw_springless_solenoids.setClickable(true);
                sw_springless_solenoids.setAlpha(1.0f);
                tv_hardware_update.setAlpha(1.0f);
                tv_hardware_update.setClickable(true);
                tv_send_hardware.setAlpha(1.0f);
                tv_send_hardware.setClickable(true);
                rg_nrc.setAlpha(1.0f);
                // Radio buttons are disabled one by one, while the other controls are made
                // clickable or unclickable and set to full or half alpha.
                for (int i = 0; i < rg_nrc.getChildCount(); i++) {
                    rg_nrc.getChildAt(i).setEnabled(true);
                }
            }
        } else if (msg.equals("onDeviceRemoved")) {
            if (isOnline) {
                isOnline=false;
                av_minimum_note_duration.setOnline(false);
                av_prc.setOnline(false);
                bt_minimum_note_duration.setAlpha(0.5f);
                bt_minimum_note_duration.setClickable(false);
                bt_av_prc.setAlpha(0.5f);
                bt_av_prc.setClickable(false);
                sw_springless_solenoids.setClickable(false);
                sw_springless_solenoids.setAlpha(0.5f);
                tv_hardware_update.setAlpha(0.5f);
                tv_hardware_update.setClickable(false);
                tv_send_hardware.setAlpha(0.5f);
                tv_send_hardware.setClickable(false);
                rg_nrc.setAlpha(0.5f);
                for (int i = 0; i < rg_nrc.getChildCount(); i++) {
                    rg_nrc.getChildAt(i).setEnabled(false);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //the TEST run, the pedal release and the re-read after a dump
        handler.removeCallbacksAndMessages(null);
        isPlaying = false;
        // MyReceiver exists only from checkCpuVersion until cleanDump, so it may already be null
        // here.
        if (myReceiver != null) {
            getContext().unregisterReceiver(myReceiver);
        }
        getActivity().unregisterReceiver(midiReceiver);
        EventBus.getDefault().unregister(this);
    }
}
