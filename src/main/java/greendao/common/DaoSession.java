/*
 * Builds one session over the common database. For each of the five DAOs it copies the master's
 * config, gives the copy an identity scope of the requested type, and creates the DAO on that
 * copy. The DAOs are then registered by entity class so the base session's generic calls reach the
 * right one, and clear empties all five caches together.
 */
package greendao.common;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * {@inheritDoc}
 *
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig onlineStringDaoConfig;
    private final DaoConfig appConfigInfoDaoConfig;
    private final DaoConfig cacheDaoConfig;
    private final DaoConfig giftConfigInfoDaoConfig;
    private final DaoConfig overseasCtcodeConfigDaoConfig;

    private final OnlineStringDao onlineStringDao;
    private final AppConfigInfoDao appConfigInfoDao;
    private final CacheDao cacheDao;
    private final GiftConfigInfoDao giftConfigInfoDao;
    private final overseas_ctcode_configDao overseasCtcodeConfigDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Works on a copy, so the scope set up on the next line belongs to this session only and
        // the master's map entry stays unchanged for later sessions. A DAO class that DaoMaster
        // did not register gives null here, and the clone call then throws.
        onlineStringDaoConfig = daoConfigMap.get(OnlineStringDao.class).clone();
        onlineStringDaoConfig.initIdentityScope(type);

        appConfigInfoDaoConfig = daoConfigMap.get(AppConfigInfoDao.class).clone();
        appConfigInfoDaoConfig.initIdentityScope(type);

        cacheDaoConfig = daoConfigMap.get(CacheDao.class).clone();
        cacheDaoConfig.initIdentityScope(type);

        giftConfigInfoDaoConfig = daoConfigMap.get(GiftConfigInfoDao.class).clone();
        giftConfigInfoDaoConfig.initIdentityScope(type);

        overseasCtcodeConfigDaoConfig = daoConfigMap.get(overseas_ctcode_configDao.class).clone();
        overseasCtcodeConfigDaoConfig.initIdentityScope(type);

        // The DAOs are created only after every config has its identity scope, since each DAO
        // receives its config at construction.
        onlineStringDao = new OnlineStringDao(onlineStringDaoConfig, this);
        appConfigInfoDao = new AppConfigInfoDao(appConfigInfoDaoConfig, this);
        cacheDao = new CacheDao(cacheDaoConfig, this);
        giftConfigInfoDao = new GiftConfigInfoDao(giftConfigInfoDaoConfig, this);
        overseasCtcodeConfigDao = new overseas_ctcode_configDao(overseasCtcodeConfigDaoConfig, this);

        // Maps an entity class to its DAO, so a generic call such as insert with a GiftConfigInfo
        // object is handled by giftConfigInfoDao.
        registerDao(OnlineString.class, onlineStringDao);
        registerDao(AppConfigInfo.class, appConfigInfoDao);
        registerDao(Cache.class, cacheDao);
        registerDao(GiftConfigInfo.class, giftConfigInfoDao);
        registerDao(overseas_ctcode_config.class, overseasCtcodeConfigDao);
    }

    /**
     * Empties the cached entities of all five DAOs, so the next load reads rows from the database
     * again; objects already returned to callers keep their current field values.
     */
    public void clear() {
        onlineStringDaoConfig.getIdentityScope().clear();
        appConfigInfoDaoConfig.getIdentityScope().clear();
        cacheDaoConfig.getIdentityScope().clear();
        giftConfigInfoDaoConfig.getIdentityScope().clear();
        overseasCtcodeConfigDaoConfig.getIdentityScope().clear();
    }

    public OnlineStringDao getOnlineStringDao() {
        return onlineStringDao;
    }

    public AppConfigInfoDao getAppConfigInfoDao() {
        return appConfigInfoDao;
    }

    public CacheDao getCacheDao() {
        return cacheDao;
    }

    public GiftConfigInfoDao getGiftConfigInfoDao() {
        return giftConfigInfoDao;
    }

    public overseas_ctcode_configDao getOverseas_ctcode_configDao() {
        return overseasCtcodeConfigDao;
    }
}
