/*
 * A transparent activity that reads a share request from its launch intent, posts it to Weibo
 * through the Weibo SDK, reports the result through ShareHelper.sendShareCallback and finishes.
 * onCreate creates the API and either shares or finishes when the Weibo client is missing. The
 * intent's "type" selects text, image, video or webpage. Each builder creates an SDK object that
 * shareMediaObject wraps in a WeiboMultiMessage. The result comes back through onActivityResult
 * and doResultIntent to onComplete (code 0), onCancel (code 1) or onError (code 2), and the first
 * error re-runs the share once.
 */
package com.netease.ccrecordlive;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.log.Logger;
import com.netease.cc.common.thread.ThreadPool;
import com.netease.cc.share.Channel;
import com.netease.cc.share.ShareHelper;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.application.WeiboApiFactory;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.MediaObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.VideoSourceObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.share.WbShareCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.UUID;

public class WBShareActivity extends Activity implements WbShareCallback {

    private final String TAG = "WBShareActivity";

    /**
     * Set only in checkWeiboInstalled; sendMessage relies on it, so that check has to run before
     * any share.
     */
    private IWBAPI weiboApi = null;

    /**
     * Zero means the single retry in onError is still available; it is never reset.
     */
    private int shareAttempts = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty transparent layout that fills the screen, so the caller stays visible under
        // this activity.
        LinearLayout lLayout = new LinearLayout(this);
        lLayout.setBackgroundResource(android.R.color.transparent);

        ViewGroup.LayoutParams lLayoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        lLayout.setLayoutParams(lLayoutParams);
        setContentView(lLayout);

