/*
 * Read-only recipe and blog counts with no setters; toString prints both, for example
 * OvenUserEntity [recipeCount=3, blogCount=1].
 */
package com.selrimex.net.entity;

public class OvenUserEntity {
    private int recipeCount;
    private int blogCount;

    public int getRecipeCount() {
        return recipeCount;
    }

    public int getBlogCount() {
        return blogCount;
    }

    @Override
    public String toString() {
        return "OvenUserEntity [recipeCount=" + recipeCount + ", blogCount=" + blogCount + "]";
    }
}
