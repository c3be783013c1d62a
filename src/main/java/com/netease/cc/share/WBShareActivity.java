/*
 * Runs a Weibo share from an invisible activity. onCreate creates and registers the Weibo share
 * API and checks that the Weibo client is installed and supports it. If so, it reads the launching
 * intent's "type" extra to build text, image, video or webpage content, which sendMediaObject
 * wraps in a multi-message request for the client. The client's answer arrives through onNewIntent
 * in onResponse, which reports and toasts success, cancel or failure, and resends once after a
 * first failure. A handler finishes the activity half a second after each resume unless a remote
 * image download is running; onPause and onDestroy drop that pending finish, and a touch anywhere
 * finishes at once.
 */
package com.netease.cc.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.netease.ccrecordlive.application.AppContext;
import com.sina.weibo.sdk.api.BaseMediaObject;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.VideoObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;

import java.io.InputStream;
import java.net.URL;

public class WBShareActivity extends Activity implements IWeiboHandler.Response
{
    /**
     * App key passed to WeiboShareSDK.createWeiboAPI in checkWeiboAvailable.
     */
    private static final String APP_KEY = "YOUR_WEIBO_APP_KEY";

    /**
     * Assigned in checkWeiboAvailable, which onCreate calls before any share is built or any
     * response is handled.
     */
    private IWeiboShareAPI shareApi = null;

    /**
     * onResponse allows one resend per activity instance while this is still 0.
     */
    private int retryCount = 0;

    /**
     * Holds only the delayed finish posted in onResume; onPause and onDestroy remove all of its
     * callbacks.
     */
    private Handler handler = new Handler();

