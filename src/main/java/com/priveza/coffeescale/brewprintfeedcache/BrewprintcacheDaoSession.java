/*
 * Binds one BrewprintCacheDao to the database for a unit of work, with its own identity scope. It
 * clones the master's config, so sessions created from the same BrewprintCacheDaoMaster do not
 * share cached entities.
 */
package com.priveza.coffeescale.brewprintfeedcache;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class BrewprintcacheDaoSession extends AbstractDaoSession {

    private final DaoConfig brewprintCacheDaoConfig;

    private final BrewprintCacheDao brewprintCacheDao;

    public BrewprintcacheDaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // daoConfigMap must already hold BrewprintCacheDao.class, as BrewprintCacheDaoMaster's
        // constructor registers it. Otherwise get returns null and clone throws.
        brewprintCacheDaoConfig = daoConfigMap.get(BrewprintCacheDao.class).clone();
        brewprintCacheDaoConfig.initIdentityScope(type);

        brewprintCacheDao = new BrewprintCacheDao(brewprintCacheDaoConfig, this);

        // Registering lets the base class's generic methods find this DAO from the entity class.
        registerDao(BrewprintCache.class, brewprintCacheDao);
    }
    
    public void clear() {
        // Empties this session's identity scope so later loads read rows from the database again.
        // Rows in the table are untouched.
        brewprintCacheDaoConfig.getIdentityScope().clear();
    }

    public BrewprintCacheDao getBrewprintCacheDao() {
        return brewprintCacheDao;
    }

}
