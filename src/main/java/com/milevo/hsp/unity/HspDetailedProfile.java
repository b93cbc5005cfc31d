package com.milevo.hsp.unity;

import com.ixrorio.hsp.HSPDetailedProfile;

import java.util.List;

/**
 * 프로필 정보(상세) 클래스
 *
 */
public class HspDetailedProfile {
    /**
     * Stays null when the handle does not resolve to an HSPDetailedProfile, so every getter below
     * falls back to a default value instead of failing.
     */
    HSPDetailedProfile profile = null;
    
    /**
     * 생성자
     * 
     * @param obj
     *            HSP 프로필 정보(공개) 객체 핸들
     */
    public HspDetailedProfile(int obj) {
        // The int is a handle registered with ObjectManager, not the profile itself.
        Object originProfile = ObjectManager.getObject(obj);
        // A handle that points to another kind of object is ignored, so the wrapper stays empty.
        if (originProfile != null && originProfile instanceof HSPDetailedProfile) {
            this.profile = (HSPDetailedProfile) originProfile;
        }
    }

    /**
     * 게임 관리자 여부를 판단. 현재 프로필의 사용자가 게임 관리자(운영자, 서비스 관리자 포함) 계정인지를 반환
     * @return true,false ,게임 관리자 여부
     */
    public boolean isAdmin() {
       return this.profile != null ? this.profile.isAdmin() : false; 
    }
    
    /**
     * 현재 프로필의 사용자가 나 대비하여 가지고 있는 관계 유형을 반환
     * @return 관계유형(0:NONE(아무 관계도 아닌 사람), 1:FOLLOW(일촌), 2:BLOCK(차단한 사람))
     */
    public int getRelationTypeFromMe() {
        // Relation types are sent to Unity as ints; 0 is also returned when there is no profile.
        return this.profile != null ? getRelationTypeToInt(this.profile.getRelationTypeFromMe()) : 0;
    }
    
    /**
     * 나 대비하여 현재 프로필의 사용자가 가지고 있는 관계 유형을 반환
     * @return 관계유형(0:NONE(아무 관계도 아닌 사람), 1:FOLLOW(일촌), 2:BLOCK(차단한 사람))
     */
    public int getRelationTypeToMe() {
        return this.profile != null ? getRelationTypeToInt(this.profile.getRelationTypeToMe()) : 0;
    }
    
    /**
     * 닉네임을 변경했는지 여부를 반환
     * @return true, false, 닉네임 변경 여부
     */
    public boolean isNicknameChanged() {
        return this.profile != null ? this.profile.isNicknameChanged() : false;
    }
    
    /**
     * 사용자가 셋팅한 나이 정보를 반환. 사용자가 나이 정보를 셋팅하고 그 나이를 공개하기로 한 경우에만 값이 있고 그 외엔 -1 이다.
     * @return 사용자가 설정한 나이 정보
     */
    public int getAge() {
        // -1 means there is no profile, or the age is not available.
        return this.profile != null ? this.profile.getAge() : -1;
    }
    
    /**
     * 사용자가 셋팅한 성별 정보를 반환. 프로필이 없거나 성별을 알 수 없으면 0이다.
     * @return 사용자가 설정한 성별 정보(0:알 수 없음, 1:남자, 2:여자)
     */
    public int getGender() {
        // The enum is mapped to 0, 1 or 2 so the Unity side can read it as a plain int.
        return this.profile != null ? getGenderTypeToInt(this.profile.getGender()) : 0;
    }
    
    /**
     * 사용자가 셋팅한 오늘의 한마디가 있을 경우 오늘의 한마디 정보를 반환
     * @return 사용자가 등록한 오늘의 단어
     */
    public String getTodayWords() {
        return this.profile != null ? this.profile.getTodayWords() : null;
    }
    
    /**
     * 나이를 공개할지 여부를 반환
     * @return true, false, 현재 프로필 사용자가 나이 정보를 공개 여부
     */
    public boolean isAgeExposed() {
        return this.profile != null ? this.profile.isAgeExposed() : false;
    }
    
    /**
     * 성별을 공개할지 여부를 반환
     * @return true, false, 현재 프로필 사용자의 성별 정보 공개 여부
     */
    public boolean isGenderExposed() {
        return this.profile != null ? this.profile.isGenderExposed() : false;
    }
    
    /**
     * 현재 프로필의 사용자가 최근에 플레이한 모든 gameNo 리스트를 반환
     * @return 현재 프로필 사용자가 최근에 플레이한 gameNo들을 담은 메시지 문자열
     */
    public String getPlayedGameNoList() {
        // Returns null both when there is no profile and when the list is null, so callers cannot
        // tell these two cases apart.
        if (this.profile != null) {
            List<Integer> gameNos = this.profile.getPlayedGameNoList();
            if (gameNos != null) {
                // The game numbers are packed into one message string, because only strings and
                // primitives cross to Unity.
                UnityMessage message = new UnityMessage();
                message.addIntList(gameNos);
                return message.getMessage();
            }
        }
        return null;
    }
    
    
    /**
     * 현재 프로필 사용자가 특정 게임에서 사용하는 사용자 통합 기본 프로필 이외에 다른 정보가 있을 경우에 그 정보를 가져옴. 그 정보는 NDEV Server에서 관리하는 것이 아니고 게임에서 관리하는 정보.
     * @return 게임 고유의 사용자 정보
     */
    public String getGameUserData() {
        return this.profile != null ? this.profile.getGameUserData() : null;
    }
    
    /**
     * 관계를 타입을 int형으로 변환.
     * @param type 관계 유형
     * @return 관계유형(0:NONE(아무 관계도 아닌 사람), 1:FOLLOW(일촌), 2:BLOCK(차단한 사람))
     */
    private int getRelationTypeToInt(HSPDetailedProfile.HSPRelationType type){
        // Any value other than FOLLOW or BLOCK, including null, maps to 0 (NONE).
        int relationType = 0;
        if(type == HSPDetailedProfile.HSPRelationType.HSP_RELATIONTYPE_FOLLOW){ //일촌
            relationType = 1;
        }else if(type == HSPDetailedProfile.HSPRelationType.HSP_RELATIONTYPE_BLOCK){ //차단
            relationType = 2;
        }
        return relationType;
    }
    
    /**
     * 성별 타입을 int형으로 변환.
     * @param gender 성별
     * @return 성별유형(0:알 수 없음, 1:남자, 2:여자)
     */
    private int getGenderTypeToInt(HSPDetailedProfile.HSPGender gender){
        // Any value other than MALE or FEMALE, including null and UNKNOWN, maps to 0.
        int genderType = 0;
        if(gender == HSPDetailedProfile.HSPGender.HSP_GENDER_MALE){ //남자
            genderType = 1;
        }else if(gender == HSPDetailedProfile.HSPGender.HSP_GENDER_FEMALE){ //여자
            genderType = 2;
        }
        return genderType;
    }
}
