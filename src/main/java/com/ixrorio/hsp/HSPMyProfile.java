package com.ixrorio.hsp;

import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.os.Build;
import android.text.TextUtils;

import com.ixrorio.hsp.core.HSPServiceDomain;
import com.ixrorio.hsp.core.HSPUiHttpResHandler;
import com.ixrorio.hsp.core.HSPUiResHandler;
import com.ixrorio.hsp.core.MashupMessageUtil;
import com.ixrorio.hsp.server.HSPImageService;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.UiThreadUtil;
import com.ixrorio.hsp.util.BitmapUtil;
import com.ixrorio.hsp.util.EncryptUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.NetworkUtil;
import com.ixrorio.hsp.util.StringUtil;
import com.ixrorio.hsp.xdr.hsp13.request.ExposeIdpOption;
import com.ixrorio.hsp.xdr.hsp13.request.ExposePropertyOption;
import com.ixrorio.hsp.xdr.hsp13.request.ReqGetMyProfile;
import com.ixrorio.hsp.xdr.hsp13.request.ReqSendCertNoSms;
import com.ixrorio.hsp.xdr.hsp13.request.ReqSetAllowedPhoneBook;
import com.ixrorio.hsp.xdr.hsp13.request.ReqSetBirthDate;
import com.ixrorio.hsp.xdr.hsp13.request.ReqSetExposeOption;
import com.ixrorio.hsp.xdr.hsp13.request.ReqSetGameUserData;
import com.ixrorio.hsp.xdr.hsp13.request.ReqSetGender;
import com.ixrorio.hsp.xdr.hsp13.request.ReqSetIdpId;
import com.ixrorio.hsp.xdr.hsp13.request.ReqSetNickname;
import com.ixrorio.hsp.xdr.hsp13.request.ReqSetPhoneNo;
import com.ixrorio.hsp.xdr.hsp13.request.ReqSetTodayWord;
import com.ixrorio.hsp.xdr.hsp13.response.AnsGetMyProfile;
import com.ixrorio.hsp.xdr.hsp13.response.AnsSendCertNoSms;
import com.ixrorio.hsp.xdr.hsp13.response.AnsSetAllowedPhoneBook;
import com.ixrorio.hsp.xdr.hsp13.response.AnsSetBirthDate;
import com.ixrorio.hsp.xdr.hsp13.response.AnsSetExposeOption;
import com.ixrorio.hsp.xdr.hsp13.response.AnsSetGameUserData;
import com.ixrorio.hsp.xdr.hsp13.response.AnsSetGender;
import com.ixrorio.hsp.xdr.hsp13.response.AnsSetIdpId;
import com.ixrorio.hsp.xdr.hsp13.response.AnsSetNickname;
import com.ixrorio.hsp.xdr.hsp13.response.AnsSetPhoneNo;
import com.ixrorio.hsp.xdr.hsp13.response.AnsSetTodayWord;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * Extends HSPProfile, which supplies the mMemberNo, mNickname, mReserved, mDetailedProfile and
 * PHOTO_NO members used below; the constructor is private, so within this class the only instances
 * are the ones getInstance creates.
 */
public final class HSPMyProfile extends HSPProfile {
    
    private static final String TAG = "HSPMyProfile";

    /**
     * Each callback interface below has one method that receives the HSPResult of a single
     * operation: a passed-through transport result, a MASHUP result built from a non-zero reply
     * status, or, for the permission-gated methods, a SERVICEDOMAIN result with code 4109.
     */
    public static abstract interface HSPConfirmToUseAddressbookCB {
        public abstract void onConfirm(HSPResult result);
    }

    /**
     * Used by confirmToExposeIdpID, which is gated on the editProfile permission, unlike the
     * online, age and gender exposure calls.
     */
    public static abstract interface HSPConfirmToExposeIdpIDCB {
        public abstract void onConfirm(HSPResult result);
    }

    public static abstract interface HSPConfirmToExposeGenderCB {
        public abstract void onConfirm(HSPResult result);
    }

    public static abstract interface HSPConfirmToExposeAgeCB {
        public abstract void onConfirm(HSPResult result);
    }

    /**
     * Used by confirmToExposeOnline, the one exposure setter whose change lands on the profile
     * itself rather than on the detailed profile.
     */
    public static abstract interface HSPConfirmToExposeOnlineCB {
        public abstract void onConfirm(HSPResult result);
    }

    public static abstract interface HSPReportIdpIDCB {
        public abstract void onReport(HSPResult result);
    }

    /**
     * Used by reportGameUserData, which sends the core game number with the data and makes no
     * permission check.
     */
    public static abstract interface HSPReportGameUserDataCB {
        public abstract void onReport(HSPResult result);
    }

    public static abstract interface HSPReportGenderCB {
        public abstract void onReport(HSPResult result);
    }

    public static abstract interface HSPReportBirthDateCB {
        public abstract void onReport(HSPResult result);
    }

    /**
     * Reports the second step of phone registration; the phone number itself comes back in the
     * server reply, not through this callback.
     */
    public static abstract interface HSPReportPhoneNoCB {
        public abstract void onReport(HSPResult result);
    }

    /**
     * Shared by both requestCertificationNo overloads; onReport fires once the ReqSendCertNoSms
     * reply arrives, and no local field changes on that path.
     */
    public static abstract interface HSPRequestCertificationNoCB {
        public abstract void onReport(HSPResult result);
    }

    /**
     * onDelete gets a success result only from the image service's HTTP handler; there is no reply
     * body to check.
     */
    public static abstract interface HSPDeleteProfileImageCB {
        public abstract void onDelete(HSPResult result);
    }

    public static abstract interface HSPUploadProfileImageCB {
        public abstract void onUpload(HSPResult result);
    }

    public static abstract interface HSPReportTodayWordsCB {
        public abstract void onReport(HSPResult result);
    }

    public static abstract interface HSPReportNicknameCB {
        public abstract void onReport(HSPResult result);
    }

    /**
     * Receives the shared profile on success, or null together with the failure result; on the
     * in-memory path the result is a success result built with "HSPSERVICE".
     */
    public static abstract interface HSPLoadMyProfileCB {
        public abstract void onMyProfileLoad(HSPMyProfile myProfile,
                HSPResult result);
    }

    /**
     * Lazily created shared instance; the response handlers read and write it directly, so every
     * loaded or changed value lands here whichever reference the caller holds.
     */
    private static HSPMyProfile sInstance = null;
    /**
     * Monitor used only for creating sInstance; an empty array is just an object with no other
     * use, so nothing else locks on it.
     */
    private static final Object sInstanceLock = new Object[0];

    /**
     * Taken from the load reply's ixrorioId; stays as loaded even when getIxrorioID hides it.
     */
    private String mIxrorioID;
    /**
     * Address-book consent, either as last loaded or as last accepted by the server through
     * confirmToUseAddressbook.
     */
    private boolean mUseAddressBook;
    /**
     * Plain (unmasked) phone number; null when the server reported none, reported "0", or sent a
     * value that is not a decimal int.
     */
    private String mPhoneNo;

    /**
     * Fixed codes placed in ExposePropertyOption.exposeCode by the online, age and gender exposure
     * setters; the IDP exposure setter sends an IDP name in a separate list instead.
     */
    private static class ExposeCode {
        private static final String ONLINE = "online";
        private static final String AGE = "age";
        private static final String GENDER = "gender";
    }

    /**
     * The check and the creation run under sInstanceLock, so two threads calling this at once
     * still build only one object; later calls return that same object until clearInstance
     * replaces it.
     */
    static HSPMyProfile getInstance() {
        synchronized (sInstanceLock) {
            if (sInstance == null) {
                sInstance = new HSPMyProfile();
            }
            return sInstance;
        }
    }

    /**
     * Drops the current instance and immediately builds a fresh one, so sInstance is never left
     * null for the handlers; any caller still holding the old object keeps its old field values,
     * which later server replies no longer update.
     */
    void clearInstance() {
        sInstance = null;
        getInstance();
    }

    private HSPMyProfile() {
    }

    /**
     * Outside the Ixrorio domain this returns null even if an ID was loaded.
     */
    public String getIxrorioID() {
        // Checked before the field, so an ID that was loaded still yields null in other domains,
        // and the domain is logged as an error each time.
        if (!HSPServiceDomain.isIxrorio()) {
            Log.e(TAG, "Unsupported service domain : "
                        + String.valueOf(HSPServiceDomain.getServiceDomain()));
            return null;
        }

        // An empty ID is treated like an unset one, so callers only ever see null or a non-empty
        // string.
        if (this.mIxrorioID != null && this.mIxrorioID.length() > 0) {
            return this.mIxrorioID;
        }
        return null;
    }

