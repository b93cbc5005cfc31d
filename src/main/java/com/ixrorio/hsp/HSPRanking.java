/*
 * Turns ranking answers from the mashup server into HSPRanking objects and asks the server for
 * scores. The static loaders build rankings from RankingInfo records and tag each one with the
 * game number the caller passed. The instance queries then send that game number and this
 * ranking's factor along with the chosen period. The six public score queries all go through two
 * private methods that differ in their answer: the scope form also returns a separate myScore.
 * Each query caps its count with boundedCount; toPeriod turns wire codes back into periods, and
 * toScores turns RankingScore lists into HSPScore lists.
 */
package com.ixrorio.hsp;

import com.ixrorio.hsp.core.HSPUiResHandler;
import com.ixrorio.hsp.core.MashupMessageUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.xdr.hsp13.request.ReqGetRanking;
import com.ixrorio.hsp.xdr.hsp13.request.ReqGetRankingList;
import com.ixrorio.hsp.xdr.hsp13.request.ReqGetRankingScoreListAroundMember;
import com.ixrorio.hsp.xdr.hsp13.request.ReqGetRankingScoreListByKey;
import com.ixrorio.hsp.xdr.hsp13.request.ReqGetRankingScoreListByScope;
import com.ixrorio.hsp.xdr.hsp13.request.ReqSetRankingScore;
import com.ixrorio.hsp.xdr.hsp13.response.AnsGetRanking;
import com.ixrorio.hsp.xdr.hsp13.response.AnsGetRankingList;
import com.ixrorio.hsp.xdr.hsp13.response.AnsGetRankingScoreListAroundMember;
import com.ixrorio.hsp.xdr.hsp13.response.AnsGetRankingScoreListByKey;
import com.ixrorio.hsp.xdr.hsp13.response.AnsGetRankingScoreListByScope;
import com.ixrorio.hsp.xdr.hsp13.response.AnsSetRankingScore;
import com.ixrorio.hsp.xdr.hsp13.response.RankingInfo;
import com.ixrorio.hsp.xdr.hsp13.response.RankingScore;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A ranking of a game, known by its factor (its id in the game), and the ranking requests to the
 * mashup server. A ranking keeps scores per period; the queries ask for a page of units scores
 * (no more than the service's max ranking size), where iteration counts the pages from 0. Periods
 * and scopes go over the wire as their enum order. Callbacks run on the UI thread.
 */
public final class HSPRanking {
    private static final String TAG = "HSPRanking";

    /**
     * The ordinals are the wire codes: DAILY 0, WEEKLY 1, MONTHLY 2, TOTAL 3. Reordering or
     * inserting constants changes what the server receives and how toPeriod reads answers.
     */
    public enum HSPRankingPeriod {
        HSP_RANKINGPERIOD_DAILY,
        HSP_RANKINGPERIOD_WEEKLY,
        HSP_RANKINGPERIOD_MONTHLY,
        HSP_RANKINGPERIOD_TOTAL
    }

    /**
     * Sent as ALL 0 and FOLLOWING 1, so the order here must match the server's codes.
     */
    public enum HSPRankingScope {
        HSP_RANKINGSCOPE_ALL,
        HSP_RANKINGSCOPE_FOLLOWING
    }

    /**
     * Names one period of one ranking.
     */
    public static final class HSPRankingKey {
        /**
         * queryScores reads these fields directly. The class does not override equals, so two keys
         * with the same values are still different objects.
         */
        private final int mFactor;
        private final HSPRankingPeriod mPeriod;

        private HSPRankingKey(int factor, HSPRankingPeriod period) {
            mFactor = factor;
            mPeriod = period;
        }

        /**
         * Returns a new key on every call and does not check the period; a null period makes
         * queryScores throw when it reads the ordinal.
         */
        public static HSPRankingKey getRankingKey(int factor, HSPRankingPeriod period) {
            return new HSPRankingKey(factor, period);
        }
    }

    public interface HSPLoadRankingsCB {
        /**
         * On failure the callback gets null rankings, 0 for the count and a null reset period.
         */
        void onRankingsLoad(List<HSPRanking> rankings, int totalCount, HSPRankingPeriod resetPeriod, HSPResult result);
    }

    public interface HSPLoadRankingCB {
        void onRankingLoad(HSPRanking ranking, HSPResult result);
    }

    public interface HSPQueryScoresCB {
        void onScoresReceive(List<HSPScore> scores, HSPResult result);
    }

    public interface HSPReportRankingCB {
        void onRankingReport(HSPResult result);
    }

    public interface HSPQueryScoresByScopeCB {
        void onScoresReceive(HSPScore myScore, List<HSPScore> scores, HSPResult result);
    }

    public interface HSPQueryScoresAroundMemberNoCB {
        void onScoresReceive(List<HSPScore> scores, HSPResult result);
    }

    /**
     * mGameNo comes from the caller of the loader, not from RankingInfo, and every instance query
     * sends it to the server.
     */
    private final int mGameNo;
    private final int mFactor;
    private final String mName;
    private final String mUnit;
    private final List<HSPRankingPeriod> mPeriods = new ArrayList<HSPRankingPeriod>();
    /**
     * Holds only the periods that had a reset date at the same index in the answer.
     */
    private final Map<HSPRankingPeriod, Date> mResetDates = new HashMap<HSPRankingPeriod, Date>();

    /**
     * Private, so rankings exist only through loadRankings and loadRanking.
     */
    private HSPRanking(int gameNo, RankingInfo info) {
        mGameNo = gameNo;
        mFactor = info.factor;
        mName = info.name;
        mUnit = info.unit;
        // Periods and reset dates are paired by index. For example, with periodList [0, 3] and
        // resetDateList [t], DAILY gets date t and TOTAL gets none, so getResetDate(TOTAL) is
        // null. An unknown code adds a null period, which HashMap accepts as a key.
        for (int i = 0; i < info.periodList.size(); i++) {
            HSPRankingPeriod period = toPeriod(info.periodList.get(i));
            mPeriods.add(period);
            if (i < info.resetDateList.size()) {
                mResetDates.put(period, new Date(info.resetDateList.get(i)));
            }
        }
    }

    public int getFactor() {
        return mFactor;
    }

    public String getName() {
        return mName;
    }

    public String getUnit() {
        return mUnit;
    }

    public List<HSPRankingPeriod> getPeriods() {
        // Returns the ranking's own list, not a copy, so changes a caller makes show up in this
        // ranking.
        return mPeriods;
    }

    /**
     * When the period is next reset; null for a period the ranking does not have.
     */
    public Date getResetDate(HSPRankingPeriod period) {
        return mResetDates.get(period);
    }

    /**
     * gameNo is final because the handler captures it and tags each ranking with it.
     */
    public static void loadRankings(final int gameNo, final HSPLoadRankingsCB callback) {
        Log.i(TAG, "loadRankings(gameNo=" + gameNo + ")");

        HSPUiResHandler handler = new HSPUiResHandler() {
            @Override
            public void onReceive(Object sender, HSPResult result, byte[] response) {
                AnsGetRankingList ans = new AnsGetRankingList();
                result = MashupMessageUtil.loadAnswer(result, response, ans, ans.header);
                if (!result.isSuccess()) {
                    if (callback != null) {
                        callback.onRankingsLoad(null, 0, null, result);
                    }
                    return;
                }
                List<HSPRanking> rankings = new ArrayList<HSPRanking>();
                for (RankingInfo info : ans.rankingList) {
                    rankings.add(new HSPRanking(gameNo, info));
                }
                if (callback != null) {
                    // The reset period goes through toPeriod, so a code this SDK does not know
                    // arrives as null.
                    callback.onRankingsLoad(rankings, ans.totalCount, toPeriod(ans.resetPeriod), result);
                }
            }
        };
        ReqGetRankingList req = new ReqGetRankingList();
        MashupMessageUtil.makeHeader(req.header);
        req.gameNo = gameNo;
        MashupMessageUtil.request(req, handler);
    }

    public static void loadRanking(final int gameNo, int factor, final HSPLoadRankingCB callback) {
        Log.i(TAG, "loadRanking(gameNo=" + gameNo + ",factor=" + factor + ")");

        HSPUiResHandler handler = new HSPUiResHandler() {
            @Override
            public void onReceive(Object sender, HSPResult result, byte[] response) {
                AnsGetRanking ans = new AnsGetRanking();
                result = MashupMessageUtil.loadAnswer(result, response, ans, ans.header);
                if (!result.isSuccess()) {
                    if (callback != null) {
                        callback.onRankingLoad(null, result);
                    }
                    return;
                }
                if (callback != null) {
                    // A new ranking object is built for each successful load; earlier objects for
                    // the same factor are not updated.
                    callback.onRankingLoad(new HSPRanking(gameNo, ans.ranking), result);
                }
            }
        };
        ReqGetRanking req = new ReqGetRanking();
        MashupMessageUtil.makeHeader(req.header);
        req.gameNo = gameNo;
        req.factor = factor;
        MashupMessageUtil.request(req, handler);
    }

    /**
     * The member's current scores in the rankings the keys name, one per key in the keys' order.
     */
    public static void queryScores(long memberNo, int gameNo, List<HSPRankingKey> keys, final HSPQueryScoresCB callback) {
        Log.i(TAG, "queryScores(memberNo=" + memberNo + ",gameNo=" + gameNo + ")");

        HSPUiResHandler handler = new HSPUiResHandler() {
            @Override
            public void onReceive(Object sender, HSPResult result, byte[] response) {
                AnsGetRankingScoreListByKey ans = new AnsGetRankingScoreListByKey();
                result = MashupMessageUtil.loadAnswer(result, response, ans, ans.header);
                if (!result.isSuccess()) {
                    if (callback != null) {
                        callback.onScoresReceive(null, result);
                    }
                    return;
                }
                if (callback != null) {
                    callback.onScoresReceive(toScores(ans.scoreList), result);
                }
            }
        };
        ReqGetRankingScoreListByKey req = new ReqGetRankingScoreListByKey();
        MashupMessageUtil.makeHeader(req.header);
        req.memberNo = memberNo;
        req.gameNo = gameNo;
        // Fills two parallel lists, with index i of each forming key i. For example, the keys (5,
        // WEEKLY) and (5, TOTAL) give factorList [5, 5] and periodList [1, 3]. An empty key list
        // sends both lists empty.
        for (HSPRankingKey key : keys) {
            req.factorList.add(key.mFactor);
            req.periodList.add(key.mPeriod.ordinal());
        }
        MashupMessageUtil.request(req, handler);
    }

    /**
     * Reports the logged-in member's score, with its extra data, to the game's ranking of the
     * factor, in each of its periods.
     */
    public static void reportRankingScore(double score, int factor, String extraData, final HSPReportRankingCB callback) {
        Log.i(TAG, "reportRankingScore(score=" + score + ",factor=" + factor + ")");

        HSPUiResHandler handler = new HSPUiResHandler() {
            @Override
            public void onReceive(Object sender, HSPResult result, byte[] response) {
                AnsSetRankingScore ans = new AnsSetRankingScore();
                result = MashupMessageUtil.loadAnswer(result, response, ans, ans.header);
                if (callback != null) {
                    callback.onRankingReport(result);
                }
            }
        };
        ReqSetRankingScore req = new ReqSetRankingScore();
        MashupMessageUtil.makeHeader(req.header);
        // Unlike the queries, no period is sent; the server gets only the factor, the score and
        // the extra data.
        req.factor = factor;
        req.score = score;
        req.extraData = extraData;
        MashupMessageUtil.request(req, handler);
    }

    /**
     * The four public scope queries differ only in the previous flag and in whether a scope or a
     * member list is given. A scope query sends an empty member list.
     */
    public void queryScoresByScope(HSPRankingScope scope, HSPRankingPeriod period, int units, int iteration,
                                   HSPQueryScoresByScopeCB callback) {
        queryScoresByScope(false, scope, new ArrayList<Long>(), period, units, iteration, callback);
    }

    public void queryPreviousScoresByScope(HSPRankingScope scope, HSPRankingPeriod period, int units, int iteration,
                                           HSPQueryScoresByScopeCB callback) {
        queryScoresByScope(true, scope, new ArrayList<Long>(), period, units, iteration, callback);
    }

    /**
     * The scores of the given members; my own score comes apart, as in the scope queries.
     */
    public void queryScoresByScopeInMembers(List<Long> memberNos, HSPRankingPeriod period, int units, int iteration,
                                            HSPQueryScoresByScopeCB callback) {
        // Member-list queries always send scope ALL together with the caller's list.
        queryScoresByScope(false, HSPRankingScope.HSP_RANKINGSCOPE_ALL, memberNos, period, units, iteration, callback);
    }

    public void queryPreviousScoresByScopeInMembers(List<Long> memberNos, HSPRankingPeriod period, int units, int iteration,
                                                    HSPQueryScoresByScopeCB callback) {
        queryScoresByScope(true, HSPRankingScope.HSP_RANKINGSCOPE_ALL, memberNos, period, units, iteration, callback);
    }

    /**
     * The page of scores around the member's grade; iteration 0 is the page that holds the member.
     */
    public void queryScoresAroundMemberNo(long memberNo, HSPRankingPeriod period, int units, int iteration,
                                          HSPQueryScoresAroundMemberNoCB callback) {
        // The around-member queries differ only in the previous flag and share the private method
        // below.
        queryScoresAroundMemberNo(false, memberNo, period, units, iteration, callback);
    }

    public void queryPreviousScoresAroundMemberNo(long memberNo, HSPRankingPeriod period, int units, int iteration,
                                                  HSPQueryScoresAroundMemberNoCB callback) {
        queryScoresAroundMemberNo(true, memberNo, period, units, iteration, callback);
    }

    /**
     * Every argument goes to the server unchanged except units, which boundedCount caps; the
     * callback is final so the handler can capture it.
     */
    private void queryScoresByScope(boolean previous, HSPRankingScope scope, List<Long> memberNos, HSPRankingPeriod period,
                                    int units, int iteration, final HSPQueryScoresByScopeCB callback) {
        Log.i(TAG, "queryScoresByScope(factor=" + mFactor + ",previous=" + previous + ",scope=" + scope + ",period="
                + period + ",units=" + units + ",iteration=" + iteration + ")");

        HSPUiResHandler handler = new HSPUiResHandler() {
            @Override
            public void onReceive(Object sender, HSPResult result, byte[] response) {
                AnsGetRankingScoreListByScope ans = new AnsGetRankingScoreListByScope();
                result = MashupMessageUtil.loadAnswer(result, response, ans, ans.header);
                if (!result.isSuccess()) {
                    if (callback != null) {
                        callback.onScoresReceive(null, null, result);
                    }
                    return;
                }
                if (callback != null) {
                    // On success the callback always gets a new HSPScore built from ans.myScore,
                    // alongside the converted list.
                    callback.onScoresReceive(new HSPScore(ans.myScore), toScores(ans.scoreList), result);
                }
            }
        };
        ReqGetRankingScoreListByScope req = new ReqGetRankingScoreListByScope();
        MashupMessageUtil.makeHeader(req.header);
        req.gameNo = mGameNo;
        req.factor = mFactor;
        req.period = period.ordinal();
        req.previous = previous;
        req.scope = scope.ordinal();
        // addAll needs a non-null list; the public scope queries pass a new empty list, and the
        // member-list queries pass the caller's list.
        req.memberNoList.addAll(memberNos);
        // For example, units 150 with a max ranking size of 100 sends count 100.
        req.count = boundedCount(units);
        req.iteration = iteration;
        MashupMessageUtil.request(req, handler);
    }

    private void queryScoresAroundMemberNo(boolean previous, long memberNo, HSPRankingPeriod period, int units,
                                           int iteration, final HSPQueryScoresAroundMemberNoCB callback) {
        Log.i(TAG, "queryScoresAroundMemberNo(factor=" + mFactor + ",previous=" + previous + ",memberNo=" + memberNo
                + ",period=" + period + ",units=" + units + ",iteration=" + iteration + ")");

        HSPUiResHandler handler = new HSPUiResHandler() {
            @Override
            public void onReceive(Object sender, HSPResult result, byte[] response) {
                AnsGetRankingScoreListAroundMember ans = new AnsGetRankingScoreListAroundMember();
                result = MashupMessageUtil.loadAnswer(result, response, ans, ans.header);
                if (!result.isSuccess()) {
                    if (callback != null) {
                        callback.onScoresReceive(null, result);
                    }
                    return;
                }
                if (callback != null) {
                    callback.onScoresReceive(toScores(ans.scoreList), result);
                }
            }
        };
        ReqGetRankingScoreListAroundMember req = new ReqGetRankingScoreListAroundMember();
        MashupMessageUtil.makeHeader(req.header);
        req.gameNo = mGameNo;
        req.factor = mFactor;
        req.period = period.ordinal();
        req.previous = previous;
        req.memberNo = memberNo;
        // Capped the same way as the scope query, so both kinds of page use the same limit.
        req.count = boundedCount(units);
        req.iteration = iteration;
        MashupMessageUtil.request(req, handler);
    }

    /**
     * The number of scores a query asks for: units, but no more than the service's max ranking size
     * once the launching answer gave one.
     */
    private static int boundedCount(int units) {
        // Read again on every query, so a max ranking size that changes after launch applies to
        // the next query.
        int maxRankingSize = HSPCore.getInstance().getServiceProperties().getMaxRankingSize();
        // With max 100: units 150 gives 100, and units 50 gives 50. With max 0, meaning none is
        // known, units pass through unchanged, and so do zero or negative units.
        return (maxRankingSize > 0 && units > maxRankingSize) ? maxRankingSize : units;
    }

    /**
     * The period of a wire code, or null for a code this SDK does not know.
     */
    private static HSPRankingPeriod toPeriod(int code) {
        HSPRankingPeriod[] periods = HSPRankingPeriod.values();
        // Code 2 gives MONTHLY; code 4 or -1 gives null instead of throwing an index exception.
        return (code >= 0 && code < periods.length) ? periods[code] : null;
    }

    private static List<HSPScore> toScores(List<RankingScore> scoreList) {
        // Always returns a new list in the answer's order; an empty answer gives an empty list,
        // not null.
        List<HSPScore> scores = new ArrayList<HSPScore>();
        for (RankingScore score : scoreList) {
            scores.add(new HSPScore(score));
        }
        return scores;
    }
}
