/*
 * Holds the mutable state of one letter tile. A default instance has char zero, a null drawable id
 * and index 0, and stays hidden until setVisible(true).
 */
package com.galdalin.quiz.data;

/**
 * A letter tile of the letter mode: its character, its drawable, its position in the shuffled pool
 * and whether it is still shown there.
 */
public class Letter {
	private char ch;
	/**
	 * An Integer, so it can stay null when no drawable is set.
	 */
	private Integer drawableResourceId;
	private int index;
	private boolean visible;

	public char getCh() {
		return ch;
	}

	public void setCh(char ch) {
		this.ch = ch;
	}

	public Integer getDrawableResourceId() {
		return drawableResourceId;
	}

	public void setDrawableResourceId(Integer drawableResourceId) {
		this.drawableResourceId = drawableResourceId;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
}
