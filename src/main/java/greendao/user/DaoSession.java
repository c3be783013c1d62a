/*
 * Builds one session over the user database: it copies the master's config for each of the three
 * DAOs, gives each copy an identity scope of the requested type, creates the DAOs on those copies
 * and registers them by entity class. clear empties the three caches together.
 */
package greendao.user;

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

    private final DaoConfig liveHistoryDaoConfig;
    private final DaoConfig messageListDaoConfig;
    private final DaoConfig publicAccountsDaoConfig;

    private final LiveHistoryDao liveHistoryDao;
    private final MessageListDao messageListDao;
    private final PublicAccountsDao publicAccountsDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity scope off the master's shared config, so separate
        // sessions do not share cached entities.
        liveHistoryDaoConfig = daoConfigMap.get(LiveHistoryDao.class).clone();
        liveHistoryDaoConfig.initIdentityScope(type);

        messageListDaoConfig = daoConfigMap.get(MessageListDao.class).clone();
        messageListDaoConfig.initIdentityScope(type);

        publicAccountsDaoConfig = daoConfigMap.get(PublicAccountsDao.class).clone();
        publicAccountsDaoConfig.initIdentityScope(type);

        // Constructed after all scopes are set, since each DAO takes its finished config.
        liveHistoryDao = new LiveHistoryDao(liveHistoryDaoConfig, this);
        messageListDao = new MessageListDao(messageListDaoConfig, this);
        publicAccountsDao = new PublicAccountsDao(publicAccountsDaoConfig, this);

        // Lets the base session route generic calls for LiveHistory, MessageList or PublicAccounts
        // objects to the matching DAO.
        registerDao(LiveHistory.class, liveHistoryDao);
        registerDao(MessageList.class, messageListDao);
        registerDao(PublicAccounts.class, publicAccountsDao);
    }

    /**
     * After this, loads go back to the database; objects already handed out are not reset.
     */
    public void clear() {
        liveHistoryDaoConfig.getIdentityScope().clear();
        messageListDaoConfig.getIdentityScope().clear();
        publicAccountsDaoConfig.getIdentityScope().clear();
    }

    public LiveHistoryDao getLiveHistoryDao() {
        return liveHistoryDao;
    }

    public MessageListDao getMessageListDao() {
        return messageListDao;
    }

    public PublicAccountsDao getPublicAccountsDao() {
        return publicAccountsDao;
    }
}
