/*
 * Receives the outcomes of update dialogs and downloads from UpdateDisplayManager: dismissal, an
 * action taken on an update, and completion.
 */
package com.netease.cc.utils.update.display;

import com.netease.cc.utils.update.UpdateModel;

public interface DisplayCallback {

    void onUpdateDismissed();

    void onUpdateAction(UpdateModel model, boolean dismissed);

    void onUpdateCancelled();
}
