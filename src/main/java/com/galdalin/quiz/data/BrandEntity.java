/*
 * Holds one quiz brand and the player's progress on it in both modes, mapped to table BRAND by
 * ORMLite. Screens change the counters and hint strings through the setters and incrementers. The
 * changes reach the table only when the row is saved again; DatabaseTest does this by passing it
 * to saveOrUpdateBrand. getBrandNameArray and getFirstBrandName derive the accepted answers and
 * the displayed name from brandName.
 */
package com.galdalin.quiz.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * One brand row of table BRAND. Columns without a suffix belong to the free-text mode, those ending
 * in 2 to the letter mode. brandName holds one or more accepted names separated by ';', the first
 * one being the name shown. An id of 0 means the row is not stored yet; the seed rows give their
 * own ids.
 */
@DatabaseTable(tableName = "BRAND")
public class BrandEntity implements Serializable {

	/**
	 * Fixed so that a serialized BrandEntity stays readable by a build whose class keeps the same
	 * fields.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * allowGeneratedIdInsert lets create keep an id already set in the object instead of always
	 * taking a new one from the database; DatabaseTest looks up the seed brand with id 8.
	 */
	@DatabaseField(columnName = "_id", generatedId = true, allowGeneratedIdInsert = true)
	private int id;

	@DatabaseField(columnName = "_level")
	private int level;

	@DatabaseField(columnName = "_answered")
	private int answered;

	@DatabaseField(columnName = "_answered2")
	private int answered2;

	@DatabaseField(columnName = "_trials")
	private int trials;

	@DatabaseField(columnName = "_trials2")
	private int trials2;

	@DatabaseField(columnName = "_best_time")
	private int bestTime;

	@DatabaseField(columnName = "_best_time2")
	private int bestTime2;

	@DatabaseField(columnName = "_skip")
	private int skip;

	@DatabaseField(columnName = "_file_name")
	private String fileName;

	@DatabaseField(columnName = "_brand_name")
	private String brandName;

	@DatabaseField(columnName = "_link")
	private String link;

	@DatabaseField(columnName = "_hintSoFar")
	private String hintSoFar;

	@DatabaseField(columnName = "_hintSoFar2")
	private String hintSoFar2;

	BrandEntity() {
		// for ORMLite
	}

	/**
	 * Sets every column except the two hint strings, which stay null until a setter or the
	 * database fills them.
	 */
	public BrandEntity(int id, int level, int answered, int answered2, int trials, int trials2, int bestTime,
			int bestTime2, int skip, String fileName, String brandName, String link) {
		this.id = id;
		this.level = level;
		this.answered = answered;
		this.answered2 = answered2;
		this.trials = trials;
		this.trials2 = trials2;
		this.bestTime = bestTime;
		this.bestTime2 = bestTime2;
		this.skip = skip;
		this.fileName = fileName;
		this.brandName = brandName;
		this.link = link;
	}

	/**
	 * Splits on every ';', so "A;B" gives ["A", "B"] and trailing empty parts are dropped;
	 * brandName must not be null here.
	 */
	public String[] getBrandNameArray() {
		return brandName.split(";");
	}

	/**
	 * For the seed brand with id 8 this is "MERCEDES BENZ", the first of its three names.
	 */
	public String getFirstBrandName() {
		return getBrandNameArray()[0];
	}

	/**
	 * Counts one more free-text attempt in memory only; the caller must save the brand for the
	 * count to persist.
	 */
	public void incrementTrials1() {
		trials++;
	}

	public void incrementTrials2() {
		trials2++;
	}

	public int getId() {
		return id;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getAnswered() {
		return answered;
	}

	public void setAnswered(int answered) {
		this.answered = answered;
	}

	public int getAnswered2() {
		return answered2;
	}

	public void setAnswered2(int answered2) {
		this.answered2 = answered2;
	}

	public int getTrials() {
		return trials;
	}

	public int getTrials2() {
		return trials2;
	}

	public int getBestTime() {
		return bestTime;
	}

	public void setBestTime(int bestTime) {
		this.bestTime = bestTime;
	}

	public int getBestTime2() {
		return bestTime2;
	}

	public void setBestTime2(int bestTime2) {
		this.bestTime2 = bestTime2;
	}

	public String getFileName() {
		return fileName;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getHintSoFar() {
		return hintSoFar;
	}

	public void setHintSoFar(String hintSoFar) {
		this.hintSoFar = hintSoFar;
	}

	public String getHintSoFar2() {
		return hintSoFar2;
	}

	public void setHintSoFar2(String hintSoFar2) {
		this.hintSoFar2 = hintSoFar2;
	}

	/**
	 * Lists all columns except link, for logging.
	 */
	@Override
	public String toString() {
		return "BrandEntity [id=" + id + ", level=" + level + ", answered=" + answered + ", answered2=" + answered2
				+ ", trials=" + trials + ", trials2=" + trials2 + ", bestTime=" + bestTime + ", bestTime2="
				+ bestTime2 + ", skip=" + skip + ", fileName=" + fileName + ", brandName=" + brandName
				+ ", hintSoFar=" + hintSoFar + ", hintSoFar2=" + hintSoFar2 + "]";
	}
}
