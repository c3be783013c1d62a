/*
 * ButterKnife binding for LevelFlipCardView: the constructor looks up each view by id inside
 * source and assigns it to the card's package-private fields, and unbind clears them again.
 * ButterKnife.bind(this) in the card finds this class by its name, so the class name and field
 * names must match the card. The lookups are the required kind, so a missing id or a wrong view
 * type fails at bind time instead of leaving a null field.
 */
package com.netease.ccrecordlive.activity.ucenter.view;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.netease.ccrecordlive.R;

public class LevelFlipCardView_ViewBinding implements Unbinder {
  private LevelFlipCardView target;

  /**
   * When bound through ButterKnife.bind(this), source is the card itself, since the layout was
   * inflated into it.
   */
  public LevelFlipCardView_ViewBinding(LevelFlipCardView target, View source) {
    this.target = target;

    target.flipContainer = Utils.findRequiredViewAsType(source, R.id.flip_container, "field 'flipContainer'", FrameLayout.class);
    target.flipFront = Utils.findRequiredViewAsType(source, R.id.flip_card_front, "field 'flipFront'", FrameLayout.class);
    target.flipBack = Utils.findRequiredViewAsType(source, R.id.flip_card_back, "field 'flipBack'", FrameLayout.class);
    target.levelIcon = Utils.findRequiredViewAsType(source, R.id.flip_level_icon, "field 'levelIcon'", ImageView.class);
    target.frontTitle = Utils.findRequiredViewAsType(source, R.id.tv_flip_card_front_title, "field 'frontTitle'", TextView.class);
    target.level = Utils.findRequiredViewAsType(source, R.id.tv_flip_card_level, "field 'level'", TextView.class);
    target.levelProgress = Utils.findRequiredViewAsType(source, R.id.level_progress, "field 'levelProgress'", ProgressBar.class);
    target.backTitle = Utils.findRequiredViewAsType(source, R.id.tv_flip_card_back_title, "field 'backTitle'", TextView.class);
    target.offset = Utils.findRequiredViewAsType(source, R.id.tv_flip_card_back_offset, "field 'offset'", TextView.class);
    // The two background views are bound as plain View, so no type check applies to them.
    target.frontBg = Utils.findRequiredView(source, R.id.front_bg, "field 'frontBg'");
    target.backBg = Utils.findRequiredView(source, R.id.back_bg, "field 'backBg'");
  }

  @Override
  public void unbind() {
    LevelFlipCardView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes any repeat call hit the exception above.
    this.target = null;

    target.flipContainer = null;
    target.flipFront = null;
    target.flipBack = null;
    target.levelIcon = null;
    target.frontTitle = null;
    target.level = null;
    target.levelProgress = null;
    target.backTitle = null;
    target.offset = null;
    target.frontBg = null;
    target.backBg = null;
  }
}
