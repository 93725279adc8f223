/*
 * One page of clinics. extra starts as an empty list, and total counts all matching records, so it
 * can be larger than extra's size.
 */
package com.melroro.ycwy.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:诊所列表
 */
public class GsonClinicListData extends BaseData {
    private List<ClinicData> extra = new ArrayList<>();
    private int total;//总条数

    public List<ClinicData> getExtra() {
        return extra;
    }

    public int getTotal() {
        return total;
    }
}
