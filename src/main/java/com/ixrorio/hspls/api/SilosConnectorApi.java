package com.ixrorio.hspls.api;

import XDR.XDRException;

import android.content.Context;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.auth.OAuthData;
import com.ixrorio.hsp.auth.lnc.LncInfoManager;
import com.ixrorio.hsp.auth.login.DefaultMemberResult;
import com.ixrorio.hsp.auth.login.LoginMemberInfo;
import com.ixrorio.hsp.auth.login.LoginService;
import com.ixrorio.hsp.core.HSPServiceDomain;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.DeviceInfoUtil;
import com.ixrorio.hsp.util.StringUtil;
import com.ixrorio.hsp.xdr.hsp13.response.LoginAnsEncryptData;
import com.ixrorio.hspls.HandleResponse;

import java.io.EOFException;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Base class for the login connectors. Subclasses perform the server calls and keep the session
 * and login state in loginInfo. That state is per instance, not shared between instances.
 */
public abstract class SilosConnectorApi
{
    protected static final String TAG = "SilosConnectorApi";

    /** endpoint */
    protected static final String END_POINT = "client";
    
    /**
     * Only the ordinals are kept, in LoginInfo.loginStatus. Reordering or inserting constants
     * changes what existing int values mean and changes the result of isLoggedIn.
     */
    protected enum LogInStatus
    {
        Status_NotExistSession,
        Status_Reset,
        Status_NotLogIn,
        Status_DeviceLogIn,
        Status_IDPLogIn,
        Status_IDPAutoLogIn,
        Status_GuestLogIn;
    }

    protected static class LoginInfo
    {
        protected LoginMemberInfo loginMemberInfo = null;
        protected LoginAnsEncryptData loginEncryptData = null;
        protected long sessionId = 0;
        protected byte[] sessionKey;
        protected byte[] sessionIv;
        protected int loginType;
        protected int sequence = 0;
        /**
         * A fresh instance starts in a state that isLoggedIn treats as not logged in.
         */
        protected int loginStatus = LogInStatus.Status_NotExistSession.ordinal();
        protected String lastLoginIDPUserID = null;
        protected String defaultNickname = null;
        protected String extraData = null;
        protected String oAuthAccessToken = null;

        /**
         * The response must not be null. The session id, IV and key all come from this one
         * response, so they always describe the same session.
         */
        protected void setLoginEncryptData(LoginAnsEncryptData loginEncryptData)
        {
            this.loginEncryptData = loginEncryptData;

            sessionId = loginEncryptData.sessionID;
            setIv(loginEncryptData.aesIv);
            setKey(loginEncryptData.aesKey);
        }

        /**
         * Every element must be a Byte. Any other type throws a ClassCastException, and a null
         * element throws on unboxing. An empty vector gives an empty key.
         */
        public void setKey(Vector key)
        {
            sessionKey = new byte[key.size()];
            int i = 0;
            for (i = 0; i < sessionKey.length; ++i)
            {
                sessionKey[i] = (Byte) key.get(i);
            }
        }

        /**
         * The same element rules as setKey apply to the IV.
         */
        public void setIv(Vector iv)
        {
            sessionIv = new byte[iv.size()];
            int i = 0;
            for (i = 0; i < sessionIv.length; ++i)
            {
                sessionIv[i] = (Byte) iv.get(i);
            }
        }

        /**
         * Status_DeviceLogIn is silently ignored and the previous status is kept. Only a direct
         * field write can set it.
         */
        protected void setLoginStatus(int status)
        {
            if (status != LogInStatus.Status_DeviceLogIn.ordinal())
            {
                loginStatus = status;
            }
        }
    }

    /**
     * These initializers run when a subclass is constructed. ResourceUtil's context and the
     * HSPCore instance must already be available by then, or construction fails.
     */
    protected final Context mContext = ResourceUtil.getContext();

    protected final String mServiceDomain = HSPServiceDomain.getServiceDomain();
    protected final int mGameNo = HSPCore.getInstance().getGameNo();

    /** 디바이스 UID */
    protected final String mMachineID = DeviceInfoUtil.getUdid(mContext);
    protected final String mMacAddress = DeviceInfoUtil.getMacAddress(mContext);
    protected final String mDeviceId = DeviceInfoUtil.getDeviceId(mContext);
    
