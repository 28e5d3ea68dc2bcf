/*
 * Static ORMLite lookups over three linked car tables, plus an insert-or-update for brands. Brands
 * are the top level. A type points at its brand through a parentId that holds the brand's id. A
 * style points at its type through a parentId that holds the type's codeId. Each method catches
 * SQLException and only prints its stack trace, so no exception reaches the caller.
 */
package com.talderio.db;

import com.talderio.app.U;
import com.talderio.entity.db.CarBrandEntity;
import com.talderio.entity.db.CarStyleEntity;
import com.talderio.entity.db.CarTypeEntity;
import com.talderio.utils.LogUtil;
import com.j256.ormlite.dao.GenericRawResults;

import java.sql.SQLException;
import java.util.List;

public class CarDao {

    /**
     * Every brand row, in no set order; the result stays null if the query throws.
     */
    public static List<CarBrandEntity> findAllCarBrand() {
        List<CarBrandEntity> mQueryResult = null;
        try {
            mQueryResult = U.daoCarBrand.queryForAll();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return mQueryResult;
    }

    public static List<CarBrandEntity> findAllCarBrandOrderByFirstLetter() {
        List<CarBrandEntity> mQueryResult = null;

        try {

            // The raw SQL returns each row as a String array of column values, sorted by the
            // firstLetter column.
            GenericRawResults<String[]> rawResults =
                    U.daoCarBrand.queryRaw(
                            "select * from  carBrand  order by firstLetter ");
            List<String[]> results = rawResults.getResults();
            String[] ss = results.get(0);
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return mQueryResult;
    }

    /**
     * Filters by example: the probe has only parentId set, to the brand's id, so the types of
     * brand 7 are the rows whose parentId is 7.
     */
    public static List<CarTypeEntity> findCarTypeByBrand(CarBrandEntity carBrandEntity) {
        List<CarTypeEntity> mQueryResult = null;

        CarTypeEntity mQueryBean = new CarTypeEntity();
        mQueryBean.setParentId(carBrandEntity.getId());
        try {
            mQueryResult = U.daoCarType.queryForMatchingArgs(mQueryBean);
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        LogUtil.e("---", "---" + mQueryResult.size());
        return mQueryResult;
    }

    /**
     * Styles are keyed by the type's codeId rather than its id, and matched through the style's
     * parentId.
     */
    public static List<CarStyleEntity> findCarStyleByType(CarTypeEntity carTypeEntity) {
        List<CarStyleEntity> mQueryResult = null;

        CarStyleEntity mQueryBean = new CarStyleEntity();
        mQueryBean.setParentId(carTypeEntity.getCodeId());
        try {
            mQueryResult = U.daoCarStyle.queryForMatchingArgs(mQueryBean);
        } catch (SQLException ex) {
            ex.printStackTrace();
        }

        return mQueryResult;
    }

    /**
     * Decides by id. A brand whose id already matches a row is updated; otherwise it is created.
     * If the lookup throws, the result stays null and the entity is inserted.
     */
    public static void addOrUpdateCarBrand(CarBrandEntity carBrandEntity) {
        List<CarBrandEntity> mQueryResult = null;
        CarBrandEntity mQueryBean = new CarBrandEntity();
        mQueryBean.setId(carBrandEntity.getId());
        try {
            mQueryResult = U.daoCarBrand.queryForMatchingArgs(mQueryBean);
        } catch (SQLException ex) {
            ex.printStackTrace();
        }

        // update an existing row, otherwise insert a new one
        if (mQueryResult != null && mQueryResult.size() > 0) {
            try {
                U.daoCarBrand.update(carBrandEntity);
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        } else {
            try {
                U.daoCarBrand.create(carBrandEntity);
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }


    }
}
