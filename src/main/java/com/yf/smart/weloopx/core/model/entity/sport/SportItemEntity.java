/*
 * Holds one row of a sport list and is Serializable and extends IsGson. viewType says whether the
 * row carries a single ActivityEntity or a SportStatisticEntity summary. Both payload fields are
 * public as well as reachable through getters and setters, and nothing here keeps them in step
 * with viewType.
 */
package com.yf.smart.weloopx.core.model.entity.sport;

import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.lib.util.gson.IsGson;

import java.io.Serializable;

public class SportItemEntity extends IsGson implements Serializable {

    /**
     * Each constant carries an int code: 0 for an item row and 1 for a statistic row.
     */
    public enum ViewType {
        ITEM_TYPE(0),
        STATISTIC_TYPE(1);

        public int value;

        ViewType(int value) {
            this.value = value;
        }
    }

    public ViewType viewType;

    public ActivityEntity activityEntity;
    public SportStatisticEntity sportStatistic;

    public ViewType getViewType() {
        return viewType;
    }

    public void setViewType(ViewType viewType) {
        this.viewType = viewType;
    }

    public ActivityEntity getActivityEntity() {
        return activityEntity;
    }

    public void setActivityEntity(ActivityEntity activityEntity) {
        this.activityEntity = activityEntity;
    }

    public SportStatisticEntity getSportStatistic() {
        return sportStatistic;
    }

    public void setSportStatistic(SportStatisticEntity sportStatistic) {
        this.sportStatistic = sportStatistic;
    }
}
