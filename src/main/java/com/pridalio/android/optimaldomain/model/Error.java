package com.pridalio.android.optimaldomain.model;

/**
 * Result of one domain test. The id is stored in tbl_raw_data.error_id, so the values must not
 * change.
 */
public enum Error {
    /**
     * A sample stored with error_id 0 had no error.
     */
    NONE(0),
    TIMEOUT(1),
    SOCKET_DISCONNECTED(2);

    private final int mId;

    Error(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }
}
