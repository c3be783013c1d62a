/*
 * Collects capture requests until a frame arrives. dispatch then empties the list in insertion
 * order, giving each request its own copy. close blocks new requests and makes isPending false,
 * while dispatch still drains anything queued.
 */
package com.netease.cc.newlive.cover;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class CoverRequestQueue {
  private ArrayList<CoverRequest> pending;
  private boolean closed = false;

  public CoverRequestQueue() {
    pending = new ArrayList<>();
  }

  public boolean isPending() {
    return !closed && !pending.isEmpty();
  }

  /**
   * 请求一个截屏
   */
  public void add(CoverRequest request) {
    if(closed){
      return;
    }
    if (request != null) {
      pending.add(request);
    }
  }

  // 将数据转发到其他请求
  public void dispatch(Bitmap bitmap) {
    while (!pending.isEmpty()) {
      CoverRequest request = pending.remove(0);
      // The copy keeps the source config, or uses ARGB_8888 when that is null, plus its
      // mutability; each receiver can recycle its copy independently. A null frame reaches every
      // request as null.
      request.deliver(bitmap != null ? bitmap.copy(bitmap.getConfig() != null ? bitmap.getConfig()
          : Bitmap.Config.ARGB_8888, bitmap.isMutable()) : null);
    }
    // The source frame is recycled after all copies are made, so the caller must not use it after
    // dispatch.
    if(bitmap != null && !bitmap.isRecycled()){
      bitmap.recycle();
    }
  }

  public void close() {
    closed = true;
  }
}
