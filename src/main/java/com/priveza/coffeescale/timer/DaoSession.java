/*
 * Sets up one session's access to Methods rows over the given database. The constructor copies the
 * MethodsDao config, so the identity scope it sets up belongs to this session alone, then builds
 * and registers the DAO; clear() empties that scope.
 */
package com.priveza.coffeescale.timer;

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

    private final DaoConfig methodsDaoConfig;

    private final MethodsDao methodsDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The map must hold a MethodsDao entry, or clone() throws a NullPointerException.
        methodsDaoConfig = daoConfigMap.get(MethodsDao.class).clone();
        methodsDaoConfig.initIdentityScope(type);

        methodsDao = new MethodsDao(methodsDaoConfig, this);

        registerDao(Methods.class, methodsDao);
    }
    
    /**
     * Drops only cached entities; stored rows stay.
     */
    public void clear() {
        methodsDaoConfig.getIdentityScope().clear();
    }

    public MethodsDao getMethodsDao() {
        return methodsDao;
    }

}
