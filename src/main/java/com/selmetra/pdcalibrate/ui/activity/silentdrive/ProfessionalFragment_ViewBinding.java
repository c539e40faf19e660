/*
 * Ties ProfessionalFragment's eight view fields to the views inside a given root and routes clicks
 * from four of them to its OnClick method, and unbind undoes both. Fields and listeners are set in
 * one pass in the constructor. The clickable views are kept so unbind can remove their listeners.
 */
package com.selmetra.pdcalibrate.ui.activity.silentdrive;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selmetra.pdcalibrate.R;
import com.selmetra.pdcalibrate.ui.customer.AmountView;

public class ProfessionalFragment_ViewBinding implements Unbinder {
    private ProfessionalFragment target;

    private View view2131230777;

    private View view2131230772;

    private View view2131231031;

    private View view2131230782;

    @UiThread
    public ProfessionalFragment_ViewBinding(final ProfessionalFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType finds and casts in one call and fails if the id is missing or the
        // type differs.
        target.av_minimum_note_duration = Utils.findRequiredViewAsType(source, R.id.av_minimum_note_duration, "field 'av_minimum_note_duration'", AmountView.class);
        view = Utils.findRequiredView(source, R.id.bt_minimum_note_duration, "field 'bt_minimum_note_duration' and method 'OnClick'");
        target.bt_minimum_note_duration = Utils.castView(view, R.id.bt_minimum_note_duration, "field 'bt_minimum_note_duration'", TextView.class);
        view2131230777 = view;
        // Each clickable view forwards to the single OnClick method, passing itself as the
        // argument.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClick(p0);
            }
        });
        target.av_prc = Utils.findRequiredViewAsType(source, R.id.av_prc, "", AmountView.class);
        view = Utils.findRequiredView(source, R.id.bt_av_prc, "field 'bt_av_prc' and method 'OnClick'");
        target.bt_av_prc = Utils.castView(view, R.id.bt_av_prc, "", TextView.class);
        view2131230772 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_hardware_update, "field 'tv_hardware_update' and method 'OnClick'");
        target.tv_hardware_update = Utils.castView(view, R.id.tv_hardware_update, "field 'tv_hardware_update'", TextView.class);
        view2131231031 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClick(p0);
            }
        });
        // The view with id bt_send_hardware fills the field named tv_send_hardware.
        view = Utils.findRequiredView(source, R.id.bt_send_hardware, "field 'tv_send_hardware' and method 'OnClick'");
        target.tv_send_hardware = Utils.castView(view, R.id.bt_send_hardware, "field 'tv_send_hardware'", TextView.class);
        view2131230782 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClick(p0);
            }
        });
        // The switch and the radio group are bound without listeners here.
        target.sw_springless_solenoids = Utils.findRequiredViewAsType(source, R.id.sw_springless_solenoids, "field 'sw_springless_solenoids'", Switch.class);
        target.rg_nrc = Utils.findRequiredViewAsType(source, R.id.rg_nrc, "", RadioGroup.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ProfessionalFragment target = this.target;
        // As in NormalFragment's binding, a second unbind throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.av_minimum_note_duration = null;
        target.bt_minimum_note_duration = null;
        target.av_prc = null;
        target.bt_av_prc = null;
        target.tv_hardware_update = null;
        target.tv_send_hardware = null;
        target.sw_springless_solenoids = null;
        target.rg_nrc = null;

        // The view references are still needed at this point to reach the views whose listeners
        // are removed, so they are cleared only afterwards.
        view2131230777.setOnClickListener(null);
        view2131230777 = null;
        view2131230772.setOnClickListener(null);
        view2131230772 = null;
        view2131231031.setOnClickListener(null);
        view2131231031 = null;
        view2131230782.setOnClickListener(null);
        view2131230782 = null;
    }
}
