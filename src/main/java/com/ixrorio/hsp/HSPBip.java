package com.ixrorio.hsp;

import android.os.Build;

import com.ixrorio.hsp.core.HSPUiHttpResHandler;
import com.ixrorio.hsp.server.HSPBIPService;
import com.ixrorio.hsp.tlog.TLogService;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.Log;

import java.util.Map;

/**
 * 외부 솔루션과 연동을 위한 BIP 클래스 <br/>
 * HSP에서 외부연동을 위한 운영정보를 제공하는 클래스
 */
public final class HSPBip 
{
	/** Class Name */
	private static final String TAG = "HSPBip";
	
	/** <@hide> payment 로그에 추가할 결제 시퀀스 */
	private static String mPaymentSeq = "";
	
	/** <@hide> payment 로그에 추가할 paytr 결제 시퀀스 */
	private static String mPaytrPaySeq = "";
	
	/** 로그 타입 */
	private static final String LOGTYPE_TLOG = "logncrash";
	/**
	 * NELO's log type value, which no report method sends for; every report method compares the
	 * configured log type against LOGTYPE_TLOG only.
	 */
	private static final String LOGTYPE_NELO = "nelo";
	
	/**
	 * 생성자<br/>
	 * private으로 외부에서 생성할 수 없도록 한다.
	 */
	private HSPBip()
	{
	}

	/**
	 * 부가 정보 저장
	 * 
	 * @hide <@hide>
	 * @param value
	 *            payment Sequence Value
	 */
	public static void setPaySeq(String value)
	{
		// Stays set until replaced; every later "payment" log gets this value attached, and an
		// empty string turns the attachment off.
		mPaymentSeq = value;
	}
	
	/**
	 * 부가 정보 저장
	 * 
	 * @hide <@hide>
	 * @param value
	 *            paytr payment Sequence Value
	 */
	public static void setPaytrPaySeq(String value)
	{
		// Only sent together with mPaymentSeq; if the payment sequence is empty this value is not
		// added even when set.
		mPaytrPaySeq = value;
	}

	/**
	 * 게임사의 운영지표를 위한 로그 데이터 전송
	 * 
	 * @param logType <b>null 값 입력 불가:</b> 로그 타입
	 * @param logData <b>null 값 입력 불가:</b> 로그 데이터
	 */
	public static void reportGameLogData(String logType, Map<String, String> logData) 
	{
		// logType and logData must not be null: equals() and put() are called on them directly,
		// and logData must be mutable because it is changed in place.
		Log.i(TAG, "reportGameLogData(logType=" + logType + ", logData=" + logData + ")");
		
		// payment 로그이고 결제 시퀀스가 저장되어 있으면 paySeq & paytrPaySeq 설정
		if(logType.equals("payment") && !mPaymentSeq.equals("")) {
			logData.put("paySeq", mPaymentSeq);
			logData.put("paytrPaySeq", mPaytrPaySeq);
		}
        
        // Always added, replacing any caller-supplied "osVer", e.g. "Android_" plus a release such
        // as "9" gives "Android_9".
        logData.put("osVer",  "Android_" + Build.VERSION.RELEASE);
        
		HSPBIPService.requestGameLogData(logType, logData);
	}
	
	/**
	 * 게임 메타정보 전송
	 * 
	 * @param type
	 *            메타정보 타입
	 * @param metadata
	 *            전송할 메타 데이터
	 * @param callback
	 *            결과콜백
	 * @see HSPReportGameMetaInfoCB
	 */
	public static void reportGameMetaInfo(String type, Map<String, String> metadata,
			final HSPReportGameMetaInfoCB callback) 
	{
		Log.i(TAG, "reportGameMetaInfo(type=" + type + ",data=" + metadata + ")");
		HSPBIPService.requestGameMetaInfo(type, metadata, new HSPUiHttpResHandler() 
		{
			@Override
			public void onReceive(Object data, HSPResult result, int reqCode, Object userdata) 
			{
				// A null callback is allowed; the request is still sent and the result is dropped.
				if (callback != null)
					callback.onGameMetaInfoReport(result);
			}
		});
	}

	/**
	 * HSP를 통한 운영지표측정
	 * 
	 * @hide <@hide>
	 * @param step
	 *            연동 단계정보
	 * @param callback
	 *            결과콜백
	 * @see HSPReportInflowStepCB
	 */
	public static void reportInflowStep(int step, final HSPReportInflowStepCB callback) 
	{
		Log.i(TAG, "reportInflowStep(step=" + step +")");
		HSPBIPService.requestStabilityInfo(step, new HSPUiHttpResHandler() 
		{
			@Override
			public void onReceive(Object data, HSPResult result, int reqCode, Object userdata) 
			{
				// A null callback is allowed; the step is still reported and the result is
				// dropped.
				if (callback != null)
					callback.onInflowStepReport(result);
			}
		});
	}

