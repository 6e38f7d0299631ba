/*
 * Records one daily bonus in table DAILY_HINT. The public constructor turns the epoch time into
 * its decimal text (1000L becomes "1000"), and getDate hands that text back for the caller to
 * parse.
 */
package com.galdalin.quiz.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One daily bonus row: when it was written (epoch milliseconds, stored as text in _date) and how
 * many coins it gave.
 */
@DatabaseTable(tableName = "DAILY_HINT")
public class DailyHintEntity {

	@DatabaseField(columnName = "_id", generatedId = true)
	private int id;

	@DatabaseField(columnName = "_date")
	private String date;

	@DatabaseField(columnName = "_hints")
	private int hints;

	DailyHintEntity() {
		// for ORMLite
	}

	public DailyHintEntity(long date, int hints) {
		this.date = Long.toString(date);
		this.hints = hints;
	}

	public String getDate() {
		return date;
	}
}
