/*
 * Signs a game client in and out of the login server and keeps the local login state in step with
 * the answers. Each public operation builds a request with newRequest from the shared loginInfo
 * and device fields and sends it through call. Only when the answer's status is 0 does it copy
 * what it needs from mAnswer into loginInfo. The call has to come first, because setLogin and
 * getRecommendLoginType read mAnswer, which call replaces on each parsed answer.
 */
package com.ixrorio.hspls.api;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.auth.OAuthData;
import com.ixrorio.hsp.auth.lnc.LncInfoManager;
import com.ixrorio.hsp.auth.login.DefaultMemberResult;
import com.ixrorio.hsp.auth.login.LoginMemberInfo;
import com.ixrorio.hsp.server.HttpManager;
import com.ixrorio.hsp.util.HttpUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.xdr.hsp13.request.ReqLogin;
import com.ixrorio.hsp.xdr.hsp13.response.AnsLogin;
import com.ixrorio.hspls.HandleResponse;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;

/**
 * The connector to the platform's login server (LOGIN in the launching server map). Each call posts
 * a ReqLogin to &lt;LOGIN&gt;/client/&lt;operation&gt; and reads the AnsLogin that comes back; the
 * request carries this device and the current session, the answer the member and a new session.
 */
public class SilosConnector extends SilosConnectorApi
{
    /**
     * Holds the last answer that parsed in full; a failed call leaves the previous one in place,
     * so it is read only after a status of 0.
     */
    private AnsLogin mAnswer;

    public long getSessionId()
    {
        return loginInfo.sessionId;
    }

    /**
     * Gives the session id as a decimal string, for example 1234 becomes "1234", but only while
     * login encrypt data is held; otherwise it gives null.
     */
    @Override
    public String getSessionAuthData()
    {
        return hasLoginAuthData() ? String.valueOf(loginInfo.sessionId) : null;
    }

    @Override
    public boolean hasLoginAuthData()
    {
        return loginInfo.loginEncryptData != null;
    }

    @Override
    public boolean hasGuestLoginAuthData()
    {
        return GuestLoginDataManager.hasGuestLoginUUID();
    }

    @Override
    public void deleteGuestLoginAuthData()
    {
        GuestLoginDataManager.deleteGuestLoginUUID();
    }

    @Override
    public HandleResponse deviceLogin()
    {
        HandleResponse response = call("deviceLogin", newRequest(null, null));
        if (response.getResultCode() == 0)
        {
            setLogin();
            // setLoginStatus ignores the device status, so it is written here directly.
            loginInfo.loginStatus = LogInStatus.Status_DeviceLogIn.ordinal();
        }
        return response;
    }

    @Override
    public HandleResponse checkLoginStatus(Map<String, String> queryMapping)
    {
        return call("checkLoginStatus", newRequest(null, null));
    }

    @Override
    public HandleResponse updateLoginStatus(Map<String, String> queryMapping)
    {
        return call("updateLoginStatus", newRequest(null, null));
    }

    @Override
    public HandleResponse loginByOAuth(String providerCode, OAuthData tokenData, Map<String, String> queryMapping)
    {
        return idpLogin("loginByOAuth", providerCode, tokenData);
    }

    /**
     * A member signed in any way other than as a guest is logged out first; the outcome of that
     * logout is not checked, so the guest request is sent either way.
     */
    @Override
    public HandleResponse guestLogin()
    {
        if (isLoggedIn() && loginInfo.loginStatus != LogInStatus.Status_GuestLogIn.ordinal())
        {
            logout();
        }
        // A stored UUID is reused so the server sees the same guest; a fresh random one is made
        // only when none is stored.
        String guestUUID = GuestLoginDataManager.loadGuestLoginUUIDNeo();
        if (guestUUID == null)
        {
            guestUUID = UUID.randomUUID().toString();
        }
        ReqLogin request = newRequest(null, null);
        request.guestUUID = guestUUID;
        HandleResponse response = call("guestLogin", request);
        if (response.getResultCode() == 0)
        {
            // The UUID is saved only after the server accepted it, so a failed first attempt saves
            // nothing and the next attempt draws a new one.
            GuestLoginDataManager.saveLoginAuthData(guestUUID);
            setLogin();
            loginInfo.setLoginStatus(LogInStatus.Status_GuestLogIn.ordinal());
        }
        return response;
    }

