/*
 * Shows the brand logos of one level in a grid for the game mode given by the starting intent.
 * Tapping an unsolved logo opens the question screen, and tapping a solved one opens a result
 * dialog. LevelAdapter reads the brandList field on every call, so assigning a new list and
 * notifying the adapter refreshes the grid. The question screen is started for a result. When it
 * returns RESULT_FIRST_USER, the list is reloaded and the returned brand and coin award are shown
 * in ResultDialog. brandToDialog holds the brand of the open dialog, and its link is what the wiki
 * action opens.
 */
package com.galdalin.quiz.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdalin.quiz.base.NewBaseActivity;
import com.galdalin.quiz.carlogo.R;
import com.galdalin.quiz.data.BrandEntity;
import com.galdalin.quiz.data.GameMode;
import com.galdalin.quiz.util.Analytics;
import com.galdalin.quiz.util.Resources;
import com.galdalin.quiz.util.SoundHandler;
import com.galdalin.quiz.util.Stats;
import com.galdalin.quiz.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

@SuppressLint("InflateParams")
public class LevelActivity extends NewBaseActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener
{

	private GridView gridView;
	private LevelAdapter levelAdapter;

	/**
	 * Brands of the current level as returned by the database. Grid positions index straight into
	 * this list, and it is replaced as a whole, not edited, when results come back.
	 */
	private List<BrandEntity> brandList;
	/**
	 * Brand shown by the open result dialog. It is set before each dialog is built and read later
	 * by the dialog's analytics event and by startWikiPage.
	 */
	protected BrandEntity brandToDialog;

	public int levelId;
	/**
	 * Selects which solved flag and trial count are read: getAnswered and getTrials for FREE_TEXT,
	 * getAnswered2 and getTrials2 for LETTER. For any other mode, answered stays -1 and trials
	 * stays 0.
	 */
	private GameMode gameMode;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The starting intent must carry both a LEVEL_ID and a GAME_MODE extra.
		levelId = getIntent().getExtras().getInt("LEVEL_ID");
		gameMode = (GameMode) getIntent().getExtras().get("GAME_MODE");

		setContentView(R.layout.new_layout_level);

		brandList = database.getBrandsInLevel(levelId);

		String headerTitle = "LEVEL " + Integer.toString(levelId);
		long score = Stats.getStat(this);
		int coins = Stats.getCoins(this);
		initHeaderWithScorePanel(headerTitle, R.drawable.icon_question, score,
				coins, this);

		// The image loader is a process-wide singleton, and getView's displayImage needs it
		// configured. It is set up here if nothing has configured it yet.
		if (!ImageLoader.getInstance().isInited())
		{
			HomeActivity.configImageLoader(LevelActivity.this);
		}

		levelAdapter = new LevelAdapter(this);

		gridView = (GridView) findViewById(R.id.GV_levels);
		gridView.setAdapter(levelAdapter);
		gridView.setOnItemClickListener(this);

		initBannerAd();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Update score on app-header
		long score = Stats.getStat(this);
		int coins = Stats.getCoins(this);
		updateHeaderData(score, coins);

