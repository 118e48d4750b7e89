/*
 * Holds one period's motion statistics: averages, the standard rate and link-relative ratio,
 * per-sport totals for running, riding, swimming and anaerobic exercise, total and daily-activity
 * calories, the covered start and end dates, and a maximum high-intensity value. Every field is
 * read and written through a plain getter and setter with no checks or arithmetic, so the callers
 * that fill it decide every unit and keep the totals consistent. Most numbers default to 0;
 * dateLevel and sportCalorie have their own defaults.
 */
package com.yf.smart.weloopx.core.model.entity.statistics;

import com.yf.lib.util.gson.IsGson;

public class StatisticsMotionDetailEntity extends IsGson{

	private int dateLevel = 2; //当前统计细节功能所处的级别，默认为周
	//平均热量
	private int avgCalorie = 0;
	//平均距离
	private int avgDistance = 0;
	//平均步数
	private int  avgStep = 0;
	//达标率
	private int standardRate = 0;
	//环比
	private double linkRelative = 0;

	//跑步总热量
	private int runningCalorie = 0;
	//跑步次数
	private int runningCount = 0;
	//跑步总距离
	private int runningDistance = 0;
	//跑步速度
	private int runningSpeedAverage = 0;
	//跑步总时长
	private int runningTime = 0;


	//骑行热量
	private int ridingCalorie = 0;
	//骑行次数
	private int ridingCount = 0;
	//骑行总距离
	private int ridingDistance = 0;
	//骑行速度
	private int ridingSpeedAverage = 0;
	//骑行总时长
	private int ridingTime = 0;


	//游泳热量
	private int swimCalorie = 0;
	//游泳次数
	private int swimCount = 0;
	//游泳总距离
	private int swimDistance = 0;
	//游泳速度
	private int swimSpeedAverage = 0;
	//游泳总时长
	private int swimTime = 0;

	//无氧次数
	private int anaerobicCount = 0;
	//无氧总距离
	private int anaerobicDistance = 0;
	//无氧总时长
	private int anaerobicTime = 0;
	//无氧速度
	private int anaerobicSpeedAverage = 0;

	/**
	 * Both dates start as empty strings, not null, so callers can read them before they are set.
	 */
	private String happenStartDate = "";
	private String happenEndDate = "";

	//总热量
	private int totalCalorie = 0;
	//日常活动热量
	private int sportCalorie = -1;
	//达标的天数
	private int standardDays = 0;

	private int maxHighValue = 0;//高强度值
	/**
	 * The anaerobic group has count, distance, time and speed fields but no calorie field, unlike
	 * running, riding and swimming.
	 */
	public void setAnaerobicCount(int anaerobicCount) {
		this.anaerobicCount = anaerobicCount;
	}
	public int getAnaerobicCount() {
		return anaerobicCount;
	}
	public void setAnaerobicDistance(int anaerobicDistance) {
		this.anaerobicDistance = anaerobicDistance;
	}
	public int getAnaerobicDistance() {
		return anaerobicDistance;
	}
	public void setAnaerobicSpeedAverage(int anaerobicSpeedAverage) {
		this.anaerobicSpeedAverage = anaerobicSpeedAverage;
	}
	public int getAnaerobicSpeedAverage() {
		return anaerobicSpeedAverage;
	}
	public void setAnaerobicTime(int anaerobicTime) {
		this.anaerobicTime = anaerobicTime;
	}
	public int getAnaerobicTime() {
		return anaerobicTime;
	}

	/**
	 * Running speed, like the other speed averages, is a plain int whose unit is set by the
	 * caller.
	 */
	public void setRunningSpeedAverage(int runningSpeedAverage) {
		this.runningSpeedAverage = runningSpeedAverage;
	}

	public int getRunningSpeedAverage(){
		return runningSpeedAverage;
	}

	public void setRunningCalorie(int runningCalorie){
		this.runningCalorie = runningCalorie;
	}


	public int getRunningCalorie(){
		return runningCalorie;
	}

	public int getRidingCalorie() {
		return ridingCalorie;
	}
	public void setRidingCalorie(int ridingCalorie) {
		this.ridingCalorie = ridingCalorie;
	}

	public int getRidingSpeedAverage(){
		return ridingSpeedAverage;
	}
	public void setRidingSpeedAverage(int ridingSpeedAverage){
		this.ridingSpeedAverage = ridingSpeedAverage;
	}

	public void setSwimSpeedAverage(int swimSpeedAverage) {
		this.swimSpeedAverage = swimSpeedAverage;
	}

