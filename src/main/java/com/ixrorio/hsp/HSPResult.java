/*
 * Holds the outcome of an SDK call, built only through the static factories, which fill in 0 for a
 * missing detail code and null for a missing detail. The domain and code are fixed once built,
 * while the detail code and detail can be changed later through the setters.
 */
package com.ixrorio.hsp;

/**
 * Result of an SDK call: the domain that produced it, a code (0 means success), and an optional
 * detail code and detail message.
 */
public final class HSPResult {
    private final String mDomain;
    private final int mCode;
    /**
     * Not final, unlike the domain and code, so setDetailCode and setDetail can fill in details
     * after the result exists.
     */
    private int mDetailCode;
    private String mDetail;

    private HSPResult(String domain, int code, int detailCode, String detail) {
        mDomain = domain;
        mCode = code;
        mDetailCode = detailCode;
        mDetail = detail;
    }

    public static HSPResult getSuccessResult(String domain) {
        return new HSPResult(domain, 0, 0, null);
    }

    public static HSPResult getResult(String domain, int code) {
        return new HSPResult(domain, code, 0, null);
    }

    public static HSPResult getResult(String domain, int code, String detail) {
        return new HSPResult(domain, code, 0, detail);
    }

    public static HSPResult getResult(String domain, int code, int detailCode) {
        return new HSPResult(domain, code, detailCode, null);
    }

    public static HSPResult getResult(String domain, int code, int detailCode, String detail) {
        return new HSPResult(domain, code, detailCode, detail);
    }

    /**
     * Only the code decides success, so a result with code 0 still counts as success even when a
     * detail code or detail is set.
     */
    public boolean isSuccess() {
        return mCode == 0;
    }

    public int getCode() {
        return mCode;
    }

    public int getDetailCode() {
        return mDetailCode;
    }

    public String getDetail() {
        return mDetail;
    }

    public void setDetailCode(int detailCode) {
        mDetailCode = detailCode;
    }

    public void setDetail(String detail) {
        mDetail = detail;
    }

    @Override
    public String toString() {
        // A missing detail prints as "null", e.g. "HSPResult[LOGINSERVICE code=0 detailCode=0
        // detail=null]".
        return "HSPResult[" + mDomain + " code=" + mCode + " detailCode=" + mDetailCode + " detail=" + mDetail + "]";
    }
}
