/*
 * Runs one logo question: the player names the brand shown, either by typing it or by tapping
 * letter tiles into an answer row. onCreate reads the brand and mode, builds the mode's views
 * through init, and stores a start time that later yields the best time. Every check goes through
 * checkCorrectness. It updates the mode's trials, answered flag and best time on the shared
 * BrandEntity, saves it, grants coins and achievements, and finishes with a result. In letter
 * mode, two Letter lists (the answer so far and the shuffled pool) are shared by touch listeners
 * that rebuild both rows after each change. HintsDialog sells the name's next character for coins.
 */
package com.galdalin.quiz.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.galdalin.quiz.base.NewBaseActivity;
import com.galdalin.quiz.carlogo.R;
import com.galdalin.quiz.data.BrandEntity;
import com.galdalin.quiz.data.GameMode;
import com.galdalin.quiz.data.Letter;
import com.galdalin.quiz.util.Analytics;
import com.galdalin.quiz.util.PreferencesHelper;
import com.galdalin.quiz.util.QuestionUtils;
import com.galdalin.quiz.util.Resources;
import com.galdalin.quiz.util.ScreenUtils;
import com.galdalin.quiz.util.SoundHandler;
import com.galdalin.quiz.util.Stats;
import com.galdalin.quiz.util.Util;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Screen for one brand question in FREE_TEXT or LETTER mode. On a correct answer or a paid resolve
 * it finishes with RESULT_FIRST_USER and the extras BRAND, COINS and GAME_MODE. The two modes keep
 * separate trials, hints, answered flags and best times on the same BrandEntity.
 */
