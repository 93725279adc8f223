/*
 * Carries one KnowledgeData in the field named extra, stored as given.
 */
package com.melroro.ycwy.model;

public class GsonKnowledgeData extends BaseData {
    private KnowledgeData extra;

    public KnowledgeData getExtra() {
        return extra;
    }

    public void setExtra(KnowledgeData extra) {
        this.extra = extra;
    }
}
