/*
 * Runs the shared Bluetooth MIDI connection flow for screens that extend it. On creation it starts
 * OpenMidiDeviceService, registers a receiver for its broadcasts, and requests storage and
 * location permissions. ACTION_OPEN_BLUETOOTH_DEVICE leads through the location check and
 * openBluetooth to a 10-second BLE scan that fills deviceList and a device dialog. A tap stops the
 * scan and asks the service to disconnect. A later ACTION_CONNECT_DEVICE sends the tapped device
 * to open. ACTION_NEW_DEVICE and ACTION_DEVICE_REMOVED update rows, a stored flag and the subclass
 * hooks.
 */
package com.selmetra.pdcalibrate.base;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.midi.MidiDevice;
import android.media.midi.MidiDeviceInfo;
import android.media.midi.MidiManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.selmetra.pdcalibrate.R;
import com.selmetra.pdcalibrate.adapter.BluetoothDeviceAdapter;
import com.selmetra.pdcalibrate.adapter.ChooseVersionAdapter;
import com.selmetra.pdcalibrate.bean.BluetoothDeviceBean;
import com.selmetra.pdcalibrate.midi.MidiPortWrapper;
import com.selmetra.pdcalibrate.service.OpenMidiDeviceService;
import com.selmetra.pdcalibrate.ui.customer.WaringDialog;
import com.selmetra.pdcalibrate.util.LanguageUtil;
import com.selmetra.pdcalibrate.util.PreferencesUtil;
import com.selmetra.pdcalibrate.util.ScreenUtils;
import com.selmetra.pdcalibrate.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Implements OnItemClickListener so that the device dialog's adapter can report row taps to
 * onItemClick.
 */
public class BaseActivity extends AppCompatActivity implements BaseQuickAdapter.OnItemClickListener {

  //动态获取存储权限
  private String[] permissions =
          {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION};
  /**
   * Request codes tell onRequestPermissionsResult which request is answering. The storage request
   * asks for every entry of permissions, while the Bluetooth request asks only for coarse
   * location.
   */
  private static final int REQUEST_STORAGE_CODE = 1;
  private static final int REQUEST_BLUETOOTH_CODE = 2;
  /**
   * Marks the return from the app settings screen opened by goToAppSetting, after which
   * onActivityResult checks both permissions again.
   */
  private static int START_SETTING_CODE = 3;
  /**
   * Request code for the system prompt that turns Bluetooth on; only a RESULT_OK answer goes on to
   * scanLeDevice.
   */
  private int REQUEST_ENABLE_BT = 4;

  /**
   * Passed to startLeScan so that only devices advertising this service UUID are reported to
   * mLeScanCallback.
   */
  private static final UUID[] MIDI_UUIDS =
          new UUID[] {UUID.fromString("03B80E5A-EDE8-4B33-A751-6CE34EC4C700")};
  private BluetoothManager bluetoothManager;
  private BluetoothAdapter bluetoothAdapter;
  private MidiManager mMidiManager;
  private AlertDialog deviceDialog;
  private MyReceiver receiver;
  /**
   * The go-to-settings dialog, kept so that onActivityResult can dismiss it once the missing
   * permissions have been granted.
   */
  private android.support.v7.app.AlertDialog dialog;
  private MidiDevice midiDevice;
  /**
   * Set by ACTION_NEW_DEVICE and cleared by ACTION_DEVICE_REMOVED. closeConnection treats a
   * non-null value as a device being open.
   */
  private MidiDeviceInfo mDeviceInfo;
  private List<MidiPortWrapper> wrapperArrayList = new ArrayList<>();
  private TextView tv_bluetooth_num;
  private BluetoothDeviceAdapter bleMidiDeviceAdapter;
  final List<String> deviceNameList = new ArrayList<>();

