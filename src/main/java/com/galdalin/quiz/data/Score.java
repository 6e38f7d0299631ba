/*
 * Holds both mode scores immutably and sums them on demand; in DatabaseTest the free mode's 67333
 * and the letter mode's 8433 give 75766 overall.
 */
package com.galdalin.quiz.data;

/**
 * Leaderboard scores of both modes. The overall score is their sum.
 */
public class Score {
	private final long letterModeScore;
	private final long freeModeScore;

	public Score(long letterModeScore, long freeModeScore) {
		this.letterModeScore = letterModeScore;
		this.freeModeScore = freeModeScore;
	}

	public long getLetterModeScore() {
		return letterModeScore;
	}

	public long getFreeModeScore() {
		return freeModeScore;
	}

	public long getOverallScore() {
		return letterModeScore + freeModeScore;
	}
}
