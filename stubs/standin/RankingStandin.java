package standin;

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
import com.ixrorio.hsp.xdr.hsp13.response.AnsHeader;
import com.ixrorio.hsp.xdr.hsp13.response.AnsSetRankingScore;
import com.ixrorio.hsp.xdr.hsp13.response.RankingInfo;
import com.ixrorio.hsp.xdr.hsp13.response.RankingScore;

import XDR.XDRException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the platform's ranking server (mashup messages). It keeps per game the rankings a
 * test registers and the scores reported to them, per period and member, for the current and the
 * previous period, and answers every ranking query from them. A member's best score counts; grade
 * 1 is the highest score of the period; the change of grade is the previous period's grade less
 * the current one. Scope codes: 0 all members, 1 the member and those the member follows.
 */
public final class RankingStandin {

	/** Picked here: the game has no ranking of the factor. */
	public static final int UNKNOWN_RANKING = 1311745;

	private static final int SCOPE_FOLLOWING = 1;

	private static final class Score {
		final long memberNo;
		final double score;
		final String extraData;

		Score(long memberNo, double score, String extraData) {
			this.memberNo = memberNo;
			this.score = score;
			this.extraData = extraData;
		}
	}

	private static final class Ranking {
		final RankingInfo info = new RankingInfo();
		/** period code -> member -> best score, for the current and the previous period. */
		final Map<Integer, Map<Long, Score>> current = new HashMap<Integer, Map<Long, Score>>();
		final Map<Integer, Map<Long, Score>> previous = new HashMap<Integer, Map<Long, Score>>();
	}

	private final PlatformStandin platform;

	// State; guarded by this.
	private final Map<Integer, Map<Integer, Ranking>> games = new HashMap<Integer, Map<Integer, Ranking>>();
	private final Map<Integer, Integer> resetPeriods = new HashMap<Integer, Integer>();

	RankingStandin(PlatformStandin platform) {
		this.platform = platform;
		platform.onMashup(ReqSetRankingScore.nMsgID, this::setRankingScore);
		platform.onMashup(ReqGetRankingList.nMsgID, this::getRankingList);
		platform.onMashup(ReqGetRanking.nMsgID, this::getRanking);
		platform.onMashup(ReqGetRankingScoreListByKey.nMsgID, this::getScoresByKey);
		platform.onMashup(ReqGetRankingScoreListByScope.nMsgID, this::getScoresByScope);
		platform.onMashup(ReqGetRankingScoreListAroundMember.nMsgID, this::getScoresAroundMember);
	}

	/** Registers a ranking of the game with its periods and each period's reset date (ms since 1970). */
	public synchronized void addRanking(int gameNo, int factor, String name, String unit, int[] periods, long[] resetDates) {
		Ranking r = new Ranking();
		r.info.factor = factor;
		r.info.name = name;
		r.info.unit = unit;
		for (int i = 0; i < periods.length; i++) {
			r.info.periodList.add(periods[i]);
			r.info.resetDateList.add(resetDates[i]);
			r.current.put(periods[i], new HashMap<Long, Score>());
			r.previous.put(periods[i], new HashMap<Long, Score>());
		}
		games.computeIfAbsent(gameNo, g -> new LinkedHashMap<Integer, Ranking>()).put(factor, r);
	}

	/** The period by which the game's rankings are reset. */
	public synchronized void setResetPeriod(int gameNo, int period) {
		resetPeriods.put(gameNo, period);
	}

	/** The launching answer's max ranking size, which bounds the SDK's queries. */
	public void setMaxRankingSize(int size) {
		platform.putLaunchingValue("maxRankingSize", size);
	}

	/** Reports another member's score, as that member's game would, to each period of the ranking. */
	public synchronized void reportScore(int gameNo, int factor, long memberNo, double score, String extraData) {
		Ranking r = ranking(gameNo, factor);
		for (Map<Long, Score> scores : r.current.values()) {
			Score old = scores.get(memberNo);
			if (old == null || score > old.score) {
				scores.put(memberNo, new Score(memberNo, score, extraData));
			}
		}
	}

