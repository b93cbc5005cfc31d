package com.pridalio.android.optimaldomain;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.pridalio.android.optimaldomain.exception.OptimalDomainHttpException;
import com.pridalio.android.optimaldomain.exception.OptimalDomainInvalidParameterException;
import com.pridalio.android.optimaldomain.exception.OptimalDomainNotExistDomainException;
import com.pridalio.android.optimaldomain.exception.OptimalDomainNotInitializedException;
import com.pridalio.android.optimaldomain.exception.OptimalDomainTimeoutException;
import com.pridalio.android.optimaldomain.exception.OptimalDomainUnknownException;
import com.pridalio.android.optimaldomain.http.HttpManager;
import com.pridalio.android.optimaldomain.http.RequestResult;
import com.pridalio.android.optimaldomain.http.WebSocketManager;
import com.pridalio.android.optimaldomain.model.AnalyzedData;
import com.pridalio.android.optimaldomain.model.BaseEnumData;
import com.pridalio.android.optimaldomain.model.DomainGroup;
import com.pridalio.android.optimaldomain.model.Error;
import com.pridalio.android.optimaldomain.model.RawData;
import com.pridalio.android.optimaldomain.sql.SQLManager;
import com.pridalio.android.optimaldomain.util.Logger;

import java.net.URI;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * OptimalDomain API 시작 인터페이스 클래스
 */
public class DomainOptimizer {

    /**
     * 최적화 완료 후 콜백
     */
    public interface SchedulerCallback {
        void onFinished();
    }


    private static final String TAG = DomainOptimizer.class.getSimpleName();

    /**
     * 정적 멤버 및 메소드
     */
    private static class Singleton {
        private static final DomainOptimizer INSTANCE = new DomainOptimizer();
    }
    /**
     * Holder idiom: INSTANCE is created on the first call and the class loader makes that
     * thread-safe.
     */
    public static DomainOptimizer getInstance() {
        return Singleton.INSTANCE;
    }
    public static String getVersion() {
        return "1.0.0";
    }



    /**
     * None of these fields are synchronized, while the scheduler thread reads the device fields
     * and sqlManager.
     */
    private boolean mInitialized = false;
    private boolean mFinishedGroupSettings = false;
    private String mUsimCountryCode = "";
    private String mLocale = "";
    private String mCarrierCode = "";
    private String mOSType = "";
    private long mScheduleCoolTimeMs;
    private long mNetworkTestLoopIntervalMs;
    private SQLManager sqlManager;
    private Context mContext;


    /**
     * 싱글턴 생성자
     */
    private DomainOptimizer() {
    }

    /**
     * 로거 디버그 레벨 설정
     *
     * @param isDebugMode
     */
    public void setDebugMode(boolean isDebugMode) {
        Logger.setDebugMode(isDebugMode);
    }

    /**
     * DomainOptimizer Api 초기화
     * @param context (context)
     * @param configuration (DomainOptimizerConfiguration)
     * @throws OptimalDomainUnknownException DB를 생성할 수 없는 경우
     */
    public void init(Context context, DomainOptimizerConfiguration configuration) throws OptimalDomainUnknownException {
        setDebugMode(configuration.isDebugMode());

        mContext = context;

        // SQLManager 생성 및 초기화
        sqlManager = new SQLManager();
        sqlManager.init(context, configuration);

        mScheduleCoolTimeMs = configuration.getSchedulingCoolTimeMs();
        mNetworkTestLoopIntervalMs = configuration.getNetworkTestLoopIntervalMs();

        // Set before the device lookups, so failures in those only leave the matching strings
        // empty and do not undo initialization.
        mInitialized = true;

        // 장치 정보 구성
        try {
            // Any exception is caught here, for example a device with no telephony service, and
            // the values stay empty.
            TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            mUsimCountryCode = telephonyManager.getSimCountryIso();
            mCarrierCode = telephonyManager.getNetworkOperatorName();
        } catch(Exception e) {
            Logger.w(TAG, e.getMessage());
        }

        try {
            Configuration config = mContext.getResources().getConfiguration();
            Locale locale;
            // Before API 24 only the single deprecated locale field exists; from 24 on the first
            // entry of the list is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) locale = config.getLocales().get(0);
            else                                                locale = config.locale;
            mLocale = locale.getLanguage();
        } catch(Exception e) {
            Logger.w(TAG, e.getMessage());
        }

        mOSType = System.getProperty("http.agent");

        // Every device field is non-null after init, so RawData never receives null for them.
        if (mUsimCountryCode == null) mUsimCountryCode = "";
        if (mCarrierCode == null) mCarrierCode = "";
        if (mLocale == null) mLocale = "";
        if (mOSType == null) mOSType = "";
    }

