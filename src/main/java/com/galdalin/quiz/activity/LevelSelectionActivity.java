/*
 * Lists every level for one game mode with its progress and a play button. A level unlocks once at
 * least 10 brands of the previous level are answered, or when
 * SplashScreenActivity.isAllLevelsUnlocked is set. getLevelData builds Level rows from database
 * counts, ButtonAdapter renders them from the levelList field, and onResume rebuilds that list so
 * results from LevelActivity show on return. Playable rows start LevelActivity with the level
 * number and mode, while locked rows shake, vibrate and show a toast. The LEVELS_UNLCOKED_
 * preference, written as playable rows render, sets where the list scrolls when the screen opens.
 */
package com.galdalin.quiz.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galdalin.quiz.base.NewBaseActivity;
import com.galdalin.quiz.carlogo.R;
import com.galdalin.quiz.data.GameMode;
import com.galdalin.quiz.data.Level;
import com.galdalin.quiz.util.Analytics;
import com.galdalin.quiz.util.PreferencesHelper;
import com.galdalin.quiz.util.SoundHandler;
import com.galdalin.quiz.util.Stats;

import java.util.ArrayList;
import java.util.List;

public class LevelSelectionActivity extends NewBaseActivity implements
		View.OnClickListener
{
	private ButtonAdapter adapter;
	private Context context;
	private List<Level> levelList;
	/**
	 * Chooses which database count of correct answers is used; any mode other than FREE_TEXT or
	 * LETTER counts 0 correct.
	 */
	private GameMode gameMode;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// A GAME_MODE extra is required. It is passed on to the statistics and level screens.
		gameMode = (GameMode) getIntent().getExtras().get("GAME_MODE");

		setContentView(R.layout.new_select_level);
		context = this;

		levelList = getLevelData();

		init();
	}

	private void init()
	{

		long score = Stats.getStat(this);
		int coins = Stats.getCoins(this);
		initHeaderWithScorePanel(R.string.head_select_level,
				R.drawable.icon_question, score, coins, this);

		adapter = new ButtonAdapter(this);
		Button statsBtn = (Button) findViewById(R.id.BTN_stats);
		statsBtn.setOnClickListener(this);

		ListView lvButtons = (ListView) findViewById(R.id.LV_levelButtons);
		lvButtons.setAdapter(adapter);
		// init scroll
		int preselected_item = PreferencesHelper.getIntegerPreferences(
				LevelSelectionActivity.this,
				"LEVELS_UNLCOKED_" + gameMode, 1);
		// The stored value is a level number, so one is subtracted to get the list index. With
		// nothing stored, the default 1 selects index 0.
		lvButtons.setSelection(preselected_item - 1);
	}

	@Override
	public void onClick(View v)
	{
		SoundHandler.getInstance().playSound(context, SoundHandler.SoundType.CLICK);

		if (v.getId() == R.id.BTN_back)
		{
			Analytics.getInstance(this).trackEvent(getClass().getSimpleName(),
					"BUTTON_CLICK", "BACK");
			finish();
		}

		else if (v.getId() == R.id.BTN_stats)
		{
			Analytics.getInstance(this).trackEvent(getClass().getSimpleName(),
					"BUTTON_CLICK", "STATS");
			Intent mIntent = new Intent(this, StatisticsActivity.class);
			mIntent.putExtra("GAME_MODE", gameMode);
			startActivity(mIntent);
		}

		else if (v.getId() == R.id.IV_headerb_button)
		{
			Analytics.getInstance(this).trackEvent(getClass().getSimpleName(),
					"BUTTON_CLICK", "GET_COINS");
			startActivity(new Intent(this, StoreActivity.class));
		}

	}

	@Override
	protected void onResume()
	{
		super.onResume();

		long score = Stats.getStat(this);
		int coins = Stats.getCoins(this);
		updateHeaderData(score, coins);

		// A new list is assigned because the adapter reads this field. notifyDataSetChanged then
		// redraws the rows with fresh counts and lock states.
		levelList = getLevelData();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Builds one Level per level number from 1 to the database's level count, so list index is
	 * always level - 1; zero levels yields an empty list. Points are correct answers times the
	 * level number, for example 7 correct in level 3 gives 21.
	 */
	private List<Level> getLevelData()
	{

		List<Level> levels = new ArrayList<Level>();
		int levelsCount = database.getNumberOfLevels();
		for (int level = 1; level <= levelsCount; level++)
		{
			Level levelData = new Level();

			levelData.setLevel(level); // level number

			// Number of correct brands
			int numberOfCorrectBrands = 0;
			if (GameMode.FREE_TEXT == gameMode)
				numberOfCorrectBrands = database
						.getNumberOfCorrectlyAnsweredInMode1(level);
			else if (GameMode.LETTER == gameMode)
				numberOfCorrectBrands = database
						.getNumberOfCorrectlyAnsweredInMode2(level);

			int numberBrands = database.getNumberOfBrandsInLevel(level);

			// level score num (number of correct answers in level)
			levelData.setNumberOfAnswered(numberOfCorrectBrands);
			levelData.setNumberOfQuestions(numberBrands); // num of brands
															// in
															// level
			levelData.setPoints(numberOfCorrectBrands * level);
			levels.add(levelData);
		}
		return levels;
	}

	/**
	 * Row adapter over levelList. Because the row index equals level - 1, position - 1 reads the
	 * previous level's row.
	 */
	private class ButtonAdapter extends BaseAdapter
	{

		private LayoutInflater inflater;
		private Context context;

		public ButtonAdapter(Context context)
		{
			this.context = context;
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount()
		{
			return levelList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return levelList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position + 1; // first level is 1
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = convertView;

			// Rows are inflated only when none is recycled. The holder in the tag caches the six
			// child views for reuse.
			if (view == null)
			{
				view = inflater.inflate(R.layout.new_level_button, parent, false);

				ViewHolder holder = new ViewHolder();
				holder.levelTitle = (TextView) view
						.findViewById(R.id.TV_level_title);
				holder.levelScoreNum = (TextView) view
						.findViewById(R.id.TV_level_score_num);
				holder.levelLogosNum = (TextView) view
						.findViewById(R.id.TV_level_logos_num);
				holder.levelButtonLayout = (LinearLayout) view
						.findViewById(R.id.LL_level_button);
				holder.logosProgressBar = (ProgressBar) view
						.findViewById(R.id.PG_logos);
				holder.playButton = (Button) view
						.findViewById(R.id.BTN_play_level);

				view.setTag(holder);
			}

			final ViewHolder holder = (ViewHolder) view.getTag();

			final Level currentLevel = levelList.get(position);
			final String levelStr = context.getString(R.string.level,
					currentLevel.getLevel());

			// For every level after the first, a previous level with fewer than 10 answers marks
			// the row locked. Both the play button and the whole row then get listeners that shake
			// the row, vibrate and explain the rule. The toast names position, which equals the
			// previous level's number: for level 3 at position 2 it names level 2.
			if (currentLevel.getLevel() > 1)
			{
				Level previous_level = levelList.get(position - 1);

				if (previous_level.getNumberOfAnswered() < 10)
				{

					holder.playButton.setOnClickListener(new View.OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
							Analytics
									.getInstance(LevelSelectionActivity.this)
									.trackEvent(
											LevelSelectionActivity.this
													.getClass()
													.getSimpleName(),
											"BUTTON_CLICK",
											"BUTTON_LEVEL_LOCKED");
							SoundHandler.getInstance().playSound(context,
									SoundHandler.SoundType.WRONG);

							Animation shake = AnimationUtils.loadAnimation(
									context, R.anim.left_to_right);
							holder.levelButtonLayout.startAnimation(shake);
							vibrate();

							Toast.makeText(
									context,
									"You need to answer 10 brands from level "
											+ position
											+ " to unlock this level",
									Toast.LENGTH_SHORT).show();

						}
					});

					view.setOnClickListener(new View.OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
							Analytics
									.getInstance(LevelSelectionActivity.this)
									.trackEvent(
											LevelSelectionActivity.this
													.getClass()
													.getSimpleName(),
											"BUTTON_CLICK",
											"BUTTON_LEVEL_LOCKED");
							SoundHandler.getInstance().playSound(context,
									SoundHandler.SoundType.WRONG);

							Animation shake = AnimationUtils.loadAnimation(
									context, R.anim.left_to_right);
							holder.levelButtonLayout.startAnimation(shake);
							vibrate();

							Toast.makeText(
									context,
									"You need to answer  10 brands from level "
											+ position + " to unlock this level",
									Toast.LENGTH_SHORT).show();

						}
					});

					// Locked rows show the lock icon with no text on the play button.
					holder.logosProgressBar.setProgress(0);
					holder.playButton
							.setBackgroundResource(R.drawable.icon_lock);
					holder.playButton.setText("");

					holder.levelScoreNum.setText("0");
					holder.levelLogosNum.setText("0/"
							+ currentLevel.getNumberOfQuestions());
				}
			}
			else
			{
				// Handle special case when its level 1
				view.setOnClickListener(null);

			}

			// Title, score, count and progress are set for every row. The score is level times
			// answered, so level 2 with 12 answered shows 24, and the progress bar's maximum is
			// the level's brand count.
			holder.levelTitle.setText(levelStr);
			holder.levelScoreNum.setText(currentLevel.getLevel()
					* currentLevel.getNumberOfAnswered() + "");
			holder.levelLogosNum.setText(currentLevel.getNumberOfAnswered()
					+ "/" + currentLevel.getNumberOfQuestions());

			holder.logosProgressBar.setMax(currentLevel.getNumberOfQuestions());
			holder.logosProgressBar.setProgress(currentLevel
					.getNumberOfAnswered());

			// Order matters here: the unlock flag and level-1 tests come first, so the lookup at
			// position - 1 only runs for levels after the first and never reads index -1.
			if (SplashScreenActivity.isAllLevelsUnlocked
					|| currentLevel.getLevel() == 1
					|| levelList.get(position - 1).getNumberOfAnswered() >= 10)
			{
				// This listener replaces any locked listener left on a reused button. It sends
				// LEVEL_ID and GAME_MODE, both of which LevelActivity requires.
				holder.playButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Analytics.getInstance(LevelSelectionActivity.this)
								.trackEvent(LevelSelectionActivity.this.getClass().getSimpleName(),
										"BUTTON_CLICK",
										"PLAY_LEVEL_" + currentLevel.getLevel());
						Intent intent = new Intent(LevelSelectionActivity.this,
								LevelActivity.class);
						intent.putExtra("LEVEL_ID", currentLevel.getLevel());
						intent.putExtra("GAME_MODE", gameMode);
						startActivity(intent);
					}
				});
				holder.playButton.setText(R.string.play_level);
				holder.playButton.setBackgroundResource(R.drawable.button_xml);
				// A playable row drops the locked row's listener that a reused view or the locked
				// branch above may have left on it.
				view.setOnClickListener(null);
				
				// Written each time a playable row is drawn, so the stored value is the level of
				// the most recently drawn playable row for this mode, and init reads it back to
				// scroll. String.valueOf builds the same key as the plain concatenation in init.
				PreferencesHelper.setIntegerPreferences(
						LevelSelectionActivity.this,
						"LEVELS_UNLCOKED_" + String.valueOf(gameMode),
						currentLevel.getLevel());
			}

			return view;
		}
	}

	/**
	 * Cached child views of one level row, stored in the row's tag.
	 */
	static class ViewHolder
	{
		TextView levelTitle;
		TextView levelScoreNum;
		TextView levelLogosNum;
		ProgressBar logosProgressBar;
		Button playButton;
		LinearLayout levelButtonLayout;
	}

}
