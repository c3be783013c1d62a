/*
 * Serializable event carrying one flag, whether the fans-group setting is on; the flag defaults to
 * false and can be given in the constructor or through the setter.
 */
package com.netease.ccrecordlive.activity.living.event;

import java.io.Serializable;

public class FansGroupStateChangedEvent implements Serializable {

    private boolean hasJoin = false;

    /**
     * Returns this, so new FansGroupStateChangedEvent().setHasJoin(true) builds the event in one
     * expression.
     */
    public FansGroupStateChangedEvent setHasJoin(boolean hasJoin) {
        this.hasJoin = hasJoin;
        return this;
    }

    /**
     * 粉丝群设置状态：
     * <li><code>true</code> 已设置为粉丝群</li>
     * <li><code>false</code> 未设置为粉丝群</li>
     */
    public boolean hasJoin() {
        return hasJoin;
    }

    public FansGroupStateChangedEvent() {
    }

    public FansGroupStateChangedEvent(boolean hasJoin) {
        this.hasJoin = hasJoin;
    }

}
