package com.netease.cc.share;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.RuntimeEnvironment;

/** The share clients a phone has besides the app, for the tests and the console. */
public final class ShareClients {

    private ShareClients() {
    }

    /** Installs a client's package; with a signature, the certificate it is signed with. */
    public static void install(String packageName, Signature signature) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        if (signature != null) {
            info.signatures = new Signature[]{signature};
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The certificate the WeChat SDK checks the WeChat package against, read from the SDK itself (null: none found). */
    public static Signature weChatSignature() throws IOException {
        byte[] sdk;
        try (InputStream in = ShareClients.class.getClassLoader()
                .getResourceAsStream("com/tencent/mm/opensdk/openapi/WXApiImplComm.class")) {
            sdk = in.readAllBytes();
        }
        Matcher certificate = Pattern.compile("3082[0-9a-f]{512,}").matcher(new String(sdk, StandardCharsets.ISO_8859_1));
        return certificate.find() ? new Signature(certificate.group()) : null;
    }
}
