/*
 * Shares a web page, or copies an invite line, through one of several channels picked by the
 * Channel value passed to share(). Each share first checks that the target client's package is
 * installed and toasts if it is not. It then scales the image into a thumbnail and hands the
 * content to the WeChat or Yixin SDK, to an activity for Weibo, or to the Tencent SDK for QQ and
 * QZone. SDK handles are rebuilt on every share from app IDs kept in manifest meta-data. Outcomes
 * reported by QQ are rebroadcast through sendShareCallback so other components can react.
 */
package com.netease.cc.share;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.log.Logger;
import com.netease.cc.common.ui.UITools;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.StringUtils;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.WBShareActivity;
import com.netease.ccrecordlive.activity.main.LiveEntryHelper;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.config.UserSettings;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import im.yixin.sdk.api.IYXAPI;
import im.yixin.sdk.api.SendMessageToYX;
import im.yixin.sdk.api.YXAPIFactory;
import im.yixin.sdk.api.YXMessage;
import im.yixin.sdk.api.YXWebPageMessageData;
import im.yixin.sdk.util.BitmapUtil;

import java.io.File;
import java.util.ArrayList;

public class ShareHelper {
    /***************************** 公共   start  *********************************************************************/
    private static volatile ShareHelper instance;
    private ShareHelper() {
    }
    /**
     * Lazy double-checked singleton: the second null test inside the lock stops two threads that
     * both saw null from building two instances, and the volatile field keeps a half-built
     * instance from being seen.
     */
    public static ShareHelper getInstance() {
        if (instance == null) {
            synchronized (ShareHelper.class) {
                if (instance == null) instance = new ShareHelper();
            }
        }
        return instance;
    }

    /**
     * Returns at once when the client is missing, since checkAppInstalled has already shown the
     * toast. WeChat and Yixin get the scaled Bitmap, while Weibo and QQ get the raw imgPath. QQ is
     * always called with a null local image here, so buildAndShareQQ always takes its req_type 1
     * branch on this path.
     */
    public void share(Activity activity , Channel channel , String url, String title, String desc, String imgPath) {
        if (!checkAppInstalled(activity, channel)) {
            return;
        }
        // May be null if the file is missing or cannot be decoded; the WeChat and Yixin senders
        // then send the message without thumbData.
        Bitmap bitmap = loadThumbnail(activity, imgPath);
        switch (channel) {
            case WEIXIN:
                shareWebPageToWeiXin(activity, url, title, desc, bitmap, false);
                break;
            case WEIXINTL:
                shareWebPageToWeiXin(activity, url, title, desc, bitmap, true);
                break;
            case YIXIN:
                shareWebPageToYiXin(activity, url, title, desc, bitmap, false);
                break;
            case YIXINTL:
                shareWebPageToYiXin(activity, url, title, desc, bitmap, true);
                break;
            case WEIBO:
                shareToWeibo(activity, url, title, desc, imgPath);
                break;
            case QQ:
                buildAndShareQQ(activity, false, title, desc, url, imgPath, null);
                break;
            case QZONE:
                buildAndShareQQ(activity, true, title, desc, url, imgPath, null);
                break;
            case COPY_SHARE:
                // The clipboard text is built from a fixed prefix and the user's id from
                // UserSettings, not from the url, title or desc arguments.
                ClipboardManager cm = (ClipboardManager) AppContext.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
                // getSystemService can return null; in that case the method only logs and shows no
                // toast.
                if (cm == null) {
                    Log.info("", "shareWebPage COPY_SHARE err cm is null...", true);
                    return;
                }
                cm.setPrimaryClip(ClipData.newPlainText(null, "欢迎大家来我的直播间捧场：http://live.example/" + UserSettings.getUserCuteId(AppContext.getInstance())));
                UITools.showToast(AppContext.getInstance(), AppResHelper.getString(R.string.tips_share_copy_ok), Toast.LENGTH_SHORT);
                break;
            default:
                break;
        }
    }
    /**
     * WEIXIN and WEIXINTL check the same package, as do YIXIN and YIXINTL, and QQ and QZONE.
     * COPY_SHARE needs no client and sets no error text. A channel not listed keeps false with a
     * null errText, so share returns without any toast.
     */
    private boolean checkAppInstalled(Context context , Channel channel){
        boolean isInstallApp = false;
        String errText = null;
        switch (channel) {
            case WEIXIN:
                isInstallApp = isAppInstalled(context, "com.tencent.mm");
                errText = "您尚未安装微信客户端";
                break;
            case WEIXINTL:
                isInstallApp = isAppInstalled(context, "com.tencent.mm");
                errText = "您尚未安装微信客户端";
                break;
            case YIXIN:
                isInstallApp = isAppInstalled(context, "im.yixin");
                errText = "您尚未安装易信客户端";
                break;
            case YIXINTL:
                isInstallApp = isAppInstalled(context, "im.yixin");
                errText = "您尚未安装易信客户端";
                break;
            case WEIBO:
                isInstallApp = isAppInstalled(context, "com.sina.weibo");
                errText = "您尚未安装新浪微博客户端";
                break;
            case QQ:
                isInstallApp = isAppInstalled(context, "com.tencent.mobileqq");
                errText = "您尚未安装QQ客户端";
                break;
            case QZONE:
                isInstallApp = isAppInstalled(context, "com.tencent.mobileqq");
                errText = "您尚未安装QQ客户端";
                break;
            case COPY_SHARE:
                isInstallApp = true;
                break;
        }
        if (!isInstallApp && errText != null) {
            Toast.makeText(context, errText, Toast.LENGTH_SHORT).show();
        }
        return isInstallApp;
    }

