package com.milevo.hsp.unity;

import com.ixrorio.hsp.HSPDetailedProfile;
import com.ixrorio.hsp.HSPMyProfile;
import com.ixrorio.hsp.HSPResult;

/**
 * MyProfile 클래스
 *
 */
public class HspMyProfile {
    /**
     * Stays null if the handle does not resolve to an HSPMyProfile. Every instance method then
     * returns a default, or skips the request without ever calling its callback.
     */
    HSPMyProfile profile = null;
    
    /**
     * 생성자
     * 
     * @param obj
     *            HSP 내 프로필 객체 핸들
     */
    public HspMyProfile(int obj) {
        // The int is an ObjectManager handle, so the Unity side must pass a handle it got earlier.
        Object originMyProfile = ObjectManager.getObject(obj);
        if (originMyProfile != null && originMyProfile instanceof HSPMyProfile) {
            this.profile = (HSPMyProfile) originMyProfile;
        }
    }

    /**
     * 한게임 계정을 반환. 한게임 회원을 유일하게 식별하는 값이다.
     * @return 한게임 계정 값. ID 값은 메일형태일 수도 있고 단순 Key 값(숫자 형태)일 수도 있다.
     */
    public String getIxrorioID(){
       // Null when there is no profile.
       return this.profile != null ? this.profile.getIxrorioID() : null;
    }
    
    /**
     * 주소록 접근허용 여부 값을 반환
     * @return true,false, 주소록 사용 여부
     */
    public boolean useAddressBook(){
        return this.profile != null ? this.profile.useAddressBook() : false;
    }
    
    /**
     * 사용자가 등록한 전화번호를 반환. 만약 전화번호를 등록했을 경우에만 유효
     * @return 사용자 전화번호
     */
    public String getPhoneNo(){
        return this.profile != null ? this.profile.getPhoneNo() : null;
    }
    
    /**
     * 호출하는 Context의 사용자의 프로필 정보를 Server에서 로드
     * @param onMyProfileLoad 내 프로필 로드 콜백 함수
     */
    public static void loadMyProfile(final int onMyProfileLoad){
        // Static because no profile exists yet. The loaded profile reaches Unity through the
        // message, registered as an object the callback can look up.
        HSPMyProfile.loadMyProfile(new HSPMyProfile.HSPLoadMyProfileCB() {
            @Override
            public void onMyProfileLoad(HSPMyProfile profile, HSPResult result) {
                // The name "onMyProfileLoad" must match the handler the Unity side listens for.
                UnityMessage message = new UnityMessage("onMyProfileLoad");
                // The profile may be null when loading fails. The result passed along with it
                // carries the outcome.
                message.addObject(profile);
                message.sendMessage(onMyProfileLoad, result);
            }
        });
    }

    /**
     * 사용자의 닉네임을 서버에 등록
     * @param nickname 닉네임 값
     * @param onReport 닉네임 등록 콜백 함수
     */
    public void reportNickname(String nickname, final int onReport){
        // With no profile the request is never sent and onReport is never called, so the Unity
        // caller waits with no reply.
        if(this.profile != null){
            // The callback id is carried through to the async reply so the Unity side can match
            // the reply to its own call.
            this.profile.reportNickname(nickname, new HSPMyProfile.HSPReportNicknameCB() {
                @Override
                public void onReport(HSPResult result) {
                    // Every report sends only the result, with no payload. The event name is what
                    // tells the replies apart.
                    new UnityMessage("onNicknameReport").sendMessage(onReport, result);
                }
            });
        }
    };
    
    /**
     * 사용자의 한마디 데이터를 서버에 등록
     * @param todayWords 한마디 값
     * @param onReport 한마디 등록 콜백 함수
     */
    public void reportTodayWords(String todayWords, final int onReport){
        if(this.profile != null){
            this.profile.reportTodayWords(todayWords, new HSPMyProfile.HSPReportTodayWordsCB() {
                @Override
                public void onReport(HSPResult result) {
                    new UnityMessage("onTodayWordsReport").sendMessage(onReport, result);
                }
            });
        }
    }
    
    /**
     * 사용자의 전화번호를 등록하기 위해 사용자의 전화번호로 인증 번호를 발송 요청
     * @param phoneNo 전화번호
     * @param onCertNo 인증번호 요청 콜백 함수
     */
    public void loadCertificationNo(String phoneNo, final int onCertNo){
        if(this.profile != null){
            // The SDK method is requestCertificationNo, while this wrapper's name and the
            // "onCertNoLoad" event use a different wording.
            this.profile.requestCertificationNo(phoneNo, new HSPMyProfile.HSPRequestCertificationNoCB() {
                @Override
                public void onReport(HSPResult result) {
                    new UnityMessage("onCertNoLoad").sendMessage(onCertNo, result);
                }
            });
        }
    }
    
    /**
     * 사용자의 전화번호를 서버에 등록
     * @param certificationNo 인증번호
     * @param onReport 전화번호 등록 콜백 함수
     */
    public void reportPhoneNo(int certificationNo, final int onReport){
        if(this.profile != null){
            // The int is the certification number sent to the phone by SMS, as the SDK takes it.
            this.profile.reportPhoneNo(certificationNo, new HSPMyProfile.HSPReportPhoneNoCB() {
                @Override
                public void onReport(HSPResult result) {
                    new UnityMessage("onMyPhoneNoReport").sendMessage(onReport, result);
                }
            });
        }
    }
    