	/**
	 * HSP를 통한 RTA측정
	 * 
	 * @hide  <@hide>
	 * @param callback
	 *            결과콜백
	 * @see HSPReportConnectedInfoCB
	 */
	public static void reportConnectedInfo(final HSPReportConnectedInfoCB callback) 
	{
		Log.i(TAG, "reportConnectedInfo()");
		HSPBIPService.requestRTAInfo(new HSPUiHttpResHandler() 
		{
			@Override
			public void onReceive(Object data, HSPResult result, int reqCode, Object userdata) 
			{
				// A null callback is allowed; the request is still sent and the result is dropped.
				if (callback != null)
					callback.onConnectedInfoReport(result);
			}
		});
		
	}

	/**
	 * <b>2.77.1 부터 미지원</b><br/>
	 * 더 이상 로그를 전송하지 않는다.
	 * 
	 * @param logLevel
	 * @param neloTitle
	 * @param neloMsg
	 * @param stackTrace
	 * @param HSPVer
	 * @deprecated
	 * @see HSPNeloLogLevel
	 * @see HSPBip#reportNeloStabilityIndex
	 * @see HSPBip#reportStabilityIndex
	 */
	@Deprecated
	public static void reportNeloLog(HSPNeloLogLevel logLevel, String neloTitle, String neloMsg, String stackTrace, String HSPVer) {
		// 더 이상 NELO를 지원하지 않음.
		Log.d(TAG, "reportNeloLog is not supported anymore. (equal and over 2.77.1)");
	}

	

	/**
	 * T-Log 로그전송(지표용 사용권장)
	 * 
	 * @param logLevel
	 *            로그레벨(debug, info, warn, error, fatal)
	 * @param stability
	 *            지표명
	 * @param description
	 *            설명 메시지
	 * @see HSPNeloLogLevel
	 */
	@Deprecated
	public static void reportNeloStabilityIndex(
			HSPNeloLogLevel logLevel, 
			String stability, 
			String description) {
		// logncrash 로그 타입이고 HSP 로그 전송이 설정된 경우만 전송
		if(HSPCore.getInstance().getConfiguration().getLogType().equals(LOGTYPE_TLOG)){
			// Both gates are required; with any other log type or HSP logging off, nothing is sent
			// or logged. No level threshold is applied here, unlike reportStabilityIndex.
			if(HSPCore.getInstance().getConfiguration().isTLogHspLog()){
				String level = convertLoglevel(logLevel);
		    	Log.d(TAG, "reportStabilityIndex : " + level + ":" + stability + ":" + description);
		    	TLogService.getInstance(ResourceUtil.getContext()).reportTLog(level, stability, stability, description, "");
			}
		}
	}
	
	/**
	 * T-Log 로그전송(지표용 사용권장)<br/>
	 * method는 전송되지 않는다.
	 * 
	 * @param logLevel
	 *            로그레벨(debug, info, warn, error, fatal)
	 * @param stability
	 *            지표명
	 * @param description
	 *            설명 메시지
	 * @param method
	 *            method명
	 * @see HSPNeloLogLevel
	 */
	@Deprecated
	public static void reportNeloStabilityIndex(
			HSPNeloLogLevel logLevel, 
			String stability, 
			String description, 
			String method) {
		// logncrash 로그 타입이고 HSP 로그 전송이 설정된 경우만 전송
		if(HSPCore.getInstance().getConfiguration().getLogType().equals(LOGTYPE_TLOG)){
			// The method argument is not passed on: stability is sent in both the name and method
			// positions, as the doc states.
			if(HSPCore.getInstance().getConfiguration().isTLogHspLog()){
				String level = convertLoglevel(logLevel);
		    	Log.d(TAG, "reportStabilityIndex : " + level + ":" + stability + ":" + description);
				TLogService.getInstance(ResourceUtil.getContext()).reportTLog(level, stability, stability, description, "");
			}
		}
	}
	
