/*
 * One knowledge article. The meaning of the ids depends on which list the item came from, and
 * collectionId marks whether it is collected.
 */
package com.melroro.ycwy.model;

/**
 * Description:知识
 */
public class KnowledgeData extends BaseData {
    private String id;//收藏列表中为收藏id
    private String knowledgeId;//收藏列表中的知识id
    private String collectionId;//不为空表示已收藏
    private String title;
    private String summary;
    private String picUrl;
    private String content;//html
    private String from;//来源
    private String createDate;//yyyy-MM-dd HH:mm:ss

    /**
     * In the favorites list this is the favorite's own id, so use getKnowledgeId there to find the
     * article.
     */
    public String getId() {
        return id;
    }

    public String getKnowledgeId() {
        return knowledgeId;
    }

    public String getCollectionId() {
        return collectionId;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getContent() {
        return content;
    }

    public String getFrom() {
        return from;
    }

    public String getCreateDate() {
        return createDate;
    }
}
