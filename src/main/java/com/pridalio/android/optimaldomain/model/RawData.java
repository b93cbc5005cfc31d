/*
 * Holds one test sample: its start and finish times, the domain group it tested, the Error id of
 * the outcome and the device's country, carrier, locale and OS.
 */
package com.pridalio.android.optimaldomain.model;

/**
 * One domain test sample, a row of tbl_raw_data.
 */
public class RawData {
    public long start_date;
    public long finish_date;
    public int domain_group_id;
    public int error_id;
    public String target_domain_value;
    public String usim_country_code;
    public String carrier_code;
    public String locale_code;
    public String os_type;

    public RawData() {
    }

    /**
     * Copies every field; the strings are shared by reference, which is harmless because Java
     * strings are immutable.
     */
    public RawData(RawData other) {
        start_date = other.start_date;
        finish_date = other.finish_date;
        domain_group_id = other.domain_group_id;
        error_id = other.error_id;
        target_domain_value = other.target_domain_value;
        usim_country_code = other.usim_country_code;
        carrier_code = other.carrier_code;
        locale_code = other.locale_code;
        os_type = other.os_type;
    }
}
