/*
 * Exposes the SDK's social operations as static methods that each build a request message, send it
 * through MashupMessageUtil and answer the caller through a handler created for that call. Adding
 * or removing follow and block relations updates local caches when HSPCacheManager allows it, then
 * notifies the matching listener set. Additions also send a BIP usage report. Relation lists and
 * counts may be answered from HSPSocialCache instead of the server. Friend lists from external
 * identity providers are fetched over plain HTTP on a thread pool, and Google pages are chained
 * through shared static state until the last page arrives.
 */
package com.ixrorio.hsp;

import com.ixrorio.hsp.auth.login.HSPSilosService;
import com.ixrorio.hsp.core.HSPHttpResHandler;
import com.ixrorio.hsp.core.HSPServiceDomain;
import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.core.HSPUiHttpResHandler;
import com.ixrorio.hsp.core.HSPUiResHandler;
import com.ixrorio.hsp.core.HandlerDelegator;
import com.ixrorio.hsp.core.MashupMessageUtil;
import com.ixrorio.hsp.server.HSPBIPService;
import com.ixrorio.hsp.social.SocialFriendProfile;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.UiThreadUtil;
import com.ixrorio.hsp.util.CalendarUtil;
import com.ixrorio.hsp.util.EncryptUtil;
import com.ixrorio.hsp.util.HttpUtil;
import com.ixrorio.hsp.util.LocaleUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.PhoneNumberUtil;
import com.ixrorio.hsp.util.StringUtil;
import com.ixrorio.hsp.xdr.hsp13.request.ReqAddInRelationList;
import com.ixrorio.hsp.xdr.hsp13.request.ReqDeleteInRelationList;
import com.ixrorio.hsp.xdr.hsp13.request.ReqGetFollowerList;
import com.ixrorio.hsp.xdr.hsp13.request.ReqGetGameUserList;
import com.ixrorio.hsp.xdr.hsp13.request.ReqGetIdpIdOnWhiteList;
import com.ixrorio.hsp.xdr.hsp13.request.ReqGetMemberNoListByOauthIdList;
import com.ixrorio.hsp.xdr.hsp13.request.ReqGetMemberPhoneNoList;
import com.ixrorio.hsp.xdr.hsp13.request.ReqGetOAuthIdListByMemberNoList;
import com.ixrorio.hsp.xdr.hsp13.request.ReqGetRelationCount;
import com.ixrorio.hsp.xdr.hsp13.request.ReqGetRelationList;
import com.ixrorio.hsp.xdr.hsp13.request.ReqGetSuggestedWhiteList;
import com.ixrorio.hsp.xdr.hsp13.request.ReqGetWhiteListInGame;
import com.ixrorio.hsp.xdr.hsp13.request.ReqSearchNickname;
import com.ixrorio.hsp.xdr.hsp13.request.ReqSendRecommendEmail;
import com.ixrorio.hsp.xdr.hsp13.request.ReqSendRecommendSms;
import com.ixrorio.hsp.xdr.hsp13.response.AnsAddInRelationList;
import com.ixrorio.hsp.xdr.hsp13.response.AnsDeleteInRelationList;
import com.ixrorio.hsp.xdr.hsp13.response.AnsGetFollowerList;
import com.ixrorio.hsp.xdr.hsp13.response.AnsGetGameUserList;
import com.ixrorio.hsp.xdr.hsp13.response.AnsGetIdpIdOnWhiteList;
import com.ixrorio.hsp.xdr.hsp13.response.AnsGetMemberNoListByOauthIdList;
import com.ixrorio.hsp.xdr.hsp13.response.AnsGetMemberPhoneNoList;
import com.ixrorio.hsp.xdr.hsp13.response.AnsGetOAuthIdListByMemberNoList;
import com.ixrorio.hsp.xdr.hsp13.response.AnsGetRelationCount;
import com.ixrorio.hsp.xdr.hsp13.response.AnsGetRelationList;
import com.ixrorio.hsp.xdr.hsp13.response.AnsGetSuggestedWhiteList;
import com.ixrorio.hsp.xdr.hsp13.response.AnsGetWhiteListInGame;
import com.ixrorio.hsp.xdr.hsp13.response.AnsSearchNickname;
import com.ixrorio.hsp.xdr.hsp13.response.AnsSendRecommendEmail;
import com.ixrorio.hsp.xdr.hsp13.response.AnsSendRecommendSms;
import com.ixrorio.hsp.xdr.hsp13.response.Profile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 소셜 기능을 정의하기 위한 인터페이스
 */
public final class HSPSocial {
	/**
	 * Log tag shared by every log line written here, including those from handlers that run after
	 * the calling method has returned.
	 */
	private static final String TAG = "HSPSocial";

	// Google Plus API && Facebook API Params
	private static final String API_FACEBOOK_FRIENDS_URL = "https://graph.facebook.com/me/friends";
	/**
	 * Name of the JSON array in the Facebook friends answer that getFacebookFriends walks; the
	 * three parameter names below become query keys through StringUtil.makeRequestURLString.
	 */
	private static final String API_FACEBOOK_JSON_ROOT = "data";
	private static final String API_FACEBOOK_PARAM_FIELDS = "fields";
	private static final String API_FACEBOOK_PARAM_LOCALE = "locale";
	private static final String API_FACEBOOK_PARAM_OFFSET = "offset";
	private static final String API_FACEBOOK_PARAM_LIMIT = "limit";
	/**
	 * Query key under which getFacebookFriends puts the OAuth access token; the Google page
	 * request writes the same key as a literal instead of using this constant.
	 */
	private static final String ACESS_TOKEN = "access_token";
	/**
	 * Endpoint for the people visible to the signed-in Google user; getGoogleFriendsWithPageToken
	 * appends fields, page size, page token and access token as query parameters.
	 */
	private static final String API_GOOGLE_PEOPLE_URL = "https://www.googleapis.com/plus/v1/people/me/people/visible";
	/**
	 * Name of the JSON array holding one page of Google people; a page without it fails to parse
	 * and ends the paging.
	 */
	private static final String API_GOOGLE_JSON_ROOT = "items";
	/**
	 * Page size requested from Google, so 250 visible people take three requests: 100, 100, then
	 * 50 with no next page token.
	 */
	private static final int API_GOOGLE_MAXRESULTS = 100;

	/**
	 * HSPAddFollowingListener
	 */
	public interface HSPAddFollowingListener {
		/**
		 * 멤버가 팔로우 등록되었을때 호출됩니다.
		 *
		 * @param memberNos  팔로우 등록된 멤버 번호 리스트
		 */
		public void onFollowingAdd(List<Long> memberNos);
	}
	
	/**
	 * HSPRemoveFollowingListener
	 */
	public interface HSPRemoveFollowingListener {
		/**
		 * 팔로우 멤버가 삭제되었을 때 호출됩니다.
		 *
		 * @param memberNos  삭제된 멤버 번호 리스트
		 */
		public void onFollowingRemove(List<Long> memberNos);
	}
	
	/**
	 * HSPAddBlockingListener
	 */
	public interface HSPAddBlockingListener {
		/**
		 * 멤버가 블럭 등록되었을 떄 호출됩니다.
		 *
		 * @param memberNos  블럭 등록된 멤버 번호 리스트
		 */
		public void onBlockingAdd(List<Long> memberNos);
	}
	
	/**
	 * HSPRemoveBlockingListener
	 */
	public interface HSPRemoveBlockingListener {
		/**
		 * 블럭 멤버가 삭제되었을 때 호출됩니다.
		 *
		 * @param memberNos  삭제된 멤버 번호 리스트
		 */
		public void onBlockingRemove(List<Long> memberNos);
	}
	
	/**
	 * HSPFollowMembersCB
	 */
	public interface HSPFollowMembersCB {
		/**
		 * 멤버를 팔로우 등록한 후 호출됩니다.
		 *
		 * @param memberNos  팔로우에 등록된 멤버의 회원번호 목록
		 * @param result  요청 결과 \ref HSPResult "HSPResult"
		 */
		public void onMembersFollow(List<Long> memberNos, HSPResult result);
	}

	/**
	 * HSPUnfollowMembersCB
	 */
	public interface HSPUnfollowMembersCB {
		/**
		 * 멤버를 팔로우 취소한 후 호출됩니다.
		 *
		 * @param result  요청 결과 \ref HSPResult "HSPResult"
		 */
		public void onMembersUnfollow(HSPResult result);
	}
	
	/**
	 * HSPBlockMembersCB
	 */
	public interface HSPBlockMembersCB {
		/**
		 * 멤버를 블럭 처리한 후 호출됩니다.
		 *
		 * @param memberNos  블럭 처리된 멤버의 회원번호 목록
		 * @param result  요청 결과 \ref HSPResult "HSPResult"
		 */
		public void onMembersBlock(List<Long> memberNos, HSPResult result);
	}

	/**
	 * HSPUnblockMembersCB
	 */
	public interface HSPUnblockMembersCB {
		/**
		 * 멤버를 블럭 해제한 후 호출됩니다.
		 *
		 * @param result  요청 결과 \ref HSPResult "HSPResult"
		 */
		public void onMembersUnblock(HSPResult result);
	}

	
	/**
	 * HSPQueryFollowingMemberCountCB
	 */
	public interface HSPQueryFollowingMemberCountCB {
		/**
		 * 팔로우 등록된 멤버의 숫자가 조회되면 호출됩니다.
		 * 
		 * @param count  팔로잉에 등록된 멤버 수 (유효하지 않으면 0)
		 * @param result  요청 결과 \ref HSPResult "HSPResult"
		 */
		public void onMemberCountReceive(int count, HSPResult result);
	}
	
	/**
	 * HSPQueryBlockingMemberCountCB
	 */
	public interface HSPQueryBlockingMemberCountCB {
		/**
		 * 블럭 멤버의 숫자가 조회되면 호출됩니다.
		 * 
		 * @param count  블럭된 멤버의 수 (유효하지 않으면 0)
		 * @param result  요청 결과 \ref HSPResult "HSPResult"
		 */
		public void onMemberCountReceive(int count, HSPResult result);
	}

	/**
	 * HSPQueryFollowingMembersCB
	 */
	public interface HSPQueryFollowingMembersCB {
		/**
		 * 팔로우 등록된 멤버 목록이 조회되면 호출됩니다.
		 *
		 * @param memberNos  팔로잉 멤버의 회원번호 목록
		 * @param result  요청 결과 \ref HSPResult "HSPResult"
		 */
		public void onMembersReceive(List<Long> memberNos, HSPResult result);
	}
	
	/**
	 * HSPQueryBlockingMembersCB
	 */
	public interface HSPQueryBlockingMembersCB {
		/**
		 * 블럭 멤버의 리스트가 조회되면 호출됩니다.
		 *
		 * @param memberNos  블럭 멤버의 회원번호 목록
		 * @param result  요청 결과 \ref HSPResult "HSPResult"
		 */
		public void onMembersReceive(List<Long> memberNos, HSPResult result);
	}
	
	/**
	 * HSPQueryFollowersCB
	 */
	public interface HSPQueryFollowersCB {
		/**
		 * 이 멤버를 팔로잉한 멤버들이 조회되면 호출됩니다.
		 *
		 * @param memberNos  이 멤버를 팔로잉한 멤버의 회원번호 목록
		 * @param result  요청 결과 \ref HSPResult "HSPResult"
		 */
		public void onMembersReceive(List<Long> memberNos, HSPResult result);
	}
	
	/**
	 * HSPQueryMembersRecommendedCB
	 */
	public interface HSPQueryMembersRecommendedCB {
		/**
		 * 추천할 만한 멤버 리스트가 조회되면 호출됩니다.
		 *
		 * @param memberNos  추천할 만한 멤버의 회원번호 목록
		 * @param result  요청 결과 \ref HSPResult "HSPResult"
		 */
		public void onMembersReceive(List<Long> memberNos, HSPResult result);
	}
	
	/**
	 * HSPQueryMembersWithNicknameCB
	 */
	public interface HSPQueryMembersWithNicknameCB {
		/**
		 * 닉네임 검색 결과가 조회되면 호출됩니다.
		 *
		 * @param memberNos  검색 결과로 조회된 멤버들의 회원번호 목록
		 * @param result  요청 결과 \ref HSPResult "HSPResult"
		 */
		public void onMembersReceive(List<Long> memberNos, HSPResult result);
	}
	
