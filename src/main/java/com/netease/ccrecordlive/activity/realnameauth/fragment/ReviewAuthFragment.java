/*
 * Shows the user's pending real-name application: applicant name, ID number and application time.
 * onViewCreated hands a loader that calls RealNameAuthUtil.getRealNameInfo and a result handler to
 * RxUtils.callAsync, registers the resulting subscription with addSubscription, and posts a
 * statistics event. The handler fills the three bound text views only when the loaded info is
 * non-null, masking the name and ID number before they are shown.
 */
package com.netease.ccrecordlive.activity.realnameauth.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.netease.cc.common.log.Log;
import com.netease.cc.rx.RxFragment;
import com.netease.cc.stats.ClickEventReporter;
import com.netease.cc.stats.PairKey;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.StringUtils;
import com.netease.cc.utils.rx.RxUtils;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.controller.realnameauth.RealNameAuthUtil;
import com.netease.ccrecordlive.controller.realnameauth.RealNameInfo;

import java.util.Random;
import java.util.concurrent.Callable;

import rx.functions.Action1;

public class ReviewAuthFragment extends RxFragment {


    @BindView(R.id.tv_auth_name)
    TextView mTvAuthName;
    @BindView(R.id.tv_auth_idcard)
    TextView mTvAuthIdcard;
    @BindView(R.id.tv_auth_apply_time)
    TextView mTvAuthApplyTime;

    /**
     * Shared source for the masked position chosen by maskName.
     */
    Random random = new Random();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_review_auth, container, false);
        unbinder = ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        addSubscription(RxUtils.callAsync(new Callable<RealNameInfo>() {
            @Override
            public RealNameInfo call() throws Exception {
                return loadRealNameInfo();
            }

            public RealNameInfo loadRealNameInfo() {
                return RealNameAuthUtil.getRealNameInfo();
            }
        }, new Action1<RealNameInfo>() {
            @Override
            public void call(RealNameInfo realNameInfo) {
                onInfoLoaded(realNameInfo);
            }

            public void onInfoLoaded(RealNameInfo realNameInfo) {
                // A null result leaves the text views as the layout defines them.
                if (realNameInfo != null) {
                    updateReviewInfo(realNameInfo);
                }
            }
        }));

        // Posted on every view creation, independent of whether the info loads.
        ClickEventReporter.buildAndPostLog("clk_mob_12_42",
                "-2", PairKey.join("G10321","155182"));

    }

    private void updateReviewInfo(RealNameInfo info) {
        Log.info("TAG_REAL_NAME_AUTH","updateReviewInfo info:"+ info,true);
        mTvAuthName.setText(AppResHelper.getString(R.string.text_applicant, maskName(info.realname)));
        mTvAuthIdcard.setText(AppResHelper.getString(R.string.text_idcard, maskIdcard(info.idcard)));
        mTvAuthApplyTime.setText(AppResHelper.getString(R.string.text_apply_time, info.applytime));
    }

    /**
     * The first 14 characters are always replaced by 14 asterisks: an 18-character value yields 14
     * asterisks followed by its last 4 characters, exactly 14 characters yields only asterisks,
     * and a shorter or empty value yields an empty string.
     */
    private String maskIdcard(String idcard) {
        if (StringUtils.isEmpty(idcard) || idcard.length()<14) {
            return "";
        }

        return "**************"+ idcard.substring(14);
    }

    /**
     * Replaces one randomly chosen character with '*'; for a 3-character name any of the three
     * positions may be hidden, so the result can differ between calls. Null or empty input is
     * returned unchanged.
     */
    private String maskName(String name) {
        if (StringUtils.isEmpty(name)) {
            return name;
        }
        char[] chars = name.toCharArray();
        chars[random.nextInt(name.length())] = '*';
        return new String(chars);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