    @Override
    public HandleResponse logout()
    {
        // On success only the status drops to not logged in; the member info and encrypt data stay
        // as they were.
        HandleResponse response = call("logout", newRequest(null, null));
        if (response.getResultCode() == 0)
        {
            loginInfo.setLoginStatus(LogInStatus.Status_NotLogIn.ordinal());
        }
        return response;
    }

    @Override
    public HandleResponse mapByOAuth(String providerCode, OAuthData tokenData)
    {
        return mapIdp("mapByOAuth", providerCode, tokenData);
    }

    @Override
    public HandleResponse importByOAuth(String providerCode, OAuthData tokenData)
    {
        return idpLogin("importByOAuth", providerCode, tokenData);
    }

    @Override
    public HandleResponse exportByOAuth(String providerCode, OAuthData tokenData)
    {
        return mapIdp("exportByOAuth", providerCode, tokenData);
    }

    @Override
    public HandleResponse releaseDevice()
    {
        HandleResponse response = call("releaseDevice", newRequest(null, null));
        // On success the member keeps its number but its provider becomes empty; with no member
        // info held there is nothing to change.
        if (response.getResultCode() == 0 && loginInfo.loginMemberInfo != null)
        {
            loginInfo.loginMemberInfo.oAuthProvider = "";
        }
        return response;
    }

    @Override
    public HandleResponse resetDevice()
    {
        HandleResponse response = call("resetDevice", newRequest(null, null));
        // As in deviceLogin, the answer replaces the member and the device status is written
        // directly.
        if (response.getResultCode() == 0)
        {
            setLogin();
            loginInfo.loginStatus = LogInStatus.Status_DeviceLogIn.ordinal();
        }
        return response;
    }

    @Override
    public HandleResponse mappingDeviceToIdp(String providerCode, OAuthData tokenData)
    {
        return mapIdp("mappingDeviceToIdp", providerCode, tokenData);
    }

    @Override
    public HSPResult setOnline()
    {
        HandleResponse response = call("setOnline", newRequest(null, null));
        if (response.getResultCode() == 0)
        {
            return HSPResult.getSuccessResult("LOGINSERVICE");
        }
        return HSPResult.getResult("LOGINSERVICE", response.getResultCode(), response.getResultString());
    }

    @Override
    public DefaultMemberResult getDefaultMemberResult(boolean localeBoolean)
    {
        return new DefaultMemberResult();
    }

    @Override
    public HandleResponse withdrawAccount()
    {
        HandleResponse response = call("withdrawAccount", newRequest(null, null));
        // The guest UUID, member info and encrypt data are all cleared, so hasLoginAuthData turns
        // false, getSessionAuthData gives null and newRequest sends member number -1.
        if (response.getResultCode() == 0)
        {
            GuestLoginDataManager.deleteGuestLoginUUID();
            loginInfo.loginMemberInfo = null;
            loginInfo.loginEncryptData = null;
            loginInfo.setLoginStatus(LogInStatus.Status_Reset.ordinal());
        }
        return response;
    }

    /**
     * The result string is the recommended IdP, or "" for a login as this device.
     */
    @Override
    public HandleResponse getRecommendLoginType()
    {
        HandleResponse response = call("getRecommendLoginType", newRequest(null, null));
        if (response.getResultCode() == 0)
        {
            response.setResultString(mAnswer.oAuthProvider);
        }
        return response;
    }

