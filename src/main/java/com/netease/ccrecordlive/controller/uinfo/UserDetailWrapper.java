/*
 * Holds one UserDetailInfo. The package-private constructor limits creation to this package.
 */
package com.netease.ccrecordlive.controller.uinfo;

public class UserDetailWrapper {
    public UserDetailInfo detail;

    UserDetailWrapper(UserDetailInfo detailInfo){
        detail = detailInfo;
    }
}
