/*
 * Turns an app scheme URL into an Intent and starts it from the given activity, and offers two
 * ways to add a DialogFragment. The host between "//" and the next "/" picks the target.
 * customservice opens FeedbackActivity, and web opens BannerActivity with a decoded URL taken from
 * after "web/". Any other host opens BannerActivity with the whole URL, but only when that URL
 * starts with http. The intent is started even when no target class was set, and failures are only
 * logged.
 */
package com.netease.cc.utils;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.netease.cc.base.activity.BannerActivity;
import com.netease.cc.common.log.Log;
import com.netease.ccrecordlive.activity.ucenter.FeedbackActivity;
import com.netease.ccrecordlive.constants.IntentPath;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class SchemeUtils {

    public static void openScheme(final Activity activity, final String schemeUrl) {
        openScheme(activity, schemeUrl, null);
    }

    public static void openScheme(final Activity activity, final String schemeUrl, final String extraJson) {
        openScheme(activity, schemeUrl, false, false, extraJson);
    }

    /**
     * 解析Scheme
     */
    private static void openScheme(final Activity activity, final String schemeUrl, final boolean isLazyFinish, boolean redirectBrowser, final String extraJson) {

        if (StringUtils.isEmpty(schemeUrl)) {
            return;
        }

        Intent intent = new Intent();
        // Without "//", indexOf gives -1 and the substring starts at index 1, e.g. "abc" becomes
        // "bc".
        String data = schemeUrl.substring(schemeUrl.indexOf("//") + 2);

        if (StringUtils.isNotEmpty(data)) {
            if (data.contains("/")) {
                String[] dom = data.split("/", 4);//最多分为四层，只使用第一层
                data = "";
                for (int i = 0; i < dom.length; i++) {
                    switch (i) {
                        case 0:
                            data = dom[0];
                            break;
                        case 1:
                            String domainPath = dom[1];
                            break;
                        case 2:
                            String pathJson = dom[2];
                            break;
                        case 3:
                            String conf = dom[3];
                            break;
                    }
                }
            }

            // Set only when text follows "//"; an empty remainder leaves the intent with no
            // extras.
            if (redirectBrowser) {
                intent.putExtra("intentpath", IntentPath.REDIRECT_BROWSER);
            } else {
                intent.putExtra("intentpath", IntentPath.REDIRECT_APP);
            }

            if (StringUtils.isNotEmpty(data)) {
                switch (data) {
                    case "customservice":
                        intent.setClass(activity, FeedbackActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        break;
                    case "web":
                        String url = extractWebUrl(schemeUrl);
                        intent.putExtra("linkurl", url);
                        intent.setClass(activity, BannerActivity.class);
                        break;
                    default:
                        if(schemeUrl.startsWith("http")){
                            intent.putExtra("linkurl", schemeUrl);
                            intent.setClass(activity, BannerActivity.class);
                        }
                        break;
                }
            }
        }

        // A failed start, such as for an intent with no resolvable target, is only logged and does
        // not stop the optional finish below.
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            Log.printExceptionWithMessage("TAG_UI_HELPER", "parseSchemeUrl >", e, true);
        }

        if (isLazyFinish) {
            finishActivity(activity);
        }
    }


    private static String extractWebUrl(String schemeUrl) {
        int webIndex = schemeUrl.indexOf("web/");
        if (webIndex < 0) {
            return "";
        }
        String preUrl = schemeUrl.substring(webIndex + 4, schemeUrl.length());
        return decodeUrl(preUrl);
    }

    private static void finishActivity(final Activity activity) {
        activity.finish();
    }

    /**
     * Decodes %XX escapes as UTF-8 and turns + into a space; on the encoding exception the input
     * is returned unchanged.
     */
    private static String decodeUrl(String url) {
        try {
            return URLDecoder.decode(url, "utf-8");
        } catch (UnsupportedEncodingException e) {
            return url;
        }
    }

    /**
     * Adds the dialog through a transaction committed with state loss allowed, so it can still be
     * added after state is saved. It is skipped when any argument is null or the activity is
     * finishing or destroyed. No duplicate check is made.
     */
    public static void showFragmentDialog(Activity activity, FragmentManager fragmentManager, DialogFragment newDialog, String dialogTag) {
        if (fragmentManager == null
                || newDialog == null
                || dialogTag == null || activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return;
        }

        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(newDialog, dialogTag);
        ft.commitAllowingStateLoss();
    }

    /**
     * Unlike showFragmentDialog, this skips once state is saved and uses the dialog class's simple
     * name as the tag. A second dialog of the same class is not shown while a fragment with that
     * tag exists.
     */
    public static void showDialogIfAbsent(FragmentManager fragmentManager, DialogFragment newDialog) {
        if (fragmentManager == null || fragmentManager.isStateSaved()) {
            return;
        }
        if (newDialog == null) {
            return;
        }

        String dialogTag = newDialog.getClass().getSimpleName();
        if (fragmentManager.findFragmentByTag(dialogTag) != null) {
            return;
        }
        newDialog.show(fragmentManager, dialogTag);
    }
}