	/**
	 * HSPQueryMembersPlayedGameCB
	 */
	public interface HSPQueryMembersPlayedGameCB {
		/**
		 * 게임 플레이한 멤버들의 리스트가 조회되면 호출됩니다.
		 *
		 * @param memberNos  게임 플레이한 멤버들의 회원번호 목록
		 * @param result  요청 결과 \ref HSPResult "HSPResult"
		 */
		public void onMembersReceive(List<Long> memberNos, HSPResult result);
	}
	
	/**
	 * HSPQueryFollowingMembersPlayedGameCB
	 */
	public interface HSPQueryFollowingMembersPlayedGameCB {
		/**
		 * 이 멤버가 팔로잉 대상으로 지정한 멤버중에
		 * 지정된 게임을 실행한 멤버들의 회원번호 리스트가 조회되면 호출됩니다.
		 * 
		 * @param memberNos  게임을 플레이한 멤버 리스트
		 * @param result  요청 결과 \ref HSPResult "HSPResult"
		 */
		public void onMembersReceive(List<Long> memberNos, HSPResult result);
	}
	
	/**
	 * HSPQueryFollowingMemberIDsCB
	 */
	public interface HSPQueryFollowingMemberIDsCB {
		/**
		 * 팔로우 등록된 멤버들의 회원번호와 ID가 조회되면 호출됩니다.
		 *
		 * @param memberNos  팔로우 등록된 멤버들의 회원번호 목록
		 * @param idpIds  팔로우 등록된 멤버들의 ID 목록
		 * @param result  요청 결과 \ref HSPResult "HSPResult"
		 */
		public void onMemberIDsReceive(List<Long> memberNos, List<String> idpIds, HSPResult result);
	}
	
	/**
	 * HSPFollowMembersInAddressBookCB
	 */
	interface HSPFollowMembersInAddressBookCB {
		/**
		 * 폰 번호 목록에 기반한 팔로우 처리가 끝났을 때 호출됩니다.
		 *
		 * @param result  팔로우 처리 결과 \ref HSPResult "HSPResult"
		 */
		public void onMembersFollow(HSPResult result);
	}
	
	/**
	 * HSPQueryMembersWithPhoneNoCB
	 */
	public interface HSPQueryMembersWithPhoneNoCB {
		/**
		 * 폰 번호에 기반한 멤버를 조회해서 그 회원번호가 반환될 때 호출됩니다.
		 *
		 * @param memberNoByPhoneNo  폰번호를 키로 멤버의 회원번호를 값으로 가진 맵
		 * @param result  조회 결과 \ref HSPResult "HSPResult"
		 */
		public void onMembersReceive(Map<String, Long> memberNoByPhoneNo, HSPResult result);
	}
	
	/**
	 * HSPSendRecommendingSMSCB
	 */
	public interface HSPSendRecommendingSMSCB {
		/**
		 * SMS 전송이 끝났을 때 호출됩니다.
		 *
		 * @param result  전송 결과 \ref HSPResult "HSPResult"
		 */
		public void onSMSSend(HSPResult result);
	}
	
	/**
	 * HSPSendRecommendingEmailCB
	 */
	public interface HSPSendRecommendingEmailCB {
		/**
		 * email 전송이 끝났을 때 호출됩니다.
		 *
		 * @param result  전송 결과 \ref HSPResult "HSPResult"
		 */
		public void onEmailSend(HSPResult result);
	}

	/**
	 * HSPQueryHSPMemeberNosCB
	 */
	public interface HSPQueryHSPMemeberNosCB {
		/**
		 * HSP 멤버번호 목록이 반환될 때 호출됩니다.
		 *
		 * @param memberNos  OAUTH ID 를 키로 멤버 번호를 값으로 가진 맵
		 * @param result  조회 결과 \ref HSPResult "HSPResult"
		 */
		public void onHSPMemberNosReceive(Map<String, Long> memberNos, HSPResult result);
	}

	/**
	 * HSPQueryIdpIdsCB
	 */
	public interface HSPQueryIdpIdsCB {
		/**
		 * OAUTH ID 목록이 반환될 때 호출됩니다.
		 *
		 * @param oauthIds  회원번호를 키로 OAUTH ID를 값으로 가진 맵
		 * @param result  조회 결과 \ref HSPResult "HSPResult"
		 */
		public void onOauthIDsReceive(Map<Long, String> oauthIds, HSPResult result);
	}

	/**
	 * HSPLoadFriendsCB
	 */
	public interface HSPLoadFriendsCB {
		/**
		 * 프로필 목록이 반환될 때 호출됩니다.
		 *
		 * @param friends  친구 프로필 목록
		 * @param result  결과 \ref HSPResult "HSPResult"
		 */
		public void onCompletion(List<SocialFriendProfile> friends, HSPResult result);

	}

	/**
	 * HSPLoadPartFriendsCB
	 */
	public interface HSPLoadPartFriendsCB {
		/**
		 * 프로필 목록이 반환될 때 호출됩니다.
		 *
		 * @param friends  친구 프로필 목록
		 * @param nextPageToken  다음 페이지 토큰
		 * @param result  결과 \ref HSPResult "HSPResult"
		 */
		public void onCompletion(List<SocialFriendProfile> friends, String nextPageToken, HSPResult result);

	}

	/**
	 * Listener registries, one per relation event. LinkedHashSet keeps registration order and
	 * ignores a second registration of the same listener. Each set is also its own lock: add,
	 * remove and dispatch all synchronize on it.
	 */
	private static Set<HSPAddFollowingListener> sAddFollowingListenerSet = new LinkedHashSet<HSPAddFollowingListener>();
	private static Set<HSPRemoveFollowingListener> sRemoveFollowingListenerSet = new LinkedHashSet<HSPRemoveFollowingListener>();
	private static Set<HSPAddBlockingListener> sAddBlockingListenerSet = new LinkedHashSet<HSPAddBlockingListener>();
	private static Set<HSPRemoveBlockingListener> sRemoveBlockingListenerSet = new LinkedHashSet<HSPRemoveBlockingListener>();
	/**
	 * Collects Google friend pages for the current getGoogleFriends call; it is cleared when that
	 * call starts and sliced by index and count once the last page arrives.
	 */
	private static List<SocialFriendProfile> socialFriendProfileList = new ArrayList<SocialFriendProfile>();
	/**
	 * Set by the Google page fetcher when no further page follows or a page fails, and read by
	 * getGoogleFriends' page callback to decide when to answer its caller.
	 */
	private static boolean isLastFriendData = false;

	/**
	 * 기본 생성자
	 */
	private HSPSocial() {
		
	}
	
