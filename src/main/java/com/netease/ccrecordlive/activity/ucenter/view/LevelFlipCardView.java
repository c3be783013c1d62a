/*
 * Card view that shows level data on a front and a back face and turns between them when tapped.
 * setLevelFlipCardInfo fills both faces and works out a fill percentage. A click calls flip, which
 * chains two inflated animator sets per direction and swaps face visibility between the halves.
 * Container clicks are disabled while a flip runs and enabled again when its second half ends. The
 * progress bar animates from 0 to the stored percentage only after a forward flip completes.
 * onDetachedFromWindow cancels every animator.
 */
package com.netease.ccrecordlive.activity.ucenter.view;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.netease.cc.instrument.BehaviorLog;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.StringUtils;
import com.netease.cc.utils.bitmap.BitmapLoader;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.ucenter.model.LevelFlipCardInfo;

public class LevelFlipCardView extends FrameLayout {

	@BindView(R.id.flip_container)
	FrameLayout flipContainer;
	@BindView(R.id.flip_card_front)
	FrameLayout flipFront;
	@BindView(R.id.tv_flip_card_front_title)
	TextView frontTitle;
	@BindView(R.id.tv_flip_card_level)
	TextView level;
	@BindView(R.id.flip_level_icon)
	ImageView levelIcon;
	@BindView(R.id.level_progress)
	ProgressBar levelProgress;
	@BindView(R.id.front_bg)
	View frontBg;
	@BindView(R.id.flip_card_back)
	FrameLayout flipBack;
	@BindView(R.id.tv_flip_card_back_title)
	TextView backTitle;
	@BindView(R.id.tv_flip_card_back_offset)
	TextView offset;
	@BindView(R.id.back_bg)
	View backBg;

	/**
	 * Forward flip: flipOutAnimator turns the front away, then flipInAnimator brings the back in;
	 * the back* pair does the reverse.
	 */
	private AnimatorSet flipOutAnimator;
	private AnimatorSet flipInAnimator;
	private AnimatorSet backFlipOutAnimator;
	private AnimatorSet backFlipInAnimator;
	/**
	 * Null until the first forward flip finishes, which is why it is null-checked before cancel.
	 */
	private ObjectAnimator progressAnimator;

	private Boolean wealthLevelFlag;
	private Boolean gameCardFlag;
	private Boolean anchorCardFlag;

	/**
	 * Set true when a forward flip starts; it toggles at the start of flip(), not when the
	 * animation ends.
	 */
	private boolean flipped;

	/**
	 * Fill percentage computed by setLevelFlipCardInfo, 0 to 100 for non-negative values, and
	 * applied when a forward flip ends.
	 */
	private int progress = 0;