    /**
     * 사용자의 생년월일을 서버에 등록
     * @param year 년
     * @param month 월
     * @param day 일
     * @param onReport 생년월일 등록 콜백 함수
     */
    public void reportBirthDate(int year, int month, int day, final int onReport){
        if(this.profile != null){
            this.profile.reportBirthDate(year, month, day, new HSPMyProfile.HSPReportBirthDateCB() {
                @Override
                public void onReport(HSPResult result) {
                    // The event name "onMyBirthDataReport" must match the Unity handler exactly as
                    // spelled.
                    new UnityMessage("onMyBirthDataReport").sendMessage(onReport, result);
                }
            });
        }
    }
    
    /**
     * 사용자의 성별을 서버에 등록
     * @param genderCode 성별(1:남자, 2:여자)
     * @param onReport 성별 등록 콜백 함수
     */
    public void reportGender(int genderCode, final int onReport){
        if (this.profile != null) {
            // Any code other than 1 or 2 is reported as UNKNOWN rather than rejected.
            HSPDetailedProfile.HSPGender gender = HSPDetailedProfile.HSPGender.HSP_GENDER_UNKNOWN;
            if (genderCode == 1) {
                gender = HSPDetailedProfile.HSPGender.HSP_GENDER_MALE;
            } else if (genderCode == 2) {
                gender = HSPDetailedProfile.HSPGender.HSP_GENDER_FEMALE;
            }
            // The same 1/2 mapping as getGenderTypeToInt in HspDetailedProfile, so a value read
            // there can be sent back here.
            this.profile.reportGender(gender, new HSPMyProfile.HSPReportGenderCB() {
                @Override
                public void onReport(HSPResult result) {
                    new UnityMessage("onMyGenderReport").sendMessage(onReport, result);
                }
            });
        }
    }
    
    /**
     * 사용자의 게임 고유의 정보를 Server에 등록
     * @param gameUserData 게임 고유의 정보
     * @param onReport 게임 고유정보 등록 콜백 함수
     */
    public void reportGameUserData(String gameUserData, final int onReport){
        if(this.profile != null){
            this.profile.reportGameUserData(gameUserData, new HSPMyProfile.HSPReportGameUserDataCB() {
                @Override
                public void onReport(HSPResult result) {
                    new UnityMessage("onMyGameUserDataReport").sendMessage(onReport, result);
                }
            });
        }
    }
    
    /**
     * 온라인 접속 여부 공개 동의
     * @param confirm 온라인 접속 여부 공개 동의
     * @param onConfirmToExposeOnline 온라인 접속 여부 공개 동의 콜백 함수
     */
    public void confirmToExposeOnline(boolean confirm, final int onConfirmToExposeOnline){
        if (this.profile != null) {
            // The confirm methods work like the report methods: no profile means no request and no
            // callback.
            this.profile.confirmToExposeOnline(confirm, new HSPMyProfile.HSPConfirmToExposeOnlineCB() {
                @Override
                public void onConfirm(HSPResult result) {
                    new UnityMessage("onExposeOnlineConfirm").sendMessage(onConfirmToExposeOnline, result);
                }
            });
        }
    }
    
    /**
     * 나이공개 동의
     * @param confirm 나이 공개 동의 
     * @param onConfirmToExposeAge 나이 공개 동의 콜백 함수
     */
    public void confirmToExposeAge(boolean confirm, final int onConfirmToExposeAge){
        if(this.profile != null){
            this.profile.confirmToExposeAge(confirm, new HSPMyProfile.HSPConfirmToExposeAgeCB() {
                @Override
                public void onConfirm(HSPResult result) {
                    new UnityMessage("onExposeAgeConfirm").sendMessage(onConfirmToExposeAge, result);
                }
            });
        }
    }
    
    /**
     * 성별공개 동의
     * @param confirm 성별 공개 동의
     * @param onConfirmToExposeGender 성별 공개 동의 콜백 함수
     */
    public void confirmToExposeGender(boolean confirm, final int onConfirmToExposeGender){
        if (this.profile != null) {
            this.profile.confirmToExposeGender(confirm, new HSPMyProfile.HSPConfirmToExposeGenderCB() {
                @Override
                public void onConfirm(HSPResult result) {
                    new UnityMessage("onExposeGenderConfirm").sendMessage(onConfirmToExposeGender, result);
                }
            });
        }
    }
    
    /**
     * 전화번호부 사용 동의
     * @param confirm 전화번호부 사용 동의
     * @param onConfirmToUseAddressbook 전화번호부 사용 동의 콜백 함수
     */
    public void confirmToUseAddressbook(boolean confirm, final int onConfirmToUseAddressbook){
        if (this.profile != null) {
            this.profile.confirmToUseAddressbook(confirm, new HSPMyProfile.HSPConfirmToUseAddressbookCB() {
                @Override
                public void onConfirm(HSPResult result) {
                    new UnityMessage("onUseAddressbookConfirm").sendMessage(onConfirmToUseAddressbook, result);
                }
            });
        }
    }
    
}
