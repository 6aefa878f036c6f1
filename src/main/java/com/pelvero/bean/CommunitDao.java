/*
 * Keeps the community table in an order where the first row is the current community; setFirst
 * rewrites the whole table to move one row to the front.
 */
package com.pelvero.bean;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.pelvero.bean.bean.Community;

import java.sql.SQLException;
import java.util.List;

public class CommunitDao {
    private Dao<Community, Integer> dao;

    public CommunitDao(Context context) {
        try {
            dao = new DatabaseHelper(context).getDao(Community.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /** 所有房屋，按写入顺序；第一行为当前小区 */
    public List<Community> getCalls() throws SQLException {
        return dao.queryForAll();
    }

    /** 把 community 设为第一行（当前小区） */
    public void setFirst(Community community) throws SQLException {
        List<Community> all = getCalls();
        // Rows are read before the table is emptied, then re-added after the chosen one, which is
        // skipped by id.
        dao.deleteBuilder().delete();
        dao.create(community);
        for (Community other : all) {
            if (other.getId() != community.getId()) {
                dao.create(other);
            }
        }
    }
}
