/*
 * Hosts two settings screens, a normal and a professional fragment, and switches between them with
 * a radio group; the professional one opens only after a warning dialog is confirmed. The field
 * rg_position records the active mode (0 normal, 1 professional), indexes fragmentList, and
 * decides which MidiSender item-data routine runs after a device connects or an import finishes.
 * Saved settings are loaded into settingBeanList once in onCreate; the import list, the
 * duplicate-name check and saving all use that list. Importing turns a saved or default setting
 * into hex strings and sends each one as a MIDI message through OpenMidiDeviceService on a
 * background thread.
 */
package com.selmetra.pdcalibrate.ui.activity.silentdrive;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import com.selmetra.pdcalibrate.bean.SettingBean;
import com.selmetra.pdcalibrate.midi.MidiSender;
import com.selmetra.pdcalibrate.service.OpenMidiDeviceService;
import com.selmetra.pdcalibrate.ui.customer.ConfirmDialog;
import com.selmetra.pdcalibrate.util.DecimalUtil;
import com.selmetra.pdcalibrate.util.DefaultSettingUtil;
import com.selmetra.pdcalibrate.util.PreferencesUtil;
import com.selmetra.pdcalibrate.util.ScreenUtils;
import com.selmetra.pdcalibrate.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SilentDriveActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = getClass().getSimpleName();
    private NormalFragment normalFragment;
    private ProfessionalFragment professionalFragment;
    /**
     * Defaults to 0, so the normal screen is active until the warning dialog is confirmed; the
     * import thread and onDeviceBounded read it to choose which item data to initialize.
     */
    private int rg_position;
    /**
     * Order matters: index 0 is the normal fragment and index 1 the professional one, matching the
     * values of rg_position.
     */
    private List<BaseFragment> fragmentList;
    private BaseFragment currentFragment;
    /**
     * Built on first use in toProfessionalFragment and reused afterwards, so its listeners are
     * attached only once.
     */
    private ConfirmDialog waringDialog;
    private RadioGroup rg_title;
    private RadioButton rb_professional;
    private RadioButton rb_normal;
    private TextView tv_save;
    private TextView tv_import;
    private ImageView iv_home;
    private ImageView iv_bluetooth;
    private ImageView iv_midi;
    /**
     * Kept as a field so the adapter's item-click listener can dismiss the same dialog it was
     * opened from.
     */
    private AlertDialog import_dialog;
    /**
     * The same list instance is handed to the import adapter, so initSavedList clears and refills
     * it instead of replacing it.
     */
    private List<SettingBean> settingBeanList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_silent_drive);
        // Both fragments must exist before initFragment puts them into fragmentList.
        normalFragment = new NormalFragment();
        professionalFragment = new ProfessionalFragment();
        // Views are looked up before initListener attaches handlers to them; initView also sets
        // the MIDI icon from the stored connection state.
        initView();
        initFragment();
        initListener();
        // With a null source fragment, the normal fragment is just added to the container and
        // becomes currentFragment.
        switchFragment(null, normalFragment);
        initSavedList();

    }

    @Override
    protected void onDeviceBounded() {
        // Besides updating the icon, this initializes the item data for whichever mode is
        // currently selected.
        iv_midi.setImageResource(R.drawable.midi_online);
        if (rg_position==1){
            MidiSender.initProfessionalItemData();
        }else{
            MidiSender.initNormalItemData();
        }
    }

    @Override
    protected void onDeviceRemoved() {
        iv_midi.setImageResource(R.drawable.midi_offline);
    }

    private void initSavedList() {
        List<SettingBean> savedList = DefaultSettingUtil.getSavedList();
        settingBeanList.clear();
        settingBeanList.addAll(savedList);
    }

    private void initView() {
        iv_home = findViewById(R.id.iv_home);
        rg_title = findViewById(R.id.rg_title);
        rb_professional = findViewById(R.id.rb_professional);
        rb_normal = findViewById(R.id.rb_normal);
        tv_save = findViewById(R.id.tv_save);
        tv_import = findViewById(R.id.tv_import);
        iv_bluetooth = findViewById(R.id.iv_bluetooth);
        iv_midi = findViewById(R.id.iv_midi);
        // Stored connection flag under "DeviceInfo"/"state"; when true, onDeviceBounded runs here
        // during onCreate, while rg_position is still 0, so normal item data is initialized.
        boolean isBounded = PreferencesUtil.getBooleanFromPreferences("DeviceInfo","state");
        if (isBounded) onDeviceBounded();
        else onDeviceRemoved();

    }

    private void initFragment() {
        fragmentList = new ArrayList<>();
        fragmentList.add(normalFragment);
        fragmentList.add(professionalFragment);
    }

    private void initListener() {
        // Method references to this activity's onClick, so all four views are handled by the
        // switch below.
        iv_home.setOnClickListener(this::onClick);
        tv_save.setOnClickListener(this::onClick);
        tv_import.setOnClickListener(this::onClick);
        iv_bluetooth.setOnClickListener(this::onClick);
        rg_title.setOnCheckedChangeListener(new MyOnCheckChangedListener());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_home:
                finish();
                break;
            case R.id.tv_save:
                showSaveDialog();
                break;
            case R.id.tv_import:
                showImportDialog();
                break;
            case R.id.iv_bluetooth:
                openBluetoothMidi();
                break;
        }

    }

    /**
     * Builds a fresh import dialog each time and overwrites import_dialog with it.
     */
    private void showImportDialog() {
        View import_view = View.inflate(this, R.layout.dialog_import_savedata, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(import_view);
        import_dialog = builder.create();
        import_dialog.setCanceledOnTouchOutside(false);
        // Size, gravity and background are applied after show(), once the dialog window exists.
        import_dialog.show();
        // The dialog is square, with each side 100 pixels shorter than the screen's short side. On
        // a 1080x1920 portrait screen the width is used, giving 980x980.
        int screenWidth = ScreenUtils.getScreenWidth(this) - 100;
        int screenHeight = ScreenUtils.getScreenHeight(this) - 100;
        boolean landscaple = ScreenUtils.isLandscaple(this);
        if (landscaple) {
            import_dialog.getWindow().setLayout(screenHeight, screenHeight);
        } else {
            import_dialog.getWindow().setLayout(screenWidth, screenWidth);
        }
        import_dialog.getWindow().setGravity(Gravity.CENTER);

        import_dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_save_data_back);
        TextView tv_cancel = import_view.findViewById(R.id.tv_import_cancel);
        TextView tv_default = import_view.findViewById(R.id.tv_import_default);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                import_dialog.dismiss();
            }
        });
        tv_default.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                import_dialog.dismiss();
                 // -1 tells replaceCurrentSettings to restore the default setting instead of a
                 // saved entry.
                 showConfirmDialog(-1);
            }
        });
        initRecyclerView(import_view);
    }

    private void initRecyclerView(View import_view) {
        RecyclerView rv_import = import_view.findViewById(R.id.rv_import_setting);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rv_import.setLayoutManager(linearLayoutManager);
        // Because the adapter is backed by settingBeanList, a clicked position indexes that same
        // list in replaceCurrentSettings.
        ImportSettingAdapter importSettingAdapter = new ImportSettingAdapter(R.layout.item_version, settingBeanList);
        rv_import.setAdapter(importSettingAdapter);
        importSettingAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (import_dialog!=null && import_dialog.isShowing()){
                    import_dialog.dismiss();
                }
                // Passes the list index on, so a confirmed import loads
                // settingBeanList.get(position).
                showConfirmDialog(position);
            }
        });
    }

    /**
     * position is either -1 for the default setting or an index into settingBeanList; nothing is
     * changed until the confirm button is pressed.
     */
    private void showConfirmDialog(int position) {
        View confirm_view = View.inflate(this,R.layout.dialog_confirm_import,null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(confirm_view);
        AlertDialog confirm_dialog = builder.create();
        confirm_dialog.setCanceledOnTouchOutside(false);
        confirm_dialog.show();
        // Width is two thirds of the screen's short side and height wraps the content. A 1920x1080
        // landscape screen gives 1080 * 2 / 3 = 720.
        int screenWidth = ScreenUtils.getScreenWidth(this) * 2 / 3;
        int screenHeight = ScreenUtils.getScreenHeight(this) * 2 / 3;
        boolean isLand = ScreenUtils.isLandscaple(this);
        if (isLand){
            confirm_dialog.getWindow().setLayout(screenHeight, ViewGroup.LayoutParams.WRAP_CONTENT);
        }else{
            confirm_dialog.getWindow().setLayout(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        confirm_dialog.getWindow().setGravity(Gravity.CENTER);
        confirm_dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_save_data_back);
        TextView tv_cancel = confirm_view.findViewById(R.id.tv_cancel_import);
        TextView tv_confirm = confirm_view.findViewById(R.id.tv_confirm_import);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm_dialog.dismiss();
            }
        });

        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm_dialog.dismiss();
                replaceCurrentSettings(position);
            }
        });
    }

    /**
     * Builds the list of hex message strings. The default path first resets the default setting
     * and then reads it back; a saved entry is converted from its map.
     */
    private void replaceCurrentSettings(int position) {
        List<String> settingList;
        if (position==-1){
            DefaultSettingUtil.initDefaultSetting();
            settingList = DefaultSettingUtil.getSavedSettingList();
        }else{
            SettingBean settingBean = settingBeanList.get(position);
            Map<String, String> map = settingBean.getMap();
            settingList = DefaultSettingUtil.getSettingListFromMap(map);
        }
        // On a null or empty list nothing is sent and the item data is not re-initialized.
        if (settingList == null || settingList.isEmpty()) return;
        // Runs off the UI thread because it sleeps between messages. Each string is hex with two
        // characters per byte, so "B07F00" gives numBytes 3 (integer division drops an odd
        // trailing character from the count).
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < settingList.size(); i++) {
                    String midi = settingList.get(i);
                    int numBytes = midi.length() / 2;
                    sendMidiMsg(DecimalUtil.hex2byte(midi),numBytes);
                    try {
                        // Waits 100 ms between messages; an interrupt is ignored and the loop goes
                        // on with the next message.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                    }
                }
                // rg_position is read only after every message has been sent, so a mode switch
                // made during the import decides which item data is refreshed.
                if(rg_position==1){
                    MidiSender.initProfessionalItemData();
                }else{
                    MidiSender.initNormalItemData();
                }
            }
        }).start();

    }

    /**
     * Every message becomes its own startService request carrying the bytes, their count and the
     * ACTION_SEND_MIDI action.
     */
    private void sendMidiMsg(byte[] bytes,int numBytes) {
        Intent intent = new Intent(this, OpenMidiDeviceService.class);
        intent.putExtra("buffer",bytes);
        intent.putExtra("numBytes",numBytes);
        intent.setAction(Constant.ACTION_SEND_MIDI);
        startService(intent);
    }

    private void showSaveDialog() {
        View view = View.inflate(this, R.layout.dialog_savedata, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        int screenWidth = ScreenUtils.getScreenWidth(this) * 2 / 3;
        int screenHeight = ScreenUtils.getScreenHeight(this) * 2 / 3;
        boolean isLand = ScreenUtils.isLandscaple(this);
        if (isLand){
            dialog.getWindow().setLayout(screenHeight, ViewGroup.LayoutParams.WRAP_CONTENT);
        }else{
            dialog.getWindow().setLayout(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_save_data_back);
        EditText rt_save_name = view.findViewById(R.id.rt_save_name);
        TextView tv_cancel = view.findViewById(R.id.tv_save_cancel);
        TextView tv_confirm = view.findViewById(R.id.tv_save_setting);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    dialog.dismiss();
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace is trimmed first, so a name of only spaces counts as empty.
                String name = rt_save_name.getText().toString().trim();
                // checkName returns true when the name is rejected, so the dialog stays open and
                // shows a toast instead of saving.
                if(!checkName(name)){
                    saveDataToLocalStorage(name);
                    dialog.dismiss();
                }
            }
        });

    }

    private void saveDataToLocalStorage(String name) {
        // Passes the chosen name together with the in-memory saved-setting list to
        // DefaultSettingUtil.
        DefaultSettingUtil.mapToFile(name, settingBeanList);
    }

    /**
     * Returns true for a problem: an empty name, or one that exactly matches (case-sensitive) the
     * name of an entry loaded into settingBeanList.
     */
    private boolean checkName(String name) {
        if (name == null || name.isEmpty()){
            ToastUtil.showToast(getString(R.string.save_name_default));
            return true;
        }
        for (SettingBean settingBean : settingBeanList) {
            if (settingBean.getName().equals(name)){
                ToastUtil.showToast(getString(R.string.name_exist));
                return true;
            }
        }
        return false;
    }

    private void openBluetoothMidi() {
        // Only sends a broadcast with ACTION_OPEN_BLUETOOTH_DEVICE; this activity does not open
        // the device itself.
        Intent bluetooth = new Intent(Constant.ACTION_OPEN_BLUETOOTH_DEVICE);
        sendBroadcast(bluetooth);
    }


    /**
     * Choosing normal switches at once; choosing professional only opens the warning dialog, and
     * rg_position changes to 1 only when that dialog is confirmed.
     */
    private class MyOnCheckChangedListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
            switch (checkedId) {
                case R.id.rb_normal:
                    rg_position = 0;
                    switchFragment(currentFragment, fragmentList.get(rg_position));
                    break;
                case R.id.rb_professional:
                    toProfessionalFragment();
                    break;
            }
        }
    }

    /**
     * Hides and shows fragments rather than replacing them, so each fragment is added to
     * fl_silentDrive only once and keeps its view state. When both arguments are the same
     * fragment, an empty transaction is committed.
     */
    private void switchFragment(BaseFragment fromFragment, BaseFragment toFragment) {
        //开始碎片事务
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (fromFragment != toFragment) {
            currentFragment = toFragment;
            //如果他没添加进去   true:添加   false:还没有添加过
            if (!toFragment.isAdded()) {  //先判断是否被add过
                // fromFragment is null only on the first call from onCreate, when nothing has been
                // shown yet.
                if (fromFragment != null) {
                    fragmentTransaction.hide(fromFragment);
                }
                if (toFragment != null) {
                    fragmentTransaction.add(R.id.fl_silentDrive, toFragment);
                }
            } else {
                //已经添加过了所以隐藏 显示
                if (fromFragment != null) {
                    fragmentTransaction.hide(fromFragment);
                }
                fragmentTransaction.show(toFragment);
            }
        }
        fragmentTransaction.commit();

    }


    private void toProfessionalFragment() {
        if (waringDialog == null) {
            waringDialog = new ConfirmDialog(this);
            waringDialog.setConfirmClickListener(new ConfirmDialog.OnConfirmClickListener() {
                @Override
                public void onConfirmClicked(Dialog dialog) {
                    // Only confirming sets rg_position to 1, and only then is the professional
                    // fragment shown.
                    rg_position = 1;
                    switchFragment(currentFragment, fragmentList.get(rg_position));
                }
            });
            waringDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // If the dialog closes without confirmation, rg_position is still 0 and the
                    // radio button goes back to normal. The resulting check change calls
                    // switchFragment with the fragment already current, so nothing visible
                    // changes.
                    if (rg_position == 0) rb_normal.setChecked(true);
                }
            });
            waringDialog.setCanceledOnTouchOutside(false);
        }

        // Stops a second show() on a dialog that is already on screen.
        if (!waringDialog.isShowing()) {
            waringDialog.show();
        }
    }


}
