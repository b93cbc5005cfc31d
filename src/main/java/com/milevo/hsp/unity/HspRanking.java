/*
 * Connects Unity to the HSP ranking library. Each request is a function key plus a message whose
 * values are read in the order the Unity side wrote them. hspRankingGet and hspRankingScoreGet
 * resolve an int handle through ObjectManager and return one field as a string straight away.
 * hspRankingCall starts asynchronous queries, and each callback builds a UnityMessage named after
 * its event, adds the results and sends it back with the caller's handle and the HSPResult. A
 * ranking loaded by call key 1 is registered in ObjectManager. Its handle is then the first value
 * that the getters and call keys 4 to 9 expect.
 */
package com.milevo.hsp.unity;

import static com.ixrorio.hsp.HSPRanking.loadRanking;
import static com.ixrorio.hsp.HSPRanking.loadRankings;
import static com.ixrorio.hsp.HSPRanking.queryScores;
import static com.ixrorio.hsp.HSPRanking.reportRankingScore;

import android.util.Log;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPRanking;
import com.ixrorio.hsp.HSPRanking.HSPLoadRankingCB;
import com.ixrorio.hsp.HSPRanking.HSPLoadRankingsCB;
import com.ixrorio.hsp.HSPRanking.HSPQueryScoresAroundMemberNoCB;
import com.ixrorio.hsp.HSPRanking.HSPQueryScoresByScopeCB;
import com.ixrorio.hsp.HSPRanking.HSPQueryScoresCB;
import com.ixrorio.hsp.HSPRanking.HSPRankingKey;
import com.ixrorio.hsp.HSPRanking.HSPRankingPeriod;
import com.ixrorio.hsp.HSPRanking.HSPRankingScope;
import com.ixrorio.hsp.HSPRanking.HSPReportRankingCB;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.HSPScore;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HspRanking {	
	/**
	 * Returns one property of the ranking behind the message's first int: key 0 gives the factor,
	 * 1 the name, 3 the unit, 2 the encoded periods and 4 the reset date of a period. Unknown keys
	 * return null, and so does key 2 when the ranking has no periods.
	 */
	static public String hspRankingGet(int funcKey, String json) {
		String ret = null;
		UnityMessage msg = new UnityMessage();
		msg.setMessage(json);
		
		// The handle is read before the switch for every key, so the period code used by key 4 is
		// the second int in the message.
		int rankingHandle = msg.getIntValue();
		HSPRanking ranking = (HSPRanking)ObjectManager.getObject(rankingHandle);
		
		switch(funcKey) {
			case 0:
				ret = String.valueOf(ranking.getFactor());
				break;
				
			case 1:
				ret = ranking.getName();
				break;
				
			case 3:
				ret = ranking.getUnit();
				break;
				
			case 2:
			{
				/**
				 * 개수(int), 각 period 값(int) 순서로 제공
				 */
				
				List<HSPRankingPeriod> periods = ranking.getPeriods();
				// A null period list leaves ret null, while an empty one still yields a message
				// holding count 0. For example, two periods give the count 2 followed by each
				// period's int code.
				if(periods != null) {
					UnityMessage periodMsg = new UnityMessage();
					periodMsg.addIntValue(periods.size());
					for(int i=0;i<periods.size();++i) {
						periodMsg.addIntValue(Util.convertRankingPeriodToInt(periods.get(i)));
					}
					ret = periodMsg.getMessage();
				}
			}
				break;
				
			case 4:
			{
				// The period code is converted to the library enum before the lookup, and the date
				// is returned in the string form Util produces.
				Date resetDate = ranking.getResetDate(Util.convertIntToRankingPeriod(msg.getIntValue()));
				ret = Util.convertDateToString(resetDate);
			}
				break;
				
			default:
				Log.w("hspRankingGet", String.format("funcKey %d is not supported.", funcKey));
				break;
		}
		
		return ret;
	}
	
	/**
	 * Starts an asynchronous ranking operation and returns at once, and Unity gets the outcome
	 * later through the named event. handle is final because the anonymous callbacks capture it
	 * and pass it back unchanged.
	 */
	static public void hspRankingCall(int funcKey, final int handle, String json) {
		
		UnityMessage msg = new UnityMessage();
		msg.setMessage(json);
		
		switch(funcKey) {
			case 0:
			// Key 0 reads nothing from the message, because the game number comes from the HSPCore
			// singleton.
			loadRankings(HSPCore.getInstance().getGameNo(), new HSPLoadRankingsCB() {
				@Override
				public void onRankingsLoad(List<HSPRanking> rankings, int totalCount, HSPRankingPeriod resetPeriod,
						HSPResult hspResult) {
					UnityMessage nativeMsg = new UnityMessage("onRankingsLoad");
					nativeMsg.addObjectList(rankings);
					nativeMsg.addIntValue(totalCount);
					nativeMsg.addIntValue(Util.convertRankingPeriodToInt(resetPeriod));

					nativeMsg.sendMessage(handle, hspResult);
				}
			});
			break;
				
			case 1:
			{
				int factor = msg.getIntValue();
				
				loadRanking(HSPCore.getInstance().getGameNo(), factor, new HSPLoadRankingCB() {
					@Override
					public void onRankingLoad(HSPRanking ranking, HSPResult hspResult) {
						UnityMessage nativeMsg = new UnityMessage("onRankingLoad");
						// Registering the ranking gives Unity an int handle it can pass to
						// hspRankingGet and to call keys 4 to 9.
						nativeMsg.addIntValue(ObjectManager.addObject(ranking));

						nativeMsg.sendMessage(handle, hspResult);
					}
				});
			}
			break;
				
			case 2:
			{
				// The layout is the member number as a long, then a list of key ids, then a list
				// of period codes. Entries at the same index form one ranking key, so keys [10,
				// 11] with periods [0, 1] give the keys (10, period 0) and (11, period 1).
				long memberNo = msg.getLongValue();
				List<Integer> keyIdList = msg.getIntList();
				List<Integer> periodList = msg.getIntList();
				List<HSPRankingKey> rankingKeysList = new ArrayList<HSPRankingKey>();
				
				// The loop runs over the key id list, so the period list needs at least as many
				// entries, otherwise get throws IndexOutOfBoundsException.
				int listSize = keyIdList.size();
				for (int i=0; i<listSize; ++i) {
					int key = keyIdList.get(i);
					int period = periodList.get(i);
					
					rankingKeysList.add(HSPRankingKey.getRankingKey(key, Util.convertIntToRankingPeriod(period)));
				}
				
				queryScores(memberNo, HSPCore.getInstance().getGameNo(), rankingKeysList, new HSPQueryScoresCB() {
					@Override
					public void onScoresReceive(List<HSPScore> scores, HSPResult hspResult) {
						UnityMessage nativeMsg = new UnityMessage("onRankingScoresLoad");
						nativeMsg.addObjectList(scores);
						
						nativeMsg.sendMessage(handle, hspResult);
					}
				});
			}
			break;
				
			case 3:
			{
				// The reading order is the score as a double, then the factor as an int, then the
				// extra data string.
				double score = msg.getDoubleValue();
				int factor = msg.getIntValue();
				String extraData = msg.getStringValue();
				// A missing extra data string becomes empty, so the report call is never given
				// null.
				if (extraData == null)
					extraData = "";
				
				reportRankingScore(score, factor, extraData, new HSPReportRankingCB() {
					@Override
					public void onRankingReport(HSPResult hspResult) {
						UnityMessage nativeMsg = new UnityMessage("onRankingReport");
						
						nativeMsg.sendMessage(handle, hspResult);
					}
				});
			}
			break;
				
			case 4:
			{
				// The layout for keys 4 and 5 is the ranking handle, a scope code, a period code,
				// units and iteration.
				int rankingHandle = msg.getIntValue();
						
				HSPRankingScope scope = Util.convertIntToRankingScope(msg.getIntValue());
				HSPRankingPeriod period = Util.convertIntToRankingPeriod(msg.getIntValue());
				int units = msg.getIntValue();
				int iteration = msg.getIntValue();
				HSPRanking ranking = (HSPRanking)ObjectManager.getObject(rankingHandle);
				
				// The reply holds the caller's own score followed by the score list. Keys 5, 8 and
				// 9 send the same event name, so Unity reads all four the same way.
				ranking.queryScoresByScope(scope, period, units, iteration, new HSPQueryScoresByScopeCB(){
					@Override
					public void onScoresReceive(HSPScore myScore, List<HSPScore> scores, HSPResult result) {
						UnityMessage nativeMsg = new UnityMessage("onRankingScoresOfUsersLoad");
						nativeMsg.addObject(myScore);
						nativeMsg.addObjectList(scores);
						
						nativeMsg.sendMessage(handle, result);
					}
				});
			}
			break;
				
			case 5:
			{
				int rankingHandle = msg.getIntValue();
					
				HSPRankingScope scope = Util.convertIntToRankingScope(msg.getIntValue());
				HSPRankingPeriod period = Util.convertIntToRankingPeriod(msg.getIntValue());
				int units = msg.getIntValue();
				int iteration = msg.getIntValue();
				HSPRanking ranking = (HSPRanking)ObjectManager.getObject(rankingHandle);
				
				// Matches key 4, but it queries the previous period's scores.
				ranking.queryPreviousScoresByScope(scope, period, units, iteration, new HSPQueryScoresByScopeCB(){
					@Override
					public void onScoresReceive(HSPScore myScore, List<HSPScore> scores, HSPResult result) {
						UnityMessage nativeMsg = new UnityMessage("onRankingScoresOfUsersLoad");
						nativeMsg.addObject(myScore);
						nativeMsg.addObjectList(scores);
						
						nativeMsg.sendMessage(handle, result);
					}
				});
			}
			break;
				
			case 6:
			{
				// The layout for keys 6 and 7 is the ranking handle, a member number as a long, a
				// period code, units and iteration, with no scope.
				int rankingHandle = msg.getIntValue();
					
				long memberNo = msg.getLongValue();
				HSPRankingPeriod period = Util.convertIntToRankingPeriod(msg.getIntValue());
				int units = msg.getIntValue();
				int iteration = msg.getIntValue();
				HSPRanking ranking = (HSPRanking)ObjectManager.getObject(rankingHandle);
				
				ranking.queryScoresAroundMemberNo(memberNo, period, units, iteration, new HSPQueryScoresAroundMemberNoCB(){
					@Override
					public void onScoresReceive(List<HSPScore> scores, HSPResult result) {
						// Only the score list is sent, under the event name that key 7 also uses.
						UnityMessage nativeMsg = new UnityMessage("onRankingScoresOfAroundLoad");
						nativeMsg.addObjectList(scores);
						
						nativeMsg.sendMessage(handle, result);
					}
				});
			}
				break;
			
			case 7:
			{
				int rankingHandle = msg.getIntValue();
					
				long memberNo = msg.getLongValue();
				HSPRankingPeriod period = Util.convertIntToRankingPeriod(msg.getIntValue());
				int units = msg.getIntValue();
				int iteration = msg.getIntValue();
				HSPRanking ranking = (HSPRanking)ObjectManager.getObject(rankingHandle);
				
				// Matches key 6, but it queries the previous period's scores around the member.
				ranking.queryPreviousScoresAroundMemberNo(memberNo, period, units, iteration, new HSPQueryScoresAroundMemberNoCB(){
					@Override
					public void onScoresReceive(List<HSPScore> scores, HSPResult result) {
						UnityMessage nativeMsg = new UnityMessage("onRankingScoresOfAroundLoad");
						nativeMsg.addObjectList(scores);
						
						nativeMsg.sendMessage(handle, result);
					}
				});
			}
				break;
				
			case 8:
			{
				// Keys 8 and 9 take a list of member numbers where keys 4 and 5 take a scope, and
				// they reply in the same shape as key 4.
				int rankingHandle = msg.getIntValue();
				List<Long> memberNos = msg.getLongList();
				HSPRankingPeriod period = Util.convertIntToRankingPeriod(msg.getIntValue());
				int units = msg.getIntValue();
				int iteration = msg.getIntValue();
				HSPRanking ranking = (HSPRanking)ObjectManager.getObject(rankingHandle);
				
				ranking.queryScoresByScopeInMembers(memberNos, period, units, iteration, new HSPQueryScoresByScopeCB(){
					@Override
					public void onScoresReceive(HSPScore myScore, List<HSPScore> scores, HSPResult result) {
						UnityMessage nativeMsg = new UnityMessage("onRankingScoresOfUsersLoad");
						nativeMsg.addObject(myScore);
						nativeMsg.addObjectList(scores);
						
						nativeMsg.sendMessage(handle, result);
					}
				});
			}
			break;
			
			case 9:
			{
				int rankingHandle = msg.getIntValue();
				List<Long> memberNos = msg.getLongList();
				HSPRankingPeriod period = Util.convertIntToRankingPeriod(msg.getIntValue());
				int units = msg.getIntValue();
				int iteration = msg.getIntValue();
				HSPRanking ranking = (HSPRanking)ObjectManager.getObject(rankingHandle);
				
				// Matches key 8, but it queries the previous period's scores.
				ranking.queryPreviousScoresByScopeInMembers(memberNos, period, units, iteration, new HSPQueryScoresByScopeCB(){
					@Override
					public void onScoresReceive(HSPScore myScore, List<HSPScore> scores, HSPResult result) {
						UnityMessage nativeMsg = new UnityMessage("onRankingScoresOfUsersLoad");
						nativeMsg.addObject(myScore);
						nativeMsg.addObjectList(scores);
						
						nativeMsg.sendMessage(handle, result);
					}
				});
			}
			break;
				
			default:
				Log.w("hspRankingCall", String.format("funcKey %d is not supported.", funcKey));
				break;
		}
	}
	
	/**
	 * Returns one field of the score behind the first int: key 0 gives the score, 1 the grade, 2
	 * the change in grade, 3 the member number and 4 the extra data. Numbers come back as
	 * String.valueOf text, and unknown keys return null.
	 */
	static public String hspRankingScoreGet(int funcKey, String json) {
		String ret = null;
		UnityMessage msg = new UnityMessage();
		msg.setMessage(json);
		
		int scoreHandle = msg.getIntValue();
		HSPScore score = (HSPScore)ObjectManager.getObject(scoreHandle);
		
		switch(funcKey) {
			case 1:
				ret = String.valueOf(score.getGrade());
				break;
				
			case 2:
				ret = String.valueOf(score.getChangeGrade());
				break;
				
			case 3:
				ret = String.valueOf(score.getMemberNo());
				break;
				
			case 0:
				ret = String.valueOf(score.getScore());
				break;
				
			case 4:
				ret = score.getExtraData();
				break;
				
			default:
				Log.w("hspRankingScoreGet", String.format("funcKey %d is not supported.", funcKey));
				break;
		}
		
		return ret;
	}
}
