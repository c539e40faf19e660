/*
 * Binds piano key rows in a list with several row types. Each PianoKeyEntity's item type picks one
 * of five key layouts. convert then fills in that layout's label, registers its key image for
 * child clicks, and tints the image gray while the key is playing. The imageView field carries the
 * bound image from the type switch to the tint step, and imageViewList gathers each distinct image
 * view seen.
 */
package com.selmetra.pdcalibrate.adapter;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selmetra.pdcalibrate.R;
import com.selmetra.pdcalibrate.bean.PianoKeyEntity;

import java.util.ArrayList;
import java.util.List;

public class LearnModeAdapter extends BaseMultiItemQuickAdapter<PianoKeyEntity, BaseViewHolder> {
  private List<ImageView> imageViewList = new ArrayList<>();
  /**
   * Holds the key image of the row currently being bound, for use after the switch.
   */
  private ImageView imageView;

  /**
   * Pairs each item type with its layout, so a row's layout is chosen by its entity's item type.
   */
  public LearnModeAdapter(List<PianoKeyEntity> data) {
    super(data);
    addItemType(PianoKeyEntity.KEY_ONE, R.layout.item_key_one);
    addItemType(PianoKeyEntity.KEY_LEFT, R.layout.item_key_left);
    addItemType(PianoKeyEntity.KEY_MIDDLE, R.layout.item_key_middle);
    addItemType(PianoKeyEntity.KEY_RIGHT, R.layout.item_key_right);
    addItemType(PianoKeyEntity.KEY_BLACK, R.layout.item_key_black);
  }

  @Override
  protected void convert(BaseViewHolder holder, PianoKeyEntity pianoKeyEntity) {
    String keyName = pianoKeyEntity.getKeyName();
    // Each case uses the view ids of its own layout, and black keys get no label.
    // addOnClickListener routes taps on the key image to the adapter's child click listener rather
    // than to the row click.
    switch (pianoKeyEntity.getItemType()) {
      case PianoKeyEntity.KEY_ONE:
        holder.addOnClickListener(R.id.iv_key_one);
        holder.setText(R.id.tv_key_one, keyName);
        imageView = holder.getView(R.id.iv_key_one);
        break;
      case PianoKeyEntity.KEY_LEFT:
        holder.addOnClickListener(R.id.iv_key_left);
        holder.setText(R.id.tv_key_left, keyName);
        imageView = holder.getView(R.id.iv_key_left);
        break;
      case PianoKeyEntity.KEY_MIDDLE:
        holder.addOnClickListener(R.id.iv_key_middle);
        holder.setText(R.id.tv_key_middle, keyName);
        imageView = holder.getView(R.id.iv_key_middle);
        break;
      case PianoKeyEntity.KEY_RIGHT:
        holder.addOnClickListener(R.id.iv_key_right);
        imageView = holder.getView(R.id.iv_key_right);
        holder.setText(R.id.tv_key_right, keyName);
        break;
      case PianoKeyEntity.KEY_BLACK:
        holder.addOnClickListener(R.id.iv_key_black);
        imageView = holder.getView(R.id.iv_key_black);
        break;

    }
    // A recycled holder brings back a view already in the list.
    if (!imageViewList.contains(imageView)) imageViewList.add(imageView);
    // MULTIPLY with gray darkens the key image while it plays. The filter must be cleared
    // otherwise, because a recycled view can still carry the tint from another key.
    if (pianoKeyEntity.isPlaying()) {
      imageView.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
    } else {
      imageView.clearColorFilter();
    }
  }


}