    /** LNC Client ID */
    protected final String mClientId = LncInfoManager.getIdpClientId();

    /** 로그인 정보 */
    protected final LoginInfo loginInfo = new LoginInfo();

    /** Pref 저장 키값 */
    public static final String PREF_KEY = "hsp.ixrorio.jp.pref";

    /** 일본 Idp에 의한 Hangame의 로그인 방식. 
     * hasLoginAuthData 통해 로그인 성공 여부 체크 가능.  
     * 로그인 방식과 이퓨토큰 값은 login 리스폰스에 따라 값을 저장한뒤 다른 요청의 파라미터로 활용 */
    public static final String IXRORIO_JP_LOGIN_MAPPING_KEY = "isMapping";
    public static final String IXRORIO_JP_LOGIN_TYPE_KEY = "logintype";
    public static final String IXRORIO_JP_LOGIN_ACCESS_TOKEN = "login.accesstoken";
    public static final String IXRORIO_JP_LOGIN_ACCESS_SECRET = "login.accesssecret";
    public static final String IXRORIO_JP_GUEST_MAPPING_KEY = "guestMapping";
    public static final String IXRORIO_JP_WIFI_UPPER_CASE = "wifiUpperCase";
    /** 각 Idp의 Access Token 저장 키값 prefix. */
    public static final String LOGIN_ACCESS_TOKEN = "silos.login.accesstoken";
    public static final String LOGIN_IXRORIO_ACCESS_TOKEN = "silos.login.ixrorio.accesstoken";
    public static final String LOGIN_FACEBOOK_ACCESS_TOKEN = "silos.login.facebook.accesstoken";
    public static final String LOGIN_GOOGLE_ACCESS_TOKEN = "silos.login.google.accesstoken";
    public static final String LOGIN_LINE_ACCESS_TOKEN = "silos.login.line.accesstoken";
    public static final String LOGIN_WEIBO_REFRESH_TOKEN = "silos.login.weibo.refreshtoken";
    public static final String LOGIN_WEIBO_ACCESS_TOKEN = "silos.login.weibo.accesstoken";
    public static final String LOGIN_WEIBO_UID = "silos.login.weibo.uid";
    public static final String LOGIN_WEIBO_EXPRIRETIME = "silos.login.weibo.expiretime";
    public static final String LOGIN_WEIXIN_REFRESH_TOKEN = "silos.login.weixin.refreshtoken";
    public static final String LOGIN_WEIXIN_ACCESS_TOKEN = "silos.login.weixin.accesstoken";
    public static final String LOGIN_WEIXIN_EXPRIRETIME = "silos.login.weixin.expiretime";
    public static final String LOGIN_QQ_ACCESS_TOKEN = "silos.login.qq.accesstoken";
    public static final String LOGIN_HANGAMEJP_OAUTH_ACCESS_TOKEN = "silos.login.hangamejp.oauth.accesstoken";

    public static final String LOGIN_NAVER_ACCESS_TOKEN = "silos.login.naver.accesstoken";
    public static final String LOGIN_OTAKU_CHANNEL_ACCESS_TOKEN = "silos.login.otaku.channel.accesstoken";
    public static final String LOGIN_OTAKU_ACCESS_TOKEN = "silos.login.otaku.accesstoken";
    public static final String LOGIN_BILIBILI_ACCESS_TOKEN = "silos.login.bilibili.accesstoken";
    public static final String LOGIN_ACFUN_ACCESS_TOKEN = "silos.login.acfun.accesstoken";
    public static final String LOGIN_HANGAMEJP_EMAIL_ACCESS_TOKEN = "silos.login.hangamejp.email.accesstoken";
    public static final String LOGIN_PAYCO_ACCESS_TOKEN = "silos.login.payco.accesstoken";
    public static final String LOGIN_BAIDU_ACCESS_TOKEN = "silos.login.baidu.accesstoken";
    public static final String LOGIN_TWITTER_ACCESS_TOKEN = "silos.login.twitter.accesstoken";
    public static final String LOGIN_TWITTER_ACCESS_SECRET = "silos.login.twitter.accesssecret";
    public static final String LOGIN_TWITTER_PROFILE_USER_ID = "silos.login.twitter.userid";
    public static final String LOGIN_TWITTER_PROFILE_NICKNAME = "silos.login.twitter.nickname";
    public static final String LOGIN_HUAWEI_ACCESS_TOKEN = "silos.login.huawei.accesstoken";
    public static final String LOGIN_VIVO_ACCESS_TOKEN = "silos.login.vivo.accesstoken";
    public static final String LOGIN_360_ACCESS_TOKEN = "silos.login.360.accesstoken";
    public static final String LOGIN_OPPO_ACCESS_TOKEN = "silos.login.oppo.accesstoken";
    public static final String LOGIN_MI_ACCESS_TOKEN = "silos.login.mi.accesstoken";
    public static final String LOGIN_MI_UID = "silos.login.mi.uid";
    public static final String LOGIN_UC_ACCESS_TOKEN = "silos.login.uc.accesstoken";
    public static final String LOGIN_FLYME_ACCESS_TOKEN = "silos.login.flyme.accesstoken";
    public static final String LOGIN_FLYME_UID = "silos.login.flyme.uid";

