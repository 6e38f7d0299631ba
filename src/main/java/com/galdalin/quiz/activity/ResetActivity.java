/*
 * Lets the player wipe progress for one game mode or for both, after a yes/no confirmation.
 * onCreate reads the GAME_MODE extra and gives each of the three buttons a listener bound to one
 * ResetType. A click plays a sound, vibrates and opens a confirmation dialog. Yes starts a
 * ResetOperation and finishes the activity at once. The task clears the database progress and sets
 * the unlocked-level preference back to 1 off the main thread, then on the main thread shows a
 * toast and opens StatisticsActivity for the stored mode.
 */
package com.galdalin.quiz.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.galdalin.quiz.base.NewBaseActivity;
import com.galdalin.quiz.carlogo.R;
import com.galdalin.quiz.data.GameMode;
import com.galdalin.quiz.util.Analytics;
import com.galdalin.quiz.util.PreferencesHelper;
import com.galdalin.quiz.util.SoundHandler;

public class ResetActivity extends NewBaseActivity {

    private GameMode gameMode;

    private Button resetLevelButton, resetQuestionButton, resetAllButton;

    /**
     * Which progress a reset clears: the level button maps to FREE_TEXT, the question button maps
     * to LETTER, and ALL clears both.
     */
    enum ResetType {
        FREE_TEXT, LETTER, ALL;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The GAME_MODE extra must be present, since getExtras() is dereferenced directly; the
        // mode is kept only so the statistics screen opened after the reset shows the same mode.
        this.gameMode = (GameMode) getIntent().getExtras().get("GAME_MODE");

        setContentView(R.layout.new_layout_reset);

        this.resetLevelButton = (Button) findViewById(R.id.button_reset_level_mode);
        this.resetQuestionButton = (Button) findViewById(R.id.button_reset_question_mode);
        this.resetAllButton = (Button) findViewById(R.id.button_reset_all);

        this.resetLevelButton.setOnClickListener(getResetListener(ResetType.FREE_TEXT));
        this.resetQuestionButton.setOnClickListener(getResetListener(ResetType.LETTER));
        this.resetAllButton.setOnClickListener(getResetListener(ResetType.ALL));
    }

    /**
     * The four strings are resolved once, when onCreate builds each listener, and are captured by
     * the anonymous classes below.
     */
    private View.OnClickListener getResetListener(final ResetType resetType) {

        final String yesStr = getString(R.string.yes);

        final String noStr = getString(R.string.no);

        final String resetQuestionStr = getString(R.string.reset_game_confirmation);

        final String resetInProgressStr = getString(R.string.reset_in_progress);

        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SoundHandler.getInstance().playSound(ResetActivity.this, SoundHandler.SoundType.CLICK);
                vibrate();

                // setCancelable(false) means back or an outside tap cannot dismiss the dialog; the
                // null negative listener just closes it with nothing reset.
                new AlertDialog.Builder(ResetActivity.this).setMessage(resetQuestionStr)
                        .setCancelable(false).setPositiveButton(yesStr, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                showToastMessage(resetInProgressStr);
                                ResetOperation operation = new ResetOperation(resetType);
                                operation.execute("");
                                // The activity finishes right after execute(), so the reset and
                                // its onPostExecute run after this screen has started closing.
                                ResetActivity.this.finish();
                            }

                        }).setNegativeButton(noStr, null).show();

            }
        };
    }

    /**
     * Runs the reset on AsyncTask's worker thread; the String parameter is not used, and the
     * result is always the fixed "Executed".
     */
    class ResetOperation extends AsyncTask<String, Void, String> {

        private ResetType resetType;

        public ResetOperation(ResetType resetType) {
            this.resetType = resetType;
        }

        protected void onPreExecute() {
        }

        protected String doInBackground(String... params) {
            // Logged with the label RESET_ plus the enum name, e.g. RESET_LETTER; database and
            // context are fields inherited from NewBaseActivity.
            Analytics.getInstance(ResetActivity.this).trackEvent(ResetActivity.this.getClass().getSimpleName(), "BUTTON_CLICK", "RESET_" + resetType);
            if (resetType == ResetType.ALL) {
                database.resetLevelMode();
                database.resetQuestionMode();
                // Unlock counts go back to 1, the same default StatisticsActivity reads when the
                // key is absent, so one level stays open; the key is the prefix plus the
                // GameMode's string form.
                PreferencesHelper.setIntegerPreferences(context, "LEVELS_UNLCOKED_" + GameMode.FREE_TEXT, 1);
                PreferencesHelper.setIntegerPreferences(context, "LEVELS_UNLCOKED_" + GameMode.LETTER, 1);
            } else if (resetType == ResetType.LETTER) {
                database.resetQuestionMode();
                PreferencesHelper.setIntegerPreferences(context, "LEVELS_UNLCOKED_" + GameMode.LETTER, 1);
            } else if (resetType == ResetType.FREE_TEXT) {
                database.resetLevelMode();
                PreferencesHelper.setIntegerPreferences(context, "LEVELS_UNLCOKED_" + GameMode.FREE_TEXT, 1);
            }
            return "Executed";
        }

        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(String result) {

            Toast toast = Toast.makeText(ResetActivity.this, getResources().getString(R.string.reset_message),
                    Toast.LENGTH_LONG);
            toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 0);
            toast.show();

            Intent intent = new Intent(ResetActivity.this, StatisticsActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP clears activities stacked above an existing
            // StatisticsActivity in the task, so back navigation does not pass through stale
            // copies.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("GAME_MODE", gameMode);
            startActivity(intent);

        }
    }


}
