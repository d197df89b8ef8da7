/*
 * Creates and seeds the local SQLite database described by DatabaseContract, by two routes.
 * onCreate builds the three tables, then parses and inserts preinstalled holidays from raw
 * resources whose names contain "init_holidays". createDataBase instead runs when no database file
 * opens or CREATE_DB is set. It writes the database file byte for byte from raw resources
 * holiday_book_db1 to holiday_book_db12, in month order. The static flagForOverrideDBFile carries
 * state between copyDataBase calls so the first chunk truncates the file and later ones append.
 * Raw resources are found by reflection over the R.raw fields.
 */
package com.ralnetra.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ralnetra.R;
import com.ralnetra.utils.DateUtil;
import com.ralnetra.utils.StringUtil;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;

public class DatabaseOpenHelper extends SQLiteOpenHelper {

    /**
     * When true, createDataBase recopies the raw chunks even if the database already opens.
     */
    public static final boolean CREATE_DB = false;

    private static final boolean LOGV = false;
    private static final String DEBUG_TAG = DatabaseOpenHelper.class.getSimpleName();

    // static fields
    private static final String DATABASE_NAME = "holidayBook.db";
    /**
     * onUpgrade only logs, so raising this version leaves existing tables and rows unchanged.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * Static and set after the first copy: the first chunk truncates the file and later chunks
     * append. createDataBase resets it before each copy.
     */
    private static boolean flagForOverrideDBFile = false;