	public int getSwimSpeedAverage(){
		return swimSpeedAverage;
	}

	public void setSwimDistance(int swimDistance) {
		this.swimDistance = swimDistance;
	}
	public int getSwimDistance() {
		return swimDistance;
	}
	public void setSwimCount(int swimCount) {
		this.swimCount = swimCount;
	}
	public int getSwimCount() {
		return swimCount;
	}
	public void setSwimTime(int swimTime) {
		this.swimTime = swimTime;
	}
	public int getSwimTime() {
		return swimTime;
	}

	public int getSwimCalorie() {
		return swimCalorie;
	}

	public void setSwimCalorie(int swimCalorie) {
		this.swimCalorie = swimCalorie;
	}

	public void setRidingTime(int ridingTime) {
		this.ridingTime = ridingTime;
	}

	public int getRidingTime(){
		return ridingTime;
	}


	/**
	 * Riding distance is stored as an int; getRidingDistance below widens it to double, while this
	 * setter still takes an int.
	 */
	public void setRidingDistance(int ridingDistance){
		this.ridingDistance = ridingDistance;
	}

	public int getRidingCount() {
		return ridingCount;
	}

	public void setRidingCount(int ridingCount) {
		this.ridingCount = ridingCount;
	}

	/**
	 * Returns the int field widened to double, so the result never has a fractional part.
	 */
	public double getRidingDistance(){
		return ridingDistance;
	}

	public int getDateLevel() {
		return dateLevel;
	}
	public void setDateLevel(int dateLevel) {
		this.dateLevel = dateLevel;
	}
	public int getAvgCalorie() {
		return avgCalorie;
	}
	public void setAvgCalorie(int avgCalorie) {
		this.avgCalorie = avgCalorie;
	}
	public int getAvgDistance() {
		return avgDistance;
	}
	public void setAvgDistance(int avgDistance) {
		this.avgDistance = avgDistance;
	}
	public int getAvgStep() {
		return avgStep;
	}
	public void setAvgStep(int avgStep) {
		this.avgStep = avgStep;
	}
	/**
	 * Stored as an int with no range check; standardDays is a separate field and is not used to
	 * derive it.
	 */
	public int getStandardRate() {
		return standardRate;
	}
	public void setStandardRate(int standardRate) {
		this.standardRate = standardRate;
	}
	/**
	 * This is the only field held as a double, and it is set and returned unchanged with no
	 * rounding.
	 */
	public double getLinkRelative() {
		return linkRelative;
	}
	public void setLinkRelative(double linkRelative) {
		this.linkRelative = linkRelative;
	}
	public int getRunningCount() {
		return runningCount;
	}
	public void setRunningCount(int runningCount) {
		this.runningCount = runningCount;
	}
	/**
	 * Like getRidingDistance, this widens the int runningDistance to double; the setter takes an
	 * int.
	 */
	public double getRunningDistance() {
		return runningDistance;
	}
	public void setRunningDistance(int runningDistance) {
		this.runningDistance = runningDistance;
	}
	public int getRunningTime() {
		return runningTime;
	}
	public void setRunningTime(int runningTime) {
		this.runningTime = runningTime;
	}
	public String getHappenStartDate() {
		return happenStartDate;
	}
	public void setHappenStartDate(String happenDate) {
		this.happenStartDate = happenDate;
	}

	public String getHappenEndDate() {
		return happenEndDate;
	}

	public void setHappenEndDate(String happenEndDate) {
		this.happenEndDate = happenEndDate;
	}

	public int getStandardDays() {
		return standardDays;
	}

	public void setStandardDays(int standardDays) {
		this.standardDays = standardDays;
	}

	/**
	 * totalCalorie and sportCalorie are independent fields, and neither setter updates the other.
	 */
	public void setTotalCalorie(int totalCalorie){this.totalCalorie = totalCalorie;}
	public int getTotalCalorie() {
		return totalCalorie;
	}
	/**
	 * sportCalorie starts at -1 while the other totals start at 0, so a reader that runs before
	 * any setter call gets -1 rather than 0.
	 */
	public int getSportCalorie() {
		return sportCalorie;
	}

	public void setSportCalorie(int sportCalorie) {
		this.sportCalorie = sportCalorie;
	}

	/**
	 * Overwrites maxHighValue without comparing it to the old value, so keeping a running maximum
	 * is the caller's job.
	 */
	public void setMaxHighValue(int maxHighValue) {
		this.maxHighValue = maxHighValue;
	}

	public int getMaxHighValue() {
		return maxHighValue;
	}
}