	/**
	 * T-Log 로그전송(지표용 사용권장)
	 * 
	 * @param logLevel
	 *            로그레벨(debug, info, warn, error, fatal)
	 * @param stability
	 *            지표명
	 * @param description
	 *            설명 메시지
	 */
	public static void reportStabilityIndex(
			String logLevel, 
			String stability, 
			String description) {
		// logncrash 로그 타입이고 HSP 로그 전송이 설정된 경우, 설정된 지표 로그 레벨 이상만 전송
		if(HSPCore.getInstance().getConfiguration().getLogType().equals(LOGTYPE_TLOG) && HSPCore.getInstance().getConfiguration().isTLogHspLog()){
			// Drops levels below the configured stability level, e.g. "INFO" (2) against a
			// threshold of "WARN" (3) is not sent.
			if(!isSendLogFromLogLevel(logLevel, HSPCore.getInstance().getConfiguration().getTLogStabilityLogLevel())) return ;
			Log.d(TAG, "reportStabilityIndex : " + logLevel + ":" + stability + ":" + description);
			TLogService.getInstance(ResourceUtil.getContext()).reportTLog(logLevel, stability, stability, description, "");
		}
	}
	
	/**
	 * T-Log 로그전송(지표용 사용권장)
	 * 
	 * @param logLevel
	 *            로그레벨(debug, info, warn, error, fatal)
	 * @param stability
	 *            지표명
	 * @param description
	 *            설명 메시지
	 * @param method
	 *            method명
	 */
	public static void reportStabilityIndex(
			String logLevel, 
			String stability, 
			String description, 
			String method) {
		// logncrash 로그 타입이고 HSP 로그 전송이 설정된 경우, 설정된 지표 로그 레벨 이상만 전송
		if(HSPCore.getInstance().getConfiguration().getLogType().equals(LOGTYPE_TLOG) && HSPCore.getInstance().getConfiguration().isTLogHspLog()){
			if(!isSendLogFromLogLevel(logLevel, HSPCore.getInstance().getConfiguration().getTLogStabilityLogLevel())) return ;
			Log.d(TAG, "reportStabilityIndex : " + logLevel + ":" + stability + ":" + description);
			// Unlike the three-argument overload, the caller's method is passed in the method
			// position.
			TLogService.getInstance(ResourceUtil.getContext()).reportTLog(logLevel, stability, method, description, "");
		}
	}
	
	/**
	 * T-Log 로그전송
	 * 
	 * @param logLevel
	 *            로그레벨(debug,info,warn,error,fatal)
	 * @param message
	 *            분석용 메시지
	 * @see HSPNeloLogLevel
	 * @see HSPBip#reportLog
	 */
	@Deprecated
	public static void reportNeloLog(HSPNeloLogLevel logLevel, String message) {
		// logncrash 로그 타입이고 HSP 로그 전송이 설정된 경우만 T-Log로 전송
		if(HSPCore.getInstance().getConfiguration().getLogType().equals(LOGTYPE_TLOG)){
			// The level is converted before the isTLogHspLog check, so a null logLevel throws even
			// when sending is turned off.
			String level = convertLoglevel(logLevel);
		if(HSPCore.getInstance().getConfiguration().isTLogHspLog()){
				Log.d(TAG, "reportNeloLog : " + level + ":" + message);
					TLogService.getInstance(ResourceUtil.getContext()).reportTLog(level, "", message, "0", "");
		}
	}
	}

	

	/**
	 * T-Log 로그전송
	 * 
	 * @param logLevel
	 *            로그레벨(debug,info,warn,error,fatal)
	 * @param message
	 *            분석용 메시지
	 */
	public static void reportLog(String logLevel, String message) {
		// 설정된 TLog 레벨과 비교하여 전송 여부를 결정한다.
		if(HSPCore.getInstance().getConfiguration().getLogType().equals(LOGTYPE_TLOG)){
			// This uses the general T-Log level, not the stability level, and does not check
			// isTLogHspLog, so it sends whenever the log type is logncrash and the level passes.
			if(!isSendLogFromLogLevel(logLevel, HSPCore.getInstance().getConfiguration().getTLogLevel())) return ;
			Log.d(TAG, "reportLogLevel : " + logLevel + ":" + message);
			TLogService.getInstance(ResourceUtil.getContext()).reportTLog(logLevel, "", message, "0", "");
		}
	}
	
