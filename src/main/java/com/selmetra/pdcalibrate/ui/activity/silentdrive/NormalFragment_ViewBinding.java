/*
 * Ties NormalFragment's ten view fields to the views inside a given root and sends clicks from
 * five of them to its onClick, then undoes all of it in unbind. The constructor runs on the UI
 * thread with the inflated layout. NormalFragment keeps the returned Unbinder and calls unbind
 * from onDestroyView. The five clickable views are also held in this class so their listeners can
 * be cleared later.
 */
package com.selmetra.pdcalibrate.ui.activity.silentdrive;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selmetra.pdcalibrate.R;
import com.selmetra.pdcalibrate.ui.customer.AmountView;

public class NormalFragment_ViewBinding implements Unbinder {
    /**
     * Cleared first in unbind; a null value marks the bindings as already gone.
     */
    private NormalFragment target;

    private View view2131230775;

    private View view2131230779;

    private View view2131230781;

    private View view2131230780;

    private View view2131231046;

    @UiThread
    public NormalFragment_ViewBinding(final NormalFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails with the quoted description if the id is missing from the layout,
        // and castView fails if the view is not a TextView.
        view = Utils.findRequiredView(source, R.id.bt_key_hold_force, "field 'bt_key_hold_force' and method 'onClick'");
        target.bt_key_hold_force = Utils.castView(view, R.id.bt_key_hold_force, "field 'bt_key_hold_force'", TextView.class);
        view2131230775 = view;
        // ButterKnife's debouncing listener ignores a click that arrives while an earlier click's
        // handling is still pending, so a quick double tap reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.bt_pedal_Strike_force, "field 'bt_pedal_Strike_force' and method 'onClick'");
        target.bt_pedal_Strike_force = Utils.castView(view, R.id.bt_pedal_Strike_force, "field 'bt_pedal_Strike_force'", TextView.class);
        view2131230779 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.bt_pedal_hold_force, "field 'bt_pedal_hold_force' and method 'onClick'");
        target.bt_pedal_hold_force = Utils.castView(view, R.id.bt_pedal_hold_force, "field 'bt_pedal_hold_force'", TextView.class);
        view2131230781 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.bt_pedal_drop_time, "field 'bt_pedal_drop_time' and method 'onClick'");
        target.bt_pedal_drop_time = Utils.castView(view, R.id.bt_pedal_drop_time, "field 'bt_pedal_drop_time'", TextView.class);
        view2131230780 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // The five AmountView fields get no listener here; NormalFragment attaches its own in
        // initData.
        target.av_key_hold_force = Utils.findRequiredViewAsType(source, R.id.av_key_hold_force, "field 'av_key_hold_force'", AmountView.class);
        target.av_power_offset = Utils.findRequiredViewAsType(source, R.id.av_power_offset, "field 'av_power_offset'", AmountView.class);
        target.av_pedal_Strike_force = Utils.findRequiredViewAsType(source, R.id.av_pedal_Strike_force, "field 'av_pedal_Strike_force'", AmountView.class);
        target.av_pedal_hold_force = Utils.findRequiredViewAsType(source, R.id.av_pedal_hold_force, "field 'av_pedal_hold_force'", AmountView.class);
        target.av_pedal_drop_time = Utils.findRequiredViewAsType(source, R.id.av_pedal_drop_time, "field 'av_pedal_drop_time'", AmountView.class);
        view = Utils.findRequiredView(source, R.id.tv_learn, "field 'tv_learn' and method 'onClick'");
        target.tv_learn = Utils.castView(view, R.id.tv_learn, "field 'tv_learn'", TextView.class);
        view2131231046 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        NormalFragment target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields lets the fragment outlive its views without holding them.
        target.bt_key_hold_force = null;
        target.bt_pedal_Strike_force = null;
        target.bt_pedal_hold_force = null;
        target.bt_pedal_drop_time = null;
        target.av_key_hold_force = null;
        target.av_power_offset = null;
        target.av_pedal_Strike_force = null;
        target.av_pedal_hold_force = null;
        target.av_pedal_drop_time = null;
        target.tv_learn = null;

        // Removing the listeners breaks the reference from each view back to the fragment.
        view2131230775.setOnClickListener(null);
        view2131230775 = null;
        view2131230779.setOnClickListener(null);
        view2131230779 = null;
        view2131230781.setOnClickListener(null);
        view2131230781 = null;
        view2131230780.setOnClickListener(null);
        view2131230780 = null;
        view2131231046.setOnClickListener(null);
        view2131231046 = null;
    }
}
