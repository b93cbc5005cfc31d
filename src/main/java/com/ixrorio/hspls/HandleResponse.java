package com.ixrorio.hspls;

/**
 * A login server answer: its result code (0 = success) and result string.
 */
public class HandleResponse {
    private int mResultCode;
    /**
     * SilosConnector.call sets only the code; the string is set where an operation has one to
     * give.
     */
    private String mResultString;

    public int getResultCode() {
        return mResultCode;
    }

    public void setResultCode(int resultCode) {
        mResultCode = resultCode;
    }

    public String getResultString() {
        return mResultString;
    }

    public void setResultString(String resultString) {
        mResultString = resultString;
    }
}
