package com.ixrorio.hsp.util.contact;

/**
 * One mobile number of the device's address book and the name of its contact.
 */
public class AddressBookPersonalInfo {
    /**
     * A plain holder. Both fields are null until they are set.
     */
    private String mName;
    private String mPhoneNo;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getPhoneNo() {
        return mPhoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        mPhoneNo = phoneNo;
    }
}
