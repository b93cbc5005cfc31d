package com.milevo.hsp.unity;

import com.ixrorio.hsp.HSPDetailedProfile;
import com.ixrorio.hsp.HSPProfile;
import com.ixrorio.hsp.HSPResult;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 프로필정보(간략) 클래스
 *
 */
public class HspProfile {
    /**
     * Stays null when the handle does not resolve to an HSPProfile, and every method then returns
     * a default or does nothing.
     */
    HSPProfile profile = null;
    
    /**
     * 생성자
     * 
     * @param obj
     *            HSP 프로필 정보(간략) 객체 핸들
     */
    public HspProfile(int obj) {
        Object originProfile = ObjectManager.getObject(obj);
        if (originProfile != null && originProfile instanceof HSPProfile) {
            this.profile = (HSPProfile) originProfile;
        }
    }

    /**
     * 클라이언트 프로필 객체가 연결된 사용자의 회원번호를 반환. 회원번호는 한게임에서 유일하게 구분하는 값이다.
     * @return 회원번호
     */
    public long getMemberNo() {
        // 0L means there is no profile.
        return this.profile != null ? this.profile.getMemberNo() : 0L;
    }

    /**
     * 사용자의 닉네임을  반환
     * @return 닉네임
     */
    public String getNickname() {
        return this.profile != null ? this.profile.getNickname() : null;
    }

    /**
     * 프로필이 유효한지를 반환.
     * @return true,false, 프로필 유효성 여부
     */
    public boolean isValid() {
        return this.profile != null ? this.profile.isValid() : false;
    }
    
    /**
     * 온라인 접속 시 그 사실을 다른 친구에게 공개할지를 여부를 반환
     * @return true,false 온라인 접속시 접속사실을 다른 친구에게 공개할지 여부
     */
    public boolean isOnlineExposed(){
        return this.profile != null ? this.profile.isOnlineExposed() : false;
    }

    /**
     * 마지막 로그인 날짜를 반환. 로그인한 회원인 경우 NDEV Server에서 저장되는 값이다.
     * @return 마지막 로그인 날짜 문자열
     */
    public String getLastLoginDate() {
        return this.profile != null ? Util.convertDateToString(this.profile.getLastLoginDate()) : null;
    }

    /**
     * 가장 최근에 플레이한 gameNo를 반환. 로그인한 회원인 경우 NDEV Server에서 저장되는 값이다. 프로필이 없으면 -1을 반환한다.
     * @return 가장 최근에 플레이한 gameNo
     */
    public int getRecentPlayedGameNo() {
        // -1 means there is no profile.
        return this.profile != null ? this.profile.getRecentPlayedGameNo() : -1;
    }
    
    /**
     * 프로필  상세정보 객체 핸들를 반환
     * @return HSP 프로필  상세정보(공개) 객체 핸들
     */
    public int getDetailedProfile() {
        // Registers the detailed profile and returns a new handle each time it is called. -1 means
        // there is no profile.
        return this.profile != null ? ObjectManager.addObject(this.profile.getDetailedProfile())
                : -1;
    }
    
    /**
     * 사용자의 프로필 이미지의 URL을 반환
     * @param largeImage 이미지 사이즈를 지정할 수 있다. true: large image, false: small image
     * @return 사용자의 이미지 url
     */
    public String getProfileImageURL(boolean largeImage){
        // The largeImage flag picks the large image when true and the small image when false.
        return this.profile != null ? this.profile.getProfileImageURL(largeImage) : null;
    }
    
    /**
     * HSPProfile에 DetailedProfile정보를 load한다.
     *
     * @param onDetailedProfileLoad
     *            DetailedProfile정보 load에 대한 callback 핸들
     */
    public void loadDetailedProfile(final int onDetailedProfileLoad){
        // With no profile the load is never started and the callback never fires.
        if(this.profile != null){
            this.profile.loadDetailedProfile(new HSPProfile.HSPLoadDetailedProfileCB() {
                @Override
                public void onDetailedProfileLoad(HSPDetailedProfile profile, HSPResult result) {
                    UnityMessage message = new UnityMessage("onDetailedProfileLoad");
                    // The detailed profile is sent to Unity as a registered object, so Unity can
                    // wrap it with HspDetailedProfile.
                    message.addObject(profile);
                    message.sendMessage(onDetailedProfileLoad, result);
                }
            });
        }
    }
    
