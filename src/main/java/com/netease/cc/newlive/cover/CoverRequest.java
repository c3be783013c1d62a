/*
 * Holds one pending capture and routes the frame it receives either to a SavePictureTask, which
 * saves it, or to a CoverCallback, which builds a cover. The type comes from whichever Builder
 * setter was called last. A request built with neither setter has a null type, and deliver ignores
 * it.
 */
package com.netease.cc.newlive.cover;

import android.graphics.Bitmap;

import com.netease.cc.newlive.SavePictureTask;

public class CoverRequest {
  enum RequestType {
    COVER, USER_REQUEST
  }

  private SavePictureTask engineTask;
  private CoverHelper.CoverCallback callback;
  private RequestType type;

  private CoverRequest(final Builder builder) {
    type = builder.type;
    engineTask = builder.engineTask;
    callback = builder.callback;
  }

  private CoverRequest() {
  }

  /**
   * AsyncTask.execute may run only once per task, so each user request needs its own
   * SavePictureTask; the task then owns and recycles the bitmap it is given.
   */
  public void deliver(Bitmap bitmap) {
    if (type == RequestType.USER_REQUEST
        && engineTask != null) {
      engineTask.execute(bitmap);
    } else if (type == RequestType.COVER
        && callback != null) {
      callback.onCoverReady(bitmap);
    }
  }

  public static final class Builder {
    private CoverHelper.CoverCallback callback;
    private SavePictureTask engineTask;
    private RequestType type;

    public Builder setCallback(CoverHelper.CoverCallback callback) {
      type = RequestType.COVER;
      this.callback = callback;
      return this;
    }

    public Builder setTask(SavePictureTask task) {
      type = RequestType.USER_REQUEST;
      engineTask = task;
      return this;
    }

    public CoverRequest build() {
      return new CoverRequest(this);
    }
  }
}
