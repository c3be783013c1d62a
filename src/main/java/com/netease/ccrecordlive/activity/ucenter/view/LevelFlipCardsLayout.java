/*
 * Container that inflates two LevelFlipCardView children, one for wealth level and one for anchor
 * level, and keeps both hidden until data arrives. Each setter shows its card and passes the info
 * on. A null info leaves that card as it was and does not hide it.
 */
package com.netease.ccrecordlive.activity.ucenter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.ucenter.model.LevelFlipCardInfo;

public class LevelFlipCardsLayout extends LinearLayout {
	private LevelFlipCardView wealthLevelCard;
	private LevelFlipCardView anchorLevelCard;

	public LevelFlipCardsLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public LevelFlipCardsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	private void initView(Context context) {
		View flipCardsView = inflate(context, R.layout.layout_flip_cards, this);
		// The casts assume the inflated layout uses LevelFlipCardView for both ids; the search
		// runs inside this layout because inflate attached the layout to it.
		wealthLevelCard = (LevelFlipCardView) flipCardsView.findViewById(R.id.wealth_level_flip_card);
		anchorLevelCard = (LevelFlipCardView) flipCardsView.findViewById(R.id.anchor_level_flip_card);
		wealthLevelCard.setVisibility(GONE);
		anchorLevelCard.setVisibility(GONE);
	}

	/**
	 * The titles and colour the card shows come from info.type, not from which setter is called.
	 */
	public void setWealthLevelInfo(LevelFlipCardInfo info) {
		if (info != null) {
			wealthLevelCard.setVisibility(VISIBLE);
			wealthLevelCard.setLevelFlipCardInfo(info);
		}

	}

	public void setAnchorLevelInfo(LevelFlipCardInfo info) {
		if (info != null) {
			anchorLevelCard.setVisibility(VISIBLE);
			anchorLevelCard.setLevelFlipCardInfo(info);
		}

	}
}
