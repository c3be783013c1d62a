/*
 * Has no fields, so an instance carries nothing beyond its type.
 */
package com.netease.ccrecordlive.activity.choose.model;

public class AvatarRedPointRefreshEvent {
}