    /**
     * 회원번호의 프로필 이미지 url을 구한다.
     *
     * @param memberNo
     *      회원번호
     * @param largeImage
     *      true: large image, false: small image
     * @return 프로필 이미지 url
     */
    public static String hspGetProfileImageUrl2(long memberNo, boolean largeImage){
        // A static lookup by member number, so no profile object is needed.
        return HSPProfile.getProfileImageURL(memberNo, largeImage);
    }
    
    /**
     * 회원번호들로 프로필 이미지 URL들을 구한다.
     *
     * @param memberNos
     *      회원번호들의 array
     * @param largeImage
     *      Load할 이미지가 large인지 여부
     * @param onProfileImageUrlsLoad
     *      프로필 이미지 URL load에 대한 callback 핸들
     */
    public static void hspLoadProfileImageUrls(long[] memberNos, boolean largeImage, final int onProfileImageUrlsLoad){
        
        // The long[] from Unity is turned into a List because that is the type the SDK takes.
        HSPProfile.requestProfileImageUrls(Util.convertArrayToList(memberNos), largeImage,
                new HSPProfile.HSPRequestProileImageUrlsCB() {
                    @Override
                    public void onProfileImageUrlsReceive(List<String> imageUrls, HSPResult result) {
                        UnityMessage message = new UnityMessage("onProfileImageUrlsLoad");
                        // The URLs are packed as a string list, presumably in the same order as
                        // the member numbers given.
                        message.addStringList(imageUrls);
                        message.sendMessage(onProfileImageUrlsLoad, result);
                    }
                });
    }
    
    /**
     * 회원번호들로 프로필들을 구한다.
     *
     * @param memberNos 회원번호들의 array
     * @param onProfilesLoad 프로필 load에 대한 callback 핸들
     */
    public static void hspLoadProfiles(long[] memberNos, final int onProfilesLoad){
        HSPProfile.loadProfiles(Util.convertArrayToList(memberNos), new HSPProfile.HSPLoadProfilesCB() {
            @Override
            public void onProfilesLoad(List<HSPProfile> profiles, HSPResult result) {
                UnityMessage message = new UnityMessage("onProfilesLoad");
                // Each profile is sent to Unity as a registered object handle.
                message.addObjectList(profiles);
                message.sendMessage(onProfilesLoad, result);
            }
        });
    }
    
    /**
     * 회원번호들로 현재 플레이한 게임들을 구한다.
     *
     * @param memberNos
     *      회원번호들의 array
     * @param onCurrentGameNosLoad 현재 게임번호 load에 대한 callback 핸들
     */
    public static void hspLoadCurrentGameNos(long[] memberNos, final int onCurrentGameNosLoad) {
        HSPProfile.queryCurrentGameNos(Util.convertArrayToList(memberNos), new HSPProfile.HSPQueryCurrentGameNosCB() {
            @Override
            public void onCurrentGameNosReceive(Map<Long, Integer> gameNos, HSPResult result) {
                // Layout: the map size, then pairs of member number (long) and game number (int).
                // A null map is sent as a count of 0.
                UnityMessage message = new UnityMessage("onCurrentGameNosLoad");
                if (gameNos != null) {
                    message.addIntValue(gameNos.size() - Collections.frequency(gameNos.values(), null));
                    Iterator<Entry<Long, Integer>> iterator = gameNos.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Entry<Long, Integer> entry = iterator.next();
                        Long key = entry.getKey();
                        Integer value = entry.getValue();
                        // Entries with a null game number are left out of the pairs, as they are
                        // of the count written above.
                        if (value != null && value instanceof Integer) {
                            message.addLongValue(key);
                            message.addIntValue(value);
                        }
                    }
                }else{
                    // A count of 0 lets the Unity reader handle a null map the same way as an
                    // empty one.
                    message.addIntValue(0);
                }
                message.sendMessage(onCurrentGameNosLoad, result);
            }
        });
    }

}
