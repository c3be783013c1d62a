/*
 * An empty public class with no fields, constructors or methods.
 */
package com.netease.ccrecordlive.holder;

public class Placeholder {
}
