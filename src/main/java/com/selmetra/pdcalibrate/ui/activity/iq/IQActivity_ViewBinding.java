/*
 * Looks up twenty-four views of an IQActivity layout by resource id and stores each in the
 * matching field of the activity, then clears those fields again on request. Either constructor
 * does every lookup at once, so the layout must already be inflated into the given view tree
 * before construction. The only state kept is the activity itself: unbind releases it and nulls
 * each field the constructor filled, and a second unbind call throws.
 */
package com.selmetra.pdcalibrate.ui.activity.iq;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaygoo.widget.RangeSeekBar;
import com.selmetra.pdcalibrate.R;
import com.selmetra.pdcalibrate.ui.customer.AmountView;

public class IQActivity_ViewBinding implements Unbinder {
    /**
     * The activity whose fields are filled; it is set to null by unbind, which is how a repeated
     * unbind is detected.
     */
    private IQActivity target;

    @UiThread
    public IQActivity_ViewBinding(IQActivity target) {
        // Searches from the window's decor view, so this form only works after the activity has
        // set its content view; before that the first required lookup fails.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public IQActivity_ViewBinding(IQActivity target, View source) {
        this.target = target;

        // Each lookup throws if no view with the id exists under source or the view is not of the
        // given class, and the quoted string names the field in that error. Lookups run in order,
        // so a failure leaves earlier fields set and later ones untouched.
        target.sw_automatic_volume = Utils.findRequiredViewAsType(source, R.id.sw_automatic_volume, "field 'sw_automatic_volume'", Switch.class);
        target.bt_minimum_volume = Utils.findRequiredViewAsType(source, R.id.bt_minimum_volume, "field 'bt_minimum_volume'", TextView.class);
        target.bt_max_volume = Utils.findRequiredViewAsType(source, R.id.bt_max_volume, "field 'bt_max_volume'", TextView.class);
        target.ll_auto_mode = Utils.findRequiredViewAsType(source, R.id.ll_auto_mode, "field 'll_auto_mode'", LinearLayout.class);
        target.ll_manual_mode = Utils.findRequiredViewAsType(source, R.id.ll_manual_mode, "field 'll_manual_mode'", LinearLayout.class);
        target.av_piano = Utils.findRequiredViewAsType(source, R.id.av_piano, "field 'av_piano'", AmountView.class);
        target.av_acc = Utils.findRequiredViewAsType(source, R.id.av_acc, "field 'av_acc'", AmountView.class);
        target.av_sync = Utils.findRequiredViewAsType(source, R.id.av_sync, "field 'av_sync'", AmountView.class);
        target.rsb_piano = Utils.findRequiredViewAsType(source, R.id.rsb_piano, "field 'rsb_piano'", RangeSeekBar.class);
        // Several ids differ from their field names, for example tv_current_progress fills
        // tv_current, so renaming a layout id means changing the id here, not the field.
        target.tv_current = Utils.findRequiredViewAsType(source, R.id.tv_current_progress, "field 'tv_current'", TextView.class);
        target.tv_total = Utils.findRequiredViewAsType(source, R.id.tv_total_progress, "field 'tv_total'", TextView.class);
        target.rsb_acc = Utils.findRequiredViewAsType(source, R.id.rsb_accompaniment, "field 'rsb_acc'", RangeSeekBar.class);
        target.tv_current_acc = Utils.findRequiredViewAsType(source, R.id.tv_current_progress_accompaniment, "field 'tv_current_acc'", TextView.class);
        target.tv_total_acc = Utils.findRequiredViewAsType(source, R.id.tv_total_progress_accompaniment, "field 'tv_total_acc'", TextView.class);
        target.rsb_sync = Utils.findRequiredViewAsType(source, R.id.rsb_sync, "field 'rsb_sync'", RangeSeekBar.class);
        // The sync values are read as EditText, unlike the TextView fields used for piano and
        // accompaniment, so the layout views for these two ids must be EditText or a subclass.
        target.et_current_progress_sync = Utils.findRequiredViewAsType(source, R.id.et_current_progress_sync, "field 'et_current_progress_sync'", EditText.class);
        target.et_total_progress_sync = Utils.findRequiredViewAsType(source, R.id.et_total_progress_sync, "field 'et_total_progress_sync'", EditText.class);
        target.iv_bluetooth = Utils.findRequiredViewAsType(source, R.id.iv_bluetooth, "field 'iv_bluetooth'", ImageView.class);
        target.tv_play_demo_song = Utils.findRequiredViewAsType(source, R.id.tv_play_demo_song, "field 'tv_play_demo_song'", TextView.class);
        target.tv_piano_default = Utils.findRequiredViewAsType(source, R.id.tv_piano_default, "field 'tv_piano_default'", TextView.class);
        target.tv_acc_default = Utils.findRequiredViewAsType(source, R.id.tv_acc_default, "field 'tv_acc_default'", TextView.class);
        target.tv_sync_default = Utils.findRequiredViewAsType(source, R.id.tv_sync_default, "field 'tv_sync_default'", TextView.class);
        target.iv_home = Utils.findRequiredViewAsType(source, R.id.iv_home, "field 'iv_home'", ImageView.class);
        target.iv_midi = Utils.findRequiredViewAsType(source, R.id.iv_midi, "field 'iv_midi'", ImageView.class);
    }

    /**
     * CallSuper requires a subclass that overrides unbind to call this version so the fields still
     * get cleared.
     */
    @Override
    @CallSuper
    public void unbind() {
        IQActivity target = this.target;
        // Clearing the target before the fields means a second call fails at once instead of
        // repeating the work.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After these assignments the activity holds no references to the bound views, and any
        // code that touches these fields sees null.
        target.sw_automatic_volume = null;
        target.bt_minimum_volume = null;
        target.bt_max_volume = null;
        target.ll_auto_mode = null;
        target.ll_manual_mode = null;
        target.av_piano = null;
        target.av_acc = null;
        target.av_sync = null;
        target.rsb_piano = null;
        target.tv_current = null;
        target.tv_total = null;
        target.rsb_acc = null;
        target.tv_current_acc = null;
        target.tv_total_acc = null;
        target.rsb_sync = null;
        target.et_current_progress_sync = null;
        target.et_total_progress_sync = null;
        target.iv_bluetooth = null;
        target.tv_play_demo_song = null;
        target.tv_piano_default = null;
        target.tv_acc_default = null;
        target.tv_sync_default = null;
        target.iv_home = null;
        // This list must mirror the constructor's assignments, because a field assigned there but
        // not cleared here would keep its view after unbind.
        target.iv_midi = null;
    }
}