  private ChooseVersionAdapter deviceAdapter;
  private BluetoothDevice mBluetoothDevice;
  /**
   * True from the start of a scan until cancel or a tap. The delayed stop only calls stopLeScan
   * while it is still true.
   */
  private boolean isScanning = false;
  private Handler scanHandler = new Handler();
  /**
   * Shared by the scan callback, which appends beans, the dialog adapter, which shows them, and
   * MyReceiver, which changes their state or removes them. It is never cleared here, so rows from
   * earlier scans stay.
   */
  private List<BluetoothDeviceBean> deviceList = new ArrayList<>();
  /**
   * Row in deviceList of the device last sent to the service to open, or -1 when there is none.
   * closeConnection marks that row disconnected.
   */
  private int currentPosition = -1;
  /**
   * Set on tap and read when ACTION_CONNECT_DEVICE arrives. A removal of a row before it moves it
   * up, and a removal of the tapped row sets it to -1.
   */
  private int clickPosition;
  private String TAG = getClass().getSimpleName();

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    LanguageUtil.isLanguageChanged(this, getClass());
    startService(new Intent(this, OpenMidiDeviceService.class));
    // The receiver is unregistered in onDestroy.
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(Constant.ACTION_INPUTPORT_NULL);
    intentFilter.addAction(Constant.ACTION_OUTPUTPORT_NULL);
    intentFilter.addAction(Constant.ACTION_NEW_DEVICE);
    intentFilter.addAction(Constant.ACTION_DEVICE_REMOVED);
    intentFilter.addAction(Constant.ACTION_DEVICE_NOT_SUPPORT);
    intentFilter.addAction(Constant.ACTION_OPEN_BLUETOOTH_DEVICE);
    intentFilter.addAction(Constant.ACTION_REMOVE_DEVICE);
    intentFilter.addAction(Constant.ACTION_CONNECT_DEVICE);
    receiver = new MyReceiver();
    registerReceiver(receiver, intentFilter);