    public static final String LOGIN_DANGLE_ACCESS_TOKEN = "silos.login.dangle.accesstoken";
    public static final String LOGIN_WANDOU_ACCESS_TOKEN = "silos.login.wandou.accesstoken";
    public static final String LOGIN_ANZHI_ACCESS_TOKEN = "silos.login.anzhi.accesstoken";
    public static final String LOGIN_XINDONG_ACCESS_TOKEN = "silos.login.xindong.accesstoken";
    public static final String LOGIN_LENOVO_ACCESS_TOKEN = "silos.login.lenovo.accesstoken";
    public static final String LOGIN_37_ACCESS_TOKEN = "silos.login.37.accesstoken";

    /** IDP=OAuth2 방식을 제공하는 계정 프로바이더 정보. **/
    public static final String LOGIN_OAUTH_PROVIDER = "login.oauthprovider";
    public static final String APP_BUNDLE_KEY_CURRENT_LOGIN_OAUTH_PROVIDER = "app.bundle.current.login.oauthprovider";
    public static final String LAST_LOGIN_OAUTH_PROVIDER = "last.login.oauthprovider";

    /** Naver Virtual ID 저장 */
    public static final String IXRORIO_NAVER_VIRTUAL_ID = "ixrorio.naver.virtualid";

    /** 생성자. */
    protected SilosConnectorApi()
    {
    }

    /**
     * 로그인 되었는가 여부를 리턴한다.
     * 
     * @return 로그인 되어 있으면 true, 그렇지 않으면 false
     */
    public boolean isLoggedIn()
    {
        // Every status other than NotLogIn, NotExistSession and Reset counts as logged in. This
        // includes guest and the IDP states.
        return loginInfo.loginStatus != LogInStatus.Status_NotLogIn.ordinal() && loginInfo.loginStatus != LogInStatus.Status_NotExistSession.ordinal()
                && loginInfo.loginStatus != LogInStatus.Status_Reset.ordinal();
    }

    /**
     * 로그인 타입을 리턴한다.
     * 
     * @return 로그인 타입
     */
    public HSPCore.HSPLoginType getLoginType()
    {
        if (loginInfo != null && loginInfo.loginMemberInfo != null)
        {
            // Provider names are compared exactly and case-sensitively. A null or empty provider
            // means guest. Any other provider maps to UNKNOWN.
            if ("gsquare".equals(loginInfo.loginMemberInfo.oAuthProvider))
            {
                return HSPCore.HSPLoginType.HSP_LOGIN_TYPE_GSQAURE;
            }
            else if ("facebook".equals(loginInfo.loginMemberInfo.oAuthProvider))
            {
                return HSPCore.HSPLoginType.HSP_LOGIN_TYPE_FACEBOOK;
            }
            else if ("google".equals(loginInfo.loginMemberInfo.oAuthProvider))
            {
                return HSPCore.HSPLoginType.HSP_LOGIN_TYPE_GOOGLE;
            }
            else if (StringUtil.isEmpty(loginInfo.loginMemberInfo.oAuthProvider))
            {
                return HSPCore.HSPLoginType.HSP_LOGIN_TYPE_GUEST;
            }
            else
            {
                return HSPCore.HSPLoginType.HSP_LOGIN_TYPE_UNKNOWN;
            }
        }
        else
        {
            // Also reached before any login, while loginMemberInfo is still null.
            return HSPCore.HSPLoginType.HSP_LOGIN_TYPE_UNKNOWN;
        }
    }

