/*
 * Pairs a date with a numeric value, built from a Date or from a seconds count.
 */
package com.dranefen.doctor.android.labcheck_new;

import java.util.Date;

class DataEntity {
    private Date mDateValue;
    private Number mNumberValue;

    public DataEntity(Date date, Number value) {
        mDateValue = date;
        mNumberValue = value;
    }
    // longDate 以秒为单位
    public DataEntity(Long longDate, Number value){
        // Seconds are scaled to the milliseconds Date expects: 1,700 becomes 1,700,000.
        mDateValue=new Date(longDate*1000);
        mNumberValue=value;
    }

    public Date getDateValue() {
        return mDateValue;
    }

    public void setDateValue(Date mDateValue) {
        this.mDateValue = mDateValue;
    }

    public Number getNumberValue() {
        return mNumberValue;
    }

    public void setNumberValue(Number mNumberValue) {
        this.mNumberValue = mNumberValue;
    }
}