    // Asks only when read-storage is not granted yet; the answer comes back to
    // onRequestPermissionsResult under REQUEST_STORAGE_CODE.
    checkPermission();
  }

  private void showNoSupportMidiDialog() {
    // The dialog can't be cancelled, and any dismissal finishes the activity, so a device without
    // MIDI support can't go on.
    WaringDialog waringDialog = new WaringDialog(this);
    waringDialog.show();
    waringDialog.setCancelable(false);
    waringDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialogInterface) {
        finish();
      }
    });
    waringDialog.setMessage(getString(R.string.not_support_midi));
  }

  /**
   * When read-storage is missing, requests every entry of permissions at once. When it is granted,
   * nothing more happens here.
   */
  private void checkPermission() {
    if (ContextCompat.checkSelfPermission(this,
            Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
      //权限还没有授予，需要在这里写申请权限的代码
      ActivityCompat.requestPermissions(this, permissions, REQUEST_STORAGE_CODE);
    }
  }

  /**
   * Entry point for the ACTION_OPEN_BLUETOOTH_DEVICE broadcast. With coarse location granted it
   * goes straight to openBluetooth; otherwise it asks, and the flow resumes in the overload that
   * takes grantResults.
   */
  private void checkBluetoothPermission() {
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
            != PackageManager.PERMISSION_GRANTED) {
      //权限还没有授予，需要在这里写申请权限的代码
      ActivityCompat.requestPermissions(this,
              new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
              REQUEST_BLUETOOTH_CODE);
    } else {
      openBluetooth();
    }
  }


  /**
   * Scan for BLE MIDI devices for 10 seconds.
   */
  private void scanLeDevice() {
    // The dialog is built first so that bleMidiDeviceAdapter and tv_bluetooth_num exist when
    // results come in. updateDeviceNum skips both while they are null.
    showBluetoothDeviceDialog();
    bluetoothAdapter = bluetoothManager.getAdapter();
    bluetoothAdapter.startLeScan(MIDI_UUIDS, mLeScanCallback);

    // Stops scanning after a pre-defined scan period. A stop still pending from an earlier scan is
    // dropped, so that it cannot end this one early.
    scanHandler.removeCallbacksAndMessages(null);
    scanHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        if (isScanning) {
          bluetoothAdapter.stopLeScan(mLeScanCallback);
        }
      }
    }, 10000);
    // Set after the stop is posted, which is still safe because that stop runs only 10000 ms
    // later.
    isScanning = true;
  }


  private BluetoothAdapter.LeScanCallback mLeScanCallback =
          new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(final BluetoothDevice bluetoothDevice, int rssi, byte[] bytes) {
              BluetoothDeviceBean bluetoothDeviceBean = new BluetoothDeviceBean(bluetoothDevice);
              if (!deviceList.contains(bluetoothDeviceBean)) {
                deviceList.add(bluetoothDeviceBean);
                updateDeviceNum();
              }
            }
          };


  /**
   * Redraws the whole list and the counter text. With three devices found, the text is the find
   * string, then 3, then the device string. Both views stay null until the dialog is first shown.
   */
  private void updateDeviceNum() {
    if (bleMidiDeviceAdapter != null) {
      bleMidiDeviceAdapter.notifyDataSetChanged();
    }
    if (tv_bluetooth_num != null) {
      int size = deviceList.size();
      if (size == 1) {
        tv_bluetooth_num.setText(getString(R.string.find) + size + getString(R.string.device));
      } else {
        tv_bluetooth_num.setText(getString(R.string.find) + size + getString(R.string.device));
      }
    }
  }

  private void showBluetoothDeviceDialog() {
    if (deviceList == null) return;
    View view = View.inflate(this, R.layout.dialog_bluetooth_device, null);
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setView(view);
    deviceDialog = builder.create();
    deviceDialog.setCanceledOnTouchOutside(false);
    deviceDialog.show();
    Window window = deviceDialog.getWindow();
    // Makes the window square. If the screen reports width 1080 and height 1920 in portrait, i is
    // 1020 and the window is 1020 by 1020. In landscape, height less 60 is used for both sides.
    int i = ScreenUtils.getScreenWidth(this) - 60;
    int j = ScreenUtils.getScreenHeight(this) - 60;
    if (ScreenUtils.isLandscaple(this)) {
      window.setLayout(j, j);
    } else {
      window.setLayout(i, i);
    }
    deviceDialog.getWindow().setGravity(Gravity.CENTER);
    RecyclerView rv_bluetooth_device = view.findViewById(R.id.rv_bluetooth_device);
    rv_bluetooth_device.setLayoutManager(new LinearLayoutManager(this,
            LinearLayoutManager.VERTICAL, false));
    // A new adapter over the same deviceList each time the dialog opens, with this activity as its
    // tap listener.
    bleMidiDeviceAdapter = new BluetoothDeviceAdapter(R.layout.item_bluetooth_device, deviceList);
    rv_bluetooth_device.setAdapter(bleMidiDeviceAdapter);
    bleMidiDeviceAdapter.setOnItemClickListener(this);
    TextView tv_cancel_bluetooth = view.findViewById(R.id.tv_cancel_bluetooth);
    tv_bluetooth_num = view.findViewById(R.id.tv_bluetooth_num);
    // Cancel clears isScanning first so the pending delayed stop does nothing, then stops the scan
    // at once and closes the dialog.
    tv_cancel_bluetooth.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        isScanning = false;
        if (bluetoothAdapter != null) {
          bluetoothAdapter.stopLeScan(mLeScanCallback);
        }
        deviceDialog.dismiss();
      }
    });
    // Shows how many rows deviceList already holds when the dialog opens.
    updateDeviceNum();

  }

  @Override
  public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
    isScanning = false;
    clickPosition = position;
    if (bluetoothAdapter != null) {
      bluetoothAdapter.stopLeScan(mLeScanCallback);
    }
    closeConnection();
  }

  /**
   * Always asks the service to disconnect. The row is marked disconnected only when a device is
   * open and currentPosition still points at a row. By then bleMidiDeviceAdapter exists, because
   * currentPosition comes from a tap in the dialog.
   */
  private void closeConnection() {
    Intent intent = new Intent(this, OpenMidiDeviceService.class);
    intent.setAction(Constant.ACTION_DISCONNECT_DEVICE);
    startService(intent);
    if (mDeviceInfo != null && currentPosition >= 0) {
      deviceList.get(currentPosition).setState(BluetoothGatt.STATE_DISCONNECTED);
      bleMidiDeviceAdapter.notifyItemChanged(currentPosition);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Back from app settings: each permission is checked again, a missing one reopens the settings
    // dialog, and a granted location permission moves on to openBluetooth.
    if (requestCode == START_SETTING_CODE) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        if (ContextCompat.checkSelfPermission(this, permissions[0]) !=
                PackageManager.PERMISSION_GRANTED) {
          showDialogTipUserGoToAppSetting();
        } else {
          if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
          }
        }
        if (ContextCompat.checkSelfPermission(this, permissions[1]) !=
                PackageManager.PERMISSION_GRANTED) {
          showDialogTipUserGoToAppSetting();
        } else {
          // A dialog just shown above for storage stays.
          if (dialog != null && dialog.isShowing() && ContextCompat.checkSelfPermission(this,
                  permissions[0]) == PackageManager.PERMISSION_GRANTED) {
            dialog.dismiss();
          }
          openBluetooth();
        }
      }
    }

    // A declined or cancelled enable request ends the flow without a scan.
    if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_OK) {
      scanLeDevice();
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                         @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    switch (requestCode) {
      case REQUEST_STORAGE_CODE: {
        checkStoragePermission(grantResults, permissions);
        break;
      }
      case REQUEST_BLUETOOTH_CODE:
        checkBluetoothPermission(grantResults, permissions);
        break;
      default:
        break;
    }
  }

  /**
   * Handles the answer to the location-only request and reads only the first result. If it is
   * denied and the system will no longer show a rationale, the settings dialog appears. A denial
   * with a rationale left changes nothing. Below Android 6.0 nothing happens.
   */
  private void checkBluetoothPermission(@NonNull int[] grantResults,
                                        @NonNull String[] permissions) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
        //用户勾选了不再询问
        //提示用户手动打开权限
        if (!shouldShowRequestPermissionRationale(permissions[0])) {
          showDialogTipUserGoToAppSetting();
        }
      } else {
        openBluetooth();
      }
    }
  }

  private void checkStoragePermission(@NonNull int[] grantResults,
                                      @NonNull String[] permissions) {
    // Reads only the first result, which is write-storage in the requested order. A denial with a
    // rationale still available finishes the activity, and a permanent one shows the settings
    // dialog. A grant, or a version below 6.0, does nothing.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
        //用户勾选了不再询问
        //提示用户手动打开权限
        if (!shouldShowRequestPermissionRationale(permissions[0])) {
          showDialogTipUserGoToAppSetting();
        } else {
          finish();
        }
      }
    }
  }

  /**
   * Also fetches the MIDI and Bluetooth system services. A disabled adapter leads to the enable
   * prompt and then onActivityResult; an enabled one goes straight to scanLeDevice.
   */
  private void openBluetooth() {
    mMidiManager = (MidiManager) getSystemService(Context.MIDI_SERVICE);
    bluetoothManager =
            (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
    bluetoothAdapter = bluetoothManager.getAdapter();
    // getAdapter gives null when the device has no Bluetooth, so the flow stops after a toast.
    if (bluetoothAdapter == null) {
      ToastUtil.showToast(getString(R.string.not_support_bluetooth));
      return;
    }
    // Checks if BLE is supported on the device.
    if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {

      // Without BLE the flow stops silently, with no scan and no message.
      return;
    }
    // Ensures Bluetooth is enabled on the device.  If Bluetooth is not currently enabled,
    // fire an intent to display a dialog asking the user to grant permission to enable it.
    if (!bluetoothAdapter.isEnabled()) {
      Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
      startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
    } else {
      scanLeDevice();
    }
  }

  /**
   * Kept in dialog so that onActivityResult can close it. It can't be cancelled, so the user
   * either opens settings, which returns under START_SETTING_CODE, or picks cancel, which finishes
   * the activity.
   */
  private void showDialogTipUserGoToAppSetting() {
    dialog = new android.support.v7.app.AlertDialog.Builder(this,
            R.style.Theme_AppCompat_Light_Dialog_Alert)
            .setTitle(getResources().getString(R.string.no_storage_permission))
            .setMessage(getResources().getString(R.string.set_storage_permission))
            .setPositiveButton(getResources().getString(R.string.open_storage_permission),
                    new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog, int which) {
                        goToAppSetting();
                      }
                    })
            .setNegativeButton(getResources().getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog, int which) {
                        finish();
                      }
                    }).setCancelable(false).show();
  }


  /**
   * 跳转到当前应用的设置界面
   */
  private void goToAppSetting() {
    Intent intent = new Intent();

    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    Uri uri = Uri.fromParts("package", getPackageName(), null);
    intent.setData(uri);
    // Started for a result so that the permissions are checked again in onActivityResult when the
    // user comes back.
    startActivityForResult(intent, START_SETTING_CODE);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (receiver != null) {
      unregisterReceiver(receiver);
    }
  }

  /**
   * Runs on the main thread for each registered action and dispatches on the action string.
   * Several branches read and change deviceList and the two positions.
   */
  class MyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent.getAction().equals(Constant.ACTION_DEVICE_NOT_SUPPORT)) {
        showNoSupportMidiDialog();
      } else if (intent.getAction().equals(Constant.ACTION_OPEN_BLUETOOTH_DEVICE)) {
        checkBluetoothPermission();
      } else if (intent.getAction().equals(Constant.ACTION_INPUTPORT_NULL) ||
              intent.getAction().equals(Constant.ACTION_OUTPUTPORT_NULL)) {
        // nothing to do for missing ports
      } else if (intent.getAction().equals(Constant.ACTION_NEW_DEVICE)) {
        MidiDeviceInfo mdi = intent.getParcelableExtra("deviceInfo");
        // Marks the device as open for closeConnection. The row whose address equals the
        // bluetooth_device property, as a string, then becomes connected, and only the first match
        // is changed.
        mDeviceInfo = mdi;
        ToastUtil.showToast(mdi.getProperties().get("name").toString() +
                getString(R.string.device_added));
        Object address = mdi.getProperties().get("bluetooth_device");
        if (address != null) {
          for (int i = 0; i < deviceList.size(); i++) {
            if (deviceList.get(i).getBluetoothDevice().getAddress().equals(address.toString())) {
              deviceList.get(i).setState(BluetoothGatt.STATE_CONNECTED);
              if (bleMidiDeviceAdapter != null) {
                bleMidiDeviceAdapter.notifyDataSetChanged();
              }
              break;
            }
          }
        }
        // Stores true under state in the DeviceInfo preferences before calling the subclass hook.
        PreferencesUtil.saveDataToSharedPreferences("DeviceInfo", "state", true);
        onDeviceBounded();
      } else if (intent.getAction().equals(Constant.ACTION_DEVICE_REMOVED)) {
        MidiDeviceInfo mdi = intent.getParcelableExtra("deviceInfo");
        ToastUtil.showToast(mdi.getProperties().get("name").toString() +
                getString(R.string.device_removed));
        mDeviceInfo = null;
        Object address = mdi.getProperties().get("bluetooth_device");
        if (address != null) {
          for (int i = 0; i < deviceList.size(); i++) {
            if (deviceList.get(i).getBluetoothDevice().getAddress().equals(address.toString())) {
              // Break right after remove, because the indexes after i have shifted. The tapped and
              // the connected positions follow their rows; a row that is gone leaves -1.
              deviceList.remove(i);
              // With clickPosition 3, removing row 1 makes it 2 and removing row 3 makes it -1.
              // Removing a later row leaves it as it is, and the same holds for currentPosition.
              if (i < clickPosition) clickPosition--; else if (i == clickPosition) clickPosition = -1;
              if (i < currentPosition) currentPosition--; else if (i == currentPosition) currentPosition = -1;
              if (bleMidiDeviceAdapter != null) {
                // Redraws the list and the count after the removal.
                updateDeviceNum();
              }
              break;
            }
          }
        }
        // Stores false under state in the DeviceInfo preferences before calling the subclass hook.
        PreferencesUtil.saveDataToSharedPreferences("DeviceInfo", "state", false);
        onDeviceRemoved();
      } else if (intent.getAction().equals(Constant.ACTION_CONNECT_DEVICE)) {
        // Uses the position from the last tap, unless that row is gone. The device is sent to the
        // service as a Parcelable.
        if (clickPosition < 0) return;
        // clickPosition still indexes deviceList here, because removals keep it in step.
        BluetoothDevice bluetoothDevice = deviceList.get(clickPosition).getBluetoothDevice();
        Intent intent1 = new Intent(BaseActivity.this, OpenMidiDeviceService.class);
        intent1.setAction(Constant.ACTION_OPEN_DEVICE);
        intent1.putExtra("device", bluetoothDevice);
        startService(intent1);

        if (bluetoothDevice != null) {
          mBluetoothDevice = bluetoothDevice;
          // currentPosition takes the row only for a non-null device, so that a later
          // closeConnection marks this row disconnected.
          currentPosition = clickPosition;
        }
      }
    }

  }

  /**
   * Empty hook for subclasses, called after ACTION_NEW_DEVICE has updated the rows and the stored
   * flag.
   */
  protected void onDeviceBounded() {

  }

  /**
   * Empty hook for subclasses, called after ACTION_DEVICE_REMOVED has removed the row and stored
   * false.
   */
  protected void onDeviceRemoved() {

  }


}
