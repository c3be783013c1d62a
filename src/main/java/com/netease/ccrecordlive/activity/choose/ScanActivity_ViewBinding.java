/*
 * Connects ScanActivity's annotated view fields and click methods to the views of a given root,
 * and undoes the wiring in unbind. The constructor looks up five views by id and assigns them to
 * the activity. It attaches debounced listeners to the back and start-scan views that call
 * onClickBack and startToScan and then log the click. unbind clears the fields and listeners and
 * throws if called twice.
 */
package com.netease.ccrecordlive.activity.choose;

import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mining.app.zxing.view.ViewfinderView;
import com.netease.cc.instrument.BehaviorLog;
import com.netease.ccrecordlive.R;

public class ScanActivity_ViewBinding implements Unbinder {
    private ScanActivity target;

    /**
     * Kept so that unbind can detach the click listeners it attached.
     */
    private View viewBack;
    private View viewStartScan;

    /**
     * findRequiredView and findRequiredViewAsType throw if a view is missing or has the wrong
     * type. The layout must therefore contain every id used here.
     */
    public ScanActivity_ViewBinding(final ScanActivity target, View source) {
        this.target = target;

        View view;
        target.scanView = Utils.findRequiredView(source, R.id.rl_scan_view, "field 'scanView'");
        target.scanPreview = Utils.findRequiredView(source, R.id.ll_scan_prev_view, "field 'scanPreview'");
        target.previewView = Utils.findRequiredViewAsType(source, R.id.previewView, "field 'previewView'", SurfaceView.class);
        target.viewFinderView = Utils.findRequiredViewAsType(source, R.id.viewFinderView, "field 'viewFinderView'", ViewfinderView.class);
        target.tvWifiInfo = Utils.findRequiredViewAsType(source, R.id.tvWifiInfo, "field 'tvWifiInfo'", TextView.class);
        view = Utils.findRequiredView(source, R.id.back, "method 'onClickBack'");
        viewBack = view;
        // DebouncingOnClickListener ignores repeat taps that arrive before the previous click has
        // been handled. The activity method runs before the click is logged.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickBack();
                BehaviorLog.logClick("com/netease/ccrecordlive/activity/choose/ScanActivity_ViewBinding", "doClick", "-1", v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_start_scan, "method 'startToScan'");
        viewStartScan = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.startToScan();
                BehaviorLog.logClick("com/netease/ccrecordlive/activity/choose/ScanActivity_ViewBinding", "doClick", "-1", v);
            }
        });
    }

    @Override
    public void unbind() {
        ScanActivity target = this.target;
        // target doubles as the bound flag: null means unbind already ran.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.scanView = null;
        target.scanPreview = null;
        target.previewView = null;
        target.viewFinderView = null;
        target.tvWifiInfo = null;

        viewBack.setOnClickListener(null);
        viewBack = null;
        viewStartScan.setOnClickListener(null);
        viewStartScan = null;
    }
}
