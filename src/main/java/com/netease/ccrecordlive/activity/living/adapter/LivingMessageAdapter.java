/*
 * Binds the chat, gift, custom-face and general notice messages of a live room into list rows and
 * keeps a bounded message history. addMessage appends to the backing list, trims the oldest entry
 * once the cap set by the constructor is reached, refreshes the list and, when notifyEnabled is
 * set, calls each registered listener still reachable through its weak reference. bindView picks a
 * rendering path by message type. Text paths set the model as the TextView tag, so images that
 * load later for inline spans can tell whether the row still shows the same message.
 */
package com.netease.ccrecordlive.activity.living.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.cc.common.adapter.ListAdapter;
import com.netease.cc.common.viewholder.CommonViewHolder;
import com.netease.cc.instrument.BehaviorLog;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.DisplayUtils;
import com.netease.cc.utils.StringUtils;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.netease.cc.utils.bitmap.BitmapLoader;
import com.netease.cc.utils.fragment.FragmentDialogUtils;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.living.LivingRoomActivity;
import com.netease.ccrecordlive.activity.living.dialog.UserInfoDialog;
import com.netease.ccrecordlive.activity.living.fragment.HorseStealthModeDialogFragment;
import com.netease.ccrecordlive.activity.living.model.chat.MessageModel;
import com.netease.ccrecordlive.activity.living.model.chat.UrlImage;
import com.netease.ccrecordlive.activity.living.model.chat.span.UrlImageSpanned;
import com.netease.ccrecordlive.activity.living.model.chat.span.VerticalImageSpan;
import com.netease.ccrecordlive.application.AppContext;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class LivingMessageAdapter extends ListAdapter<MessageModel>{

    public interface DataChangeListener {
        public void onMessageAdded();
    }

    /**
     * Held through weak references so registering here does not keep a listener alive; created on
     * the first addListener call.
     */
    private ArrayList<WeakReference<DataChangeListener>> listeners;

    public  void addListener(DataChangeListener listener) {
        if (listener == null) {
            return;
        }
        if (listeners == null) {
            listeners = new ArrayList<WeakReference<DataChangeListener>>();
        }
        // Duplicates are not checked, so adding the same listener twice makes it fire twice per
        // message.
        listeners.add(new WeakReference<DataChangeListener>(listener));
    }

    public void removeListener(DataChangeListener listener) {
        if (listeners == null || listener == null) {
            return;
        }
        DataChangeListener itemListener = null;
        Iterator<WeakReference<DataChangeListener>> it = listeners.iterator();
        WeakReference<DataChangeListener> item = null;
        while (it.hasNext()) {
            item = it.next();
            if (item == null) {
                continue;
            }
            itemListener = item.get();
            // Compares by equals against the referent; a cleared reference yields null and never
            // matches, and every matching entry is removed, duplicates included.
            if (listener.equals(itemListener)) {
                it.remove();
            }
        }
    }

    public boolean notifyEnabled = false;
    public int viewType;
    private final int maxSize;
    public LivingMessageAdapter(int viewType, int layoutId){
        super(new ArrayList<MessageModel>(), layoutId);
        // History cap: 200 messages for view type 0 and 100 for any other type.
        maxSize = viewType == 0 ? 200 : 100;
    }

    public LivingMessageAdapter(int viewType) {
        // View type 0 uses the plain chat row layout and any other value uses the gift row layout;
        // the same value selects the history cap.
        super(new ArrayList<MessageModel>(), viewType == 0 ? R.layout.list_item_living_room_message : R.layout.list_item_living_room_message_gift);
        this.viewType = viewType;
        maxSize = viewType == 0 ? 200 : 100;
    }

    @Override
    public void bindView(CommonViewHolder holder, ViewGroup parent, int position) {
        final MessageModel message = getItem(position);
        TextView txtMessage = (TextView) holder.getView(R.id.tv_message);
        ImageView imgIcon = (ImageView) holder.getView(R.id.iv_sys_icon);
        // The system icon view may be absent from the layout; it is hidden first because a
        // recycled row may still show it from a type 6 message.
        if(imgIcon != null) {
            imgIcon.setVisibility(View.GONE);
        }

        if(viewType == 1){
            if(isSysMessage(message))
                txtMessage.setBackground(null);
            else
                txtMessage.setBackground(AppResHelper.getDrawable(R.drawable.bg_living_room_message_gift));
        }

        // type 0 shows the chat span, types 1, 3 and 4 show the gift span
        if (message.type == 0 || message.type == 1
                || message.type == 3 || message.type == 4){
            Spanned spanned = message.type != 1 && message.type != 3 && message.type != 4 ? message.chat.spann : message.gift;
            bindClick(txtMessage, message);
            // The tag is what bindText's image callbacks compare against to decide whether this
            // TextView still belongs to the message.
            txtMessage.setTag(message);
            bindText(txtMessage, message, spanned);
        } else if (message.type == 2) {
          bindCustomFace(holder, message);
        } else if (message.type == 5){
            txtMessage.setText(message.generalMsg);
        } else if(message.type == 6) {
            if(imgIcon != null) {
                imgIcon.setVisibility(View.VISIBLE);
            }
            txtMessage.setText(message.generalMsg);
        }

    }

    private boolean isSysMessage(MessageModel message){
        return message.nickName != null && message.nickName.equals(AppResHelper.getString(R.string.default_msg_sys_nick));
    }

    private void bindClick(TextView textView, final MessageModel message) {
        if(isSysMessage(message))
            return;

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stealth senders open the stealth mode dialog keyed by the numeric uid rather
                // than the user info dialog.
                if(message.isStealth) {
                    HorseStealthModeDialogFragment.show(StringUtils.toInt(message.uid), HorseStealthModeDialogFragment.From.CHAT);
                    BehaviorLog.logClick("com/netease/ccrecordlive/activity/living/adapter/LivingMessageAdapter", "onClick", "150", v);
                } else {
                    // The user info dialog needs a FragmentManager, so it opens only when the
                    // current activity is a LivingRoomActivity; otherwise the tap is only logged.
                    if(AppContext.getInstance().currentActivity instanceof LivingRoomActivity) {
                        LivingRoomActivity activity = (LivingRoomActivity)AppContext.getInstance().currentActivity;
                        // A fresh model carries only the fields the dialog uses: nickname, uid as
                        // a string, portrait url and portrait type.
                        MessageModel mm = new MessageModel();
                        mm.nickName = message.nickName;
                        mm.uid = String.valueOf(message.uid);
                        mm.pUrl = message.pUrl;
                        mm.pType = message.pType;
                        FragmentDialogUtils.addDialog(activity.getSupportFragmentManager(), UserInfoDialog.newInstance(mm));
                    }
                    BehaviorLog.logClick("com/netease/ccrecordlive/activity/living/adapter/LivingMessageAdapter", "onClick", "150", v);
                }
            }
        });
    }

    protected View bindCustomFace(CommonViewHolder holder,final MessageModel message){
        // Type 2 messages are expected to carry a UrlImageSpanned; a null face message skips both
        // the text download and the click wiring.
        UrlImageSpanned spanned = (UrlImageSpanned) message.customFaceMsg;
        if(spanned != null) {
            TextView txtMessage = (TextView) holder.getView(R.id.tv_message);
            bindClick(txtMessage, message);
            spanned.download(txtMessage, this);
        }
        return holder.getItemView();
    }

    protected void bindText(final TextView textView, final MessageModel model, final Spanned spanned) {
        if (spanned != null) {
            // The text is shown at once; each inline image is then loaded asynchronously and
            // spliced into the same Spanned object when it arrives.
            textView.setText(spanned, TextView.BufferType.SPANNABLE);
            if (spanned instanceof UrlImageSpanned) {
                final UrlImageSpanned imageSpanned = (UrlImageSpanned)spanned;
                for (final UrlImage image : imageSpanned.images) {
                    BitmapLoader.loadImage(image.url, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                            Drawable imgDrawable = createImageDrawable(image, loadedImage);
                            if (imgDrawable != null) {
                                int lineCount = textView.getLineCount();
                                // Extra spacing goes on the image span only when the text already
                                // wraps onto more than one line, judged by the line count at load
                                // time.
                                int spacingExtra = lineCount > 1 ? AppResHelper.getDimensionPixelSize(R.dimen.recycler_live_message_item_line_spacing) : 0;
                                VerticalImageSpan span = new VerticalImageSpan(imgDrawable);
                                span.setLineSpacingExtra(spacingExtra);
                                // The span is set on the Spanned held by the message, so any later
                                // bind of that message shows the image as well.
                                imageSpanned.setSpan(span, image.start, image.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                // Rows are recycled: if the TextView still carries this model as
                                // its tag, its text is reset directly; otherwise the whole list is
                                // refreshed so the row is rebound when it appears again.
                                if (model.equals(textView.getTag())) {
                                    textView.setText(spanned);
                                } else{
                                    notifyDataSetChanged();
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Returns null for a null image or bitmap and for any image type other than 0 or 1, in which
     * case bindText leaves that image out.
     */
    public static Drawable createImageDrawable(UrlImage img, Bitmap bitmap) {
        if (img == null || bitmap == null) {
            return null;
        }
        Drawable imgDrawable = null;
        BitmapDrawable bDrawable = null;
        switch (img.type) {
            case 0: {
                float width = bitmap.getWidth();
                float height = bitmap.getHeight();
                // Type 0 images get a fixed width of 17 dp and a height that keeps the bitmap's
                // aspect ratio; for a 60x30 bitmap on a screen of density 2, w is 34 px and h is
                // 34 / (60 / 30) = 17 px.
                int w = DisplayUtils.dpToPx(AppContext.getInstance(), 17);
                int h = (int)((float)w / (width / height));
                bitmap.setDensity(DisplayMetrics.DENSITY_XHIGH);
                bDrawable = new BitmapDrawable(bitmap);
                bDrawable.setBounds(0, 0, w, h);
                imgDrawable = bDrawable;
                break;
            }

            case 1: {
                // Type 1 images keep their own proportions: the drawable's intrinsic size, which
                // depends on the XHIGH density set on the bitmap, is multiplied by the screen
                // density factor.
                float scale = AppResHelper.getDensity();
                bitmap.setDensity(DisplayMetrics.DENSITY_XHIGH);
                imgDrawable = bDrawable = new BitmapDrawable(bitmap);
                bDrawable.setBounds(0, 0,
                        (int)(bDrawable.getIntrinsicWidth() * scale),
                        (int)(bDrawable.getIntrinsicHeight() * scale));
                break;
            }

            default:
                break;
        }
        return imgDrawable;
    }

    public void addMessage(MessageModel message) {
        // Once the list holds maxSize items, the oldest is dropped before appending; with a cap of
        // 200 the 201st message removes the first, so the size stays 200.
        if(getItems().size() == maxSize)
            getItems().remove(0);
        getItems().add(message);
        notifyDataSetChanged();

        // Listeners are called after the list refresh and only when notifyEnabled is true; entries
        // whose referent has been collected are skipped but left in the list.
        if (listeners != null && listeners.size() > 0 && notifyEnabled) {
            DataChangeListener listener = null;
            for (WeakReference<DataChangeListener> item : listeners) {
                if (item == null || item.get() == null) {
                    continue;
                }
                listener = item.get();
                listener.onMessageAdded();
            }
        }
    }
}
