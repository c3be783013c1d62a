/*
 * A FrameLayout with two guide steps, each an image and a button, where guideType chooses the
 * active step. setContentVisibility shows the active step and hides the other. It reports both
 * step types to every registered listener on each call. Clicking either button hides the whole
 * view and reports that step as hidden. The second button also posts an IndexedEvent with value 8
 * on the default EventBus. Listeners are kept without duplicates and cleared on detach.
 */
package com.netease.ccrecordlive.activity.living.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.netease.cc.instrument.BehaviorLog;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.living.event.IndexedEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class RoomManagerGuideView extends FrameLayout {
    public interface VisibilityListener {
        void onVisibilityChanged(int type, boolean visible);
    }


    private ImageView guideImage1;
    private Button guideButton1;
    private ImageView guideImage2;
    private Button guideButton2;
    // 1: first guide, otherwise the second guide
    private int guideType;
    private Context context;
    /**
     * Created lazily by the first setVisibilityChangeListener call, so every reader checks for
     * null.
     */
    private List<VisibilityListener> listeners;

    public RoomManagerGuideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoomManagerGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // The layout is inflated here, but the children are looked up in onFinishInflate. The
        // framework calls that only when this view itself is inflated from XML. If the view is
        // created in code, the guide fields stay null.
        inflateLayout();
    }

    private void inflateLayout() {
        LayoutInflater.from(context).inflate(R.layout.layout_room_manager_guide, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        guideImage1 = findViewById(R.id.room_manager_guide_img1);
        guideButton1 = findViewById(R.id.room_manager_guide_btn1);
        guideButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setVisibility(GONE);
                // The view is hidden first and step 1 is then reported as not visible. The content
                // visibility of the children is left unchanged.
                notifyListeners(1, false);
                BehaviorLog.logClick("com/netease/ccrecordlive/activity/living/widget/RoomManagerGuideView", "onClick", "62", view);
            }
        });

        guideImage2 = findViewById(R.id.room_manager_guide_img2);
        guideButton2 = findViewById(R.id.room_manager_guide_btn2);
        guideButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setVisibility(GONE);
                notifyListeners(2, false);
                EventBus.getDefault().post(IndexedEvent.forValue(8));
                BehaviorLog.logClick("com/netease/ccrecordlive/activity/living/widget/RoomManagerGuideView", "onClick", "72", view);
            }
        });
    }

    public void setImagePosition(int x, int y) {
        // The position goes to the image of the current guideType, so setGuideType must run first.
        // The coordinates are in this layout's own space.
        if (guideType == 1) {
            guideImage1.setX(x);
            guideImage1.setY(y);
        } else {
            guideImage2.setX(x);
            guideImage2.setY(y);
        }
        requestLayout();
    }

    public void setContentVisibility(int visibility) {
        // Any value other than VISIBLE, INVISIBLE included, hides both steps as GONE.
        if (visibility == VISIBLE) {
            if (guideType == 1) {
                guideButton1.setVisibility(visibility);
                guideImage1.setVisibility(visibility);
                // Listeners hear about both types on every call, even when nothing changes. For
                // example, guideType 2 with VISIBLE sends (1, false) and then (2, true).
                notifyListeners(1, true);

                guideButton2.setVisibility(GONE);
                guideImage2.setVisibility(GONE);
                notifyListeners(2, false);
            } else {
                guideButton1.setVisibility(GONE);
                guideImage1.setVisibility(GONE);
                notifyListeners(1, false);

                guideButton2.setVisibility(visibility);
                guideImage2.setVisibility(visibility);
                notifyListeners(2, true);
            }
        } else {
            guideButton1.setVisibility(GONE);
            guideImage1.setVisibility(GONE);
            notifyListeners(1, false);

            guideButton2.setVisibility(GONE);
            guideImage2.setVisibility(GONE);
            notifyListeners(2, false);
        }
    }

    public void setGuideType(int guideType) {
        this.guideType = guideType;
    }

    public void setVisibilityChangeListener(VisibilityListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        // Duplicates are detected with contains, which uses equals, so adding the same listener
        // twice keeps one entry.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    private void notifyListeners(int type, boolean visible) {
        // With no listeners, nothing is sent.
        if (listeners == null || listeners.size() <= 0) {
            return;
        }
        for (VisibilityListener listener : listeners) {
            listener.onVisibilityChanged(type, visible);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (listeners != null && listeners.size() > 0) {
            // Detaching drops every listener, so they must be added again after the view is
            // re-attached.
            listeners.clear();
        }
    }
}
