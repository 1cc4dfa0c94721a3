/*
 * Pairs a UserEntity with a long order and converts both into a Ketchener.
 */
package com.selrimex.net.entity;

import com.selrimex.account.Ketchener;

public class KetchenerEntity {
    private UserEntity user;

    private long order;

    public UserEntity getUser() {
        return user;
    }

    public long getOrder() {
        return order;
    }

    /**
     * Throws NullPointerException if user was never set, since userEntity2User is called on it
     * directly.
     */
    public Ketchener entity2Kenchener() {
        Ketchener kenchener = new Ketchener();
        kenchener.setUser(user.userEntity2User());
        kenchener.setOrder(order);
        return kenchener;
    }
}
