package zalvotia.net.cn.itpms.provide;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * Session of the schema: holds the DAOs and their identity scope.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig tpmsDaoConfig;

    private final tpmsDao tpmsDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        tpmsDaoConfig = daoConfigMap.get(tpmsDao.class).clone();
        tpmsDaoConfig.initIdentityScope(type);

        tpmsDao = new tpmsDao(tpmsDaoConfig, this);

        registerDao(tpms.class, tpmsDao);
    }

    public tpmsDao getTpmsDao() {
        return tpmsDao;
    }

}
