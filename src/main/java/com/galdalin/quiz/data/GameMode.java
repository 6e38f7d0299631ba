/*
 * Distinguishes the two play modes, each keeping its own BrandEntity columns.
 */
package com.galdalin.quiz.data;

/**
 * FREE_TEXT: the player types the name. LETTER: the player picks letter tiles. The mode travels in
 * Intent extras under "GAME_MODE".
 */
public enum GameMode {
	FREE_TEXT, LETTER
}
