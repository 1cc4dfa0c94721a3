package com.selrimex.account;

/**
 * One entry of the hot-kitchen ranking: the user and the rank order.
 */
public class Ketchener {
	private User user;
	private long order;

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public void setOrder(long order) {
		this.order = order;
	}
}
