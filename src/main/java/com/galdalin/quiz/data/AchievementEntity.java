/*
 * Maps one ACHIEVEMENT table row through ORMLite annotations. ORMLite builds it through the
 * no-argument constructor, while the game builds it with all five values before the row is stored.
 */
package com.galdalin.quiz.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An achievement earned while signed out: the resource name of its string, its Play Games code,
 * how many steps it takes, whether it is unlocked and whether it reached the server (_online).
 * An id of 0 means the row is not stored yet.
 */
@DatabaseTable(tableName = "ACHIEVEMENT")
public class AchievementEntity {

	/**
	 * generatedId makes ORMLite fill this field from the database after create, so getId is only
	 * meaningful once the row was saved.
	 */
	@DatabaseField(columnName = "_id", generatedId = true)
	private int id;

	@DatabaseField(columnName = "_name")
	private String name;

	@DatabaseField(columnName = "_code")
	private String code;

	@DatabaseField(columnName = "_steps")
	private int steps;

	/**
	 * Boolean wrappers let these two columns hold null as well as true and false.
	 */
	@DatabaseField(columnName = "_unlocked")
	private Boolean unlocked;

	@DatabaseField(columnName = "_online")
	private Boolean online;

	AchievementEntity() {
		// for ORMLite
	}

	public AchievementEntity(String name, String code, int steps, Boolean unlocked, Boolean online) {
		this.name = name;
		this.code = code;
		this.steps = steps;
		this.unlocked = unlocked;
		this.online = online;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}
}
