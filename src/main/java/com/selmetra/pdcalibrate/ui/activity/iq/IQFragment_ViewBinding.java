/*
 * Looks up twenty-one views in a fragment's layout by resource id, stores each in a field of the
 * given IQFragment, and later clears those fields again. The constructor does every lookup at
 * once. Each id must exist under the source view with the expected class, or
 * Utils.findRequiredViewAsType throws with the quoted field name in its message. unbind may run
 * only once after construction, because it nulls the stored target and throws if that is already
 * null.
 */
package com.selmetra.pdcalibrate.ui.activity.iq;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaygoo.widget.RangeSeekBar;
import com.selmetra.pdcalibrate.R;
import com.selmetra.pdcalibrate.ui.customer.AmountView;

public class IQFragment_ViewBinding implements Unbinder {
    /**
     * The fragment whose fields are filled in; unbind sets it to null, which also serves as the
     * already-unbound marker.
     */
    private IQFragment target;

    /**
     * source is the view searched for each id. Fields are assigned top to bottom, so if one id is
     * missing, the fields before it are already set when the exception is thrown.
     */
    @UiThread
    public IQFragment_ViewBinding(IQFragment target, View source) {
        this.target = target;

        target.sw_automatic_volume = Utils.findRequiredViewAsType(source, R.id.sw_automatic_volume, "field 'sw_automatic_volume'", Switch.class);
        target.bt_minimum_volume = Utils.findRequiredViewAsType(source, R.id.bt_minimum_volume, "field 'bt_minimum_volume'", TextView.class);
        target.bt_max_volume = Utils.findRequiredViewAsType(source, R.id.bt_max_volume, "field 'bt_max_volume'", TextView.class);
        target.ll_auto_mode = Utils.findRequiredViewAsType(source, R.id.ll_auto_mode, "field 'll_auto_mode'", LinearLayout.class);
        target.ll_manual_mode = Utils.findRequiredViewAsType(source, R.id.ll_manual_mode, "field 'll_manual_mode'", LinearLayout.class);
        target.av_piano = Utils.findRequiredViewAsType(source, R.id.av_piano, "field 'av_piano'", AmountView.class);
        target.av_acc = Utils.findRequiredViewAsType(source, R.id.av_acc, "field 'av_acc'", AmountView.class);
        target.av_sync = Utils.findRequiredViewAsType(source, R.id.av_sync, "field 'av_sync'", AmountView.class);
        target.rsb_piano = Utils.findRequiredViewAsType(source, R.id.rsb_piano, "field 'rsb_piano'", RangeSeekBar.class);
        // The field name and layout id differ here (tv_current is bound to tv_current_progress). A
        // layout rename means changing the R.id argument; the quoted string only labels errors.
        target.tv_current = Utils.findRequiredViewAsType(source, R.id.tv_current_progress, "field 'tv_current'", TextView.class);
        target.tv_total = Utils.findRequiredViewAsType(source, R.id.tv_total_progress, "field 'tv_total'", TextView.class);
        target.rsb_acc = Utils.findRequiredViewAsType(source, R.id.rsb_accompaniment, "field 'rsb_acc'", RangeSeekBar.class);
        target.tv_current_acc = Utils.findRequiredViewAsType(source, R.id.tv_current_progress_accompaniment, "field 'tv_current_acc'", TextView.class);
        target.tv_total_acc = Utils.findRequiredViewAsType(source, R.id.tv_total_progress_accompaniment, "field 'tv_total_acc'", TextView.class);
        target.rsb_sync = Utils.findRequiredViewAsType(source, R.id.rsb_sync, "field 'rsb_sync'", RangeSeekBar.class);
        // The sync counters are EditText, while the piano and accompaniment counters are TextView,
        // so the layout must use an EditText for these two ids or the type check fails.
        target.et_current_progress_sync = Utils.findRequiredViewAsType(source, R.id.et_current_progress_sync, "field 'et_current_progress_sync'", EditText.class);
        target.et_total_progress_sync = Utils.findRequiredViewAsType(source, R.id.et_total_progress_sync, "field 'et_total_progress_sync'", EditText.class);
        target.tv_play_demo_song = Utils.findRequiredViewAsType(source, R.id.tv_play_demo_song, "field 'tv_play_demo_song'", TextView.class);
        target.tv_piano_default = Utils.findRequiredViewAsType(source, R.id.tv_piano_default, "field 'tv_piano_default'", TextView.class);
        target.tv_acc_default = Utils.findRequiredViewAsType(source, R.id.tv_acc_default, "field 'tv_acc_default'", TextView.class);
        target.tv_sync_default = Utils.findRequiredViewAsType(source, R.id.tv_sync_default, "field 'tv_sync_default'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // The target is copied to a local and this.target is cleared before any field is touched,
        // so a second call always reaches the IllegalStateException instead of nulling fields
        // twice.
        IQFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Every field set in the constructor is nulled here so the fragment stops referencing the
        // old views; a field added above also needs a line here.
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
        target.tv_play_demo_song = null;
        target.tv_piano_default = null;
        target.tv_acc_default = null;
        target.tv_sync_default = null;
    }
}