    /**
     * 로그인 정보를 리턴한다.
     * 
     * @return 로그인 정보
     */
    public LoginMemberInfo getLoginMemberInfo()
    {
        return loginInfo.loginMemberInfo;
    }

    /**
     * 마지막에 로그인한 유저ID를 리턴한다.
     * 
     * @return 마지막에 로그인한 유저ID
     */
    public String getLastLoginId()
    {
        return loginInfo.lastLoginIDPUserID;
    }

    /**
     * 기본 별명을 반환한다.
     */
    public String getDefaultNickname()
    {
        return loginInfo.defaultNickname;
    }

    /**
     * 기타 정보를 반환한다.
     */
    public String getExtraData()
    {
        return loginInfo.extraData;
    }
    
    /**
     * 사용자가 OAuth2 ID Provider에 대해 인증을 받은 후 제공되는 액세스토큰 값을 리턴한다.
     */
    public String getOAuthAccessToken()
    {
        return loginInfo.oAuthAccessToken;
    }

    /**
     * 사용자 세션 정보를 반환한다.
     */
    public abstract String getSessionAuthData();

    /** 에러 메시지 획득. */
    protected HandleResponse getErrorMessage(Exception e)
    {
        // The order of the checks matters. SocketTimeoutException and EOFException are both
        // IOExceptions, so they must be tested before the generic IOException branch or they would
        // get the network error code.
        HandleResponse hsplsResponse = new HandleResponse();

        if (e instanceof SocketTimeoutException)
        {
            hsplsResponse.setResultCode(-2147434495);
        }
        else if (e instanceof EOFException)
        {
            hsplsResponse.setResultCode(9991);//SILOS_RESULT_UNEXPECTED_IO_ERROR
        }
        else if (e instanceof IOException)
        {
            hsplsResponse.setResultCode(9998);//SILOS_RESULT_NETWORK_ERROR
        }
        else if (e instanceof XDRException)
        {
            hsplsResponse.setResultCode(9997);//SILOS_RESULT_PROTOCOL_ERROR
        }
        else
        {
            hsplsResponse.setResultCode(9991);//SILOS_RESULT_UNEXPECTED_IO_ERROR
        }

        // getMessage() may be null, so the result string can be null.
        hsplsResponse.setResultString(e.getMessage());

        return hsplsResponse;
    }

    /**
     * 세션정보 보유 여부를 반환한다. 
     * @return 소지 여부값
     */
    public abstract boolean hasLoginAuthData();
  
    /**
     * GSQUARE 세션정보 보유 여부를 반환한다. 
     * @return 소지 여부값
     */
    public abstract boolean hasGuestLoginAuthData();
    
    /**
     * GSQUARE 세션정보를 삭제한다.
     */
    public abstract void deleteGuestLoginAuthData();
    
    /**
     * LNC를 이용한 디바이스 로그인을 요청한다. 최종 응답에 따라 로그인 정보가 갱신된다.
     * @return 핸들 응답
     */
    public abstract HandleResponse deviceLogin();

    /**
     * 로그인 상태를 서버로부터 확인한다.
     * @param queryMapping 쿼리
     * @return 핸들 응답
     */
    public abstract HandleResponse checkLoginStatus(Map<String, String> queryMapping);

    /**
     * 로그인 상태를 서버에 업데이트 한다.
     * @param queryMapping 쿼리
     * @return 핸들 응답
     */
    public abstract HandleResponse updateLoginStatus(Map<String, String> queryMapping);
    
    /**
     * 일본 하겜 IDP 계정의 oAuth2 인증을 통한 하겜계정으로 직접 로그인한다.
     * 매핑되지 않은 oAuth2 인증 정보로 로그인 하는 경우에는 계정 생성이 수행된다.
     * 로그인 상태는 로그인 응답 코드에 따라 갱신된다.
     * @param providerCode 프로바이더 코드(google/facebook/ixrorio/...)
     * @param tokenData 토큰 데이터
     * @param queryMapping 쿼리
     * @return 핸들 응답
     */
    public abstract HandleResponse loginByOAuth(final String providerCode, final OAuthData tokenData, Map<String, String> queryMapping);
    
