/*
 * Turns characters into Letter objects for the quiz, each carrying the character in upper case and
 * the drawable id that the static table maps it to. The table covers A to Z, the digits, the space
 * and a set of symbols, and it is filled once when the class loads. getRandomLetter draws an
 * upper-case letter and hands it to getLetter. shuffleAndSetIndex reorders a list of letters and
 * renumbers each one to its new position.
 */
package com.galdalin.quiz.util;

import com.galdalin.quiz.carlogo.R;
import com.galdalin.quiz.data.Letter;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class QuestionUtils {
	/**
	 * Written only in the static block below and only read afterwards. A character with no entry,
	 * such as a lower-case letter that was not upper-cased first, gives null from get.
	 */
	private final static ConcurrentHashMap<Character, Integer> drawableResourceIdMap = new ConcurrentHashMap<Character, Integer>();	
	
	static{
		drawableResourceIdMap.put('C', R.drawable._c);
		drawableResourceIdMap.put('Q', R.drawable._q);
		drawableResourceIdMap.put('I', R.drawable._i);		
		drawableResourceIdMap.put('2', R.drawable._2);
		drawableResourceIdMap.put('<', R.drawable._less_than);
		drawableResourceIdMap.put('$', R.drawable._dollar);
		drawableResourceIdMap.put('+', R.drawable._plus);
		drawableResourceIdMap.put('5', R.drawable._5);				
		drawableResourceIdMap.put('\'', R.drawable._apostrof);
		drawableResourceIdMap.put('H', R.drawable._h);
		drawableResourceIdMap.put('&', R.drawable._and);
		drawableResourceIdMap.put('9', R.drawable._9);
		drawableResourceIdMap.put('D', R.drawable._d);
		drawableResourceIdMap.put('Z', R.drawable._z);
		drawableResourceIdMap.put('W', R.drawable._w);
		drawableResourceIdMap.put('0', R.drawable._0);
		drawableResourceIdMap.put('6', R.drawable._6);
		drawableResourceIdMap.put(')', R.drawable._right_bracket);		
		drawableResourceIdMap.put('!', R.drawable._exclamation);
		drawableResourceIdMap.put('T', R.drawable._t);
		drawableResourceIdMap.put('8', R.drawable._8);
		drawableResourceIdMap.put('?', R.drawable._question_mark);
		drawableResourceIdMap.put('M', R.drawable._m);
		drawableResourceIdMap.put('S', R.drawable._s);
		drawableResourceIdMap.put('F', R.drawable._f);
		drawableResourceIdMap.put('Y', R.drawable._y);
		drawableResourceIdMap.put(' ', R.drawable._empty);
		drawableResourceIdMap.put('£', R.drawable._pound);
		drawableResourceIdMap.put('*', R.drawable._star);
		drawableResourceIdMap.put('U', R.drawable._u);
		drawableResourceIdMap.put('P', R.drawable._p);
		drawableResourceIdMap.put('>', R.drawable._greater_than);
		drawableResourceIdMap.put('B', R.drawable._b);
		drawableResourceIdMap.put('4', R.drawable._4);
		drawableResourceIdMap.put('N', R.drawable._n);
		drawableResourceIdMap.put('X', R.drawable._x);
		drawableResourceIdMap.put('(', R.drawable._left_bracket);
		drawableResourceIdMap.put('V', R.drawable._v);
		drawableResourceIdMap.put('@', R.drawable._at);
		drawableResourceIdMap.put('E', R.drawable._e);
		drawableResourceIdMap.put('1', R.drawable._1);
		drawableResourceIdMap.put('3', R.drawable._3);
		drawableResourceIdMap.put('#', R.drawable._hash);
		drawableResourceIdMap.put('/', R.drawable._divider);		
		drawableResourceIdMap.put('G', R.drawable._g);
		drawableResourceIdMap.put('=', R.drawable._equals);
		drawableResourceIdMap.put('-', R.drawable._dash);		
		drawableResourceIdMap.put('%', R.drawable._percent);
		drawableResourceIdMap.put('L', R.drawable._l);
		drawableResourceIdMap.put('K', R.drawable._k);
		drawableResourceIdMap.put('J', R.drawable._j);
		drawableResourceIdMap.put('A', R.drawable._a);
		drawableResourceIdMap.put('R', R.drawable._r);
		drawableResourceIdMap.put('7', R.drawable._7);
		drawableResourceIdMap.put('O', R.drawable._o);		
	}
	

	/**
	 * Calls getRandomLetter 10,000 times and discards every result, so its only effect is running
	 * that path repeatedly.
	 */
	public static void main(String[] args) {
		for (int i = 0; i < 10000; i++)
			getRandomLetter();
	}

	/**
	 * A character that is not upper case goes through Locale.US upper-casing, so 'a' becomes 'A',
	 * while '5' or '?' come back unchanged. The fixed locale makes the conversion the same on
	 * every device.
	 */
	public static Letter getLetter(char ch){
		if (!Character.isUpperCase(ch))
			ch = Character.toString(ch).toUpperCase(Locale.US).charAt(0); 
		Letter letter = new Letter();
		letter.setVisible(true);
		letter.setCh(ch);
		// Looks up the upper-cased character, so 'a' and 'A' get the same drawable. A character
		// missing from the table passes null here.
		letter.setDrawableResourceId(drawableResourceIdMap.get(ch));
		
		return letter;
	}	
	
	public static Letter getRandomLetter() {		
		// Math.random() is in [0,1), so random is 0..25 and ch is 'A' (65) to 'Z' (90). For
		// example, 0.5 gives 13, which is 'N'.
		final int random =(int)(Math.random()*26);
		char ch = (char) (random + 65);		
		return getLetter(ch);
	}
		
	/**
	 * Shuffles the given list in place, so the list must be modifiable. It then stores each
	 * Letter's new position as its index, so every index matches the letter's place in the list.
	 */
	public static void shuffleAndSetIndex(List<Letter> letters){
		Collections.shuffle(letters);
		for (int i=0; i<letters.size(); i++)
			letters.get(i).setIndex(i);		
	}
	
}
