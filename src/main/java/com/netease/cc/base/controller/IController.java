/*
 * Serializable interface for objects with a paired register and release step.
 */
package com.netease.cc.base.controller;

import java.io.Serializable;

public interface IController extends Serializable{

    void register();
    
    void release();
}