    /**
     * 그룹 데이터 추가
     *
     * @param group
     * @param dbType
     * @param domains 도메인 콜렉션
     * @throws OptimalDomainNotInitializedException OptimalDomain API가 초기화되지 않은 경우
     */
    public void addGroupData(String group, String dbType, List<String> domains) throws OptimalDomainNotInitializedException {
        // Once startScheduler has run, group settings are frozen; later additions are logged and
        // dropped, not thrown.
        if(mFinishedGroupSettings) {
            Logger.v(TAG, "addGroupData("+group+", "+dbType+") will be ignored because 'startSchedule' has been called.");
            return;
        }
        Logger.v(TAG, "addGroupData("+group+", "+dbType+")");

        if(!mInitialized) {
            Logger.w(TAG, "OptimalDomainNotInitializedException. Call DomainOptimizer.getInstance().init(), first.");
            throw new OptimalDomainNotInitializedException();
        }

        sqlManager.addGroupData(group, dbType, domains);
    }

    /**
     * 파라미터가 포함된 그룹의 최적의 도메인 값을 가져옵니다.
     *
     * @param group group 그룹
     * @param dbType dbType DB 유형
     * @return List<String> 최적 도메인 값 목록
     * @throws OptimalDomainNotInitializedException OptimalDomain API가 초기화되지 않은 경우
     * @throws OptimalDomainInvalidParameterException param이 유효하지 않은 경우
     * @throws OptimalDomainNotExistDomainException param이 일치하는 데이터가 없는 경우
     * @throws OptimalDomainUnknownException 기본 도메인 데이터도 없는 경우
     */
    public List<String> getOptimizedDomain(String group, String dbType)
            throws OptimalDomainNotInitializedException, OptimalDomainInvalidParameterException, OptimalDomainNotExistDomainException,
            OptimalDomainUnknownException {
        Logger.v(TAG, "getOptimizedDomain("+group+", "+dbType+")");

        if(!mInitialized) {
            Logger.w(TAG, "OptimalDomainNotInitializedException. Call DomainOptimizer.getInstance().init(), first.");
            throw new OptimalDomainNotInitializedException();
        }

        List<String> results = new ArrayList<>();

        // 분석된 결과 데이터를 가져옵니다.
        // 결과 데이터가 있다면 그 데이터를 반환합니다.
        List<AnalyzedData> analyzedDataList = sqlManager.getAnalyzedData(group, dbType);
        if(analyzedDataList != null) {
            for(int i = 0; i < analyzedDataList.size(); ++i) {
                results.add(analyzedDataList.get(i).domain_value);
            }
        }

        // Analyzed results take precedence; default domains are used only when no analysis exists
        // for this group and type.
        if(results.size() > 0) return results;
        Logger.v(TAG, "sqlManager.getAnalyzedData() returned null. Default domain will be used.");

        // 기본 도메인 값을 가져옵니다.
        List<String> defaultDomains = sqlManager.getDefaultDomainValues(group, dbType);

        if(defaultDomains != null) {
            for(int i = 0; i < defaultDomains.size(); ++i) {
                results.add(defaultDomains.get(i));
            }
        }

        // An exception is thrown only when there are neither analyzed nor default domains.
        if(results.size() <= 0) {
            Logger.w(TAG, "OptimalDomainUnknownException. Default data is not exist!");
            throw new OptimalDomainUnknownException();
        }

        return results;
    }

    /**
     * OptimalDomain 스케줄러 시작
     *
     * @param dbType dbType DB 유형
     * @throws OptimalDomainNotInitializedException OptimalDomain API가 초기화되지 않은 경우
     * @throws OptimalDomainInvalidParameterException param이 유효하지 않은 경우
     * @throws OptimalDomainNotExistDomainException param에 해당하는 도메인 값이 DB에 존재하지 않는 경우
     * @throws OptimalDomainUnknownException 알 수없는 예외 처리
     */
    public void startScheduler(String dbType)
            throws OptimalDomainNotInitializedException, OptimalDomainInvalidParameterException, OptimalDomainNotExistDomainException, OptimalDomainUnknownException {
        startScheduler(dbType, null);
    }

