/*
 * Carries the numbers one level row shows: the level number, how many of its questions were
 * answered, how many it has, and points. All fields start at 0 until set.
 */
package com.galdalin.quiz.data;

/**
 * One row of the level selection list.
 */
public class Level {
	private int level;
	private int numberOfAnswered;
	private int numberOfQuestions;
	private int points;

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getNumberOfAnswered() {
		return numberOfAnswered;
	}

	public void setNumberOfAnswered(int numberOfAnswered) {
		this.numberOfAnswered = numberOfAnswered;
	}

	public int getNumberOfQuestions() {
		return numberOfQuestions;
	}

	public void setNumberOfQuestions(int numberOfQuestions) {
		this.numberOfQuestions = numberOfQuestions;
	}

	public void setPoints(int points) {
		this.points = points;
	}
}