	/** Ends the ranking's current period: its scores become the previous period's. */
	public synchronized void endPeriod(int gameNo, int factor, int period) {
		Ranking r = ranking(gameNo, factor);
		r.previous.put(period, r.current.get(period));
		r.current.put(period, new HashMap<Long, Score>());
	}

	// ---- handlers ----

	private AnsSetRankingScore setRankingScore(byte[] payload, int offset) throws IOException, XDRException {
		ReqSetRankingScore req = new ReqSetRankingScore();
		req.Load(payload, offset);
		AnsSetRankingScore ans = new AnsSetRankingScore();
		synchronized (this) {
			long m = platform.memberOf(req.header);
			if (failed(ans.header, m, req.header.gameNo, req.factor)) {
				return ans;
			}
			reportScore(req.header.gameNo, req.factor, m, req.score, req.extraData);
		}
		return ans;
	}

	private AnsGetRankingList getRankingList(byte[] payload, int offset) throws IOException, XDRException {
		ReqGetRankingList req = new ReqGetRankingList();
		req.Load(payload, offset);
		AnsGetRankingList ans = new AnsGetRankingList();
		synchronized (this) {
			if (platform.memberOf(req.header) < 0) {
				ans.header.status = PlatformStandin.INVALID_SESSION;
				return ans;
			}
			for (Ranking r : games.getOrDefault(req.gameNo, new HashMap<Integer, Ranking>()).values()) {
				ans.rankingList.add(r.info);
			}
			ans.totalCount = ans.rankingList.size();
			ans.resetPeriod = resetPeriods.getOrDefault(req.gameNo, 0);
		}
		return ans;
	}

	private AnsGetRanking getRanking(byte[] payload, int offset) throws IOException, XDRException {
		ReqGetRanking req = new ReqGetRanking();
		req.Load(payload, offset);
		AnsGetRanking ans = new AnsGetRanking();
		synchronized (this) {
			if (!failed(ans.header, platform.memberOf(req.header), req.gameNo, req.factor)) {
				ans.ranking = ranking(req.gameNo, req.factor).info;
			}
		}
		return ans;
	}

	private AnsGetRankingScoreListByKey getScoresByKey(byte[] payload, int offset) throws IOException, XDRException {
		ReqGetRankingScoreListByKey req = new ReqGetRankingScoreListByKey();
		req.Load(payload, offset);
		AnsGetRankingScoreListByKey ans = new AnsGetRankingScoreListByKey();
		synchronized (this) {
			long m = platform.memberOf(req.header);
			if (m < 0) {
				ans.header.status = PlatformStandin.INVALID_SESSION;
				return ans;
			}
			for (int i = 0; i < req.factorList.size(); i++) {
				if (failed(ans.header, m, req.gameNo, req.factorList.get(i))) {
					ans.scoreList.clear();
					return ans;
				}
				List<RankingScore> ordered = ordered(ranking(req.gameNo, req.factorList.get(i)), req.periodList.get(i), false);
				RankingScore none = new RankingScore();
				none.memberNo = req.memberNo;
				ans.scoreList.add(find(ordered, req.memberNo, none));
			}
		}
		return ans;
	}

