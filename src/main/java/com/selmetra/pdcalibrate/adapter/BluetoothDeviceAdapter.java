/*
 * Binds each scanned BluetoothDeviceBean to a row that shows the device's name, its address and a
 * label for its connection state.
 */
package com.selmetra.pdcalibrate.adapter;

import android.bluetooth.BluetoothGatt;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selmetra.pdcalibrate.R;
import com.selmetra.pdcalibrate.bean.BluetoothDeviceBean;

import java.util.List;

public class BluetoothDeviceAdapter extends BaseQuickAdapter<BluetoothDeviceBean, BaseViewHolder> {

  public BluetoothDeviceAdapter(int layoutResId, @Nullable List<BluetoothDeviceBean> data) {
    super(layoutResId, data);
  }

  @Override
  protected void convert(BaseViewHolder holder, BluetoothDeviceBean bluetoothDeviceBean) {
    TextView tv_bluetooth_name = holder.getView(R.id.tv_bluetooth_name);
    TextView tv_bluetooth_mac = holder.getView(R.id.tv_bluetooth_mac);
    TextView tv_bluetooth_state = holder.getView(R.id.tv_bluetooth_state);

    tv_bluetooth_name.setText(bluetoothDeviceBean.getBluetoothDevice().getName());
    tv_bluetooth_mac.setText(bluetoothDeviceBean.getBluetoothDevice().getAddress());

    // Maps the bean's state to a label: connecting shows the bounding string and connected shows
    // the bounded string. Disconnected, or any other value, sets empty text, which also clears a
    // label left on a recycled row.
    switch (bluetoothDeviceBean.getState()) {
      case BluetoothGatt.STATE_DISCONNECTED:
        tv_bluetooth_state.setText("");
        break;
      case BluetoothGatt.STATE_CONNECTING:
        tv_bluetooth_state.setText(mContext.getString(R.string.bounding));
        break;
      case BluetoothGatt.STATE_CONNECTED:
        tv_bluetooth_state.setText(mContext.getString(R.string.bounded));
        break;
      default:
        tv_bluetooth_state.setText("");
    }
  }


}
