/*
 * Lazily opens two greenDAO databases and hands out their DAOs: a shared common.db and a per-user
 * file named after the logged-in uid. Each DAO getter walks from session to master to helper,
 * creating each level on first use. It returns null if any level cannot be built, so callers must
 * null-check. Helpers, masters and sessions are static and shared across instances. closeAll and
 * release clear them so the next getter reopens the files, and the user file is then chosen from
 * the uid current at that time.
 */
package com.netease.cc.database;

import com.netease.cc.common.log.Log;
import com.netease.cc.utils.StringUtils;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.controller.SingleCaseBase;
import com.netease.ccrecordlive.controller.uinfo.UInfoController;

import greendao.common.AppConfigInfoDao;
import greendao.common.CacheDao;
import greendao.common.DaoMaster;
import greendao.common.DaoSession;
import greendao.common.GiftConfigInfoDao;
import greendao.common.OnlineStringDao;
import greendao.common.overseas_ctcode_configDao;
import greendao.user.LiveHistoryDao;
import greendao.user.MessageListDao;
import greendao.user.PublicAccountsDao;

public class DbManager extends SingleCaseBase {
    /**
     * volatile so double-checked locking in getInstance never hands out a partly constructed
     * instance.
     */
    private volatile static DbManager instance;

    public static DbManager getInstance() {
        if (instance == null) {
            synchronized (DbManager.class) {
                if (instance == null) {
                    instance = new DbManager();
                }
            }
        }
        return instance;
    }

    @Override
    protected void release() {
        // Closes the databases before dropping the singleton, so the next getInstance starts with
        // the static state already empty.
        closeAll();
        instance = null;
    }


    /**
     * Static cache for the common database, built lazily in order helper, master, session and torn
     * down by closeAll.
     */
    private static DaoSession commonSession;
    private static DaoMaster commonMaster;
    private static CommonDbHelper commonHelper;

    private static DaoSession getCommonSession() {
        if (commonSession == null && getCommonMaster() != null) {
            commonSession =  getCommonMaster().newSession();
        }
        return commonSession;
    }

    private static DaoMaster getCommonMaster() {
        if (commonMaster == null && getCommonHelper() != null) {
            try {
                // getWritableDatabase may run onCreate or onUpgrade. If it throws, the error is
                // logged and commonMaster stays null, so the next call tries again.
                commonMaster = new DaoMaster(getCommonHelper().getWritableDatabase());
            } catch(Exception e) {
                Log.error("TAG_DB","getCommonMaster >", true);
                Log.logException("TAG_DB",e, true);
            }
        }
        return commonMaster;
    }

    /**
     * Creating the helper does not open the file; the file is opened later by getWritableDatabase
     * in getCommonMaster.
     */
    private static CommonDbHelper getCommonHelper() {
        if (commonHelper == null) {
            commonHelper = new CommonDbHelper(AppContext.getInstance(), "common.db", null);
        }
        return commonHelper;
    }


    /**
     * Per-user counterpart of the common cache, bound to whichever uid was current when the helper
     * was first built.
     */
    private static greendao.user.DaoSession userSession;
    private static greendao.user.DaoMaster userMaster;
    private static UserDbHelper userHelper;

    private static greendao.user.DaoSession getUserSession() {
        if (userSession == null && getUserMaster() != null) {
            userSession = getUserMaster().newSession();
        }
        return userSession;
    }

    private static greendao.user.DaoMaster getUserMaster() {
        if (userMaster == null && getUserHelper() != null) {
            try {
                userMaster = new greendao.user.DaoMaster(getUserHelper().getWritableDatabase());
            } catch(Exception e) {
                Log.error("TAG_DB","getUserMaster >", true);
                Log.logException("TAG_DB",e, true);
            }
        }
        return userMaster;
    }

    private static UserDbHelper getUserHelper() {
        if (userHelper == null) {
            // An empty uid or "0" counts as logged out. No helper is made, so every user DAO
            // getter returns null until a valid uid is present.
            String uid = UInfoController.getInstance().uid;
            if (!StringUtils.isEmpty(uid) && !"0".equals(uid)) {
                String dbName = uid + ".db";
                userHelper = new UserDbHelper(AppContext.getInstance(), dbName, null);
            }
        }
        return userHelper;
    }


    /**
     * Closes each helper before nulling its master and session, so no cached object is left
     * pointing at a closed database. After this call, the next user access opens the file for the
     * current uid.
     */
    public void closeAll() {
        if (userHelper != null) {
            userHelper.close();
            userHelper = null;
        }
        userMaster = null;
        userSession = null;
        if (commonHelper != null) {
            commonHelper.close();
            commonHelper = null;
        }
        commonMaster = null;
        commonSession = null;
    }

    /* Common Dao*/
    public OnlineStringDao getOnlineStringDao(){
        // getCommonSession is called twice; the second call returns the session cached by the
        // first.
        return getCommonSession() != null ? getCommonSession().getOnlineStringDao() : null;
    }

    public GiftConfigInfoDao getGiftConfigInfoDao() {
        return getCommonSession() != null ? getCommonSession().getGiftConfigInfoDao() : null;
    }

    public AppConfigInfoDao getAppConfigInfoDao(){
        return getCommonSession() != null ? getCommonSession().getAppConfigInfoDao() : null;
    }

    public CacheDao getCacheDao() {
        return getCommonSession() != null ? getCommonSession().getCacheDao() : null;
    }

    public overseas_ctcode_configDao getOverseasCtcodeConfigDao() {
        return getCommonSession() != null ? getCommonSession().getOverseas_ctcode_configDao() : null;
    }


    /* User Dao */
    public LiveHistoryDao getLiveHistoryDao() {
        // Returns null while no user is logged in, or if the user database failed to open.
        return getUserSession() != null ? getUserSession().getLiveHistoryDao() : null;
    }

    public MessageListDao getMessageListDao() {
        return getUserSession() != null ? getUserSession().getMessageListDao() : null;
    }

    public PublicAccountsDao getPublicAccountsDao() {
        return getUserSession() != null ? getUserSession().getPublicAccountsDao() : null;
    }
}