	// LogLevel 변환
	public static String convertLoglevel(HSPNeloLogLevel logLevel){
		String level = "DEBUG";
		// A null logLevel throws NullPointerException at the enum switch; the default branch
		// covers only non-null values.
		switch(logLevel){
			case HSP_NELOLOGLEVEL_DEBUG: 
				level="DEBUG";
				break;
			case HSP_NELOLOGLEVEL_INFO: 
				level="INFO"; 
				break;						
			case HSP_NELOLOGLEVEL_WARN: 
				level="WARN"; 
				break;						
			case HSP_NELOLOGLEVEL_ERROR: 
				level="ERROR";
				break;						
			case HSP_NELOLOGLEVEL_FATAL: 
				level="FATAL"; 
				break;
			default:
				level="DEBUG";
				break;						
		}
		return level;
	}
	/**
	 * Case-insensitive; an unknown string falls back to DEBUG. A null string throws.
	 */
	public static HSPNeloLogLevel convertLoglevel(String logLevel){
		HSPNeloLogLevel level = HSPNeloLogLevel.HSP_NELOLOGLEVEL_DEBUG;
		if(logLevel.equalsIgnoreCase("DEBUG")){
			level = HSPNeloLogLevel.HSP_NELOLOGLEVEL_DEBUG;
		}else if(logLevel.equalsIgnoreCase("INFO")){
			level = HSPNeloLogLevel.HSP_NELOLOGLEVEL_INFO;
		}else if(logLevel.equalsIgnoreCase("WARN")){
			level = HSPNeloLogLevel.HSP_NELOLOGLEVEL_WARN;
		}else if(logLevel.equalsIgnoreCase("ERROR")){
			level = HSPNeloLogLevel.HSP_NELOLOGLEVEL_ERROR;
		}else if(logLevel.equalsIgnoreCase("FATAL")){
			level = HSPNeloLogLevel.HSP_NELOLOGLEVEL_FATAL;
		}
		return level;
	}
	
	// Send Check
	public static boolean isSendLogFromLogLevel(String logLevel, String level){
		boolean ret = false;
		int iValue = 0;
		// logLevel must not be null. An unknown value ranks 0, so it is only sent when level is
		// also unknown.
		if(logLevel.equalsIgnoreCase("DEBUG")){
			iValue = 1;
		}else if(logLevel.equalsIgnoreCase("INFO")){
			iValue = 2;
		}else if(logLevel.equalsIgnoreCase("WARN")){
			iValue = 3;
		}else if(logLevel.equalsIgnoreCase("ERROR")){
			iValue = 4;
		}else if(logLevel.equalsIgnoreCase("FATAL")){
			iValue = 5;
		}
		int nValue = 0;
		// Compared from the literal side, so a null or unknown threshold ranks 0 and lets every
		// message through.
		if("DEBUG".equalsIgnoreCase(level)){
			nValue = 1;
		}else if("INFO".equalsIgnoreCase(level)){
			nValue = 2;
		}else if("WARN".equalsIgnoreCase(level)){
			nValue = 3;
		}else if("ERROR".equalsIgnoreCase(level)){
			nValue = 4;
		}else if("FATAL".equalsIgnoreCase(level)){
			nValue = 5;
		}else if("NONE".equalsIgnoreCase(level)){
			// "NONE" ranks 9, above FATAL, so it blocks every level.
			nValue = 9;
		}
		// Example: logLevel "error" (4) against level "WARN" (3) gives true; "debug" (1) against
		// "INFO" (2) gives false.
		if(iValue >= nValue)
			ret = true;
		return ret;
	}
	
	/**
	 * 게임 메타정보 전송 결과를 받기 위한 인터페이스
	 * 
	 * @see HSPBip#reportGameMetaInfo(String, Map, HSPReportGameMetaInfoCB)
	 */
	public interface HSPReportGameMetaInfoCB 
	{
		/**
		 * 게임 메타정보 전송 결과에 대한 콜백
		 * 
		 * @param result
		 *            전송 결과
		 */
		public void onGameMetaInfoReport(HSPResult result);
	}
	

	/**
	 * 유입 단계정보 전송 결과를 받기 위한 인터페이스
	 * 
	 * @hide
	 * @see
	 * 		HSPBip#reportInflowStep(int, HSPReportInflowStepCB)
	 */
	public interface HSPReportInflowStepCB 
	{
		public void onInflowStepReport(HSPResult result);
	}

	/**
	 * RTA 정보 확인 결과를 받기 위한 인터페이스
	 * 
	 * @hide
	 * @see
	 * 		HSPBip#reportConnectedInfo(HSPReportConnectedInfoCB)
	 */
	public interface HSPReportConnectedInfoCB 
	{
		public void onConnectedInfoReport(HSPResult result);
	}

	/**
	 * NELO 로그 레벨
	 * @see
	 * 		HSPBip#reportNeloStabilityIndex
	 * @see
	 * 		HSPBip#reportStabilityIndex
	 */
	public static enum HSPNeloLogLevel 
	{
		HSP_NELOLOGLEVEL_DEBUG, HSP_NELOLOGLEVEL_INFO, HSP_NELOLOGLEVEL_WARN, HSP_NELOLOGLEVEL_ERROR, HSP_NELOLOGLEVEL_FATAL
	}
	
}