        if (checkWeiboInstalled()) {
            shareFromIntent();
        } else {
            Log.info(TAG, "未初始化，取消");
            finish();
        }
    }

    /**
     * Creating the API happens here as a side effect; when the client is missing, it shows a toast
     * and returns false, and onCreate then finishes.
     */
    private boolean checkWeiboInstalled() {
        weiboApi = WeiboApiFactory.createWeiboApi(this);
        weiboApi.setLoggerEnable(true);
        if (!weiboApi.isWBAppInstalled()) {
            Toast.makeText(this, "微博客户端不支持 SDK 分享或微博客户端未安装或微博客户端是非官方版本。", Toast.LENGTH_SHORT).show();
            return false;
        }
        return weiboApi.isWBAppInstalled();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (weiboApi != null) {
            Logger.info(TAG, "onActivityResult回调");
            // Hands the SDK's result intent back so it can call onComplete, onError or onCancel on
            // this activity.
            weiboApi.doResultIntent(data, this);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super finishes the activity; onCancel then reports code 1 and calls finish a second
        // time.
        onCancel();
    }

    public void shareFromIntent() {
        try {
            Intent intent = getIntent();
            // A missing "type" extra means 0, a text share; values other than 0 to 3 share
            // nothing. Any exception is printed and swallowed.
            int type = intent.getIntExtra("type", 0);
            switch (type)
            {
                case 0:
                    String content = intent.getStringExtra("content");
                    shareText(content);
                    break;
                case 1:
                    String imagePath = intent.getStringExtra("imagePath");
                    shareImage(imagePath);
                    break;
                case 2:
                    String videoUrl = intent.getStringExtra("videoUrl");
                    String title = intent.getStringExtra("title");
                    String description = intent.getStringExtra("description");
                    String thumbPath = intent.getStringExtra("thumbPath");
                    // The same file is loaded twice: the thumbnail is compressed into thumbData,
                    // and the second bitmap is sent as the attached image.
                    Bitmap thumb = ShareHelper.loadThumbnail(this, thumbPath);
                    Bitmap bitmap = ShareHelper.decodeSampledBitmap(thumbPath);
                    shareVideo(videoUrl, title, description, thumb, bitmap);
                    break;
                case 3:
                    String webpageUrl = intent.getStringExtra("webpageUrl");
                    String webTitle = intent.getStringExtra("title");
                    String webDesc = intent.getStringExtra("description");
                    String webThumbPath = intent.getStringExtra("thumbPath");
                    Bitmap webThumb = ShareHelper.loadThumbnail(this, webThumbPath);
                    Bitmap webBitmap = ShareHelper.decodeSampledBitmap(webThumbPath);
                    shareWebpage(webpageUrl, webTitle, webDesc, webThumb, webBitmap);
                    break;
            }
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    private void sendMessage(WeiboMultiMessage weiboMessage) {
        weiboApi.shareMessage(this, weiboMessage, true);
    }

    private void shareMediaObject(MediaObject mediaObject, ImageObject imgObject) {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        // Text and image shares fill only their own slot. Video and webpage shares also get a text
        // object and the attached image. Any other media type is sent as mediaObject alone.
        if (mediaObject instanceof TextObject) {
            weiboMessage.textObject = (TextObject) mediaObject;
        } else if (mediaObject instanceof ImageObject) {
            weiboMessage.imageObject = (ImageObject) mediaObject;
        } else if (mediaObject instanceof VideoSourceObject) {
            VideoSourceObject vo = (VideoSourceObject) mediaObject;
            TextObject textObject = new TextObject();
            // Joined with no separators, so a description "a" and title "b" give "ab" followed by
            // the video URI.
            textObject.text = vo.description + vo.title + vo.videoPath;
            weiboMessage.textObject = textObject;
            weiboMessage.imageObject = imgObject;
            weiboMessage.mediaObject = mediaObject;
        } else if (mediaObject instanceof WebpageObject) {
            WebpageObject wo = (WebpageObject) mediaObject;
            TextObject textObject = new TextObject();
            textObject.text = wo.description;
            weiboMessage.textObject = textObject;
            weiboMessage.imageObject = imgObject;
            weiboMessage.mediaObject = mediaObject;
        } else {
            weiboMessage.mediaObject = mediaObject;
        }
        sendMessage(weiboMessage);
    }

    private void shareText(String text) {
        TextObject textObject = new TextObject();
        textObject.text = text;
        shareMediaObject(textObject, null);
    }

    private void shareImage(final String imagePath) {
        try {
            // A path starting with "http", which includes https, is read from the network on a
            // worker thread, and shared back on the main thread. Anything else is decoded as a
            // local file. A null path throws here and is only logged.
            if (imagePath.startsWith("http")) {
                // URLs are fetched on a pool thread, and the decoded bitmap is shared back on the
                // UI thread through runOnUiThread.
                ThreadPool.executeCached(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            InputStream in = new URL(imagePath).openStream();
                            final Bitmap bitmap;
                            try {
                                bitmap = BitmapFactory.decodeStream(in);
                            } finally {
                                in.close();
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    shareImageBitmap(bitmap);
                                }
                            });
                        } catch ( Exception e ) {
                            Logger.error(TAG, e.toString());
                        }
                    }
                });
            } else {
                // decodeFile returns null for a file it can't decode, and that null is still
                // passed to the image object.
                shareImageBitmap(BitmapFactory.decodeFile(imagePath));
            }
        } catch ( Exception e ) {
            Logger.error(TAG, e.toString());
        }
    }

    private void shareImageBitmap(Bitmap bitmap) {
        ImageObject imageObject = new ImageObject();
        imageObject.setImageData(bitmap);
        shareMediaObject(imageObject, null);
    }

    private void shareVideo(String videoUrl, String title, final String desc, Bitmap thumb, Bitmap bitmap) {

        // With no thumbnail it shows a toast and returns, sending no share callback and not
        // finishing.
        if(thumb == null) {
            WBShareActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(AppContext.getInstance().getApplicationContext(), "分享视频到微博 失败，Bitmap isn null...", Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }

        VideoSourceObject vo = new VideoSourceObject();
        // A random UUID gives each share object its own identify value.
        vo.identify = UUID.randomUUID().toString();
        vo.title = title;
        vo.description = desc;
        vo.thumbData = compressBitmap(thumb);
        vo.actionUrl = videoUrl;
        vo.videoPath = Uri.parse(videoUrl);
        // A fixed duration of 60 is set whatever the actual video length.
        vo.during = 60;
        vo.title = title;

         ImageObject imageObject = new ImageObject();
        imageObject.setImageData(bitmap);
        shareMediaObject(vo, imageObject);

        // Both bitmaps are recycled only after shareMediaObject has handed the message to the SDK.
        thumb.recycle();
        if(bitmap != null) {
            bitmap.recycle();
        }
    }

    private void shareWebpage(String webpageUrl, String title, final String desc, Bitmap thumb, Bitmap bitmap) {
        WebpageObject wo = new WebpageObject();
        wo.identify = UUID.randomUUID().toString();
        wo.title = title;
        wo.description = desc;
        // A null thumbnail makes compress throw inside compressBitmap; that is caught there, so
        // thumbData becomes null.
        wo.thumbData = compressBitmap(thumb);
        wo.actionUrl = webpageUrl;
        wo.defaultText = desc;

        ImageObject imageObject = new ImageObject();
        imageObject.setImageData(bitmap);
        shareMediaObject(wo, imageObject);

        if(thumb != null) {
            thumb.recycle();
        }
        if(bitmap != null) {
            bitmap.recycle();
        }
    }
    /**
     * 以JPEG格式压缩Bitmap
     * @param bitmap
     * @return 压缩后的数据，失败时返回null
     */
    private byte[] compressBitmap(Bitmap bitmap) {

        byte[] rawBitmapData = null;
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            // JPEG at quality 85 on the 0 to 100 scale.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, baos);
            rawBitmapData = baos.toByteArray();
        } catch ( Exception e ) {
            e.printStackTrace();
        } finally {
            if ( baos != null ) {
                try {
                    baos.close();
                } catch ( IOException e ) {
                    e.printStackTrace();
                }
            }
        }

        return rawBitmapData;
    }

    @Override
    public void onComplete() {
        // 0 is the success code; 1 in onCancel means cancelled and 2 in onError means failed.
        ShareHelper.sendShareCallback(this, Channel.WEIBO, 0);
        Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();

        this.finish();
    }

    @Override
    public void onError(UiError uiError) {
        // 首次失败时重新分享一次
        if (shareAttempts == 0) {
            ++shareAttempts;
            // The retry re-reads the intent and builds the message again from scratch; because
            // shareAttempts is never reset, any later error goes straight to the failure path.
            shareFromIntent();
            return;
        }
        Logger.error(TAG, "微博分享失败 " + uiError.errorMessage);
        ShareHelper.sendShareCallback(this, Channel.WEIBO, 2);
        Toast.makeText(this, "分享失败", Toast.LENGTH_LONG).show();

        this.finish();
    }

    @Override
    public void onCancel() {
        ShareHelper.sendShareCallback(this, Channel.WEIBO, 1);
        Toast.makeText(this, "取消分享", Toast.LENGTH_LONG).show();

        this.finish();
    }
}
