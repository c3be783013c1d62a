/*
 * Empty public class with no fields or methods.
 */
package com.netease.ccrecordlive.controller.realnameauth.common;

public class RealNameAuthPlaceholder {
}
