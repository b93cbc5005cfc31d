package com.cynebex.hsp.auth.login.view;

import android.os.Build;

import com.ixrorio.hsp.auth.login.HSPLoginService;
import com.ixrorio.hsp.auth.login.LoginService;
import com.ixrorio.hsp.core.HSPInternalState;
import com.ixrorio.hsp.debug.ProfilingManager;
import com.ixrorio.hsp.ui.ContentViewContainer;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.Log;
import com.cynebex.hsp.auth.login.LoginUtil;

/**
 * 로그인 처리 중 투명하게 화면에 보여주는 용도의 View
 */
public class ToastLoginView extends ContentViewContainer {

    private static final String TAG = "ToastLoginView";

    /**
     * Transparent view shown while an identity-provider login runs. It keeps the internal state
     * locked while visible.
     */
    public ToastLoginView(HSPUiUri uri) {
        super(uri );
        Log.d(TAG, "ToastLoginView");

        //웰컴 로그인 설정 변경
        HSPLoginService.setWelcomeLogin( false );

        setView(ResourceUtil.getLayout( "hsp_auth_toast_facebook_mapping_translucent" ));

        Log.d(TAG, "isLoginProcessing :: "+LoginService.getLoginService().isLoginProcessing());
        // Marked as processing before the login type is read. ToastLoginWebView clears this flag
        // again.
        LoginService.getLoginService().setIsLoginProcessing( true );

        // Login Type 설정
        initLoginType( uri );

        // Undone in onClose. Without a close, orientation events stay locked.
        HSPUiLauncher.getInstance().setLockScreenOrientationEvent( true );

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Only a plain login, with no mapping parameter, on API 21 or higher resets the state
            // to initialized.
            if(LoginUtil.mLoginTp.getValue() == LoginUtil.LoginType.LOGIN.getValue()) {
                HSPInternalState.unlock();
                HSPInternalState.setCurrentState( HSPInternalState.HSP_STATE_INITIALIZED );
            }
        }
        ProfilingManager.startTimeMeasure( "IDPLogin" );
    }

    /**
     * Login View Intent 로 부터 전달된 파라미터를 이용하여 로그인 타입을 초기화한다.
     */
    private void initLoginType( HSPUiUri uri) {
        Log.d(TAG, "initLoginType");
        // No parameter means LOGIN. "Y" in any case means OVERWRITE_MAPPING. Any other value, even
        // empty, means MAPPING.
        String mappingOverwrite = uri.getParameter( "mappingOverwriteYN" );
        if( mappingOverwrite != null ) {
            if( mappingOverwrite.equalsIgnoreCase( "Y" ) ) {
                LoginUtil.mLoginTp = LoginUtil.LoginType.OVERWRITE_MAPPING;
            } else {
                LoginUtil.mLoginTp = LoginUtil.LoginType.MAPPING;
            }
        } else {
            LoginUtil.mLoginTp = LoginUtil.LoginType.LOGIN;
        }
        Log.d(TAG, "initLoginType : mLoginTp : " + LoginUtil.mLoginTp);
    }

    /**
     * Content Type 의 View 일때 반드시 View 가 처음 생성되는 시점에 call 되는 메소드 {@link #onCreate()}
     */
    @Override
    protected void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate => " + HSPInternalState.isLock());
    }

    /**
     * Content Type 의 View 일때 반드시 View 가 Paused 상태에서 호출되는 {@link #onPause()}
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause => " + HSPInternalState.isLock());

        // Unlocked while paused so that other screens, such as the login activity, are not
        // blocked. onResume locks it again.
        if( HSPInternalState.isLock() ) {
            HSPInternalState.unlock();
        }
    }

    /**
     * Content Type 의 View 일때 반드시 View 가 Resumed 상태에서 호출되는 {@link #onResume()}
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume => " + HSPInternalState.isLock());
        Log.d(TAG, "isLoginProcessing :: "+LoginService.getLoginService().isLoginProcessing());
        //onPause 에서 unlock 된 상태를 다시 lock 한다.
        if( !HSPInternalState.isLock() ) {
            HSPInternalState.lock();
        }
    }

    /**
     * Content Type 의 View 일때 반드시 View 가 종료 될 때 호출되는 {@link #onClose()}
     */
    @Override
    protected void onClose() {
        super.onClose();
        Log.d(TAG, "onClose => " + HSPInternalState.isLock());
        // Unlocks on close even when the state was never locked on resume.
        if( HSPInternalState.isLock() ) {
            HSPInternalState.unlock();
        }
        HSPUiLauncher.getInstance().setLockScreenOrientationEvent( false );
    }
}
