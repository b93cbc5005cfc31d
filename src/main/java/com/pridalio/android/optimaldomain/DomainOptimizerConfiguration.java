package com.pridalio.android.optimaldomain;

import com.pridalio.android.optimaldomain.util.Logger;

/**
 * Immutable settings for DomainOptimizer, created only through Builder.
 */
public class DomainOptimizerConfiguration {
    private static final String TAG = DomainOptimizerConfiguration.class.getSimpleName();

    public static class Builder {
        private String mDBName = "toast_optimalnetwork.db";
        private boolean mDebugMode = false;

        /**
         * 3600000 ms is one hour; times 12 gives 43200000 ms, within int range before the widening
         * to long.
         */
        private long mSchedulingCoolTimeMs = 3600000*12; // 12 시간
        private long mNetworkTestLoopIntervalMs = 10000; // 10 초

        private int mRawDataDurationDay = 30;
        private int mSampleCountDeviation = 100;
        private int mSampleCountRecent = 10;

        /**
         * Defaults 0.3 + 0.1 + 0.6 add up to 1.0, which is what build checks.
         */
        private float mWeight_StandardDeviation = 0.3f;
        private float mWeight_ResponseTime = 0.1f;
        private float mWeight_Timeout = 0.6f;

        public Builder() {
        }

        /**
         * DB 파일 이름을 설정합니다.
         * @param dbName DB 파일 이름 (기본 toast_optimalnetwork.db)
         * @return Builder
         */
        public Builder setDBName(String dbName) {
            mDBName = dbName;
            return this;
        }

        /**
         * 디버그 모드를 설정합니다.
         * @param debugMode 디버그 모드 여부 (기본값 false)
         * @return Builder
         */
        public Builder setDebugMode(boolean debugMode) {
            mDebugMode = debugMode;
            return this;
        }

        /**
         * 스케줄링 대기 시간을 설정합니다.
         * @param ms 밀리 단위 설정 (기본값 12 시간)
         * @return Builder
         */
        public Builder setSchedulingCoolTimeMs(long ms) {
            mSchedulingCoolTimeMs = ms;
            return this;
        }

        /**
         * 스케줄링 간격을 설정합니다.
         * @param ms 밀리 단위 설정 (기본값 10 초)
         * @return Builder
         */
        public Builder setNetworkTestLoopIntervalMs(long ms) {
            mNetworkTestLoopIntervalMs = ms;
            return this;
        }

        /**
         * 원시 데이터 보관 기간 (일)
         * @param day 기본값 30 일
         */
        public void setRawDataDurationDay(int day) {
            mRawDataDurationDay = day;
        }

        /**
         * 편차 계산에 쓰는 원시 데이터 샘플 수
         * @param count 기본값 100 건
         */
        public void setSampleCountDeviation(int count) {
            mSampleCountDeviation = count;
        }

        /**
         * 최근 데이터 샘플 수
         * @param count 기본값 10 건
         */
        public void setSampleCountRecent(int count) {
            mSampleCountRecent = count;
        }

        /**
         * 스케줄러 결과 분석에 사용되는 가중치 (표준 편차)
         * @param weight 합계는 1f 이어야 함 (기본값 0.3f)
         */
        public Builder setWeightStandardDeviation(float weight) {
            mWeight_StandardDeviation = weight;
            return this;
        }

        /**
         * 스케줄러 결과 분석에 사용되는 가중치 (응답 시간)
         * @param weight 합계는 1f 이어야 함 (기본값 0.1f)
         */
        public Builder setWeightResponseTime(float weight) {
            mWeight_ResponseTime = weight;
            return this;
        }

        /**
         * 스케줄러 결과 분석에 사용되는 가중치 (타임아웃)
         * @param weight 합계는 1f 이어야 함 (기본값 0.6f)
         */
        public Builder setWeightTimeout(float weight) {
            mWeight_Timeout = weight;
            return this;
        }

        /**
         * Builder 클래스를 빌드합니다.
         * @return DomainOptimizerConfiguration
         */
        public DomainOptimizerConfiguration build() {
            // 가중 합계가 1.0f인지 확인하십시오.
            float weightSum = mWeight_StandardDeviation + mWeight_ResponseTime + mWeight_Timeout;
            // The sum may differ from 1.0 by up to 0.0001 to absorb float rounding. Outside that
            // range only an error is logged; the configuration is still built.
            if (weightSum - 0.0001f > 1.0f || weightSum + 0.0001f < 1.0f) {
                Logger.e(TAG, "The weighted sum is not 1f. Set the weights again.");
            }

            // Values are copied when build runs, so changing the builder later does not affect
            // configurations already built.
            return new DomainOptimizerConfiguration(this);
        }
    }



    private String mDBName;
    private boolean mDebugMode;
    private long mSchedulingCoolTimeMs;
    private long mNetworkTestLoopIntervalMs;
    private int mRawDataDurationDay;
    private int mSampleCountDeviation;
    private int mSampleCountRecent;
    private float mWeight_StandardDeviation;
    private float mWeight_ResponseTime;
    private float mWeight_Timeout;


    private DomainOptimizerConfiguration(Builder builder) {
        mDBName = builder.mDBName;
        mDebugMode = builder.mDebugMode;
        mSchedulingCoolTimeMs = builder.mSchedulingCoolTimeMs;
        mNetworkTestLoopIntervalMs = builder.mNetworkTestLoopIntervalMs;
        mRawDataDurationDay = builder.mRawDataDurationDay;
        mSampleCountDeviation = builder.mSampleCountDeviation;
        mSampleCountRecent = builder.mSampleCountRecent;
        mWeight_StandardDeviation = builder.mWeight_StandardDeviation;
        mWeight_ResponseTime = builder.mWeight_ResponseTime;
        mWeight_Timeout = builder.mWeight_Timeout;
    }

    public String getDBName() {
        return mDBName;
    }

    public boolean isDebugMode() {
        return mDebugMode;
    }

    public long getSchedulingCoolTimeMs() {
        return mSchedulingCoolTimeMs;
    }

    public long getNetworkTestLoopIntervalMs() {
        return mNetworkTestLoopIntervalMs;
    }

    public int getRawDataDurationDay() {
        return mRawDataDurationDay;
    }

    public int getSampleCountDeviation() {
        return mSampleCountDeviation;
    }

    public int getSampleCountRecent() {
        return mSampleCountRecent;
    }

    public float getWeightStandardDeviation() {
        return mWeight_StandardDeviation;
    }

    public float getWeightResponseTime() {
        return mWeight_ResponseTime;
    }

    public float getWeightTimeout() {
        return mWeight_Timeout;
    }

    /**
     * Its only constructor is private, so instances can be created only inside
     * DomainOptimizerConfiguration.
     */
    public static class TableData {
        private String mGroup;
        private String mDBType;
        private String mTargetDomain;

        public String getGroup() {
            return mGroup;
        }

        public String getDBType() {
            return mDBType;
        }

        public String getTargetDomain() {
            return mTargetDomain;
        }

        private TableData(String group, String dbType, String targetDomain) {
            this.mGroup = group;
            this.mDBType = dbType;
            this.mTargetDomain = targetDomain;
        }
    }
}
