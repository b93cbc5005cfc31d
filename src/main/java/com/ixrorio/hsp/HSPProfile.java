/*
 * Holds one member's public profile fields and the server calls that fill them. Each loader builds
 * a request, stamps its header with MashupMessageUtil.makeHeader and sends it with a handler. The
 * handler decodes the answer through MashupMessageUtil.loadAnswer, then either passes null and the
 * failed result to the callback, or builds the objects and passes them on. loadDetailedProfile
 * also keeps its result on this object and, when HSPCacheManager allows it, writes it to the
 * detailed-profile and played-game caches. requestProfileImageUrls runs on top of loadProfiles and
 * turns each loaded profile into an image URL.
 */
package com.ixrorio.hsp;

import com.ixrorio.hsp.core.HSPServiceDomain;
import com.ixrorio.hsp.core.HSPUiResHandler;
import com.ixrorio.hsp.core.MashupMessageUtil;
import com.ixrorio.hsp.server.HSPImageService;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.CalendarUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.StringUtil;
import com.ixrorio.hsp.xdr.hsp13.request.ReqGetCurrentGameNoList;
import com.ixrorio.hsp.xdr.hsp13.request.ReqGetDetailedProfile;
import com.ixrorio.hsp.xdr.hsp13.request.ReqGetProfileList;
import com.ixrorio.hsp.xdr.hsp13.response.AnsGetCurrentGameNoList;
import com.ixrorio.hsp.xdr.hsp13.response.AnsGetDetailedProfile;
import com.ixrorio.hsp.xdr.hsp13.response.AnsGetProfileList;
import com.ixrorio.hsp.xdr.hsp13.response.IdpInfo;
import com.ixrorio.hsp.xdr.hsp13.response.Profile;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A member's public profile. loadProfiles gives other members' profiles; HSPMyProfile is the
 * logged-in member's own one. The detailed profile is loaded on demand.
 */
public class HSPProfile {

    private static final String TAG = "HSPProfile";

    /** The member's photo number at the image server. */
    static final int PHOTO_NO = 1;

    /**
     * These fields are package-private so that loadProfiles can fill them and
     * HSPProfileCache.insert can read them directly. A profile made with the no-argument
     * constructor keeps Java defaults (0, false, null) until something sets them.
     */
    long mMemberNo;
    boolean mIsOnline;
    boolean mIsValid;
    boolean mExposeOnline;
    String mNickname;
    /** JSON text; outside the Ixrorio domain it holds the photo URLs, "pho" and "thm". */
    String mReserved;
    /**
     * Comes from CalendarUtil.convertString14ToDate in loadProfiles; HSPProfileCache stores it as
     * epoch milliseconds, or as NULL when it is null.
     */
    Date mLastLoginDate;
    int mRecentPlayedGameNo;
    /**
     * Set only by a successful loadDetailedProfile, and replaced by each later successful load; a
     * failed load leaves the earlier value in place.
     */
    HSPDetailedProfile mDetailedProfile;

    public interface HSPLoadDetailedProfileCB {
        void onDetailedProfileLoad(HSPDetailedProfile profile, HSPResult result);
    }

    public interface HSPRequestProileImageUrlsCB {
        void onProfileImageUrlsReceive(List<String> imageUrls, HSPResult result);
    }

    public interface HSPLoadProfilesCB {
        void onProfilesLoad(List<HSPProfile> profiles, HSPResult result);
    }

    public interface HSPQueryCurrentGameNosCB {
        void onCurrentGameNosReceive(Map<Long, Integer> gameNos, HSPResult result);
    }

    /**
     * Package-private, so only code in this package creates profiles, for example loadProfiles,
     * which fills the fields one by one.
     */
    HSPProfile() {
    }

    public long getMemberNo() {
        return mMemberNo;
    }

    public String getNickname() {
        return mNickname;
    }

    public boolean isValid() {
        return mIsValid;
    }

    public boolean isOnlineExposed() {
        return mExposeOnline;
    }

    public Date getLastLoginDate() {
        return mLastLoginDate;
    }

    public int getRecentPlayedGameNo() {
        return mRecentPlayedGameNo;
    }

    /**
     * Null until loadDetailedProfile has loaded it.
     */
    public HSPDetailedProfile getDetailedProfile() {
        return mDetailedProfile;
    }

    /**
     * The photo at the image server in the Ixrorio domain; elsewhere the URL the profile's
     * reserved JSON holds, or null when it holds none.
     */
    public String getProfileImageURL(boolean largeImage) {
        // In the Ixrorio domain the URL depends only on the member number, so the reserved JSON is
        // never read.
        if (HSPServiceDomain.HSPServiceDomainPermission.useIxrorioProfileImage()) {
            return getProfileImageURL(mMemberNo, largeImage);
        }
        // Null or empty reserved text gives null before any JSON parsing is tried.
        if (StringUtil.isEmpty(mReserved)) {
            return null;
        }
        try {
            // optString with a null fallback returns null when the key is absent. largeImage true
            // reads "pho" and false reads "thm", so a profile whose JSON holds only "thm" gets
            // null for the large image.
            return new JSONObject(mReserved).optString(largeImage ? "pho" : "thm", null);
        } catch (JSONException e) {
            return null;
        }
    }