	private AnsGetRankingScoreListByScope getScoresByScope(byte[] payload, int offset) throws IOException, XDRException {
		ReqGetRankingScoreListByScope req = new ReqGetRankingScoreListByScope();
		req.Load(payload, offset);
		AnsGetRankingScoreListByScope ans = new AnsGetRankingScoreListByScope();
		synchronized (this) {
			long m = platform.memberOf(req.header);
			if (failed(ans.header, m, req.gameNo, req.factor)) {
				return ans;
			}
			Set<Long> members = null;
			if (!req.memberNoList.isEmpty()) {
				members = new HashSet<Long>(req.memberNoList);
				members.add(m);
			} else if (req.scope == SCOPE_FOLLOWING) {
				members = new HashSet<Long>(platform.social.following(m));
				members.add(m);
			}
			List<RankingScore> ordered = ordered(ranking(req.gameNo, req.factor), req.period, req.previous);
			List<RankingScore> inScope = new ArrayList<RankingScore>();
			for (RankingScore s : ordered) {
				if (members == null || members.contains(s.memberNo)) {
					inScope.add(s);
				}
			}
			ans.myScore = find(ordered, m, ans.myScore);
			ans.myScore.memberNo = m;
			ans.scoreList.addAll(page(inScope, req.iteration * req.count, req.count));
		}
		return ans;
	}

	private AnsGetRankingScoreListAroundMember getScoresAroundMember(byte[] payload, int offset) throws IOException, XDRException {
		ReqGetRankingScoreListAroundMember req = new ReqGetRankingScoreListAroundMember();
		req.Load(payload, offset);
		AnsGetRankingScoreListAroundMember ans = new AnsGetRankingScoreListAroundMember();
		synchronized (this) {
			if (failed(ans.header, platform.memberOf(req.header), req.gameNo, req.factor)) {
				return ans;
			}
			List<RankingScore> ordered = ordered(ranking(req.gameNo, req.factor), req.period, req.previous);
			RankingScore member = find(ordered, req.memberNo, null);
			if (member != null) {
				int start = member.grade - 1 - req.count / 2 + req.iteration * req.count;
				ans.scoreList.addAll(page(ordered, Math.max(0, start), req.count));
			}
		}
		return ans;
	}

	// ---- helpers ----

	/** Sets the failure status for an invalid session or an unknown ranking. */
	private boolean failed(AnsHeader header, long memberNo, int gameNo, int factor) {
		if (memberNo < 0) {
			header.status = PlatformStandin.INVALID_SESSION;
		} else if (ranking(gameNo, factor) == null) {
			header.status = UNKNOWN_RANKING;
		}
		return header.status != 0;
	}

	private Ranking ranking(int gameNo, int factor) {
		Map<Integer, Ranking> rankings = games.get(gameNo);
		return rankings != null ? rankings.get(factor) : null;
	}

	/** The period's scores in grade order; the current ones carry their change of grade. */
	private static List<RankingScore> ordered(Ranking r, int period, boolean previous) {
		List<RankingScore> ordered = grades((previous ? r.previous : r.current).get(period));
		if (!previous) {
			List<RankingScore> before = grades(r.previous.get(period));
			for (RankingScore s : ordered) {
				RankingScore old = find(before, s.memberNo, null);
				s.changeGrade = old != null ? old.grade - s.grade : 0;
			}
		}
		return ordered;
	}

	private static List<RankingScore> grades(Map<Long, Score> scores) {
		List<Score> sorted = new ArrayList<Score>(scores != null ? scores.values() : new ArrayList<Score>());
		sorted.sort((a, b) -> a.score != b.score ? Double.compare(b.score, a.score) : Long.compare(a.memberNo, b.memberNo));
		List<RankingScore> graded = new ArrayList<RankingScore>();
		for (Score s : sorted) {
			RankingScore g = new RankingScore();
			g.memberNo = s.memberNo;
			g.score = s.score;
			g.grade = graded.size() + 1;
			g.extraData = s.extraData;
			graded.add(g);
		}
		return graded;
	}

	private static RankingScore find(List<RankingScore> scores, long memberNo, RankingScore none) {
		for (RankingScore s : scores) {
			if (s.memberNo == memberNo) {
				return s;
			}
		}
		return none;
	}

	private static List<RankingScore> page(List<RankingScore> scores, int start, int count) {
		int from = Math.min(Math.max(0, start), scores.size());
		return scores.subList(from, Math.min(scores.size(), from + Math.max(0, count)));
	}
}