		// On RESULT_FIRST_USER the level is treated as changed: the brands are re-read so solved
		// badges update. If extras came back, the solved dialog is shown with the coin award.
		if (resultCode == RESULT_FIRST_USER)
		{
			brandList = database.getBrandsInLevel(levelId);

			levelAdapter.notifyDataSetChanged();

			if (data != null)
			{
				Bundle bundle = data.getExtras();
				brandToDialog = (BrandEntity) bundle.get("BRAND");
				// getInt returns 0 when COINS is missing, which is not negative, so the coin panel
				// still shows, as +0.
				int awardCoins = bundle.getInt("COINS");

				View view = getLayoutInflater().inflate(
						R.layout.new_level_solved_dialog, null);
				new ResultDialog(LevelActivity.this, view, brandToDialog,
						awardCoins).show();
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);

		if (v.getId() == R.id.BTN_back)
		{
			SoundHandler.getInstance().playSound(context, SoundHandler.SoundType.CLICK);
			Analytics.getInstance(this).trackEvent(getClass().getSimpleName(),
					"BUTTON_CLICK", "BACK");
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		SoundHandler.getInstance().playSound(context, SoundHandler.SoundType.CLICK);

		// -1 means not solved. Only a value of exactly 1 counts as solved, so any mode other than
		// FREE_TEXT or LETTER always opens the question screen.
		int answered = -1;
		if (gameMode == GameMode.FREE_TEXT)
		{
			answered = brandList.get(position).getAnswered();
		}
		else if (gameMode == GameMode.LETTER)
		{
			answered = brandList.get(position).getAnswered2();
		}

		if (answered == 1)
		{

			Analytics.getInstance(this).trackEvent(getClass().getSimpleName(),
					"IMAGE_CLICK", "TOUCHED_ON_SOLVED");

			brandToDialog = brandList.get(position);

			View dialogView = getLayoutInflater().inflate(
					R.layout.new_level_solved_dialog, null);
			new ResultDialog(LevelActivity.this, dialogView, brandToDialog, -1)
					.show();

		}
		else
		{
			Analytics.getInstance(this).trackEvent(getClass().getSimpleName(),
					"IMAGE_CLICK", "TOUCHED_ON_UNSOLVED");

			Intent intent = new Intent(this, QuestionActivity.class);

			intent.putExtra("BRAND", brandList.get(position));
			intent.putExtra("GAME_MODE", gameMode);

			// Request code 0 is never checked; onActivityResult reacts only to the result code.
			startActivityForResult(intent, 0);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		long score = Stats.getStat(this);
		int coins = Stats.getCoins(this);
		updateHeaderData(score, coins);

		initBannerAd();

		if (bannerAdView != null)
			bannerAdView.resume();
	}

	/**
	 * Grid adapter over the enclosing activity's brandList. It keeps no copy, so its count and
	 * items follow whatever list the field holds.
	 */
	private class LevelAdapter extends BaseAdapter
	{
		private Context context;

		public LevelAdapter(Context c)
		{
			this.context = c;
		}

		@Override
		public int getCount()
		{
			return brandList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return brandList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = convertView;

			// Cells are inflated only when the grid has none to recycle. The ViewHolder stored in
			// the tag caches both image views, so recycled cells skip findViewById.
			if (view == null)
			{
				view = ((LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.new_level_image, null);

				ViewHolder holder = new ViewHolder();

				holder.IV_brand_image = (ImageView) view
						.findViewById(R.id.IV_brand_image);
				holder.IV_badge = (ImageView) view.findViewById(R.id.IV_badge);

				view.setTag(holder);
			}

			ViewHolder holder = (ViewHolder) view.getTag();

			// Logos come from the assets folder under logo/, by file name, and are loaded by the
			// image loader into the recycled image view.
			String imagePath = "assets://logo/"
					+ brandList.get(position).getFileName();
			ImageLoader.getInstance()
					.displayImage(imagePath, holder.IV_brand_image);

			int answered = -1;
			if (gameMode == GameMode.FREE_TEXT)
			{
				answered = brandList.get(position).getAnswered();
			}
			else if (gameMode == GameMode.LETTER)
			{
				answered = brandList.get(position).getAnswered2();
			}

			// Visibility is set on both branches because a recycled cell may still carry the
			// previous brand's badge state.
			if (answered == 1)
			{
				holder.IV_badge.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.IV_badge.setVisibility(View.INVISIBLE);
			}

			// Alpha is set on the grid itself, not the cell, so on API 11 and above the whole grid
			// is drawn at 60 percent opacity. setAlpha does not exist below that level.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				parent.setAlpha(0.6f);
			}

			return view;
		}
	}

	/**
	 * Popup for a solved brand showing its logo, its first name and a star rating from the trial
	 * count. When awardCoins is not negative it also shows the coin award; otherwise the coin
	 * panel is hidden.
	 */
	@SuppressLint("DrawAllocation")
	private class ResultDialog extends Dialog implements
			android.view.View.OnClickListener
	{

		ImageView IV_star1;
		ImageView IV_star2;
		ImageView IV_star3;

		public ResultDialog(Context context, View view, BrandEntity brand,
				int awardCoins)
		{
			super(context);

			requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Width is the screen width minus a fifth, for example 1080 - 1080 / 5 = 864 pixels;
			// the height wraps the content.
			getWindow().setLayout(
					SplashScreenActivity.screenWidth - SplashScreenActivity.screenWidth
							/ 5, ViewGroup.LayoutParams.WRAP_CONTENT);
			getWindow().setGravity(Gravity.CENTER);

			setContentView(view);

			setCanceledOnTouchOutside(true);

			// Dims the activity behind the dialog to 60 percent. The transparent window background
			// then leaves only the inflated layout drawn.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.dimAmount = 0.6f;
			getWindow().setAttributes(lp);

			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

			ImageButton closeBtn = (ImageButton) view
					.findViewById(R.id.IV_closeView);
			closeBtn.setOnClickListener(this);

			Button wikiBtn = (Button) view.findViewById(R.id.BTN_wiki);
			wikiBtn.setOnClickListener(this);

			ImageView IVLogo;
			IVLogo = (ImageView) view.findViewById(R.id.IV_logo);
			IVLogo.setOnClickListener(this);

			IV_star1 = (ImageView) view.findViewById(R.id.IV_star1);
			IV_star2 = (ImageView) view.findViewById(R.id.IV_star2);
			IV_star3 = (ImageView) view.findViewById(R.id.IV_star3);

			TextView brandName = (TextView) view
					.findViewById(R.id.TV_score_title);
			TextView awardedCoins = (TextView) view
					.findViewById(R.id.TV_coinscost);
			view.setVisibility(View.VISIBLE);

			IVLogo.setImageBitmap(Resources.loadBitmap("logo/"
					+ brand.getFileName()));
			brandName.setText(brand.getFirstBrandName());

			int trials = 0;
			if (gameMode == GameMode.FREE_TEXT)
				trials = brand.getTrials();
			else if (gameMode == GameMode.LETTER)
				trials = brand.getTrials2();

			// A non-negative award means the dialog follows a fresh answer: the coin text shows it
			// and the brand is saved through the activity's database. A value of -1 marks a dialog
			// opened by tapping a solved logo in the grid.
			if (awardCoins > -1)
			{
				awardedCoins.setText("+" + Integer.toString(awardCoins));

				if (gameMode == GameMode.FREE_TEXT)
				{
					trials = brand.getTrials();
				}
				else if (gameMode == GameMode.LETTER)
				{
					trials = brand.getTrials2();
				}

				database.saveOrUpdateBrand(brand);

			}
			else
			// awardCoins == -1
			{
				LinearLayout coinsLayout = (LinearLayout) view
						.findViewById(R.id.LL_coins);
				coinsLayout.setVisibility(View.INVISIBLE);
			}

			// Stars by trials: 1 or 2 gives three full stars, 3 or 4 gives two, and 5 or more
			// gives one. With 0 trials the stars keep their layout drawables and are not animated.
			if (trials > 0)
			{
				if (trials < 3)
					setStarsDrawable(R.drawable.star_full, R.drawable.star_full,
							R.drawable.star_full);
				else if (trials < 5)
					setStarsDrawable(R.drawable.star_full, R.drawable.star_full,
							R.drawable.star_empty);
				else
					setStarsDrawable(R.drawable.star_full,
							R.drawable.star_empty, R.drawable.star_empty);

				animate(R.anim.star1, IV_star1);
				animate(R.anim.star2, IV_star2);
				animate(R.anim.star3, IV_star3);
			}
		}

		private void setStarsDrawable(int star1Src, int star2Src, int star3Src)
		{
			IV_star1.setBackgroundResource(star1Src);
			IV_star2.setBackgroundResource(star2Src);
			IV_star3.setBackgroundResource(star3Src);
		}

		@Override
		public void onClick(View v)
		{
			// Only the close icon cancels the dialog. The wiki button and the logo leave it open
			// while the wiki screen starts.
			if (v.getId() == R.id.IV_closeView)
			{
				cancel();
			}

			else if (v.getId() == R.id.BTN_wiki || v.getId() == R.id.IV_logo)
			{
				SoundHandler.getInstance().playSound(context, SoundHandler.SoundType.CLICK);
				Analytics.getInstance(LevelActivity.this).trackEvent(
						LevelActivity.this.getClass().getSimpleName(), "WIKI",
						brandToDialog.getFirstBrandName());
				startWikiPage();
			}
		}
	}

	/**
	 * Opens brandToDialog's link in WikiActivity when isOnline reports a connection, and otherwise
	 * shows the no-connection toast. brandToDialog must already be set by whoever opened the
	 * dialog.
	 */
	protected void startWikiPage()
	{
		if (isOnline())
		{
			Intent intent2Wiki = new Intent(this, WikiActivity.class);
			String link = brandToDialog.getLink();
			intent2Wiki.putExtra("URL", link);
			startActivity(intent2Wiki);
		}
		else
		{
			Util.showToastMessage(context, getString(R.string.no_connection));
		}
	}

	/**
	 * Cached image views of one grid cell, kept in the cell's tag.
	 */
	static class ViewHolder
	{
		ImageView IV_badge;
		ImageView IV_brand_image;
	}
}
