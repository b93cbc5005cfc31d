package com.ixrorio.hsp;

import java.util.List;
import java.util.Map;

/**
 * The detailed profile of a member, as the logged-in member may see it; HSPProfile.loadDetailedProfile
 * loads it, and HSPMyProfile keeps its own one up to date when it changes a value.
 */
public class HSPDetailedProfile {

    /**
     * Package-private, and set only by the SDK's loaders and caches; games get no setters.
     */
    long mMemberNo;
    boolean mIsAdmin;
    /**
     * These defaults hold for what the server does not say: no relation, unknown gender.
     */
    HSPRelationType mRelationTypeFromMe = HSPRelationType.HSP_RELATIONTYPE_NONE;
    HSPRelationType mRelationTypeToMe = HSPRelationType.HSP_RELATIONTYPE_NONE;
    boolean mIsNicknameChanged;
    /** -1 when the member set no birth date or does not show the age. */
    int mAge = -1;
    HSPGender mGender = HSPGender.HSP_GENDER_UNKNOWN;
    String mTodayWords;
    boolean mExposeAge;
    boolean mExposeGender;
    /**
     * May be null. The getter returns this list itself, so a caller's changes change the profile.
     */
    List<Integer> mPlayedGameNoList;
    String mGameUserData;
    String mPhoneNo;
    Map<HSPIDPCode, HSPIDPInfo> mIDPInfoMap;

    HSPDetailedProfile() {
    }

    public boolean isAdmin() {
        return mIsAdmin;
    }

    public HSPRelationType getRelationTypeFromMe() {
        return mRelationTypeFromMe;
    }

    public HSPRelationType getRelationTypeToMe() {
        return mRelationTypeToMe;
    }

    public boolean isNicknameChanged() {
        return mIsNicknameChanged;
    }

    public int getAge() {
        return mAge;
    }

    public HSPGender getGender() {
        return mGender;
    }

    public String getTodayWords() {
        return mTodayWords;
    }

    public boolean isAgeExposed() {
        return mExposeAge;
    }

    public boolean isGenderExposed() {
        return mExposeGender;
    }

    public List<Integer> getPlayedGameNoList() {
        return mPlayedGameNoList;
    }

    public String getGameUserData() {
        return mGameUserData;
    }

    /**
     * The gender, sent to the server as its value.
     */
    public enum HSPGender {
        /**
         * These letters are stored in the cache's gender column, so changing one breaks the
         * reading of cached rows.
         */
        HSP_GENDER_UNKNOWN("U"),
        HSP_GENDER_MALE("M"),
        HSP_GENDER_FEMALE("F");

        private final String mValue;

        private HSPGender(String value) {
            mValue = value;
        }

        public String getValue() {
            return mValue;
        }

        /** UNKNOWN for any other value. */
        static HSPGender fromValue(String value) {
            // Comparing the constant's value against the argument means a null value, or "m" in
            // lower case, gives UNKNOWN.
            for (HSPGender gender : values()) {
                if (gender.mValue.equals(value)) {
                    return gender;
                }
            }
            return HSP_GENDER_UNKNOWN;
        }
    }

    /**
     * How one member stands to another, sent to the server as its value.
     */
    public enum HSPRelationType {
        HSP_RELATIONTYPE_NONE(0),
        HSP_RELATIONTYPE_FOLLOW(1),
        HSP_RELATIONTYPE_BLOCK(2);

        private final int mValue;

        private HSPRelationType(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /** NONE for any other value. */
        static HSPRelationType fromValue(int value) {
            // Numbers outside 0 to 2 read as NONE; a 3 from the server becomes no relation.
            for (HSPRelationType type : values()) {
                if (type.mValue == value) {
                    return type;
                }
            }
            return HSP_RELATIONTYPE_NONE;
        }
    }

    /**
     * The IdPs a member may have an id at, by the name the server knows them by.
     */
    public enum HSPIDPCode {
        /**
         * HSPCacheManager.getIdpCode matches these names exactly and by case against the server's
         * names.
         */
        HSP_IDPCODE_FACEBOOK("facebook"),
        HSP_IDPCODE_GOOGLE("google"),
        HSP_IDPCODE_LINE("line"),
        HSP_IDPCODE_KAKAO("kakao"),
        HSP_IDPCODE_GREE("gree");

        private final String mName;

        private HSPIDPCode(String name) {
            mName = name;
        }

        public String getName() {
            return mName;
        }
    }

    /**
     * A member's id at an IdP and whether others may see it.
     */
    public static class HSPIDPInfo {
        HSPIDPCode mCode;
        String mIDPID;
        boolean mExposeID;
    }
}
