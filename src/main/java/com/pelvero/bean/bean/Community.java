/*
 * Maps one row of the community table: one home of the user, with its community, address and the
 * building, unit and room ids that the room picker copies into preferences.
 */
package com.pelvero.bean.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** 用户的房屋，登录时写入；第一行为当前小区 */
@DatabaseTable(tableName = "community")
public class Community {
    /**
     * Assigned by the database on insert; CommunitDao.setFirst compares rows by this id.
     */
    @DatabaseField(generatedId = true)
    private int id;
    /**
     * Matched against the Village_id preference to list the rooms of one community.
     */
    @DatabaseField
    private String community_id;
    @DatabaseField
    private String community_name;
    @DatabaseField
    private String room_address;
    @DatabaseField
    private String building_id;
    @DatabaseField
    private String unit_number;
    @DatabaseField
    private String room_id;

    public int getId() {
        return id;
    }

    public String getCommunity_id() {
        return community_id;
    }

    public String getCommunity_name() {
        return community_name;
    }

    public String getRoom_address() {
        return room_address;
    }

    public String getBuilding_id() {
        return building_id;
    }

    public String getUnit_number() {
        return unit_number;
    }

    public String getRoom_id() {
        return room_id;
    }
}
