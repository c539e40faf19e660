/*
 * Hosts the calibration screen: a toolbar over one container in which four fragments are added
 * once and then hidden or shown, a repeating MIDI presence poll, and dialogs for the IQ check and
 * for saving and importing settings. Every outgoing MIDI message goes through sendMidiMsg as an
 * intent to OpenMidiDeviceService, and replies come back as broadcasts to MyReceiver, which sets
 * the shared flags isOnline and isClickiQ. Once onCreate posts the first run, CheckMidiRunnable
 * and the Handler re-arm each other every ten seconds until onDestroy removes the callbacks. Page
 * changes requested elsewhere arrive as EventBus events, and settings chosen in the import dialog
 * are replayed to the device on a worker thread.
 */
package com.selmetra.pdcalibrate.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.selmetra.pdcalibrate.R;
import com.selmetra.pdcalibrate.adapter.ImportSettingAdapter;
import com.selmetra.pdcalibrate.base.BaseActivity;
import com.selmetra.pdcalibrate.base.BaseFragment;
import com.selmetra.pdcalibrate.base.Constant;
import com.selmetra.pdcalibrate.bean.EventMessage;
import com.selmetra.pdcalibrate.bean.SettingBean;
import com.selmetra.pdcalibrate.midi.MidiSender;
import com.selmetra.pdcalibrate.service.OpenMidiDeviceService;
import com.selmetra.pdcalibrate.ui.activity.MainFragment;
import com.selmetra.pdcalibrate.ui.activity.iq.IQFragment;
import com.selmetra.pdcalibrate.ui.activity.silentdrive.NormalFragment;
import com.selmetra.pdcalibrate.ui.activity.silentdrive.ProfessionalFragment;
import com.selmetra.pdcalibrate.ui.customer.CircleProgressDialog;
import com.selmetra.pdcalibrate.ui.customer.ConfirmDialog;
import com.selmetra.pdcalibrate.ui.customer.WaringDialog;
import com.selmetra.pdcalibrate.util.DecimalUtil;
import com.selmetra.pdcalibrate.util.DefaultSettingUtil;
import com.selmetra.pdcalibrate.util.ScreenUtils;
import com.selmetra.pdcalibrate.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_bluetooth, iv_midi;
    private ImageView iv_home;
    private TextView tv_title, tv_import, tv_save;
    private RadioGroup rg_title;
    private RadioButton rb_normal;

    private ArrayList<BaseFragment> fragmentList;
    /**
     * The fragment now shown; null until the first switchFragment call in onCreate, which
     * therefore only adds mainFragment.
     */
    private BaseFragment currentFragment;
    private MainFragment mainFragment;
    private NormalFragment normalFragment;
    private ProfessionalFragment professionalFragment;
    private IQFragment iqFragment;

    /**
     * 0 while the Normal tab is in effect and 1 after the Professional warning is confirmed; read
     * by the dismiss listener in toProfessionalFragment and by replaceCurrentSettings to pick
     * which MidiSender item data to rebuild.
     */
    private int rg_position;
    private MyReceiver myReceiver;

    /**
     * Created on the first Professional selection and reused afterwards, so its listeners are
     * attached only once.
     */
    private ConfirmDialog waringDialog;
    private CircleProgressDialog pb_iq;
    /**
     * Kept as a field, unlike the other dialogs, so the list item click in initRecyclerView can
     * dismiss it.
     */
    private AlertDialog import_dialog;

    /**
     * Saved settings loaded by initSavedList; the same list backs the duplicate-name check, the
     * file written on save, the import list adapter and the index passed to
     * replaceCurrentSettings.
     */
    private List<SettingBean> settingBeanList = new ArrayList<>();

    private CheckMidiRunnable runnable = new CheckMidiRunnable();
    private IQRunnable iqRunnable = new IQRunnable();

    /**
     * isOnline is set by an ACTION_DEVICE_ONLINE broadcast and cleared after each poll; isClickiQ
     * is true only while an IQ check started from changeFragment is pending, and decides how
     * ACTION_INPUTPORT_NULL is handled.
     */
    private boolean isOnline = false,isClickiQ=false;
    /**
     * Poll interval in milliseconds; the IQ timeout in checkOnlineDevice is also 10 seconds but
     * written out separately.
     */
    private static final int CHECK_ONLINE_TIME = 10000;

    private WaringDialog iqDeviceDialog;

    /**
     * Receives 1 (online) or -1 (offline) from CheckMidiRunnable and updates the MIDI icon; every
     * message, whatever its value, posts the next poll, so the loop continues only through this
     * method.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -1:
                    onDeviceRemoved();
                    break;
                case 1:
                    onDeviceBounded();
                    break;
                default:
                    break;
            }
            handler.postDelayed(runnable, CHECK_ONLINE_TIME);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must stay paired with the unregister in onDestroy; changeFragment receives events only
        // while registered.
        EventBus.getDefault().register(this);
        initView();
        initFragment();
        switchFragment(currentFragment, mainFragment);
        // Registered before the first poll runs so replies to it reach MyReceiver.
        registerMyReceiver();
        initData();
        //定时器
        handler.post(runnable);
    }

    private void registerMyReceiver() {
        myReceiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constant.ACTION_GET_IQ_VERSION);
        intentFilter.addAction(Constant.ACTION_DEVICE_ONLINE);
        intentFilter.addAction(Constant.ACTION_INPUTPORT_NULL);
        intentFilter.addAction(Constant.ACTION_ACk);
        intentFilter.addAction(Constant.ACTION_NAK);
        intentFilter.addAction(Constant.ACTION_WAIT);
        intentFilter.addAction(Constant.ACTION_CANCEL);
        intentFilter.addAction(Constant.ACTION_EOF);
        registerReceiver(myReceiver, intentFilter);
    }

    private void initView() {
        iv_bluetooth = findViewById(R.id.iv_bluetooth);
        iv_midi = findViewById(R.id.iv_midi);
        iv_home = findViewById(R.id.iv_home);
        tv_title = findViewById(R.id.tv_title);
        rg_title = findViewById(R.id.rg_title);
        tv_import = findViewById(R.id.tv_import);
        rb_normal = findViewById(R.id.rb_normal);
        tv_save = findViewById(R.id.tv_save);
    }

    private void initData() {
        setListener();
    }

    private void setListener() {
        iv_bluetooth.setOnClickListener(this);
        iv_home.setOnClickListener(this);
        tv_save.setOnClickListener(this);
        tv_import.setOnClickListener(this);
        rg_title.setOnCheckedChangeListener(new MyOnCheckChangedListener());
    }

    /**
     * Fragments are created up front and kept for the activity's life; switchFragment adds each on
     * first use and afterwards only hides and shows it, so each keeps its state between switches.
     */
    private void initFragment() {
        mainFragment = new MainFragment();
        normalFragment = new NormalFragment();
        professionalFragment = new ProfessionalFragment();
        iqFragment = new IQFragment();
        fragmentList = new ArrayList<>();
        fragmentList.add(mainFragment);
        fragmentList.add(normalFragment);
        fragmentList.add(professionalFragment);
        fragmentList.add(iqFragment);
    }

    /**
     * Hides fromFragment and adds or shows toFragment in one transaction, updating currentFragment
     * first. toFragment must be non-null because isAdded is called on it before the null check.
     * When both arguments are the same fragment the commit carries no operations, so repeated
     * requests leave the page as it is.
     */
    private void switchFragment(BaseFragment fromFragment, BaseFragment toFragment) {
        //添加隐藏显示Fragment
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (fromFragment != toFragment) {
            currentFragment = toFragment;
            if (!toFragment.isAdded()) { // 先判断是否被add过
                if (fromFragment != null) {
                    transaction.hide(fromFragment);
                }
                if (toFragment != null) {
                    transaction.add(R.id.fl_main, toFragment);
                }
            } else {//直接显示Fragment
                if (fromFragment != null) {
                    transaction.hide(fromFragment);
                }
                transaction.show(toFragment);
            }
        }
        transaction.commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_import:
                showImportDialog();
                break;
            case R.id.tv_save:
                showSaveDialog();
                break;
            case R.id.iv_home:
                goHomeFragment();
                break;
            case R.id.iv_bluetooth:
                openBluetoothMidi();
                break;
            default:
                break;
        }
    }

    /**
     * Returns to mainFragment and hides the tab group and the home, save and import controls,
     * which the SilentDrive and IQ paths make visible.
     */
    private void goHomeFragment() {
        switchFragment(currentFragment, mainFragment);
        tv_title.setText(getResources().getString(R.string.selmetra_calibrate));
        rg_title.setVisibility(View.INVISIBLE);
        iv_home.setVisibility(View.INVISIBLE);
        tv_save.setVisibility(View.INVISIBLE);
        tv_import.setVisibility(View.INVISIBLE);
    }

    //读取IQ固件版本，判断IQ是否在线
    private void checkOnlineDevice() {
        //获取iQ固件版本号
        byte[] dataStart = new byte[]{(byte) 0xf0, 0x00, 0x00, 0x2a, 0x06, 0x01, 0x00, 0x1c, (byte) 0xf7};
        // The reply arrives as ACTION_GET_IQ_VERSION in MyReceiver, which cancels the iqRunnable
        // timeout; if no accepted reply comes within 10 s, iqRunnable shows the no-device dialog.
        sendMidiMsg(dataStart, dataStart.length);
        showProgressDialog();
        //如果没有返回版本号，IQ不在线
        handler.postDelayed(iqRunnable, 10000L);
    }

    //IQ正在加载时的加载圆环
    private void showProgressDialog() {
        // A new dialog is created per check and stored in pb_iq so CloseIQProgress can dismiss it;
        // back cannot close it, only its own cancel listener, which ends the check as if no device
        // answered.
        pb_iq = new CircleProgressDialog(this);
        pb_iq.setCancelable(false);
        pb_iq.setCancelUpgradeListener(new CircleProgressDialog.OnCancelUpgradeListener() {
            @Override
            public void onCancel() {
                isClickiQ = false;
                showNoDeviceDialog();
            }
        });
        pb_iq.show();
    }

    /**
     * Each message becomes its own startService intent carrying the bytes and a separate count, so
     * callers decide how many bytes the service is told to send.
     */
    private void sendMidiMsg(byte[] buffer, int numBytes) {
        Intent sendMIDI = new Intent(MainActivity.this, OpenMidiDeviceService.class);
        sendMIDI.putExtra("buffer", buffer);
        sendMIDI.putExtra("numBytes", numBytes);
        sendMIDI.setAction(Constant.ACTION_SEND_MIDI);
        startService(sendMIDI);
    }

    /**
     * Only a confirm switches to normalFragment, reveals the tabs and save/import controls, and
     * reloads settingBeanList from storage, so the save and import dialogs work on the list loaded
     * at that moment.
     */
    private void toSilentDriveActivity() {
        ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setConfirmClickListener(new ConfirmDialog.OnConfirmClickListener() {
            @Override
            public void onConfirmClicked(Dialog dialog) {
                switchFragment(currentFragment, normalFragment);
                // Checking rb_normal makes the tab match the shown fragment; if the check changes,
                // the group listener sets rg_position to 0 and calls switchFragment with the
                // fragment already shown, which does nothing.
                rb_normal.setChecked(true);
                tv_title.setText(getResources().getString(R.string.silentdrive));
                rg_title.setVisibility(View.VISIBLE);
                iv_home.setVisibility(View.VISIBLE);
                tv_save.setVisibility(View.VISIBLE);
                tv_import.setVisibility(View.VISIBLE);
                initSavedList();
            }
        });
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.show();
    }

    //未连接弹窗
    private void showNoDeviceDialog() {
        // Ends a pending IQ check from any path (timeout, cancel, old firmware, null version, lost
        // input port): removing iqRunnable stops a second dialog from the timeout, and the
        // progress ring closes one second later.
        handler.removeCallbacks(iqRunnable);
        CloseIQProgress();
        // Created once and reused; its width is two thirds of the screen height in landscape or
        // the width in portrait, so a 1080-pixel side gives 720.
        if(iqDeviceDialog == null){
            iqDeviceDialog = new WaringDialog(this);
            iqDeviceDialog.show();
            iqDeviceDialog.setCancelable(false);
            if(ScreenUtils.isLandscaple(this)){
                iqDeviceDialog.setLayoutSize(ScreenUtils.getScreenHeight(this) * 2 / 3, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else iqDeviceDialog.setLayoutSize(ScreenUtils.getScreenWidth(this) * 2 / 3, ViewGroup.LayoutParams.WRAP_CONTENT);
            iqDeviceDialog.setGravity(Gravity.CENTER);
            iqDeviceDialog.setBackgroundDrawableResource(R.drawable.dialog_save_data_back);
        }
        // On first creation the dialog was already shown above, so this only reshows the reused
        // instance.
        if (!iqDeviceDialog.isShowing()) {
            iqDeviceDialog.show();
        }
        // Clearing isClickiQ means a later ACTION_INPUTPORT_NULL updates the MIDI icon instead of
        // reopening this dialog.
        isClickiQ = false;
    }

    private void openBluetoothMidi() {
        // MyReceiver does not register this action, so the request is handled by a receiver
        // outside this class.
        sendBroadcast(new Intent(Constant.ACTION_OPEN_BLUETOOTH_DEVICE));
    }

    @Override
    protected void onDeviceBounded() {
        EventBus.getDefault().post("onDeviceBounded");
        iv_midi.setImageResource(R.drawable.midi_online);
    }

    @Override
    protected void onDeviceRemoved() {
        EventBus.getDefault().post("onDeviceRemoved");
        iv_midi.setImageResource(R.drawable.midi_offline);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeFragment(EventMessage event) {
        if (event.getTag().equals(Constant.ACTION_CHANGE_FRAGMENT)) {
            String fragmentName = event.getMessage();
            if (fragmentName.equals("IQ")) {
                isClickiQ = true;
                checkOnlineDevice();
            } else if (fragmentName.equals("SilentDrive")) {
                toSilentDriveActivity();
            }
        }
    }

    private void showSaveDialog() {
        View dialog_view = View.inflate(MainActivity.this, R.layout.dialog_savedata, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setView(dialog_view);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        int width = ScreenUtils.getScreenWidth(MainActivity.this);
        int height = ScreenUtils.getScreenHeight(MainActivity.this);
        // Dialog width is two thirds of the screen height in landscape or of the width in
        // portrait, e.g. a portrait width of 1080 gives 720, with height following the content.
        width = width * 2 / 3;
        height = height * 2 / 3;
        if (ScreenUtils.isLandscaple(this)) {
            dialog.getWindow().setLayout(height, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_save_data_back);
        EditText rt_save_name = dialog_view.findViewById(R.id.rt_save_name);
        TextView cancel = dialog_view.findViewById(R.id.tv_save_cancel);
        TextView confirm = dialog_view.findViewById(R.id.tv_save_setting);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //向本地写入数据
                String save_name = rt_save_name.getText().toString().trim();
                // The dialog stays open while checkName rejects the name, so the user can correct
                // it; an accepted name is passed with settingBeanList to
                // DefaultSettingUtil.mapToFile.
                if (!checkName(save_name)) {
                    saveDataToLocalStorage(save_name);
                    dialog.dismiss();
                }
            }
        });
    }

    private void saveDataToLocalStorage(String fileName) {
        DefaultSettingUtil.mapToFile(fileName, settingBeanList);
    }

    /**
     * Returns true when the name must be rejected, the reverse of a validity test. An empty name
     * (after the caller's trim, so all spaces counts) or one equal, case-sensitively, to the name
     * of an entry in settingBeanList shows a toast and blocks the save; with a saved "Stage",
     * "Stage" is rejected but "stage" passes.
     */
    private boolean checkName(String name) {
        if (name == null || name.isEmpty()) {
            ToastUtil.showToast(getString(R.string.save_name_default));
            return true;
        } else {
            for (SettingBean settingBean : settingBeanList) {
                if (settingBean.getName().equals(name)) {
                    ToastUtil.showToast(getString(R.string.name_exist));
                    return true;
                }

            }
        }
        return false;
    }

    /**
     * Replaces the contents rather than the list object, because the import adapter and the save
     * check use this same list instance.
     */
    private void initSavedList() {
        List<SettingBean> saveSettingList = DefaultSettingUtil.getSavedList();
        settingBeanList.clear();
        settingBeanList.addAll(saveSettingList);
    }

    /**
     * The default button leads to position -1 and each list item to its index, both ending in
     * showConfirmDialog.
     */
    private void showImportDialog() {
        View dialog_view = View.inflate(MainActivity.this, R.layout.dialog_import_savedata, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setView(dialog_view);
        import_dialog = builder.create();
        import_dialog.setCanceledOnTouchOutside(false);
        import_dialog.show();
        int width = ScreenUtils.getScreenWidth(MainActivity.this);
        int height = ScreenUtils.getScreenHeight(MainActivity.this);
        // The dialog is a square 100 px smaller than the screen width in portrait or the height in
        // landscape, so 1080 gives 980 by 980.
        width = width - 100;
        height = height -100;
        if (ScreenUtils.isLandscaple(this)) {
            import_dialog.getWindow().setLayout(height, height);
        } else {
            import_dialog.getWindow().setLayout(width, width);
        }
        import_dialog.getWindow().setGravity(Gravity.CENTER);
        import_dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_save_data_back);
        TextView cancel = dialog_view.findViewById(R.id.tv_import_cancel);
        TextView default_load = dialog_view.findViewById(R.id.tv_import_default);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                import_dialog.dismiss();
            }
        });
        default_load.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //载入默认的设置
                import_dialog.dismiss();
                // -1 selects the built-in default settings in replaceCurrentSettings instead of an
                // index into settingBeanList.
                showConfirmDialog(-1);

            }
        });
        initRecyclerView(dialog_view);
    }

    private void initRecyclerView(View dialog_view) {
        RecyclerView rv_import_setting = dialog_view.findViewById(R.id.rv_import_setting);
        rv_import_setting.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The adapter shows settingBeanList itself, so the position in the click callback indexes
        // that list directly.
        ImportSettingAdapter importSettingAdapter = new ImportSettingAdapter(R.layout.item_version, settingBeanList);
        rv_import_setting.setAdapter(importSettingAdapter);
        importSettingAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, final int position) {
                //显示确认弹窗
                if (import_dialog != null && import_dialog.isShowing()) {
                    import_dialog.dismiss();
                }
                showConfirmDialog(position);
            }
        });
    }

    /**
     * Every import goes through this confirmation; only the confirm button passes position on, and
     * cancel drops the request without reopening the import list.
     */
    private void showConfirmDialog(final int position) {
        View dialog_view = View.inflate(MainActivity.this, R.layout.dialog_confirm_import, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setView(dialog_view);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        int width = ScreenUtils.getScreenWidth(this);
        int height = ScreenUtils.getScreenHeight(this);
        width = width * 2 / 3;
        height = height * 2 / 3;
        if (ScreenUtils.isLandscaple(this)) {
            dialog.getWindow().setLayout(height, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_save_data_back);
        TextView cancel = dialog_view.findViewById(R.id.tv_cancel_import);
        TextView confirm = dialog_view.findViewById(R.id.tv_confirm_import);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                replaceCurrentSettings(position);
            }
        });
    }

    private void replaceCurrentSettings(final int position) {
        //将导入的设置逐条发送到设备
        List<String> currentList;
        // For -1 the defaults are initialised and then read back as hex strings; otherwise the
        // chosen saved entry's map is converted. An empty or null list sends nothing and leaves
        // the MidiSender data unchanged.
        if (position == -1) {
            DefaultSettingUtil.initDefaultSetting();
            currentList = DefaultSettingUtil.getSavedSettingList();
        } else {
            currentList = DefaultSettingUtil.getSettingListFromMap(settingBeanList.get(position).getMap());
        }
        if(currentList == null || currentList.isEmpty())return;
        // Sending runs on a worker thread because of the 100 ms pause after each message, so 30
        // messages take about 3 seconds; each sendMidiMsg call, and its startService, happens on
        // this thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < currentList.size(); i++) {
                    String hex = currentList.get(i);
                    byte[] buffer = DecimalUtil.hex2byte(hex);
                    // Two hex characters make one byte, so a 12-character string is sent with a
                    // count of 6.
                    sendMidiMsg(buffer, hex.length() / 2);
                    try {
                        // An interruption only shortens one pause; the loop goes on with the next
                        // message.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                    }
                }
                // rg_position is read after all sends, so the rebuilt item data matches the tab in
                // effect when sending finishes.
                if (rg_position == 1) {//Professional
                    MidiSender.initProfessionalItemData();
                } else {
                    MidiSender.initNormalItemData();
                }
            }
        }).start();
    }

    /**
     * Confirming sets rg_position to 1 and switches fragment; any dismissal while rg_position is
     * still 0 re-checks rb_normal, so the radio group returns to Normal when the warning is
     * declined.
     */
    private void toProfessionalFragment() {
        if (waringDialog == null) {
            waringDialog = new ConfirmDialog(this);
            waringDialog.setConfirmClickListener(new ConfirmDialog.OnConfirmClickListener() {
                @Override
                public void onConfirmClicked(Dialog dialog) {
                    rg_position = 1;
                    switchFragment(currentFragment, professionalFragment);
                }
            });
            waringDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (rg_position == 0) rb_normal.setChecked(true);
                }
            });
            waringDialog.setCanceledOnTouchOutside(false);
        }
        if (!waringDialog.isShowing()) {
            waringDialog.show();
        }
    }

    private void CloseIQProgress() {
        // Uses a new Handler on the main thread, separate from the poll handler, so removing
        // runnable or iqRunnable does not cancel it; the null and isShowing checks cover calls
        // made before any check created the ring or after it was already dismissed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (pb_iq != null && pb_iq.isShowing())
                    pb_iq.dismiss();
            }
        }, 1000);
    }

    @Override
    public void onBackPressed() {
        // Back from any page other than mainFragment returns home, so only the home page finishes
        // the activity.
        if (currentFragment != null && !(currentFragment instanceof MainFragment)) {
            goHomeFragment();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(myReceiver);
        EventBus.getDefault().unregister(this);
        // Stops the polling loop if a check is still pending, and a pending IQ timeout.
        handler.removeCallbacks(runnable);
        handler.removeCallbacks(iqRunnable);
        // Tells OpenMidiDeviceService to close the device as the last step, after this activity
        // has stopped listening for its broadcasts.
        Intent sendMIDI = new Intent(this, OpenMidiDeviceService.class);
        sendMIDI.setAction(Constant.ACTION_CLOSE_DEVICE);
        this.startService(sendMIDI);
    }

    /**
     * Normal switches at once and records position 0, while Professional only opens the warning,
     * leaving rg_position and the fragment unchanged until it is confirmed.
     */
    class MyOnCheckChangedListener implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.rb_normal:
                    rg_position = 0;
                    switchFragment(currentFragment, normalFragment);
                    break;

                case R.id.rb_professional:
                    toProfessionalFragment();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Handles the service's replies on the main thread: the IQ version answer, online notices that
     * feed the poll flag, and the input-port-null notice that marks the device offline.
     */
    class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action == null) return;
            if(action.equals(Constant.ACTION_GET_IQ_VERSION)) {//读取iq版本号的返回
                String version = intent.getStringExtra("IQ_VERSION");
                if(version != null){
                    // Characters 16-17 of the version string give the major and 18-19 the minor
                    // number, each as two hex digits, so "02" and "0A" parse to 2 and 10; the
                    // string must therefore hold at least 20 characters.
                    int major = Integer.parseInt(version.substring(16,18),16);
                    int minor = Integer.parseInt(version.substring(18,20),16);
                    // Only firmware at 2.6 or above opens the IQ page, major then minor, so 2.10
                    // passes. A lower version is treated the same as no device.
                    if(major > 2 || (major == 2 && minor >= 6)){
                        // The progress ring closes after 1 s, the timeout is cancelled so the
                        // no-device dialog cannot follow, and the IQ page is shown with only the
                        // home button added to the toolbar.
                        CloseIQProgress();
                        handler.removeCallbacks(iqRunnable);
                        switchFragment(currentFragment,iqFragment);
                        tv_title.setText("IQ");//此时进入IQ页面
                        iv_home.setVisibility(View.VISIBLE);
                        isClickiQ = false;
                    }else {
                        showNoDeviceDialog();
                    }
                }else {
                    showNoDeviceDialog();
                }
            }else if (action.equals(Constant.ACTION_DEVICE_ONLINE)){
                // Setting isOnline makes the next poll report online; the icon is also updated at
                // once.
                isOnline = true;
                onDeviceBounded();
            }else if(action.equals(Constant.ACTION_INPUTPORT_NULL)){
                isOnline = false;
                // While an IQ check is pending, the lost port ends it with the no-device dialog;
                // the icon changes on the next poll, which then reads isOnline as false.
                if(isClickiQ){
                    showNoDeviceDialog();
                }else {
                    onDeviceRemoved();
                }
            }
        }
    }

    //定时检查MIDI设备是否在线
    private class CheckMidiRunnable implements Runnable {

        @Override
        public void run() {
            byte[] devices = new byte[]{(byte) 0xf0, 0x7e, 0x02, 0x06, 0x01, (byte) 0xf7};
            sendMidiMsg(devices, 6);
            if(isOnline){ //在线
                handler.sendEmptyMessage(1);
            }else { //离线
                handler.sendEmptyMessage(-1);
            }
            isOnline = false;
        }
    }

    /**
     * Timeout for checkOnlineDevice, posted for 10 s and removed by showNoDeviceDialog and by an
     * accepted version reply; if it runs, no accepted reply came in time.
     */
    private class IQRunnable implements Runnable {

        @Override
        public void run() {
            //show no iq dialog
            showNoDeviceDialog();
        }
    }
}
