/*
 * Shows the translucent login view and launches GoogleLoginActivity for a result. The
 * ToastLoginView constructor runs first, so the login type, the processing flag and the
 * orientation lock are set before the activity starts. When the activity returns, onActivityResult
 * maps its result code to an error code and message and appends any detail extras from the
 * returned intent. It then stores an HSPResult through HSPSilosService and closes the views,
 * except on success, when it returns without doing either.
 */
package com.cynebex.hsp.auth.login.view;

import android.content.Intent;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.auth.login.HSPSilosService;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.Log;
import com.cynebex.hsp.auth.login.GoogleLoginActivity;

public class GoogleLoginView extends ToastLoginView {

    private static final String TAG = GoogleLoginView.class.getSimpleName();

    public GoogleLoginView(HSPUiUri uri) {
        super(uri);

        Log.d(TAG,  "GoogleLoginView( "+uri+" )");

        Intent googleIntent = new Intent(ResourceUtil.getContext(), GoogleLoginActivity.class);
        // The request code must match the check in onActivityResult, or the result is ignored and
        // the view never closes.
        ResourceUtil.getActivity().startActivityForResult(googleIntent, GoogleLoginActivity.REQUEST_CODE_HSP_GOOGLE_ACTIVITY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent i) {
        Log.d(TAG, "onActivityResult : " + requestCode + " : " + resultCode);
        // The base class handles every request code first; only the Google request code is
        // processed below.
        super.onActivityResult(requestCode, resultCode, i);

        if( requestCode == GoogleLoginActivity.REQUEST_CODE_HSP_GOOGLE_ACTIVITY ) {
            // Stays at 16385 for any result code the switch does not name, because the default
            // branch sets only the message.
            int errorCode = 16385;
            String errorMessage;

            // GoogleLoginActivity 가 돌려주는 result code
            switch(resultCode){
                case GoogleLoginActivity.RESULT_CODE_SUCCEEDED :
                    /* 로그인 성공 */
                    Log.d(TAG, "Google Login Result : RESULT_CODE_SUCCEEDED");
                    // Success stores no login result and does not close the view here.
                    return;
                case GoogleLoginActivity.RESULT_CODE_ERROR_USER_CANCELED :
                    errorCode = 16389;
                    errorMessage = "RESULT_CODE_ERROR_USER_CANCELED";
                    break;
                case GoogleLoginActivity.RESULT_CODE_ERROR_ACTIVITY_DESTROYED :
                    errorCode = 16393;
                    errorMessage = "RESULT_CODE_ERROR_ACTIVITY_DESTROYED";
                    break;
                // Three Google-side failures share the same error code and differ only in the
                // message.
                case GoogleLoginActivity.RESULT_CODE_ERROR_GOOGLE_CONNECTION :
                    errorMessage = "RESULT_CODE_ERROR_GOOGLE_CONNECTION";
                    errorCode = -2130653182;
                    break;
                case GoogleLoginActivity.RESULT_CODE_ERROR_GOOGLE_PLAY_SERVICES_UNAVAILABLE :
                    errorMessage = "RESULT_CODE_ERROR_GOOGLE_PLAY_SERVICES_UNAVAILABLE";
                    errorCode = -2130653182;
                    break;
                case GoogleLoginActivity.RESULT_CODE_ERROR_GOOGLE_CONNECTION_RETRY_COUNT :
                    errorMessage = "RESULT_CODE_ERROR_GOOGLE_CONNECTION_RETRY_COUNT";
                    errorCode = -2130653182;
                    break;
                default :
                    errorMessage = "RESULT_CODE_ERROR_GOOGLE_LOGIN";
                    break;
            }

            int detailCode = 0;
            String detailMessage = "";
            // The returned intent can be null, for example when the activity finishes without
            // data. The resulting exception is logged and the defaults of 0 and an empty suffix
            // are kept. A missing detail_message still adds " :: null".
            try {
                detailCode = i.getIntExtra( "detail_code",  0);
                detailMessage = " :: " + i.getStringExtra( "detail_message");
            } catch (Exception e) {
                Log.w(TAG, "An error from getting intent : "+e.getMessage());
            }
            // For example, a user cancel with detail_code 7 and detail_message "x" gives code
            // 16389, detail 7 and the message "RESULT_CODE_ERROR_USER_CANCELED :: x".
            HSPResult result = HSPResult.getResult("LOGINSERVICE", errorCode, detailCode, errorMessage+detailMessage);
            HSPSilosService.setLoginResult(result);
            // Runs only after the result is stored.
            closeAllView();
        }
    }
}
