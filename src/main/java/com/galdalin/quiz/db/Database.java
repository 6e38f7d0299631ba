/*
 * Serves the quiz's brand, achievement and daily-hint data from an SQLite database through OrmLite
 * DAOs, with a process-wide cache in front of most reads. Each cached read builds a string key
 * from its own name plus any argument, returns the cached value on a hit, and otherwise runs the
 * query and stores the result. saveOrUpdateBrand and the achievement write methods drop the keys
 * their row can affect, while the two reset methods rewrite whole columns for every brand and then
 * empty every cache. Daily hints are kept as dated rows that isAwardedToday reads and
 * awardDailyHints appends.
 */
package com.galdalin.quiz.db;

import android.content.Context;
import android.os.Build;

import com.galdalin.quiz.base.NewBaseActivity;
import com.galdalin.quiz.data.AchievementEntity;
import com.galdalin.quiz.data.BrandEntity;
import com.galdalin.quiz.data.DailyHintEntity;
import com.galdalin.quiz.util.AppServiceUtil;
import com.galdalin.quiz.util.Stats;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class Database {
    /**
     * Static, so every Database instance shares one cache: an entry stored through one instance is
     * returned to all the others until it is removed.
     */
    public static IDBCache cache;
    /**
     * Used only as the context for AppServiceUtil.reportException when a caught exception is
     * reported.
     */
    private Context context;
    private SQLiteHelper sqLiteHelper;

    static {
        // The implementation is chosen once, when the class is first loaded, from the running SDK
        // level: HONEYCOMB_MR1 and later get DBCache, and older versions get DBCacheLegacy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            cache = new DBCache();
        } else {
            cache = new DBCacheLegacy();
        }
    }

    public Database(Context context) {
        this.context = context;
        this.sqLiteHelper = SQLiteHelper.getHelper(context);
    }

    public void resetAllGame() {
        // Level mode runs first. A brand with _skip 3 becomes 1 there and then 0 in
        // resetQuestionMode, so after both calls every skip value of 1, 2 or 3 ends at 0.
        resetLevelMode();
        resetQuestionMode();
    }

    public void close() {
        if (sqLiteHelper != null) {
            // The null check lets close be called on an instance whose helper field was never set
            // without throwing.
            sqLiteHelper.close();
        }
    }

    /**
     * Returns true if awards were given today.
     */
    public boolean isAwardedToday() {
        // Starts as true, so a failed query is reported and the method answers "already awarded",
        // which keeps hints from being granted after an error.
        boolean ret = true;
        try {
            Dao<DailyHintEntity, Integer> dailyHintDao = sqLiteHelper.getDailyHintDao();
            QueryBuilder<DailyHintEntity, Integer> qb = dailyHintDao.queryBuilder();
            // Sorting on _date descending with queryForFirst reads only the newest row. That is
            // either the last award or the zero-hint marker row created below.
            qb.orderBy("_date", false);
            DailyHintEntity hint = qb.queryForFirst();
            if (hint != null) {
                Calendar calendar = Calendar.getInstance();

                Calendar calendarDb = Calendar.getInstance();
                // _date holds epoch milliseconds as text. The stored instant and the current time
                // are each turned into a local year, month and day, and ret stays true when all
                // three match.
                long dbDate = Long.parseLong(hint.getDate());
                calendarDb.setTimeInMillis(dbDate);
                int year = calendarDb.get(Calendar.YEAR);
                int month = calendarDb.get(Calendar.MONTH);
                int day = calendarDb.get(Calendar.DAY_OF_MONTH);

                // On another day, a clock set back before the last award still counts as awarded
                if (!(calendar.get(Calendar.YEAR) == year && calendar.get(Calendar.MONTH) == month && calendar.get(Calendar.DAY_OF_MONTH) == day)) {
                    // Example: the newest row is yesterday at 20:00 and it is now 09:00 today. Now
                    // is not before that row, so ret becomes false and an award is allowed.
                    ret = calendar.before(calendarDb);
                }
            } else {
                Date date = new Date();
                // With no rows yet, a zero-hint row dated now is stored and ret stays true. On a
                // fresh install this blocks an award on the first day, and the first award can
                // only come on a later calendar day.
                DailyHintEntity dailyHintEntity = new DailyHintEntity(date.getTime(), 0);
                sqLiteHelper.getDailyHintDao().create(dailyHintEntity);
            }
        } catch (SQLException e) {
            AppServiceUtil.reportException(context, "isAwardedToday", e);
        }
        return ret;
    }

    /**
     * Awards the daily hints to the user.
     */
    public void awardDailyHints() {
        try {
            Date date = new Date();
            // The new row becomes the newest by _date, so any later isAwardedToday call on the
            // same day finds today's date and returns true.
            DailyHintEntity dailyHintEntity = new DailyHintEntity(date.getTime(), 250);
            sqLiteHelper.getDailyHintDao().create(dailyHintEntity);
            // Coins are added only after the row insert succeeds. If create throws, the catch
            // skips this line and no coins are given. The static NewBaseActivity.context is used
            // here, not this instance's context.
            Stats.addPurchasedAndAwardCoins(NewBaseActivity.context, 250);
        } catch (SQLException e) {
            AppServiceUtil.reportException(context, "awardDailyHints", e);
        }
    }

    /**
     * Returns all the brands in level
     */
    public List<BrandEntity> getBrandsInLevel(int level) {
        List<BrandEntity> brandEntities = Collections.emptyList();
        try {
            // The cache key is the method name with the level appended, e.g. "getBrandsInLevel3".
            // A null from the cache counts as a miss, so the DAO is queried and the list is stored
            // under that key.
            brandEntities = (List<BrandEntity>) cache.get("getBrandsInLevel" + level);
            if (brandEntities == null) {
                brandEntities = sqLiteHelper.getBrandDao().queryForEq("_level", level);
                cache.put("getBrandsInLevel" + level, brandEntities);
            }
        } catch (SQLException e) {
            AppServiceUtil.reportException(context, "getBrandsInLevel level=" + level, e);
            // On failure the method reports the error and returns an empty list, never null.
            brandEntities = Collections.emptyList();
        }
        return brandEntities;
    }

    /**
     * Returns the number of brands in level
     */
    public int getNumberOfBrandsInLevel(int level) {
        try {
            Integer integer = (Integer) cache.get("getNumberOfBrandsInLevel" + level);

            if (integer == null) {
                // countOf returns a long, which is narrowed to int before it is boxed and cached.
                integer = (int) sqLiteHelper.getBrandDao().queryBuilder().where().eq("_level", level).countOf();
                cache.put("getNumberOfBrandsInLevel" + level, integer);
            }

            // The null check only guards the unboxing. After the query branch the value is always
            // set.
            return integer == null ? 0 : integer;
        } catch (SQLException e) {
            // Unlike the list and achievement lookups, the count and entity reads wrap a
            // SQLException in an unchecked exception, so the caller's flow stops instead of
            // getting a default value.
            throw new RuntimeException("getNumberOfBrandsInLevel level=" + level, e);
        }
    }

    /**
     * Returns a brand entity by id.
     */
    public BrandEntity getBrandById(int id) {
        try {
            BrandEntity brandById = (BrandEntity) cache.get("getBrandById" + id);
            if (brandById == null) {
                // queryForId looks the brand up by primary key. When no row matches it gives null,
                // and because the cache reads null as a miss, the next call for that id queries
                // the database again.
                brandById = sqLiteHelper.getBrandDao().queryForId(id);
                cache.put("getBrandById" + id, brandById);
            }
            return brandById;
        } catch (SQLException e) {
            throw new RuntimeException("getBrandById id=" + id, e);
        }
    }

    /**
     * Returns all the answered brands in a level
     */
    public List<BrandEntity> getCorrectlyAnsweredInLevel(int level) {
        try {
            List<BrandEntity> brands = (List<BrandEntity>) cache.get("getCorrectlyAnsweredInLevel" + level);
            if (brands == null) {
                // Selects brands in the level whose _answered flag is 1, the same filter the
                // counting method getNumberOfCorrectlyAnsweredInMode1(level) applies.
                brands = sqLiteHelper.getBrandDao().queryBuilder().where().
                        eq("_level", level).and().eq("_answered", 1).query();
                cache.put("getCorrectlyAnsweredInLevel" + level, brands);
            }
            return brands;
        } catch (SQLException e) {
            throw new RuntimeException("getCorrectlyAnsweredInLevel level=" + level, e);
        }
    }

    /**
     * Returns the number of levels.
     */
    public int getNumberOfLevels() {
        try {
            Integer integer = (Integer) cache.get("getNumberOfLevels");

            if (integer == null) {
                Dao<BrandEntity, Integer> brandsDao = sqLiteHelper.getBrandDao();
                // Raw SQL counts the distinct _level values in BRAND, so levels 1, 2 and 5 give 3
                // whatever their numbers are.
                integer = (int) brandsDao.queryRawValue("SELECT COUNT(DISTINCT(_level)) FROM BRAND");
                cache.put("getNumberOfLevels", integer);
            }
            return integer == null ? 0 : integer;
        } catch (SQLException e) {
            throw new RuntimeException("getNumberOfLevels", e);
        }
    }

    /**
     * Returns the count of the current question mode brands that are not yet answered.
     */
    public int getPlayMode2UnansweredCount() {
        try {
            Integer integer = (Integer) cache.get("getPlayMode2UnansweredCount");

            if (integer == null) {
                // The reset methods treat _skip as two flags: resetQuestionMode clears 1 (1→0,
                // 3→2) and resetLevelMode clears 2 (2→0, 3→1). Filtering on 0 or 2 counts
                // mode-2-unanswered brands whose flag 1 is not set.
                integer = (int) sqLiteHelper.getBrandDao().queryBuilder().where().eq("_answered2", 0).and().in("_skip", 0, 2).countOf();
                cache.put("getPlayMode2UnansweredCount", integer);
            }

            return integer == null ? 0 : integer;
        } catch (SQLException e) {
            throw new RuntimeException("getPlayMode2UnansweredCount", e);
        }
    }

    /**
     * Returns the number of brands that have been answered correctly.
     */
    public int getNumberOfCorrectlyAnsweredInMode1(int levelNo) {
        try {
            // The per-level key appends the level number, e.g.
            // "getNumberOfCorrectlyAnsweredInMode14" for level 4, so it stays apart from the key
            // of the no-argument overload.
            Integer integer = (Integer) cache.get("getNumberOfCorrectlyAnsweredInMode1" + levelNo);

            if (integer == null) {
                integer = (int) sqLiteHelper.getBrandDao().queryBuilder().where()
                        .eq("_answered", 1)
                        .and().eq("_level", levelNo)
                        .countOf();
                cache.put("getNumberOfCorrectlyAnsweredInMode1" + levelNo, integer);
            }

            return integer == null ? 0 : integer;
        } catch (SQLException e) {
            throw new RuntimeException("getNumberOfCorrectlyAnsweredInMode1 level=" + levelNo, e);
        }
    }

    /**
     * Returns the number of brands that have been answered correctly.
     */
    public int getNumberOfCorrectlyAnsweredInMode1() {
        try {
            Integer integer = (Integer) cache.get("getNumberOfCorrectlyAnsweredInMode1");

            if (integer == null) {
                // Counts brands with _answered = 1 across all levels, cached under the plain
                // method name.
                integer = (int) sqLiteHelper.getBrandDao().queryBuilder().where()
                        .eq("_answered", 1)
                        .countOf();
                cache.put("getNumberOfCorrectlyAnsweredInMode1", integer);
            }

            return integer == null ? 0 : integer;
        } catch (SQLException e) {
            throw new RuntimeException("getNumberOfCorrectlyAnsweredInMode1", e);
        }
    }

    /**
     * Returns the number of brands that have been answered correctly.
     */
    public int getNumberOfCorrectlyAnsweredInMode2(int levelNo) {
        try {
            Integer integer = (Integer) cache.get("getNumberOfCorrectlyAnsweredInMode2" + levelNo);

            if (integer == null) {
                // Same as the mode-1 per-level count, but on the _answered2 column.
                integer = (int) sqLiteHelper.getBrandDao().queryBuilder().where()
                        .eq("_answered2", 1)
                        .and().eq("_level", levelNo)
                        .countOf();
                cache.put("getNumberOfCorrectlyAnsweredInMode2" + levelNo, integer);
            }

            return integer == null ? 0 : integer;
        } catch (SQLException e) {
            throw new RuntimeException("getNumberOfCorrectlyAnsweredInMode2 level=" + levelNo, e);
        }
    }

    /**
     * Returns the number of brands that have been answered correctly.
     */
    public int getNumberOfCorrectlyAnsweredInMode2() {
        try {
            Integer integer = (Integer) cache.get("getNumberOfCorrectlyAnsweredInMode2");

            if (integer == null) {
                integer = (int) sqLiteHelper.getBrandDao().queryBuilder().where()
                        .eq("_answered2", 1)
                        .countOf();
                cache.put("getNumberOfCorrectlyAnsweredInMode2", integer);
            }

            return integer == null ? 0 : integer;
        } catch (SQLException e) {
            throw new RuntimeException("getNumberOfCorrectlyAnsweredInMode2", e);
        }
    }

    /**
     * Returns the number of brands that have been answered correctly on the first try.
     */
    public int getCorrectlyPerfectAnswered2() {
        try {
            Integer integer = (Integer) cache.get("getCorrectlyPerfectAnswered2");

            if (integer == null) {
                QueryBuilder<BrandEntity, Integer> qb = sqLiteHelper.getBrandDao().queryBuilder();
                // Both eq clauses are pushed onto the same Where and then joined by and(...),
                // giving _answered2 = 1 AND _trials2 = 1. A brand answered on its third trial is
                // not counted.
                Where<BrandEntity, Integer> where = qb.where();
                where.and(
                        where.eq("_answered2", 1),
                        where.eq("_trials2", 1)
                );
                integer = (int) where.countOf();
                cache.put("getCorrectlyPerfectAnswered2", integer);
            }

            return integer == null ? 0 : integer;
        } catch (SQLException e) {
            throw new RuntimeException("getCorrectlyPerfectAnswered", e);
        }
    }

    /**
     * Returns the number of brands that have been answered correctly on the first try.
     */
    public int getCorrectlyPerfectAnswered1() {
        try {
            Integer integer = (Integer) cache.get("getCorrectlyPerfectAnswered1");

            if (integer == null) {
                QueryBuilder<BrandEntity, Integer> qb = sqLiteHelper.getBrandDao().queryBuilder();
                // Same construction on the mode-1 columns: answered with _trials exactly 1.
                Where<BrandEntity, Integer> where = qb.where();
                where.and(
                        where.eq("_answered", 1),
                        where.eq("_trials", 1)
                );

                integer = (int) where.countOf();

                cache.put("getCorrectlyPerfectAnswered1", integer);
            }

            return integer == null ? 0 : integer;
        } catch (SQLException e) {
            throw new RuntimeException("getCorrectlyPerfectAnswered1", e);
        }
    }

    /**
     * Returns the quickest guess time in mode 1.
     */
    public int getQuickestGuessTime1() {
        try {
            Integer integer = (Integer) cache.get("getQuickestGuessTime1");

            if (integer == null) {
                QueryBuilder<BrandEntity, Integer> qb = sqLiteHelper.getBrandDao().queryBuilder();
                // Ascending order with limit 1 takes the smallest stored best time. Rows at 0 are
                // excluded because the resets store 0 for "no time". With no matching row, 0 is
                // returned and not cached, as a cached 0 would never be replaced by a real time.
                qb.orderBy("_best_time", true);
                Where<BrandEntity, Integer> where = qb.where();
                where.and(
                        where.eq("_answered", 1),
                        where.ne("_best_time", 0)
                );
                BrandEntity brandEntity = where.queryForFirst();
                integer = brandEntity != null ? brandEntity.getBestTime() : 0;
                if (integer != 0) cache.put("getQuickestGuessTime1", integer);
            }

            return integer == null ? 0 : integer;
        } catch (SQLException e) {
            AppServiceUtil.reportException(context, "getQuickestGuessTime1", e);
        }
        return 0;
    }

    /**
     * Returns the quickest guess time in mode 2.
     */
    public int getQuickestGuessTime2() {
        try {
            Integer integer = (Integer) cache.get("getQuickestGuessTime2");

            if (integer == null) {
                QueryBuilder<BrandEntity, Integer> qb = sqLiteHelper.getBrandDao().queryBuilder();
                // Works like getQuickestGuessTime1, on _best_time2 and _answered2: ascending order
                // with 0 times excluded, and a 0 result is not cached.
                qb.orderBy("_best_time2", true);
                Where<BrandEntity, Integer> where = qb.where();
                where.and(
                        where.eq("_answered2", 1),
                        where.ne("_best_time2", 0)
                );
                BrandEntity brandEntity = where.queryForFirst();
                // Example: answered brands with times 0, 12 and 30 give 12, because the 0 row is
                // filtered out.
                integer = brandEntity != null ? brandEntity.getBestTime2() : 0;
                if (integer != 0) cache.put("getQuickestGuessTime2", integer);
            }

            return integer == null ? 0 : integer;
        } catch (SQLException e) {
            AppServiceUtil.reportException(context, "getQuickestGuessTime2", e);
        }
        return 0;
    }

    /**
     * Returns the slowest guess time in mode 1.
     */
    public int getSlowestGuessTime1() {
        try {
            Integer integer = (Integer) cache.get("getSlowestGuessTime1");

            if (integer == null) {
                QueryBuilder<BrandEntity, Integer> qb = sqLiteHelper.getBrandDao().queryBuilder();
                // Descending order, so the first row has the largest non-zero best time. With
                // times 12 and 30 the result is 30.
                qb.orderBy("_best_time", false);
                Where<BrandEntity, Integer> where = qb.where();
                where.and(
                        where.eq("_answered", 1),
                        where.ne("_best_time", 0)
                );
                BrandEntity brandEntity = where.queryForFirst();
                integer = brandEntity != null ? brandEntity.getBestTime() : 0;
                // Unlike the quickest lookup, a 0 result for "no answered brand" is cached too.
                // saveOrUpdateBrand later removes this entry through removeIfCacheValueIsSmaller,
                // comparing it with the saved brand's best time.
                cache.put("getSlowestGuessTime1", integer);
            }

            return integer == null ? 0 : integer;
        } catch (SQLException e) {
            AppServiceUtil.reportException(context, "getSlowestGuessTime1", e);
        }
        return 0;
    }

    /**
     * Returns the slowest guess time in mode 2.
     */
    public int getSlowestGuessTime2() {
        try {
            Integer integer = (Integer) cache.get("getSlowestGuessTime2");

            if (integer == null) {
                QueryBuilder<BrandEntity, Integer> qb = sqLiteHelper.getBrandDao().queryBuilder();
                qb.orderBy("_best_time2", false);
                Where<BrandEntity, Integer> where = qb.where();
                where.and(
                        where.eq("_answered2", 1),
                        where.ne("_best_time2", 0)
                );
                BrandEntity brandEntity = where.queryForFirst();
                // Same as getSlowestGuessTime1 on the mode-2 columns, and a 0 result is cached
                // here as well.
                integer = brandEntity != null ? brandEntity.getBestTime2() : 0;
                cache.put("getSlowestGuessTime2", integer);
            }

            return integer == null ? 0 : integer;
        } catch (SQLException e) {
            AppServiceUtil.reportException(context, "getSlowestGuessTime2", e);
        }
        return 0;
    }

    /**
     * Returns total number of trials in mode 1.
     */
    public int getTotalNumberOfTrialsMode1() {
        try {
            Integer integer = (Integer) cache.get("getTotalNumberOfTrialsMode1");

            if (integer == null) {
                Dao<BrandEntity, Integer> brandsDao = sqLiteHelper.getBrandDao();
                // Sums the per-brand _trials counters across the whole table. Resets set these to
                // 0, so a fresh state sums to 0.
                integer = (int) brandsDao.queryRawValue("SELECT SUM(_trials) FROM BRAND");
                cache.put("getTotalNumberOfTrialsMode1", integer);
            }

            return integer == null ? 0 : integer;
        } catch (SQLException e) {
            throw new RuntimeException("getTotalNumberOfTrials1", e);
        }
    }

    /**
     * Returns total number of trials in mode 2.
     */
    public int getTotalNumberOfTrialsMode2() {
        try {
            Integer integer = (Integer) cache.get("getTotalNumberOfTrialsMode2");

            if (integer == null) {
                Dao<BrandEntity, Integer> brandsDao = sqLiteHelper.getBrandDao();
                // Same sum over the mode-2 counter _trials2.
                integer = (int) brandsDao.queryRawValue("SELECT SUM(_trials2) FROM BRAND");
                cache.put("getTotalNumberOfTrialsMode2", integer);
            }

            return integer == null ? 0 : integer;
        } catch (SQLException e) {
            throw new RuntimeException("getTotalNumberOfTrials2", e);
        }
    }

    /**
     * Returns total number of hints used in both mode.
     */
    public int getTotalHintsUsed() {
        // Calls both per-mode methods, so each half is served from its own cache key.
        return getTotalHintsUsedMode1() + getTotalHintsUsedMode2();
    }

    /**
     * Returns total number of hints used in mode 1.
     */
    public int getTotalHintsUsedMode1() {
        try {
            Integer integer = (Integer) cache.get("getTotalHintsUsedMode1");

            if (integer == null) {
                Dao<BrandEntity, Integer> brandsDao = sqLiteHelper.getBrandDao();
                // Each character stored in _hintSoFar counts as one used hint. Values "ab", "" and
                // "c" give 3. The resets store "", which adds 0.
                integer = (int) brandsDao.queryRawValue("SELECT SUM(LENGTH(_hintSoFar)) FROM BRAND");
                cache.put("getTotalHintsUsedMode1", integer);
            }

            return integer == null ? 0 : integer;
        } catch (SQLException e) {
            throw new RuntimeException("getTotalHintsUsedMode1", e);
        }
    }

    /**
     * Returns total number of hints used in mode 2.
     */
    public int getTotalHintsUsedMode2() {
        try {
            Integer integer = (Integer) cache.get("getTotalHintsUsedMode2");

            if (integer == null) {
                Dao<BrandEntity, Integer> brandsDao = sqLiteHelper.getBrandDao();
                // Same length sum over _hintSoFar2 for mode 2.
                integer = (int) brandsDao.queryRawValue("SELECT SUM(LENGTH(_hintSoFar2)) FROM BRAND");
                cache.put("getTotalHintsUsedMode2", integer);
            }

            return integer == null ? 0 : integer;
        } catch (SQLException e) {
            throw new RuntimeException("getTotalHintsUsedMode2", e);
        }
    }

    /**
     * Returns total number of brands.
     */
    public int getNumberOfTotalBrands() {
        try {
            Integer value = (Integer) cache.get("getNumberOfTotalBrands");

            if (value == null) {
                // countOf with no where clause counts every brand row in all levels.
                value = (int) sqLiteHelper.getBrandDao().countOf();
                cache.put("getNumberOfTotalBrands", value);
            }

            return value == null ? 0 : value;
        } catch (SQLException e) {
            throw new RuntimeException("getNumberOfTotalBrands", e);
        }
    }

    /**
     * Looks up the first achievement whose _code matches, caching it under the method name plus
     * the code. On error it reports and returns null, and a missing code also returns null.
     */
    public AchievementEntity getAchievementByCode(String code) {
        AchievementEntity achievementEntity = null;
        try {
            achievementEntity = (AchievementEntity) cache.get("getAchievementByCode" + code);
            if (achievementEntity == null) {
                Dao<AchievementEntity, Integer> achievementsDao = sqLiteHelper.getAchievementsDao();
                QueryBuilder<AchievementEntity, Integer> qb = achievementsDao.queryBuilder();
                achievementEntity = qb.where().eq("_code", code).queryForFirst();
                cache.put("getAchievementByCode" + code, achievementEntity);
            }
        } catch (SQLException e) {
            AppServiceUtil.reportException(context, "getAchievementByCode code=" + code, e);
            achievementEntity = null;
        }
        return achievementEntity;
    }

    public int getNumberOfLogosInMode1(Integer level) {
        final int totalLevels = getNumberOfLevels();
        // Every level other than the highest is reported as holding 20 logos. Only the level equal
        // to the level count gets its real brand count. Example: with 5 levels, level 5 holding 13
        // brands gives 13, and level 3 gives 20.
        return level == totalLevels ? getNumberOfBrandsInLevel(totalLevels) : 20;
    }

    public List<AchievementEntity> getOfflineAchievements() {
        List<AchievementEntity> achievementEntities = Collections.emptyList();
        try {
            achievementEntities = (List<AchievementEntity>) cache.get("getOfflineAchievements");
            if (achievementEntities == null) {
                Dao<AchievementEntity, Integer> achievementsDao = sqLiteHelper.getAchievementsDao();
                QueryBuilder<AchievementEntity, Integer> qb = achievementsDao.queryBuilder();
                // Selects achievements with _online false, cached under a single key that both
                // achievement write methods remove.
                achievementEntities = qb.where().eq("_online", false).query();
                cache.put("getOfflineAchievements", achievementEntities);
            }
        } catch (SQLException e) {
            AppServiceUtil.reportException(context, "getOfflineAchievements", e);
            achievementEntities = Collections.emptyList();
        }
        return achievementEntities;
    }

    public void saveOrUpdateAchiement(AchievementEntity achievementEntity) {
        try {
            // An id of 0 marks an achievement that has no row yet, so it is inserted; any other id
            // updates the existing row.
            if (achievementEntity.getId() == 0) {
                sqLiteHelper.getAchievementsDao().create(achievementEntity);
            } else {
                sqLiteHelper.getAchievementsDao().update(achievementEntity);
            }
            // The cache keys are removed only after the write succeeds, so the next
            // getOfflineAchievements or getAchievementByCode call reads the new state from the
            // database.
            cache.remove("getOfflineAchievements");
            cache.remove("getAchievementByCode" + achievementEntity.getCode());
        } catch (SQLException e) {
            AppServiceUtil.reportException(context, "saveOrUpdateAchiement", e);
        }
    }

    public void deleteAchievement(AchievementEntity achievementEntity) {
        try {
            // After the row is deleted, the same two keys as in saveOrUpdateAchiement are dropped,
            // so later reads query the database again.
            sqLiteHelper.getAchievementsDao().delete(achievementEntity);
            cache.remove("getOfflineAchievements");
            cache.remove("getAchievementByCode" + achievementEntity.getCode());
        } catch (SQLException e) {
            AppServiceUtil.reportException(context, "deleteAchievement", e);
        }
    }

    public void saveOrUpdateBrand(BrandEntity brandEntity) {
        try {
            // An id of 0 means a new brand to insert, and any other id updates the row in place,
            // as for achievements.
            if (brandEntity.getId() == 0) {
                sqLiteHelper.getBrandDao().create(brandEntity);
            } else {
                sqLiteHelper.getBrandDao().update(brandEntity);
            }

            // Per-level keys are built from the brand's own level, so a save drops only that
            // level's lists and counts, while the all-level counts and sums are dropped outright.
            cache.remove("getBrandsInLevel" + brandEntity.getLevel());
            cache.remove("getBrandById" + brandEntity.getId());
            cache.remove("getCorrectlyAnsweredInLevel" + brandEntity.getLevel());
            cache.remove("getPlayMode2UnansweredCount");
            cache.remove("getNumberOfCorrectlyAnsweredInMode1" + brandEntity.getLevel());
            cache.remove("getNumberOfCorrectlyAnsweredInMode1");
            cache.remove("getNumberOfCorrectlyAnsweredInMode2" + brandEntity.getLevel());
            cache.remove("getNumberOfCorrectlyAnsweredInMode2");
            cache.remove("getCorrectlyPerfectAnswered1");
            cache.remove("getCorrectlyPerfectAnswered2");
            // The best-time keys are dropped only conditionally through removeIfCacheValueIsLarger
            // and removeIfCacheValueIsSmaller, compared against this brand's mode-1 or mode-2 best
            // time, not removed outright.
            cache.removeIfCacheValueIsLarger("getQuickestGuessTime1", brandEntity.getBestTime());
            cache.removeIfCacheValueIsLarger("getQuickestGuessTime2", brandEntity.getBestTime2());
            cache.removeIfCacheValueIsSmaller("getSlowestGuessTime1", brandEntity.getBestTime());
            cache.removeIfCacheValueIsSmaller("getSlowestGuessTime2", brandEntity.getBestTime2());
            cache.remove("getTotalNumberOfTrialsMode1");
            cache.remove("getTotalNumberOfTrialsMode2");
            cache.remove("getTotalHintsUsedMode1");
            cache.remove("getTotalHintsUsedMode2");
        } catch (SQLException e) {
            // A failed save is rethrown unchecked with the brand in the message. Because the
            // exception comes before the removals, no cache key is touched on failure.
            throw new RuntimeException("saveOrUpdateBrand " + brandEntity, e);
        }
    }

    /**
     * Clears mode-2 (question mode) progress for every brand and leaves the mode-1 columns alone.
     * Exceptions of any type are reported and not rethrown.
     */
    public void resetQuestionMode() {
        try {
            UpdateBuilder<BrandEntity, Integer> resetSkip = sqLiteHelper.getBrandDao().updateBuilder();
            // First rewrite of _skip: value 1 becomes 0, which clears flag 1 on brands that carry
            // only that flag.
            resetSkip.updateColumnValue("_skip", 0);
            resetSkip.where().eq("_skip", 1);
            resetSkip.update();

            UpdateBuilder<BrandEntity, Integer> resetSkip2 = sqLiteHelper.getBrandDao().updateBuilder();
            // Second rewrite: value 3 becomes 2, which clears flag 1 but keeps flag 2 for level
            // mode. The two updates match different values, so their order does not change the
            // result.
            resetSkip2.updateColumnValue("_skip", 2);
            resetSkip2.where().eq("_skip", 3);
            resetSkip2.update();

            // This update has no where clause, so the mode-2 answer flag, best time, trial count
            // and hint string are reset on every row.
            UpdateBuilder<BrandEntity, Integer> reset = sqLiteHelper.getBrandDao().updateBuilder();
            reset.updateColumnValue("_answered2", 0);
            reset.updateColumnValue("_best_time2", 0);
            reset.updateColumnValue("_trials2", 0);
            reset.updateColumnValue("_hintSoFar2", "");
            reset.update();

            // The bulk updates bypass saveOrUpdateBrand's per-key removal, so the helper's DAO
            // caches and the whole shared cache are cleared afterwards. If an earlier update
            // throws, these clears are skipped too.
            sqLiteHelper.clearDaoCaches();
            cache.evictAll();
        } catch (Exception e) {
            AppServiceUtil.reportException(context, "resetQuestionMode", e);
        }
    }

    /**
     * The mirror of resetQuestionMode for mode 1: it clears flag 2 in _skip and resets the mode-1
     * progress columns on every brand.
     */
    public void resetLevelMode() {
        try {
            UpdateBuilder<BrandEntity, Integer> updateBuilderResetSkip = sqLiteHelper.getBrandDao().updateBuilder();
            // Value 2 becomes 0, which drops the level-mode skip flag on brands that carry only
            // that flag.
            updateBuilderResetSkip.updateColumnValue("_skip", 0);
            updateBuilderResetSkip.where().eq("_skip", 2);
            updateBuilderResetSkip.update();

            UpdateBuilder<BrandEntity, Integer> resetSkip2 = sqLiteHelper.getBrandDao().updateBuilder();
            // Value 3 becomes 1, so a brand skipped in both modes keeps only its question-mode
            // flag.
            resetSkip2.updateColumnValue("_skip", 1);
            resetSkip2.where().eq("_skip", 3);
            resetSkip2.update();

            // No where clause here either, so _answered, _best_time, _trials and _hintSoFar are
            // reset for all brands in every level.
            UpdateBuilder<BrandEntity, Integer> reset = sqLiteHelper.getBrandDao().updateBuilder();
            reset.updateColumnValue("_answered", 0);
            reset.updateColumnValue("_best_time", 0);
            reset.updateColumnValue("_trials", 0);
            reset.updateColumnValue("_hintSoFar", "");
            reset.update();

            // Both caches are cleared for the same reason as in resetQuestionMode: cached counts,
            // times and lists from before the bulk update would otherwise still be served.
            sqLiteHelper.clearDaoCaches();
            cache.evictAll();
        } catch (Exception e) {
            AppServiceUtil.reportException(context, "resetLevelMode", e);
        }
    }
}
