/*
 * One question, filled by Gson and shared by several lists. Which id identifies the question
 * depends on the list the item came from, and petList carries the pets attached to it.
 */
package com.melroro.ycwy.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:问题
 */
public class QuestionData extends BaseData {
    private String id;//收藏列表中为收藏id
    private String questionId;//收藏列表中的问题id
    private String answerId;//我的回答中的回答id
    private String userId;//提问者id
    private String title;
    private String content;
    private String nickName;
    private String headPicUrl;
    private int authType;
    private String keyWord;//标签,逗号分隔
    private int commentNum;
    private String createDate;//yyyy-MM-dd HH:mm:ss
    private String collectionId;//不为空表示已收藏
    private List<PetData> petList = new ArrayList<>();

    /**
     * In the favorites list this is the favorite's id, so the question itself is found with
     * getQuestionId there.
     */
    public String getId() {
        return id;
    }

    public String getQuestionId() {
        return questionId;
    }

    public String getAnswerId() {
        return answerId;
    }

    public String getUserId() {
        return userId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getNickName() {
        return nickName;
    }

    public String getHeadPicUrl() {
        return headPicUrl;
    }

    public int getAuthType() {
        return authType;
    }

    public String getKeyWord() {
        return keyWord;
    }

    public int getCommentNum() {
        return commentNum;
    }

    /**
     * Lets the count change in place, for example from 3 to 4 after a new comment, without
     * reloading.
     */
    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getCollectionId() {
        return collectionId;
    }

    /**
     * Starts as an empty list, so it is non-null unless the JSON sends an explicit null.
     */
    public List<PetData> getPetList() {
        return petList;
    }
}