    /**
     * OptimalDomain 스케줄러 시작, 스케줄러가 완료되면 콜백이 발생합니다.
     *
     * @param dbType dbType DB 유형
     * @throws OptimalDomainNotInitializedException OptimalDomain API가 초기화되지 않은 경우
     * @throws OptimalDomainInvalidParameterException param이 유효하지 않은 경우
     * @throws OptimalDomainNotExistDomainException param에 해당하는 도메인 값이 DB에 존재하지 않는 경우
     * @throws OptimalDomainUnknownException 알 수없는 예외 처리
     */
    public void startScheduler(String dbType, final SchedulerCallback callback)
            throws OptimalDomainNotInitializedException, OptimalDomainInvalidParameterException, OptimalDomainNotExistDomainException, OptimalDomainUnknownException {
        Logger.v(TAG, "startScheduler("+dbType+")");

        if(!mInitialized) {
            Logger.w(TAG, "OptimalDomainNotInitializedException. Call DomainOptimizer.getInstance().init(), first.");
            throw new OptimalDomainNotInitializedException();
        }

        // 첫 번째 startScheduler 호출 때 그룹 구성을 완료합니다.
        if(!mFinishedGroupSettings) {
            mFinishedGroupSettings = true;
            sqlManager.checkNotInitializedData();
        }

        // 이 DB 유형에 대한 유형 정보 테이블 값을 가져옵니다.
        final BaseEnumData dbTypeEnum = sqlManager.getEnumData(SQLManager.EnumTableType.DB_TYPE, dbType);

        // 이전 분석 결과가 있으면 쿨 타임을 확인합니다.
        List<AnalyzedData> analyzedDataList = sqlManager.getAnalyzedData(null, dbType);
        // The cooldown is checked whenever an analyzed row exists; with none, testing always
        // runs. The elapsed time is measured from the first row's date.
        if(analyzedDataList != null && analyzedDataList.size() > 0) {
            final long intervalMs = Calendar.getInstance().getTimeInMillis() - analyzedDataList.get(0).date;
            // 마지막 스케줄링으로부터의 시간이 쿨 타임 (스케줄링이 수행되어야 할 간격 기간)을 통과하지 못한 경우 반환합니다.
            if(intervalMs < mScheduleCoolTimeMs) {
                Logger.d(TAG, "Since the scheduling cooldown has not passed, the scheduling will be canceled. "+(intervalMs/1000)+"s < "+(mScheduleCoolTimeMs/1000)+"s");
                // The callback still runs on an early return, so callers can always wait for
                // onFinished.
                if(callback != null) callback.onFinished();
                return;
            }
        }


        // Network tests block, so they run on a separate thread; onFinished is called on that
        // thread, not on the caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<DomainGroup> domainGroupList = sqlManager.getDomainGroupList(null, null);

                // 스케줄러 테스트 준비
                RawData defaultRawData = new RawData();
                defaultRawData.usim_country_code = mUsimCountryCode;
                defaultRawData.carrier_code = mCarrierCode;
                defaultRawData.locale_code = mLocale;
                defaultRawData.os_type = mOSType;
                for(DomainGroup domainGroup : domainGroupList) {
                    // 파라미터와 DB 유형이 같으면 스케줄러를 실행합니다.
                    if(!domainGroup.db_type_value.equalsIgnoreCase(dbTypeEnum.getValue())) continue;

                    // Each group gets its own copy of the device fields from defaultRawData.
                    RawData rawData = new RawData(defaultRawData);
                    // 테스트 시작 시간
                    rawData.start_date = Calendar.getInstance().getTimeInMillis();

                    rawData.domain_group_id = domainGroup.domain_group_id;
                    rawData.target_domain_value = domainGroup.target_domain_value;

                    // 스케줄러 실행
                    RequestResult result;
                    // A malformed value or one without a scheme goes through the HTTP GET, which
                    // fails and records the error.
                    URI uri = null;
                    try {
                        uri = URI.create(domainGroup.target_domain_value);
                    } catch(IllegalArgumentException e) {
                    }
                    // Any scheme starting with "wss" is tested as a WebSocket connect; all others
                    // go through an HTTP GET.
                    if(uri != null && uri.getScheme() != null && uri.getScheme().startsWith("wss") == true) {
                        result = WebSocketManager.testConnectSync(mContext, uri);
                    } else {
                        result = HttpManager.httpRequestGetSync(domainGroup.target_domain_value);
                    }

                    // 테스트 종료 시간
                    rawData.finish_date = Calendar.getInstance().getTimeInMillis();

                    // 네트워크 오류 코드 처리
                    if(result.error == null)                              rawData.error_id = Error.NONE.getId();
                    else if(result.error instanceof OptimalDomainHttpException)  rawData.error_id = Error.NONE.getId();
                    else if(result.error instanceof OptimalDomainTimeoutException) rawData.error_id = Error.TIMEOUT.getId();
                    else                                                          rawData.error_id = Error.SOCKET_DISCONNECTED.getId();

                    // 네트워크 테스트 결과 DB에 삽입
                    sqlManager.insertRawData(rawData);

                    // 루프 인터벌을 준수합니다.
                    try {
                        // The sleep follows every group including the last, so a run takes at
                        // least count times the interval (10 s each by default).
                        Thread.sleep(mNetworkTestLoopIntervalMs);
                    } catch(InterruptedException e) {
                        e.printStackTrace();
                        Logger.w(TAG, "InterruptedException : "+e.getMessage());

                        // Interruption stops the run without analysis, but the callback still
                        // fires.
                        if(callback != null) callback.onFinished();

                        return;
                    }
                }

                // 스케줄링 결과를 분석합니다.
                sqlManager.analyzeData();

                if(callback != null) callback.onFinished();
            }
        }).start();
    }
}
