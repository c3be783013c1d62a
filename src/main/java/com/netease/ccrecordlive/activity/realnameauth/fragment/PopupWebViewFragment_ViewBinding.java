/*
 * ButterKnife binder for PopupWebViewFragment. The constructor finds the title text view and the
 * WebView in the inflated layout, assigns them to the fragment, and wires the close button to the
 * fragment's onClick through a debouncing listener that also logs each click. unbind reverses all
 * of this and throws IllegalStateException if called a second time.
 */
package com.netease.ccrecordlive.activity.realnameauth.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.netease.cc.instrument.BehaviorLog;
import com.netease.ccrecordlive.R;
import com.tencent.smtt.sdk.WebView;

public class PopupWebViewFragment_ViewBinding implements Unbinder {
  private PopupWebViewFragment target;

  private View btnCloseView;

  public PopupWebViewFragment_ViewBinding(final PopupWebViewFragment target, View source) {
    this.target = target;

    View view;
    // Required lookups throw if the id is absent from the layout or the view has another type.
    target.mTvPageTitle = Utils.findRequiredViewAsType(source, R.id.tv_page_title, "field 'mTvPageTitle'", TextView.class);
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'mWebView'", WebView.class);
    view = Utils.findRequiredView(source, R.id.btn_close, "method 'onClick'");
    // Kept only so unbind can remove the click listener later.
    btnCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick();
          BehaviorLog.logClick("com/netease/ccrecordlive/activity/realnameauth/fragment/PopupWebViewFragment_ViewBinding", "doClick", "-1", clickedView);

      }
    });
  }

  @Override
  public void unbind() {
    PopupWebViewFragment target = this.target;
    // Clearing target first marks the binder as used, so a repeated unbind hits this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvPageTitle = null;
    target.mWebView = null;

    btnCloseView.setOnClickListener(null);
    btnCloseView = null;
  }
}
