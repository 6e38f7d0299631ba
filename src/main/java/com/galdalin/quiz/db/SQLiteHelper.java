/*
 * Keeps one shared ORMLite database helper for brand, daily-hint and achievement tables, and
 * counts how many callers hold it so the connection closes only when the last one lets go.
 * Creating, dropping and resetting tables seeds the brand table from a fixed in-memory list of 148
 * brand rows, which is built once and kept in a field. Upgrade hooks overridden from
 * AbstractSQLiteHelper rework stored brand rows by id: they rename rows, clear saved hints that no
 * longer fit the new name, renumber levels in groups of 15, and recreate the upper id range from
 * the list. Some hooks also move values from a SETTINGS table or from older preference keys into
 * preferences through PreferencesHelper. Database steps catch their own errors and pass them to
 * AppServiceUtil.reportException with a label naming the step; clearDaoCaches and updateBrandName
 * are the ones that throw SQLException to their callers instead.
 */
package com.galdalin.quiz.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galdalin.quiz.data.AchievementEntity;
import com.galdalin.quiz.data.BrandEntity;
import com.galdalin.quiz.data.DailyHintEntity;
import com.galdalin.quiz.util.AppServiceUtil;
import com.galdalin.quiz.util.PreferencesHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Extends AbstractSQLiteHelper, whose connectionSource, DAO getters and nullifyDaos this class
 * uses but does not define.
 */
public class SQLiteHelper extends AbstractSQLiteHelper {

    /**
     * Handed to the base constructor as the schema version. The hooks numbered 47 to 70 lie above
     * it, and all of them are empty in this class.
     */
    public static final int DATABASE_VERSION = 46;

    /**
     * The one shared instance. getHelper builds it lazily, and close sets it back to null once the
     * usage count reaches zero, so a later getHelper opens a fresh instance.
     */
    private static SQLiteHelper helper = null;
    /**
     * Default brand rows, filled on the first getBrandEntityList call and reused after that.
     * upgradeToDBVersion46 reads this field directly, so it sees rows only if getBrandEntityList
     * has already run.
     */
    private List<BrandEntity> brandEntityList = new ArrayList<>();
    /**
     * Context used for every preferences read and write and for error reporting.
     */
    private Context context;
    /**
     * Counts getHelper calls not yet matched by close. It is static, so it outlives a cleared
     * helper. For example, two getHelper calls followed by one close leave it at 1 and keep the
     * connection open.
     */
    protected final static AtomicInteger usageCounter = new AtomicInteger(0);

    /**
     * Synchronized on the class, the same lock close takes, so building the instance and raising
     * the count cannot interleave with a close that drops it. Each call adds one to usageCounter
     * even when the instance already exists, so every call needs its own close.
     */
    public static synchronized SQLiteHelper getHelper(Context context) {
        if (helper == null) {
            helper = new SQLiteHelper(context);
        }
        usageCounter.incrementAndGet();
        return helper;
    }

