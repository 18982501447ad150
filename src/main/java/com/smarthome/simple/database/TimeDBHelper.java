/*
 * Persists alarm timers in one SQLite table and rebuilds them as SwitchTimer objects. Each row
 * mirrors a Timer's twelve fields, and every read method maps cursor columns by position 0 to 11
 * in the order onCreate declares them, so that declaration order and those indexes must stay in
 * step. addnew finds the lowest free id by probing getValue before insert. The list and
 * bulk-update methods walk a cursor and skip rows whose status is above 1, and the bulk updates
 * write each kept row back through update.
 */
package com.smarthome.simple.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.smarthome.simple.Timer.SwitchTimer;
import com.smarthome.simple.Timer.Timer;

import java.util.ArrayList;
import java.util.List;

public class TimeDBHelper extends SQLiteOpenHelper {
    /**
     * Raising this makes onUpgrade drop the table, losing every stored timer.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "mytime4_db";
    private static final String TABLE_NAME = "mytime4_pwd";
    public static final String FIELD_ID = "id";
    public static final String FIELD_NAME = "name";
    public static final String FIELD_DEVICE_ID = "deviceid";
    public static final String FIELD_STATUS = "status";
    public static final String FIELD_TIME = "time";
    public static final String FIELD_DATE = "date";
    public static final String FIELD_WEEKDAY = "weekday";
    public static final String FIELD_ACTION = "action";
    public static final String FIELD_CHANGED = "changed";
    public static final String FIELD_CODE = "code";
    public static final String FIELD_CODEWIDTH = "codewidth";
    public static final String FIELD_COUNTDOWN = "countdown";

    public TimeDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Columns are declared in the exact order that the cursor indexes in the read methods assume.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "Create table " + TABLE_NAME + "(" +
                FIELD_ID + " integer primary key," +
                FIELD_NAME + " text," +
                FIELD_DEVICE_ID + " integer," +
                FIELD_STATUS + " integer," +
                FIELD_TIME + " integer," +
                FIELD_DATE + " integer," +
                FIELD_WEEKDAY + " integer," +
                FIELD_ACTION + " integer," +
                FIELD_CHANGED + " integer," +
                FIELD_CODE + " integer," +
                FIELD_CODEWIDTH + " integer," +
                FIELD_COUNTDOWN + " integer" +
                ");";
        db.execSQL(sql);
    }

    /**
     * Upgrades keep no data: the table is dropped and rebuilt empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String sql = " DROP TABLE IF EXISTS " + TABLE_NAME;
        db.execSQL(sql);
        onCreate(db);
    }

    /**
     * Returns an open cursor over all columns ordered by time; the caller must close it.
     */
    public Cursor select() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null,
                null, " " + FIELD_TIME + " asc");
        return cursor;
    }

    /**
     * Writes the id explicitly, so the row key equals the timer's id; an id already present makes
     * the insert fail and return -1.
     */
    public long insert(Timer value) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(FIELD_ID, value.getID());
        cv.put(FIELD_NAME, value.getName());
        cv.put(FIELD_DEVICE_ID, value.getDeviceid());
        cv.put(FIELD_STATUS, value.getStatus());
        cv.put(FIELD_TIME, value.getTime());
        cv.put(FIELD_DATE, value.getDate());
        cv.put(FIELD_WEEKDAY, value.getWeekday());
        cv.put(FIELD_ACTION, value.getAction());
        cv.put(FIELD_CHANGED, value.getChanged());
        cv.put(FIELD_CODE, value.getCode());
        cv.put(FIELD_CODEWIDTH, value.getCodewidth());
        cv.put(FIELD_COUNTDOWN, value.getCountdown());

        long row = db.insert(TABLE_NAME, null, cv);
        return row;
    }

    /**
     * Probes ids upward from 0 with one query per step and stops at the first id with no row. For
     * example, with rows 0, 1 and 2 the result is 3. getValue ignores status, so rows of any
     * status keep their id taken.
     */
    public int addnew(Timer value) {
        int id = 0;
        while (true) {
            if (getValue(id) == null) break;
            id++;
            // ids 122 and 126 are skipped
            if (id == 126 || id == 122)
                id++;
        }
        value.setID(id);
        // Ids of 100 and above are still set on the timer and returned, but no row is written;
        // with 0 to 99 all taken, 100 comes back and nothing is stored.
        if (id < 100)
            insert(value);
        return id;
    }

    /**
     * Removes the row with this id; a missing id deletes nothing.
     */
    public void delete(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        String where = FIELD_ID + "=?";
        String[] whereValue = {Integer.toString(id)};
        db.delete(TABLE_NAME, where, whereValue);
    }

    /**
     * FIELD_ID is written from value's own id, so if it differs from the id argument, the matched
     * row's key changes.
     */
    public void update(int id, Timer value) {
        SQLiteDatabase db = this.getWritableDatabase();
        String where = FIELD_ID + "=?";
        String[] whereValue = {Integer.toString(id)};
        ContentValues cv = new ContentValues();
        cv.put(FIELD_ID, value.getID());
        cv.put(FIELD_NAME, value.getName());
        cv.put(FIELD_DEVICE_ID, value.getDeviceid());
        cv.put(FIELD_STATUS, value.getStatus());
        cv.put(FIELD_TIME, value.getTime());
        cv.put(FIELD_DATE, value.getDate());
        cv.put(FIELD_WEEKDAY, value.getWeekday());
        cv.put(FIELD_ACTION, value.getAction());
        cv.put(FIELD_CHANGED, value.getChanged());
        cv.put(FIELD_CODE, value.getCode());
        cv.put(FIELD_CODEWIDTH, value.getCodewidth());
        cv.put(FIELD_COUNTDOWN, value.getCountdown());
        db.update(TABLE_NAME, cv, where, whereValue);
    }

    /**
     * Returns null when no row matches; otherwise it returns one SwitchTimer, whatever its status,
     * since id is the primary key and the loop breaks after the first row.
     */
    public Timer getValue(int id) {
        Timer item = null;
        SQLiteDatabase db = this.getReadableDatabase();
        String where = FIELD_ID + "=?";
        String[] whereValue = {Integer.toString(id)};
        Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null, null,
                FIELD_TIME + " asc");
        // 取資料
        cur.moveToFirst();
        int count = cur.getCount();
        if (count >= 1) {
            for (int i = 0; i < count; i++) {
                item = new SwitchTimer();

                item.setID(cur.getInt(0));
                item.setName(cur.getString(1));
                item.setDeviceid(cur.getInt(2));
                item.setStatus(cur.getInt(3));
                item.setTime(cur.getInt(4));
                item.setDate(cur.getInt(5));
                item.setWeekday(cur.getInt(6));
                item.setAction(cur.getInt(7));
                item.setChanged(cur.getInt(8));
                item.setCode(cur.getInt(9));
                item.setCodewidth(cur.getInt(10));
                item.setCountdown(cur.getInt(11));
                break;
            }
        }
        cur.close();
        return item;
    }

    /**
     * Sets status to ienable for every row whose stored status is 1 or below and writes it back;
     * rows above 1 keep theirs. For example, ienable 0 turns statuses 1, 2, 0 into 0, 2, 0. No
     * command is sent here.
     */
    public void setAllFound(int ienable) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cur = db.query(TABLE_NAME, null, null, null, null, null,
                " " + FIELD_TIME + " asc");

        // 取資料
        cur.moveToFirst();
        Timer item;
        int count = cur.getCount();
        for (int i = 0; i < count; i++) {
            int status = cur.getInt(3);
            // A skipped row must still advance the cursor, or the next pass would read the same
            // row again.
            if (status > 1) {
                cur.moveToNext();
                continue;
            }

            item = new SwitchTimer();
            item.setID(cur.getInt(0));
            item.setName(cur.getString(1));
            item.setDeviceid(cur.getInt(2));
            // The stored status is replaced rather than copied.
            item.setStatus(ienable);
            item.setTime(cur.getInt(4));
            item.setDate(cur.getInt(5));
            item.setWeekday(cur.getInt(6));
            item.setAction(cur.getInt(7));
            item.setChanged(cur.getInt(8));
            item.setCode(cur.getInt(9));
            item.setCodewidth(cur.getInt(10));
            item.setCountdown(cur.getInt(11));
            // Writes back to the row just read, since the id comes from column 0.
            update(item.getID(), item);
            cur.moveToNext();
        }
        cur.close();
    }
    /**
     * The SQL filter keeps rows whose status equals ienable, and the loop then drops any above 1.
     * For example, ienable 2 matches only status-2 rows, all of which are skipped, giving an empty
     * list.
     */
    public List<Timer> getAllFound(int ienable) {
        List<Timer> list = new ArrayList<Timer>();
        SQLiteDatabase db = this.getReadableDatabase();
        String where = FIELD_STATUS + "=?";
        String[] whereValue = {Integer.toString(ienable)};
        Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null, null,
                " " + FIELD_TIME + " asc");

        // 取資料
        cur.moveToFirst();
        Timer item;
        int count = cur.getCount();
        for (int i = 0; i < count; i++) {
            int status = cur.getInt(3);
            if (status > 1) {
                cur.moveToNext();
                continue;
            }

            item = new SwitchTimer();
            item.setID(cur.getInt(0));
            item.setName(cur.getString(1));
            item.setDeviceid(cur.getInt(2));
            item.setStatus(cur.getInt(3));
            item.setTime(cur.getInt(4));
            item.setDate(cur.getInt(5));
            item.setWeekday(cur.getInt(6));
            item.setAction(cur.getInt(7));
            item.setChanged(cur.getInt(8));
            item.setCode(cur.getInt(9));
            item.setCodewidth(cur.getInt(10));
            item.setCountdown(cur.getInt(11));
            list.add(item);
            cur.moveToNext();
        }
        cur.close();
        return list;
    }

    /**
     * Returns timers whose changed value equals ichanged, ordered by time, leaving out rows whose
     * status is above 1.
     */
    public List<Timer> getAllChanged(int ichanged) {
        List<Timer> list = new ArrayList<Timer>();
        SQLiteDatabase db = this.getReadableDatabase();
        String where = FIELD_CHANGED + "=?";
        String[] whereValue = {Integer.toString(ichanged)};
        Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null, null,
                " " + FIELD_TIME + " asc");
        // 取資料
        cur.moveToFirst();
        Timer item;
        int count = cur.getCount();
        for (int i = 0; i < count; i++) {
            int status = cur.getInt(3);
            if (status > 1) {
                cur.moveToNext();
                continue;
            }

            item = new SwitchTimer();
            item.setID(cur.getInt(0));
            item.setName(cur.getString(1));
            item.setDeviceid(cur.getInt(2));
            item.setStatus(cur.getInt(3));
            item.setTime(cur.getInt(4));
            item.setDate(cur.getInt(5));
            item.setWeekday(cur.getInt(6));
            item.setAction(cur.getInt(7));
            item.setChanged(cur.getInt(8));
            item.setCode(cur.getInt(9));
            item.setCodewidth(cur.getInt(10));
            item.setCountdown(cur.getInt(11));
            list.add(item);
            cur.moveToNext();
        }
        cur.close();
        return list;
    }

    /**
     * Same filtering as the other lists, but limited to one device and ordered by id rather than
     * time.
     */
    public List<Timer> getAllInDevice(int device_id) {
        List<Timer> list = new ArrayList<Timer>();
        SQLiteDatabase db = this.getReadableDatabase();
        String where = FIELD_DEVICE_ID + "=?";
        String[] whereValue = {Integer.toString(device_id)};
        Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null, null,
                " " + FIELD_ID + " asc");
        // 取資料
        cur.moveToFirst();
        Timer item;
        int count = cur.getCount();
        for (int i = 0; i < count; i++) {
            int status = cur.getInt(3);
            if (status > 1) {
                cur.moveToNext();
                continue;
            }
            item = new SwitchTimer();
            item.setID(cur.getInt(0));
            item.setName(cur.getString(1));
            item.setDeviceid(cur.getInt(2));
            item.setStatus(cur.getInt(3));
            item.setTime(cur.getInt(4));
            item.setDate(cur.getInt(5));
            item.setWeekday(cur.getInt(6));
            item.setAction(cur.getInt(7));
            item.setChanged(cur.getInt(8));
            item.setCode(cur.getInt(9));
            item.setCodewidth(cur.getInt(10));
            item.setCountdown(cur.getInt(11));
            list.add(item);
            cur.moveToNext();
        }
        cur.close();
        return list;
    }

    /**
     * For one device, sets changed to 1 on each row whose action equals type. For example, rows
     * with actions 1 and 0 and type 1 mark only the first. Every kept row is rewritten, and rows
     * whose action differs keep their stored changed value.
     */
    public void setCodeInDevice(int device_id, int type) {
        SQLiteDatabase db = this.getReadableDatabase();
        String where = FIELD_DEVICE_ID + "=?";
        String[] whereValue = {Integer.toString(device_id)};
        Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null, null,
                " " + FIELD_ID + " asc");
        // 取資料
        cur.moveToFirst();
        Timer item;
        int count = cur.getCount();
        for (int i = 0; i < count; i++) {
            int status = cur.getInt(3);
            if (status > 1) {
                cur.moveToNext();
                continue;
            }
            item = new SwitchTimer();
            item.setID(cur.getInt(0));
            item.setName(cur.getString(1));
            item.setDeviceid(cur.getInt(2));
            item.setStatus(cur.getInt(3));
            item.setTime(cur.getInt(4));
            item.setDate(cur.getInt(5));
            item.setWeekday(cur.getInt(6));
            item.setAction(cur.getInt(7));
            item.setChanged(cur.getInt(8));
            item.setCode(cur.getInt(9));
            item.setCodewidth(cur.getInt(10));
            item.setCountdown(cur.getInt(11));

            if (item.getAction() == type&&item.getStatus() < 2) {
                item.setChanged(1);
            }
            update(item.getID(), item);
            cur.moveToNext();
        }
        cur.close();
    }

    /**
     * Deletes every row for the device, including rows whose status is above 1.
     */
    public void DeleItemInDevice(int device_id) {
        SQLiteDatabase db = this.getReadableDatabase();
        String where = FIELD_DEVICE_ID + "=?";
        String[] whereValue = {Integer.toString(device_id)};
        db.delete(TABLE_NAME, where, whereValue);
    }

    /**
     * Returns every timer with status 1 or below, ordered by id.
     */
    public List<Timer> getAll() {
        List<Timer> list = new ArrayList<Timer>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cur = db.query(TABLE_NAME, null, null, null, null, null,
                " " + FIELD_ID + " asc");

        cur.moveToFirst();
        Timer item;
        int count = cur.getCount();
        for (int i = 0; i < count; i++) {
            int status = cur.getInt(3);
            if (status > 1) {
                cur.moveToNext();
                continue;
            }
            item = new SwitchTimer();
            item.setID(cur.getInt(0));
            item.setName(cur.getString(1));
            item.setDeviceid(cur.getInt(2));
            item.setStatus(cur.getInt(3));
            item.setTime(cur.getInt(4));
            item.setDate(cur.getInt(5));
            item.setWeekday(cur.getInt(6));
            item.setAction(cur.getInt(7));
            item.setChanged(cur.getInt(8));
            item.setCode(cur.getInt(9));
            item.setCodewidth(cur.getInt(10));
            item.setCountdown(cur.getInt(11));
            list.add(item);
            cur.moveToNext();
        }
        cur.close();
        return list;
    }

    /**
     * Empties the table, including rows of any status, but keeps the table itself.
     */
    public void ClearAll() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_NAME, null, null);
    }
}
