/*
 * Runs Google Sign-In, sign-out and access revocation inside a short-lived activity built on
 * GoogleApiClient, and turns the outcome into an activity result. onCreate builds the auto-managed
 * client and reads an operating state from the launching intent. With no state it starts the
 * sign-in intent; otherwise the connection callbacks replay the state once the client connects. A
 * successful sign-in yields a server auth code that tokenLogin passes to LoginUtil, whose callback
 * ends the activity. Every finish the code requests goes through requestDestroy, which sets the
 * result and the shared LoginUtil result object; onDestroy treats any other finish as a
 * cancellation and signs out.
 */
package com.cynebex.hsp.auth.login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.auth.lnc.LncInfoManager;
import com.ixrorio.hsp.auth.login.HSPSilosService;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class GoogleLoginActivity extends FragmentActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	private static final String TAG = GoogleLoginActivity.class.getSimpleName();


	// Constants
	private static final String BUNDLE_KEY_OPERATING_STATE = OperatingState.class.getSimpleName();

	/**
	 * Extra keys that requestDestroy writes onto the result intent, carrying the detail code and
	 * the detail message.
	 */
	public static final String INTENT_KEY_ERROR_DETAIL_CODE = "detail_code";
	public static final String INTENT_KEY_ERROR_DETAIL_MESSAGE = "detail_message";

	/**
	 * Private request code that onActivityResult matches to recognise the sign-in intent's result;
	 * 9004 and 9005 below only label log lines there.
	 */
	private static final int REQUEST_CODE_GOOGLE_SIGN_IN = 9002;

	public static final int REQUEST_CODE_HSP_GOOGLE_ACTIVITY = 9003;
	public static final int REQUEST_CODE_GOOGLE_API_START_RESOLUTION = 9004;
	public static final int REQUEST_CODE_GOOGLE_API_GET_ERROR_DIALOG = 9005;

	/**
	 * Result codes passed to setResult. onCreate sets 7105 as the default, so any finish that
	 * skips requestDestroy reports it.
	 */
	public static final int RESULT_CODE_SUCCEEDED = 7101;
	public static final int RESULT_CODE_ERROR_GOOGLE_LOGIN = 7102;
	public static final int RESULT_CODE_ERROR_USER_CANCELED = 7103;
	public static final int RESULT_CODE_ERROR_ACTIVITY_DESTROYED = 7105;
	public static final int RESULT_CODE_ERROR_GOOGLE_CONNECTION = 7106;
	public static final int RESULT_CODE_ERROR_GOOGLE_PLAY_SERVICES_UNAVAILABLE = 7107;
	public static final int RESULT_CODE_ERROR_GOOGLE_CONNECTION_RETRY_COUNT = 7108;

	/**
	 * Limit on SendIntentExceptions from launching a resolution: counts 1 and 2 reconnect, and the
	 * third finishes with RESULT_CODE_ERROR_GOOGLE_CONNECTION_RETRY_COUNT.
	 */
	private static final int MAX_COUNT_RESOLUTION_FAIL = 3;


	// Members
	private GoogleApiClient mGoogleApiClient = null;
	/**
	 * Pending action that the connection callbacks replay once the client connects; it is null
	 * until onCreate or a static entry point sets it.
	 */
	private OperatingState mOperatingState = null;
	/**
	 * Play Services availability code from onCreate. onConnectionFailed checks it first, so an
	 * unavailable service ends with this code rather than a resolution attempt.
	 */
	private int mGooglePlayAvailableResult;
	/**
	 * Failed resolution launches since the last onCreate or successful connection.
	 */
	private int mResolutionFailCount = 0;


	// LifeCycle methods
	/**
	 * System callback method.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d(TAG, "onCreate");

		// Publishes this instance so that static logout and withdraw act on it rather than
		// launching another activity.
		synchronized (LOCK) {
			INSTANCE = this;
		}
		mCalledRequestDestroy = false;
		resetResolutionCount();

		// Default result, replaced by requestDestroy; it stands if the activity finishes by any
		// other route.
		setResult(RESULT_CODE_ERROR_ACTIVITY_DESTROYED, getIntent());

		initialize();

		// Check Google Play Services available.
		mGooglePlayAvailableResult = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
		// Without Play Services the state stays null and no Google call is made here. The
		// auto-managed client's connection failure then reaches onConnectionFailed, which finishes
		// with the availability code.
		if (mGooglePlayAvailableResult != ConnectionResult.SUCCESS)
			return;

		try {
			Intent intent = getIntent();
			// A launch without the extra passes null to Enum.valueOf, which throws, so the catch
			// below starts sign-in; an unknown name also throws. With LOGOUT or WITHDRAW the
			// client is not yet connected, so the call only connects, and onConnected replays the
			// state.
			mOperatingState = Enum.valueOf(OperatingState.class, intent.getStringExtra(BUNDLE_KEY_OPERATING_STATE));
			if (mOperatingState == null)
				mOperatingState = OperatingState.NONE;

			invokeSignInApiByState(mOperatingState);
		} catch (Exception ignored) {
			mOperatingState = OperatingState.NONE;
			googleSignIn();
		}
	}

	private void resetResolutionCount(){
		mResolutionFailCount = 0;
	}

	private void initialize() {
		Log.d(TAG, "initialize");

		if (mGoogleApiClient != null) {
			return;
		}

		// Server client id of the "google" IdP entry. Requesting a server auth code for it is what
		// later gives tokenLogin its code.
		final String serverClientId = LncInfoManager.getIdpInfo("google").getId();

		// Configure sign-in to request the user's ID and a server auth code.
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestServerAuthCode(serverClientId).build();


		// Build a GoogleApiClient with access to the Google Sign-In this app.
		mGoogleApiClient = new GoogleApiClient.Builder(this).enableAutoManage(this /* FragmentActivity */, this /* OnConnectionFailedListener */).addConnectionCallbacks(this).addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();
	}

	/**
	 * Live instance, set in onCreate and cleared in onDestroy under LOCK; the static entry points
	 * read it without the lock.
	 */
	private static GoogleLoginActivity INSTANCE = null;
	private static final Object LOCK = new Object();

	/**
	 * Launches from the context that ResourceUtil supplies, which need not be an Activity, hence
	 * FLAG_ACTIVITY_NEW_TASK. setFlags replaces any earlier flags before the two additions. A null
	 * state adds no extra, so onCreate falls into sign-in.
	 */
	private static void startGoogleLoginActivity(OperatingState operatingState) {
		Context context = ResourceUtil.getContext();
		Intent intent = new Intent(context, GoogleLoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if(operatingState != null)
			intent.putExtra(BUNDLE_KEY_OPERATING_STATE, operatingState.toString());
		context.startActivity(intent);
	}

	/**
	 * Google logout 시도 후 메모리 상에 존재하는 오브젝트들을 초기화한다.
	 */
	public static void logout(){
		Log.d(TAG, "logout");

		// Reads the field once, so the null check and the call use the same reference. With no
		// live instance, a new activity carries LOGOUT through its intent.
		GoogleLoginActivity activity = INSTANCE;
		if(activity != null){
			activity.invokeSignInApiByState(OperatingState.LOGOUT);
		} else {
			startGoogleLoginActivity(OperatingState.LOGOUT);
		}
	}

	/**
	 * Same routing as logout, except that WITHDRAW leads to revokeAccess.
	 */
	public static void withdraw(){
		Log.d(TAG, "withdraw");

		GoogleLoginActivity activity = INSTANCE;
		if(activity != null){
			activity.invokeSignInApiByState(OperatingState.WITHDRAW);
		} else {
			startGoogleLoginActivity(OperatingState.WITHDRAW);
		}
	}

	private void invokeSignInApiByState(OperatingState operatingState){
		Log.d(TAG, "invokeSignInApiByState(" + operatingState + ")");

		// Stores the state first so that, when the client must connect, onConnected can replay it.
		// When the client is already connected, NONE starts no call and leaves the activity open.
		mOperatingState = operatingState;

		if(!mGoogleApiClient.isConnected()){
			mGoogleApiClient.connect();
		} else {
			switch (mOperatingState) {
				case LOGOUT:
					googleSignOut();
					break;
				case WITHDRAW:
					googleRevokeAccess();
					break;
				default:
					break;
			}
		}
	}


	private void googleSignIn() {
		Log.d(TAG, "googleSignIn");

		// The result comes back to onActivityResult under REQUEST_CODE_GOOGLE_SIGN_IN.
		Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
		startActivityForResult(signInIntent, REQUEST_CODE_GOOGLE_SIGN_IN);
	}

	private void googleSignOut() {
		Log.d(TAG, "googleSignOut");

		// Google sign out
		Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(new ResultCallback<Status>() {

			@Override
			public void onResult(Status status) {
				Log.d(TAG, "googleSignOut.onResult(" + ((status != null) ? status.getStatusCode() : "null") + ", " + ((status != null) ? status.getStatusMessage() : "null") + ")");

				// The status is only logged: the state is cleared and the activity finishes as
				// succeeded whatever the status holds.
				mOperatingState = OperatingState.NONE;
				mGoogleApiClient.disconnect();
				requestDestroy(RESULT_CODE_SUCCEEDED, 0, null);
			}
		});
	}

	private void googleRevokeAccess() {
		Log.d(TAG, "googleRevokeAccess");

		Auth.GoogleSignInApi.revokeAccess(mGoogleApiClient).setResultCallback(new ResultCallback<Status>() {
			@Override
			public void onResult(Status status) {
				Log.d(TAG, "googleRevokeAccess.onResult(" + ((status != null) ? status.getStatusCode() : "null") + ", " + ((status != null) ? status.getStatusMessage() : "null") + ")");

				// As with sign-out, the finish is RESULT_CODE_SUCCEEDED whatever the status holds.
				mOperatingState = OperatingState.NONE;
				mGoogleApiClient.disconnect();
				requestDestroy(RESULT_CODE_SUCCEEDED, 0, null);
			}
		});
	}

	/**
	 * Callback for calling 'startActivityForResult(Intent, int) method by
	 * {@link Activity}.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		String actLabel = requestCode + "";

		if (requestCode == REQUEST_CODE_GOOGLE_SIGN_IN) {
			actLabel = "REQUEST_CODE_GOOGLE_SIGN_IN";

			mOperatingState = OperatingState.NONE;
			GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
			handleSignInResult(result);
		} else if(requestCode == REQUEST_CODE_GOOGLE_API_START_RESOLUTION){
			actLabel = "REQUEST_CODE_GOOGLE_API_START_RESOLUTION";
		} else if(requestCode == REQUEST_CODE_GOOGLE_API_GET_ERROR_DIALOG){
			actLabel = "REQUEST_CODE_GOOGLE_API_GET_ERROR_DIALOG";
		}
		Log.d(TAG, "onActivityResult : requestCode : " + actLabel + " resultCode : " + resultCode);
	}


	private void handleSignInResult(GoogleSignInResult result) {
		Log.d(TAG, "handleSignInResult()");

		// Success hands the server auth code on. SIGN_IN_CANCELLED maps to the user-canceled
		// result and any other status to the login error, each with the Google status code as the
		// detail code.
		if (result.isSuccess()) {
			GoogleSignInAccount signInAccount = result.getSignInAccount();
			tokenLogin(signInAccount.getServerAuthCode());
		} else if(GoogleSignInStatusCodes.SIGN_IN_CANCELLED == result.getStatus().getStatusCode()){
			String detail = "User canceled : (" + result.getStatus().getStatusCode() + ", " + result.getStatus().getStatusMessage() + ")";
			Log.w(TAG,detail);
			requestDestroy(RESULT_CODE_ERROR_USER_CANCELED, result.getStatus().getStatusCode(), detail);
		} else {
			String detail = "Google sign-in failed : (" + result.getStatus().getStatusCode() + ", " + result.getStatus().getStatusMessage() + ")";
			Log.w(TAG,detail);
			requestDestroy(RESULT_CODE_ERROR_GOOGLE_LOGIN, result.getStatus().getStatusCode(), detail);
		}
	}

	public void tokenLogin(String googleCode){
		Log.d(TAG, "tokenLogin");


		// An empty or null auth code ends the sign-in with detail code 0 instead of making a token
		// request.
		if(TextUtils.isEmpty(googleCode)){
			requestDestroy(RESULT_CODE_ERROR_GOOGLE_LOGIN, 0, "Google auth code is empty.");

			return;
		}

		Map<String, String> params = new HashMap<>();
		params.put("code", googleCode);

		// The auth code travels as the "code" parameter of the URL that StringUtil builds for the
		// "google" provider.
		String tokenUrl = StringUtil.getToastLoginUrl("google", params);
		LoginUtil.loginByOAuthWithTokenUrl(tokenUrl, new GoogleCB());
	}

	/**
	 * Callback for LoginUtil's token login. An IdP logout signs out of Google through the static
	 * logout, and a completed OAuth login finishes this activity as succeeded without inspecting
	 * the HSPResult.
	 */
	public class GoogleCB extends LoginUtilCB {

		@Override
		protected void onIdpLogout() {
			Log.d(GoogleCB.TAG, "onIdpLogout");
			logout();
		}

		@Override
		protected void onOAuthLoginListener(HSPResult result) {
			Log.d(GoogleCB.TAG, "onOAuthLoginListener");

			requestDestroy(RESULT_CODE_SUCCEEDED, 0, null);
		}

		private static final String TAG = "GoogleCB";
	}

	private boolean mCalledRequestDestroy = false;

	/**
	 * Single exit path. The detail code is always written to LoginUtil's shared result object, but
	 * the message only when it is non-empty, so an earlier message survives a null one. The same
	 * values go onto the launching intent returned as the result, and the flag tells onDestroy
	 * that the finish was requested.
	 */
	private void requestDestroy(int resultCode, int errorDetailCode, String detailMessage){
		Log.d(TAG, "requestDestroy");

		LoginUtil.mResultObj.setDetailCode(errorDetailCode);
		if(!TextUtils.isEmpty(detailMessage)){
			LoginUtil.mResultObj.setDetail(detailMessage);
		}

		Intent data = getIntent();
		data.putExtra(INTENT_KEY_ERROR_DETAIL_CODE, errorDetailCode);
		data.putExtra(INTENT_KEY_ERROR_DETAIL_MESSAGE, detailMessage);
		setResult(resultCode, data);

		mCalledRequestDestroy = true;
		finish();
	}

	/**
	 * System callback method.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		Log.d(TAG, "onDestroy");

		// Cleared on every destroy, so logout() below and later calls start a new activity instead
		// of calling into this destroyed one.
		synchronized (LOCK) {
			INSTANCE = null;
		}

		// An unrequested destroy, such as the user leaving or the system finishing the activity,
		// is reported to HSPSilosService as a canceled sign-in before the Google session is signed
		// out.
		if(!mCalledRequestDestroy) {
			Log.w(TAG, "RequestDestroy has not been called.");

			HSPSilosService.setLoginResult(HSPResult.getResult("LOGINSERVICE", 16389, "Sign in canceled."));
			logout();

			return;
		}

		// The flag is reset only after a requested finish, so a later start begins clean.
		mCalledRequestDestroy = false;
	}




	@Override
	public void onConnected(Bundle bundle) {
		Log.d(TAG, "onConnected(" + ((mOperatingState != null) ? mOperatingState.toString() : "null") + ")");

		resetResolutionCount();
		// A null state means no action was chosen, as after the Play Services early return in
		// onCreate, so sign-in starts. Otherwise the stored action is replayed, and NONE does
		// nothing.
		if(mOperatingState == null) {
			mOperatingState = OperatingState.NONE;
			googleSignIn();
		} else {
			invokeSignInApiByState(mOperatingState);
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
		Log.d(TAG, "onConnectionSuspended("+ cause + ")");
	}

	@Override
	public void onConnectionFailed(final ConnectionResult connectionResult) {
		if (mGooglePlayAvailableResult != ConnectionResult.SUCCESS) {
			final String detail = "Google Services is not available.";
			Log.w(TAG, detail);
			requestDestroy(RESULT_CODE_ERROR_GOOGLE_PLAY_SERVICES_UNAVAILABLE, mGooglePlayAvailableResult, detail);
			return;
		}

		final String detail = "onConnectionFailed(" + connectionResult.getErrorCode() + ", " + connectionResult.getErrorMessage() + ")";

		Log.d(TAG, detail);

		// Three outcomes: a resolution intent is launched, a user-resolvable error shows the
		// availability dialog, or the activity finishes with the connection error.
		if (connectionResult.hasResolution()) {
			try{
				Log.d(TAG, "Start resolution for result.");

				connectionResult.startResolutionForResult(this, REQUEST_CODE_GOOGLE_API_START_RESOLUTION);
			} catch (IntentSender.SendIntentException e) {
				Log.v(TAG, "There was an error with the resolution intent. Try again.");

				mResolutionFailCount++;
				if(mResolutionFailCount < MAX_COUNT_RESOLUTION_FAIL) {
					// Retries the connection; a successful retry resets the count in onConnected.
					mGoogleApiClient.connect();

				} else {
					Log.w(TAG, "Resolution failed over 3 times.");
					Log.w(TAG, "IntentSender.SendIntentException : " + e.getMessage());
					e.printStackTrace();

					requestDestroy(RESULT_CODE_ERROR_GOOGLE_CONNECTION_RETRY_COUNT, connectionResult.getErrorCode(), detail + ", Resolution failed over 3 times.");
				}
			}
		} else {
			Log.d(TAG, "There is no resolution in 'onConnectionFailed.result' argument.");

			if(GoogleApiAvailability.getInstance().isUserResolvableError(connectionResult.getErrorCode())){
				GoogleApiAvailability.getInstance().getErrorDialog(GoogleLoginActivity.this
						, connectionResult.getErrorCode()
						, REQUEST_CODE_GOOGLE_API_GET_ERROR_DIALOG
						, new DialogInterface.OnCancelListener() {
									// Only cancelling the dialog finishes here. Other dialog
									// outcomes return through onActivityResult, which only logs
									// them.
									@Override
									public void onCancel(DialogInterface dialog) {
										requestDestroy(RESULT_CODE_ERROR_GOOGLE_CONNECTION, connectionResult.getErrorCode(), detail + ", There is no resolution in 'onConnectionFailed.result' argument.");
									}
								}).show();
			} else {
				Log.w(TAG, "This error is not user resolvable.");

				requestDestroy(RESULT_CODE_ERROR_GOOGLE_CONNECTION, connectionResult.getErrorCode(), detail + ", This error is not user resolvable.");
			}
		}

		// Runs after every branch except unavailable Play Services, so a later onConnected sees
		// NONE and starts no Google call.
		mOperatingState = OperatingState.NONE;
	}



	/**
	 * Actions the activity can be asked to run; NONE means nothing is pending.
	 */
	private enum OperatingState {
		NONE,
		LOGOUT,
		WITHDRAW;
	}

}
