package com.netease.cclive.projectionscreen.permission.intent;

import android.content.Intent;

/**
 * Contract for building a brand-specific permission settings intent.
 */
public interface PermissionIntentProvider {
    Intent createIntent() throws Exception;
}
