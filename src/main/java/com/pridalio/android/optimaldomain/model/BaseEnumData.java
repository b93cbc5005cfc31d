/*
 * An immutable id and text pair; the id is the number that tbl_domain_group stores, and the value
 * is the text it stands for.
 */
package com.pridalio.android.optimaldomain.model;

/**
 * One row of an enum table (enum_group, enum_db_type or enum_target_domain).
 */
public class BaseEnumData {
    private final int mId;
    private final String mValue;

    public BaseEnumData(int id, String value) {
        mId = id;
        mValue = value;
    }

    public int getId() {
        return mId;
    }

    public String getValue() {
        return mValue;
    }

    @Override
    public String toString() {
        return "BaseEnumData{id=" + mId + ", value=" + mValue + "}";
    }
}
