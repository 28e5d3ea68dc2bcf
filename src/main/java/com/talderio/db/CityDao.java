/*
 * Area lookups over one table, where provinces carry isProvince 1 and cities point at their
 * province through provinceId. A failed query prints its stack trace and leaves the result null.
 */
package com.talderio.db;

import com.talderio.app.U;
import com.talderio.entity.db.AreaEntity;

import java.sql.SQLException;
import java.util.List;

public class CityDao {

    public static List<AreaEntity> findAllProvince() {
        List<AreaEntity> mQueryResult = null;
        AreaEntity mQueryAreaEntity = new AreaEntity();
        mQueryAreaEntity.setIsProvince(1);
        try {
            mQueryResult = U.daoArea.queryForMatchingArgs(mQueryAreaEntity);
        } catch (SQLException ex) {
            ex.printStackTrace();
        }

        return mQueryResult;
    }

    /**
     * Returns the cities whose provinceId equals the given area's id, so pass a province row such
     * as one from findAllProvince.
     */
    public static List<AreaEntity> findCityByProvinceBean(AreaEntity cityBean) {
        List<AreaEntity> mQueryResult = null;

        AreaEntity mQueryAreaEntity = new AreaEntity();
        mQueryAreaEntity.setProvinceId(cityBean.getId());
        try {
            mQueryResult = U.daoArea.queryForMatchingArgs(mQueryAreaEntity);
        } catch (SQLException ex) {
            ex.printStackTrace();
        }

        return mQueryResult;
    }

    /**
     * Despite the parameter name, any area id works here. Returns the first match's name, or null
     * when nothing matches or the query fails.
     */
    public static String findNameById(int provinceId) {
        List<AreaEntity> mQueryResult = null;

        AreaEntity mQueryAreaEntity = new AreaEntity();
        mQueryAreaEntity.setId(provinceId);
        try {
            mQueryResult = U.daoArea.queryForMatchingArgs(mQueryAreaEntity);
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return mQueryResult != null && mQueryResult.size() > 0 ? mQueryResult.get(0).getName() : null;

    }
}
