/*
 * One pet. breedId and breedName describe the same breed, and birthday is yyyy-MM-dd text.
 */
package com.melroro.ycwy.model;

/**
 * Description:宠物信息
 */
public class PetData extends BaseData {
    private String id;
    private String name;
    private String breedId;//品种id
    private String breedName;//品种名称
    private String headPicUrl;
    private int sex;//0未设置 1公 2母
    private String birthday;//yyyy-MM-dd

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getBreedId() {
        return breedId;
    }

    public String getBreedName() {
        return breedName;
    }

    public String getHeadPicUrl() {
        return headPicUrl;
    }

    /**
     * Reads 0, meaning not set, when the key is missing as well.
     */
    public int getSex() {
        return sex;
    }

    public String getBirthday() {
        return birthday;
    }
}