    private final Context mContext;

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Congratulations table: integer _id primary key, integer type and language, text name,
        // description, date and search columns, and an integer action defaulting to 0.
        db.execSQL(String.format(
                "CREATE TABLE %s (%s INTEGER PRIMARY KEY, %s INTEGER, %s INTEGER, %s TEXT, %s TEXT, %s TEXT, %s INTEGER DEFAULT 0, %s TEXT);",
                DatabaseContract.Congratulations.TABLE_NAME,
                DatabaseContract.Congratulations._ID,
                DatabaseContract.Congratulations.CongratulationsColumns.CONGRATULATION_TYPE_ID,
                DatabaseContract.Congratulations.CongratulationsColumns.LANGUAGE,
                DatabaseContract.Congratulations.CongratulationsColumns.NAME,
                DatabaseContract.Congratulations.CongratulationsColumns.DESCRIPTION,
                DatabaseContract.Congratulations.CongratulationsColumns.DATE,
                DatabaseContract.Congratulations.CongratulationsColumns.ACTION,
                DatabaseContract.Congratulations.CongratulationsColumns.COLUMN_FOR_SEARCH));
        // Messenger's primary key is CONGRATULATION_ID, which equals _id; as a plain INTEGER
        // PRIMARY KEY, SQLite assigns a rowid when none is supplied.
        db.execSQL(String.format(
                "CREATE TABLE %s (%s INTEGER PRIMARY KEY, %s TEXT, %s TEXT, %s TEXT, %s INTEGER, %s INTEGER, %s INTEGER, %s INTEGER);",
                DatabaseContract.Messenger.TABLE_NAME,
                DatabaseContract.Messenger.MessengerColumns.CONGRATULATION_ID,
                DatabaseContract.Messenger.MessengerColumns.MESSAGE_TEXT,
                DatabaseContract.Messenger.MessengerColumns.MESSAGE_DATE,
                DatabaseContract.Messenger.MessengerColumns.MESSAGE_TIME,
                DatabaseContract.Messenger.MessengerColumns.MESSAGE_YEAR,
                DatabaseContract.Messenger.MessengerColumns.FREQUENCY,
                DatabaseContract.Messenger.MessengerColumns.NOTIFICATION,
                DatabaseContract.Messenger.MessengerColumns.ACTION));
        // Contacts uses AUTOINCREMENT, so SQLite does not reuse the id of a deleted row.
        db.execSQL(String.format(
                "CREATE TABLE %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s INTEGER, %s TEXT);",
                DatabaseContract.Contacts.TABLE_NAME,
                DatabaseContract.Contacts._ID,
                DatabaseContract.Contacts.ContactsColumns.CONGRATULATION_ID,
                DatabaseContract.Contacts.ContactsColumns.NUMBER));
        // the preinstalled holidays, from raw/init_holidays
        fillDB(db, "init_holidays");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(DEBUG_TAG, "onUpgrade called");
    }

    public DatabaseOpenHelper(Context context) {
        // The null argument selects SQLite's default cursor factory; the file is opened, and
        // onCreate run, only on the first getReadableDatabase or getWritableDatabase call.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.mContext = context;
    }

    public void dropTables(SQLiteDatabase db) {
        // Drops contacts, then messenger, then congratulations; IF EXISTS makes a repeated call a
        // no-op, and nothing is recreated here.
        db.execSQL("DROP TABLE IF EXISTS " + DatabaseContract.Contacts.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + DatabaseContract.Messenger.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + DatabaseContract.Congratulations.TABLE_NAME);
    }

    /**
     * Reads every R.raw resource whose field name contains fileType as a substring, so suffixed
     * names match too, in the order getDeclaredFields returns, which Java leaves unspecified. A
     * reflection error on one field is logged and the scan continues.
     */
    private void fillDB(SQLiteDatabase db, String fileType) {
        Field[] fields = R.raw.class.getDeclaredFields();
        for (Field field : fields) {
            if (field.getName().contains(fileType)) {
                try {
                    // The field is a static int, so the object argument is ignored and the value
                    // read is the resource id.
                    readFileByRawId(db, field.getInt(R.raw.class));
                } catch (IllegalArgumentException e) {
                    Log.e(DEBUG_TAG, "Failed to fillDB: " + field.getName(), e);
                } catch (IllegalAccessException e) {
                    Log.e(DEBUG_TAG, "Failed to fillDB: " + field.getName(), e);
                }
            }
        }
    }

    private void insertHoliday(SQLiteDatabase db, String line) {
        // Fields are used by index: 0 is the name, also lowercased for search; 1 is the date,
        // passed through DateUtil.convertCheckedDDMMIntoMMDD; 2 is the description; 3 and 4 are
        // the language and the _id, both parsed as integers.
        String[] holiday = StringUtil.split(line, "#", 5);
        try {
            // The integers and the TYPE_ALL_HOLIDAYS constant are formatted into the SQL with %d,
            // while the four text values are bound as arguments. A non-numeric id or language
            // throws before execSQL, so that line is logged and skipped.
            String quer = String.format(
                    "INSERT INTO %s (%s, %s, %s, %s, %s, %s, %s) VALUES (%d, %d, ?, ?, ?, %d, ?);",
                    DatabaseContract.Congratulations.TABLE_NAME,
                    DatabaseContract.Congratulations._ID,
                    DatabaseContract.Congratulations.CongratulationsColumns.LANGUAGE,
                    DatabaseContract.Congratulations.CongratulationsColumns.NAME,
                    DatabaseContract.Congratulations.CongratulationsColumns.DESCRIPTION,
                    DatabaseContract.Congratulations.CongratulationsColumns.DATE,
                    DatabaseContract.Congratulations.CongratulationsColumns.CONGRATULATION_TYPE_ID,
                    DatabaseContract.Congratulations.CongratulationsColumns.COLUMN_FOR_SEARCH,
                    Integer.parseInt(holiday[4]), Integer.parseInt(holiday[3]),
                    DatabaseContract.Congratulations.TYPE_ALL_HOLIDAYS);
            // Null fields become empty strings, and the search column lowercases the name with the
            // default locale. A duplicate _id or an array with fewer than five entries reaches the
            // generic catch.
            db.execSQL(
                    quer,
                    new Object[] { (holiday[0] == null ? "" : holiday[0]),
                            (holiday[2] == null ? "" : holiday[2]),
                            (holiday[1] == null ? "" : DateUtil
                                    .convertCheckedDDMMIntoMMDD(holiday[1])),
                            (holiday[0] == null ? "" : holiday[0].toLowerCase()) });
        } catch (NumberFormatException e) {
            Log.e(DEBUG_TAG, "Failed to insert Conratulations: id=" + holiday[4] + " language="
                    + holiday[3] + "\n line=" + line, e);
        } catch (Exception e) {
            Log.e(DEBUG_TAG, "Failed to insert Conratulations: ", e);
        }
    }

    /**
     * Reads the resource line by line with the platform default charset. Each line goes to
     * insertHoliday, which logs and skips bad lines, so one malformed line does not stop the file.
     */
    private void readFileByRawId(SQLiteDatabase db, int rawResId) {

        try {
            // Start reading file
            InputStream is = mContext.getResources().openRawResource(rawResId);
            InputStreamReader isReader = new InputStreamReader(is);
            BufferedReader bufferedReader = new BufferedReader(isReader);
            String line;
            // read holidays and insert
            while (null != (line = bufferedReader.readLine())) {
                insertHoliday(db, line);
            }
            bufferedReader.close();
            isReader.close();
            is.close();
        } catch (FileNotFoundException e) {
            Log.e(DEBUG_TAG, "Failed to read init_holidays: ", e);
        } catch (IOException e) {
            Log.e(DEBUG_TAG, "Failed to read init_holidays: ", e);
        }
    }

    /**
     * Copies only when checkDataBase finds no openable file or CREATE_DB is true; otherwise it
     * just logs. Because getReadableDatabase on a missing file runs onCreate, the tables and
     * init_holidays rows exist briefly before the copied chunks overwrite the file.
     */
    public void createDataBase() {
        boolean dbExist = checkDataBase();

        if (!dbExist || CREATE_DB) {
            // Opening the database first makes sure the databases directory exists before the raw
            // chunks are written over the file; it is closed again so no connection is left on the
            // replaced file, and the first chunk truncates it.
            this.getReadableDatabase();
            this.close();
            // Reset so the first copyDataBase call truncates the file, even if an earlier copy in
            // this process left the flag true.
            flagForOverrideDBFile = false;
            try {

                // copy DataBase with holidays from all months
                Field[] fields = R.raw.class.getDeclaredFields();
                String fileName;

                // Month 1 looks for holiday_book_db1 and month 12 for holiday_book_db12; names
                // must match exactly, so a missing month is skipped and the chunks present are
                // appended in month order.
                for (int month = 1; month < 13; month++) {
                    fileName = "holiday_book_db" + month;
                    for (int i = 0; i < fields.length; i++) {
                        if (fields[i].getName().equals(fileName)) {
                            // matching raw resource found, append it to the db file
                            copyDataBase(fields[i].getInt(R.raw.class));
                        }
                    }
                }
            } catch (IllegalArgumentException e) {
                Log.e(DEBUG_TAG, "Failed to copy DB.", e);
            } catch (IOException e) {
                Log.e(DEBUG_TAG, "Copying error", e);
            } catch (IllegalAccessException e) {
                Log.e(DEBUG_TAG, "Copying error, can't find resource.", e);
                e.printStackTrace();
            }

        } else {
            Log.i(DEBUG_TAG, "Database already exists!");
        }
    }

    /**
     * Returns true only if the file opens read-only. A missing or unreadable file makes
     * openDatabase throw an SQLiteException, which extends SQLException, so it is logged and
     * reported as false.
     */
    private boolean checkDataBase() {
        SQLiteDatabase checkDb = null;

        try {
            String packageName = mContext.getPackageName();
            // The doubled slashes collapse during path resolution, giving
            // /data/data/<package>/databases/holidayBook.db.
            String dbPath = String.format("//data//data//%s//databases//%s", packageName,
                    DATABASE_NAME);
            checkDb = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY);

        }
        // database don't exist yet.
        catch (SQLException e) {
            Log.e(DEBUG_TAG, "Error while checking db", e);
        }

        if (checkDb != null) {
            checkDb.close();
        }

        return checkDb != null;
    }

    private void copyDataBase(int resId) throws IOException {
        InputStream externalDbStream = mContext.getResources().openRawResource(resId);

        String packageName = mContext.getPackageName();
        String outFileName = String.format("//data//data//%s//databases//%s", packageName,
                DATABASE_NAME);

        // The second argument is append: false on the first chunk truncates the file, and setting
        // the flag right after makes every later chunk append.
        OutputStream localDbStream = new FileOutputStream(outFileName, flagForOverrideDBFile);
        flagForOverrideDBFile = true;
        // Copies in 1024-byte blocks until read returns -1 at the end of the stream.
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = externalDbStream.read(buffer)) > 0) {
            localDbStream.write(buffer, 0, bytesRead);
        }

        // Both streams are closed after a full copy; an IOException during the copy propagates to
        // createDataBase.
        localDbStream.close();
        externalDbStream.close();
    }
}