    /**
     * Reflects the last successful load or confirmToUseAddressbook reply; it is not re-read from
     * the server.
     */
    public boolean useAddressBook() {
        return this.mUseAddressBook;
    }

    /**
     * Plain form, as unmasked from the last load or reportPhoneNo reply; null when none is known.
     */
    public String getPhoneNo() {
        return this.mPhoneNo;
    }

    /**
     * Returns the current member's profile, either from the in-memory singleton or by sending
     * ReqGetMyProfile; the callback runs once per call and may be null, in which case the load
     * still updates sInstance.
     */
    public static void loadMyProfile(final HSPLoadMyProfileCB callback) {
        Log.i(TAG, "loadMyProfileloadMyProfile");

        // The profile already loaded for the current member is returned without a request
        if (getInstance().mMemberNo == (HSPCore.getInstance()).getMemberNo()) {
            Log.i(TAG, "loadMyProfileloadMyProfile cache!! ");
            if (callback != null) {
                UiThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // sInstance here is non-null because the getInstance call in the condition
                        // created it if needed.
                        callback.onMyProfileLoad(sInstance, HSPResult.getSuccessResult("HSPSERVICE"));
                    }
                });
            }
        } else {
            // Writes into the shared sInstance rather than a new object, so every holder of the
            // singleton sees the loaded values; storing the member number below is what lets the
            // next call for the same member skip the request.
            HSPUiResHandler handler = new HSPUiResHandler() {
                @Override
                public void onReceive(Object sender, HSPResult result, byte[] response) {
                    if (result.isSuccess()) {
                        AnsGetMyProfile ansGetMyProfile = new AnsGetMyProfile();
                        MashupMessageUtil.load(ansGetMyProfile, response);
                        // A transport success can still carry a non-zero header status; then the
                        // callback gets a null profile and a MASHUP result built from that status,
                        // and the shared instance keeps its fields.
                        if (ansGetMyProfile.header.status != 0) {
                            if (callback != null) {
                                callback.onMyProfileLoad(null,
                                        HSPResult.getResult("MASHUP", ansGetMyProfile.header.status));
                            }
                            return;
                        }
                        // Copies the reply into the shared instance field by field; mIsOnline and
                        // mIsValid are set to true and mLastLoginDate to null as constants rather
                        // than taken from the reply.
                        sInstance.mMemberNo = ansGetMyProfile.profile.memberNo;
                        sInstance.mIxrorioID = ansGetMyProfile.ixrorioId;
                        sInstance.mUseAddressBook = ansGetMyProfile.allowedPhoneBook;
                        sInstance.mIsOnline = true;
                        sInstance.mNickname = ansGetMyProfile.profile.nickname;
                        sInstance.mIsValid = true;
                        sInstance.mExposeOnline = ansGetMyProfile.profile.exposeOnline;
                        sInstance.mLastLoginDate = null;
                        sInstance.mRecentPlayedGameNo = ansGetMyProfile.profile.recentlyPlayedGameNo;
                        sInstance.mReserved = ansGetMyProfile.profile.reserved;
                        Log.d(TAG, "GetMyProfile: " + sInstance.mMemberNo + " = " + sInstance.mReserved);
                        // The phone number arrives masked as a decimal int string; an empty value
                        // or "0" means none, so for example a reply of "0" leaves mPhoneNo null
                        // without calling unmaskPhoneNumber.
                        if (!StringUtil.isEmpty(ansGetMyProfile.phoneNo) && !ansGetMyProfile.phoneNo.equals("0")) {
                            try {
                                // Parsing fails for non-digits or values beyond the int range, and
                                // the catch below turns that into a null number instead of
                                // aborting the load.
                                sInstance.mPhoneNo = EncryptUtil.unmaskPhoneNumber(Integer
                                        .parseInt(ansGetMyProfile.phoneNo));
                            } catch (NumberFormatException e) {
                                sInstance.mPhoneNo = null;
                            }
                        } else {
                            sInstance.mPhoneNo = null;
                        }
                        // Writes to the profile cache only when caching is allowed now and the
                        // profile has a non-zero recently played game number, so a profile with 0
                        // is never inserted here.
                        if (HSPCacheManager.useCacheData(System.currentTimeMillis()) && sInstance.mRecentPlayedGameNo != 0) {
                            HSPProfileCache.getInstance(ResourceUtil.getContext()).insert(sInstance);
                        }
                        if (callback != null) {
                            // The transport result is passed through unchanged as the success
                            // result.
                            callback.onMyProfileLoad(sInstance, result);
                        }
                    } else if (callback != null) {
                        // Transport failure: the callback gets null plus the unchanged result, and
                        // the shared fields keep whatever they held before.
                        callback.onMyProfileLoad(null, result);
                    }
                }

            };
            // Built only when the in-memory check misses; makeHeader must fill the header before
            // request sends it, and memberNo is the same core member number the check compared
            // against.
            ReqGetMyProfile reqGetMyProfile = new ReqGetMyProfile();
            MashupMessageUtil.makeHeader(reqGetMyProfile.header);
            reqGetMyProfile.memberNo = (HSPCore.getInstance()).getMemberNo();
            MashupMessageUtil.request(reqGetMyProfile, handler);
        }
    }

    /**
     * Sends ReqSetNickname and, on a 0 status reply, stores the nickname that was sent, refreshes
     * the profile cache, calls back and then notifies the listeners; until the reply arrives
     * mNickname still holds the old value.
     */
    public void reportNickname(final String nickname, final HSPReportNicknameCB callback) {
        Log.i(TAG, "reportNickname(nickname=" + nickname + ")");

        // Permission gate: when editing is not allowed the request is never sent and the callback
        // gets the 4109 SERVICEDOMAIN result on the UI thread; with a null callback the call does
        // nothing at all.
        if (!HSPServiceDomain.HSPServiceDomainPermission.editProfile()) {
            if (callback != null) {
                UiThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String errMsg = "Unsupported service domain : " + String.valueOf(HSPServiceDomain.getServiceDomain());
                        callback.onReport(HSPResult.getResult("SERVICEDOMAIN", 4109, errMsg));
                    }
                });
            }
            return;
        }

        HSPUiResHandler handler = new HSPUiResHandler() {
            @Override
            public void onReceive(Object sender, HSPResult result, byte[] response) {
                if (result.isSuccess()) {
                    AnsSetNickname ansSetNickname = new AnsSetNickname();
                    MashupMessageUtil.load(ansSetNickname, response);
                    if (ansSetNickname.header.status == 0) {
                        // The local value is the nickname that was sent; the reply is only checked
                        // for its status.
                        sInstance.mNickname = nickname;
                        // The cache write comes before the callback, so code run from the callback
                        // already finds the new nickname cached when caching is active.
                        updateMyProfileData();
                        if (callback != null) {
                            callback.onReport(result);
                        }
                        // The lock stays held while listeners run; a listener that calls add or
                        // remove on this thread re-enters the same monitor (Java monitors are
                        // reentrant) and changes the real set, not the copy being walked.
                        synchronized (HSPMyProfile.sChangeMyProfileListenerSet) {
                            // Iterate over a copy so listeners may add or remove themselves
                            Set<HSPMyProfile.HSPChangeMyProfileListener> copiedChangeMyProfileListenerSet = new LinkedHashSet<HSPMyProfile.HSPChangeMyProfileListener>();

                            copiedChangeMyProfileListenerSet.addAll(HSPMyProfile.sChangeMyProfileListenerSet);

                            for (HSPMyProfile.HSPChangeMyProfileListener listener : copiedChangeMyProfileListenerSet) {
                                // Each listener is isolated: an exception is logged and the next
                                // listener is still called.
                                try {
                                    listener.onMyProfileNicknameChange(nickname);
                                } catch (Exception e) {
                                    Log.e(TAG, e.toString(), e);
                                }
                            }
                        }
                    } else if (callback != null) {
                        // Server rejected the change: its status becomes a MASHUP result,
                        // mNickname stays unchanged and no listener is told.
                        callback.onReport(HSPResult.getResult("MASHUP", ansSetNickname.header.status));
                    }
                } else if (callback != null) {
                    callback.onReport(result);
                }
            }

        };
        ReqSetNickname reqSetNickname = new ReqSetNickname();
        MashupMessageUtil.makeHeader(reqSetNickname.header);
        // Messages are keyed by the core member number, while the image methods use this
        // instance's mMemberNo.
        reqSetNickname.memberNo = (HSPCore.getInstance()).getMemberNo();
        reqSetNickname.nickname = nickname;
        MashupMessageUtil.request(reqSetNickname, handler);
    }

    /**
     * Same flow as reportNickname, but the words live only in the detailed profile; when
     * mDetailedProfile is null the server value changes with no local copy, yet the detailed cache
     * helper and the listeners still run.
     */
    public void reportTodayWords(final String todayWords, final HSPReportTodayWordsCB callback) {
        Log.i(TAG, "reportTodayWords(todayWords=" + todayWords + ")");

        if (!HSPServiceDomain.HSPServiceDomainPermission.editProfile()) {
            if (callback != null) {
                UiThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String errMsg = "Unsupported service domain : " + String.valueOf(HSPServiceDomain.getServiceDomain());
                        callback.onReport(HSPResult.getResult("SERVICEDOMAIN", 4109, errMsg));
                    }
                });
            }
            return;
        }

        HSPUiResHandler handler = new HSPUiResHandler() {
            @Override
            public void onReceive(Object sender, HSPResult result, byte[] response) {
                if (result.isSuccess()) {
                    AnsSetTodayWord ansSetTodayWord = new AnsSetTodayWord();
                    MashupMessageUtil.load(ansSetTodayWord, response);
                    if (ansSetTodayWord.header.status == 0) {
                        if (mDetailedProfile != null) {
                            mDetailedProfile.mTodayWords = todayWords;
                        }
                        // Runs whether or not a detailed profile is held, writing
                        // sInstance.mDetailedProfile as it stands.
                        updateMyDetailedProfileData();
                        if (callback != null) {
                            callback.onReport(result);
                        }
                        synchronized (HSPMyProfile.sChangeMyProfileListenerSet) {
                            Set<HSPMyProfile.HSPChangeMyProfileListener> copiedChangeMyProfileListenerSet = new LinkedHashSet<HSPMyProfile.HSPChangeMyProfileListener>();

                            copiedChangeMyProfileListenerSet.addAll(HSPMyProfile.sChangeMyProfileListenerSet);

                            for (HSPMyProfile.HSPChangeMyProfileListener listener : copiedChangeMyProfileListenerSet) {
                                try {
                                    // Listeners get the words that were sent, even when no
                                    // detailed profile took them.
                                    listener.onMyProfileTodayWordsChange(todayWords);
                                } catch (Exception e) {
                                    Log.e(TAG, e.toString(), e);
                                }
                            }
                        }
                    } else if (callback != null) {
                        callback.onReport(HSPResult.getResult("MASHUP", ansSetTodayWord.header.status));
                    }
                } else if (callback != null) {
                    callback.onReport(result);
                }
            }

        };
        ReqSetTodayWord reqSetTodayWord = new ReqSetTodayWord();
        MashupMessageUtil.makeHeader(reqSetTodayWord.header);
        reqSetTodayWord.memberNo = (HSPCore.getInstance()).getMemberNo();
        reqSetTodayWord.todayWord = todayWords;
        MashupMessageUtil.request(reqSetTodayWord, handler);
    }

    /**
     * Uploads the bitmap as photo PHOTO_NO of this instance's mMemberNo through HSPImageService;
     * success is judged only by the HSPResult, and on success the listeners receive the same
     * Bitmap object that was passed in.
     */
    public void uploadProfileImage(final Bitmap image,
                                   final HSPUploadProfileImageCB callback) {
        Log.i(TAG, "uploadProfileImage()");

        if (!HSPServiceDomain.HSPServiceDomainPermission.editProfile()) {
            if (callback != null) {
                UiThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String errMsg = "Unsupported service domain : " + String.valueOf(HSPServiceDomain.getServiceDomain());
                        callback.onUpload(HSPResult.getResult("SERVICEDOMAIN", 4109, errMsg));
                    }
                });
            }
            return;
        }

        // HTTP handler: status and userObject are not read, and the callback runs before the
        // listeners.
        HSPUiHttpResHandler handler = new HSPUiHttpResHandler() {
            @Override
            public void onReceive(Object sender, HSPResult result, int status, Object userObject) {
                if (result.isSuccess()) {
                    if (callback != null) {
                        callback.onUpload(result);
                    }
                    synchronized (HSPMyProfile.sChangeMyProfileListenerSet) {
                        Set<HSPMyProfile.HSPChangeMyProfileListener> copiedChangeMyProfileListenerSet = new LinkedHashSet<HSPMyProfile.HSPChangeMyProfileListener>();

                        copiedChangeMyProfileListenerSet.addAll(HSPMyProfile.sChangeMyProfileListenerSet);

                        for (HSPMyProfile.HSPChangeMyProfileListener listener : copiedChangeMyProfileListenerSet) {
                            try {
                                listener.onMyProfileImageChange(image);
                            } catch (Exception e) {
                                Log.e(TAG, e.toString(), e);
                            }
                        }
                    }
                } else if (callback != null) {
                    // Failure reaches the callback only; listeners are not told and the local
                    // image state is not touched.
                    callback.onUpload(result);
                }

            }

        };
        // Keyed by this instance's mMemberNo as set by loadMyProfile, unlike the message requests,
        // which read the core member number.
        HSPImageService.uploadUserPhoto(mMemberNo, PHOTO_NO, image, handler);
        // When the domain does not use its own profile images, the photo URLs are kept in
        // mReserved; this block runs right after the upload starts, without waiting for the
        // upload's result.
        if (!HSPServiceDomain.HSPServiceDomainPermission.useIxrorioProfileImage()) {
            // Store the new photo URLs in the reserved JSON of the profile
            Log.d(TAG, HSPMyProfile.sInstance.mReserved);
            JSONObject rootJson = null;
            // mReserved is expected to hold a JSON object; any other parse result skips the two
            // puts and is written back through String.valueOf.
            Object obj = JSONValue.parse(HSPMyProfile.sInstance.mReserved);
            if (obj instanceof JSONObject) {
                rootJson = (JSONObject) obj;
                // Adds or overwrites only these two keys and keeps the rest of the object; both
                // URLs use the same member and photo number as the upload, passing true for "thm"
                // and false for "pho".
                rootJson.put("thm", HSPImageService.getUserPhotoUrl(mMemberNo, PHOTO_NO, true));
                rootJson.put("pho", HSPImageService.getUserPhotoUrl(mMemberNo, PHOTO_NO, false));
            }
            // Re-serialises the whole object, so the key order and spacing of the stored text may
            // differ from before.
            HSPMyProfile.sInstance.mReserved = String.valueOf(obj);
            Log.d(TAG, HSPMyProfile.sInstance.mReserved);
        }
    }

    /**
     * Deletes photo PHOTO_NO through HSPImageService; on success it notifies the listeners with a
     * null image, drops the cached profile row and resets the member number.
     */
    public void deleteProfileImage(final HSPDeleteProfileImageCB callback) {
        Log.i(TAG, "deleteProfileImage()");

        if (!HSPServiceDomain.HSPServiceDomainPermission.editProfile()) {
            if (callback != null) {
                UiThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String errMsg = "Unsupported service domain : " + String.valueOf(HSPServiceDomain.getServiceDomain());
                        callback.onDelete(HSPResult.getResult("SERVICEDOMAIN", 4109, errMsg));
                    }
                });
            }
            return;
        }

        HSPUiHttpResHandler handler = new HSPUiHttpResHandler() {
            @Override
            public void onReceive(Object sender, HSPResult result, int status, Object userObject) {
                if (result.isSuccess()) {
                    if (callback != null) {
                        callback.onDelete(result);
                    }
                    synchronized (HSPMyProfile.sChangeMyProfileListenerSet) {
                        Set<HSPMyProfile.HSPChangeMyProfileListener> copiedChangeMyProfileListenerSet = new LinkedHashSet<HSPMyProfile.HSPChangeMyProfileListener>();

                        copiedChangeMyProfileListenerSet.addAll(HSPMyProfile.sChangeMyProfileListenerSet);

                        for (HSPMyProfile.HSPChangeMyProfileListener listener : copiedChangeMyProfileListenerSet) {
                            try {
                                // A null image tells the listeners the photo was removed.
                                listener.onMyProfileImageChange(null);
                            } catch (Exception e) {
                                Log.e(TAG, e.toString(), e);
                            }
                        }
                    }

                    // Removes the cached row under the same conditions that loadMyProfile uses to
                    // insert it; it reads sInstance.mMemberNo, so it must run before the reset
                    // below.
                    if (HSPCacheManager.useCacheData(System.currentTimeMillis()) && sInstance.mRecentPlayedGameNo != 0) {
                        HSPProfileCache.getInstance(ResourceUtil.getContext()).delete(sInstance.mMemberNo);
                    }

                    // With the member number zeroed, the next loadMyProfile for any non-zero core
                    // member number misses the in-memory check and fetches again.
                    sInstance.mMemberNo = 0;
                } else if (callback != null) {
                    callback.onDelete(result);
                }
            }
        };
        // Keyed like the upload: this instance's mMemberNo and PHOTO_NO.
        HSPImageService.deleteUserPhoto(mMemberNo, PHOTO_NO, handler);
    }

    /**
     * Asks the server to send a certification number for phoneNo; nothing local changes on
     * success, and the number only becomes mPhoneNo once reportPhoneNo succeeds.
     */
    public void requestCertificationNo(final String phoneNo, final HSPRequestCertificationNoCB callback) {
        Log.i(TAG, "requestCertificationNo(phoneNo=" + phoneNo + ")");

        if (!HSPServiceDomain.HSPServiceDomainPermission.editProfile()) {
            if (callback != null) {
                UiThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String errMsg = "Unsupported service domain : " + String.valueOf(HSPServiceDomain.getServiceDomain());
                        callback.onReport(HSPResult.getResult("SERVICEDOMAIN", 4109, errMsg));
                    }
                });
            }
            return;
        }

        HSPUiResHandler handler = new HSPUiResHandler() {
            @Override
            public void onReceive(Object sender, HSPResult result, byte[] response) {
                if (result.isSuccess()) {
                    AnsSendCertNoSms ansSendCertNoSms = new AnsSendCertNoSms();
                    MashupMessageUtil.load(ansSendCertNoSms, response);
                    if (ansSendCertNoSms.header.status == 0) {
                        if (callback != null) {
                            callback.onReport(result);
                        }
                    } else if (callback != null) {
                        callback.onReport(HSPResult.getResult("MASHUP", ansSendCertNoSms.header.status));
                    }
                } else if (callback != null) {
                    callback.onReport(result);
                }
            }
        };
        ReqSendCertNoSms reqSendCertNoSms = new ReqSendCertNoSms();
        MashupMessageUtil.makeHeader(reqSendCertNoSms.header);
        reqSendCertNoSms.memberNo = (HSPCore.getInstance()).getMemberNo();
        // Sent masked: maskPhoneNumber returns an int that travels as its decimal string, the form
        // that loadMyProfile and reportPhoneNo turn back with parseInt and unmaskPhoneNumber.
        reqSendCertNoSms.phoneNo = Integer.toString(EncryptUtil
                .maskPhoneNumber(phoneNo));
        // The operator name, the fixed osNo value 2 and the platform release string are sent along
        // with the number.
        reqSendCertNoSms.telecom = NetworkUtil.getNetworkOperatorName();
        reqSendCertNoSms.osNo = 2;
        reqSendCertNoSms.osVer = Build.VERSION.RELEASE;
        MashupMessageUtil.request(reqSendCertNoSms, handler);
    }

    /**
     * Same as the two-argument overload, with cmail added to the request.
     */
    public void requestCertificationNo(final String phoneNo,
                                       final String cmail,
                                       final HSPRequestCertificationNoCB callback) {
        Log.i(TAG, "requestCertificationNo(phoneNo=" + phoneNo + ",email="
                + cmail + ")");

        if (!HSPServiceDomain.HSPServiceDomainPermission.editProfile()) {
            if (callback != null) {
                UiThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Concatenation renders a null domain as "null", the same text that
                        // String.valueOf gives in the other methods.
                        String errMsg = "Unsupported service domain : " + HSPServiceDomain.getServiceDomain();
                        callback.onReport(HSPResult.getResult("SERVICEDOMAIN", 4109, errMsg));
                    }
                });
            }
            return;
        }

        HSPUiResHandler handler = new HSPUiResHandler() {
            @Override
            public void onReceive(Object sender, HSPResult result, byte[] response) {
                if (result.isSuccess()) {
                    AnsSendCertNoSms ansSendCertNoSms = new AnsSendCertNoSms();
                    MashupMessageUtil.load(ansSendCertNoSms, response);
                    if (ansSendCertNoSms.header.status == 0) {
                        if (callback != null) {
                            callback.onReport(result);
                        }
                    } else if (callback != null) {
                        callback.onReport(HSPResult.getResult("MASHUP", ansSendCertNoSms.header.status));
                    }
                } else if (callback != null) {
                    callback.onReport(result);
                }
            }
        };
        ReqSendCertNoSms reqSendCertNoSms = new ReqSendCertNoSms();
        MashupMessageUtil.makeHeader(reqSendCertNoSms.header);
        reqSendCertNoSms.memberNo = (HSPCore.getInstance()).getMemberNo();
        reqSendCertNoSms.phoneNo = Integer.toString(EncryptUtil
                .maskPhoneNumber(phoneNo));
        reqSendCertNoSms.telecom = NetworkUtil.getNetworkOperatorName();
        reqSendCertNoSms.cmail = cmail;
        reqSendCertNoSms.osNo = 2;
        reqSendCertNoSms.osVer = Build.VERSION.RELEASE;
        MashupMessageUtil.request(reqSendCertNoSms, handler);
    }

    /**
     * Second step after requestCertificationNo: only the certification number is sent, and the
     * server's reply supplies the phone number that becomes mPhoneNo.
     */
    public void reportPhoneNo(final int certificationNo,
                              final HSPReportPhoneNoCB callback) {
        Log.i(TAG, "reportPhoneNo(certificationNo=" + certificationNo + ")");

        if (!HSPServiceDomain.HSPServiceDomainPermission.editProfile()) {
            if (callback != null) {
                UiThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String errMsg = "Unsupported service domain : " + String.valueOf(HSPServiceDomain.getServiceDomain());
                        callback.onReport(HSPResult.getResult("SERVICEDOMAIN", 4109, errMsg));
                    }
                });
            }
            return;
        }

        HSPUiResHandler handler = new HSPUiResHandler() {
            @Override
            public void onReceive(Object sender, HSPResult result, byte[] response) {
                if (result.isSuccess()) {
                    AnsSetPhoneNo ansSetPhoneNo = new AnsSetPhoneNo();
                    MashupMessageUtil.load(ansSetPhoneNo, response);
                    if (ansSetPhoneNo.header.status == 0) {
                        // This parse is not wrapped in a try as it is in loadMyProfile, so the
                        // reply's phoneNo must be a decimal int string; the same plain value then
                        // goes to mPhoneNo, the detailed profile and the listeners.
                        String phoneNo = EncryptUtil
                                .unmaskPhoneNumber(Integer
                                        .parseInt(ansSetPhoneNo.phoneNo));
                        mPhoneNo = phoneNo;
                        // The detailed cache is refreshed only when a detailed profile is held,
                        // while the other detailed setters call updateMyDetailedProfileData
                        // unconditionally.
                        if (mDetailedProfile != null) {
                            mDetailedProfile.mPhoneNo = mPhoneNo;
                            updateMyDetailedProfileData();
                        }
                        if (callback != null) {
                            callback.onReport(result);
                        }
                        synchronized (HSPMyProfile.sChangeMyProfileListenerSet) {
                            Set<HSPMyProfile.HSPChangeMyProfileListener> copiedChangeMyProfileListenerSet = new LinkedHashSet<HSPMyProfile.HSPChangeMyProfileListener>();

                            copiedChangeMyProfileListenerSet.addAll(HSPMyProfile.sChangeMyProfileListenerSet);

                            for (HSPMyProfile.HSPChangeMyProfileListener listener : copiedChangeMyProfileListenerSet) {
                                try {
                                    listener.onMyProfilePhoneNoChange(phoneNo);
                                } catch (Exception e) {
                                    Log.e(TAG, e.toString(), e);
                                }
                            }
                        }
                    } else if (callback != null) {
                        callback.onReport(HSPResult.getResult("MASHUP", ansSetPhoneNo.header.status));
                    }
                } else if (callback != null) {
                    callback.onReport(result);
                }
            }

        };
        ReqSetPhoneNo reqSetPhoneNo = new ReqSetPhoneNo();
        MashupMessageUtil.makeHeader(reqSetPhoneNo.header);
        reqSetPhoneNo.memberNo = (HSPCore.getInstance()).getMemberNo();
        // certificationNo is sent as the int given, with no local check.
        reqSetPhoneNo.certificationNo = certificationNo;
        MashupMessageUtil.request(reqSetPhoneNo, handler);
    }

    /**
     * Sends the birth date; the reply returns the resulting age, which is what the detailed
     * profile stores and the listeners receive, so the date itself is not kept locally.
     */
    public void reportBirthDate(final int year, final int month,
                                final int day, final HSPReportBirthDateCB callback) {
        Log.i(TAG, "reportBirthDate(year=" + year + ",month=" + month
                + ",day=" + day);

        if (!HSPServiceDomain.HSPServiceDomainPermission.editProfile()) {
            if (callback != null) {
                UiThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String errMsg = "Unsupported service domain : " + String.valueOf(HSPServiceDomain.getServiceDomain());
                        callback.onReport(HSPResult.getResult("SERVICEDOMAIN", 4109, errMsg));
                    }
                });
            }
            return;
        }

        HSPUiResHandler handler = new HSPUiResHandler() {
            @Override
            public void onReceive(Object sender, HSPResult result, byte[] response) {
                if (result.isSuccess()) {
                    AnsSetBirthDate ansSetBirthDate = new AnsSetBirthDate();
                    MashupMessageUtil.load(ansSetBirthDate, response);
                    if (ansSetBirthDate.header.status == 0) {
                        if (mDetailedProfile != null) {
                            // Stores the server-computed age from the reply, not the year, month
                            // and day that were sent.
                            mDetailedProfile.mAge = ansSetBirthDate.age;
                        }
                        updateMyDetailedProfileData();
                        if (callback != null) {
                            callback.onReport(result);
                        }
                        synchronized (HSPMyProfile.sChangeMyProfileListenerSet) {
                            Set<HSPMyProfile.HSPChangeMyProfileListener> copiedChangeMyProfileListenerSet = new LinkedHashSet<HSPMyProfile.HSPChangeMyProfileListener>();

                            copiedChangeMyProfileListenerSet.addAll(HSPMyProfile.sChangeMyProfileListenerSet);

                            for (HSPMyProfile.HSPChangeMyProfileListener listener : copiedChangeMyProfileListenerSet) {
                                try {
                                    listener.onMyProfileBirthDateChange(ansSetBirthDate.age);
                                } catch (Exception e) {
                                    Log.e(TAG, e.toString(), e);
                                }
                            }
                        }
                    } else if (callback != null) {
                        callback.onReport(HSPResult.getResult("MASHUP", ansSetBirthDate.header.status));
                    }
                } else if (callback != null) {
                    callback.onReport(result);
                }
            }

        };
        ReqSetBirthDate reqSetBirthDate = new ReqSetBirthDate();
        MashupMessageUtil.makeHeader(reqSetBirthDate.header);
        reqSetBirthDate.memberNo = (HSPCore.getInstance()).getMemberNo();
        // month is 1-based here and becomes Calendar's 0-based month, and the pattern's digits are
        // copied literally: (1990, 3, 7) builds GregorianCalendar(1990, 2, 7) and formats to
        // "19900307000000". The lenient calendar rolls over out-of-range input, so (2000, 13, 1)
        // gives "20010101000000".
        reqSetBirthDate.birthDate = new SimpleDateFormat(
                "yyyyMMdd" + "000000").format(new GregorianCalendar(year,
                month - 1, day).getTime());
        MashupMessageUtil.request(reqSetBirthDate, handler);
    }

    /**
     * gender is dereferenced for the log line before anything else, so a null gender throws
     * NullPointerException at once; the request carries gender.getValue(), while the enum itself
     * is stored and broadcast.
     */
    public void reportGender(final HSPDetailedProfile.HSPGender gender,
                             final HSPReportGenderCB callback) {
        Log.i(TAG, "reportGender(gender=" + gender.getValue() + ")");

        if (!HSPServiceDomain.HSPServiceDomainPermission.editProfile()) {
            if (callback != null) {
                UiThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String errMsg = "Unsupported service domain : " + String.valueOf(HSPServiceDomain.getServiceDomain());
                        callback.onReport(HSPResult.getResult("SERVICEDOMAIN", 4109, errMsg));
                    }
                });
            }
            return;
        }

        HSPUiResHandler handler = new HSPUiResHandler() {
            @Override
            public void onReceive(Object sender, HSPResult result, byte[] response) {
                if (result.isSuccess()) {
                    AnsSetGender ansSetGender = new AnsSetGender();
                    MashupMessageUtil.load(ansSetGender, response);
                    if (ansSetGender.header.status == 0) {
                        if (mDetailedProfile != null) {
                            mDetailedProfile.mGender = gender;
                        }
                        updateMyDetailedProfileData();
                        if (callback != null) {
                            callback.onReport(result);
                        }
                        synchronized (HSPMyProfile.sChangeMyProfileListenerSet) {
                            Set<HSPMyProfile.HSPChangeMyProfileListener> copiedChangeMyProfileListenerSet = new LinkedHashSet<HSPMyProfile.HSPChangeMyProfileListener>();

                            copiedChangeMyProfileListenerSet.addAll(HSPMyProfile.sChangeMyProfileListenerSet);

                            for (HSPMyProfile.HSPChangeMyProfileListener listener : copiedChangeMyProfileListenerSet) {
                                try {
                                    listener.onMyProfileGenderChange(gender);
                                } catch (Exception e) {
                                    Log.e(TAG, e.toString(), e);
                                }
                            }
                        }
                    } else if (callback != null) {
                        callback.onReport(HSPResult.getResult("MASHUP", ansSetGender.header.status));
                    }
                } else if (callback != null) {
                    callback.onReport(result);
                }
            }

        };
        ReqSetGender reqSetGender = new ReqSetGender();
        MashupMessageUtil.makeHeader(reqSetGender.header);
        reqSetGender.memberNo = (HSPCore.getInstance()).getMemberNo();
        reqSetGender.gender = gender.getValue();
        MashupMessageUtil.request(reqSetGender, handler);
    }

    /**
     * Records the member's ID for one IDP; on success the detailed profile's IDP map entry is
     * created or updated, the entry is copied to HSPIdpInfoCache, and the listeners get a call
     * with no arguments.
     */
    public void reportIdpID(final HSPDetailedProfile.HSPIDPCode idpCode,
                            final String id,
                            final HSPReportIdpIDCB callback) {
        Log.i(TAG, "reportIdpID(idpCode=" + idpCode.getName() + ",id=" + id
                + ")");

        if (!HSPServiceDomain.HSPServiceDomainPermission.editProfile()) {
            if (callback != null) {
                UiThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String errMsg = "Unsupported service domain : " + String.valueOf(HSPServiceDomain.getServiceDomain());
                        callback.onReport(HSPResult.getResult("SERVICEDOMAIN", 4109, errMsg));
                    }
                });
            }
            return;
        }

        HSPUiResHandler handler = new HSPUiResHandler() {

            @Override
            public void onReceive(Object sender, HSPResult result, byte[] response) {
                if (result.isSuccess()) {
                    AnsSetIdpId ansSetIdpId = new AnsSetIdpId();
                    MashupMessageUtil.load(ansSetIdpId, response);
                    if (ansSetIdpId.header.status == 0) {
                        if (mDetailedProfile != null) {
                            // The map is created on demand as a raw HashMap, so the first reported
                            // IDP has somewhere to go.
                            if (mDetailedProfile.mIDPInfoMap == null) {
                                mDetailedProfile.mIDPInfoMap = new HashMap();
                            }
                            HSPDetailedProfile.HSPIDPInfo idpInfo = mDetailedProfile.mIDPInfoMap
                                    .get(idpCode);
                            // An existing entry keeps its expose flag and only takes the new ID; a
                            // new entry starts with mExposeID set to true.
                            if (idpInfo != null) {
                                idpInfo.mIDPID = id;
                                mDetailedProfile.mIDPInfoMap.put(idpCode,
                                        idpInfo);
                            } else {
                                idpInfo = new HSPDetailedProfile.HSPIDPInfo();
                                idpInfo.mCode = idpCode;
                                idpInfo.mIDPID = id;
                                idpInfo.mExposeID = true;
                                mDetailedProfile.mIDPInfoMap.put(idpCode,
                                        idpInfo);
                            }
                            // Kept inside the null check because updateIdpInfoData reads
                            // sInstance.mDetailedProfile.mIDPInfoMap and the entry just stored
                            // there.
                            updateIdpInfoData(idpCode);
                        }
                        if (callback != null) {
                            callback.onReport(result);
                        }
                        synchronized (HSPMyProfile.sChangeMyProfileListenerSet) {
                            Set<HSPMyProfile.HSPChangeMyProfileListener> copiedChangeMyProfileListenerSet = new LinkedHashSet<HSPMyProfile.HSPChangeMyProfileListener>();

                            copiedChangeMyProfileListenerSet.addAll(HSPMyProfile.sChangeMyProfileListenerSet);

                            for (HSPMyProfile.HSPChangeMyProfileListener listener : copiedChangeMyProfileListenerSet) {
                                try {
                                    listener.onMyProfileIdpIDChange();
                                } catch (Exception e) {
                                    Log.e(TAG, e.toString(), e);
                                }
                            }
                        }
                    } else if (callback != null) {
                        callback.onReport(HSPResult.getResult("MASHUP", ansSetIdpId.header.status));
                    }
                } else if (callback != null) {
                    callback.onReport(result);
                }
            }

        };
        ReqSetIdpId reqSetIdpId = new ReqSetIdpId();
        MashupMessageUtil.makeHeader(reqSetIdpId.header);
        reqSetIdpId.memberNo = (HSPCore.getInstance()).getMemberNo();
        // The IDP travels as its name string, the same key that updateIdpInfoData writes to
        // HSPIdpInfoCache.
        reqSetIdpId.idpCode = idpCode.getName();
        reqSetIdpId.idpId = id;
        MashupMessageUtil.request(reqSetIdpId, handler);
    }

    /**
     * Sends per-game user data tagged with the core game number; no service-domain check runs
     * first, so it is sent in any domain.
     */
    public void reportGameUserData(final String gameUserData,
                                   final HSPReportGameUserDataCB callback) {
        Log.i(TAG, "reportGameUserData(gameUserData=" + gameUserData + ")");

        HSPUiResHandler handler = new HSPUiResHandler() {
            @Override
            public void onReceive(Object sender, HSPResult result, byte[] response) {
                if (result.isSuccess()) {
                    AnsSetGameUserData ansSetGameUserData = new AnsSetGameUserData();
                    MashupMessageUtil.load(ansSetGameUserData, response);
                    if (ansSetGameUserData.header.status == 0) {
                        if (mDetailedProfile != null) {
                            mDetailedProfile.mGameUserData = gameUserData;
                        }
                        updateMyDetailedProfileData();
                        if (callback != null) {
                            callback.onReport(result);
                        }
                        synchronized (HSPMyProfile.sChangeMyProfileListenerSet) {
                            Set<HSPMyProfile.HSPChangeMyProfileListener> copiedChangeMyProfileListenerSet = new LinkedHashSet<HSPMyProfile.HSPChangeMyProfileListener>();

                            copiedChangeMyProfileListenerSet.addAll(HSPMyProfile.sChangeMyProfileListenerSet);

                            for (HSPMyProfile.HSPChangeMyProfileListener listener : copiedChangeMyProfileListenerSet) {
                                try {
                                    listener.onMyProfileGameUserDataChange(gameUserData);
                                } catch (Exception e) {
                                    Log.e(TAG, e.toString(), e);
                                }
                            }
                        }
                    } else if (callback != null) {
                        callback.onReport(HSPResult.getResult("MASHUP", ansSetGameUserData.header.status));
                    }
                } else if (callback != null) {
                    callback.onReport(result);
                }
            }

        };
        ReqSetGameUserData reqSetGameUserData = new ReqSetGameUserData();
        MashupMessageUtil.makeHeader(reqSetGameUserData.header);
        reqSetGameUserData.memberNo = (HSPCore.getInstance()).getMemberNo();
        // The game number comes from HSPCore alongside the member number, so the data is stored
        // per member and game.
        reqSetGameUserData.gameNo = (HSPCore.getInstance()).getGameNo();
        reqSetGameUserData.gameUserData = gameUserData;
        MashupMessageUtil.request(reqSetGameUserData, handler);
    }

    /**
     * Sets online exposure; this flag lives on the profile itself, so the profile cache is
     * refreshed through updateMyProfileData. As with the age and gender exposure setters, no
     * service-domain check comes first.
     */
    public void confirmToExposeOnline(final boolean confirm,
                                      final HSPConfirmToExposeOnlineCB callback) {
        Log.i(TAG, "confirmToExposeOnline(confirm=" + confirm + ")");

        HSPUiResHandler handler = new HSPUiResHandler() {
            @Override
            public void onReceive(Object sender, HSPResult result, byte[] response) {
                if (result.isSuccess()) {
                    AnsSetExposeOption ansSetExposeOption = new AnsSetExposeOption();
                    MashupMessageUtil.load(ansSetExposeOption, response);
                    if (ansSetExposeOption.header.status == 0) {
                        // HSPMyProfile.this is the instance the method was called on, while
                        // updateMyProfileData writes sInstance; they are the same object unless
                        // clearInstance has replaced the singleton.
                        HSPMyProfile.this.mExposeOnline = confirm;
                        HSPMyProfile.this.updateMyProfileData();
                        if (callback != null) {
                            callback.onConfirm(result);
                        }
                        synchronized (HSPMyProfile.sChangeMyProfileListenerSet) {
                            Set<HSPMyProfile.HSPChangeMyProfileListener> copiedChangeMyProfileListenerSet = new LinkedHashSet<HSPMyProfile.HSPChangeMyProfileListener>();

                            copiedChangeMyProfileListenerSet.addAll(HSPMyProfile.sChangeMyProfileListenerSet);

                            for (HSPMyProfile.HSPChangeMyProfileListener listener : copiedChangeMyProfileListenerSet) {
                                try {
                                    listener.onMyProfileExposeOnlineChange(confirm);
                                } catch (Exception e) {
                                    Log.e(TAG, e.toString(), e);
                                }
                            }
                        }
                    } else if (callback != null) {
                        callback.onConfirm(HSPResult.getResult("MASHUP", ansSetExposeOption.header.status));
                    }
                } else if (callback != null) {
                    callback.onConfirm(result);
                }

            }

        };
        ReqSetExposeOption reqSetExposeOption = new ReqSetExposeOption();
        MashupMessageUtil.makeHeader(reqSetExposeOption.header);
        reqSetExposeOption.memberNo = (HSPCore.getInstance()).getMemberNo();
        // Each call sends exactly one property option; add is called directly on exposePropList of
        // a freshly built request.
        ExposePropertyOption online = new ExposePropertyOption();
        online.exposeCode = ExposeCode.ONLINE;
        online.expose = confirm;
        reqSetExposeOption.exposePropList.add(online);
        MashupMessageUtil.request(reqSetExposeOption, handler);
    }

    /**
     * Sets age exposure in the detailed profile; when no detailed profile is held only the server
     * and the listeners see the change.
     */
    public void confirmToExposeAge(final boolean confirm,
                                   final HSPConfirmToExposeAgeCB callback) {
        Log.i(TAG, "confirmToExposeAge(confirm=" + confirm + ")");

        HSPUiResHandler handler = new HSPUiResHandler() {
            @Override
            public void onReceive(Object sender, HSPResult result, byte[] response) {
                if (result.isSuccess()) {
                    AnsSetExposeOption ansSetExposeOption = new AnsSetExposeOption();
                    MashupMessageUtil.load(ansSetExposeOption, response);
                    if (ansSetExposeOption.header.status == 0) {
                        if (mDetailedProfile != null) {
                            mDetailedProfile.mExposeAge = confirm;
                        }
                        updateMyDetailedProfileData();
                        if (callback != null) {
                            callback.onConfirm(result);
                        }
                        synchronized (HSPMyProfile.sChangeMyProfileListenerSet) {
                            Set<HSPMyProfile.HSPChangeMyProfileListener> copiedChangeMyProfileListenerSet = new LinkedHashSet<HSPMyProfile.HSPChangeMyProfileListener>();

                            copiedChangeMyProfileListenerSet.addAll(HSPMyProfile.sChangeMyProfileListenerSet);

                            for (HSPMyProfile.HSPChangeMyProfileListener listener : copiedChangeMyProfileListenerSet) {
                                try {
                                    listener.onMyProfileExposeAgeChange(confirm);
                                } catch (Exception e) {
                                    Log.e(TAG, e.toString(), e);
                                }
                            }
                        }
                    } else if (callback != null) {
                        callback.onConfirm(HSPResult.getResult("MASHUP", ansSetExposeOption.header.status));
                    }
                } else if (callback != null) {
                    callback.onConfirm(result);
                }
            }
        };

        ReqSetExposeOption reqSetExposeOption = new ReqSetExposeOption();
        MashupMessageUtil.makeHeader(reqSetExposeOption.header);
        reqSetExposeOption.memberNo = (HSPCore.getInstance()).getMemberNo();
        ExposePropertyOption age = new ExposePropertyOption();
        age.exposeCode = ExposeCode.AGE;
        age.expose = confirm;
        reqSetExposeOption.exposePropList.add(age);
        MashupMessageUtil.request(reqSetExposeOption, handler);
    }

    /**
     * Sets gender exposure with the same flow as confirmToExposeAge, sending the GENDER code.
     */
    public void confirmToExposeGender(final boolean confirm,
                                      final HSPConfirmToExposeGenderCB callback) {
        Log.i(TAG, "confirmToExposeGender(confirm=" + confirm + ")");

        HSPUiResHandler handler = new HSPUiResHandler() {
            @Override
            public void onReceive(Object sender, HSPResult result, byte[] response) {
                if (result.isSuccess()) {
                    AnsSetExposeOption ansSetExposeOption = new AnsSetExposeOption();
                    MashupMessageUtil.load(ansSetExposeOption, response);
                    if (ansSetExposeOption.header.status == 0) {
                        if (mDetailedProfile != null) {
                            mDetailedProfile.mExposeGender = confirm;
                        }
                        updateMyDetailedProfileData();
                        if (callback != null) {
                            callback.onConfirm(result);
                        }
                        synchronized (HSPMyProfile.sChangeMyProfileListenerSet) {
                            Set<HSPMyProfile.HSPChangeMyProfileListener> copiedChangeMyProfileListenerSet = new LinkedHashSet<HSPMyProfile.HSPChangeMyProfileListener>();

                            copiedChangeMyProfileListenerSet.addAll(HSPMyProfile.sChangeMyProfileListenerSet);

                            for (HSPMyProfile.HSPChangeMyProfileListener listener : copiedChangeMyProfileListenerSet) {
                                try {
                                    listener.onMyProfileExposeGenderChange(confirm);
                                } catch (Exception e) {
                                    Log.e(TAG, e.toString(), e);
                                }
                            }
                        }
                    } else if (callback != null) {
                        callback.onConfirm(HSPResult.getResult("MASHUP", ansSetExposeOption.header.status));
                    }
                } else if (callback != null) {
                    callback.onConfirm(result);
                }
            }

        };
        ReqSetExposeOption reqSetExposeOption = new ReqSetExposeOption();
        MashupMessageUtil.makeHeader(reqSetExposeOption.header);
        reqSetExposeOption.memberNo = (HSPCore.getInstance()).getMemberNo();
        ExposePropertyOption gender = new ExposePropertyOption();
        gender.exposeCode = ExposeCode.GENDER;
        gender.expose = confirm;
        reqSetExposeOption.exposePropList.add(gender);
        MashupMessageUtil.request(reqSetExposeOption, handler);
    }

    /**
     * Sets whether one IDP ID is shown; it sends the IDP name in exposeIdpList instead of a
     * property code and is gated on the editProfile permission.
     */
    public void confirmToExposeIdpID(final HSPDetailedProfile.HSPIDPCode idpCode,
                                     final boolean confirm,
                                     final HSPConfirmToExposeIdpIDCB callback) {
        Log.i(TAG, "confirmToExposeIdpID(confirm=" + confirm + ")");

        if (!HSPServiceDomain.HSPServiceDomainPermission.editProfile()) {
            if (callback != null) {
                UiThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String errMsg = "Unsupported service domain : " + String.valueOf(HSPServiceDomain.getServiceDomain());
                        callback.onConfirm(HSPResult.getResult("SERVICEDOMAIN", 4109, errMsg));
                    }
                });
            }
            return;
        }


        HSPUiResHandler handler = new HSPUiResHandler() {
            @Override
            public void onReceive(Object sender, HSPResult result, byte[] response) {
                if (result.isSuccess()) {
                    AnsSetExposeOption ansSetExposeOption = new AnsSetExposeOption();
                    MashupMessageUtil.load(ansSetExposeOption, response);
                    if (ansSetExposeOption.header.status == 0) {
                        if (mDetailedProfile != null) {
                            if (mDetailedProfile.mIDPInfoMap == null) {
                                mDetailedProfile.mIDPInfoMap = new HashMap();
                            }
                            HSPDetailedProfile.HSPIDPInfo idpInfo = mDetailedProfile.mIDPInfoMap
                                    .get(idpCode);
                            if (idpInfo != null) {
                                idpInfo.mExposeID = confirm;

                                // For an existing entry the IDP cache gets an insert with a null
                                // ID here, and updateIdpInfoData below writes the entry again with
                                // the stored ID and the same flag.
                                if (HSPCacheManager.useCacheData(System.currentTimeMillis())) {
                                    HSPIdpInfoCache.getInstance(ResourceUtil.getContext()).insert((HSPCore.getInstance()).getMemberNo(),
                                            idpCode.getName(), null, confirm);
                                }
                                mDetailedProfile.mIDPInfoMap.put(idpCode, idpInfo);
                            } else {
                                // A new entry has no known ID, so it holds null together with the
                                // chosen flag.
                                idpInfo = new HSPDetailedProfile.HSPIDPInfo();
                                idpInfo.mCode = idpCode;
                                idpInfo.mIDPID = null;
                                idpInfo.mExposeID = confirm;
                                mDetailedProfile.mIDPInfoMap.put(idpCode, idpInfo);
                            }
                            updateIdpInfoData(idpCode);
                        }
                        if (callback != null) {
                            callback.onConfirm(result);
                        }
                        synchronized (HSPMyProfile.sChangeMyProfileListenerSet) {
                            Set<HSPMyProfile.HSPChangeMyProfileListener> copiedChangeMyProfileListenerSet = new LinkedHashSet<HSPMyProfile.HSPChangeMyProfileListener>();

                            copiedChangeMyProfileListenerSet.addAll(HSPMyProfile.sChangeMyProfileListenerSet);

                            for (HSPMyProfile.HSPChangeMyProfileListener listener : copiedChangeMyProfileListenerSet) {
                                try {
                                    listener.onMyProfileExposeIdpIDChange();
                                } catch (Exception e) {
                                    Log.e(TAG, e.toString(), e);
                                }
                            }
                        }
                    } else if (callback != null) {
                        callback.onConfirm(HSPResult.getResult("MASHUP", ansSetExposeOption.header.status));
                    }
                } else if (callback != null) {
                    callback.onConfirm(result);
                }
            }

        };
        ReqSetExposeOption reqSetExposeOption = new ReqSetExposeOption();
        MashupMessageUtil.makeHeader(reqSetExposeOption.header);
        reqSetExposeOption.memberNo = (HSPCore.getInstance()).getMemberNo();
        ExposeIdpOption exposeIdpOption = new ExposeIdpOption();
        exposeIdpOption.idpCode = idpCode.getName();
        // The IDP name here must match what reportIdpID sent so that the server applies the flag
        // to the same ID.
        exposeIdpOption.expose = confirm;
        reqSetExposeOption.exposeIdpList.add(exposeIdpOption);
        MashupMessageUtil.request(reqSetExposeOption, handler);
    }

    /**
     * Needs both the editProfile and readContacts permissions, and either one missing gives the
     * 4109 result; on success only mUseAddressBook changes and no cache helper is called.
     */
    public void confirmToUseAddressbook(final boolean confirm,
                                        final HSPConfirmToUseAddressbookCB callback) {
        Log.i(TAG, "confirmToUseAddressbook(confirm=" + confirm + ")");

        if ((!HSPServiceDomain.HSPServiceDomainPermission.editProfile())
                || (!HSPServiceDomain.HSPServiceDomainPermission.readContacts())) {
            if (callback != null) {
                UiThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String errMsg = "Unsupported service domain : " + String.valueOf(HSPServiceDomain.getServiceDomain());
                        callback.onConfirm(HSPResult.getResult("SERVICEDOMAIN", 4109, errMsg));
                    }
                });
            }
            return;
        }

        HSPUiResHandler handler = new HSPUiResHandler() {
            @Override
            public void onReceive(Object sender, HSPResult result, byte[] response) {
                if (result.isSuccess()) {
                    AnsSetAllowedPhoneBook ansSetAllowedPhoneBook = new AnsSetAllowedPhoneBook();
                    MashupMessageUtil.load(ansSetAllowedPhoneBook, response);
                    if (ansSetAllowedPhoneBook.header.status == 0) {
                        // Set on the instance the method was called on; the listeners then receive
                        // the same flag.
                        HSPMyProfile.this.mUseAddressBook = confirm;
                        if (callback != null) {
                            callback.onConfirm(result);
                        }
                        synchronized (HSPMyProfile.sChangeMyProfileListenerSet) {
                            Set<HSPMyProfile.HSPChangeMyProfileListener> copiedChangeMyProfileListenerSet = new LinkedHashSet<HSPMyProfile.HSPChangeMyProfileListener>();

                            copiedChangeMyProfileListenerSet.addAll(HSPMyProfile.sChangeMyProfileListenerSet);

                            for (HSPMyProfile.HSPChangeMyProfileListener listener : copiedChangeMyProfileListenerSet) {
                                try {
                                    listener.onMyProfileUseAddressBookChange(confirm);
                                } catch (Exception e) {
                                    Log.e(TAG, e.toString(), e);
                                }
                            }
                        }
                    } else if (callback != null) {
                        callback.onConfirm(HSPResult.getResult("MASHUP", ansSetAllowedPhoneBook.header.status));
                    }
                } else if (callback != null) {
                    callback.onConfirm(result);
                }
            }
        };
        ReqSetAllowedPhoneBook reqSetAllowedPhoneBook = new ReqSetAllowedPhoneBook();
        MashupMessageUtil.makeHeader(reqSetAllowedPhoneBook.header);
        reqSetAllowedPhoneBook.memberNo = (HSPCore.getInstance()).getMemberNo();
        reqSetAllowedPhoneBook.allow = confirm;
        MashupMessageUtil.request(reqSetAllowedPhoneBook, handler);
    }

    /**
     * Writes the whole shared profile to HSPProfileCache when HSPCacheManager allows caching at
     * the current time; unlike the insert in loadMyProfile, no recently-played-game check applies
     * here.
     */
    private void updateMyProfileData() {
        if (HSPCacheManager.useCacheData(System.currentTimeMillis()))
            HSPProfileCache.getInstance(ResourceUtil.getContext()).insert(sInstance);
    }

    /**
     * Writes sInstance.mDetailedProfile, whatever it holds at that moment, to the detailed-profile
     * cache under the same time check.
     */
    private void updateMyDetailedProfileData() {
        if (HSPCacheManager.useCacheData(System.currentTimeMillis()))
            HSPDetailedProfileCache.getInstance(ResourceUtil.getContext()).insert(sInstance.mDetailedProfile);
    }

    /**
     * Copies one IDP entry to HSPIdpInfoCache, keyed by member number and IDP name; the caller
     * must already have put an entry for idpCode in the map, because idpInfo is read without a
     * null check.
     */
    private void updateIdpInfoData(HSPDetailedProfile.HSPIDPCode idpCode) {
        if (HSPCacheManager.useCacheData(System.currentTimeMillis())) {
            HSPIdpInfoCache idpInfoCache = HSPIdpInfoCache.getInstance(ResourceUtil.getContext());
            HSPDetailedProfile.HSPIDPInfo idpInfo = sInstance.mDetailedProfile.mIDPInfoMap.get(idpCode);
            idpInfoCache.insert(sInstance.mMemberNo, idpCode.getName(), idpInfo.mIDPID, idpInfo.mExposeID);
        }
    }

    /**
     * Registered listeners; LinkedHashSet keeps registration order for notifications and ignores a
     * second add of an equal listener, so that listener is told once per change. The set is also
     * the monitor for every access to it.
     */
    private static final Set<HSPChangeMyProfileListener> sChangeMyProfileListenerSet = new LinkedHashSet<HSPChangeMyProfileListener>();

    /**
     * Null is logged and ignored; a registered listener stays until removeMyProfileChangeListener
     * takes it out.
     */
    public static void addMyProfileChangeListener(
            HSPChangeMyProfileListener listener) {
        Log.i(TAG, "addMyProfileChangeListener()");

        if (listener == null) {
            Log.w(TAG, "listner is null");
            return;
        }
        synchronized (HSPMyProfile.sChangeMyProfileListenerSet) {
            HSPMyProfile.sChangeMyProfileListenerSet.add(listener);
        }
    }

    /**
     * Removing a listener that was never added leaves the set unchanged; removal matches by
     * equals.
     */
    public static void removeMyProfileChangeListener(
            HSPChangeMyProfileListener listener) {
        Log.i(TAG, "removeMyProfileChangeListener()");

        if (listener == null) {
            Log.w(TAG, "listner is null");
            return;
        }
        synchronized (HSPMyProfile.sChangeMyProfileListenerSet) {
            HSPMyProfile.sChangeMyProfileListenerSet.remove(listener);
        }
    }

    /**
     * Loads the file with loadImage and uploads it like uploadProfileImage, but without the
     * permission gate, the listener notification or the mReserved update, so the callback sees
     * only the HTTP result; an empty path or a failed load yields a null bitmap, which is passed
     * on as is.
     */
    public void uploadImageFromPath(final String filePath, final HSPUploadProfileImageCB callback) {
        Bitmap bitmap = loadImage(filePath);
        HSPUiHttpResHandler handler = new HSPUiHttpResHandler() {
            @Override
            public void onReceive(Object sender, HSPResult result, int status, Object userObject) {
                if (callback != null) {
                    callback.onUpload(result);
                }
            }
        };
        HSPImageService.uploadUserPhoto(mMemberNo, PHOTO_NO, bitmap, handler);
    }

    // Loads the image scaled to at most 1024x1024 and rotates it by its EXIF orientation
    private static Bitmap loadImage(String imagePath) {
        // An empty or null path returns null before any file access.
        if (TextUtils.isEmpty(imagePath)) {
            return null;
        } else {
            Bitmap bitmap = null;
            // Stays 0 when EXIF reading fails, so the bitmap is returned unrotated in that case.
            float rotate = 0.0F;

            try {
                // Decoding happens first, so if it succeeds and ExifInterface then throws, the
                // catch still keeps the decoded bitmap.
                bitmap = BitmapUtil.loadBitmapFromLocalUri("file://" + imagePath, 1024, 1024);
                ExifInterface e = new ExifInterface(imagePath);
                int orientation = e.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                // The orientation tag is turned into degrees by BitmapUtil and truncated to an int
                // before being stored in the float.
                rotate = (int) BitmapUtil.exifOrientationToDegrees(orientation);
            } catch (Exception exception) {
                Log.e(TAG, exception.toString(), exception);
            }

            // Rotation happens only when a bitmap exists and the angle is non-zero; otherwise the
            // loaded bitmap, or null, is returned as is.
            return bitmap != null && rotate != 0.0F ? BitmapUtil.rotateBitmap(bitmap, (int) rotate) : bitmap;
        }
    }

    @Override
    public String toString() {
        // Prints this class's three fields, with the phone number in plain form, before the
        // parent's own text.
        return "HSPMyProfile [IxrorioID=" + this.mIxrorioID
                + ", UseAddressBook=" + this.mUseAddressBook + ", PhoneNo="
                + this.mPhoneNo + "]" + super.toString();
    }

    /**
     * Broadcasts a whole-profile change to a snapshot of the listeners; unlike the setter loops
     * there is no try/catch, so an exception from one listener propagates to the caller and the
     * remaining listeners are skipped.
     */
    static void notifyMyProfileAllPropertiesChange() {
        Log.d(TAG, "notifyMyProfileAllPropertiesChange() called");
        synchronized (HSPMyProfile.sChangeMyProfileListenerSet) {
            Set<HSPMyProfile.HSPChangeMyProfileListener> copiedChangeMyProfileListenerSet = new LinkedHashSet<HSPMyProfile.HSPChangeMyProfileListener>();

            copiedChangeMyProfileListenerSet.addAll(HSPMyProfile.sChangeMyProfileListenerSet);

            for (HSPMyProfile.HSPChangeMyProfileListener listener : copiedChangeMyProfileListenerSet)
                listener.onMyProfileAllPropertiesChange();
        }
    }

    /**
     * Change notifications sent after a successful server update, most of them with the new value;
     * onMyProfileImageChange gets null after a deletion, onMyProfileBirthDateChange gets the age
     * from the reply, and the two IDP methods carry no value.
     */
    public abstract static interface HSPChangeMyProfileListener {
        public void onMyProfileNicknameChange(String nickname);

        public void onMyProfileIdpIDChange();

        public void onMyProfileGenderChange(HSPDetailedProfile.HSPGender gender);

        public void onMyProfileGameUserDataChange(String gameUserData);

        /**
         * Receives the age the server derived from the reported birth date, not the date itself.
         */
        public void onMyProfileBirthDateChange(int age);

        public void onMyProfilePhoneNoChange(String phoneNo);

        /**
         * Receives the uploaded Bitmap after uploadProfileImage, or null after deleteProfileImage;
         * uploadImageFromPath never calls it.
         */
        public void onMyProfileImageChange(Bitmap image);

        public void onMyProfileTodayWordsChange(String todayWords);

        public void onMyProfileExposeOnlineChange(boolean exposeOnline);

        public void onMyProfileExposeGenderChange(boolean exposeGender);

        public void onMyProfileExposeAgeChange(boolean exposeAge);

        public void onMyProfileExposeIdpIDChange();

        /**
         * Called only by confirmToUseAddressbook after the server accepts the new consent.
         */
        public void onMyProfileUseAddressBookChange(boolean useAddressBook);

        /**
         * Called only from notifyMyProfileAllPropertiesChange, where any exception it throws
         * reaches that method's caller.
         */
        public void onMyProfileAllPropertiesChange();
    }
}
