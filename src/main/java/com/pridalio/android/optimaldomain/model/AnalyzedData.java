package com.pridalio.android.optimaldomain.model;

/**
 * Scores of one domain group, a row of tbl_analyzed_data plus its joined ids and domain value.
 * A lower result is better.
 */
public class AnalyzedData {
    public String domain_value;
    public int domain_group_id;
    public int group_id;
    public int db_type_id;
    public int target_domain_id;

    /**
     * Stored in an INTEGER column; the other numeric fields mirror the columns of
     * tbl_analyzed_data.
     */
    public long date;
    public int response_time_ms;
    public float timeout_ratio;
    /**
     * Kept as 0 or 1 in the table, since SQLite has no boolean type.
     */
    public boolean latest_timeout;
    public float standard_deviation;
    public float result;

    public float response_time_ms_pos;
    public float timeout_ratio_pos;
    public float standard_deviation_pos;

    @Override
    public String toString() {
        // Leaves out the three joined ids and the three _pos fields.
        return "AnalyzedData{domain=" + domain_value + ", domain_group_id=" + domain_group_id
                + ", date=" + date + ", response_time_ms=" + response_time_ms + ", timeout_ratio=" + timeout_ratio
                + ", latest_timeout=" + latest_timeout + ", standard_deviation=" + standard_deviation
                + ", result=" + result + "}";
    }
}
