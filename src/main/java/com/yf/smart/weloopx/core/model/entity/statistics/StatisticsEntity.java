/*
 * Gathers the statistics for a date range: first and end dates, day count and level, a step total,
 * a list of motion items with one motion detail, and sleep score details with counts of best,
 * good, normal and poor days. It is a plain holder read and written through getters and setters
 * with no computation, and two flags, isEffective and isLocal, travel with the data.
 */
package com.yf.smart.weloopx.core.model.entity.statistics;

import com.yf.lib.util.gson.IsGson;

import java.util.ArrayList;
import java.util.List;

public class StatisticsEntity extends IsGson{
	private String firstDate = "";
	private String endDate = "";
	private int numberOfDay = 0;
	private int dateLevel = 0;
	private boolean isEffective = false;
	private boolean isLocal = true;
	/**
	 * The list and the detail start as fresh empty objects, so their getters return non-null until
	 * a setter replaces them. The getters hand back the stored objects, so callers that change
	 * them change this entity.
	 */
	private List<MotionItemEntity> motionItemList = new ArrayList<MotionItemEntity>();
	private StatisticsMotionDetailEntity motionDetailEntity = new StatisticsMotionDetailEntity();
	private int steps = 0;
	/**
	 * Unlike the motion fields, this starts null and stays null until setScoreDetail is called.
	 */
	private ArrayList<StatisticsSleepItemEntity> scoreDetail;
	/**
	 * These four day counts are separate fields and are not derived from scoreDetail; callers must
	 * set them to match.
	 */
	private int bestDay = 0;
	private int goodDay = 0;
	private int normalDay = 0;
	private int poorDay = 0;

	public void setSteps(int steps) {this.steps = steps;}

	public int getSteps(){
		return steps;
	}

	public ArrayList<StatisticsSleepItemEntity> getScoreDetail(){
		return scoreDetail;
	}

	public void setScoreDetail(ArrayList<StatisticsSleepItemEntity> scoreDetail){
		this.scoreDetail = scoreDetail;
	}

	public void setBestDay(int bestDay){
		this.bestDay = bestDay;
	}

	public int getBestDay(){
		return bestDay;
	}

	public void setGoodDay(int goodDay){
		this.goodDay = goodDay;
	}

	public int getGoodDay(){
		return goodDay;
	}

	public void setNormalDay(int normalDay){
		this.normalDay = normalDay; }

	public int getNormalDay() {
		return normalDay;
	}

	public void setPoorDay(int poorDay) {
		this.poorDay = poorDay;
	}

	public int getPoorDay() {
		return poorDay;
	}

	public List<MotionItemEntity> getMotionItemList() {
		return motionItemList;
	}

	public void setMotionItemList(
			List<MotionItemEntity> motionItemList) {
		this.motionItemList = motionItemList;
	}

	public StatisticsMotionDetailEntity getMotionDetailEntity() {
		return motionDetailEntity;
	}

	public void setMotionDetailEntity(
			StatisticsMotionDetailEntity motionDetailEntity) {
		this.motionDetailEntity = motionDetailEntity;
	}

	public String getFirstDate() {
		return firstDate;
	}

	public void setFirstDate(String firstDate) {
		this.firstDate = firstDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public int getNumberOfDay() {
		return numberOfDay;
	}

	public void setNumberOfDay(int numberOfDay) {
		this.numberOfDay = numberOfDay;
	}

	public void setEffective(boolean effective) {
		isEffective = effective;
	}

	public boolean isEffective() {
		return isEffective;
	}

	public int getDateLevel() {
		return dateLevel;
	}

	public void setDateLevel(int dateLevel) {
		this.dateLevel = dateLevel;
	}

	public boolean isLocal() {
		return isLocal;
	}

	public void setLocal(boolean local) {
		isLocal = local;
	}
}
