/*
 * Carries a list of PraiseData in the field named extra, stored as given.
 */
package com.melroro.ycwy.model;

import java.util.List;

public class GsonPraiseListData extends BaseData {
    private List<PraiseData> extra;

    public List<PraiseData> getExtra() {
        return extra;
    }

    public void setExtra(List<PraiseData> extra) {
        this.extra = extra;
    }
}
