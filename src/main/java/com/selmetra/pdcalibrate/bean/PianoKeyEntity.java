/*
 * A plain data item for one piano key in a multi-type adapter list. It carries the key's display
 * name, its layout type and whether it is currently playing. Only the playing flag can change
 * after construction.
 */
package com.selmetra.pdcalibrate.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 钢琴 item类 (白键 ，黑键)
 */

public class PianoKeyEntity implements MultiItemEntity {

    /**
     * These position values repeat the KEY_* values in Constant, so either set can be compared
     * with the other.
     */
    public static final int KEY_LEFT = 2;
    public static final int KEY_MIDDLE = 3;
    public static final int KEY_ONE = 1;
    public static final int KEY_RIGHT = 4;
    public static final int KEY_BLACK = 5;
    private String keyName;//琴键名称
    /**
     * Returned through MultiItemEntity.getItemType, which the adapter library uses to choose the
     * item's layout.
     */
    private int itemType;//item type
    private boolean isPlaying;//item 是否正在播放


    public PianoKeyEntity(int itemType, String keyName,boolean isPlaying) {
        this.itemType = itemType;
        this.keyName = keyName;
        this.isPlaying = isPlaying;
    }


    @Override
    public int getItemType() {
        return itemType;
    }


    public String getKeyName() {
        return keyName;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    @Override
    public String toString() {
        // isPlaying is left out, so two items that differ only in playing state print the same.
        return "PianoKeyEntity{" +
                "itemType=" + itemType +
                ", keyName='" + keyName + '\'' +
                '}';
    }
}
