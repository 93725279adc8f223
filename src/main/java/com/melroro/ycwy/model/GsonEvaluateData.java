/*
 * Carries one EvaluateData in the field named extra, stored as given.
 */
package com.melroro.ycwy.model;

public class GsonEvaluateData extends BaseData {

    private EvaluateData extra;

    public EvaluateData getExtra() {
        return extra;
    }

    public void setExtra(EvaluateData extra) {
        this.extra = extra;
    }
}
