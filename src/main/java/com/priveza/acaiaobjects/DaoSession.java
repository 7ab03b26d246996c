/*
 * Holds one BeanStashDao bound to a private copy of its config, so each session has its own
 * identity scope. The constructor clones the config registered by DaoMaster, sets up the scope,
 * builds the DAO and registers it for BeanStash entities.
 */
package com.priveza.acaiaobjects;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig beanStashDaoConfig;

    private final BeanStashDao beanStashDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity scope apart from other sessions; the map must
        // already hold BeanStashDao's config, or get returns null.
        beanStashDaoConfig = daoConfigMap.get(BeanStashDao.class).clone();
        beanStashDaoConfig.initIdentityScope(type);

        beanStashDao = new BeanStashDao(beanStashDaoConfig, this);

        registerDao(BeanStash.class, beanStashDao);
    }
    
    public void clear() {
        // Empties this session's cache of BeanStash objects, so later loads read rows again from
        // the database.
        beanStashDaoConfig.getIdentityScope().clear();
    }

    public BeanStashDao getBeanStashDao() {
        return beanStashDao;
    }

}
