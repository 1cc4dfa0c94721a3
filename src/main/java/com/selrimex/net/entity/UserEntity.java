/*
 * Mutable user record holding profile strings, a settings map and a third-party login map, a
 * points total, two counts and a follow flag. userEntity2User copies every field into a new User,
 * so any field added here also needs a line there.
 */
package com.selrimex.net.entity;

import com.selrimex.account.User;

import java.util.Map;

public class UserEntity {
	private String id;	
    private String loginId;// 账号
    private String nickname;//昵称
    private String username;//用户名
    private String desc;//说明
    private String gender;
    private String email;//邮箱
    private String mobile;//手机号
    /**
     * Read and written only through getAvatar and setAvatar, so the accessor pair is named avatar
     * rather than avatarUri.
     */
    private String avatarUri;//用户头像地址
    private Map<String, String> settings;
	private Map<String, String> thirdLoginMap;// 第三方信息
	private long points;
	private int focusCount;
	private int followCount;
	/**
	 * Set only through setBeFollow. toString leaves this field and gender out, while
	 * userEntity2User copies both.
	 */
	private boolean beFollow;

    public boolean isBeFollow() {
		return beFollow;
	}
	public void setBeFollow(boolean beFollow) {
		this.beFollow = beFollow;
	}
	public String getId() {
		return id;
	}
	public String getLoginId() {
		return loginId;
	}
	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public String getNickname() {
		return nickname;
	}
	public String getUsername() {
		return username;
	}
	public String getDesc() {
		return desc;
	}
	public String getEmail() {
		return email;
	}
	public String getMobile() {
		return mobile;
	}
	public String getAvatar() {
		return avatarUri;
	}
	public Map<String, String> getSettings() {
		return settings;
	}
	public Map<String, String> getThirdLoginMap() {
		return thirdLoginMap;
	}
	public long getPoints() {
		return points;
	}
	public int getFocusCount() {
		return focusCount;
	}
	public int getFollowCount() {
		return followCount;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public void setAvatar(String avatar) {
		this.avatarUri = avatar;
	}
	public void setSettings(Map<String, String> settings) {
		this.settings = settings;
	}
	public void setThirdLoginMap(Map<String, String> thirdLoginMap) {
		this.thirdLoginMap = thirdLoginMap;
	}
	public void setPoints(long points) {
		this.points = points;
	}
	public void setFocusCount(int focusCount) {
		this.focusCount = focusCount;
	}
	public void setFollowCount(int followCount) {
		this.followCount = followCount;
	}
	/**
	 * Lists every field except gender and beFollow. String concatenation prints null fields and
	 * null maps as the text null instead of throwing.
	 */
	@Override
	public String toString() {
		return "UserEntity [id=" + id + ", loginId=" + loginId + ", nickname=" + nickname + ", username=" + username
				+ ", desc=" + desc + ", email=" + email + ", mobile=" + mobile + ", avatar=" + avatarUri + ", settings="
				+ settings + ", thirdLoginMap=" + thirdLoginMap + ", points=" + points + ", focusCount=" + focusCount
				+ ", followCount=" + followCount + "]";
	}
	/**
	 * Builds a fresh User with one setter call for each of the fifteen fields. The settings and
	 * thirdLoginMap maps are passed as the same objects this entity holds.
	 */
	public User userEntity2User(){
		User user = new User();
		user.setAvatar(avatarUri);
		user.setDesc(desc);
		user.setEmail(email);
		user.setFocusCount(focusCount);
		user.setFollowCount(followCount);
		user.setGender(gender);
		user.setId(id);
		user.setLoginId(loginId);
		user.setMobile(mobile);
		user.setNickname(nickname);
		user.setPoints(points);
		user.setSettings(settings);
		user.setThirdLoginMap(thirdLoginMap);
		user.setUsername(username);
		user.setBeFollow(beFollow);
		return user;
	}
}
