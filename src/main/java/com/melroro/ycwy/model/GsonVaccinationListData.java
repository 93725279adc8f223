/*
 * Vaccination records in extra, which starts empty when the key is absent; this class carries no
 * total count.
 */
package com.melroro.ycwy.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:疫苗记录列表
 */
public class GsonVaccinationListData extends BaseData {
    private List<VaccinationData> extra = new ArrayList<>();

    public List<VaccinationData> getExtra() {
        return extra;
    }
}
