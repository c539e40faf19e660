/*
 * Binds LearnActivity's views by id and sends clicks from six of them to the activity's
 * OnClick(View) method. One constructor searches the window's decor view; the other takes any
 * source view and fills ten activity fields. For the six clickable views it also keeps a private
 * reference, so unbind can detach their listeners after the activity's fields are cleared. unbind
 * can run only once, guarded by the nulled target.
 */
package com.selmetra.pdcalibrate.ui.activity.silentdrive;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selmetra.pdcalibrate.R;
import com.selmetra.pdcalibrate.ui.customer.ClickImageView;

public class LearnActivity_ViewBinding implements Unbinder {
    private LearnActivity target;

    /**
     * These copies exist because unbind nulls the activity's fields first and still needs each
     * clickable view to remove its listener.
     */
    private View tvValueDecreaseView;
    private View tvValueIncreaseView;
    private View ivPreviousKeyView;
    private View ivNextKeyView;
    private View tvKeyStateView;
    private View tvBackView;

    /**
     * Searches the decor view, so the activity's layout must already be set; every lookup here is
     * required and throws when an id is absent.
     */
    @UiThread
    public LearnActivity_ViewBinding(LearnActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public LearnActivity_ViewBinding(final LearnActivity target, View source) {
        this.target = target;

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.tb_normal, "field 'toolbar'", Toolbar.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rv_learn, "field 'recyclerView'", RecyclerView.class);
        target.tv_key_value = Utils.findRequiredViewAsType(source, R.id.tv_key_value, "field 'tv_key_value'", TextView.class);
        // Each clickable view is found once, then cast for the field, so the same object is both
        // stored and given the listener.
        View view;
        view = Utils.findRequiredView(source, R.id.tv_value_decrease, "field 'tv_value_decrease' and method 'OnClick'");
        target.tv_value_decrease = Utils.castView(view, R.id.tv_value_decrease, "field 'tv_value_decrease'", TextView.class);
        tvValueDecreaseView = view;
        // All six listeners call the same OnClick, so the activity has to tell the sources apart,
        // for example by v.getId(); the debouncing base class drops rapid repeated clicks.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.OnClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_value_increase, "field 'tv_value_increase' and method 'OnClick'");
        target.tv_value_increase = Utils.castView(view, R.id.tv_value_increase, "field 'tv_value_increase'", TextView.class);
        tvValueIncreaseView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.OnClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_previous_key, "field 'iv_previous_key' and method 'OnClick'");
        // The layout must declare these two ids as ClickImageView, not a plain image view, or
        // castView throws.
        target.iv_previous_key = Utils.castView(view, R.id.iv_previous_key, "field 'iv_previous_key'", ClickImageView.class);
        ivPreviousKeyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.OnClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_next_key, "field 'iv_next_key' and method 'OnClick'");
        target.iv_next_key = Utils.castView(view, R.id.iv_next_key, "field 'iv_next_key'", ClickImageView.class);
        ivNextKeyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.OnClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_key_state, "field 'tv_key_state' and method 'OnClick'");
        target.tv_key_state = Utils.castView(view, R.id.tv_key_state, "field 'tv_key_state'", TextView.class);
        tvKeyStateView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.OnClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_back, "field 'tv_back' and method 'OnClick'");
        target.tv_back = Utils.castView(view, R.id.tv_back, "field 'tv_back'", TextView.class);
        tvBackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.OnClick(v);
            }
        });
        // tv_keyName has no click handler, so it gets no private copy and no listener cleanup in
        // unbind.
        target.tv_keyName = Utils.findRequiredViewAsType(source, R.id.tv_keyName, "field 'tv_keyName'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // Same once-only guard as in the constructor's counterpart: clearing target first makes a
        // repeated unbind throw.
        LearnActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
        target.recyclerView = null;
        target.tv_key_value = null;
        target.tv_value_decrease = null;
        target.tv_value_increase = null;
        target.iv_previous_key = null;
        target.iv_next_key = null;
        target.tv_key_state = null;
        target.tv_back = null;
        target.tv_keyName = null;

        // Setting each listener to null drops the anonymous listener that captured the final
        // target, so the views no longer keep the activity reachable; the private copy is then
        // cleared as well.
        tvValueDecreaseView.setOnClickListener(null);
        tvValueDecreaseView = null;
        tvValueIncreaseView.setOnClickListener(null);
        tvValueIncreaseView = null;
        ivPreviousKeyView.setOnClickListener(null);
        ivPreviousKeyView = null;
        ivNextKeyView.setOnClickListener(null);
        ivNextKeyView = null;
        tvKeyStateView.setOnClickListener(null);
        tvKeyStateView = null;
        tvBackView.setOnClickListener(null);
        tvBackView = null;
    }
}
