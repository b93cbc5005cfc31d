package com.ixrorio.hsp;

import com.ixrorio.hsp.xdr.hsp13.response.RankingScore;

/**
 * A member's score in a ranking period, as HSPRanking's queries give it. Grade 1 is the highest
 * score and grade 0 means the member has no score there; the change of grade is how many grades
 * the member rose since the previous period.
 */
public final class HSPScore {
    private final long mMemberNo;
    private final double mScore;
    private final int mGrade;
    private final int mChangeGrade;
    private final String mExtraData;

    /**
     * The constructor is package-private, so only code in this package makes scores.
     */
    HSPScore(RankingScore score) {
        // The wire fields are copied once, and the score keeps no reference to the RankingScore.
        mMemberNo = score.memberNo;
        mScore = score.score;
        mGrade = score.grade;
        mChangeGrade = score.changeGrade;
        mExtraData = score.extraData;
    }

    public long getMemberNo() {
        return mMemberNo;
    }

    public double getScore() {
        return mScore;
    }

    public int getGrade() {
        return mGrade;
    }

    public int getChangeGrade() {
        return mChangeGrade;
    }

    public String getExtraData() {
        return mExtraData;
    }
}