    /**
     * 유저가 Guest가 아닐 경우 Logout을 호출 하고 Guest로 재로그인 한다.
     * @return 핸들 응답
     */
    public abstract HandleResponse guestLogin();

    /**
     * 로그아웃 한다. 최종 응답에 따라 로그인 상태 정보가 갱신된다.
     * @return 핸들 응답
     */
    public abstract HandleResponse logout();

    /**
     * 기존 게임별 게스트 계정에 oAuth2 인증을 통한 하겜 계정을 매핑한다.
     * @param providerCode 프로바이더 코드(google/facebook/ixrorio/...)
     * @param tokenData 토큰 데이터
     * @return 핸들 응답
     */
    public abstract HandleResponse mapByOAuth(final String providerCode, final OAuthData tokenData);

    /**
     * 기존 게임별 게스트 계정에 TOAST IDP 계정을 매핑한다.
     * @param providerCode 프로바이더 코드(google/facebook/ixrorio/...)
     * @param tokenData 토큰 데이터
     * @return 핸들 응답
     */
    public HandleResponse mapByOAuth(final String providerCode, final OAuthData tokenData, String langCode) {
    	// The default does nothing and returns null. Callers must handle null unless a subclass
    	// overrides this.
    	return null;
    }

	public HandleResponse mapByOAuth(final String providerCode, final OAuthData tokenData, String tcVersion,
			LoginService.IdpData idpData) {
		// Also returns null unless overridden.
		return null;
	}

    /**
     * 해당 oAuth2 인증 정보로 하겜 계정을 신규 생성한다.
     * @param providerCode 프로바이더 코드(google/facebook/ixrorio/...)
     * @param tokenData 토큰 데이터
     * @return 핸들 응답
     */
    public abstract HandleResponse importByOAuth(
            final String providerCode, final OAuthData tokenData);
    
   
    /**
     * 기존 계정 데이터를 oAuth2 인증 된 계정으로 이관한다.
     * @param providerCode 프로바이더 코드(google/facebook/ixrorio/...)
     * @param tokenData 토큰 데이터
     * @return 핸들 응답
     */
    public abstract HandleResponse exportByOAuth(final String providerCode, final OAuthData tokenData);

    /**
     * oAuth2 인증된 계정과 하겜 계정간의 매핑을 제거한다.
     * @return 핸들 응답
     */
    public abstract HandleResponse releaseDevice();

    /**
     * oAuth2 인증된 계정과 하겜 계정간의 매핑을 제거하고 디바이스 로그인을 수행한다.
     * @return 핸들 응답
     */
    public abstract HandleResponse resetDevice();
    
    /**
     * 현재 로그인 되어있는 게임계정과  oAuth2 인증된 계정과 매핑처리한다.
     * @param providerCode 프로바이더 코드(google/facebook/ixrorio/...)
     * @param tokenData 토큰 데이터
     * @return 핸들 응답
     */
    public abstract HandleResponse mappingDeviceToIdp(
            final String providerCode, final OAuthData tokenData);

    /**
     * 해당 게임의 전송 서비스의 온라인 상태를 설정한다.
     * @return 핸들 응답
     */
    public abstract HSPResult setOnline();

    /**
     * 디폴트 멤버 결과 객체를 반환한다.
     * @param localeBoolean 지역 여부값
     * @return 디폴트 결과 객체
     */
    public abstract DefaultMemberResult getDefaultMemberResult(boolean localeBoolean);
    
    /**
     * 계정 탈퇴를 요청한다.
     * @return 핸들 응답
     */ 
    public abstract HandleResponse withdrawAccount();

    /** 추천 로그인 타입을 조회한다. */
    public abstract HandleResponse getRecommendLoginType();

    /** IDP 자동 로그인 */
    public HandleResponse idpAutoLogin(Map<String, String> queryMapping) {
        // The default returns null. Subclasses without IDP auto-login leave it that way.
        return null;
    }

    /**
     * No-op by default, so commonData is left unchanged.
     */
    public void setAdIdToBiData(HashMap<String, Object> commonData) {
    }

    /**
     * No-op by default, and the callback is never invoked. The same applies to getTransferkey.
     */
    public void transferAccount(HSPCore.HSPTransferkeyCB callback, String transferKey) {
    }
 /** 전송 계정 리턴. */
 
    public void getTransferkey(HSPCore.HSPTransferkeyCB callback) {
    }    
}
