/*
 * Base class that adds each new instance to SingleCaseRegistry during construction. When the
 * registry later calls gc, it logs the concrete class name and hands off to the subclass's
 * release.
 */
package com.netease.ccrecordlive.controller;

import com.netease.cc.common.log.Log;

public abstract class SingleCaseBase implements GcListener {

    public SingleCaseBase() {
        Log.debug("SingleCaseBase", "register : " + getClass().getSimpleName(), false);
        SingleCaseRegistry.register(this);
    }

    @Override
    public void gc()
    {
        Log.debug("SingleCaseBase", "gc : " + getClass().getSimpleName(), false);
        release();
    }

    protected abstract void release();

}
