/*
 * Maps the server's profile JSON onto fields through Gson key names and converts to and from
 * UserProfile. Both toUserProfile and fromUserProfile carry the same five fields: avatar, mobile,
 * nick name, birthday and gender. Invite code, region and slogan are parsed, but neither
 * conversion carries them.
 */
package com.obbetia.iot.account;

import com.google.gson.annotations.SerializedName;
import com.obbetia.core.UserProfile;
import com.obbetia.iot.net.ApiResponse;

class UserProfileResponse extends ApiResponse<Object> {
    @SerializedName("avatar")
    private String avatar;
    @SerializedName("birthday")
    private String birthday;
    /**
     * Boxed so that a gender missing from the JSON stays null rather than becoming 0.
     */
    @SerializedName("gender")
    private Integer gender;
    @SerializedName("invite_code")
    private String inviteCode;
    @SerializedName("mobile")
    private String mobile;
    @SerializedName("nick_name")
    private String nickName;
    @SerializedName("region_addr")
    private String regionAddr;
    @SerializedName("region_code")
    private String regionCode;
    @SerializedName("slogan")
    private String slogan;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar2(String avatar) {
        this.avatar = avatar;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday2(String birthday) {
        this.birthday = birthday;
    }

    /**
     * Unboxes gender, so it throws NullPointerException when the reply had no gender.
     */
    public int getGender() {
        return gender;
    }

    public void setGender2(int gender) {
        this.gender = gender;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile2(String mobile) {
        this.mobile = mobile;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName2(String nickName) {
        this.nickName = nickName;
    }

    public String getRegionAddr() {
        return regionAddr;
    }

    public void setRegionAddr(String regionAddr) {
        this.regionAddr = regionAddr;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public String getSlogan() {
        return slogan;
    }

    public void setSlogan(String slogan) {
        this.slogan = slogan;
    }

    /**
     * Returns the same mobile field as getMobile.
     */
    public String getPhone() {
        return mobile;
    }

    public UserProfile toUserProfile() {
        UserProfile profile = new UserProfile()
                .setAvatar(avatar)
                .setMobile(mobile)
                .setNickName(nickName)
                .setBirthday(birthday)
                .setGender(gender);
        profile.trim();
        return profile;
    }

    /**
     * userProfile must be non-null; invite code, region and slogan stay null in the result.
     */
    public static UserProfileResponse fromUserProfile(UserProfile userProfile) {
        UserProfileResponse profileResponse = new UserProfileResponse();
        profileResponse.avatar = userProfile.getAvatar();
        profileResponse.mobile = userProfile.getMobile();
        profileResponse.nickName = userProfile.getNickName();
        profileResponse.birthday = userProfile.getBirthday();
        profileResponse.gender = userProfile.getGender();
        return profileResponse;
    }
}