    public static String getProfileImageURL(long memberNo, boolean largeImage) {
        // The flag is flipped before it is passed on: largeImage true sends false to
        // HSPImageService.getUserPhotoUrl, and largeImage false sends true.
        return HSPImageService.getUserPhotoUrl(memberNo, PHOTO_NO, !largeImage);
    }

    /**
     * Loads this member's detailed profile. On success it builds an HSPDetailedProfile, stores it
     * in mDetailedProfile, caches it when allowed and passes it to the callback. On failure the
     * callback gets null and the stored detailed profile is left unchanged.
     */
    public void loadDetailedProfile(final HSPLoadDetailedProfileCB callback) {
        Log.i(TAG, "loadDetailedProfile(memberNo=" + mMemberNo + ")");

        // The handler is built first and only sent with the request at the end of the method. Its
        // code runs later, when the answer arrives, not during this call.
        HSPUiResHandler handler = new HSPUiResHandler() {
            @Override
            public void onReceive(Object sender, HSPResult result, byte[] response) {
                AnsGetDetailedProfile ans = new AnsGetDetailedProfile();
                // From here on the callback gets the result returned by loadAnswer, not the one
                // the transport passed in, so a transport success can still come out as a failure.
                result = MashupMessageUtil.loadAnswer(result, response, ans, ans.header);
                if (!result.isSuccess()) {
                    if (callback != null) {
                        callback.onDetailedProfileLoad(null, result);
                    }
                    return;
                }
                HSPDetailedProfile detailedProfile = new HSPDetailedProfile();
                detailedProfile.mMemberNo = ans.memberNo;
                detailedProfile.mIsAdmin = ans.admin;
                // Both relation directions and the gender are turned from wire values through the
                // fromValue methods of HSPDetailedProfile's own types.
                detailedProfile.mRelationTypeFromMe = HSPDetailedProfile.HSPRelationType.fromValue(ans.relationTypeFromMe);
                detailedProfile.mRelationTypeToMe = HSPDetailedProfile.HSPRelationType.fromValue(ans.relationTypeToMe);
                detailedProfile.mIsNicknameChanged = ans.nicknameChanged;
                detailedProfile.mAge = ans.age;
                detailedProfile.mGender = HSPDetailedProfile.HSPGender.fromValue(ans.gender);
                detailedProfile.mTodayWords = ans.todayWord;
                detailedProfile.mExposeAge = ans.exposeAge;
                detailedProfile.mExposeGender = ans.exposeGender;
                detailedProfile.mGameUserData = ans.gameUserData;
                // Copies the answer's list into a new ArrayList, so the detailed profile owns its
                // own list object.
                detailedProfile.mPlayedGameNoList = new ArrayList<Integer>(ans.playedGameNoList);
                detailedProfile.mIDPInfoMap = new HashMap<HSPDetailedProfile.HSPIDPCode, HSPDetailedProfile.HSPIDPInfo>();
                for (IdpInfo item : ans.idpInfoList) {
                    HSPDetailedProfile.HSPIDPInfo idpInfo = new HSPDetailedProfile.HSPIDPInfo();
                    // IDP codes that HSPCacheManager.getIdpCode cannot map give null and are
                    // skipped below. Because the map is keyed by code, a later entry with the same
                    // code replaces an earlier one.
                    idpInfo.mCode = HSPCacheManager.getIdpCode(item.idpCode);
                    idpInfo.mIDPID = item.idpId;
                    idpInfo.mExposeID = item.expose;
                    if (idpInfo.mCode != null) {
                        detailedProfile.mIDPInfoMap.put(idpInfo.mCode, idpInfo);
                    }
                }
                // Stored before the cache writes and the callback, so the callback can already
                // read the new value through getDetailedProfile.
                mDetailedProfile = detailedProfile;
                // Caching depends on HSPCacheManager.useCacheData for the current time in
                // milliseconds; when it returns false, only this object and the callback get the
                // data.
                if (HSPCacheManager.useCacheData(System.currentTimeMillis())) {
                    HSPDetailedProfileCache.getInstance(ResourceUtil.getContext()).insert(detailedProfile);
                    HSPPlayedGameNoCache playedGameNoCache = HSPPlayedGameNoCache.getInstance(ResourceUtil.getContext());
                    // For the same member, delete runs before insert, so the insert comes after
                    // earlier entries are removed; swapping the two calls would run the delete
                    // after the new list is written.
                    playedGameNoCache.delete(detailedProfile.mMemberNo);
                    playedGameNoCache.insert(detailedProfile.mMemberNo, detailedProfile.mPlayedGameNoList);
                }
                if (callback != null) {
                    callback.onDetailedProfileLoad(detailedProfile, result);
                }
            }
        };
        ReqGetDetailedProfile req = new ReqGetDetailedProfile();
        MashupMessageUtil.makeHeader(req.header);
        // The request is always for this object's member number, whichever member the caller is
        // logged in as.
        req.memberNo = mMemberNo;
        MashupMessageUtil.request(req, handler);
    }

