package com.selrimex.net.entity;

import com.selrimex.account.UserFollow;

/**
 * One row of a follow list: the other user.
 */
public class UserFollowEntity {
	private UserEntity user;

	/**
	 * Throws NullPointerException when user is null.
	 */
	public UserFollow entity2UserFollow() {
		UserFollow userFollow = new UserFollow();
		userFollow.setUser(user.userEntity2User());
		return userFollow;
	}
}