    /**
     * True while a remote image is being downloaded; the delayed finish in onResume is skipped then.
     */
    private boolean imageLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setBackgroundResource(android.R.color.transparent);
        root.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);
        // A failed check finishes without sending anything; checkWeiboAvailable has already
        // toasted if the client is installed but lacks API support.
        if (checkWeiboAvailable()) {
            shareFromIntent();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy()
    {
        // Removes a pending delayed finish so it cannot run against a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        shareApi.handleWeiboResponse(intent, this); // 当 Activity 被重新启动时接收微博客户端返回的结果
    }

    @Override
    public void onResponse(BaseResponse baseResponse)
    {
        // Codes 0, 1 and 2 mean success, cancel and failure; any other code matches no case, so
        // nothing is reported but the activity still finishes below.
        switch (baseResponse.errCode) {
            case 0:
                ShareUtil.reportShareResult(this, Channel.WEIBO, 0);
                Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
                break;
            case 1:
                ShareUtil.reportShareResult(this, Channel.WEIBO, 1);
                Toast.makeText(this, "取消分享", Toast.LENGTH_LONG).show();
                break;
            case 2:
                // 第一次失败时重试一次
                if (retryCount == 0) {
                    retryCount++;
                    // The resend reads the same launching intent and rebuilds the content, and
                    // return keeps the activity open for the second answer. For example, a first 2
                    // sets retryCount to 1 and resends; a second 2 reports 2, toasts and finishes.
                    shareFromIntent();
                    return;
                } else {
                    ShareUtil.reportShareResult(this, Channel.WEIBO, 2);
                    Toast.makeText(this, "分享失败", Toast.LENGTH_LONG).show();
                }
                break;
        }
        // Reached for every answer except the first failure.
        finish();
    }

    @Override
    protected void onPause()
    {
        // Cancels the delayed finish while paused, for example while the Weibo client is in front;
        // onResume posts a new one on return.
        handler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // 500ms后关闭此Activity
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // During a remote download the finish is skipped, and this runnable does not
                // repost itself, so a later resume, response, touch or failure report must close
                // the activity.
                if (!imageLoading) {
                    WBShareActivity.this.finish();
                }
            }
        }, 500);
    }

    /**
     * 点击任意处关闭
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        finish();
        // Consumes the touch after finishing.
        return true;
    }

    /**
     * 发送多媒体消息
     * 
     * @param mediaObject 多媒体数据对象，如文本，图片等
     */
    private void sendMediaObject(BaseMediaObject mediaObject)
    {
        // Text and image go straight into their slots. For video and webpage, the description
        // becomes the text and the thumbnail bytes become an image next to the media object. Any
        // other type fills only the media slot.
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        if (mediaObject instanceof TextObject) {
            weiboMessage.textObject = (TextObject) mediaObject;
        } else if (mediaObject instanceof ImageObject) {
            weiboMessage.imageObject = (ImageObject) mediaObject;
        } else if (mediaObject instanceof VideoObject) {
            VideoObject videoObject = (VideoObject) mediaObject;
            TextObject textObject = new TextObject();
            textObject.text = videoObject.description;
            weiboMessage.textObject = textObject;
            ImageObject imageObject = new ImageObject();
            imageObject.imageData = videoObject.thumbData;
            weiboMessage.imageObject = imageObject;
            weiboMessage.mediaObject = mediaObject;
        } else if (mediaObject instanceof WebpageObject) {
            WebpageObject webpageObject = (WebpageObject) mediaObject;
            TextObject textObject = new TextObject();
            textObject.text = webpageObject.description;
            weiboMessage.textObject = textObject;
            ImageObject imageObject = new ImageObject();
            imageObject.imageData = webpageObject.thumbData;
            weiboMessage.imageObject = imageObject;
            weiboMessage.mediaObject = mediaObject;
        } else {
            weiboMessage.mediaObject = mediaObject;
        }

        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // The current time in milliseconds serves as the request's transaction id.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;

        // 第三方应用发送请求消息到微博，唤起微博分享界面。
        shareApi.sendRequest(this, request);
    }

    /**
     * 分享文字
     */
    private void shareText(String text)
    {
        TextObject textObject = new TextObject();
        textObject.text = text;
        sendMediaObject(textObject);
    }

    /**
     * 分享视频
     */
    private void shareVideo(final String videoUrl, final String title, final String description,
            final Bitmap bitmap)
    {
        // A null thumbnail only shows a toast: no request is sent, no result is reported and the
        // activity is left to the delayed finish.
        if (bitmap == null) {
            runOnUiThread(new Runnable()
            {
                public void run()
                {
                    Toast.makeText(AppContext.getInstance().getApplicationContext(), "分享视频到微博 失败，Bitmap isn null...",
                            Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // 初始化视频对象
            VideoObject videoObject = new VideoObject();
            // Each share gets a new GUID as its identifier.
            videoObject.identify = Utility.generateGUID();
            videoObject.title = title;
            videoObject.description = description;
            // 设置视频缩略图
            videoObject.setThumbImage(bitmap);
            // One URL fills the action, data and HD data URLs; the duration is a fixed 60.
            videoObject.actionUrl = videoUrl;
            videoObject.dataUrl = videoUrl;
            videoObject.dataHdUrl = videoUrl;
            videoObject.duration = 60;
            videoObject.title = title;
            videoObject.defaultText = description;
            sendMediaObject(videoObject);
        }
    }

    /**
     * 分享图片
     */
    private void shareImage(String imagePath)
    {
        try {
            // Paths starting with "http" are downloaded on a worker thread; all others are read
            // as local files. If opening, reading or decoding fails, the failure is reported and
            // nothing is sent.
            if (imagePath.startsWith("http")) {
                // A null path throws a NullPointerException on startsWith and is caught below as a
                // failure.
                shareRemoteImage(imagePath);
            } else {
                // decodeFile returns null for an unreadable or non-image file, and sendImage
                // reports that null as a failure.
                sendImage(BitmapFactory.decodeFile(imagePath));
            }
        } catch (Exception e) {
            e.printStackTrace();
            reportImageFailure();
        }
    }

    private void shareRemoteImage(final String imagePath)
    {
        // Set before the thread starts so the delayed finish from onResume cannot close the
        // activity during the download; it is cleared on the UI thread before sending.
        imageLoading = true;
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                Bitmap bitmap = null;
                try {
                    // Errors while opening, reading or decoding are only logged here, which leaves
                    // bitmap null so that sendImage reports the failure.
                    InputStream in = new URL(imagePath).openStream();
                    try {
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Bitmap image = bitmap;
                // The flag reset, the send and any failure toast run back on the main thread.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        imageLoading = false;
                        try {
                            sendImage(image);
                        } catch (Exception e) {
                            e.printStackTrace();
                            reportImageFailure();
                        }
                    }
                });
            }
        }).start();
    }

    private void sendImage(Bitmap bitmap)
    {
        if (bitmap == null) {
            reportImageFailure();
            return;
        }
        ImageObject imageObject = new ImageObject();
        imageObject.setImageObject(bitmap);
        sendMediaObject(imageObject);
    }

    /**
     * Reports 2, the same code onResponse reports for a failure, then toasts and finishes.
     */
    private void reportImageFailure()
    {
        ShareUtil.reportShareResult(this, Channel.WEIBO, 2);
        Toast.makeText(this, "分享失败", Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * 分享网页
     */
    private void shareWebpage(String webpageUrl, String title, String description, Bitmap bitmap)
    {
        WebpageObject mediaObject = new WebpageObject();
        // The description serves as both description and default text, and sendMediaObject also
        // copies it into the text slot.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = title;
        mediaObject.description = description;
        // 设置网页缩略图
        mediaObject.setThumbImage(bitmap);
        mediaObject.actionUrl = webpageUrl;
        mediaObject.defaultText = description;
        sendMediaObject(mediaObject);
    }

    /**
     * 检查微博是否可用
     * 
     * @return 可用返回true，否则返回false
     */
    private boolean checkWeiboAvailable()
    {
        // Stays false when the client is missing (no toast) or lacks API support (toast).
        boolean bInstalled = false;

        shareApi = WeiboShareSDK.createWeiboAPI(this, APP_KEY);
        // Registers the app key with the client before the installation and support queries.
        shareApi.registerApp();
        // 检查微博客户端是否已安装
        if (shareApi.isWeiboAppInstalled()) {
            if (shareApi.isWeiboAppSupportAPI()) {
                bInstalled = true;
            } else {
                Toast.makeText(this, "微博客户端不支持 SDK 分享或微博客户端未安装或微博客户端是非官方版本。", Toast.LENGTH_SHORT).show();
            }
        }

        return bInstalled;
    }

    /**
     * 根据Intent中的分享类型分享对应内容
     */
    public void shareFromIntent()
    {
        try {
            Intent intent = getIntent();

            // A missing "type" defaults to 0, a text share. Values other than 0 to 3 send nothing
            // and leave the delayed finish to close the activity.
            int shareType = intent.getIntExtra("type", 0);

            switch (shareType) {
                case 0:
                    shareText(intent.getStringExtra("content"));
                    break;
                case 1:
                    shareImage(intent.getStringExtra("imagePath"));
                    break;
                case 2:
                    shareVideo(intent.getStringExtra("videoUrl"), intent.getStringExtra("title"),
                            intent.getStringExtra("description"),
                            ShareUtil.loadThumbBitmap(this, intent.getStringExtra("thumbPath")));
                    break;
                case 3:
                    shareWebpage(intent.getStringExtra("webpageUrl"), intent.getStringExtra("title"),
                            intent.getStringExtra("description"),
                            ShareUtil.loadThumbBitmap(this, intent.getStringExtra("thumbPath")));
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
