/*
 * Keeps the RecipeDetail currently being worked on in one lazily created shared instance and
 * answers lookups on it; each accessor returns null until setRecipeDetail is called and again
 * after clearData.
 */
package com.selrimex.recipe;

import java.util.List;

public class RecipeCooker {

    private static RecipeCooker recipeCooker;

    public static RecipeCooker getInstance(){
        if (null == recipeCooker){
            recipeCooker = new RecipeCooker();
        }
        return recipeCooker;
    }

    private RecipeDetail recipeDetail;

    public void clearData(){
        recipeDetail = null;
    }

    public String getRecipeId(){
        return null != recipeDetail ? recipeDetail.getId() : null;
    }

    public String getRecipeName(){
        return null != recipeDetail ? recipeDetail.getName() : null;
    }

    public RecipeDetail getRecipeDetail(){
        return recipeDetail;
    }

    public List<RecipeStep> getRecipeSteps(){
        return null != recipeDetail ? recipeDetail.getStepsList() : null;
    }

    /**
     * Position goes straight to List.get, so a value outside 0 to size minus one throws
     * IndexOutOfBoundsException; with 3 steps, for example, position 3 fails.
     */
    public RecipeStep getRecipeStepByPosition(int position){
        return (null != getRecipeSteps()) ? getRecipeSteps().get(position) : null;
    }


    public void setRecipeDetail(RecipeDetail recipeDetail){
        this.recipeDetail = recipeDetail;
    }
}
