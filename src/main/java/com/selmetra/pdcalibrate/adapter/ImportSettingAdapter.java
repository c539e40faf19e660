/*
 * Shows a list of SettingBean items by writing each item's name into tv_version_name of the given
 * row layout. No other bean field is shown, and no click handling is set here.
 */
package com.selmetra.pdcalibrate.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selmetra.pdcalibrate.R;
import com.selmetra.pdcalibrate.bean.SettingBean;

import java.util.List;

public class ImportSettingAdapter extends BaseQuickAdapter<SettingBean,BaseViewHolder> {
  public ImportSettingAdapter(int layoutResId, @Nullable List<SettingBean> data) {
    super(layoutResId, data);
  }

  @Override
  protected void convert(BaseViewHolder viewHolder, SettingBean item) {
    viewHolder.setText(R.id.tv_version_name,item.getName());
  }
}