    /**
     * Uses the same package mapping as checkAppInstalled but shows no toast. Unlike
     * checkAppInstalled, COPY_SHARE falls through here and returns false.
     */
    public static boolean isChannelInstalled(Context context , Channel channel){
        boolean isInstallApp = false;
        switch (channel) {
            case WEIXIN:
                isInstallApp = isAppInstalled(context, "com.tencent.mm");
                break;
            case WEIXINTL:
                isInstallApp = isAppInstalled(context, "com.tencent.mm");
                break;
            case YIXIN:
                isInstallApp = isAppInstalled(context, "im.yixin");
                break;
            case YIXINTL:
                isInstallApp = isAppInstalled(context, "im.yixin");
                break;
            case WEIBO:
                isInstallApp = isAppInstalled(context, "com.sina.weibo");
                break;
            case QQ:
                isInstallApp = isAppInstalled(context, "com.tencent.mobileqq");
                break;
            case QZONE:
                isInstallApp = isAppInstalled(context, "com.tencent.mobileqq");
                break;
        }

        return isInstallApp;
    }
    /**
     * 判断某应用是否安装
     *
     * @param context 上下文对象
     * @param packageName 应用包名
     * @return true:安装 ， false：未安装
     */
    private static boolean isAppInstalled(Context context , String packageName) {
        PackageInfo packageInfo;
        try {
            // With flags 0 this only asks whether the package exists. A missing package throws
            // NameNotFoundException, which is logged and turned into false.
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
            Logger.warn("isInstallApp" , "isInstallApp err = " + e.toString());
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }
    /**
     * Reads a value from the application's manifest meta-data. A missing key gives "". If the app
     * has no meta-data at all, metaData is null and the get call throws, which the generic catch
     * turns into "". Numeric values come back through toString.
     */
    public static String getMetaData(Context context , String key) {
        try {
            Object value = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.get(key);
            if (value == null) {
                return "";
            }
            return value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("ShareTools" , e);
        }catch (Exception e) {
            Logger.error("ShareTools" , e.toString());
        }
        return "";
    }

    /**
     * 压缩并查看图片资源
     *
     * @param context 上下文对象
     * @param imgPath 原图片路径
     * @return Bitmap 压缩后的bitmap对象
     */
    public static Bitmap loadThumbnail(Context context , String imgPath) {
        try {
            // A null imgPath makes the File constructor throw NullPointerException, so the catch
            // below returns null with no toast.
            File file = new File(imgPath);
            if (!file.exists()) {
                Toast.makeText(context, "图片不存在", Toast.LENGTH_LONG).show();
                return null;
            } else {
                // decodeFile returns null for a file it cannot decode. getWidth then throws, and
                // the catch returns null.
                Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
                // A 150x150 image is returned as is. Any other size is stretched to exactly
                // 150x150 without keeping the aspect ratio, so 300x200 also becomes 150x150. The
                // source is then recycled, so the caller holds only the new bitmap.
                if(bitmap.getWidth() == 150 && bitmap.getHeight() == 150){
                    return bitmap;
                }else {
                    /* 缩放为 150*150 的缩略图 */
                    Bitmap bmpCompress = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
                    bitmap.recycle();
                    return bmpCompress;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取调用缩放后的Bitmap
     * @param imgPath   原始图像
     * @return  缩放后的图像，原图方向
     */
    public static Bitmap decodeSampledBitmap(String imgPath){
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass only fills outWidth and outHeight; no pixels are allocated.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imgPath, options);

            int reqWidth  = 1296;
            int scaleSize = 1;
            // The longest side decides the sample size. A 4000x3000 image gives 4000/1296 = 3.08,
            // truncated to 3. A 2000-pixel side gives 1.54, truncated to 1 and raised to 2 by the
            // next lines. Anything up to 1296 keeps 1.
            int maxValue = Math.max(options.outHeight, options.outWidth);
            if(maxValue > reqWidth){
                scaleSize = (int)(maxValue / (float)reqWidth);
                // Any image over the limit is sampled by at least 2, since truncation would
                // otherwise leave 1 for sides between 1297 and 2591.
                scaleSize = scaleSize > 2 ? scaleSize : 2;
            }

            // The flag must be reset before the second decode, or no bitmap would be returned.
            options.inJustDecodeBounds = false;
            options.inSampleSize = scaleSize;
            return BitmapFactory.decodeFile(imgPath, options);
        } catch (Exception e) {
            Logger.error("ShareTools", e);
        }
        return null;
    }


    /**
     * Wraps the channel and result code in a ShareCallBack and broadcasts it under a fixed action
     * string. Receivers must register for that action. The QQ listener in this file sends 0 on
     * complete, 1 on cancel and 2 on error.
     */
    public static void sendShareCallback(Context context , Channel channel , int errCode){
        ShareCallBack callBack = new ShareCallBack();
        callBack.resultChannel = channel;
        callBack.resultCode = errCode;

        Intent intent = new Intent("com.netease.cc.share.action");
        intent.putExtra("ShareCallBack", callBack);
        context.sendBroadcast(intent);
    }
    /***************************** 公共   End  ***********************************************************************/


    /***************************** QQ start  *************************************************************************/
    private static Tencent tencent;
    /**
     * Holds the listener built by the latest doQQShare; each QQ share replaces it.
     */
    private IUiListener qqListener;
    /**
     * 初始化
     */
    private void initQQ(Context context) {
        // The static Tencent handle is created again on every QQ share from the QQ_APP_ID
        // meta-data.
        String qq_app_id = getMetaData(context, "QQ_APP_ID");
        Log.info("TAG_SHARE", "initQQ QQ_APP_ID = " + qq_app_id, false);
        tencent = Tencent.createInstance(qq_app_id, context);
    }

    private void doQQShare(final Activity activity, Bundle params, final boolean qzone) {
        // initQQ must run before the listener is used below, because shareToQzone and shareToQQ
        // are called on the tencent field it sets.
        initQQ(activity);
        qqListener = new IUiListener() {

            @Override
            public void onCancel() {
                // Cancel reports QZONE when sharing to qzone; the other two callbacks do the
                // same.
                Channel channel = Channel.QQ;
                if (qzone) channel = Channel.QZONE;
                sendShareCallback(activity, channel, 1);
                Toast.makeText(activity, "取消分享", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(UiError err) {
                // The qzone flag is captured from the enclosing call, so each listener reports the
                // channel of the share that created it.
                sendShareCallback(activity, qzone ? Channel.QZONE : Channel.QQ, 2);
                Toast.makeText(activity, "分享失败", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onComplete(Object arg0) {
                sendShareCallback(activity, qzone ? Channel.QZONE : Channel.QQ, 0);
                Toast.makeText(activity, "分享成功", Toast.LENGTH_LONG).show();
            }
        };
        // The same params Bundle goes to either SDK entry; buildAndShareQQ has already shaped it
        // for the chosen target.
        if (qzone) tencent.shareToQzone(activity, params, qqListener);
        else tencent.shareToQQ(activity, params, qqListener);
    }

    /**
     * The branch is chosen by whether localImageUrl is null. A null title becomes the app name and
     * a null targetUrl becomes the default site address. QZone takes the image as a one-element
     * list under "imageUrl", while QQ takes a single string. With a local image, QQ gets only
     * "imageLocalUrl", while QZone still gets title, link and summary. appName is added in every
     * case.
     */
    private void buildAndShareQQ(Activity activity, boolean qzone, String title, String summary, String targetUrl, String imageUrl, String localImageUrl) {
        Bundle params = new Bundle();
        if (localImageUrl == null) {
            params.putInt("req_type", 1);
            if (title == null) title = LiveEntryHelper.getAppName();
            params.putString("title", title);
            if (targetUrl == null) targetUrl = "http://live.example";
            params.putString("targetUrl", targetUrl);
            params.putString("summary", summary);
            if (qzone) {
                ArrayList<String> imgLst = new ArrayList<String>();
                imgLst.add(imageUrl);
                params.putStringArrayList("imageUrl", imgLst);
            } else {
                params.putString("imageUrl", imageUrl);
            }
        } else {
            params.putInt("req_type", 5);
            if (qzone) {
                if (title == null) title = LiveEntryHelper.getAppName();
                params.putString("title", title);
                if (targetUrl == null) targetUrl = "http://live.example";
                params.putString("targetUrl", targetUrl);
                params.putString("summary", summary);
                ArrayList<String> imgLst = new ArrayList<String>();
                imgLst.add(localImageUrl);
                params.putStringArrayList("imageUrl", imgLst);
            } else {
                params.putString("imageLocalUrl", localImageUrl);
            }
        }
        params.putString("appName", LiveEntryHelper.getAppName());
        doQQShare(activity, params, qzone);
    }
    /***************************** QQ End  ***************************************************************************/



    /***************************** 微博 start  ***********************************************************************/
    private void shareToWeibo(Context context , String url, String title, String desc, String pic) {
        // Weibo is handed to WBShareActivity instead of an SDK call made here. A null or empty
        // value is replaced by "" in each extra, and the image travels as a path, not a bitmap.
        Intent intent = new Intent(context, WBShareActivity.class);
        intent.putExtra("type", 3);
        intent.putExtra("webpageUrl", !StringUtils.isNotEmpty(url) ? "" : url);
        intent.putExtra("title", !StringUtils.isNotEmpty(title) ? "" : title);
        intent.putExtra("description", !StringUtils.isNotEmpty(desc) ? "" : desc);
        intent.putExtra("thumbPath", !StringUtils.isNotEmpty(pic) ? "" : pic);
        context.startActivity(intent);
    }
    /***************************** 微博  End  ************************************************************************/

    /***************************** 微信 start  ***********************************************************************/
    private IWXAPI wxApi;

    /**
     * A fresh IWXAPI is created and registered with the WEIXIN_APP_ID meta-data on each WeChat
     * share.
     */
    private void initWeiXin(Context context) {
        String wx_app_id = getMetaData(context, "WEIXIN_APP_ID");
        Log.info("TAG_SHARE", "initWeiXin WEIXIN_APP_ID = " + wx_app_id, false);
        wxApi = WXAPIFactory.createWXAPI(context, wx_app_id);
        wxApi.registerApp(wx_app_id);
    }

    private void sendWXRequest(WXMediaMessage msg, boolean timeline) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds, as a string, tags each request so responses can be
        // matched to their requests.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        int target = 0;
        // A timeline share uses scene 1; any other WeChat share uses scene 0.
        if(timeline){
            target = 1;
        }
        req.scene = target;
        wxApi.sendReq(req);
    }

    private void shareWebPageToWeiXin(Context context, String url, String title, String desc, Bitmap imgBmp, boolean timeline) {
        // Must run before the timeline check, since isWXTimelineSupported reads the wxApi field
        // set here.
        initWeiXin(context);
        // The timeline needs a client whose supported API level reaches
        // TIMELINE_SUPPORTED_SDK_INT. An older client gets a toast and nothing is sent.
        if (timeline) {
            if (!isWXTimelineSupported()) {
                Toast.makeText(context, "微信当前版本不支持发送到朋友圈", Toast.LENGTH_LONG).show();
                return;
            }
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = desc;
        if (imgBmp != null) {
            /* 缩放为 120*120 的缩略图 */
            Bitmap bmpCompress = Bitmap.createScaledBitmap(imgBmp, 120, 120, true);
            imgBmp.recycle();
            msg.thumbData = BitmapUtil.bmpToByteArray(bmpCompress, true);
            Log.info("TAG_SHARE", "shareWebPageToWeiXin data length = " + msg.thumbData.length, false);
        }
        sendWXRequest(msg, timeline);
    }
    /**
     * 当前微信版本是否支持发送到朋友圈
     */
    private boolean isWXTimelineSupported() {
        // Asks the installed WeChat client for the API level it supports and compares it with the
        // SDK's timeline constant.
        int wxSdkVersion = wxApi.getWXAppSupportAPI();
        if (wxSdkVersion >= com.tencent.mm.opensdk.constants.Build.TIMELINE_SUPPORTED_SDK_INT) {
            return true;
        } else {
            return false;
        }
    }

    /***************************** 微信  End  ************************************************************************/



    /***************************** 易信 start  ***********************************************************************/
    private IYXAPI yxApi;
    /**
     * Static and package-visible: records the scene of the last Yixin request, 1 for timeline and
     * 0 otherwise, set only after sendRequest is called.
     */
    static int yixinScene = 0;

    /**
     * A new IYXAPI is created from the YIXIN_APP_ID meta-data and registered on every Yixin share;
     * unlike initWeiXin, registerApp takes no ID here.
     */
    private void initYiXin(Context context) {
        String yx_app_id = getMetaData(context, "YIXIN_APP_ID");
        yxApi = YXAPIFactory.createYXAPI(context, yx_app_id);
        yxApi.registerApp();
    }

    private void sendYXRequest(YXMessage msg, boolean timeline) {
        SendMessageToYX.Req req = new SendMessageToYX.Req();
        // The same millisecond transaction scheme as sendWXRequest, with scene 1 for timeline.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        int target = 0;
        if (timeline) {
            target = 1;
        }
        req.scene = target;
        yxApi.sendRequest(req);
        yixinScene = target;
    }

    private void shareWebPageToYiXin(Context context, String url, String title, String desc, Bitmap imgBmp, boolean timeline) {
        initYiXin(context);
        YXWebPageMessageData data = new YXWebPageMessageData();
        data.webPageUrl = url;
        YXMessage msg = new YXMessage(data);
        msg.title = title;
        msg.description = desc;
        // Unlike the WeChat path, the thumbnail is sent at the 150x150 size made by loadThumbnail,
        // without further scaling.
        if (imgBmp != null) msg.thumbData = BitmapUtil.bmpToByteArray(imgBmp, true);
        sendYXRequest(msg, timeline);
    }
    /***************************** 易信  End  ************************************************************************/
}