    /**
     * Shared by loginByOAuth and importByOAuth: on success the member from the answer replaces the
     * local one and the given access token is kept, so tokenData must not be null.
     */
    private HandleResponse idpLogin(String operation, String providerCode, OAuthData tokenData)
    {
        HandleResponse response = call(operation, newRequest(providerCode, tokenData));
        if (response.getResultCode() == 0)
        {
            setLogin();
            loginInfo.oAuthAccessToken = tokenData.accessToken;
            loginInfo.setLoginStatus(LogInStatus.Status_IDPLogIn.ordinal());
        }
        return response;
    }

    /**
     * Shared by mapByOAuth, exportByOAuth and mappingDeviceToIdp: the member already held keeps
     * its number and only its provider and token change. Without member info the request is still
     * sent, but nothing local is updated.
     */
    private HandleResponse mapIdp(String operation, String providerCode, OAuthData tokenData)
    {
        HandleResponse response = call(operation, newRequest(providerCode, tokenData));
        if (response.getResultCode() == 0 && loginInfo.loginMemberInfo != null)
        {
            loginInfo.loginMemberInfo.oAuthProvider = providerCode;
            loginInfo.oAuthAccessToken = tokenData.accessToken;
        }
        return response;
    }

    /**
     * Builds a new member from mAnswer rather than editing the old one, so no field of a previous
     * member survives; it must run after a call whose status was 0.
     */
    private void setLogin()
    {
        LoginMemberInfo memberInfo = new LoginMemberInfo();
        memberInfo.memberNo = mAnswer.memberNo;
        memberInfo.oAuthProvider = mAnswer.oAuthProvider;
        loginInfo.loginMemberInfo = memberInfo;
        loginInfo.lastLoginIDPUserID = mAnswer.idpUserId;
        loginInfo.setLoginEncryptData(mAnswer.encryptData);
    }

    private ReqLogin newRequest(String providerCode, OAuthData tokenData)
    {
        ReqLogin request = new ReqLogin();
        // -1 stands for no member, as before any login or after withdrawAccount.
        request.header.memberNo = (loginInfo.loginMemberInfo != null) ? loginInfo.loginMemberInfo.memberNo : -1;
        request.header.sessionId = loginInfo.sessionId;
        request.header.gameNo = mGameNo;
        request.serviceDomain = mServiceDomain;
        request.gameNo = mGameNo;
        request.machineId = mMachineID;
        request.macAddress = mMacAddress;
        request.deviceId = mDeviceId;
        request.clientId = mClientId;
        request.oAuthProvider = providerCode;
        // Provider and token stay null for every request except those from idpLogin and mapIdp.
        request.accessToken = (tokenData != null) ? tokenData.accessToken : null;
        return request;
    }

    /**
     * Posts the serialized request and parses the returned bytes into an AnsLogin. The result code
     * is the answer header's status and the result string is left null. Any failure is logged and
     * replaced by getErrorMessage's response, and in that case mAnswer stays unchanged.
     */
    private HandleResponse call(String operation, ReqLogin request)
    {
        HandleResponse response = new HandleResponse();
        try
        {
            String url = LncInfoManager.getServerInfoMap().get("LOGIN") + "/" + END_POINT + "/" + operation;
            HttpUtil.HttpResult result = HttpManager.requestSync(url, request.Save(), HttpUtil.ResponseType.BYTES);
            // Only 200 counts here; every other status, other 2xx codes included, goes through the
            // catch below as an error.
            if (result.getStatusCode() != 200)
            {
                throw new IOException(operation + " answered HTTP " + result.getStatusCode());
            }
            AnsLogin answer = new AnsLogin();
            answer.Load((byte[]) result.getContent(), 0);
            // mAnswer is set only after Load returned, so a partly parsed answer never replaces
            // the last good one.
            mAnswer = answer;
            response.setResultCode(answer.header.status);
        }
        catch (Exception e)
        {
            Log.e(TAG, operation + " : " + e, e);
            return getErrorMessage(e);
        }
        return response;
    }
}
