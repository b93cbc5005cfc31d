/*
 * Carries one domain group in readable form, as its id plus the three enum texts, in public fields
 * set by the constructor; toString prints them in constructor order, for example DomainGroup{3, a,
 * b, c}.
 */
package com.pridalio.android.optimaldomain.model;

/**
 * One row of tbl_domain_group joined with its group, db type and target domain values.
 */
public class DomainGroup {
    public int domain_group_id;
    public String group_value;
    public String db_type_value;
    public String target_domain_value;

    public DomainGroup(int domain_group_id, String group_value, String db_type_value, String target_domain_value) {
        this.domain_group_id = domain_group_id;
        this.group_value = group_value;
        this.db_type_value = db_type_value;
        this.target_domain_value = target_domain_value;
    }

    @Override
    public String toString() {
        return "DomainGroup{" + domain_group_id + ", " + group_value + ", " + db_type_value + ", " + target_domain_value + "}";
    }
}