    /**
     * Private, so instances come only from getHelper. The database name and DATABASE_VERSION go to
     * the base class.
     */
    private SQLiteHelper(Context context) {
        super(context, "CDS_CAR_LOGO_DB", null,
                DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Drops all three tables with TableUtils told to ignore errors, so a table that is already
     * gone does not stop the others. If a SQLException still escapes, it is reported and the drops
     * after it in this block are skipped.
     */
    @Override
    protected void dropTables() {
        try {
            TableUtils.dropTable(connectionSource, BrandEntity.class, true);
            TableUtils
                    .dropTable(connectionSource, DailyHintEntity.class, true);
            TableUtils.dropTable(connectionSource, AchievementEntity.class,
                    true);
        } catch (SQLException e) {
            AppServiceUtil.reportException(context, "dropTables", e);
        }
    }

    /**
     * Creates the three tables inside one try block. If one creation fails, for example because
     * that table already exists, the error is reported and the tables after it are not created.
     */
    @Override
    protected void createTables() {
        try {
            TableUtils.createTable(connectionSource, BrandEntity.class);
            TableUtils.createTable(connectionSource, DailyHintEntity.class);
            TableUtils.createTable(connectionSource, AchievementEntity.class);
        } catch (SQLException e) {
            AppServiceUtil.reportException(context, "createTables", e);
        }
    }

    /**
     * Writes every default brand row with createOrUpdate. That call creates a row whose id is
     * absent and updates the row whose id is present, so on a filled table it replaces the stored
     * columns with the list's values instead of adding duplicates. The daily-hint and achievement
     * tables get no seed data here.
     */
    @Override
    protected void insertResetableData() {
        try {
            Dao<BrandEntity, Integer> brandDao = getBrandDao();
            List<BrandEntity> entityList = getBrandEntityList();
            for (BrandEntity entity : entityList) {
                brandDao.createOrUpdate(entity);
            }
        } catch (SQLException e) {
            AppServiceUtil.reportException(context, "insertResetableData", e);
        }
    }

    /**
     * Builds the default brand list once and then returns that same list object each time, so all
     * callers share the same entities and any change one makes is seen by the others.
     */
    private List<BrandEntity> getBrandEntityList() {
        if (brandEntityList == null) {
            brandEntityList = new ArrayList<>();
        }
        // A filled list is returned as it is. This check is what makes the long build below run
        // only once per helper instance.
        if (brandEntityList.size() > 0) {
            return brandEntityList;
        }
        // Rows are added in id order from 1 to 148, so the row for id n sits at index n - 1;
        // multiBrandNameUpdate and upgradeToDBVersion46 index the list on that basis. The second
        // argument follows the same 15-per-group numbering that newMajorVersionUpdate computes as
        // the level, ((id - 1) / 15) + 1. The image name is the id padded to three digits.
        brandEntityList.add(new BrandEntity(1, 1, 0, 0, 0, 0, 0, 0,
                0, "001.png", "AUDI",
                "http://en.wikipedia.org/wiki/Audi"));
        brandEntityList.add(new BrandEntity(2, 1, 0, 0, 0, 0, 0, 0,
                0, "002.png", "BMW",
                "http://en.wikipedia.org/wiki/Bmw"));
        brandEntityList.add(new BrandEntity(3, 1, 0, 0, 0, 0, 0, 0,
                0, "003.png", "CITROEN",
                "http://en.wikipedia.org/wiki/Citroen"));
        brandEntityList.add(new BrandEntity(4, 1, 0, 0, 0, 0, 0, 0,
                0, "004.png", "FORD",
                "http://en.wikipedia.org/wiki/Ford"));
        brandEntityList.add(new BrandEntity(5, 1, 0, 0, 0, 0, 0, 0,
                0, "005.png", "HONDA",
                "http://en.wikipedia.org/wiki/Honda"));
        brandEntityList.add(new BrandEntity(6, 1, 0, 0, 0, 0, 0, 0,
                0, "006.png", "HYUNDAI",
                "http://en.wikipedia.org/wiki/Hyundai"));
        brandEntityList.add(new BrandEntity(7, 1, 0, 0, 0, 0, 0, 0,
                0, "007.png", "MAZDA",
                "http://en.wikipedia.org/wiki/Mazda"));
        // A brand name can hold several names joined by semicolons, as this one does with three.
        brandEntityList.add(new BrandEntity(8, 1, 0, 0, 0, 0, 0, 0,
                0, "008.png", "MERCEDES BENZ;MERCEDES;MERCEDES-BENZ",
                "http://en.wikipedia.org/wiki/Mercedes-Benz"));
        brandEntityList.add(new BrandEntity(9, 1, 0, 0, 0, 0, 0, 0,
                0, "009.png", "MINI",
                "http://en.wikipedia.org/wiki/Mini"));
        brandEntityList.add(new BrandEntity(10, 1, 0, 0, 0, 0, 0, 0,
                0, "010.png", "NISSAN",
                "http://en.wikipedia.org/wiki/Nissan"));
        brandEntityList.add(new BrandEntity(11, 1, 0, 0, 0, 0, 0, 0,
                0, "011.png", "PEUGEOT",
                "http://en.wikipedia.org/wiki/Peugeot"));
        brandEntityList.add(new BrandEntity(12, 1, 0, 0, 0, 0, 0, 0,
                0, "012.png", "PORSCHE",
                "http://en.wikipedia.org/wiki/Porsche"));
        brandEntityList.add(new BrandEntity(13, 1, 0, 0, 0, 0, 0, 0,
                0, "013.png", "RENAULT",
                "http://en.wikipedia.org/wiki/Renault"));
        brandEntityList.add(new BrandEntity(14, 1, 0, 0, 0, 0, 0, 0,
                0, "014.png", "SEAT",
                "http://en.wikipedia.org/wiki/SEAT"));
        brandEntityList.add(new BrandEntity(15, 1, 0, 0, 0, 0, 0, 0,
                0, "015.png", "SKODA",
                "http://en.wikipedia.org/wiki/%C5%A0koda_Auto"));

        // From this row the second argument is 2, for ids 16 to 30. Each later block of 15 ids
        // raises it by one.
        brandEntityList.add(new BrandEntity(16, 2, 0, 0, 0, 0,
                0, 0, 0, "016.png", "SUBARU",
                "http://en.wikipedia.org/wiki/Subaru"));
        brandEntityList.add(new BrandEntity(17, 2, 0, 0, 0, 0,
                0, 0, 0, "017.png", "TOYOTA",
                "http://en.wikipedia.org/wiki/Toyota"));
        brandEntityList.add(new BrandEntity(18, 2, 0, 0, 0, 0,
                0, 0, 0, "018.png", "VAUXHALL",
                "http://en.wikipedia.org/wiki/Vauxhall_Motors"));
        brandEntityList.add(new BrandEntity(19, 2, 0, 0, 0, 0,
                0, 0, 0, "019.png", "VOLKSWAGEN",
                "http://en.wikipedia.org/wiki/Vw"));
        brandEntityList.add(new BrandEntity(20, 2, 0, 0, 0, 0,
                0, 0, 0, "020.png", "VOLVO",
                "http://en.wikipedia.org/wiki/Volvo"));
        brandEntityList.add(new BrandEntity(21, 2, 0, 0, 0, 0,
                0, 0, 0, "021.png", "ACURA",
                "http://en.wikipedia.org/wiki/Acura"));
        brandEntityList.add(new BrandEntity(22, 2, 0, 0, 0, 0,
                0, 0, 0, "022.png", "ALFA ROMEO",
                "http://en.wikipedia.org/wiki/Alfa_Romeo"));
        brandEntityList.add(new BrandEntity(23, 2, 0, 0, 0, 0,
                0, 0, 0, "023.png", "ASTON MARTIN",
                "http://en.wikipedia.org/wiki/Aston_martin"));
        brandEntityList.add(new BrandEntity(24, 2, 0, 0, 0, 0,
                0, 0, 0, "024.png", "BENTLEY",
                "http://en.wikipedia.org/wiki/Bentley"));
        brandEntityList.add(new BrandEntity(25, 2, 0, 0, 0, 0,
                0, 0, 0, "025.png", "BUGATTI",
                "http://en.wikipedia.org/wiki/Bugatti"));
        brandEntityList.add(new BrandEntity(26, 2, 0, 0, 0, 0,
                0, 0, 0, "026.png", "CADILLAC",
                "http://en.wikipedia.org/wiki/Cadillac"));
        brandEntityList.add(new BrandEntity(27, 2, 0, 0, 0, 0,
                0, 0, 0, "027.png", "CHEVROLET",
                "http://en.wikipedia.org/wiki/Chevrolet"));
        brandEntityList.add(new BrandEntity(28, 2, 0, 0, 0, 0,
                0, 0, 0, "028.png", "CHRYSLER",
                "http://en.wikipedia.org/wiki/Chrysler"));
        brandEntityList.add(new BrandEntity(29, 2, 0, 0, 0, 0,
                0, 0, 0, "029.png", "DODGE",
                "http://en.wikipedia.org/wiki/Dodge"));
        brandEntityList.add(new BrandEntity(30, 2, 0, 0, 0, 0,
                0, 0, 0, "030.png", "FERRARI",
                "http://en.wikipedia.org/wiki/Ferrari"));

        brandEntityList.add(new BrandEntity(31, 3, 0, 0, 0, 0, 0, 0, 0,
                "031.png", "FIAT",
                "http://en.wikipedia.org/wiki/Fiat"));
        brandEntityList.add(new BrandEntity(32, 3, 0, 0, 0, 0, 0, 0, 0,
                "032.png", "HUMMER",
                "http://en.wikipedia.org/wiki/Hummer"));
        brandEntityList.add(new BrandEntity(33, 3, 0, 0, 0, 0, 0, 0, 0,
                "033.png", "INFINITI",
                "http://en.wikipedia.org/wiki/Infiniti"));
        brandEntityList.add(new BrandEntity(34, 3, 0, 0, 0, 0, 0, 0, 0,
                "034.png", "JAGUAR",
                "http://en.wikipedia.org/wiki/Jaguar_car"));
        brandEntityList.add(new BrandEntity(35, 3, 0, 0, 0, 0, 0, 0, 0,
                "035.png", "JEEP",
                "http://en.wikipedia.org/wiki/Jeep"));
        brandEntityList.add(new BrandEntity(36, 3, 0, 0, 0, 0, 0, 0, 0,
                "036.png", "KIA",
                "http://en.wikipedia.org/wiki/Kia_Motors"));
        brandEntityList.add(new BrandEntity(37, 3, 0, 0, 0, 0, 0, 0, 0,
                "037.png", "LAMBORGHINI",
                "http://en.wikipedia.org/wiki/Lamborghini"));
        brandEntityList.add(new BrandEntity(38, 3, 0, 0, 0, 0, 0, 0, 0,
                "038.png", "LAND ROVER",
                "http://en.wikipedia.org/wiki/Land_rover"));
        brandEntityList.add(new BrandEntity(39, 3, 0, 0, 0, 0, 0, 0, 0,
                "039.png", "LEXUS",
                "http://en.wikipedia.org/wiki/Lexus"));
        brandEntityList.add(new BrandEntity(40, 3, 0, 0, 0, 0, 0, 0, 0,
                "040.png", "MITSUBISHI",
                "http://en.wikipedia.org/wiki/Mitsubishi"));
        brandEntityList.add(new BrandEntity(41, 3, 0, 0, 0, 0, 0, 0, 0,
                "041.png", "ABARTH",
                "http://en.wikipedia.org/wiki/Abarth"));
        brandEntityList.add(new BrandEntity(42, 3, 0, 0, 0, 0, 0, 0, 0,
                "042.png", "BUICK",
                "http://en.wikipedia.org/wiki/Buick"));
        brandEntityList.add(new BrandEntity(43, 3, 0, 0, 0, 0, 0, 0, 0,
                "043.png", "CHERY",
                "http://en.wikipedia.org/wiki/Chery"));
        brandEntityList.add(new BrandEntity(44, 3, 0, 0, 0, 0, 0, 0, 0,
                "044.png", "CORVETTE",
                "http://en.wikipedia.org/wiki/Corvette_car"));
        brandEntityList.add(new BrandEntity(45, 3, 0, 0, 0, 0, 0, 0, 0,
                "045.png", "DACIA",
                "http://en.wikipedia.org/wiki/Dacia_car"));

        brandEntityList.add(new BrandEntity(46, 4, 0, 0, 0, 0, 0, 0,
                0, "046.png", "DAEWOO",
                "http://en.wikipedia.org/wiki/Daewoo"));
        brandEntityList.add(new BrandEntity(47, 4, 0, 0, 0, 0, 0, 0,
                0, "047.png", "DAIHATSU",
                "http://en.wikipedia.org/wiki/Daihatsu"));
        brandEntityList.add(new BrandEntity(48, 4, 0, 0, 0, 0, 0, 0,
                0, "048.png", "GMC",
                "http://en.wikipedia.org/wiki/GMC_%28automobile%29"));
        brandEntityList.add(new BrandEntity(49, 4, 0, 0, 0, 0, 0, 0,
                0, "049.png", "HOLDEN",
                "http://en.wikipedia.org/wiki/Holden"));
        brandEntityList.add(new BrandEntity(50, 4, 0, 0, 0, 0, 0, 0,
                0, "050.png", "LANCIA",
                "http://en.wikipedia.org/wiki/Lancia"));
        brandEntityList.add(new BrandEntity(51, 4, 0, 0, 0, 0, 0, 0,
                0, "051.png", "LOTUS",
                "http://en.wikipedia.org/wiki/Lotus_Cars"));
        brandEntityList.add(new BrandEntity(52, 4, 0, 0, 0, 0, 0, 0,
                0, "052.png", "MASERATI",
                "http://en.wikipedia.org/wiki/Maserati"));
        brandEntityList.add(new BrandEntity(53, 4, 0, 0, 0, 0, 0, 0,
                0, "053.png", "MAYBACH",
                "http://en.wikipedia.org/wiki/Maybach"));
        brandEntityList.add(new BrandEntity(54, 4, 0, 0, 0, 0, 0, 0,
                0, "054.png", "MCLAREN",
                "http://en.wikipedia.org/wiki/McLaren_Automotive"));
        brandEntityList.add(new BrandEntity(55, 4, 0, 0, 0, 0, 0, 0,
                0, "055.png", "OPEL",
                "http://en.wikipedia.org/wiki/Opel"));
        brandEntityList.add(new BrandEntity(56, 4, 0, 0, 0, 0, 0, 0,
                0, "056.png", "ROLLS ROYCE",
                "http://en.wikipedia.org/wiki/Rolls-Royce_Motor_Cars"));
        brandEntityList.add(new BrandEntity(57, 4, 0, 0, 0, 0, 0, 0,
                0, "057.png", "ROVER",
                "http://en.wikipedia.org/wiki/Rover_%28marque%29"));
        brandEntityList.add(new BrandEntity(58, 4, 0, 0, 0, 0, 0, 0,
                0, "058.png", "SAAB",
                "http://en.wikipedia.org/wiki/Saab_Automobile"));
        brandEntityList.add(new BrandEntity(59, 4, 0, 0, 0, 0, 0, 0,
                0, "059.png", "SUZUKI",
                "http://en.wikipedia.org/wiki/Suzuki"));
        brandEntityList.add(new BrandEntity(60, 4, 0, 0, 0, 0, 0, 0,
                0, "060.png", "TVR",
                "http://en.wikipedia.org/wiki/TVR"));

        brandEntityList
                .add(new BrandEntity(61, 5, 0, 0, 0, 0, 0, 0, 0,
                        "061.png", "AUSTIN",
                        "http://en.wikipedia.org/wiki/Austin_Motor_Company"));
        brandEntityList.add(new BrandEntity(62, 5, 0, 0, 0, 0, 0,
                0, 0, "062.png", "BERTONE",
                "http://en.wikipedia.org/wiki/Gruppo_Bertone"));
        brandEntityList.add(new BrandEntity(63, 5, 0, 0, 0, 0, 0,
                0, 0, "063.png", "DATSUN",
                "http://en.wikipedia.org/wiki/Datsun"));
        brandEntityList.add(new BrandEntity(64, 5, 0, 0, 0, 0, 0,
                0, 0, "064.png", "DUCATI",
                "http://en.wikipedia.org/wiki/Ducati"));
        brandEntityList.add(new BrandEntity(65, 5, 0, 0, 0, 0, 0,
                0, 0, "065.png", "HILLMAN",
                "http://en.wikipedia.org/wiki/Hillman"));
        brandEntityList.add(new BrandEntity(66, 5, 0, 0, 0, 0, 0,
                0, 0, "066.png", "ISUZU",
                "http://en.wikipedia.org/wiki/Isuzu"));
        brandEntityList.add(new BrandEntity(67, 5, 0, 0, 0, 0, 0,
                0, 0, "067.png", "IVECO",
                "http://en.wikipedia.org/wiki/Iveco"));
        brandEntityList.add(new BrandEntity(68, 5, 0, 0, 0, 0, 0,
                0, 0, "068.png", "KOENIGSEGG",
                "http://en.wikipedia.org/wiki/Koenigsegg"));
        brandEntityList.add(new BrandEntity(69, 5, 0, 0, 0, 0, 0,
                0, 0, "069.png", "LADA",
                "http://en.wikipedia.org/wiki/Lada"));
        brandEntityList.add(new BrandEntity(70, 5, 0, 0, 0, 0, 0,
                0, 0, "070.png", "OLDSMOBILE",
                "http://en.wikipedia.org/wiki/Oldsmobile"));
        brandEntityList.add(new BrandEntity(71, 5, 0, 0, 0, 0, 0,
                0, 0, "071.png", "PAGANI",
                "http://en.wikipedia.org/wiki/Pagani"));
        brandEntityList.add(new BrandEntity(72, 5, 0, 0, 0, 0, 0,
                0, 0, "072.png", "PONTIAC",
                "http://en.wikipedia.org/wiki/Pontiac"));
        brandEntityList.add(new BrandEntity(73, 5, 0, 0, 0, 0, 0,
                0, 0, "073.png", "PROTON",
                "http://en.wikipedia.org/wiki/Proton_car"));
        brandEntityList.add(new BrandEntity(74, 5, 0, 0, 0, 0, 0,
                0, 0, "074.png", "RAM",
                "https://en.wikipedia.org/wiki/Ram_Trucks"));
        brandEntityList.add(new BrandEntity(75, 5, 0, 0, 0, 0, 0,
                0, 0, "075.png", "SALEEN",
                "http://en.wikipedia.org/wiki/Saleen"));

        brandEntityList.add(new BrandEntity(76, 6, 0, 0, 0, 0, 0,
                0, 0, "076.png", "SATURN",
                "http://en.wikipedia.org/wiki/Saturn_car"));
        brandEntityList.add(new BrandEntity(77, 6, 0, 0, 0, 0, 0,
                0, 0, "077.png", "SMART",
                "http://en.wikipedia.org/wiki/Smart_(automobile)"));
        brandEntityList.add(new BrandEntity(78, 6, 0, 0, 0, 0, 0,
                0, 0, "078.png", "SSANGYONG",
                "http://en.wikipedia.org/wiki/SsangYong_Motor_Company"));
        brandEntityList.add(new BrandEntity(79, 6, 0, 0, 0, 0, 0,
                0, 0, "079.png", "TATA",
                "http://en.wikipedia.org/wiki/Tata_Motors_Cars"));
        brandEntityList.add(new BrandEntity(80, 6, 0, 0, 0, 0, 0,
                0, 0, "080.png", "TRIUMPH",
                "http://en.wikipedia.org/wiki/Triumph_Motor_Company"));
        brandEntityList.add(new BrandEntity(81, 6, 0, 0, 0, 0, 0,
                0, 0, "081.png", "AIXAM",
                "http://en.wikipedia.org/wiki/Aixam"));
        brandEntityList.add(new BrandEntity(82, 6, 0, 0, 0, 0, 0,
                0, 0, "082.png", "ALPINE",
                "http://en.wikipedia.org/wiki/Alpine_(automobile)"));
        brandEntityList.add(new BrandEntity(83, 6, 0, 0, 0, 0, 0,
                0, 0, "083.png", "BEDFORD",
                "http://en.wikipedia.org/wiki/Bedford_Vehicles"));
        brandEntityList.add(new BrandEntity(84, 6, 0, 0, 0, 0, 0,
                0, 0, "084.png", "CATERHAM",
                "http://en.wikipedia.org/wiki/Caterham_Cars"));
        brandEntityList.add(new BrandEntity(85, 6, 0, 0, 0, 0, 0,
                0, 0, "085.png", "DAF",
                "http://en.wikipedia.org/wiki/DAF_Trucks"));
        brandEntityList.add(new BrandEntity(86, 6, 0, 0, 0, 0, 0,
                0, 0, "086.png", "DETOMASO",
                "http://en.wikipedia.org/wiki/DeTomaso"));
        brandEntityList.add(new BrandEntity(87, 6, 0, 0, 0, 0, 0,
                0, 0, "087.png", "EAGLE",
                "http://en.wikipedia.org/wiki/Eagle_Cars_Limited"));
        brandEntityList.add(new BrandEntity(88, 6, 0, 0, 0, 0, 0,
                0, 0, "088.png", "EXCALIBUR",
                "http://en.wikipedia.org/wiki/Excalibur_(automobile)"));
        brandEntityList.add(new BrandEntity(89, 6, 0, 0, 0, 0, 0,
                0, 0, "089.png", "GEELY",
                "http://en.wikipedia.org/wiki/Geely"));
        brandEntityList.add(new BrandEntity(90, 6, 0, 0, 0, 0, 0,
                0, 0, "090.png", "LEYLAND",
                "http://en.wikipedia.org/wiki/Leyland_Motors"));

        brandEntityList.add(new BrandEntity(91, 7, 0, 0, 0, 0, 0, 0,
                0, "091.png", "MACK",
                "http://en.wikipedia.org/wiki/Mack_Trucks"));
        brandEntityList.add(new BrandEntity(92, 7, 0, 0, 0, 0, 0, 0,
                0, "092.png", "MERCURY",
                "http://en.wikipedia.org/wiki/Mercury_(automobile)"));
        brandEntityList.add(new BrandEntity(93, 7, 0, 0, 0, 0, 0, 0,
                0, "093.png", "MG",
                "http://en.wikipedia.org/wiki/MG_Cars"));
        brandEntityList.add(new BrandEntity(94, 7, 0, 0, 0, 0, 0, 0,
                0, "094.png", "MICROCAR",
                "http://en.wikipedia.org/wiki/Microcar"));
        brandEntityList.add(new BrandEntity(95, 7, 0, 0, 0, 0, 0, 0,
                0, "095.png", "MORGAN",
                "http://en.wikipedia.org/wiki/Morgan_Motor_Company"));
        brandEntityList.add(new BrandEntity(96, 7, 0, 0, 0, 0, 0, 0,
                0, "096.png", "PETERBILT",
                "http://en.wikipedia.org/wiki/Peterbilt"));
        brandEntityList.add(new BrandEntity(97, 7, 0, 0, 0, 0, 0, 0,
                0, "097.png", "RILEY",
                "http://en.wikipedia.org/wiki/Riley_Motor"));
        brandEntityList.add(new BrandEntity(98, 7, 0, 0, 0, 0, 0, 0,
                0, "098.png", "SCANIA",
                "http://en.wikipedia.org/wiki/Scania_AB"));
        brandEntityList.add(new BrandEntity(99, 7, 0, 0, 0, 0, 0, 0,
                0, "099.png", "SPYKER",
                "http://en.wikipedia.org/wiki/Spyker"));
        brandEntityList.add(new BrandEntity(100, 7, 0, 0, 0, 0, 0,
                0, 0, "100.png", "TESLA",
                "http://en.wikipedia.org/wiki/Tesla_Motors"));
        brandEntityList.add(new BrandEntity(101, 7, 0, 0, 0, 0, 0,
                0, 0, "101.png", "ARIEL",
                "http://en.wikipedia.org/wiki/Ariel_Motor_Company"));
        brandEntityList.add(new BrandEntity(102, 7, 0, 0, 0, 0, 0,
                0, 0, "102.png", "AVIA",
                "http://en.wikipedia.org/wiki/Avia"));
        brandEntityList.add(new BrandEntity(103, 7, 0, 0, 0, 0, 0,
                0, 0, "103.png", "FAW",
                "http://en.wikipedia.org/wiki/FAW_Group"));
        brandEntityList.add(new BrandEntity(104, 7, 0, 0, 0, 0, 0,
                0, 0, "104.png", "GAZ",
                "http://en.wikipedia.org/wiki/GAZ"));
        brandEntityList.add(new BrandEntity(105, 7, 0, 0, 0, 0, 0,
                0, 0, "105.png", "GINETTA",
                "http://en.wikipedia.org/wiki/Ginetta"));

        brandEntityList.add(new BrandEntity(106, 8, 0, 0, 0, 0, 0, 0,
                0, "106.png", "HINO",
                "http://en.wikipedia.org/wiki/Hino_Motors"));
        brandEntityList.add(new BrandEntity(107, 8, 0, 0, 0, 0, 0, 0,
                0, "107.png", "LINCOLN",
                "http://en.wikipedia.org/wiki/Lincoln_(automobile)"));
        brandEntityList.add(new BrandEntity(108, 8, 0, 0, 0, 0, 0, 0,
                0, "108.png", "MARCOS",
                "http://en.wikipedia.org/wiki/Marcos_(automobile)"));
        brandEntityList.add(new BrandEntity(109, 8, 0, 0, 0, 0, 0, 0,
                0, "109.png", "NEOPLAN",
                "http://en.wikipedia.org/wiki/Neoplan"));
        brandEntityList.add(new BrandEntity(110, 8, 0, 0, 0, 0, 0, 0,
                0, "110.png", "PACKARD",
                "http://en.wikipedia.org/wiki/Packard"));
        brandEntityList.add(new BrandEntity(111, 8, 0, 0, 0, 0, 0, 0,
                0, "111.png", "PANOZ",
                "http://en.wikipedia.org/wiki/Panoz"));
        brandEntityList.add(new BrandEntity(112, 8, 0, 0, 0, 0, 0, 0,
                0, "112.png", "PGO",
                "http://en.wikipedia.org/wiki/PGO_(Automobile)"));
        brandEntityList.add(new BrandEntity(113, 8, 0, 0, 0, 0, 0, 0,
                0, "113.png", "PIAGGIO",
                "http://en.wikipedia.org/wiki/Piaggio"));
        brandEntityList.add(new BrandEntity(114, 8, 0, 0, 0, 0, 0, 0,
                0, "114.png", "PLYMOUTH",
                "http://en.wikipedia.org/wiki/Plymouth_(automobile)"));
        brandEntityList.add(new BrandEntity(115, 8, 0, 0, 0, 0, 0, 0,
                0, "115.png", "SETRA",
                "http://en.wikipedia.org/wiki/Setra"));
        brandEntityList.add(new BrandEntity(116, 8, 0, 0, 0, 0, 0, 0,
                0, "116.png", "SHELBY",
                "http://en.wikipedia.org/wiki/Shelby_SuperCars"));
        brandEntityList.add(new BrandEntity(117, 8, 0, 0, 0, 0, 0, 0,
                0, "117.png", "TRABANT",
                "http://en.wikipedia.org/wiki/Trabant"));
        brandEntityList.add(new BrandEntity(118, 8, 0, 0, 0, 0, 0, 0,
                0, "118.png", "WARTBURG",
                "http://en.wikipedia.org/wiki/Wartburg_(car)"));
        brandEntityList.add(new BrandEntity(119, 8, 0, 0, 0, 0, 0, 0,
                0, "119.png", "WESTFIELD",
                "http://en.wikipedia.org/wiki/Westfield_Sportscars"));
        brandEntityList.add(new BrandEntity(120, 8, 0, 0, 0, 0, 0, 0,
                0, "120.png", "WIESMANN",
                "http://en.wikipedia.org/wiki/Wiesmann"));

        brandEntityList.add(new BrandEntity(121, 9, 0, 0, 0, 0, 0,
                0, 0, "121.png", "BYD",
                "https://en.wikipedia.org/wiki/BYD_Auto"));
        brandEntityList.add(new BrandEntity(122, 9, 0, 0, 0, 0, 0,
                0, 0, "122.png", "ANADOL",
                "https://en.wikipedia.org/wiki/Anadol"));
        brandEntityList.add(new BrandEntity(123, 9, 0, 0, 0, 0, 0,
                0, 0, "123.png", "WULING",
                "https://en.wikipedia.org/wiki/Wuling_Motors"));
        brandEntityList.add(new BrandEntity(124, 9, 0, 0, 0, 0, 0,
                0, 0, "124.png", "SAIPA",
                "https://en.wikipedia.org/wiki/SAIPA"));
        brandEntityList.add(new BrandEntity(125, 9, 0, 0, 0, 0, 0,
                0, 0, "125.png", "SRT",
                "https://en.wikipedia.org/wiki/Street_%26_Racing_Technology"));
        brandEntityList.add(new BrandEntity(126, 9, 0, 0, 0, 0, 0,
                0, 0, "126.png", "SAMAND",
                "https://en.wikipedia.org/wiki/IKCO_Samand"));
        brandEntityList.add(new BrandEntity(127, 9, 0, 0, 0, 0, 0,
                0, 0, "127.png", "PERODUA",
                "https://en.wikipedia.org/wiki/Perodua"));
        brandEntityList.add(new BrandEntity(128, 9, 0, 0, 0, 0, 0,
                0, 0, "128.png", "NOBLE",
                "https://en.wikipedia.org/wiki/Noble_Automotive"));
        brandEntityList.add(new BrandEntity(129, 9, 0, 0, 0, 0, 0,
                0, 0, "129.png", "MASTRETTA",
                "https://en.wikipedia.org/wiki/Mastretta"));
        brandEntityList.add(new BrandEntity(130, 9, 0, 0, 0, 0, 0,
                0, 0, "130.png", "FAW",
                "https://en.wikipedia.org/wiki/FAW_Jie_Fang"));
        brandEntityList.add(new BrandEntity(131, 9, 0, 0, 0, 0, 0,
                0, 0, "131.png", "BORGWARD",
                "https://en.wikipedia.org/wiki/Borgward"));
        brandEntityList.add(new BrandEntity(132, 9, 0, 0, 0, 0, 0,
                0, 0, "132.png", "DONGFENG",
                "https://en.wikipedia.org/wiki/Dongfeng_Motor"));
        brandEntityList.add(new BrandEntity(133, 9, 0, 0, 0, 0, 0,
                0, 0, "133.png", "FISKER",
                "https://en.wikipedia.org/wiki/Fisker_Automotive"));
        brandEntityList.add(new BrandEntity(134, 9, 0, 0, 0, 0, 0,
                0, 0, "134.png", "EVERUS",
                "https://en.wikipedia.org/wiki/Everus"));
        brandEntityList.add(new BrandEntity(135, 9, 0, 0, 0, 0, 0,
                0, 0, "135.png", "BAOJUN",
                "https://en.wikipedia.org/wiki/Baojun"));

        // The last block holds only 13 rows, ids 136 to 148, all with the value 10. The formula
        // agrees: id 148 gives (147 / 15) + 1 = 10.
        brandEntityList.add(new BrandEntity(136, 10, 0, 0, 0, 0, 0, 0, 0,
                "136.png", "TROLLER",
                "https://en.wikipedia.org/wiki/Troller_Ve%C3%ADculos_Especiais"));
        brandEntityList.add(new BrandEntity(137, 10, 0, 0, 0, 0, 0, 0, 0,
                "137.png", "MAN",
                "https://en.wikipedia.org/wiki/MAN_SE"));
        brandEntityList.add(new BrandEntity(138, 10, 0, 0, 0, 0, 0, 0, 0,
                "138.png", "GREAT WALL",
                "https://en.wikipedia.org/wiki/Great_Wall_Motors"));
        brandEntityList.add(new BrandEntity(139, 10, 0, 0, 0, 0, 0, 0, 0,
                "139.png", "MAHINDRA",
                "https://en.wikipedia.org/wiki/Mahindra_%26_Mahindra"));
        brandEntityList.add(new BrandEntity(140, 10, 0, 0, 0, 0, 0, 0, 0,
                "140.png", "BRILLIANCE",
                "https://en.wikipedia.org/wiki/Brilliance_Auto"));
        brandEntityList.add(new BrandEntity(141, 10, 0, 0, 0, 0, 0, 0, 0,
                "141.png", "BAIC",
                "https://en.wikipedia.org/wiki/BAIC_Group"));
        brandEntityList.add(new BrandEntity(142, 10, 0, 0, 0, 0, 0, 0, 0,
                "142.png", "CHANGAN",
                "https://en.wikipedia.org/wiki/Changan_Automobile"));
        brandEntityList.add(new BrandEntity(143, 10, 0, 0, 0, 0, 0, 0, 0,
                "143.png", "FOTON",
                "https://en.wikipedia.org/wiki/Foton_Motor"));
        brandEntityList.add(new BrandEntity(144, 10, 0, 0, 0, 0, 0, 0, 0,
                "144.png", "SAIC",
                "https://en.wikipedia.org/wiki/SAIC_Motor"));
        brandEntityList.add(new BrandEntity(145, 10, 0, 0, 0, 0, 0, 0, 0,
                "145.png", "RANZ",
                "https://en.wikipedia.org/wiki/Ranz"));
        brandEntityList.add(new BrandEntity(146, 10, 0, 0, 0, 0, 0, 0, 0,
                "146.png", "JAC",
                "https://en.wikipedia.org/wiki/JAC_Motors"));
        brandEntityList.add(new BrandEntity(147, 10, 0, 0, 0, 0, 0, 0, 0,
                "147.png", "VENUCIA",
                "https://en.wikipedia.org/wiki/Venucia"));
        brandEntityList.add(new BrandEntity(148, 10, 0, 0, 0, 0, 0, 0, 0,
                "148.png", "SCION",
                "https://en.wikipedia.org/wiki/Scion_(automobile)"));

        // Returns the field itself, not a copy.
        return brandEntityList;
    }

    /**
     * Rebuilds the brand and achievement tables from scratch, so whatever was stored in them is
     * lost, then reseeds brands from the default list. The daily-hint table is left as it is. The
     * DAO object caches are emptied before the DAOs are dropped and again after seeding, so
     * entities read before the drop are not held. If either clearDaoCaches call fails, the error
     * is reported and every step after it is skipped.
     */
    @Override
    public void reset() {
        try {
            dropTable(BrandEntity.class);
            dropTable(AchievementEntity.class);
            createTable(BrandEntity.class);
            createTable(AchievementEntity.class);
            clearDaoCaches();
            nullifyDaos();
            insertResetableData();
            clearDaoCaches();
        } catch (SQLException e) {
            AppServiceUtil.reportException(context, "reset", e);
        }
    }

    /**
     * Creates one table. A failure is reported with the class in the label and is not thrown, so
     * reset carries on with its next step.
     */
    private void createTable(Class<?> clazz) {
        try {
            TableUtils.createTable(connectionSource, clazz);
        } catch (SQLException e) {
            AppServiceUtil.reportException(context, "createTable, class="
                    + clazz, e);
        }
    }

    /**
     * Drops one table with errors ignored by TableUtils. Anything still thrown is reported with
     * the class in the label.
     */
    private void dropTable(Class<?> clazz) {
        try {
            TableUtils.dropTable(connectionSource, clazz, true);
        } catch (SQLException e) {
            AppServiceUtil.reportException(context, "dropTable, class="
                    + clazz, e);
        }
    }

    /**
     * Empties the object cache of all three DAOs in turn. Unlike the other database steps it
     * throws SQLException, and a failure on one DAO leaves the caches after it uncleared.
     */
    public void clearDaoCaches() throws SQLException {
        getAchievementsDao().clearObjectCache();
        getBrandDao().clearObjectCache();
        getDailyHintDao().clearObjectCache();
    }

    @Override
    public void close() {
        // Only the last outstanding user really closes the connection. Clearing helper makes the
        // next getHelper build a new instance. The class lock is getHelper's, so no caller gets
        // the instance while it is being closed.
        synchronized (SQLiteHelper.class) {
            if (usageCounter.decrementAndGet() == 0) {
                super.close();
                helper = null;
                nullifyDaos();
            }
        }
    }

    /**
     * Copies the stored hint count to the coin key and then deletes the old key. The read has to
     * come before the removal, because the old value is gone afterwards. For example, NUM_OF_HINTS
     * 120 becomes NUM_OF_COINS 120, and NUM_OF_HINTS is removed.
     */
    @SuppressWarnings("deprecation")
    private void preferencesUpdate() {
        String keyNumOfHints = "NUM_OF_HINTS";
        int numOfHints = PreferencesHelper.getIntegerPreferences(context, keyNumOfHints);
        PreferencesHelper.setIntegerPreferences(context, "NUM_OF_COINS", numOfHints);
        PreferencesHelper.removeFromSharedPreferences(context, keyNumOfHints);
    }

    /**
     * Renumbers the level of every brand row reachable from id 1 and copies old settings rows into
     * preferences, all inside one SQLite transaction. Along the way it builds a text log of each
     * row it sees, which is reported at the end.
     */
    private void newMajorVersionUpdate(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder("MAJOR_UI_UPDATE_LOG").append("\n\n");
        Cursor cursor = null;
        try {
            // The transaction is marked successful only after both passes finish. Any exception
            // skips that step, so endTransaction in finally rolls the transaction back.
            db.beginTransaction();
            Dao<BrandEntity, Integer> brandDao = getBrandDao();
            // countOf is only written to the log; the loop below does not use it as a bound.
            sb.append("Total Number Of Brands : ").append(getBrandDao().countOf()).append("\n\n");
            BrandEntity brandEntity;
            int i = 1;
            // Ids are read from 1 upward, and the walk stops at the first id that returns null. A
            // gap therefore ends the renumbering: if row 50 is absent, rows 51 and above keep
            // their old level.
            while (true) {//updating the level for all rows
                brandEntity = brandDao.queryForId(i);
                if (brandEntity == null) {
                    break;
                }
                sb.append(brandEntity.toString()).append("\n");
                // Groups ids 15 at a time. Ids 1 and 15 give level 1, id 16 gives 15 / 15 + 1 = 2,
                // and id 148 gives 147 / 15 + 1 = 10.
                int level = ((i - 1) / 15) + 1;
                brandEntity.setLevel(level);
                brandDao.update(brandEntity);
                i++;
            }
            sb.append("\n*************SETTINGS UPDATE LOG*************").append("\n\n");//updating the preferences
            // Reads a SETTINGS table with raw SQL. It is not one of the three tables this class
            // creates, so it has to exist already. If it is missing, rawQuery throws, and the
            // error is reported as UPGRADE_ERROR.
            String sql = "SELECT _id,_key,_value FROM SETTINGS";
            cursor = db.rawQuery(sql, null);
            // On an empty SETTINGS table moveToFirst is false, so nothing is copied and the
            // transaction is still marked successful.
            if (cursor.moveToFirst()) {
                do {
                    String _key = cursor.getString(cursor.getColumnIndex("_key"));
                    String _value = cursor.getString(cursor.getColumnIndex("_value"));
                    sb.append(_key).append("=").append(_value).append("\n");
                    // Keys are matched without regard to case. Flag keys set their preference only
                    // when the value is true; a false value writes nothing, so that preference
                    // keeps whatever it already held.
                    if ("adsRemoved".equalsIgnoreCase(_key) && "true".equalsIgnoreCase(_value)) {
                        PreferencesHelper.setBooleanPreferences(context, "ADS_REMOVED", true);
                    } else if ("hint".equalsIgnoreCase(_key)) {
                        // Each old hint is worth 50 in both counters; for example, 3 hints become
                        // 150 in NUM_OF_HINTS and in NUM_OF_COINS. A value that is not an integer,
                        // or a null one, throws NumberFormatException. That ends the loop, skips
                        // the later rows and leaves the transaction unmarked.
                        int hints = Integer.parseInt(_value);
                        PreferencesHelper.setIntegerPreferences(context, "NUM_OF_HINTS", hints * 50);
                        PreferencesHelper.setIntegerPreferences(context, "NUM_OF_COINS", hints * 50);
                    } else if ("ratedApp".equalsIgnoreCase(_key) && "true".equalsIgnoreCase(_value)) {
                        PreferencesHelper.setBooleanPreferences(context, "HAS_RATED_APP", true);
                    } else if ("sound".equalsIgnoreCase(_key) && "true".equalsIgnoreCase(_value)) {
                        PreferencesHelper.setBooleanPreferences(context, "SOUND", true);
                    } else if ("vibration".equalsIgnoreCase(_key) && "true".equalsIgnoreCase(_value)) {
                        PreferencesHelper.setBooleanPreferences(context, "VIBRATE", true);
                    } else if ("unlockAllLevels".equalsIgnoreCase(_key) && "true".equalsIgnoreCase(_value)) {
                        PreferencesHelper.setBooleanPreferences(context, "ALL_LEVELS_UNLOCKED", true);
                    }

                } while (cursor.moveToNext());
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            AppServiceUtil.reportException(context, "UPGRADE_ERROR", e);
        } finally {
            // The cursor is closed whether or not the passes failed.
            if (cursor != null && !(cursor.isClosed())) {
                cursor.close();
            }
            db.endTransaction();
            // Sent from finally, so the log is reported on failure as well, holding whatever was
            // appended before the error.
            AppServiceUtil.reportMessage(context, sb.toString());
        }
    }

    /**
     * Wipes brand and achievement progress through reset, then adds 50000 to the stored hint
     * count; for example, 20 becomes 50020.
     */
    @Override
    protected void upgradeToDBVersion35(SQLiteDatabase db) {
        reset();
        int numOfHints = PreferencesHelper.getIntegerPreferences(context,
                "NUM_OF_HINTS");
        PreferencesHelper.setIntegerPreferences(context, "NUM_OF_HINTS",
                numOfHints + 50000);
    }

    /**
     * The level renumbering and the settings move both happen in newMajorVersionUpdate, using this
     * upgrade's db.
     */
    @Override
    protected void upgradeToDBVersion39(SQLiteDatabase db) {
        newMajorVersionUpdate(db);
    }

    /**
     * Renames one stored brand. When the row is missing, queryForId returns null and
     * updateBrandName throws NullPointerException. The row is then created from the default list
     * at index brandId - 1, so it gets the list's name rather than brandName. updateVersion and
     * brandId are used only to label reported errors.
     */
    private void multiBrandNameUpdate(int updateVersion, int brandId, String brandName) {
        try {
            updateBrandName(brandId, brandName);
        } catch (NullPointerException e) {
            // the row is missing, insert it from the default list
            BrandEntity brandEntity = getBrandEntityList().get(brandId - 1);
            try {
                getBrandDao().create(brandEntity);
            } catch (SQLException e1) {
                AppServiceUtil.reportException(context, "update" + updateVersion + "Helper-id=" + brandId, e1);
            }
        } catch (Exception e) {
            AppServiceUtil.reportException(context, "update" + updateVersion + "Helper-id=" + brandId, e);
        }
    }

    /**
     * Sets the new name, then clears each saved hint that is not a prefix of what
     * getFirstBrandName returns. The hint checks run after setBrandName, so they see the renamed
     * entity. For example, if the first name is DODGE, a saved hint DOD is kept and a saved hint
     * RA is cleared.
     */
    private void updateBrandName(int id, String brandName) throws SQLException {
        Dao<BrandEntity, Integer> dao = getBrandDao();
        // A missing id is not reported here. The null it returns causes a NullPointerException on
        // the next line, and multiBrandNameUpdate catches that.
        BrandEntity entity = dao.queryForId(id);
        entity.setBrandName(brandName);
        if (entity.getHintSoFar() != null && !entity.getFirstBrandName().startsWith(entity.getHintSoFar())) {
            entity.setHintSoFar(null);
        }
        if (entity.getHintSoFar2() != null && !entity.getFirstBrandName().startsWith(entity.getHintSoFar2())) {
            entity.setHintSoFar2(null);
        }
        dao.update(entity);
    }

    /**
     * Runs only the hint-prefix check of updateBrandName on one row, without renaming it. A
     * missing row gives a null entity, and the resulting NullPointerException is reported like any
     * other error.
     */
    private void fixHintSoFar(int updateVersion, int brandId) {
        try {
            Dao<BrandEntity, Integer> dao = getBrandDao();
            BrandEntity entity = dao.queryForId(brandId);
            if (entity.getHintSoFar() != null && !entity.getFirstBrandName().startsWith(entity.getHintSoFar())) {
                entity.setHintSoFar(null);
            }
            if (entity.getHintSoFar2() != null && !entity.getFirstBrandName().startsWith(entity.getHintSoFar2())) {
                entity.setHintSoFar2(null);
            }
            dao.update(entity);
        } catch (Exception e) {
            AppServiceUtil.reportException(context, "update" + updateVersion + "Helper-id=" + brandId, e);
        }
    }

    /**
     * Sets the names of ids 8, 29 and 74, then checks their saved hints again. The second check
     * also covers a row that multiBrandNameUpdate had to create from the default list, because
     * that path skips updateBrandName.
     */
    @Override
    protected void upgradeToDBVersion44(SQLiteDatabase db) {
        multiBrandNameUpdate(44, 8, "MERCEDES BENZ;MERCEDES;MERCEDES-BENZ");
        multiBrandNameUpdate(44, 29, "DODGE");
        multiBrandNameUpdate(44, 74, "RAM");
        fixHintSoFar(44, 8);
        fixHintSoFar(44, 29);
        fixHintSoFar(44, 74);
    }

    /**
     * Widens ids 29 and 74 to several semicolon-joined names each. A row that is missing here is
     * created from the default list, whose names for these ids are the single names DODGE and RAM.
     */
    @Override
    protected void upgradeToDBVersion45(SQLiteDatabase db) {
        multiBrandNameUpdate(45, 29, "DODGE;DODGE RAM;RAM");
        multiBrandNameUpdate(45, 74, "RAM;DODGE RAM;RAM TRUCKS;DODGE");
    }

    /**
     * Order matters here. Preferences move first, then the saved hints of ids 1 to 148 are
     * checked, then ids 29 and 74 get their multi-name strings again. Last, every row from id 121
     * up is deleted and recreated from the default list.
     */
    @Override
    protected void upgradeToDBVersion46(SQLiteDatabase db) {
        preferencesUpdate();
        // This getBrandEntityList call also fills brandEntityList, which the loop further down
        // reads as a field.
        for (int id = 1; id <= getBrandEntityList().size(); id++) {
            fixHintSoFar(46, id);
        }
        multiBrandNameUpdate(46, 29, "DODGE;DODGE RAM;RAM");
        multiBrandNameUpdate(46, 74, "RAM;DODGE RAM;RAM TRUCKS;DODGE");
        try {
            DeleteBuilder<BrandEntity, Integer> deleteBuilder = getBrandDao().deleteBuilder();
            // The column name given here has to match the id column of the brand table.
            deleteBuilder.where().ge("_id", 121);
            deleteBuilder.delete();
            // Index 120 holds id 121, so this walks ids 121 to 148 of the default list. After the
            // delete above, each of them takes the create path of brandReplace. If the delete
            // throws, this loop is skipped and the error is reported.
            for (int index = 120; index < brandEntityList.size(); index++) {
                brandReplace(40, brandEntityList.get(index));
            }
        } catch (Exception e) {
            AppServiceUtil.reportException(context, "upgradeToDBVersion46", e);
        }
    }

    /**
     * Creates the brand if its id is missing. Otherwise it copies the name and link onto the
     * stored row, keeping its other stored columns but for saved hints that no longer start the
     * new first name.
     */
    private void brandReplace(int dbVersion, BrandEntity entity) {
        try {
            Dao<BrandEntity, Integer> dao = getBrandDao();
            // queryForId returns null for an absent id, and that null selects the create branch.
            BrandEntity storedBrand = dao.queryForId(entity.getId());
            if (storedBrand == null) {
                storedBrand = entity;
                getBrandDao().create(storedBrand);
            } else {// the brand is stored already
                // Only the name and link come from entity. The hint checks below then run against
                // the stored row with its new name.
                storedBrand.setBrandName(entity.getBrandName());
                storedBrand.setLink(entity.getLink());
                if (storedBrand.getHintSoFar() != null && !storedBrand.getFirstBrandName().startsWith(storedBrand.getHintSoFar())) {
                    storedBrand.setHintSoFar(null);
                }
                if (storedBrand.getHintSoFar2() != null && !storedBrand.getFirstBrandName().startsWith(storedBrand.getHintSoFar2())) {
                    storedBrand.setHintSoFar2(null);
                }
                getBrandDao().update(storedBrand);
            }
        } catch (Exception e) {
            AppServiceUtil.reportException(context, "upgradeToDBVersion" + dbVersion + "Helper-id=" + entity.getId(), e);
        }

    }

    /**
     * Left empty: stepping through versions 25 to 34 changes no stored data in this class.
     */
    @Override
    protected void upgradeToDBVersion25(SQLiteDatabase db) {

    }

    @Override
    protected void upgradeToDBVersion26(SQLiteDatabase db) {

    }

    @Override
    protected void upgradeToDBVersion27(SQLiteDatabase db) {

    }

    @Override
    protected void upgradeToDBVersion28(SQLiteDatabase db) {

    }

    @Override
    protected void upgradeToDBVersion29(SQLiteDatabase db) {

    }

    @Override
    protected void upgradeToDBVersion30(SQLiteDatabase db) {
    }

    @Override
    protected void upgradeToDBVersion31(SQLiteDatabase db) {
    }

    @Override
    protected void upgradeToDBVersion32(SQLiteDatabase db) {
    }

    @Override
    protected void upgradeToDBVersion33(SQLiteDatabase db) {
    }

    @Override
    protected void upgradeToDBVersion34(SQLiteDatabase db) {
    }

    /**
     * Versions 36 to 38 are empty as well; version 39 is the one that runs newMajorVersionUpdate.
     */
    @Override
    protected void upgradeToDBVersion36(SQLiteDatabase db) {
    }

    @Override
    protected void upgradeToDBVersion37(SQLiteDatabase db) {
    }

    @Override
    protected void upgradeToDBVersion38(SQLiteDatabase db) {
    }

    /**
     * Versions 40 to 43 change nothing here; the brand renames start at version 44.
     */
    @Override
    protected void upgradeToDBVersion40(SQLiteDatabase db) {
    }

    @Override
    protected void upgradeToDBVersion41(SQLiteDatabase db) {
    }

    @Override
    protected void upgradeToDBVersion42(SQLiteDatabase db) {
    }

    @Override
    protected void upgradeToDBVersion43(SQLiteDatabase db) {
    }

    /**
     * Versions 47 to 70 lie above DATABASE_VERSION 46, and each of them is left empty here.
     */
    @Override
    protected void upgradeToDBVersion47(SQLiteDatabase db) {
    }

    @Override
    protected void upgradeToDBVersion48(SQLiteDatabase db) {
    }

    @Override
    protected void upgradeToDBVersion49(SQLiteDatabase db) {
    }

    @Override
    protected void upgradeToDBVersion50(SQLiteDatabase db) {
    }

    @Override
    protected void upgradeToDBVersion51(SQLiteDatabase db) {
    }

    @Override
    protected void upgradeToDBVersion52(SQLiteDatabase db) {
    }

    @Override
    protected void upgradeToDBVersion53(SQLiteDatabase db) {
    }

    @Override
    protected void upgradeToDBVersion54(SQLiteDatabase db) {
    }

    @Override
    protected void upgradeToDBVersion55(SQLiteDatabase db) {
    }

    @Override
    protected void upgradeToDBVersion56(SQLiteDatabase db) {
    }

    @Override
    protected void upgradeToDBVersion57(SQLiteDatabase db) {
    }

    @Override
    protected void upgradeToDBVersion58(SQLiteDatabase db) {
    }

    @Override
    protected void upgradeToDBVersion59(SQLiteDatabase db) {
    }

    @Override
    protected void upgradeToDBVersion60(SQLiteDatabase db) {
    }

    @Override
    protected void upgradeToDBVersion61(SQLiteDatabase db) {
    }

    @Override
    protected void upgradeToDBVersion62(SQLiteDatabase db) {
    }

    @Override
    protected void upgradeToDBVersion63(SQLiteDatabase db) {
    }

    @Override
    protected void upgradeToDBVersion64(SQLiteDatabase db) {
    }

    @Override
    protected void upgradeToDBVersion65(SQLiteDatabase db) {
    }

    @Override
    protected void upgradeToDBVersion66(SQLiteDatabase db) {
    }

    @Override
    protected void upgradeToDBVersion67(SQLiteDatabase db) {

    }

    @Override
    protected void upgradeToDBVersion68(SQLiteDatabase db) {

    }

    @Override
    protected void upgradeToDBVersion69(SQLiteDatabase db) {

    }

    @Override
    protected void upgradeToDBVersion70(SQLiteDatabase db) {

    }

}
