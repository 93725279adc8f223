/*
 * Carries a list of OccupationData in the field named extra, stored as given.
 */
package com.melroro.ycwy.model;

import java.util.List;

public class GsonOccupationListData extends BaseData {
    private List<OccupationData> extra;

    public List<OccupationData> getExtra() {
        return extra;
    }

    public void setExtra(List<OccupationData> extra) {
        this.extra = extra;
    }
}
