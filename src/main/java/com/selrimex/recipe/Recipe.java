/*
 * Models a recipe as a serializable bean: text fields, counters, creator details, a tags map and a
 * status code from RecipeStatus. copy pushes this object's values into another Recipe.
 * initFromLocal calls getEntity and readString to read recipe.json from the recipe's own directory
 * under Constant.RECIPE_DIR and turn the stored file names into file URIs. apply then takes the
 * main photo from that entity.
 */
package com.selrimex.recipe;

import android.net.Uri;
import android.text.TextUtils;

import com.selrimex.net.entity.RecipeDetailEntity;
import com.selrimex.net.entity.RecipeStepEntity;
import com.selrimex.utils.Constant;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Recipe implements Serializable {

    /**
     * Codes stored in the status field.
     */
    public static class RecipeStatus {
        public final static int CREATE = 0; // 创建中
        public final static int UPLOAD = 1; // 上传中
        public final static int UPLOAD_FINISH = 2; // 上传完成等待发布
        public final static int NEW = 3; // 发布中
        public final static int FAIL = 4; // 失败
        public final static int VERIFY = 5; // 审核中
        public final static int REJECT = 6; // 拒绝发布
        public final static int PUBLISH = 7; // 已经发布
        public final static int DELETE = 8; // 已经删除
    }

    private String id;

    private String name;

    private String mainPhoto;

    private String desc;

    private float star;

    private Map<String, String> tags;

    private int favoriteCount;

    private int commentCount;

    private String material;

    private int shareCount;

    private int starCount;

    private String creatorId;

    private String creatorName;

    private String creatorAvator;

    private String createDateTime;

    private String archiveUrl;

    /**
     * Every new Recipe starts as CREATE until setStatus or copy changes it.
     */
    private int status = RecipeStatus.CREATE;

    private String oldId;

    private String orderDate;

    private String recipeUrl;

    public String getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    /**
     * Copies from this object into the argument, not the other way round. The tags map is rebuilt
     * as a new HashMap, so later changes to one map don't show in the other. The remaining fields
     * are strings or primitives and are assigned directly. orderDate is left as it was on the
     * target.
     */
    public void copy(Recipe recipe) {
        recipe.id = this.id;
        recipe.name = this.name == null ? null : this.name;
        recipe.mainPhoto = this.mainPhoto == null ? null : this.mainPhoto;
        recipe.desc = this.desc == null ? null : this.desc;
        recipe.star = this.star;
        if (this.tags == null) {
            recipe.tags = null;
        } else {
            recipe.tags = new HashMap<String, String>(this.tags);
        }
        recipe.favoriteCount = this.favoriteCount;
        recipe.commentCount = this.commentCount;
        recipe.material = this.material;
        recipe.shareCount = this.shareCount;
        recipe.starCount = this.starCount;
        recipe.creatorId = this.creatorId;
        recipe.creatorName = this.creatorName;
        recipe.creatorAvator = this.creatorAvator;
        recipe.createDateTime = this.createDateTime;
        recipe.archiveUrl = this.archiveUrl == null ? null : this.archiveUrl;
        recipe.status = this.status;
        recipe.oldId = this.oldId;
        recipe.recipeUrl = this.recipeUrl;
    }

    public String getArchiveUrl() {
        return archiveUrl;
    }

    public void setArchiveUrl(String archiveUrl) {
        this.archiveUrl = archiveUrl;
    }

    public int getStarCount() {
        return starCount;
    }

    public void setStarCount(int starCount) {
        this.starCount = starCount;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMainPhoto(String mainPhoto) {
        this.mainPhoto = mainPhoto;
    }

    /**
     * Both setStar overloads store into the float field; this one widens an int.
     */
    public void setStar(int star) {
        this.star = star;
    }

    public void setFavoriteCount(int favoriteCount) {
        this.favoriteCount = favoriteCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public void setCreatorAvator(String creatorAvator) {
        this.creatorAvator = creatorAvator;
    }

    public void setCreateDateTime(String createDateTime) {
        this.createDateTime = createDateTime;
    }

    public String getMaterial() {
        return material;
    }

    public void setMaterial(String material) {
        this.material = material;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMainPhoto() {
        return mainPhoto;
    }

    public float getStar() {
        return star;
    }

    public int getFavoriteCount() {
        return favoriteCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public int getShareCount() {
        return shareCount;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public String getCreatorAvator() {
        return creatorAvator;
    }

    public String getCreateDateTime() {
        return createDateTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStar(float star) {
        this.star = star;
    }

    public Map<String, String> getTags() {
        return tags;
    }

    public void setTags(Map<String, String> tags) {
        this.tags = tags;
    }

    /**
     * Parses a JSON object into the tags map through Gson's raw Map type.
     */
    public void setTagsFromJson(String json) {
        this.setTags(new Gson().fromJson(json, Map.class));
    }

    /**
     * Gson writes null tags as the text "null".
     */
    public String getTagsJsonString() {
        return new Gson().toJson(this.getTags()).toString();
    }

    public String getOldId() {
        return oldId;
    }

    public void setOldId(String oldId) {
        this.oldId = oldId;
    }

    @Override
    public String toString() {
        return "Recipe [id=" + id + ", name=" + name + ", mainPhoto=" + mainPhoto + ", desc=" + desc + ", star="
                + star + ", tags=" + tags + ", favoriteCount=" + favoriteCount + ", commentCount=" + commentCount
                + ", material=" + material + ", shareCount=" + shareCount + ", starCount=" + starCount + ", creatorId="
                + creatorId + ", creatorName=" + creatorName + ", creatorAvator=" + creatorAvator + ", createDateTime="
                + createDateTime + ", archiveUrl=" + archiveUrl + ", status=" + status + "]";
    }

    /**
     * Leaves the recipe unchanged when no usable recipe.json exists for its id; otherwise apply
     * copies fields from the loaded entity.
     */
    public void initFromLocal() {
        RecipeDetailEntity detail = Recipe.getEntity(getId());
        apply(detail);
    }

    /**
     * apply is protected, so a subclass can override it to take more from the entity; here only
     * the main photo is copied.
     */
    protected void apply(RecipeDetailEntity entity) {
        if (entity == null) {
            return;
        }
        setMainPhoto(entity.getMainPhoto());
    }

    /**
     * Loads RECIPE_DIR/<id>/recipe.json and returns null when the file is absent, too large or
     * unreadable, or parses to null. Stored media names are relative to that directory, so a main
     * photo "cover.jpg" becomes the file URI of RECIPE_DIR/<id>/cover.jpg.
     */
    protected static RecipeDetailEntity getEntity(String id) {
        File dir = new File(Constant.RECIPE_DIR, id);

        File file = new File(dir, "recipe.json");
        if (!file.exists()) {
            return null;
        }

        byte[] json = readString(file);
        if (json == null) {
            return null;
        }

        // new String uses the platform default charset, which is UTF-8 on Android.
        RecipeDetailEntity entity = (new Gson()).fromJson(new String(json), RecipeDetailEntity.class);
        if (entity == null) {
            return null;
        }

        // The id comes from the directory name and replaces any id inside the JSON.
        entity.setId(id);

        String photo = entity.getMainPhoto();
        if (!TextUtils.isEmpty(photo)) {
            entity.setMainPhoto(Uri.fromFile(new File(dir, photo)).toString());
        }

        // Each step's photo and voice get the same file-URI treatment; empty values become null,
        // so callers need to test only for null.
        List<RecipeStepEntity> steps = entity.getSteps();
        if (steps != null) {
            for (RecipeStepEntity step : steps) {
                photo = step.getMainPhoto();
                if (!TextUtils.isEmpty(photo)) {
                    step.setMainPhoto(Uri.fromFile(new File(dir, photo)).toString());
                } else {
                    step.setMainPhoto(null);
                }

                String voice = step.getVoice();
                if (!TextUtils.isEmpty(voice)) {
                    step.setVoice(Uri.fromFile(new File(dir, voice)).toString());
                } else {
                    step.setVoice(null);
                }
            }
        }

        return entity;
    }

    /**
     * Returns the whole file or null. Files larger than 32 * 1024 = 32,768 bytes are refused
     * before a buffer is allocated, and a single read must fill the buffer or the result is null.
     * An empty file yields a zero-length array, which getEntity then parses into a null entity.
     */
    protected static byte[] readString(File file) {
        byte[] buffer = null;
        int count = (int) file.length();
        if (count > 32 * 1024) {
            return null;
        }
        buffer = new byte[count];
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            if (in.read(buffer) != buffer.length) {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Closing in finally runs on every path, including the early returns above.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return buffer;
    }

    public String getRecipeUrl() {
        return recipeUrl;
    }

    public void setRecipeUrl(String recipeUrl) {
        this.recipeUrl = recipeUrl;
    }
}
