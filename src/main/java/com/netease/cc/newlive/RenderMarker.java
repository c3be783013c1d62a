/*
 * Empty interface: it declares no methods, fields or constants.
 */
package com.netease.cc.newlive;

public interface RenderMarker {
}
