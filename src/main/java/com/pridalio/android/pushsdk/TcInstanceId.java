/*
 * Obtains a device push token, trying the GCM InstanceID API first and falling back to Firebase
 * when that class cannot be loaded. It returns null when neither library is present or GCM reports
 * an IOException. Other failures are rethrown as RuntimeException. The calls block, so the caller
 * runs them inside an AsyncTask.
 */
package com.pridalio.android.pushsdk;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;

public class TcInstanceId {

    private static final String GCM_CLASS_NAME = "com.google.android.gms.iid.InstanceID";
    private static final String FCM_CLASS_NAME = "com.google.firebase.iid.FirebaseInstanceId";

    public static String getToken(Context context, String senderId) {
        String token = null;

        try {
            // Checks whether the GCM class can be loaded; a ClassNotFoundException moves on to the
            // Firebase branch.
            Class.forName(GCM_CLASS_NAME);
            InstanceID instanceID = InstanceID.getInstance(context);
            token = instanceID.getToken(senderId, GoogleCloudMessaging.INSTANCE_ID_SCOPE);
        } catch (ClassNotFoundException e) {
            try {
                Class.forName(FCM_CLASS_NAME);
                // Initializes the default FirebaseApp before getInstance is called, then reads the
                // Firebase token.
                FirebaseApp.initializeApp(context);
                FirebaseInstanceId firebaseInstanceId = FirebaseInstanceId.getInstance();
                token = firebaseInstanceId.getToken();
            } catch (ClassNotFoundException e1){
                // Neither library is present, so the method returns null and a query then ends
                // with ERROR_SYSTEM_FAIL.
                Log.e("PUSH_SDK", "Failed to load FCM class, you should reference GCM or FCM library");
            } catch (Exception e2) {
                Log.e("PUSH_SDK", "TCInstanceID.getToken," + e2.getMessage(), e2);
                Log.e("PUSH_SDK", "TCInstanceID.getToken,stacktrace : " + Log.getStackTraceString(e2));
                throw new RuntimeException("Failed to get a instance id", e2);
            }
        } catch (IOException e3) {
            // A GCM network or service error is only logged, and the method returns null.
            Log.e("PUSH_SDK", "Failed to get the token of GCM : " + Log.getStackTraceString(e3));
        } catch (Exception e4) {
            // Any other GCM failure is wrapped in a RuntimeException and propagates to the
            // caller's background task.
            throw new RuntimeException("Failed to get a instance id", e4);
        }

        return token;
    }
}
