package com.ixrorio.hsp.social;

/**
 * A friend of the logged-in member at an IdP (Facebook or Google): the friend's id there, name and
 * picture address.
 */
public class SocialFriendProfile {
    private final String mSocialId;
    private final String mSocialNickname;
    private final String mSocialPhotoUrl;

    /**
     * The values are stored unchecked and never change; any may be null.
     */
    public SocialFriendProfile(String socialId, String socialNickname, String socialPhotoUrl) {
        mSocialId = socialId;
        mSocialNickname = socialNickname;
        mSocialPhotoUrl = socialPhotoUrl;
    }

    public String getSocialId() {
        return mSocialId;
    }

    public String getSocialNickname() {
        return mSocialNickname;
    }

    public String getSocialPhotoUrl() {
        return mSocialPhotoUrl;
    }
}
