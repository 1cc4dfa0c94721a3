/*
 * Adds offset, max and q to the context-based request params; the constructor stores them
 * unchanged, nulls included.
 */
package com.selrimex.net.api;

import android.content.Context;

import com.selrimex.net.RequestParams;

public class UserQueryFilter extends RequestParams {
    private String offset;
    private int max;
    private String q;
    
    public UserQueryFilter(Context context,String offset, int max, String q) {
        super(context);
        this.offset = offset;
        this.max = max;
        this.q = q;
    }
    
    
}
