/*
 * Web-based toast login view that clears the login-processing flag and starts the IDPLogin timer
 * when it is built. When OAuth data arrives, it stops the timer and passes the data to LoginUtil
 * together with the static login type.
 */
package com.cynebex.hsp.auth.login.view;

import android.util.Log;

import com.ixrorio.hsp.auth.OAuthData;
import com.ixrorio.hsp.auth.lnc.LncInfoManager;
import com.ixrorio.hsp.auth.login.LoginService;
import com.ixrorio.hsp.debug.ProfilingManager;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.view.ToastWebView;
import com.cynebex.hsp.auth.login.LoginUtil;

/**
 * WebView 를 이용한 Toast 로그인 View.
 */
public class ToastLoginWebView extends ToastWebView{

    private static final String TAG = "ToastLoginWebView";

    public ToastLoginWebView( HSPUiUri uri ) {
        super( uri );
        LoginService.getLoginService().setIsLoginProcessing( false );
        // Sets the inherited channel id from the "toast" IDP entry.
        mChannelId = LncInfoManager.getIdpInfo( "toast" ).getId();
        ProfilingManager.startTimeMeasure("IDPLogin");
    }

    @Override
    protected void loginByOAuth( OAuthData authData ) {
        Log.d(TAG, "loginByOAuth");
        ProfilingManager.endTimeMeasure("IDPLogin");
        // LoginUtil.mLoginTp is static, so it holds whichever type was set last by either view.
        LoginUtil.loginByOAuth( authData, LoginUtil.mLoginTp );
    }

    /**
     * Login View Intent 로 부터 전달된 파라미터를 이용하여 로그인 타입을 초기화한다.
     */
    protected void initLoginType( HSPUiUri uri) {
        Log.d(TAG, "initLoginType");
        String mappingOverwrite = uri.getParameter( "mappingOverwriteYN" );
        // "Y" in either case selects OVERWRITE_MAPPING, and any other value, including an empty
        // one, selects MAPPING. When the parameter is absent, the type is LOGIN.
        if( mappingOverwrite != null ) {
            if( mappingOverwrite.equalsIgnoreCase( "Y" ) ) {
                LoginUtil.mLoginTp = LoginUtil.LoginType.OVERWRITE_MAPPING;
            } else {
                LoginUtil.mLoginTp = LoginUtil.LoginType.MAPPING;
            }
        } else {
            LoginUtil.mLoginTp = LoginUtil.LoginType.LOGIN;
        }
    }
}
