/*
 * Builds an old-format database file by hand, stamps it with an older schema version, lets the app
 * open it, then checks what the upgrade left in the rows and in the shared preferences. Each test
 * calls oldFile to create the tables, adds rows with brand and settings, and finishes with
 * openByApp. openByApp must come last because it sets the version and closes the raw handle before
 * the app's helper opens the same file. TestSupport.reset runs in setUp before each case.
 */
package com.galdalin.quiz;

import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.galdalin.quiz.data.BrandEntity;
import com.galdalin.quiz.db.Database;
import com.galdalin.quiz.db.SQLiteHelper;
import com.galdalin.quiz.util.PreferencesHelper;
import com.galdalin.quiz.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** An older install's database file is migrated when the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseUpgradeTest {

    /**
     * The Robolectric application serves both to locate the database file and as the context for
     * preference reads and writes.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /** An old database file with the BRAND, DAILY_HINT and ACHIEVEMENT tables. */
    private SQLiteDatabase oldFile() {
        // The file name is the app's own database name, so Util.getDatabase later opens this file
        // instead of creating a fresh one.
        File file = app.getDatabasePath("CDS_CAR_LOGO_DB");
        // The databases directory may not exist yet in a fresh test environment, and opening the
        // file would fail without it.
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        // Each progress column has a plain and a 2-suffixed variant; the tests treat the plain set
        // as free-text mode and the suffixed set as letter mode.
        db.execSQL("CREATE TABLE BRAND (_id INTEGER PRIMARY KEY AUTOINCREMENT, _level INTEGER, _answered INTEGER,"
                + " _answered2 INTEGER, _trials INTEGER, _trials2 INTEGER, _best_time INTEGER, _best_time2 INTEGER,"
                + " _skip INTEGER, _file_name VARCHAR, _brand_name VARCHAR, _link VARCHAR, _hintSoFar VARCHAR, _hintSoFar2 VARCHAR)");
        db.execSQL("CREATE TABLE DAILY_HINT (_id INTEGER PRIMARY KEY AUTOINCREMENT, _date VARCHAR, _hints INTEGER)");
        db.execSQL("CREATE TABLE ACHIEVEMENT (_id INTEGER PRIMARY KEY AUTOINCREMENT, _name VARCHAR, _code VARCHAR,"
                + " _steps INTEGER, _unlocked BOOLEAN, _online BOOLEAN)");
        // One achievement is unlocked but not yet sent online; the version-34 test expects the
        // upgrade to leave no offline achievements behind.
        ContentValues achievement = new ContentValues();
        achievement.put("_name", "com.galdalin.quiz.carlogo:string/achievement_want_to_learn");
        achievement.put("_code", "CgkIachievement01");
        achievement.put("_steps", 1);
        achievement.put("_unlocked", true);
        achievement.put("_online", false);
        db.insert("ACHIEVEMENT", null, achievement);
        return db;
    }

    /** A solved brand row: answered in free-text mode after 2 trials in 4 s, with the given hints. */
    private void brand(SQLiteDatabase db, int id, int level, String name, String hint, String hint2) {
        ContentValues row = new ContentValues();
        row.put("_id", id);
        row.put("_level", level);
        row.put("_answered", 1);
        row.put("_answered2", 0);
        row.put("_trials", 2);
        row.put("_trials2", 0);
        row.put("_best_time", 4000);
        row.put("_best_time2", 0);
        row.put("_skip", 0);
        // The file name is the id zero-padded to three digits: id 5 gives 005.png and id 130 gives
        // 130.png.
        row.put("_file_name", String.format("%03d.png", id));
        row.put("_brand_name", name);
        row.put("_link", "http://en.wikipedia.org/wiki/" + name);
        row.put("_hintSoFar", hint);
        row.put("_hintSoFar2", hint2);
        db.insert("BRAND", null, row);
    }

    /**
     * Creates the SETTINGS table only when a test calls this. Arguments alternate key and value,
     * so ("sound", "false") inserts a single row; an odd count reaches past the array at i + 1.
     */
    private void settings(SQLiteDatabase db, String... keysAndValues) {
        db.execSQL("CREATE TABLE SETTINGS (_id INTEGER PRIMARY KEY AUTOINCREMENT, _key VARCHAR, _value VARCHAR)");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            ContentValues row = new ContentValues();
            row.put("_key", keysAndValues[i]);
            row.put("_value", keysAndValues[i + 1]);
            db.insert("SETTINGS", null, row);
        }
    }

    /** Opens the database the way the app does and returns it after a first query. */
    private Database openByApp(SQLiteDatabase old, int version) {
        // The version is set before close so that the helper sees the old number and runs its
        // upgrade steps from there. Closing frees the file for the helper.
        old.setVersion(version);
        old.close();
        Database database = Util.getDatabase(app);
        // A first query makes sure the app has opened and upgraded the file before the version is
        // checked and before callers assert on the data.
        database.getNumberOfLevels();
        // Every upgrade path must end at schema version 46, the same number as the app's version
        // code asserted in StartUpTest.
        assertEquals(46, SQLiteHelper.getHelper(app).getReadableDatabase().getVersion());
        return database;
    }

    @Test
    public void version34IsResetReLevelledAndItsSettingsMoveToPreferences() {
        SQLiteDatabase old = oldFile();
        brand(old, 1, 4, "AUDI", "AU", null);
        // Old SETTINGS rows whose true values must reappear as boolean preferences under new key
        // names, plus a stored hint count of 3.
        settings(old, "hint", "3", "ratedApp", "true", "sound", "true", "adsRemoved", "true", "unlockAllLevels", "true");
        Database database = openByApp(old, 34);

        BrandEntity audi = database.getBrandById(1);
        // Version-34 progress is discarded: the answered flag and the hint come back cleared, and
        // AUDI's level 4 becomes 1.
        assertEquals(0, audi.getAnswered());
        assertEquals(1, audi.getLevel());
        assertNull(audi.getHintSoFar());
        assertTrue(database.getOfflineAchievements().isEmpty());
        // After re-levelling, levels 1 to 9 hold 15 brands each and level 10 holds 13, which is 9
        // × 15 + 13 = 148 brands in all.
        for (int level = 1; level <= 9; level++) {
            assertEquals(15, database.getNumberOfBrandsInLevel(level));
        }
        assertEquals(13, database.getNumberOfBrandsInLevel(10));
        for (String flag : new String[] {"HAS_RATED_APP", "SOUND", "ADS_REMOVED", "ALL_LEVELS_UNLOCKED"}) {
            assertTrue(flag, PreferencesHelper.getBooleanPreferences(app, flag, false));
        }
        // step 39 sets the old hints as 50 coins each (over step 35's bonus); step 46 moves them to the coins
        assertEquals(150, PreferencesHelper.getIntegerPreferences(app, "NUM_OF_COINS"));
        // The default of -1 proves that the old hint key is gone once its value has moved into
        // coins.
        assertEquals(-1, PreferencesHelper.getIntegerPreferences(app, "NUM_OF_HINTS", -1));
    }

    @Test
    public void version34WithoutStoredHintsKeepsStep35Bonus() {
        // A hint count stored in preferences before the upgrade; the expected 50020 is these 20
        // plus the 50000 that the test attributes to step 35.
        PreferencesHelper.setIntegerPreferences(app, "NUM_OF_HINTS", 20);
        SQLiteDatabase old = oldFile();
        // The SETTINGS table holds no hint row, so no old hints are converted at 50 coins each.
        settings(old, "sound", "false");
        openByApp(old, 34);
        assertEquals(50020, PreferencesHelper.getIntegerPreferences(app, "NUM_OF_COINS"));
        assertFalse(PreferencesHelper.getBooleanPreferences(app, "SOUND", false));
    }

    @Test
    public void version40KeepsProgressThroughRenamesAndReseedsLastBrands() {
        // The test expects these 300 hints to move one-to-one into 300 coins on the path from
        // version 40.
        PreferencesHelper.setIntegerPreferences(app, "NUM_OF_HINTS", 300);
        SQLiteDatabase old = oldFile();
        // Rows 5, 8, 29, 74 and 130 are the ones the upgrade renames, clears or reseeds. Their
        // answered flag, trials and best time must survive, except on the reseeded row 130.
        brand(old, 5, 1, "HONDA", "HX", "HON");
        brand(old, 8, 1, "MERCEDES", "MERC", "BENZ");
        brand(old, 29, 2, "DODGE RAM", "DODGE R", null);
        brand(old, 74, 5, "DODGE RAM", "DOD", "RA");
        brand(old, 130, 9, "OLD NAME", null, null);
        Database database = openByApp(old, 40);

        // Hints are cleared per mode: HONDA loses its free-text hint but keeps the letter-mode
        // one, and MERCEDES loses the letter-mode one.
        BrandEntity honda = database.getBrandById(5);
        assertEquals(1, honda.getAnswered());
        assertEquals(2, honda.getTrials());
        assertEquals(4000, honda.getBestTime());
        assertNull(honda.getHintSoFar());
        assertEquals("HON", honda.getHintSoFar2());
        BrandEntity mercedes = database.getBrandById(8);
        // Brand names become semicolon-separated lists of accepted answers.
        assertEquals("MERCEDES BENZ;MERCEDES;MERCEDES-BENZ", mercedes.getBrandName());
        assertEquals("MERC", mercedes.getHintSoFar());
        assertNull(mercedes.getHintSoFar2());
        BrandEntity dodge = database.getBrandById(29);
        assertEquals("DODGE;DODGE RAM;RAM", dodge.getBrandName());
        assertEquals(1, dodge.getAnswered());
        assertNull(dodge.getHintSoFar());
        BrandEntity ram = database.getBrandById(74);
        assertEquals("RAM;DODGE RAM;RAM TRUCKS;DODGE", ram.getBrandName());
        assertNull(ram.getHintSoFar());
        assertEquals("RA", ram.getHintSoFar2());
        // Row 130 was stored as answered, but the reseed replaces it with a new brand whose
        // progress starts at zero.
        BrandEntity faw = database.getBrandById(130);
        assertEquals("FAW", faw.getBrandName());
        assertEquals(0, faw.getAnswered());
        assertEquals(15, database.getNumberOfBrandsInLevel(9));
        assertEquals(13, database.getNumberOfBrandsInLevel(10));
        assertEquals(300, PreferencesHelper.getIntegerPreferences(app, "NUM_OF_COINS"));
        assertEquals(-1, PreferencesHelper.getIntegerPreferences(app, "NUM_OF_HINTS", -1));
    }
}
