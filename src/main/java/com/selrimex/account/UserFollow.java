package com.selrimex.account;

/**
 * One row of a follow list: the other user.
 */
public class UserFollow {
	private User user;

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}
}
