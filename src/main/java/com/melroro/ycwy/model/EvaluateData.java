/*
 * Holds one evaluation as three whole-number scores and a free-text content field, each with a
 * plain getter and setter. GsonEvaluateData wraps one of these in its extra field.
 */
package com.melroro.ycwy.model;

/**
 * Description:评价信息
 */
public class EvaluateData extends BaseData {
    /**
     * The three scores are ints, so an unset score reads as 0, and nothing here limits their
     * range.
     */
    private int woundTreatmentEvaluate;
    private int serviceEvaluate;
    private int specializedSkillEvaluate;
    private String contentEvaluate;

    public int getWoundTreatmentEvaluate() {
        return woundTreatmentEvaluate;
    }

    public void setWoundTreatmentEvaluate(int woundTreatmentEvaluate) {
        this.woundTreatmentEvaluate = woundTreatmentEvaluate;
    }

    public int getServiceEvaluate() {
        return serviceEvaluate;
    }

    public void setServiceEvaluate(int serviceEvaluate) {
        this.serviceEvaluate = serviceEvaluate;
    }

    public int getSpecializedSkillEvaluate() {
        return specializedSkillEvaluate;
    }

    public void setSpecializedSkillEvaluate(int specializedSkillEvaluate) {
        this.specializedSkillEvaluate = specializedSkillEvaluate;
    }

    public String getContentEvaluate() {
        return contentEvaluate;
    }

    public void setContentEvaluate(String contentEvaluate) {
        this.contentEvaluate = contentEvaluate;
    }
}
