/*
 * Holds an identifier and a creation time as two public fields.
 */
package com.selrimex.recipe;

public class ReturnFromCreate{
	public String mId;
	public long mCreateTime;
}
