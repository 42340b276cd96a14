/*
 * Holds one chart series: a caption, a colour (blue by default) and a list of dated numeric
 * values. SortData first drops entries missing a date or a number, then orders the rest newest
 * first. getMinDate and getMaxDate scan the list for the extremes and return null when it is
 * empty. Entries with a null date make those scans and the sort throw, so SortData should run
 * before them.
 */
package com.dranefen.doctor.android.labcheck_new;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class SeriesInfo {

    private String mSeriesText;
    private int mSeriesColor;
    private List<DataEntity> mDataEntities;

    public Date getMaxDate() {
        Date maxDate = null;
        if (mDataEntities.size() != 0) {
            maxDate = mDataEntities.get(0).getDateValue();
        }
        for (DataEntity element : mDataEntities) {
            // Date.compareTo throws NullPointerException on a null date.
            if (maxDate.compareTo(element.getDateValue()) < 0) {
                maxDate = element.getDateValue();
            }
        }
        return maxDate;
    }

    public Date getMinDate() {
        Date minDate = null;
        if (mDataEntities.size() != 0) {
            minDate = mDataEntities.get(0).getDateValue();
        }
        for (DataEntity element : mDataEntities) {
            if (minDate.compareTo(element.getDateValue()) > 0) {
                minDate = element.getDateValue();
            }
        }
        return minDate;
    }

    public SeriesInfo() {
        Init();
    }

    private void Init() {
        mDataEntities = new ArrayList<DataEntity>();
        mSeriesText = "";
        mSeriesColor = Color.BLUE;
    }

    private void RemoveInvaildValue() {
        int size = this.mDataEntities.size();
        // Entries are gathered first and removed afterwards, so the indexed loop never runs over a
        // list that is shrinking.
        List<DataEntity> needDeleteDataEntities = new ArrayList<DataEntity>();
        for (int i = 0; i < size; i++) {
            DataEntity dataEntity = mDataEntities.get(i);
            if (dataEntity.getDateValue() == null || dataEntity.getNumberValue() == null) {
                needDeleteDataEntities.add(dataEntity);
            }
        }
        mDataEntities.removeAll(needDeleteDataEntities);
    }

    public void SortData() {
        RemoveInvaildValue();
        int size = this.mDataEntities.size();
        // Exchange sort in descending date order: a pair is swapped only when the earlier index
        // has the earlier date, so equal dates are left in place. Example: d1 < d2 < d3 stored as
        // d1, d3, d2 end up as d3, d2, d1.
        for (int i = 0; i < size - 1; i++) {
            for (int j = i + 1; j < size; j++) {
                if (mDataEntities.get(i).getDateValue().compareTo(mDataEntities.get(j).getDateValue()) < 0) {
                    DataEntity temp = mDataEntities.get(i);
                    mDataEntities.set(i, mDataEntities.get(j));
                    mDataEntities.set(j, temp);
                }
            }
        }
    }

    public void AddData(Date date, Number value) {
        mDataEntities.add(new DataEntity(date, value));
    }

    public void AddData(List<DataEntity> entities) {
        // The given DataEntity objects are added themselves, not copies.
        mDataEntities.addAll(entities);
    }

    public String getSeriesText() {
        return mSeriesText;
    }

    public void setSeriesText(String mSeriesText) {
        this.mSeriesText = mSeriesText;
    }

    public int getSeriesColor() {
        return mSeriesColor;
    }

    public void setSeriesColor(int mSeriesColor) {
        this.mSeriesColor = mSeriesColor;
    }

    public List<DataEntity> getDataEntities() {
        // Returns the live list; changes made through it change this series.
        return mDataEntities;
    }

    public int getSize() {
        return mDataEntities.size();
    }

    public Boolean isSinglePoint() {
        return mDataEntities.size() == 1 ? true : false;
    }

}