	/**
	 * 멤버를 팔로우에 등록습니다.
	 * 선택한 멤버를 현재 로그인된 멤버의 팔로잉에 등록 합니다.
	 * 
	 * @param memberNos  팔로우 등록할 대상 멤버들의 회원번호 목록
	 * @param callback  \ref HSPFollowMembersCB "HSPFollowMembersCB"
	 */
	public static void followMembers(final List<Long> memberNos, final HSPFollowMembersCB callback) {
		// The request is sent at the end of the method; everything between here and there either
		// rejects the call early or defines how the answer is handled.
		Log.i(TAG, "followMembers(memberNos=" + memberNos + ")");

		// Without social edit permission for the current service domain, no request is sent. The
		// callback still runs, posted to the UI thread so it arrives asynchronously like a network
		// answer, with code 4109 and the domain name in the message.
		if (!HSPServiceDomain.HSPServiceDomainPermission.editSocial()) {
			if (callback != null) {
				UiThreadUtil.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						String sMessage = "Unsupported service domain : " + HSPServiceDomain
								.getServiceDomain();
						callback.onMembersFollow(null, HSPResult.getResult
								("SERVICEDOMAIN", 4109, sMessage));
					}
				});
			}
			return;
		}

        // The handler has three outcomes: a transport failure passes the result through, a nonzero
        // header status becomes a MASHUP result carrying that status, and status 0 processes the
        // returned profiles. Every failure passes null as the member list.
        HSPUiResHandler handler = new HSPUiResHandler() {
            @Override
            public void onReceive(Object obj, HSPResult result, byte[] payload) {
                if (result.isSuccess()) {
                    AnsAddInRelationList ans = new AnsAddInRelationList();
                    MashupMessageUtil.load(ans, payload);

                    if (ans.header.status == 0) {
                        // The cache decision is made once, at answer time, and the same flag gates
                        // the profile insert, the detailed-profile relation update and the social
                        // cache insert below.
                        boolean bUseCacheData = HSPCacheManager.useCacheData(System.currentTimeMillis());

                        HSPSocialCache SocialCacheDb = HSPSocialCache.getInstance(ResourceUtil.getContext());
                        HSPProfileCache ProfileCacheDb = HSPProfileCache.getInstance(ResourceUtil.getContext());
                        List<Long> resultMemberNos = new ArrayList<Long>();

                        HSPProfile profile = null;
                        // Each returned Profile becomes an HSPProfile. A validCode of "D" marks it
                        // invalid and any other value, null included, marks it valid. Online is
                        // forced to false, and the last login time is parsed from its 14-character
                        // string form.
                        for (Profile p : ans.profileList) {
                            profile = new HSPProfile();
                            profile.mMemberNo = p.memberNo;
                            profile.mIsOnline = false;
                            profile.mIsValid = !"D".equals(p.validCode);
                            profile.mNickname = p.nickname;
                            profile.mExposeOnline = p.exposeOnline;
                            profile.mLastLoginDate = CalendarUtil.convertString14ToDate(p.lastLoginTime);
                            profile.mRecentPlayedGameNo = p.recentlyPlayedGameNo;
                            profile.mReserved = p.reserved;

                            if(bUseCacheData){
                                ProfileCacheDb.insert(profile);

                                HSPDetailedProfileCache DetailedProfileCacheDb = HSPDetailedProfileCache.getInstance(ResourceUtil.getContext());
                                // A failed relation-type update is only logged; the member still
                                // counts as followed in the list passed to the callback and
                                // listeners.
                                if(false == DetailedProfileCacheDb.update(p.memberNo, HSPDetailedProfile.HSPRelationType.HSP_RELATIONTYPE_FOLLOW)){
                                    Log.i(TAG, "HSPDetailedProfileCache RelationType Update Fail !!" + p.memberNo + ":" + HSPDetailedProfile.HSPRelationType.HSP_RELATIONTYPE_FOLLOW);
                                }
                            }

                            // The list holds the numbers the server returned, in server order,
                            // which can differ from the requested memberNos.
                            resultMemberNos.add(profile.mMemberNo);
                        }
                        // When the social cache insert succeeds, the list is rebuilt from a
                        // profile-cache lookup of the requested memberNos rather than from the
                        // server's list. An empty answer skips the cache entirely and keeps the
                        // empty list.
                        if(bUseCacheData && (ans.profileList.size() > 0)) {
                            boolean bResult = SocialCacheDb.insert(resultMemberNos, HSPDetailedProfile.HSPRelationType.HSP_RELATIONTYPE_FOLLOW);
                            if(true == bResult) {
                                resultMemberNos.clear();
                                resultMemberNos.addAll(ProfileCacheDb.selectMemberNos(memberNos));
                            }
                        }

                        // The callback runs before the listeners and receives the same list
                        // instance, so a callback that changes the list changes what the listeners
                        // receive.
                        if (callback != null) {
                            callback.onMembersFollow(resultMemberNos, result);
                        }

                        // Listeners are copied before dispatch, so a listener that removes itself
                        // during the call changes only the registry, not the set being iterated.
                        // Holding the lock makes registration from other threads wait until
                        // dispatch ends. Each listener's exception is caught and logged so the
                        // rest still run.
                        synchronized (sAddFollowingListenerSet) {
                            Set<HSPAddFollowingListener> listeners = new LinkedHashSet<HSPAddFollowingListener>();
                            listeners.addAll(sAddFollowingListenerSet);

                            for (HSPAddFollowingListener listener : listeners) {
                                try {
                                    listener.onFollowingAdd(resultMemberNos);
                                } catch (Exception e) {
                                    Log.e(TAG, e.toString(), e);
                                }
                            }
                        }
                        // The BIP report counts the final list, e.g. 3 after the cache rebuild
                        // found three members, and is sent only on success, after the callback and
                        // listeners.
                        sendBipForChangingRelation(resultMemberNos.size(), HSPDetailedProfile.HSPRelationType.HSP_RELATIONTYPE_FOLLOW);
                    } else {
                        if (callback != null) {
                            callback.onMembersFollow(null, HSPResult.getResult("MASHUP", ans.header.status));
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onMembersFollow(null, result);
                    }
                }
            }
        };

		// The request names the logged-in member as owner, FOLLOW's numeric value as the relation
		// and copies the targets. The handler above keeps a reference to memberNos and reads it
		// again when the answer arrives.
		ReqAddInRelationList req = new ReqAddInRelationList();
		MashupMessageUtil.makeHeader(req.header);
		req.memberNo = HSPCore.getInstance().getMemberNo();
		req.relationType = HSPDetailedProfile.HSPRelationType.HSP_RELATIONTYPE_FOLLOW.getValue();
		req.memberNoList.addAll(memberNos);
		MashupMessageUtil.request(req, handler);
	}
	
	/**
	 * 멤버를 블럭에 등록합니다.
	 * 선택한 멤버를 현재 로그인된 멤버의 블럭에 등록 합니다.
	 * 
	 * @param memberNos  블럭 등록할 대상 멤버들의 회원번호 목록
	 * @param callback  \ref HSPBlockMembersCB "HSPBlockMembersCB"
	 */
	public static void blockMembers(final List<Long> memberNos, final HSPBlockMembersCB callback) {
		Log.i(TAG, "blockMembers(memberNos=" + memberNos + ")");

		// Same gate as followMembers, with the same 4109 result, reported through onMembersBlock.
		if (!HSPServiceDomain.HSPServiceDomainPermission.editSocial()) {
			if (callback != null) {
				UiThreadUtil.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						String sMessage = "Unsupported service domain : " + HSPServiceDomain
								.getServiceDomain();
						callback.onMembersBlock(null, HSPResult.getResult
								("SERVICEDOMAIN", 4109, sMessage));
					}
				});
			}
			return;
		}

        // Mirrors the followMembers handler step for step, with BLOCK in place of FOLLOW for the
        // detailed-profile update, the social cache insert, the listener set and the BIP report.
        HSPUiResHandler handler = new HSPUiResHandler() {
            @Override
            public void onReceive(Object obj, HSPResult result, byte[] payload) {
                if (result.isSuccess()) {
                    AnsAddInRelationList ans = new AnsAddInRelationList();
                    MashupMessageUtil.load(ans, payload);

                    if (ans.header.status == 0) {
                        boolean bUseCacheData = HSPCacheManager.useCacheData(System.currentTimeMillis());

                        HSPSocialCache SocialCacheDb = HSPSocialCache.getInstance(ResourceUtil.getContext());
                        HSPProfileCache ProfileCacheDb = HSPProfileCache.getInstance(ResourceUtil.getContext());
                        List<Long> resultMemberNos = new ArrayList<Long>();

                        HSPProfile profile = null;
                        for (Profile p : ans.profileList) {
                            profile = new HSPProfile();
                            profile.mMemberNo = p.memberNo;
                            profile.mIsOnline = false;
                            profile.mIsValid = !"D".equals(p.validCode);
                            profile.mNickname = p.nickname;
                            profile.mExposeOnline = p.exposeOnline;
                            profile.mLastLoginDate = CalendarUtil.convertString14ToDate(p.lastLoginTime);
                            profile.mRecentPlayedGameNo = p.recentlyPlayedGameNo;
                            profile.mReserved = p.reserved;

                            if(bUseCacheData){
                                ProfileCacheDb.insert(profile);

                                HSPDetailedProfileCache DetailedProfileCacheDb = HSPDetailedProfileCache.getInstance(ResourceUtil.getContext());
                                // Failure to mark the cached detailed profile as blocked is only
                                // logged and does not remove the member from the result.
                                if(false == DetailedProfileCacheDb.update(p.memberNo, HSPDetailedProfile.HSPRelationType.HSP_RELATIONTYPE_BLOCK)){
                                    Log.i(TAG, "HSPDetailedProfileCache RelationType Update Fail !!" + p.memberNo + ":" + HSPDetailedProfile.HSPRelationType.HSP_RELATIONTYPE_BLOCK);
                                }
                            }

                            resultMemberNos.add(profile.mMemberNo);
                        }
                        // As with follows, a successful insert replaces the server list with the
                        // profile-cache lookup of the requested numbers.
                        if(bUseCacheData && (ans.profileList.size() > 0)) {
                            boolean bResult = SocialCacheDb.insert(resultMemberNos, HSPDetailedProfile.HSPRelationType.HSP_RELATIONTYPE_BLOCK);
                            if(true == bResult) {
                                resultMemberNos.clear();
                                resultMemberNos.addAll(ProfileCacheDb.selectMemberNos(memberNos));
                            }
                        }

                        if (callback != null) {
                            callback.onMembersBlock(resultMemberNos, result);
                        }

                        // Dispatches to the add-blocking listeners on a copy of the set, under the
                        // set's lock, catching each listener's exception.
                        synchronized (sAddBlockingListenerSet) {
                            Set<HSPAddBlockingListener> listeners = new LinkedHashSet<HSPAddBlockingListener>();
                            listeners.addAll(sAddBlockingListenerSet);

                            for (HSPAddBlockingListener listener : listeners) {
                                try {
                                    listener.onBlockingAdd(resultMemberNos);
                                } catch (Exception e) {
                                    Log.e(TAG, e.toString(), e);
                                }
                            }
                        }
                        // The block addition is reported to BIP with reg_bloc_tp "B" and the final
                        // list size.
                        sendBipForChangingRelation(resultMemberNos.size(), HSPDetailedProfile.HSPRelationType.HSP_RELATIONTYPE_BLOCK);
                    } else {
                        if (callback != null) {
                            callback.onMembersBlock(null, HSPResult.getResult("MASHUP", ans.header.status));
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onMembersBlock(null, result);
                    }
                }
            }
        };

		// Uses the same add request type as following; only the relation type value differs.
		ReqAddInRelationList req = new ReqAddInRelationList();
		MashupMessageUtil.makeHeader(req.header);
		req.memberNo = HSPCore.getInstance().getMemberNo();
		req.relationType = HSPDetailedProfile.HSPRelationType.HSP_RELATIONTYPE_BLOCK.getValue();
		req.memberNoList.addAll(memberNos);
		MashupMessageUtil.request(req, handler);
	}
	
	/**
	 * 멤버를 팔로우에서 삭제합니다.
	 * 선택한 멤버를 현재 로그인된 멤버의 팔로잉에서 삭제 합니다.
	 * 
	 * @param memberNos  팔로우에서 삭제할 대상 멤버들의 회원번호 목록
	 * @param callback  \ref HSPUnfollowMembersCB "HSPUnfollowMembersCB"
	 */
	public static void unfollowMembers(final List<Long> memberNos, final HSPUnfollowMembersCB callback) {
		Log.i(TAG, "unfollowMembers(memberNos=" + memberNos + ")");

		// Unfollowing is refused without social edit permission, and the refusal reaches the
		// callback on the UI thread.
		if (!HSPServiceDomain.HSPServiceDomainPermission.editSocial()) {
			if (callback != null) {
				UiThreadUtil.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						String sMessage = "Unsupported service domain : " + HSPServiceDomain
								.getServiceDomain();
						callback.onMembersUnfollow(HSPResult.getResult
								("SERVICEDOMAIN", 4109, sMessage));
					}
				});
			}
			return;
		}

		HSPUiResHandler handler = new HSPUiResHandler() {
			@Override
			public void onReceive(Object obj, HSPResult result, byte[] payload) {
				if (result.isSuccess()) {
					AnsDeleteInRelationList ans = new AnsDeleteInRelationList();
					MashupMessageUtil.load(ans, payload);
					
					// On success the callback runs before the caches change, unlike followMembers,
					// where the caches are written first. Code that reads the social cache inside
					// the callback still sees the removed members.
					if (ans.header.status == 0) {
						HSPSocialCache SocialCacheDb = HSPSocialCache.getInstance(ResourceUtil.getContext());

						if (callback != null) {
							callback.onMembersUnfollow(result);
						}

						// Only the header of the answer is read, so the cache removal uses the
						// requested memberNos. Each of those members' cached detailed profiles is
						// reset to relation NONE, and a failed reset is only logged.
						if(HSPCacheManager.useCacheData(System.currentTimeMillis())){
							SocialCacheDb.delete(memberNos, HSPDetailedProfile.HSPRelationType.HSP_RELATIONTYPE_FOLLOW);

							for(long member : memberNos){
								HSPDetailedProfileCache DetailedProfileCacheDb = HSPDetailedProfileCache.getInstance(ResourceUtil.getContext());
								if(false == DetailedProfileCacheDb.update(member, HSPDetailedProfile.HSPRelationType.HSP_RELATIONTYPE_NONE)){
									Log.i(TAG, "HSPDetailedProfileCache RelationType Update Fail !!" + member + ":" + HSPDetailedProfile.HSPRelationType.HSP_RELATIONTYPE_NONE);
								}
							}
						}

						// Remove-following listeners receive the caller's own list, not a copy. No
						// BIP report is sent for removals.
						synchronized (sRemoveFollowingListenerSet) {
							Set<HSPRemoveFollowingListener> listeners = new LinkedHashSet<HSPRemoveFollowingListener>();
							listeners.addAll(sRemoveFollowingListenerSet);
							
							for (HSPRemoveFollowingListener listener : listeners) {
								try {
									listener.onFollowingRemove(memberNos);
								} catch (Exception e) {
									Log.e(TAG, e.toString(), e);
								}
							}
						}
					} else {
						if (callback != null) {
							callback.onMembersUnfollow(HSPResult.getResult("MASHUP", ans.header.status));
						}
					}
				} else {
					if (callback != null) {
						callback.onMembersUnfollow(result);
					}
				}
			}
		};

		// The delete request carries the owner, FOLLOW's value and the numbers to remove.
		ReqDeleteInRelationList req = new ReqDeleteInRelationList();
		MashupMessageUtil.makeHeader(req.header);
		req.memberNo = HSPCore.getInstance().getMemberNo();
		req.relationType = HSPDetailedProfile.HSPRelationType.HSP_RELATIONTYPE_FOLLOW.getValue();
		req.memberNoList.addAll(memberNos);
		MashupMessageUtil.request(req, handler);
	}
	


    /**
     * 멤버를 블럭에서 삭제합니다.
     * 선택한 멤버를 현재 로그인된 멤버의 블럭에서 삭제 합니다.
     *
     * @param memberNos  블럭에서 삭제할 대상 멤버들의 회원번호 목록
     * @param callback  \ref HSPUnblockMembersCB "HSPUnblockMembersCB"
     */
    public static void unblockMembers(final List<Long> memberNos, final HSPUnblockMembersCB callback) {
        Log.i(TAG, "unblockMembers(memberNos=" + memberNos + ")");

        // Unblocking shares the permission gate and the 4109 refusal used by the other relation
        // edits.
        if (!HSPServiceDomain.HSPServiceDomainPermission.editSocial()) {
            if (callback != null) {
                UiThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String sMessage = "Unsupported service domain : " + HSPServiceDomain
                                .getServiceDomain();
                        callback.onMembersUnblock(HSPResult.getResult
                                ("SERVICEDOMAIN", 4109, sMessage));
                    }
                });
            }
            return;
        }

        HSPUiResHandler handler = new HSPUiResHandler() {
            @Override
            public void onReceive(Object obj, HSPResult result, byte[] payload) {
                if (result.isSuccess()) {
                    AnsDeleteInRelationList ans = new AnsDeleteInRelationList();
                    MashupMessageUtil.load(ans, payload);

                    // The order of steps matches unfollowMembers: callback first, then cache
                    // removal and relation reset, then listeners.
                    if (ans.header.status == 0) {

                        if (callback != null) {
                            callback.onMembersUnblock(result);
                        }

                        // The cache work runs only when caching is enabled at answer time,
                        // deleting the requested numbers from the BLOCK relation and resetting
                        // each cached detailed profile to NONE.
                        if(HSPCacheManager.useCacheData(System.currentTimeMillis())){
                            HSPSocialCache SocialCacheDb = HSPSocialCache.getInstance(ResourceUtil.getContext());
                            SocialCacheDb.delete(memberNos, HSPDetailedProfile.HSPRelationType.HSP_RELATIONTYPE_BLOCK);

                            for(long member : memberNos){
                                HSPDetailedProfileCache DetailedProfileCacheDb = HSPDetailedProfileCache.getInstance(ResourceUtil.getContext());
                                if(false == DetailedProfileCacheDb.update(member, HSPDetailedProfile.HSPRelationType.HSP_RELATIONTYPE_NONE)){
                                    Log.i(TAG, "HSPDetailedProfileCache RelationType Update Fail !!" + member + ":" + HSPDetailedProfile.HSPRelationType.HSP_RELATIONTYPE_NONE);
                                }
                            }
                        }

                        // Remove-blocking listeners are called on a copy of their set, under its
                        // lock, with the caller's memberNos.
                        synchronized (sRemoveBlockingListenerSet) {
                            Set<HSPRemoveBlockingListener> listeners = new LinkedHashSet<HSPRemoveBlockingListener>();
                            listeners.addAll(sRemoveBlockingListenerSet);

                            for (HSPRemoveBlockingListener listener : listeners) {
                                try {
                                    listener.onBlockingRemove(memberNos);
                                } catch (Exception e) {
                                    Log.e(TAG, e.toString(), e);
                                }
                            }
                        }
                    } else {
                        if (callback != null) {
                            callback.onMembersUnblock(HSPResult.getResult("MASHUP", ans.header.status));
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onMembersUnblock(result);
                    }
                }
            }
        };

        // Uses the same delete request type as unfollowing, with BLOCK's value as the relation.
        ReqDeleteInRelationList req = new ReqDeleteInRelationList();
        MashupMessageUtil.makeHeader(req.header);
        req.memberNo = HSPCore.getInstance().getMemberNo();
        req.relationType = HSPDetailedProfile.HSPRelationType.HSP_RELATIONTYPE_BLOCK.getValue();
        req.memberNoList.addAll(memberNos);
        MashupMessageUtil.request(req, handler);
    }

    	
	/**
	 * 팔로우 등록된 멤버의 수를 조회합니다.
	 * @param callback  \ref HSPQueryFollowingMemberCountCB "HSPQueryFollowingMemberCountCB"
	 */
	public static void queryFollowingMemberCount(final HSPQueryFollowingMemberCountCB callback) {
		Log.i(TAG, "queryFollowingMemberCount()");

		// The cached list is read without checking HSPCacheManager. Any non-null list, even an
		// empty one, is answered with its size right away on the calling thread, not posted to the
		// UI thread. A null list means the relation is not cached and the server is asked.
		List<Long> followings = HSPSocialCache.getInstance(ResourceUtil.getContext()).selectList(HSPCore.getInstance().getMemberNo(), HSPDetailedProfile.HSPRelationType.HSP_RELATIONTYPE_FOLLOW);

		if(null != followings){
			Log.i(TAG, "All DB cache!!");
			if (callback != null) {
				callback.onMemberCountReceive(followings.size(), HSPResult.getSuccessResult("HSPSERVICE"));
			}
		}else{
			// The server path returns the count from the answer on success and 0 with the failing
			// result otherwise.
			HSPUiResHandler handler = new HSPUiResHandler() {
				@Override
				public void onReceive(Object obj, HSPResult result, byte[] payload) {
					if (result.isSuccess()) {
						AnsGetRelationCount ans = new AnsGetRelationCount();
						MashupMessageUtil.load(ans, payload);

						if (ans.header.status == 0) {
							if (callback != null) {
								callback.onMemberCountReceive(ans.count, result);
							}
						} else {
							if (callback != null) {
								callback.onMemberCountReceive(0, HSPResult.getResult("MASHUP", ans.header.status));
							}
						}
					} else {
						if (callback != null) {
							callback.onMemberCountReceive(0, result);
						}
					}
				}
			};

			// The count request needs only the owner and the relation type; no paging fields are
			// set.
			ReqGetRelationCount req = new ReqGetRelationCount();
			MashupMessageUtil.makeHeader(req.header);
			req.memberNo = HSPCore.getInstance().getMemberNo();
			req.relationType = HSPDetailedProfile.HSPRelationType.HSP_RELATIONTYPE_FOLLOW.getValue();
			MashupMessageUtil.request(req, handler);
		}
	}
	
	/**
	 * 블럭된 멤버의 수를 조회합니다.
	 * @param callback  \ref HSPQueryBlockingMemberCountCB "HSPQueryBlockingMemberCountCB"
	 */
	public static void queryBlockingMemberCount(final HSPQueryBlockingMemberCountCB callback) {
		Log.i(TAG, "queryBlockingMemberCount()");

        // A cache hit answers with the list size directly.
        List<Long> blockings = HSPSocialCache.getInstance(ResourceUtil.getContext()).selectList(HSPCore.getInstance().getMemberNo(), HSPDetailedProfile.HSPRelationType.HSP_RELATIONTYPE_BLOCK);

        // A non-null cached list, even an empty one, is answered on the calling thread with its
        // size; only a null list falls through to the server.
        if(null != blockings){
            Log.i(TAG, "All DB cache!!");
            if (callback != null) {
                callback.onMemberCountReceive(blockings.size(), HSPResult.getSuccessResult("HSPSERVICE"));
            }
        }else{
            // Same server fallback as the following count: the answer's count on success, 0 with
            // the failing result on either kind of failure.
            HSPUiResHandler handler = new HSPUiResHandler() {
                @Override
                public void onReceive(Object obj, HSPResult result, byte[] payload) {
                    if (result.isSuccess()) {
                        AnsGetRelationCount ans = new AnsGetRelationCount();
                        MashupMessageUtil.load(ans, payload);

                        if (ans.header.status == 0) {
                            if (callback != null) {
                                callback.onMemberCountReceive(ans.count, result);
                            }
                        } else {
                            if (callback != null) {
                                callback.onMemberCountReceive(0, HSPResult.getResult("MASHUP", ans.header.status));
                            }
                        }
                    } else {
                        if (callback != null) {
                            callback.onMemberCountReceive(0, result);
                        }
                    }
                }
            };

            ReqGetRelationCount req = new ReqGetRelationCount();
            MashupMessageUtil.makeHeader(req.header);
            req.memberNo = HSPCore.getInstance().getMemberNo();
            req.relationType = HSPDetailedProfile.HSPRelationType.HSP_RELATIONTYPE_BLOCK.getValue();
            MashupMessageUtil.request(req, handler);
        }
	}
	
	/**
	 * 팔로우된 멤버의 회원번호 리스트를 조회합니다.
	 * @param index  멤버 배열의 시작 index
	 * @param count  멤버 배열의 개수
	 * @param callback  \ref HSPQueryFollowingMembersCB "HSPQueryFollowingMembersCB"
	 */
	public static void queryFollowingMembers(final int index, final int count,
			final HSPQueryFollowingMembersCB callback) {
		Log.i(TAG, "queryFollowingMembers(index=" + index + ",count=" + count + ")");

		// There are three paths. With caching enabled and the list cached, the page is cut from
		// the cache. With caching enabled but nothing cached, the first 500 relations are fetched,
		// stored, then paged from the cache. With caching disabled, index and count go straight to
		// the server.
		final boolean bUseCacheData = HSPCacheManager.useCacheData(System.currentTimeMillis());
		final HSPSocialCache SocialCacheDb = HSPSocialCache.getInstance(ResourceUtil.getContext());
		final HSPUiResHandler handler = new HSPUiResHandler() {

			@Override
			public void onReceive(Object obj, HSPResult result, byte[] payload) {
				if (result.isSuccess()) {
					AnsGetRelationList ans = new AnsGetRelationList();
					MashupMessageUtil.load(ans, payload);

					if (ans.header.status == 0) {
						List<Long> followings = new ArrayList<Long>();

						for (Profile p : ans.profileList) {
							followings.add(p.memberNo);
						}
						// When the answer holds entries and the insert succeeds, the reply becomes
						// the cache's page for index and count. Otherwise the caller receives the
						// server's list as received.
						if(bUseCacheData && (ans.profileList.size() > 0)){
							boolean bResult = SocialCacheDb.insert(followings, HSPDetailedProfile.HSPRelationType.HSP_RELATIONTYPE_FOLLOW);
							if(true == bResult){
								followings.clear();
								followings.addAll(SocialCacheDb.selectList(index, count, HSPDetailedProfile.HSPRelationType.HSP_RELATIONTYPE_FOLLOW));
							}
						}

						if (callback != null) {
							callback.onMembersReceive(followings, result);
						}
					} else {
						if (callback != null) {
							callback.onMembersReceive(null, HSPResult.getResult("MASHUP", ans.header.status));
						}
					}
				} else {
					if (callback != null) {
						callback.onMembersReceive(null, result);
					}
				}
			}
		};
		
		if(bUseCacheData){
			final List<Long> resultMembers = new ArrayList<Long>();

			List<Long> followings = SocialCacheDb.selectList(HSPCore.getInstance().getMemberNo(), HSPDetailedProfile.HSPRelationType.HSP_RELATIONTYPE_FOLLOW);
			if(null != followings){
				// Paging is done on the full cached list. Both ends are clamped to the list size,
				// e.g. index 10 and count 20 on 25 cached members gives subList(10, 25), and an
				// index past the size gives an empty page.
				resultMembers.addAll(followings.subList(
						Math.min(index, followings.size()),
						index + count > followings.size() ? followings.size() : index + count));
				// The cached answer is posted to the UI thread so callers see the same thread as
				// the server path.
				if (null != callback) {
					UiThreadUtil.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							callback.onMembersReceive(resultMembers, HSPResult.getSuccessResult("HSPSERVICE"));
						}
					});
				}
			}else{
				ReqGetRelationList req = new ReqGetRelationList();
				MashupMessageUtil.makeHeader(req.header);
				req.memberNo = HSPCore.getInstance().getMemberNo();
				req.relationType = HSPDetailedProfile.HSPRelationType.HSP_RELATIONTYPE_FOLLOW.getValue();
				// On a cache miss the request asks for offset 0 and count 500, not the caller's
				// page, because the handler fills the cache and then pages from it.
				req.offset = 0;
				req.count = 500;
				MashupMessageUtil.request(req, handler);
			}
		}else{
			ReqGetRelationList req = new ReqGetRelationList();
			MashupMessageUtil.makeHeader(req.header);
			req.memberNo = HSPCore.getInstance().getMemberNo();
			req.relationType = HSPDetailedProfile.HSPRelationType.HSP_RELATIONTYPE_FOLLOW.getValue();
			// With caching off, the server does the paging, using the caller's index as offset.
			req.offset = index;
			req.count = count;
			MashupMessageUtil.request(req, handler);
		}
	}

	/**
	 * 블럭된 멤버의 회원번호 리스트를 조회합니다.
	 * @param index  멤버 배열의 시작 index
	 * @param count  멤버 배열의 개수
	 * @param callback  \ref HSPQueryBlockingMembersCB "HSPQueryBlockingMembersCB"
	 */
	public static void queryBlockingMembers(final int index, final int count,
			final HSPQueryBlockingMembersCB callback) {
		Log.i(TAG, "queryBlockingMembers(index=" + index + ",count=" + count + ")");

        // Same three paths as queryFollowingMembers, applied to the BLOCK relation.
        final boolean bUseCacheData = HSPCacheManager.useCacheData(System.currentTimeMillis());
        final HSPSocialCache SocialCacheDb = HSPSocialCache.getInstance(ResourceUtil.getContext());
        final HSPUiResHandler handler = new HSPUiResHandler() {

            @Override
            public void onReceive(Object obj, HSPResult result, byte[] payload) {
                if (result.isSuccess()) {
                    AnsGetRelationList ans = new AnsGetRelationList();
                    MashupMessageUtil.load(ans, payload);

                    // The list is created before the status check but is only passed on when the
                    // status is 0; failures pass null.
                    List<Long> blockings = new ArrayList<Long>();
                    if (ans.header.status == 0) {
                        for (Profile p : ans.profileList) {
                            blockings.add(p.memberNo);
                        }
                        // A successful cache insert swaps the server list for the cache's page at
                        // index and count; an empty answer or a failed insert keeps the server
                        // list.
                        if(bUseCacheData && (ans.profileList.size() > 0)){
                            boolean bResult = SocialCacheDb.insert(blockings, HSPDetailedProfile.HSPRelationType.HSP_RELATIONTYPE_BLOCK);
                            if(true == bResult){
                                blockings.clear();
                                blockings.addAll(SocialCacheDb.selectList(index, count, HSPDetailedProfile.HSPRelationType.HSP_RELATIONTYPE_BLOCK));
                            }
                        }
						if (callback != null) {
							callback.onMembersReceive(blockings, result);
						}
                    } else {
                        if (callback != null) {
                            callback.onMembersReceive(null, HSPResult.getResult("MASHUP", ans.header.status));
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onMembersReceive(null, result);
                    }
                }
            }
        };

        if(bUseCacheData){
            final List<Long> resultMembers = new ArrayList<Long>();

            List<Long> blockings = SocialCacheDb.selectList(HSPCore.getInstance().getMemberNo(), HSPDetailedProfile.HSPRelationType.HSP_RELATIONTYPE_BLOCK);
            if(null != blockings){
                // The slice clamps both ends to the cached size, e.g. index 0 and count 5 on 3
                // cached members gives subList(0, 3). A negative index makes subList throw.
                resultMembers.addAll(blockings.subList(
                        Math.min(index, blockings.size()),
                        index + count > blockings.size() ? blockings.size() : index + count));
                if (null != callback) {
                    UiThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onMembersReceive(resultMembers, HSPResult.getSuccessResult("HSPSERVICE"));
                        }
                    });
                }
            }else{
                // The cache-miss request fetches 500 relations from offset 0 so the cache can be
                // filled before paging.
                ReqGetRelationList req = new ReqGetRelationList();
                MashupMessageUtil.makeHeader(req.header);
                req.memberNo = HSPCore.getInstance().getMemberNo();
                req.relationType = HSPDetailedProfile.HSPRelationType.HSP_RELATIONTYPE_BLOCK.getValue();
                req.offset = 0;
                req.count = 500;
                MashupMessageUtil.request(req, handler);
            }
        }else{
            ReqGetRelationList req = new ReqGetRelationList();
            MashupMessageUtil.makeHeader(req.header);
            req.memberNo = HSPCore.getInstance().getMemberNo();
            req.relationType = HSPDetailedProfile.HSPRelationType.HSP_RELATIONTYPE_BLOCK.getValue();
            req.offset = index;
            req.count = count;
            MashupMessageUtil.request(req, handler);
        }
	}
	
	/**
	 * 이 멤버를 팔로잉하는 멤버의 회원번호 리스트를 조회합니다.
	 * @param index  멤버 배열의 시작 index
	 * @param count  멤버 배열의 개수
	 * @param callback  \ref HSPQueryFollowersCB "HSPQueryFollowersCB"
	 */
	public static void queryFollowers(int index, int count, final HSPQueryFollowersCB callback) {
		Log.i(TAG, "queryFollowers(index=" + index + ",count=" + count + ")");

		// Followers are never cached; every call goes to the server, and the member numbers come
		// back in the order of the answer's profiles.
		final HSPUiResHandler handler = new HSPUiResHandler() {

			@Override
			public void onReceive(Object obj, HSPResult result, byte[] payload) {
				if (result.isSuccess()) {
					AnsGetFollowerList ans = new AnsGetFollowerList();
					MashupMessageUtil.load(ans, payload);

					if (ans.header.status == 0) {
						List<Long> freshMemberNos = new ArrayList<Long>();
						for (Profile p : ans.profileList) {
							freshMemberNos.add(p.memberNo);
						}
						if (callback != null) {
							callback.onMembersReceive(freshMemberNos, result);
						}
					} else {
						if (callback != null) {
							callback.onMembersReceive(null, HSPResult.getResult("MASHUP", ans.header.status));
						}
					}
				} else {
					if (callback != null) {
						callback.onMembersReceive(null, result);
					}
				}
			}
		};

		// Paging is done by the server, using index as offset and count as page size.
		ReqGetFollowerList req = new ReqGetFollowerList();
		MashupMessageUtil.makeHeader(req.header);
		req.memberNo = HSPCore.getInstance().getMemberNo();
		req.offset = index;
		req.count = count;
		MashupMessageUtil.request(req, handler);
	}
	
	/**
	 * 추천할 만한 멤버 리스트를 조회합니다.
	 * @param gameNo  지정된 게임의 게임번호
	 * @param index  멤버 배열의 시작 index
	 * @param count  멤버 배열의 개수
	 * @param callback  \ref HSPQueryMembersRecommendedCB "HSPQueryMembersRecommendedCB"
	 */
	public static void queryMembersRecommended(int gameNo, int index, int count, final HSPQueryMembersRecommendedCB callback) {
		Log.i(TAG, "queryMembersRecommended(gameNo=" + gameNo + ",index=" + index + ",count=" + count + ")");

		// Suggestions come only from the server; the handler keeps the member numbers from the
		// returned profiles and drops the other profile fields.
		final HSPUiResHandler handler = new HSPUiResHandler() {

			@Override
			public void onReceive(Object obj, HSPResult result, byte[] payload) {
				if (result.isSuccess()) {
					AnsGetSuggestedWhiteList ans = new AnsGetSuggestedWhiteList();
					MashupMessageUtil.load(ans, payload);

					if (ans.header.status == 0) {
						List<Long> recommendedMemberNos = new ArrayList<Long>();
						for (Profile p : ans.profileList) {
							recommendedMemberNos.add(p.memberNo);
						}
						if (callback != null) {
							callback.onMembersReceive(recommendedMemberNos, result);
						}
					} else {
						if (callback != null) {
							callback.onMembersReceive(null, HSPResult.getResult("MASHUP", ans.header.status));
						}
					}
				} else {
					if (callback != null) {
						callback.onMembersReceive(null, result);
					}
				}
			}
		};

        // The game number is sent alongside the requesting member and the page bounds.
        ReqGetSuggestedWhiteList req = new ReqGetSuggestedWhiteList();
        MashupMessageUtil.makeHeader(req.header);
        req.memberNo = HSPCore.getInstance().getMemberNo();
        req.gameNo = gameNo;
        req.offset = index;
        req.count = count;
        MashupMessageUtil.request(req, handler);
	}
	
	/**
	 * 닉네임 검색 결과에 대한 멤버 리스트를 조회합니다.
	 * @param nickname  검색할 닉네임
	 * @param index  멤버 배열의 시작 index
	 * @param count  멤버 배열의 개수
	 * @param callback  \ref HSPQueryMembersWithNicknameCB "HSPQueryMembersWithNicknameCB"
	 */
	public static void queryMembersWithNickname(final String nickname, final int index, final int count, final HSPQueryMembersWithNicknameCB callback) {
		Log.i(TAG, "queryMembersWithNickname(nickname=" + nickname + ",index=" + index + ",count=" + count+ ")");

		// Nickname matching is done by the server; the handler returns only the member numbers of
		// the matched profiles, in server order.
		final HSPUiResHandler handler = new HSPUiResHandler() {

			@Override
			public void onReceive(Object obj, HSPResult result, byte[] payload) {
				if (result.isSuccess()) {
					AnsSearchNickname ans = new AnsSearchNickname();
					MashupMessageUtil.load(ans, payload);

					if (ans.header.status == 0) {
						List<Long> memberNos = new ArrayList<Long>();
						for (Profile p : ans.profileList) {
							memberNos.add(p.memberNo);
						}

						if (callback != null) {
							callback.onMembersReceive(memberNos, result);
						}
					} else {
						if (callback != null) {
							callback.onMembersReceive(null, HSPResult.getResult("MASHUP", ans.header.status));
						}
					}
				} else {
					if (callback != null) {
						callback.onMembersReceive(null, result);
					}
				}
			}
		};

        ReqSearchNickname req = new ReqSearchNickname();
        MashupMessageUtil.makeHeader(req.header);
        req.memberNo = HSPCore.getInstance().getMemberNo();
        req.searchNickname = nickname;
        req.offset = index;
        req.count = count;
        MashupMessageUtil.request(req, handler);
	}
	
	/**
	 * 특정 게임을 플레이한 멤버 리스트를 조회합니다.
	 * @param gameNo  게임번호
	 * @param index  멤버 배열의 시작 index
	 * @param count  멤버 배열의 개수
	 * @param callback  \ref HSPQueryMembersPlayedGameCB "HSPQueryMembersPlayedGameCB"
	 */
	public static void queryMembersPlayedGame(int gameNo, int index, int count,
			final HSPQueryMembersPlayedGameCB callback) {
		Log.i(TAG, "queryMembersPlayedGame(gameNo=" + gameNo + ",index=" + index + ",count=" + count + ")");

		// Same answer handling as the other list queries: member numbers on status 0, a MASHUP
		// result on a nonzero status, and the transport result on failure, each failure with null.
		final HSPUiResHandler handler = new HSPUiResHandler() {

			@Override
			public void onReceive(Object obj, HSPResult result, byte[] payload) {
				if (result.isSuccess()) {
					AnsGetGameUserList ans = new AnsGetGameUserList();
					MashupMessageUtil.load(ans, payload);

					if (ans.header.status == 0) {
						List<Long> memberNos = new ArrayList<Long>();
						for (Profile p : ans.profileList) {
							memberNos.add(p.memberNo);
						}
						if (callback != null) {
							callback.onMembersReceive(memberNos, result);
						}
					} else {
						if (callback != null) {
							callback.onMembersReceive(null, HSPResult.getResult("MASHUP", ans.header.status));
						}
					}
				} else {
					if (callback != null) {
						callback.onMembersReceive(null, result);
					}
				}
			}
		};

        ReqGetGameUserList req = new ReqGetGameUserList();
        MashupMessageUtil.makeHeader(req.header);
        // This request names the caller through requesterMemberNo rather than memberNo.
        req.requesterMemberNo = HSPCore.getInstance().getMemberNo();
        req.gameNo = gameNo;
        req.offset = index;
        req.count = count;
        MashupMessageUtil.request(req, handler);
	}
	
	/**
	 * 이 멤버가 팔로잉 대상으로 지정한 멤버중에
	 * 지정된 게임을 실행한 멤버들의 회원번호 리스트 조회합니다.
	 * @param gameNo  지정된 게임의 게임번호
	 * @param index  멤버 배열의 시작 index
	 * @param count  멤버 배열의 개수
	 * @param callback  \ref HSPQueryFollowingMembersPlayedGameCB "HSPQueryFollowingMembersPlayedGameCB"
	 */
	public static void queryFollowingMembersPlayedGame(int gameNo, int index, int count,
			final HSPQueryFollowingMembersPlayedGameCB callback) {
		Log.i(TAG, "queryFollowingMembersPlayedGame(gameNo=" + gameNo + ",index=" + index + ",count=" + count + ")");

		// The answer lists followed members who played the given game; only their member numbers
		// are passed on.
		final HSPUiResHandler handler = new HSPUiResHandler() {

			@Override
			public void onReceive(Object obj, HSPResult result, byte[] payload) {
				if (result.isSuccess()) {						
					AnsGetWhiteListInGame ans = new AnsGetWhiteListInGame();
					MashupMessageUtil.load(ans, payload);

					if (ans.header.status == 0) {
						List<Long> memberNos = new ArrayList<Long>();
						for (Profile p : ans.profileList) {
							memberNos.add(p.memberNo);
						}
						if (callback != null) {
							callback.onMembersReceive(memberNos, result);
						}
					} else {
						if (callback != null) {
							callback.onMembersReceive(null, HSPResult.getResult("MASHUP", ans.header.status));
						}
					}
				} else {
					if (callback != null) {
						callback.onMembersReceive(null, result);
					}
				}
			}
		};

        ReqGetWhiteListInGame req = new ReqGetWhiteListInGame();
        MashupMessageUtil.makeHeader(req.header);
        req.memberNo = HSPCore.getInstance().getMemberNo();
        req.gameNo = gameNo;
        req.offset = index;
        req.count = count;
        MashupMessageUtil.request(req, handler);
	}
	
	/**
	 * 팔로잉 대상으로 지정된 멤버들의 회원번호와 ID를 조회합니다.
	 * @param idpCode ID를 조회할 대상 IDP 구분
	 * @param index  멤버 배열의 시작 index
	 * @param count  멤버 배열의 개수
	 * @param callback  \ref HSPQueryFollowingMemberIDsCB "HSPQueryFollowingMemberIDsCB"
	 */
	public static void queryFollowingMemberIDs(HSPDetailedProfile.HSPIDPCode idpCode, int index,
			int count, final HSPQueryFollowingMemberIDsCB callback) {
		// idpCode must not be null, since its name is read here for logging and again for the
		// request.
		Log.i(TAG, "queryFollowingMemberIDs(idpCode=" + idpCode.getName() + ",index=" + index + ",count=" + count + ")");

        final HSPUiResHandler handler = new HSPUiResHandler() {

            @Override
            public void onReceive(Object obj, HSPResult result, byte[] payload) {
                if (result.isSuccess()) {
                    AnsGetIdpIdOnWhiteList ans = new AnsGetIdpIdOnWhiteList();
                    MashupMessageUtil.load(ans, payload);

                    if (ans.header.status == 0) {
                        List<Long> freshMemberNos = new ArrayList<Long>();
                        for (Profile p : ans.profileList) {
                            freshMemberNos.add(p.memberNo);
                        }

                        // Ids that StringUtil.isEmpty reports as empty become null entries rather
                        // than being dropped, so the id list keeps one entry per id in the answer.
                        List<String> freshIdpIds = new ArrayList<String>();
                        for (String fresh : ans.idpIdList) {
                            if (StringUtil.isEmpty(fresh)) {
                                freshIdpIds.add(null);
                            } else {
                                freshIdpIds.add(fresh);
                            }
                        }

                        if (callback != null) {
                            callback.onMemberIDsReceive(freshMemberNos, freshIdpIds, result);
                        }
                    } else {
                        if (callback != null) {
                            callback.onMemberIDsReceive(null, null, HSPResult.getResult("MASHUP", ans.header.status));
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onMemberIDsReceive(null, null, result);
                    }
                }
            }
        };

        ReqGetIdpIdOnWhiteList req = new ReqGetIdpIdOnWhiteList();
        MashupMessageUtil.makeHeader(req.header);
        req.memberNo = HSPCore.getInstance().getMemberNo();
        // The provider is sent by name, as given by getName.
        req.idpCode = idpCode.getName();
        req.offset = index;
        req.count = count;
        MashupMessageUtil.request(req, handler);
	}

	/**
	 * 핸드폰의 전화번호 목록으로 팔로우 가능한 멤버를 조회해서 조회된 멤버 목록을 보여줍니다
	 * @param myPhoneNo  조회할 폰번호 목록
	 * @param memberNos  폰번호를 조회할 멤버들의 회원번호 목록
	 * @param callback  \ref HSPQueryMembersWithPhoneNoCB "HSPQueryMembersWithPhoneNoCB"
	 */
	public static void queryMembersWithPhoneNo(final List<String> myPhoneNo, final List<Long> memberNos, final HSPQueryMembersWithPhoneNoCB callback) {
		Log.i(TAG, "queryMembersWithPhoneNo(phoneNos=" + myPhoneNo + ",memberNos=" + memberNos + ")");

		final HSPUiResHandler handler = new HSPUiResHandler() {
			@Override
			public void onReceive(Object obj, HSPResult result, byte[] payload) {
				if (result.isSuccess()) {
					AnsGetMemberPhoneNoList ans = new AnsGetMemberPhoneNoList();
					MashupMessageUtil.load(ans, payload);

					if (ans.header.status == 0) {
						// Each requested number is masked and unmasked again, and that form is
						// mapped to the caller's original string, so numbers the server returns
						// masked can be matched after unmasking. If two requested strings reach
						// the same form, the later one wins.
						Map<String, String> requestToUser = new HashMap<String, String>();
						for (String requestPhoneNo : myPhoneNo) {
							int maskedPhoneNo = EncryptUtil.maskPhoneNumber(requestPhoneNo);
							String unmaskedPhoneNo = EncryptUtil.unmaskPhoneNumber(maskedPhoneNo);
							requestToUser.put(unmaskedPhoneNo, requestPhoneNo);
						}

						Map<String, Long> memberNoToPhoneNo = new HashMap<String, Long>();
						String retMemberMaskingPhoneNo;
						String retMemberPhoneNo;
						String fromUser;
						// For each returned member, an empty or "0" masked value means no number.
						// Anything else is parsed as an int and unmasked. A member whose number
						// matches no requested phone number is left out, so the result maps each
						// caller string to at most one member number.
						for (long memberNo : ans.memberNoList) {
							retMemberMaskingPhoneNo = ans.phoneNoMap.get(memberNo);

							if (StringUtil.isEmpty(retMemberMaskingPhoneNo) || (retMemberMaskingPhoneNo.compareTo("0") == 0)) {
								retMemberPhoneNo = null;
							} else {
								retMemberPhoneNo = EncryptUtil.unmaskPhoneNumber(Integer.parseInt(retMemberMaskingPhoneNo));
							}

							if (retMemberPhoneNo != null) {
								fromUser = requestToUser.get(retMemberPhoneNo);

								if (fromUser != null) {
									memberNoToPhoneNo.put(fromUser, memberNo);
								}
							}
						}

						if (callback != null) {
							callback.onMembersReceive(memberNoToPhoneNo, result);
						}
					} else {
						if (callback != null) {
							callback.onMembersReceive(null, HSPResult.getResult("MASHUP", ans.header.status));
						}
					}
				} else {
					if (callback != null) {
						callback.onMembersReceive(null, result);
					}
				}
			}
		};

        // Only the member numbers are sent; the phone number list stays local and is used just for
        // matching. No owner member number is set on this request.
        ReqGetMemberPhoneNoList req = new ReqGetMemberPhoneNoList();
        MashupMessageUtil.makeHeader(req.header);

        req.memberNoList.addAll(memberNos);
        MashupMessageUtil.request(req, handler);
	}
	
	/**
	 * SMS 로 앱을 추천합니다.
	 * @param senderPhoneNo  발신자의 폰번호
	 * @param receiverPhoneNo  수신자의 폰번호
	 * @param receiverName  수신자의 이름
	 * @param callback  \ref HSPSendRecommendingSMSCB "HSPSendRecommendingSMSCB"
	 */
	public static void sendRecommendingSMS(String senderPhoneNo, String receiverPhoneNo, String receiverName, final HSPSendRecommendingSMSCB callback) {
		Log.i(TAG, "sendRecommendingSMS(senderPhoneNo=" + senderPhoneNo + ",receiverPhoneNo=" + receiverPhoneNo + ",receiverName=" + receiverName + ")");

		// Sending an SMS counts as a social edit and is refused outside permitted service domains.
		if (!HSPServiceDomain.HSPServiceDomainPermission.editSocial()) {
			if (callback != null) {
				UiThreadUtil.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						String sMessage = "Unsupported service domain : " + HSPServiceDomain
								.getServiceDomain();
						callback.onSMSSend(HSPResult.getResult
								("SERVICEDOMAIN", 4109, sMessage));
					}
				});
			}
			return;
		}

		final HSPUiResHandler handler = new HSPUiResHandler() {
			@Override
			public void onReceive(Object obj, HSPResult result, byte[] payload) {
				if (result.isSuccess()) {
					AnsSendRecommendSms ans = new AnsSendRecommendSms();
					MashupMessageUtil.load(ans, payload);

					if (ans.header.status == 0) {
						if (callback != null) {
							callback.onSMSSend(result);
						}
					} else {
						if (callback != null) {
							callback.onSMSSend(HSPResult.getResult("MASHUP", ans.header.status));
						}
					}
				} else {
					if (callback != null) {
						callback.onSMSSend(result);
					}
				}
			}
		};
		
		// Phone number validation before sending request
		if (receiverPhoneNo != null) {
			// Validation runs on a local copy; the masked number sent to the server is built from
			// the original receiverPhoneNo.
			boolean bNumberCheck = true;
			String strPhoneNumber = receiverPhoneNo;
			// A leading "+82" is rewritten to "0" before the length and exchange-number checks.
			// replace rewrites every occurrence of that text, not only the prefix.
			if (strPhoneNumber.startsWith("+82")) {
				strPhoneNumber = strPhoneNumber.replace("+82", "0");
			}

			if (!PhoneNumberUtil.checkPhoneNumberLength(strPhoneNumber)) {
				bNumberCheck = false;
			} else {
				if (!PhoneNumberUtil.checkExchangeNumber(strPhoneNumber)) {
					bNumberCheck = false;
				}
			}
			if (bNumberCheck == false) {
				// A failed check sends nothing. The error result ETC 61444 is handed to the same
				// handler through HandlerDelegator, so it reaches the callback through the
				// handler's failure branch.
				HandlerDelegator.delegateEventHolder(handler, null, HSPResult.getResult(
						"ETC", 61444));
			} else {

                ReqSendRecommendSms req = new ReqSendRecommendSms();
                MashupMessageUtil.makeHeader(req.header);
                req.memberNo = HSPCore.getInstance().getMemberNo();
                req.gameNo = HSPCore.getInstance().getGameNo();
                // The sender number is masked without any checks; both numbers travel as the
                // decimal string of their masked int.
                req.senderPhoneNo = Integer.toString(EncryptUtil.maskPhoneNumber(senderPhoneNo));
                req.receiverPhoneNo = Integer.toString(EncryptUtil.maskPhoneNumber(receiverPhoneNo));
                req.receiverName = receiverName;
                MashupMessageUtil.request(req, handler);
			}
		} else {
			// A null receiver gets the same 61444 result as a malformed one, delivered the same
			// way.
			HandlerDelegator.delegateEventHolder(handler, null, HSPResult.getResult(
					"ETC", 61444));
		}
	}
	
	/**
	 * 이메일로 앱을 추천합니다.
	 * @param senderEmailAddress  발신자의 이메일 주소
	 * @param receiverEmailAddress  수신자의 이메일 주소
	 * @param callback  \ref HSPSendRecommendingEmailCB "HSPSendRecommendingEmailCB"
	 */
	public static void sendRecommendingEmail(final String senderEmailAddress, final String receiverEmailAddress, final HSPSendRecommendingEmailCB callback) {
		Log.i(TAG, "sendRecommendingEmail(senderEmail=" + senderEmailAddress + ",receiverEmail=" + receiverEmailAddress + ")");

		// Email recommendations share the social-edit permission check.
		if (!HSPServiceDomain.HSPServiceDomainPermission.editSocial()) {
			if (callback != null) {
				UiThreadUtil.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						String sMessage = "Unsupported service domain : " + HSPServiceDomain
								.getServiceDomain();
						callback.onEmailSend(HSPResult.getResult
								("SERVICEDOMAIN", 4109, sMessage));
					}
				});
			}
			return;
		}

		final HSPUiResHandler handler = new HSPUiResHandler() {
			@Override
			public void onReceive(Object obj, HSPResult result, byte[] payload) {
				if (result.isSuccess()) {
					AnsSendRecommendEmail ans = new AnsSendRecommendEmail();
					MashupMessageUtil.load(ans, payload);
					
					if (ans.header.status == 0) {
						if (callback != null) {
							callback.onEmailSend(result);
						}
					} else {
						if (callback != null) {
							callback.onEmailSend(HSPResult.getResult("MASHUP", ans.header.status));
						}
					}
				} else {
					if (callback != null) {
						callback.onEmailSend(result);
					}
				}
			}
		};

		// The addresses are sent exactly as given, with no format check. The game number comes
		// from HSPCore, and osNo is the fixed value 2.
		ReqSendRecommendEmail req = new ReqSendRecommendEmail();
		MashupMessageUtil.makeHeader(req.header);
		req.memberNo				= HSPCore.getInstance().getMemberNo();
		req.gameNo					= HSPCore.getInstance().getGameNo();
		req.osNo 					= 2;
		req.senderEmailAddress		= senderEmailAddress;
		req.receiverEmailAddress	= receiverEmailAddress;
		MashupMessageUtil.request(req, handler);
	}
	
	/**
	 * Following 등록 이벤트에 대한 리스너를 추가합니다.
	 * 
	 * @param listener  Following 등록 이벤트를 받을 \ref HSPAddFollowingListener "HSPAddFollowingListener"
	 */
	public static void addFollowingAddListener(HSPAddFollowingListener listener) {
		Log.i(TAG, "addFollowingAddListener()");
		
		// Null listeners are ignored with a warning; registering the same listener twice keeps a
		// single entry.
		if (listener == null) {
			Log.w(TAG, "listner is null");
			return;
		}
		
		// Registration takes the lock that followMembers holds during dispatch, so it waits until
		// a running dispatch ends.
		synchronized (sAddFollowingListenerSet) {
			sAddFollowingListenerSet.add(listener);
		}
	}
	
	/**
	 * Following 등록 이벤트에 대한 리스너를 제거합니다.
	 * 
	 * @param listener  Following 등록 이벤트를 받을 \ref HSPAddFollowingListener "HSPAddFollowingListener"
	 */
	public static void removeFollowingAddListener(HSPAddFollowingListener listener) {
		Log.i(TAG, "removeFollowingAddListener()");
		
		// Removing a null listener is a no-op apart from the warning.
		if (listener == null) {
			Log.w(TAG, "listner is null");
			return;
		}
		
		// Removing a listener that is not registered leaves the set unchanged.
		synchronized (sAddFollowingListenerSet) {
			sAddFollowingListenerSet.remove(listener);
		}
	}
	
	/**
	 * Following 삭제 이벤트에 대한 리스너를 추가합니다.
	 * 
	 * @param listener  Following 삭제 이벤트를 받을 \ref HSPRemoveFollowingListener "HSPRemoveFollowingListener"
	 */
	public static void addFollowingRemoveListener(HSPRemoveFollowingListener listener) {
		Log.i(TAG, "addFollowingRemoveListener");
		
		// Remove-following listeners are called by unfollowMembers after a successful delete, with
		// the removed numbers.
		if (listener == null) {
			Log.w(TAG, "listner is null");
			return;
		}
		
		// Uses the set's own lock, the same one unfollowMembers holds while dispatching.
		synchronized (sRemoveFollowingListenerSet) {
			sRemoveFollowingListenerSet.add(listener);
		}
	}
	
	/**
	 * Following 삭제 이벤트에 대한 리스너를 제거합니다.
	 * 
	 * @param listener  Following 삭제 이벤트를 받을 \ref HSPRemoveFollowingListener "HSPRemoveFollowingListener"
	 */
	public static void removeFollowingRemoveListener(HSPRemoveFollowingListener listener) {
		Log.i(TAG, "removeFollowingRemoveListener()");
		
		if (listener == null) {
			Log.w(TAG, "listner is null");
			return;
		}

		// Removal takes the dispatch lock, so it cannot interleave with a running notification.
		synchronized (sRemoveFollowingListenerSet) {
			sRemoveFollowingListenerSet.remove(listener);
		}
	}

	/**
	 * Blocking 등록 이벤트에 대한 리스너를 추가합니다.
	 * 
	 * @param listener  Blocking 등록 이벤트를 받을 \ref HSPAddBlockingListener "HSPAddBlockingListener"
	 */
	public static void addBlockingAddListener(HSPAddBlockingListener listener) {
		Log.i(TAG, "addBlockingAddListener()");
		
		// Add-blocking listeners are called by blockMembers after a successful add, with the final
		// member list.
		if (listener == null) {
			Log.w(TAG, "listner is null");
			return;
		}
		
		// Insertion order is kept, which is the order in which blockMembers calls these listeners.
		synchronized (sAddBlockingListenerSet) {
			sAddBlockingListenerSet.add(listener);
		}
	}
	
	/**
	 * Blocking 등록 이벤트에 대한 리스너를 제거합니다.
	 * 
	 * @param listener  Blocking 등록 이벤트를 받을 \ref HSPAddBlockingListener "HSPAddBlockingListener"
	 */
	public static void removeBlockingAddListener(HSPAddBlockingListener listener) {
		Log.i(TAG, "removeBlockingAddListener()");
		
		if (listener == null) {
			Log.w(TAG, "listner is null");
			return;
		}
		
		// Removal waits for any dispatch in progress on this set.
		synchronized (sAddBlockingListenerSet) {
			sAddBlockingListenerSet.remove(listener);
		}
	}
	
	/**
	 * Blocking 삭제 이벤트에 대한 리스너를 추가합니다.
	 * 
	 * @param listener  Blocking 삭제 이벤트를 받을 \ref HSPRemoveBlockingListener "HSPRemoveBlockingListener"
	 */
	public static void addBlockingRemoveListener(HSPRemoveBlockingListener listener) {
		Log.i(TAG, "addBlockingRemoveListener()");
		
		// Remove-blocking listeners are called by unblockMembers with the caller's own list of
		// removed numbers.
		if (listener == null) {
			Log.w(TAG, "listner is null");
			return;
		}
		
		synchronized (sRemoveBlockingListenerSet) {
			sRemoveBlockingListenerSet.add(listener);
		}
	}
	
	/**
	 * Blocking 삭제 이벤트에 대한 리스너를 제거합니다.
	 * 
	 * @param listener  Blocking 삭제 이벤트를 받을 \ref HSPRemoveBlockingListener "HSPRemoveBlockingListener"
	 */
	public static void removeBlockingRemoveListener(HSPRemoveBlockingListener listener) {
		Log.i(TAG, "removeBlockingRemoveListener");
		
		if (listener == null) {
			Log.w(TAG, "listner is null");
			return;
		}

		// Same lock as the dispatch in unblockMembers.
		synchronized (sRemoveBlockingListenerSet) {
			sRemoveBlockingListenerSet.remove(listener);
		}
	}
	
	/**
	 * Reports a relation addition to BIP as a "frnd_reg_bloc" event. Only followMembers and
	 * blockMembers call it, after their listeners have run.
	 */
	private static void sendBipForChangingRelation(int relationCount, HSPDetailedProfile.HSPRelationType relationType) {
        final Map<String, String> params = new HashMap<String, String>();
        params.put("inflw_path", HSPCore.getInstance().getGameID());

        // FOLLOW writes "R" and BLOCK writes "B"; any other type leaves reg_bloc_tp out of the
        // parameters.
        if (relationType == HSPDetailedProfile.HSPRelationType.HSP_RELATIONTYPE_FOLLOW) {
            params.put("reg_bloc_tp", "R");
        } else if (relationType == HSPDetailedProfile.HSPRelationType.HSP_RELATIONTYPE_BLOCK) {
            params.put("reg_bloc_tp", "B");
        }

        params.put("actn_cnt", String.valueOf(relationCount));
        // The registration time is the current time as a 14-character date-time string from
        // CalendarUtil.
        params.put("rgst_dt", CalendarUtil.getCurrentDateTimeString14());
        // The report's result is only logged; a failed report does not affect the relation change
        // or its callback.
        HSPBIPService.requestGameMetaInfo("frnd_reg_bloc", params, new HSPUiHttpResHandler() {
            @Override
            public void onReceive(Object obj, HSPResult result, int nStatusCode, Object oContent) {
                Log.d(TAG, "sendBipForChangingRelation: " + result);
            }
        });
    }

	/*
	 * for updated social apis
	 */
	
	/**
	 * OAUTH ID 목록에 해당하는 HSP 회원번호를 조회합니다.
	 */
	public static void queryHSPMemberNos(List<String> oauthIDList, final HSPQueryHSPMemeberNosCB callback) {
		// When callback is null the handler does nothing, so the answer is not even parsed.
		final HSPUiResHandler handler = new HSPUiResHandler() {
			@Override
			public void onReceive(Object obj, HSPResult result, byte[] payload) {
				if (callback != null) {
					if (result.isSuccess()) {
						AnsGetMemberNoListByOauthIdList ans = new AnsGetMemberNoListByOauthIdList();
						MashupMessageUtil.load(ans, payload);

						if (ans.header.status == 0) {
							// The server map is copied into a LinkedHashMap that keeps its
							// iteration order, so the callback gets a map separate from the answer
							// object.
							Map<String, Long> map = new LinkedHashMap<String, Long>(ans.memberNoMap); 
							callback.onHSPMemberNosReceive(map, result);
						} else {
							callback.onHSPMemberNosReceive(null, HSPResult.getResult("MASHUP", ans.header.status));
						}
					} else {
						callback.onHSPMemberNosReceive(null, result);
					}
				}
			}
		};

        ReqGetMemberNoListByOauthIdList req = new ReqGetMemberNoListByOauthIdList();
        MashupMessageUtil.makeHeader(req.header);
        
        String strOAuthProvider = null;
        
        // The provider follows the service domain. Three named domains use fixed provider strings.
        // A domain where isGlobalGameCN holds with a facebook IdP login uses "facebook". A toast
        // game uses the member ID type, and fails with 4105 when that is empty. Every other domain
        // fails with 4109 without sending anything.
        req.serviceDomain = HSPServiceDomain.getServiceDomain();
        
        if (HSPServiceDomain.getServiceDomain().equals("LINEGAME")) {
        	strOAuthProvider = "line";
        } else if (HSPServiceDomain.getServiceDomain().equals("KAKAOGAME")) {
        	strOAuthProvider = "kakao";
        } else if (HSPServiceDomain.getServiceDomain().equals("GREEGAME")) {
        	strOAuthProvider = "gree";
        } else if((HSPServiceDomain.isGlobalGameCN()) && (HSPServiceDomain.isIdpLogin("facebook"))){
			strOAuthProvider = "facebook";

		} else if(HSPServiceDomain.isToastGame()) {
		strOAuthProvider =  HSPSilosService.getMemberIDType();
			Log.i(TAG, "oauthProvider : (" + strOAuthProvider+")");
			if((strOAuthProvider == null)||(strOAuthProvider.length() == 0)){
				if (callback != null) {
					UiThreadUtil.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							String sMessage = "OAuthProvider is null.";
							callback.onHSPMemberNosReceive(null, HSPResult.getResult
									("SERVICEDOMAIN", 4105, sMessage));
						}
					});
				}
				return;
			}

		}
        else {
    		if (callback != null) {
				UiThreadUtil.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						String sMessage = "Unsupported service domain : " + HSPServiceDomain
								.getServiceDomain();
						callback.onHSPMemberNosReceive(null, HSPResult.getResult
								("SERVICEDOMAIN", 4109, sMessage));
					}
				});
			}
    		
    		return;
        }
        
        // The OAuth ids are copied into the request together with the provider and the current
        // game number.
        req.oauthProvider = strOAuthProvider;
        req.gameNo = HSPCore.getInstance().getGameNo();
        req.oauthIdList.addAll(oauthIDList);
        
        MashupMessageUtil.request(req, handler);
	}
	
	/**
	 * 회원번호 목록에 해당하는 OAUTH ID를 조회합니다.
	 */
	public static void queryIdpIds(List<Long> hspMemberNoList, final HSPQueryIdpIdsCB callback) {
		// As in queryHSPMemberNos, a null callback means the answer is ignored; the returned map
		// is copied in its iteration order.
		final HSPUiResHandler handler = new HSPUiResHandler() {
			@Override
			public void onReceive(Object obj, HSPResult result, byte[] payload) {
				if (callback != null) {
					if (result.isSuccess()) {
						AnsGetOAuthIdListByMemberNoList ans = new AnsGetOAuthIdListByMemberNoList();
						MashupMessageUtil.load(ans, payload);

						if (ans.header.status == 0) {
							Map<Long, String> map = new LinkedHashMap<Long, String>(ans.oauthIdMap);
							callback.onOauthIDsReceive(map, result);
						} else {
							callback.onOauthIDsReceive(null, HSPResult.getResult("MASHUP", ans.header.status));
						}
					} else {
						callback.onOauthIDsReceive(null, result);
					}
				}
			}
		};

        // This lookup carries only the member numbers: no service domain, provider or permission
        // check.
        ReqGetOAuthIdListByMemberNoList req = new ReqGetOAuthIdListByMemberNoList();
        MashupMessageUtil.makeHeader(req.header);
        
        req.memberNoList.addAll(hspMemberNoList);
        MashupMessageUtil.request(req, handler);
	}
	
	/**
	 * 호출자가 속한 Global IDP의 친구 리스트를 가져옵니다.
	 * @param friendIdp 친구 IDP 선택(facebook, google+...)
	 * @param index  친구 배열의 시작 index
	 * @param count  친구 배열의 개수
	 * @param callback  \ref HSPLoadFriendsCB "HSPLoadFriendsCB"
	 */
	public static void loadFriends(GlobalIdp friendIdp, int index, int count, final HSPLoadFriendsCB callback) {
		Log.i(TAG, "loadFriends - index=" + index + ",count=" + count);

		// A non-empty member ID type from HSPSilosService is required. Without it the caller gets
		// 4105 on the UI thread and no request is made.
		String sOAuthProvider =  HSPSilosService.getMemberIDType();
		Log.i(TAG, "loginOAuthProvider : (" + sOAuthProvider+")");
		if((sOAuthProvider == null)||(sOAuthProvider.length() == 0)){
			if (callback != null) {
				UiThreadUtil.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						String sMessage = "OAuthProvider is null.";
							callback.onCompletion(null,HSPResult.getResult
									("SERVICEDOMAIN", 4105, sMessage));
						}
				});
			}
			return;
		}

		// Only two pairings are served: a Facebook login asking for Facebook friends, and a Google
		// login asking for Google Plus friends. Any other pairing, including
		// FRIEND_IDP_APPLE_GAMECENTER, is answered directly on the calling thread with SNS 61440.
		HSPCore.HSPLoginType loginType = HSPCore.getInstance().loginType();
			
		if(loginType.equals(HSPCore.HSPLoginType.HSP_LOGIN_TYPE_FACEBOOK)
				&& friendIdp.equals(GlobalIdp.FRIEND_IDP_FACEBOOK) ){
	        getFacebookFriends(index, count, callback);

		}else if(loginType.equals(HSPCore.HSPLoginType.HSP_LOGIN_TYPE_GOOGLE)
				&& friendIdp.equals(GlobalIdp.FRIEND_IDP_GOOGLEPLUS)){
			getGoogleFriends(index, count, callback);
		}else{
			String sMessage = "This api is not supported for "+loginType;
			Log.e(TAG, sMessage);
			callback.onCompletion(null, HSPResult.getResult(
					"SNS", 61440, sMessage));
		}
	}
	
	/**
	 * The class lock is held only while the URL is built and the request is queued; the answer
	 * arrives later on the handler, outside the lock.
	 */
	private synchronized static void getFacebookFriends(final int index, final int count, final HSPLoadFriendsCB callback) {	
		Log.d(TAG, "getFacebookFriends - index=" + index + ",count=" + count);
		
		Map<String, String> params = new HashMap<String, String>();
        // The stored OAuth access token of the current login authorises the Graph request, which
        // asks only for name and picture fields.
        params.put(ACESS_TOKEN, HSPCore.getInstance().getOAuthAccessToken());
        params.put(API_FACEBOOK_PARAM_FIELDS, "name,picture");

        // Korean and Japanese device languages send their bare language codes ("ko", "ja"); every
        // other language sends "en_US".
        if(LocaleUtil.getLocale().getLanguage().equals(Locale.KOREAN.getLanguage())){
        	params.put(API_FACEBOOK_PARAM_LOCALE, Locale.KOREAN.getLanguage());
             
        }else if(LocaleUtil.getLocale().getLanguage().equals(Locale.JAPANESE.getLanguage())) {    	
        	params.put(API_FACEBOOK_PARAM_LOCALE, Locale.JAPANESE.toString());
        }else{
        	params.put(API_FACEBOOK_PARAM_LOCALE, Locale.US.toString());
        }

        // Paging is delegated to Facebook through offset and limit, so index 20 and count 10 asks
        // for friends 21 through 30.
        params.put(API_FACEBOOK_PARAM_OFFSET, String.valueOf(index));
        params.put(API_FACEBOOK_PARAM_LIMIT, String.valueOf(count));
        
        String getFriendsUrl = StringUtil.makeRequestURLString(API_FACEBOOK_FRIENDS_URL, params);
        Log.d(TAG, "getFriendsUrl:" + getFriendsUrl);
        
        HttpGet httpGet = new HttpGet(getFriendsUrl);
        
        // The handler parses the content whatever the result is. An error body fails to parse and
        // leaves the list empty, while the HTTP result still tells the caller what happened.
        querySocialHttpAPI(httpGet,  new HSPUiHttpResHandler() {
			 @Override
			 public void onReceive(Object sender, HSPResult result, int status, Object content) {
				String sMessage = "";
				
				List<SocialFriendProfile> lstProfiles = new ArrayList<SocialFriendProfile>();
	            try {
	                // An answer without a body reads as "null", which fails to parse like any bad answer.
	                JSONObject jRoot = new JSONObject(String.valueOf(content));
	                // A missing "data" array throws JSONException before any entries are read,
	                // giving an empty list.
	                JSONArray jItems = jRoot.getJSONArray(API_FACEBOOK_JSON_ROOT);

	                for (int inx = 0; inx < jItems.length(); inx++) {
	                    JSONObject jItem = jItems.getJSONObject(inx);
	                    String str_id = jItem.getString("id");
	                    String str_name = jItem.getString("name");
	                   
	                    // The picture URL sits at picture.data.url. A missing level throws
	                    // JSONException, which stops the loop but keeps the profiles already
	                    // added.
	                    JSONObject jPicture = jItem.getJSONObject("picture");	                
	                    JSONObject jData = jPicture.getJSONObject("data");
	                    String str_picture = jData.getString("url");

	                    // An entry is skipped only when its id, name and picture URL are all empty
	                    // strings.
	                    if (!(str_id.equals("") && str_name.equals("") && str_picture.equals(""))) {
	                    	lstProfiles.add(new SocialFriendProfile(str_id, str_name, str_picture));
	                    }
	                }
	            } catch (JSONException e) {
	            	sMessage = "Exception is occurred from querySocialHttpAPI onReceive.";
            		Log.w(TAG, sMessage);
	            }
	            
	            // The callback always runs, with a possibly partial or empty list and the HTTP
	            // result, which stays a success even when parsing failed.
	            callback.onCompletion(lstProfiles, result);
	        }
        });
	}
		
	 /**
	  * The class lock covers only the reset and the first request; later pages and the final
	  * answer arrive through callbacks outside it.
	  */
	 private synchronized static void getGoogleFriends(final int index, final int count, final HSPLoadFriendsCB callback) {
		 Log.d(TAG, "getGoogleFriends - index=" + index + ",count=" + count);

		 // Shared paging state is reset before the first page so results from an earlier call are
		 // not mixed in.
		 socialFriendProfileList.clear();
		 isLastFriendData = false;

		 // A null token requests the first page; each page answer comes back through this
		 // callback, and every page's friends are appended in the order the callbacks run.
		 getGoogleFriendsWithPageToken(null, new HSPLoadPartFriendsCB() {
			@Override
			public void onCompletion(List<SocialFriendProfile> friends, String nextPageToken, HSPResult result) {
				if(friends != null) {
					socialFriendProfileList.addAll(friends);
				}

				List<SocialFriendProfile> lstProfiles = new ArrayList<SocialFriendProfile>();

				// Only answer the caller once the last page has arrived
				if(isLastFriendData) {
					try {
						// Once all pages are in, the page is cut locally. For example, 250 friends
						// with index 200 and count 100 clamps end to 250 and returns 50 profiles.
						// Index 300 exceeds the size and returns an empty list.
						int start=index;
						int end=index+count;
						int size=socialFriendProfileList.size();

						if(size<index+count) {
							end=size;
						}

						Log.d(TAG, "@@@@@@@@ socialFriendProfileList.subList("+start+","+end+")");

						// An index equal to the size passes this check and yields subList(size,
						// size), which is also empty.
						if(size<start) {
							callback.onCompletion(lstProfiles, result);
						} else {
							lstProfiles.addAll(socialFriendProfileList.subList(start, end));
							callback.onCompletion(lstProfiles, result);
						}
					} catch(Exception e) {
						callback.onCompletion(lstProfiles, result);
					}
				}
			}
		 });
	 }

	 private synchronized static void getGoogleFriendsWithPageToken(final String strNextPageToken, final HSPLoadPartFriendsCB callback) {
		// The fields parameter limits the answer to the items, the next page token and the total.
		Map<String, String> params = new HashMap<String, String>();
	    params.put("fields", "items,nextPageToken,totalItems");

	    params.put("maxResults", String.valueOf(API_GOOGLE_MAXRESULTS));

	    if(strNextPageToken != null) {
	    	params.put("pageToken", strNextPageToken);
	    }

	    params.put("access_token", HSPCore.getInstance().getOAuthAccessToken());

	    String getFriendsUrl = StringUtil.makeRequestURLString(API_GOOGLE_PEOPLE_URL, params);
	    // Clearing params after the URL is built has no effect on the request.
	    params.clear();

	    Log.d(TAG, "next page token: " + strNextPageToken);
	    Log.d(TAG, "getFriendsUrl : " + getFriendsUrl);

	    HttpGet httpGet = new HttpGet(getFriendsUrl);

	    querySocialHttpAPI(httpGet,  new HSPUiHttpResHandler() {
	        @Override
	        public void onReceive(Object sender, HSPResult result, int status, Object content) {
	        String sMessage = "";

	        Log.d(TAG, "param : " + content);

	        try {
	            // An answer without a body reads as "null", which fails to parse like any bad answer.
	            JSONObject jRoot = new JSONObject(String.valueOf(content));
	            // An answer without "items" throws here and is handled by the outer catch as the
	            // end of paging.
	            JSONArray jItems = jRoot.getJSONArray(API_GOOGLE_JSON_ROOT);
	            List<SocialFriendProfile> lstProfiles = new ArrayList<SocialFriendProfile>();
	            
	            // A page with items either carries a next page token or, when getString throws
	            // because it is missing, marks itself as the last page before its callback runs.
	            if(jItems.length() > 0) {
	            	String str_nextPageToken = "";
		            
		            try {
		            	str_nextPageToken = jRoot.getString("nextPageToken");
                    } catch(JSONException e) {
                        str_nextPageToken = "";
                        isLastFriendData = true;
                    }
	    
		            Log.d(TAG, "friend nextPageToken=" + str_nextPageToken);

		            for (int inx = 0; inx < jItems.length(); inx++) {
		            	JSONObject jItem = jItems.getJSONObject(inx);
		            	String str_id = jItem.getString("id");
		            	String str_name = jItem.getString("displayName");
		            	JSONObject jImageObj = jItem.getJSONObject("image");	            
		            	String str_picture = jImageObj.getString("url");
		            
		            	// An entry is kept when its id is non-empty, even if its name or image URL
		            	// is empty.
		            	if (!str_id.equals("")) {
		            		lstProfiles.add(new SocialFriendProfile(str_id, str_name, str_picture));
		            	}		
		            }
		            
		            // The next page is requested before this page is reported, so the request is
		            // already queued while getGoogleFriends handles this page.
		            if(!str_nextPageToken.isEmpty()) {
		            	getGoogleFriendsWithPageToken(str_nextPageToken, callback);
		            }

		            callback.onCompletion(lstProfiles, str_nextPageToken, result);
	            }
	            else {
	            	// An empty page ends the paging: the flag is set and null friends are
	            	// reported, so getGoogleFriends adds nothing and answers from what it has
	            	// collected.
	            	isLastFriendData = true;
	            	callback.onCompletion(null, null, result);
	            }
	        } catch (JSONException e) {
	            sMessage = "Exception is occurred from querySocialHttpAPI onReceive.";
	            Log.w(TAG, sMessage);
	            // A failed or unreadable page ends the paging too, so getGoogleFriends answers its
	            // caller with this page's result.
	            isLastFriendData = true;
	            callback.onCompletion(null, null, result);
	        }
	        }
	    });
	}
	
	/**
	 * Runs the HTTP request on the SDK thread pool. Status 200 gives an SNS success. Any other
	 * status gives a result carrying that status and the body. A null HttpResult gives 4097, and
	 * any exception gives 61440 with the exception message as content.
	 */
	private synchronized static void querySocialHttpAPI(final HttpRequestBase httpRequestBase,final HSPHttpResHandler handler) {
	    HSPThreadPoolManager.execute(new Runnable() {
			@SuppressWarnings("deprecation")
			@Override
			public void run() {
				String content = null;
				HSPResult result = null;
				// The status stays -1 when no HTTP answer was obtained, either because the
				// HttpResult was null or because an exception occurred.
				int nStatusCode = -1; // unknown
				
				try {
						
	                HttpUtil.HttpResult httpResult = HttpUtil.queryRESTurl(httpRequestBase, HttpUtil.ResponseType.STRING);
	                if (httpResult != null) {
	                	nStatusCode = httpResult.getStatusCode();
	                	// The content is read as a String because the query asks for
	                	// ResponseType.STRING.
	                	content = (String)httpResult.getContent();

	                	if(nStatusCode == 200){
	                		result = HSPResult.getSuccessResult("SNS");
	                	}else{
	                		result = HSPResult.getResult(
	                				"SNS", (nStatusCode), content);
	                	}
	                    
	                } else {
	                    result = HSPResult.getResult(
	                    		"SNS", 4097, "Sns API requestion is Fail!!");
	                }
	            } catch (Exception e) {
	            	Log.e(TAG, e.toString(), e);
	            	content = e.getLocalizedMessage();
	                result = HSPResult.getResult(
	                		"SNS", 61440, "Sns API exception occurred ");
	            }
		        
                // Every outcome, success or failure, is delivered through HandlerDelegator with
                // the status code and content, so handlers always receive exactly one call.
                HandlerDelegator.delegateEventHolder(handler, null, result, nStatusCode, content);
			}
	    });
	}
	
	/**
	 * The friend sources a caller can ask loadFriends for; FRIEND_IDP_APPLE_GAMECENTER has no
	 * branch there and always gets the unsupported result.
	 */
	public enum GlobalIdp{
			/**
		     * 페이스북 친구 리스트
		     */
			FRIEND_IDP_FACEBOOK,
		    /**
		     * 구글 플러스 친구 리스트
		     */
			FRIEND_IDP_GOOGLEPLUS,
		    /**
		     * Apple GameCenter 친구 리스트
		     */
			FRIEND_IDP_APPLE_GAMECENTER
	}

}
