package com.draralia.unity_url_scheme;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.milevo.hsp.unity.HspUnityActivity;
import com.unity3d.player.UnityPlayer;

/**
 * Receives the URL scheme intent, hands the data to Unity, then switches to HspUnityActivity and
 * closes itself.
 */
public class SchemeIntentActivity extends Activity {
    /// Unity로 전송할 객체 이름
    private static final String UnityGameObjectName = "UrlSchemeReceiver";
    /// Unity로 전송하는 메소드 이름
    private static final String UnityMethodName = "Receive";
    /// 이동을 기다리는 액티비티
    private static Activity   instance  = null;
    /// 로그태그
    private static final String LogTag  = "UrlScheme";

    /**
     * instance is static, so when two scheme intents arrive within the delay only the latest
     * activity is moved and finished; the earlier one stays open.
     */
    private static Handler moveActivityHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Hsp를 시작하는 활동을 기동합니다
            // 이동처의 액티비티를 활성화하면 본 액티비티는 파기되게 합니다.
            if (instance != null) {
                Intent intent = new Intent(instance.getApplication(), HspUnityActivity.class);
                // REORDER_TO_FRONT brings an existing HspUnityActivity forward and does not stack
                // a new copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                instance.startActivity(intent);
                instance.finish();
                instance = null;
            }
        }
    };

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        // Throws when the launching intent has no data URI.
        String schemeData = getIntent().getData().toString();
        Log.d(LogTag, "data = " + schemeData);

        // 스키마 데이터를 메모리 캐시에 저장합니다.
        CachedData.Add(schemeData);

        // Unity 측에 데이터를 전송
        UnityPlayer.UnitySendMessage(UnityGameObjectName, UnityMethodName, schemeData);

        // 액티비티의 이동. 10 [MS]의 지연 후에 조작합니다
        instance = this;
        // The move is posted with a 10 ms delay so it runs after onCreate has returned.
        moveActivityHandler.sendEmptyMessageDelayed(0, 10);
    }

    /**
     * 인수의 문자열로부터 스키마 매개 변수를 삭제하고 스키마 헤더만을 반환합니다
     * @param schemeData
     * @return schemeHeader ("://"까지의 부분)
     */
    private static String GetSchemeHeader(String schemeData) {
        String protocolDivStr = "://";
        int endIndex = schemeData.indexOf(protocolDivStr);
        // Input without "://" gives an empty header.
        if (endIndex == -1) {
            Log.e(LogTag, "GetSchemeHeader.endIndex\u306e\u5024\u304c\u4e0d\u6b63\u3067\u3059");
            return "";
        }
        // "://"의 길이(3 글자)만큼 포함하여 자릅니다.
        return schemeData.substring(0, endIndex + protocolDivStr.length());
    }

    /**
     * 스키마 데이터에서 스키마 헤더를 제거하고 스키마 매개 변수만을 반환합니다
     * @param schemeData
     * @return schemeParameter ("://" 이후의 부분)
     */
    private static String GetSchemeParameter(String schemeData) {
        String protocolDivStr = "://";
        int beginIndex = schemeData.indexOf(protocolDivStr);
        if (beginIndex == -1) {
            Log.e(LogTag, "GetSchemeHeader.beginIndex\u306e\u5024\u304c\u4e0d\u6b63\u3067\u3059");
            return "";
        }
        // "://"의 길이(3 글자)만큼 뒤로 이동합니다.
        beginIndex = beginIndex + protocolDivStr.length();

        if (schemeData.length() <= beginIndex) return "";

        return schemeData.substring(beginIndex);
    }

    /**
     * Bundle로 첨부된 데이터를 하나의 문자열로 이어서 반환
     * @param bundle
     * @return (예: "extra1=a&extra2=b")
     */
    private static String GetIntentParameter(Bundle bundle) {
        Log.d(LogTag, bundle.toString());
        String data = "";
        for (String key : bundle.keySet()) {
            // For keys extra1=a and extra2=b this builds "extra1=a&extra2=b"; key order follows
            // the bundle's keySet.
            if (data.length() > 0) data += '&';
            data = data + key + "=" + bundle.get(key);
        }
        return data;
    }
}
