package com.welnolix.perfectme.responseBean;

/**
 * WeChat's answer to the user-info request: the nickname, avatar URL and union id that are kept
 * for the signed-in user.
 */
public class UserInfoResponse {
    /**
     * Named exactly as WeChat's JSON keys nickname, headimgurl and unionid.
     */
    private String nickname;
    /**
     * Holds the avatar image URL as a string.
     */
    private String headimgurl;
    private String unionid;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }
}
