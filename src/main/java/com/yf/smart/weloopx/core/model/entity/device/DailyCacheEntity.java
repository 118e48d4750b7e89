/*
 * Bundles one day's summary, its activity and heart-rate lists and a user id into a single IsGson
 * object. The constructor and setters store the given references without copying, so the lists
 * stay shared with the caller.
 */
package com.yf.smart.weloopx.core.model.entity.device;

import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.lib.sport.entities.daily.HeartRateEntity;
import com.yf.lib.util.gson.IsGson;

import java.util.List;

public class DailyCacheEntity extends IsGson {
	
	private  DailyGainEntity dailyGainEntity;
	
	private List<ActivityEntity> activityEntities;
	
	private List<HeartRateEntity> heartRateEntities;
	
	private String userId;

	/**
	 * Any of the four values may be null, since nothing here checks them, so code reading the
	 * getters has to handle that case.
	 */
	public DailyCacheEntity(DailyGainEntity dailyGainEntity,
			List<ActivityEntity> activityEntities,
			List<HeartRateEntity> heartRateEntities,String userId) {
		super();
		this.dailyGainEntity = dailyGainEntity;
		this.activityEntities = activityEntities;
		this.heartRateEntities = heartRateEntities;
		this.userId = userId;
	}

	public DailyGainEntity getDailyGainEntity() {
		return dailyGainEntity;
	}

	public void setDailyGainEntity(DailyGainEntity dailyGainEntity) {
		this.dailyGainEntity = dailyGainEntity;
	}

	public List<HeartRateEntity> getHeartRateEntities() {
		return heartRateEntities;
	}

	public void setHeartRateEntities(List<HeartRateEntity> heartRateEntities) {
		this.heartRateEntities = heartRateEntities;
	}

	public List<ActivityEntity> getActivityEntities() {
		return activityEntities;
	}

	public void setActivityEntities(List<ActivityEntity> activityEntities) {
		this.activityEntities = activityEntities;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	
	
}
