/*
 * Shows a list of plain strings, each written into tv_version_name of the row layout passed to the
 * constructor.
 */
package com.selmetra.pdcalibrate.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selmetra.pdcalibrate.R;

import java.util.List;

public class ChooseVersionAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

  public ChooseVersionAdapter(int layoutResId, @Nullable List<String> data) {
    super(layoutResId, data);
  }

  @Override
  protected void convert(BaseViewHolder holder, String s) {
    holder.setText(R.id.tv_version_name,s);

  }
}