@SuppressLint("InflateParams")
public class QuestionActivity extends NewBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private Context context;
	private GameMode gameMode;
	private BrandEntity brand;
	private Button BTN_done; //free text
	private EditText TV_input; //free text
	private ImageView IV_image;
	private ImageButton BTN_hint, BTN_resolve;
	
	//letter mode
	private TableLayout brandLettersLayout, randomLettersLayout;
	
	//configurations
	private int divider = 12;
	/**
	 * Side in pixels of each letter tile, recomputed by initVars as screen width / divider and
	 * capped at 150.
	 */
	private int letterSize = 150;
	/**
	 * Number of pool tiles per TableRow in showRandomLetters, set by initVars to the screen width
	 * over letterSize and capped at 8.
	 */
	private int lettersPerRow = 8;
	
	// this variable is set from initVars method
	private int nextRowIndex = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		long startTime = startTime("QuestionActivity.onCreate");
		// The content view is chosen from the mode before init runs, because init looks up views
		// that exist only in that mode's layout.
		super.onCreate(savedInstanceState);
		context = this;
		
		// Both extras are read without a check, so the starting Intent must carry BRAND and
		// GAME_MODE.
		brand = (BrandEntity) getIntent().getExtras().get("BRAND");
		gameMode = (GameMode) getIntent().getExtras().get("GAME_MODE");
		
		if (gameMode == GameMode.FREE_TEXT) {
			setContentView(R.layout.new_text_question_view);
		} else if (gameMode == GameMode.LETTER) {
			setContentView(R.layout.new_letter_question_view);
		}
		init();
		//record question start time which will be use later to CALCULATE ELAPSED TIME AFTER EACH SUCCESS
		PreferencesHelper.setLongPreferences(this, "QUESTION_START_TIME", System.currentTimeMillis());
		
		//ads
		initBannerAd();
		// The interstitial prepared here is the one checkCorrectness shows after a correct answer
		// brings the level count to a multiple of 15.
		initInterstitial();
		
		endTime("QuestionActivity.onCreate", startTime);
	}
	
	private void closeSoftwareKeyboard() {
		long startTime = startTime("QuestionActivity.closeSoftwareKeyboard");
		InputMethodManager imm = (InputMethodManager)getSystemService(
	      Context.INPUT_METHOD_SERVICE);
	    // Hides the keyboard using the window token of the view that currently has focus.
	    // onItemClick calls this.
	    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		endTime("QuestionActivity.closeSoftwareKeyboard", startTime);
	}
	
	/**
	 * Coins for a correct answer, looked up from the attempt count of the current mode.
	 * checkCorrectness increments trials before calling this, so the answer that just succeeded
	 * counts. A first-try answer gives 50, the 4th gives (8-4)*7 = 28, the 7th gives 7, the 8th
	 * gives 13-8 = 5, the 12th gives 1 and any later one gives 0.
	 */
	private int getNumOfAwardCoins(BrandEntity brand, GameMode gameMode) {
		long startTime = startTime("QuestionActivity.getNumOfAwardCoins");
		int trials = 0;
		// Set when the mode's hint string already equals the whole first name, ignoring case,
		// which cancels the award whatever the trial count.
		boolean isWholeNameHinted = false;
		
		if (gameMode == GameMode.FREE_TEXT) {
			trials = brand.getTrials();
			String hintSoFar = brand.getHintSoFar();
			if (hintSoFar != null && hintSoFar.equalsIgnoreCase(brand.getFirstBrandName())) {
				isWholeNameHinted = true;
			}
		} else if (gameMode == GameMode.LETTER) {
			trials = brand.getTrials2();
			String hintSoFar = brand.getHintSoFar2();
			if (hintSoFar != null && hintSoFar.equalsIgnoreCase(brand.getFirstBrandName())) {
				isWholeNameHinted = true;
			}
		}
		
		int result = 0;
				
		// A resolve stores the whole name as the hint, so a question that was resolved never earns
		// coins here.
		if (!isWholeNameHinted) {
			if (trials == 1) {
				result = 50;
			} else if (trials == 2) {
				result = 40;
			} else if (trials == 3) {
				result = 30;
			} else if (trials < 8) {
				// Trials 4 to 7 step down by 7 each: 28, 21, 14, 7. Trials 5 and 6 give 21 and 14.
				result = (8 - trials) * 7;
			} else if (trials < 13) {
				result = 13 - trials;
			} else {
				result = 0;
			}
		}
		
		endTime("QuestionActivity.getNumOfAwardCoins", startTime);
		return result;
	}

	private void init() {
		
		long startTime = startTime("QuestionActivity.init");
		long score = Stats.getStat(this);
		int coins = Stats.getCoins(this);
		
		// The header shows the brand's level with the saved score and coin totals, read fresh from
		// Stats each time the screen is built.
		initHeaderWithScorePanel("LEVEL " + brand.getLevel(), R.drawable.icon_question, score, coins, this);
		
		IV_image = (ImageView) findViewById(R.id.IV_image);
		// Logos are loaded by file name from a "logo/" folder through Resources.loadBitmap.
		IV_image.setImageBitmap(Resources.loadBitmap("logo/" + brand.getFileName()));
		
		BTN_hint = (ImageButton) findViewById(R.id.BTN_hint);
		BTN_resolve = (ImageButton) findViewById(R.id.BTN_resolve);
		BTN_resolve.setOnClickListener(this);
		BTN_hint.setOnClickListener(this);
		
		if (gameMode == GameMode.FREE_TEXT) {
			BTN_done = (Button) findViewById(R.id.BTN_done);
			TV_input = (EditText) findViewById(R.id.TV_input);
			BTN_done.setOnClickListener(this);
			// AllCaps uppercases typed text as it is entered. isCorrectAnswer ignores case anyway,
			// so this only affects what the player sees.
			TV_input.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
		} else if (gameMode == GameMode.LETTER) {
			brandLettersLayout = (TableLayout) findViewById(R.id.brand_letters_layout);
			randomLettersLayout = (TableLayout) findViewById(R.id.random_letters_layout);
			// initVars must run before initLetters, because the tile size, per-row count and row
			// break it sets are read when the two rows are built.
			initVars();
			initLetters();
		}
		endTime("QuestionActivity.init", startTime);
	}
	
	/**
	 * Sizes tiles so that the name fits the screen. For "Aston Martin" (12 chars, words of 5 and
	 * 6), divider stays 12. On a 1080-pixel screen that gives letterSize 90, lettersPerRow 12
	 * capped to 8, and nextRowIndex 5, from the last space in "Aston Mar".
	 */
	private void initVars() {
		long startTime = startTime("QuestionActivity.initVars");
		//first adjust divider which will determine the size of each letter
		if (brand.getFirstBrandName().contains(" ") || brand.getFirstBrandName().length() > 10) {
			String[] names = brand.getFirstBrandName().split(" ");
			for (String x : names) {
				// The divider is overwritten by each word longer than 10 characters, so the last
				// such word decides it. A 13-char word gives divider 15, so tiles are 72 pixels
				// wide on a 1080-pixel screen.
				if (x.length() > 10) {
					//big words exist in the name, which may take a line in the UI
					divider = x.length() + 2;
				}
			}
		}
		
		//second set letter size
		letterSize = ScreenUtils.getScreenWidth(this) / divider;
		// The cap keeps tiles at 150 pixels on wide screens where width / 12 would be larger.
		if (letterSize > 150) {
			letterSize = 150;
		}
		
		//lastly set letters per row based on letter size
		lettersPerRow = ScreenUtils.getScreenWidth(this) / letterSize;
		if (lettersPerRow > 8) {
			lettersPerRow = 8;
		}
		
		//determines the next row which means existence of empty spaces in brand name
		nextRowIndex = -1;
		// Names over 12 chars break at the last space in their first 13 chars, and names of 9 to
		// 12 chars at the last space in their first 9. A break becomes a new row in
		// showBrandLetters. Shorter names, or names with no space in range, keep -1 and use a
		// single row.
		if (brand.getFirstBrandName().length() > 12) {
			nextRowIndex = brand.getFirstBrandName().substring(0, 13).lastIndexOf(' ');
		} else if (brand.getFirstBrandName().length() > 8) {
			nextRowIndex = brand.getFirstBrandName().substring(0, 9).lastIndexOf(' ');
		}
		endTime("QuestionActivity.initVars", startTime);
	}

	/**
	 * Builds the pool and the starting answer row. The pool holds every non-space character of the
	 * name, padded with random letters up to 16. A name with more than 16 non-space characters
	 * gets no padding. After shuffling, each Letter's index is its pool position, which the undo
	 * in showBrandLetters uses to find the tile again.
	 */
	private void initLetters() {
		long startTime = startTime("QuestionActivity.initLetters");
		List<Letter> brandLetters = new ArrayList<Letter>();
		List<Letter> randomLetters = new ArrayList<Letter>();
		
		String brandName = brand.getFirstBrandName();
		char[] brandNameChars = brandName.toCharArray();
		
		for (char ch: brandNameChars) {
			if (ch != ' ') {
				Letter letter = QuestionUtils.getLetter(ch);
				randomLetters.add(letter);
			}
		}
		
		//fill random letter list with radom letters
		while (randomLetters.size() < 16) {
			Letter letter = QuestionUtils.getRandomLetter();
			randomLetters.add(letter);
		}
		
		//shuffle randomLetters list to distribute letters randomly
	    //now we need to set each letter to its new index
		QuestionUtils.shuffleAndSetIndex(randomLetters);
		
		//Now set brand name letters (not shuffled just the leters added from random letters)
		String hintSoFar = brand.getHintSoFar2();
		// Letters already revealed by hints are placed in the answer up front. For each one, the
		// first pool tile with that character is hidden. A revealed space takes a hidden space
		// letter, as a tap does, so the answer stays in step with the name.
		if (hintSoFar != null && hintSoFar.trim().length() > 0) {
			for (int i = 0; i < hintSoFar.length(); i++) {
				char ch = hintSoFar.charAt(i);
				if (ch == ' ') {
					Letter spaceLetter = new Letter();
					spaceLetter.setVisible(false);
					spaceLetter.setDrawableResourceId(0);
					spaceLetter.setCh(' ');
					brandLetters.add(spaceLetter);
					continue;
				}
				
				// The answer letter copies the pool tile's index, so tapping it later in the
				// answer row shows that same pool tile again.
				for (Letter letter: randomLetters) {
					if (ch == letter.getCh()) {
						letter.setVisible(false);
						Letter brandLetter  = new Letter();
						brandLetter.setVisible(true);
						brandLetter.setDrawableResourceId(letter.getDrawableResourceId());
						brandLetter.setIndex(letter.getIndex());
						brandLetter.setCh(letter.getCh());
						brandLetters.add(brandLetter);
						break;
					}
				}
			}
		}
		// Both row builders get the same two list objects. The touch listeners capture these
		// lists, so they hold the state of the round until the activity finishes.
		showBrandLetters(brandLetters, randomLetters);
		showRandomLetters(brandLetters, randomLetters);
		endTime("QuestionActivity.initLetters", startTime);
	}

	/**
	 * Clears the pool layout and rebuilds it in rows of lettersPerRow. With 16 tiles and 6 per row
	 * the rows hold 6, 6 and 4. Hidden tiles still get an empty ImageView, so the other tiles keep
	 * their places.
	 */
	private void showRandomLetters(final List<Letter> brandLetters, final List<Letter> randomLetters) {
		long startTime = startTime("QuestionActivity.showRandomLetters");
		randomLettersLayout.removeAllViews();
		TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
		// Margins scale with tile size. With letterSize 90 the top is 22 and the right is 15
		// pixels, by integer division.
		lp.setMargins(0, letterSize/4, letterSize/6, 0);
		lp.width =  letterSize;
		lp.height = letterSize;
		int i = 0;
		TableRow tableRow = null;
		for (final Letter letter: randomLetters) {
			if (i % lettersPerRow == 0) {
				tableRow = new TableRow(this);
				tableRow.setLayoutParams(lp);
				tableRow.setGravity(Gravity.CENTER_HORIZONTAL);
				randomLettersLayout.addView(tableRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
			}
			final ImageView letterImage = new ImageView(this);
			tableRow.addView(letterImage, lp);
			if (letter.isVisible()) {
				letterImage.setImageResource(letter.getDrawableResourceId());
				
				//click event for random images which move chars to brandLetters
				letterImage.setOnTouchListener(new View.OnTouchListener() {
			        @Override
			        public boolean onTouch(View v, MotionEvent event) {
			            switch (event.getAction()) {
			                case MotionEvent.ACTION_UP: {
			                	SoundHandler.getInstance().playSound(QuestionActivity.this, SoundHandler.SoundType.CLICK);
			                	//do not allow users to select letters greater than what is needed
			                	if (brandLetters.size() < brand.getFirstBrandName().length()) {
			                		//set space char letter
			                		if (brand.getFirstBrandName().charAt(brandLetters.size()) == ' ') {
			                			// When the next answer position is a space in the name, a
			                			// hidden space Letter goes in first, so that answer
			                			// positions stay aligned with name positions. With "Aston
			                			// Martin", the sixth tap adds the space at 5 and the
			                			// letter at 6.
			                			Letter spaceLetter = new Letter();
			                			spaceLetter.setVisible(false);
			                			spaceLetter.setDrawableResourceId(0);
			                			spaceLetter.setCh(' ');
			                			brandLetters.add(spaceLetter);
			                		}
			                		
			                		Letter toLogoNameLetter  = new Letter();
			                		toLogoNameLetter.setVisible(true);
			                		toLogoNameLetter.setDrawableResourceId(letter.getDrawableResourceId());
			                		toLogoNameLetter.setIndex(letter.getIndex());
			                		toLogoNameLetter.setCh(letter.getCh());
									brandLetters.add(toLogoNameLetter);
									// The pool tile is cleared in place and only the answer row is
									// rebuilt. The pool is rebuilt only on an undo.
									letterImage.setImageDrawable(null);
									letter.setVisible(false);
									
									showBrandLetters(brandLetters, randomLetters);
									
									//if all chars are inserted, do checking for corectness
									if (brandLetters.size() == brand.getFirstBrandName().length()) {
										String answer = "";
										for (Letter placedLetter: brandLetters) {
											answer += placedLetter.getCh();
										}
										
										// Uppercasing with Locale.US keeps the result independent
										// of the device language, for example the Turkish dotted
										// and dotless I.
										checkCorrectness(answer.toUpperCase(Locale.US));
									}
									// The emptied tile loses its listener so it cannot be placed
									// twice. A fresh listener comes only when showRandomLetters
									// rebuilds the pool after an undo. After a wrong full answer,
									// further taps only play the click until a placed letter is
									// tapped back.
									letterImage.setOnTouchListener(null);
			                	}
			                	v.performClick();
			                }break;
			            }
			            return true;
			        }
			    });
			}
			i++;
		}
		endTime("QuestionActivity.showRandomLetters", startTime);
	}

	/**
	 * Rebuilds the answer row: first an image for each placed Letter, then empty places up to the
	 * name's length. A new TableRow starts at nextRowIndex in either part, so the break lands at
	 * the same name position however many letters are placed.
	 */
	private void showBrandLetters(final List<Letter> brandLetters, final List<Letter> randomLetters) {
		long startTime = startTime("QuestionActivity.showBrandLetters");
		brandLettersLayout.removeAllViews();
		TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, letterSize/4, letterSize/8, 0);
		lp.width =  letterSize;
		lp.height = letterSize;
		
		TableRow brandLettersTableRow = new TableRow(this);
		brandLettersTableRow.setLayoutParams(lp);
		brandLettersLayout.addView(brandLettersTableRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
		brandLettersTableRow.setGravity(Gravity.CENTER_HORIZONTAL);
		
		int j = 0;
		for (final Letter letter : brandLetters) {
			
			if (nextRowIndex == j) {
				brandLettersTableRow = new TableRow(this);
				brandLettersTableRow.setLayoutParams(lp);
				brandLettersTableRow.setGravity(Gravity.CENTER_HORIZONTAL);
				brandLettersLayout.addView(brandLettersTableRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
			}
			
			ImageView image = new ImageView(this);
			brandLettersTableRow.addView(image, lp);
			// Space letters carry drawable id 0, so their cell stays blank.
			image.setImageResource(letter.getDrawableResourceId());
			
			//touch event for brand images which move chars back to randomLetters
			image.setOnTouchListener(new View.OnTouchListener() {
		        @Override
		        public boolean onTouch(View v, MotionEvent event) {
		            switch (event.getAction()) {
		                case MotionEvent.ACTION_UP: {
		                	// Finds where the tapped letter sits in the answer. A negative result
		                	// means it is no longer there, and the tap is ignored apart from
		                	// performClick.
		                	int indexOfLetter = brandLetters.indexOf(letter);
		                	if (indexOfLetter >= 0) {
		                		//shift back letters from brandLetters into randomLetters
		                		for (int i = indexOfLetter; i < brandLetters.size(); i++) {
		                			// Tapping a placed letter returns it and every letter after it
		                			// to the pool. This keeps the answer a contiguous prefix. A
		                			// space letter came from no pool tile, so it returns none.
		                			if (brandLetters.get(i).getCh() == ' ') {
		                				continue;
		                			}
		                			// The stored index is the tile's pool position from
		                			// shuffleAndSetIndex, so the pool Letter can be found without
		                			// searching.
		                			Letter questionLetter = randomLetters.get(brandLetters.get(i).getIndex());
		                			questionLetter.setVisible(true);
		                		}
		                		
		                		//remove clicked and following letters from brandLetters to show blank spaces
		                		for (int i = brandLetters.size() - 1; i >= indexOfLetter; i--) {
		                			brandLetters.remove(i);
		                		}
		                		
		                		showBrandLetters(brandLetters, randomLetters);
		                		// The pool is rebuilt as well, because showRandomLetters is what
		                		// attaches listeners to tiles that became visible again.
		                		showRandomLetters(brandLetters, randomLetters);
		                		
		                		SoundHandler.getInstance().playSound(QuestionActivity.this, SoundHandler.SoundType.CLICK);
		                	}
		                	
		                	v.performClick();
		                }
		                break;
		            }
		            return true;
		        }
		    });
			
			j++;
		}
		
		// Fills the unplaced positions, which run from the number of placed letters up to the
		// name's length.
		for (; j < brand.getFirstBrandName().length(); j++) {
			ImageView image = new ImageView(this);
			if (j == nextRowIndex) {
				//the space at the row break starts a new row instead of a question mark
				brandLettersTableRow = new TableRow(this);
				brandLettersTableRow.setLayoutParams(lp);
				brandLettersTableRow.setGravity(Gravity.CENTER_HORIZONTAL);
				brandLettersLayout.addView(brandLettersTableRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
			} else if (brand.getFirstBrandName().charAt(j) != ' ') {
				//spaces get no question mark
				image.setBackgroundResource(R.drawable.question_mark);
			}
			brandLettersTableRow.addView(image, lp);
		}
		
		endTime("QuestionActivity.showBrandLetters", startTime);
	}
	
	/**
	 * NFD splits an accented letter into its base letter and a combining mark. The regex then
	 * drops every non-ASCII character, so "CITROËN" becomes "CITROEN". Letters that have no ASCII
	 * base are removed completely.
	 */
	public String removeDiacriticalMarks(String string) {
		long startTime = startTime("QuestionActivity.removeDiacriticalMarks");
		String result = Normalizer.normalize(string, Normalizer.Form.NFD)
				.replaceAll("[^\\p{ASCII}]", "");
		endTime("QuestionActivity.removeDiacriticalMarks", startTime);
		return result;
	}
	
	private AlertDialog resolveDialog() {
		long startTime = startTime("QuestionActivity.resolveDialog");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The 500 in the message is the same amount deducted on Yes and required by the coin check
		// in onClick.
		String message = String.format(getString(R.string.resolve_message_body), Integer.valueOf(500));
		builder.setTitle(R.string.are_you_sure)
		.setMessage(message)
		.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Elapsed time is measured from the QUESTION_START_TIME stored in onCreate, in
				// milliseconds, and cast to int when stored.
				long end = System.currentTimeMillis();
				long start = PreferencesHelper.getLongPreferences(QuestionActivity.this, "QUESTION_START_TIME");
				Long elapsedTime = end - start;
				if (gameMode == GameMode.FREE_TEXT) {
					brand.incrementTrials1();
					// Storing the whole name as the hint also hides the hint button for this brand
					// and mode from then on.
					brand.setHintSoFar(brand.getFirstBrandName());
					brand.setAnswered(1);
					if (elapsedTime < brand.getBestTime()) {
						brand.setBestTime(elapsedTime.intValue());
					}
				} else if (gameMode == GameMode.LETTER) {
					brand.incrementTrials2();
					brand.setHintSoFar2(brand.getFirstBrandName());
					brand.setAnswered2(1);
					if (elapsedTime < brand.getBestTime2()) {
						brand.setBestTime2(elapsedTime.intValue());
					}
				}
				
				// The 500 coins are taken only on Yes. onClick has already checked the balance
				// before showing the dialog.
				Stats.addRemoveCoins(QuestionActivity.this, -500);
				database.saveOrUpdateBrand(brand);
				
				// The level count is read after the save, so this brand counts. Only the resolve
				// that makes the count exactly 10 calls unlockedNextLevel.
				int numOfCorrects = 0;
				if (gameMode == GameMode.FREE_TEXT) {
					numOfCorrects = database.getNumberOfCorrectlyAnsweredInMode1(brand.getLevel());
				} else if (gameMode == GameMode.LETTER) {
					numOfCorrects = database.getNumberOfCorrectlyAnsweredInMode2(brand.getLevel());
				}
				
				if (numOfCorrects == 10 && !SplashScreenActivity.isAllLevelsUnlocked) {
					unlockedNextLevel();
				}
				Intent intent = new Intent();
				intent.putExtra("BRAND", brand);
				// A resolve reports 0 coins to the caller, while checkCorrectness reports what it
				// awarded.
				intent.putExtra("COINS", 0);
				intent.putExtra("GAME_MODE", gameMode);
				setResult(RESULT_FIRST_USER, intent);
				finish();
				
			}

		})
		.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		
		AlertDialog alertDialog = builder.create();
		endTime("QuestionActivity.AlertDialog.resolveDialog", startTime);
		return alertDialog;
	}
	
	@Override
	public void onBackPressed() {
		long startTime = startTime("QuestionActivity.onBackPressed");
		Analytics.getInstance(this).trackEvent(getClass().getSimpleName(), "BUTTON_CLICK", "BACK");
		// super.onBackPressed finishes without setResult, so the caller gets the default result
		// and no BRAND extra.
		super.onBackPressed();
		endTime("QuestionActivity.onBackPressed", startTime);
	}

	@Override
	public void onResume() {
		long startTime = startTime("QuestionActivity.onResume");
		super.onResume();
		
		//ads
		initBannerAd();
		if (bannerAdView != null) {
			bannerAdView.resume();
		}
		
		endTime("QuestionActivity.onResume", startTime);
	}
	
	@Override
	public void onClick(View view) {
		long startTime = startTime("QuestionActivity.onClick");
		// The base class handles the click first. This method handles only the hint, done, resolve
		// and back ids.
		super.onClick(view);
		
		if (view.getId() == R.id.BTN_hint) {
			SoundHandler.getInstance().playSound(context, SoundHandler.SoundType.CLICK);
			Analytics.getInstance(this).trackEvent(getClass().getSimpleName(), "SHOW_HINT_MODAL", brand.getFirstBrandName());
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The dialog layout is inflated with a null parent, which is what the InflateParams
			// suppression on the class covers.
			View v = inflater.inflate(R.layout.new_hints_dialog, null);
            new HintsDialog(this, v, brand).show(); 
		} else if (view.getId() == R.id.BTN_done) {
			// Typed text is trimmed and has its accents stripped before checking, so "citroën "
			// still matches "Citroen". Inner spacing must still match a name exactly.
			String input = removeDiacriticalMarks(TV_input.getText().toString().trim());
			checkCorrectness(input);
		} else if (view.getId() == R.id.BTN_resolve) {
			SoundHandler.getInstance().playSound(context, SoundHandler.SoundType.CLICK);
			Analytics.getInstance(this).trackEvent(getClass().getSimpleName(), "BTN_RESOLVE", brand.getFirstBrandName());
			// The coin check happens before the dialog opens. The achievement is unlocked as soon
			// as the dialog is shown, whichever button is then chosen; the level check runs once
			// Yes has saved the resolve.
			if (Stats.getCoins(this) >= 500) {
				resolveDialog().show();
				unlockAchievement(this, R.string.achievement_help_needed);
			} else {
				Toast.makeText(this, R.string.no_resolve, Toast.LENGTH_SHORT).show();
			}			
		} else if (view.getId() == R.id.BTN_back) {
			SoundHandler.getInstance().playSound(context, SoundHandler.SoundType.CLICK);
			Analytics.getInstance(this).trackEvent(getClass().getSimpleName(), "BTN_BACK", "BACK");
			// Like the system back key, this finishes without setting a result.
			finish();
		}
		
		endTime("QuestionActivity.onClick", startTime);
	}
	
	/**
	 * Returns true if the input matches any name in the brand's name array, ignoring case. A null
	 * input matches nothing. Because an empty name array matches nothing, every answer would then
	 * be wrong.
	 */
	private boolean isCorrectAnswer(String input) {
		long startTime = startTime("QuestionActivity.isCorrectAnswer");
		boolean result = false;
		for (String name: brand.getBrandNameArray()) {
			if (input != null && input.length() == name.length() && input.equalsIgnoreCase(name)) {
				result = true;
				break;
			}
		}
		endTime("QuestionActivity.isCorrectAnswer", startTime);
		return result;
	}
	
	/**
	 * For a correct answer, the steps run in this order. Trials are incremented first, so the coin
	 * award counts this attempt. A stored best time of 0 counts as unset. The brand is saved
	 * before the achievement queries so totals include it. The interstitial shows after finish
	 * when the level count is a positive multiple of 15, for example 15 or 30.
	 */
	private void checkCorrectness(String input) {
		long startTime = startTime("QuestionActivity.checkCorrectness");
		
		if (isCorrectAnswer(input)) {
			Analytics.getInstance(this).trackEvent(getClass().getSimpleName(), "BTN_CHECK_CORRECT", brand.getFirstBrandName());
			
			long end = System.currentTimeMillis();
			long start = PreferencesHelper.getLongPreferences(this, "QUESTION_START_TIME");
			Long elapsedTime = end - start;
			if (gameMode == GameMode.FREE_TEXT) {
				brand.incrementTrials1();
				brand.setAnswered(1);
				// The first correct answer always sets the best time, because a stored 0 counts as
				// no time yet.
				if (elapsedTime < brand.getBestTime() || brand.getBestTime() == 0) {
					brand.setBestTime(elapsedTime.intValue());
				}
				
			} else if (gameMode == GameMode.LETTER) {
				brand.incrementTrials2();
				brand.setAnswered2(1);
				if (elapsedTime < brand.getBestTime2() || brand.getBestTime2() == 0) {
					brand.setBestTime2(elapsedTime.intValue());
				}
			}
			database.saveOrUpdateBrand(brand);
			
			SoundHandler.getInstance().playSound(context, SoundHandler.SoundType.SUCCESS);
			
			int numOfCorrectsInLevel = unlockAchievements();
			
			//increment correct in a row variable in preference
			Integer sequentialCorrect = PreferencesHelper.getIntegerPreferences(this, "SEQUENTIAL_CORRECT", 0);
			PreferencesHelper.setIntegerPreferences(this, "SEQUENTIAL_CORRECT", sequentialCorrect + 1);
			
			unlockCorrectInARowAchievements(sequentialCorrect + 1);
			
			// Computed after incrementTrials above, so a first-try answer has trials 1 and earns
			// 50.
			int awardCoins = getNumOfAwardCoins(brand, gameMode);
			Stats.addRemoveCoins(this, awardCoins);
			
			Intent intent = new Intent();
			intent.putExtra("BRAND", brand);
			intent.putExtra("COINS", awardCoins);
			intent.putExtra("GAME_MODE", gameMode);
			setResult(RESULT_FIRST_USER, intent);
			finish();
			
			if (numOfCorrectsInLevel % 15 == 0 && numOfCorrectsInLevel != 0) {
				interstitialAd.show();
			}
		} else {
			SoundHandler.getInstance().playSound(context, SoundHandler.SoundType.WRONG);
			vibrate();
			Analytics.getInstance(this).trackEvent(getClass().getSimpleName(), "BTN_CHECK_WRONG", "["+brand.getFirstBrandName() + "] " + input);
			animate(R.anim.left_to_right, IV_image);
			Toast.makeText(this, R.string.try_again, Toast.LENGTH_SHORT).show();
			
			// A blank input costs no trial and keeps the streak. Only typed answers can be blank,
			// because letter mode checks only a full-length answer.
			if (input != null && input.trim().length() > 0) {
				if (gameMode == GameMode.FREE_TEXT) {
					brand.incrementTrials1();
				} else if (gameMode == GameMode.LETTER) {
					brand.incrementTrials2();
				}
				database.saveOrUpdateBrand(brand);
				
				//reset correct numbers in a row
				PreferencesHelper.setIntegerPreferences(this, "SEQUENTIAL_CORRECT", 0);
			}
			
		}
		endTime("QuestionActivity.checkCorrectness", startTime);
	}

	/**
	 * The next-level toast and its achievement are given only when the brand's level differs from
	 * numberOfLevels. With 5 levels, level 4 also earns the all-levels achievement, while level 5
	 * gets neither.
	 */
	private void unlockedNextLevel() {
		
		int numberOfLevels = database.getNumberOfLevels();
		if (brand.getLevel() == numberOfLevels - 1) {
			unlockAchievement(this, R.string.achievement_unlocked_all_levels);
		}
		
		if (numberOfLevels != brand.getLevel()) {
			Util.toastMessage(this, R.string.next_level_unlocked);	
			unlockAchievement(this, R.string.achievement_unlocked_a_level);
		}
	}
	
	/**
	 * Totals from both modes feed the tiered achievement helpers. The trial total counts every
	 * attempt, correct ones included. It returns the current mode's correct count for this brand's
	 * level, which checkCorrectness uses to decide on the interstitial.
	 */
	private int unlockAchievements() {
		long startTime = startTime("QuestionActivity.unlockAchievements");
		int numberOfCorrectlyAnsweredInMode1 = database.getNumberOfCorrectlyAnsweredInMode1();
		int numberOfCorrectlyAnsweredInMode2 = database.getNumberOfCorrectlyAnsweredInMode2();
		
		//unlock achievement for correct answers in modes
		unlockCorrectAnswerAchievements(numberOfCorrectlyAnsweredInMode1 + numberOfCorrectlyAnsweredInMode2);
		
		//unclock achievement of perfect answers
		int correctlyPerfectAnswered1 = database.getCorrectlyPerfectAnswered1();
		int correctlyPerfectAnswered2 = database.getCorrectlyPerfectAnswered2();
		unlockPerfectAnswerAchievements(correctlyPerfectAnswered1 + correctlyPerfectAnswered2);
		
		//unlock wrong answer achievements
		int totalNumberOfTrialsMode1 = database.getTotalNumberOfTrialsMode1();
		int totalNumberOfTrialsMode2 = database.getTotalNumberOfTrialsMode2();
		unlockWrongAnswerAchievements(totalNumberOfTrialsMode1 + totalNumberOfTrialsMode2);
		
		// Each mode earns its hero and cleared-all achievements only when its correct count equals
		// the total brand count read from SplashScreenActivity.
		if (numberOfCorrectlyAnsweredInMode1 == SplashScreenActivity.numOfTotalBrands) {
			unlockAchievement(this, R.string.achievement_free_mode_hero);
			unlockAchievement(this, R.string.achievement_cleared_out_all_levels);
		}
		
		if (numberOfCorrectlyAnsweredInMode2 == SplashScreenActivity.numOfTotalBrands) {
			unlockAchievement(this, R.string.achievement_letter_mode_hero);
			unlockAchievement(this, R.string.achievement_cleared_out_all_levels);
		}
		
		if (numberOfCorrectlyAnsweredInMode1 == SplashScreenActivity.numOfTotalBrands  && numberOfCorrectlyAnsweredInMode2 == SplashScreenActivity.numOfTotalBrands) {
			unlockAchievement(this, R.string.achievement_master_of_all);
		}
		
		int numOfCorrectsInLevel = 0;
		if (gameMode == GameMode.FREE_TEXT) {
			numOfCorrectsInLevel = database.getNumberOfCorrectlyAnsweredInMode1(brand.getLevel());
		} else if (gameMode == GameMode.LETTER) {
			numOfCorrectsInLevel = database.getNumberOfCorrectlyAnsweredInMode2(brand.getLevel());
		}
		
		// Only the answer that brings the level count to exactly 10 triggers the unlock, unless
		// every level is already unlocked.
		if (numOfCorrectsInLevel == 10 && !SplashScreenActivity.isAllLevelsUnlocked) {						
			unlockedNextLevel();
		}
		
		int numberOfBrandsInLevel = database.getNumberOfBrandsInLevel(brand.getLevel());
		// Clearing a level means every brand in it is answered in the current mode.
		if (numberOfBrandsInLevel == numOfCorrectsInLevel) {
			unlockAchievement(this, R.string.achievement_cleared_out_a_level);
		}
		
		endTime("QuestionActivity.unlockAchievements", startTime);
		
		return numOfCorrectsInLevel;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		long startTime = startTime("QuestionActivity.onItemClick");
		// An item click only closes the soft keyboard.
		closeSoftwareKeyboard();
		endTime("QuestionActivity.onItemClick", startTime);
	}

	/**
	 * Dialog that sells the next character of the brand's first name for 50 coins. It reads and
	 * writes the hint string of the current mode on the BrandEntity passed in, saves it, and
	 * refreshes the header coin count.
	 */
	private class HintsDialog extends Dialog implements android.view.View.OnClickListener {
		private TextView TV_hint;
		private BrandEntity brandEntity;
		private Button BTN_getHint;
		
		public HintsDialog(Context context, View view, BrandEntity brandEntity) {
			super(context);
			long startTime = startTime("QuestionActivity.HintsDialog");
			this.brandEntity = brandEntity;
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			// The dialog takes four fifths of the screen width: 1080 minus 216 gives 864 pixels.
			getWindow().setLayout(SplashScreenActivity.screenWidth - (SplashScreenActivity.screenWidth/5), WindowManager.LayoutParams.WRAP_CONTENT);
			getWindow().setGravity(Gravity.CENTER);
			setContentView(view);
			setCanceledOnTouchOutside(true);
			
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.dimAmount = 0.6f;
			getWindow().setAttributes(lp);
			// A transparent window background leaves only the inflated layout's own background
			// visible over the 0.6 dim.
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			
			TV_hint = (TextView) view.findViewById(R.id.TV_hint);
			ImageButton BTN_close = (ImageButton) view.findViewById(R.id.IV_closeView);
			BTN_close.setOnClickListener(this);
			
			BTN_getHint = (Button) view.findViewById(R.id.BTN_getHint);
			BTN_getHint.setOnClickListener(this);
			
			String hintSoFar = null;
			if (gameMode == GameMode.FREE_TEXT) {
				hintSoFar = brandEntity.getHintSoFar();
			} else if (gameMode == GameMode.LETTER) {
				hintSoFar = brandEntity.getHintSoFar2();
			}
			
			TV_hint.setText(padString(hintSoFar, brandEntity.getFirstBrandName().length()));
			
			//user has already shown the full brand name. So this button will be hidden!
			if (brandEntity.getFirstBrandName().equalsIgnoreCase(hintSoFar)) {
				BTN_getHint.setVisibility(View.INVISIBLE);
			}
			endTime("QuestionActivity.HintsDialog", startTime);
		}
		
		/**
		 * Pads the hint with '*' up to count, so "AS" with 5 becomes "AS***". A null or empty hint
		 * stays empty and shows no stars. A hint already at or past count gets no padding.
		 */
		private String padString(String txt, int count) {
			long startTime = startTime("QuestionActivity.HintsDialog.padString");
			String text = txt != null ? txt : "";
			
			if (text.length() > 0) {
				int numOfHiddenChars = count - text.length();
				for (int i = 0; i < numOfHiddenChars; i++) {
					text += "*";
				}
			}
			endTime("QuestionActivity.HintsDialog.padString", startTime);
			return text;
		}

		@Override
		public void onClick(View view) {
			long startTime = startTime("QuestionActivity.HintsDialog.onClick");
			if (view.getId() == R.id.IV_closeView) {
				cancel();
			}  else if (view.getId() == R.id.BTN_getHint) {
				SoundHandler.getInstance().playSound(context, SoundHandler.SoundType.CLICK);
				int coins = Stats.getCoins(QuestionActivity.this);
				// Trying to buy without enough coins unlocks the coin achievement as well as
				// showing the toast.
				if (coins < 50) {
					unlockAchievement(QuestionActivity.this, R.string.achievement_coin_monster);
				}
				
				if (coins < 50) {
					SoundHandler.getInstance().playSound(context, SoundHandler.SoundType.WRONG);
					Toast.makeText(QuestionActivity.this, R.string.not_enough_coins, Toast.LENGTH_SHORT).show();
				} else {
					// Coins are deducted before the new character is worked out.
					Stats.addRemoveCoins(QuestionActivity.this, -50);
					String hintSoFar = null;
					if (gameMode == GameMode.FREE_TEXT) {
						hintSoFar = brandEntity.getHintSoFar();
					} else if (gameMode == GameMode.LETTER) {
						hintSoFar = brandEntity.getHintSoFar2();
					}
					
					// A stored hint that is not a case-sensitive prefix of the name is dropped,
					// and the reveal starts over from the first character.
					if (hintSoFar == null || !brandEntity.getFirstBrandName().startsWith(hintSoFar)) {
						hintSoFar = "";
					}
					
					int hintSoFarLength = hintSoFar.length();
					char ch;
					if (hintSoFarLength >= 1)  {
						ch = brandEntity.getFirstBrandName().charAt(hintSoFarLength);
						
						//consider spaces, if it was space skip it and add the next char in the name
						if (ch == ' ' && brandEntity.getFirstBrandName().length() > hintSoFarLength + 1) {
							hintSoFar += " ";
							ch = brandEntity.getFirstBrandName().charAt(hintSoFarLength + 1);
						}
					}
					else {
						ch = brandEntity.getFirstBrandName().charAt(0);
					}
					hintSoFar += ch;
					
					if (gameMode == GameMode.FREE_TEXT) {
						brandEntity.setHintSoFar(hintSoFar);
					} else if (gameMode == GameMode.LETTER) {
						brandEntity.setHintSoFar2(hintSoFar);
					}
					
					// The hint is saved right away. In letter mode, initLetters reads it only when
					// the rows are first built.
					database.saveOrUpdateBrand(brandEntity);

					TV_hint.setText(padString(hintSoFar, brandEntity.getFirstBrandName().length()));
					
					//user has already shown the full brand name. So this button will be hidden!
					if (hintSoFar.equalsIgnoreCase(brandEntity.getFirstBrandName())) {
						BTN_getHint.setVisibility(View.INVISIBLE);
					}
					
					//update header coins
					updateHeaderData(Stats.getCoins(context));
					
					Analytics.getInstance(QuestionActivity.this).trackEvent(QuestionActivity.this.getClass().getSimpleName(), "GET_HINT", gameMode + "_" + hintSoFar);
				}			
			}
			endTime("QuestionActivity.HintsDialog.onClick", startTime);
		}

		@Override
		protected void onStop() {
			super.onStop();
			// Each time the dialog stops, the base class's coin countdown timer is cancelled and
			// then started again.
			cancelCountdownTimerForCoins();
			startCountDownTimerForCoins();
		}
	}
}
