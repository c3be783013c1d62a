/*
 * Receives the outcome of an update check: found, not found, cancelled or failed.
 */
package com.netease.cc.utils.update;

public interface UpdateCallback {

    void onUpdateFound(UpdateModel model);

    void onUpdateNotFound();

    void onUpdateCancel();

    void onUpdateFailed();

}
