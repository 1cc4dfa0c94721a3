/*
 * Holds one user's profile in a mutable object: each setter stores its argument as given, with no
 * checks. Only id, nickname, avatar, the two counts and beFollow can be read back through this
 * class.
 */
package com.selrimex.account;

import java.util.Map;

/**
 * A user as the screens show it, made from a UserEntity. focusCount is the number of users this
 * user follows, followCount the number following this user, and beFollow whether the viewer
 * follows this user.
 */
public class User {
	private String id;
	private String loginId;
	private String nickname;
	private String username;
	private String desc;
	private String gender;
	private String email;
	private String mobile;
	private String avatar;
	/**
	 * Both maps are kept by reference, so later changes to the map a caller passed in show through
	 * here.
	 */
	private Map<String, String> settings;
	private Map<String, String> thirdLoginMap;
	private long points;
	/**
	 * Until they are set, the counts are 0 and beFollow is false (Java's field defaults), so an
	 * unfilled User reads as unfollowed with no followers.
	 */
	private int focusCount;
	private int followCount;
	private boolean beFollow;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public String getNickname() {
		return nickname;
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

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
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

	public int getFocusCount() {
		return focusCount;
	}

	public void setFocusCount(int focusCount) {
		this.focusCount = focusCount;
	}

	public int getFollowCount() {
		return followCount;
	}

	public void setFollowCount(int followCount) {
		this.followCount = followCount;
	}

	public boolean isBeFollow() {
		return beFollow;
	}

	/**
	 * This changes only the flag and leaves followCount alone, so keeping the two in step is up to
	 * the caller.
	 */
	public void setBeFollow(boolean beFollow) {
		this.beFollow = beFollow;
	}
}