	public LevelFlipCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}


	public LevelFlipCardView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	/**
	 * A null info hides the card; otherwise the card is shown and both faces are refilled. Only
	 * type 1 counts as wealth level, and every other type gets the anchor titles and colour.
	 */
	public void setLevelFlipCardInfo(LevelFlipCardInfo info) {
		if (info != null) {
			setVisibility(View.VISIBLE);
			wealthLevelFlag = info.type == LevelFlipCardInfo.TYPE_WEALTH_LEVEL;
			anchorCardFlag = info.isAnchorCard;
			gameCardFlag = info.isGameCard;
			GradientDrawable drawable = new GradientDrawable();
			drawable.setShape(GradientDrawable.RECTANGLE);
			// The corner radius is 6dp converted to pixels, for example 18px at density 3.
			drawable.setCornerRadius(6 * getResources().getDisplayMetrics().density);

			if (wealthLevelFlag) {
				frontTitle.setText(R.string.title_personal_wealth_level);
				backTitle.setText(R.string.text_wealth_upgrade_offset);
				drawable.setColor(StringUtils.parseColor("#febf42"));
			} else {
				frontTitle.setText(R.string.title_personal_anchor_level);
				backTitle.setText(R.string.text_anchor_upgrade_offset);
				drawable.setColor(StringUtils.parseColor("#c77bec"));
			}
			// One drawable instance backs both faces, so they share shape and colour.
			frontBg.setBackground(drawable);
			backBg.setBackground(drawable);
			offset.setText(String.valueOf(info.offsetValue));
			level.setText(AppResHelper.getString(R.string.text_level, info.level));
			// Guards the division. When both values are 0, progress is 0.
			if (info.currentValue + info.offsetValue > 0L) {
				// Truncated integer percentage of current over current plus offset: current 300
				// and offset 100 give 30000 / 400 = 75. The bar itself is not touched here; the
				// value is applied on the next forward flip.
				progress = (int) (info.currentValue * 100L / (info.currentValue + info.offsetValue));
			} else {
				progress = 0;
			}

			// With an empty URL the icon view keeps whatever image it showed before.
			if (!TextUtils.isEmpty(info.iconUrl)) {
				BitmapLoader.displayWithDefaults(info.iconUrl, levelIcon);
			}
		}	else {
			setVisibility(View.GONE);
		}
	}

	private void initView(Context context) {
		// The layout must be inflated into this view before ButterKnife.bind, which fills the
		// annotated fields through LevelFlipCardView_ViewBinding.
		inflate(context, R.layout.view_flip_card, this);
		ButterKnife.bind(this);
		flipContainer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				flip();
				BehaviorLog.logClick("com/netease/ccrecordlive/activity/ucenter/view/LevelFlipCardView", "onClick", "126",
						v);
			}
		});
		// The animators target the bound face views, so they are set up only after binding.
		setAnimators(context);
		setupCameraDistance();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		flipOutAnimator.cancel();
		flipInAnimator.cancel();
		backFlipOutAnimator.cancel();
		backFlipInAnimator.cancel();
		// Unlike the four sets created in initView, progressAnimator exists only after a forward
		// flip has finished.
		if(progressAnimator != null) {
			progressAnimator.cancel();
		}
	}

	private void setAnimators(Context context) {
		// Each load returns a new animator, and the cast assumes each resource's root element is a
		// set.
		flipOutAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.anim_flip_out);
		flipInAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.anim_flip_in);
		backFlipOutAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.anim_back_flip_out);
		backFlipInAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.anim_back_flip_in);


		// Out animators act on the face that leaves and in animators on the face that arrives: the
		// front leaves and the back arrives, then the back leaves and the front arrives.
		flipOutAnimator.setTarget(flipFront);
		flipInAnimator.setTarget(flipBack);
		backFlipInAnimator.setTarget(flipFront);
		backFlipOutAnimator.setTarget(flipBack);

		flipOutAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
				// Disabling the container stops a tap during the animation from starting another
				// flip partway through.
				flipContainer.setClickable(false);
				if (levelProgress != null) {
					// Emptying the bar lets the later fill animation start from 0.
					levelProgress.setProgress(0);
				}
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				// The faces are swapped between the halves so that only the arriving face is
				// visible during the second half.
				flipFront.setVisibility(View.GONE);
				flipBack.setVisibility(View.VISIBLE);
				flipInAnimator.start();
			}
		});
		flipInAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				flipContainer.setClickable(true);
				if (levelProgress != null) {
					// Animates the bar's progress property from 0 to the stored percentage over
					// 800 ms, for example from 0 to 75.
					progressAnimator = ObjectAnimator.ofInt(levelProgress, "progress",
							0, progress);
					progressAnimator.setDuration(800);
					progressAnimator.start();
				}
			}
		});
		backFlipOutAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
				flipContainer.setClickable(false);
				// Clicks come back when the fill starts, so a flip back can begin while the fill
				// is still running; this stops it.
				if(levelProgress != null && progressAnimator != null) {
					progressAnimator.cancel();
				}
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				flipBack.setVisibility(View.GONE);
				flipFront.setVisibility(View.VISIBLE);
				backFlipInAnimator.start();
			}
		});
		backFlipInAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				flipContainer.setClickable(true);
			}
		});
	}

	private void setupCameraDistance(){
		// A large camera distance reduces the perspective distortion while a face rotates; it
		// scales with density, for example 36000 at density 2.
		float cameraDistance = getResources().getDisplayMetrics().density * 18000;
		flipFront.setCameraDistance(cameraDistance);
		flipBack.setCameraDistance(cameraDistance);
	}

	/**
	 * Called by the container's click listener; each call runs the direction opposite to the last
	 * one, chosen by flipped and not by which face is visible.
	 */
	public void flip() {
		if (!flipped) {
			flipOutAnimator.start();
			flipped = true;
		}	else {
			backFlipOutAnimator.start();
			flipped = false;
		}
	}
}