    /**
     * The profiles in the order the server gives them; a member that left comes back invalid.
     */
    public static void loadProfiles(List<Long> memberNos, final HSPLoadProfilesCB callback) {
        Log.i(TAG, "loadProfiles(memberNos=" + memberNos + ")");

        HSPUiResHandler handler = new HSPUiResHandler() {
            @Override
            public void onReceive(Object sender, HSPResult result, byte[] response) {
                AnsGetProfileList ans = new AnsGetProfileList();
                result = MashupMessageUtil.loadAnswer(result, response, ans, ans.header);
                if (!result.isSuccess()) {
                    if (callback != null) {
                        callback.onProfilesLoad(null, result);
                    }
                    return;
                }
                List<HSPProfile> profiles = new ArrayList<HSPProfile>();
                for (Profile p : ans.profileList) {
                    HSPProfile profile = new HSPProfile();
                    profile.mMemberNo = p.memberNo;
                    // Only the exact code "D" marks a member invalid. Any other string, and a null
                    // code, counts as valid, because "D".equals(null) is false.
                    profile.mIsValid = !"D".equals(p.validCode);
                    profile.mNickname = p.nickname;
                    profile.mExposeOnline = p.exposeOnline;
                    profile.mLastLoginDate = CalendarUtil.convertString14ToDate(p.lastLoginTime);
                    profile.mRecentPlayedGameNo = p.recentlyPlayedGameNo;
                    // The raw reserved JSON is kept as is and parsed only when getProfileImageURL
                    // asks for a URL.
                    profile.mReserved = p.reserved;
                    profiles.add(profile);
                }
                if (callback != null) {
                    callback.onProfilesLoad(profiles, result);
                }
            }
        };
        ReqGetProfileList req = new ReqGetProfileList();
        MashupMessageUtil.makeHeader(req.header);
        // addAll throws a NullPointerException on a null list, so memberNos must not be null; an
        // empty list sends a request with no member numbers.
        req.memberNoList.addAll(memberNos);
        MashupMessageUtil.request(req, handler);
    }

    /**
     * Loads the members' profiles and gives their image URLs, in the same order.
     */
    public static void requestProfileImageUrls(List<Long> memberNos, final boolean largeImage,
                                               final HSPRequestProileImageUrlsCB callback) {
        // Passes loadProfiles' failure straight through as a null URL list with the same result.
        loadProfiles(memberNos, new HSPLoadProfilesCB() {
            @Override
            public void onProfilesLoad(List<HSPProfile> profiles, HSPResult result) {
                List<String> imageUrls = null;
                if (profiles != null) {
                    imageUrls = new ArrayList<String>();
                    for (HSPProfile profile : profiles) {
                        // URLs come one for one from the loaded profiles, so the list has as many
                        // entries as the server returned profiles. An entry is null where
                        // getProfileImageURL finds none.
                        imageUrls.add(profile.getProfileImageURL(largeImage));
                    }
                }
                if (callback != null) {
                    callback.onProfileImageUrlsReceive(imageUrls, result);
                }
            }
        });
    }

    /**
     * The game each member plays now; members that play none are left out.
     */
    public static void queryCurrentGameNos(List<Long> memberNos, final HSPQueryCurrentGameNosCB callback) {
        Log.i(TAG, "queryCurrentGameNos(memberNos=" + memberNos + ")");

        HSPUiResHandler handler = new HSPUiResHandler() {
            @Override
            public void onReceive(Object sender, HSPResult result, byte[] response) {
                AnsGetCurrentGameNoList ans = new AnsGetCurrentGameNoList();
                result = MashupMessageUtil.loadAnswer(result, response, ans, ans.header);
                if (callback != null) {
                    // On success the answer's own gameNoMap is handed over without being copied;
                    // on failure the callback gets null.
                    callback.onCurrentGameNosReceive(result.isSuccess() ? ans.gameNoMap : null, result);
                }
            }
        };
        ReqGetCurrentGameNoList req = new ReqGetCurrentGameNoList();
        MashupMessageUtil.makeHeader(req.header);
        // Like loadProfiles, this needs a non-null member list because of addAll.
        req.memberNoList.addAll(memberNos);
        MashupMessageUtil.request(req, handler);
    }
}
