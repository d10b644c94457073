/*
 * Maps plain objects to SQLite by reflection. columns picks the storable fields, keyOf picks the
 * key among them, and table quotes the class's simple name. Every read and write goes through
 * these three, so the schema follows the class's fields at call time. Writes create the table if
 * needed and bind values built by valuesOf. Reads rebuild objects with the no-argument constructor
 * and setField. One instance per name lives in a static map, and each wraps one CacheDbOpenHelper.
 */
package com.ixmerel.tools.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixmerel.tools.exception.DatabaseException;

import java.lang.reflect.Constructor;
import java.math.BigDecimal;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 把实体类存进 SQLite 的小数据库：一个类一张表（表名为类名），一个字段一列（String、数字、布尔），
 * 主键为 id 字段，没有 id 时为第一个字段。每个库名只开一次。
 */
public class HttpCacheDb {
    /**
     * Keyed by database name and kept for the life of the process, so each name reuses one helper.
     */
    static final HashMap<String, HttpCacheDb> instances = new HashMap<String, HttpCacheDb>();
    final SQLiteOpenHelper helper;

    HttpCacheDb(Context context, String name, int version, DbUpdateListener listener) {
        helper = new CacheDbOpenHelper(context.getApplicationContext(), name, version, listener, this);
    }

    /**
     * Synchronized so that two threads asking for the same name get one instance. For a name
     * already open, version and listener are ignored and the first caller's settings stay.
     */
    public static synchronized HttpCacheDb create(Context context, String name, int version, DbUpdateListener listener) {
        HttpCacheDb db = instances.get(name);
        if (db == null) {
            db = new HttpCacheDb(context, name, version, listener);
            instances.put(name, db);
        }
        return db;
    }

    public static HttpCacheDb getInstance(Context context, String name) {
        // Uses version 1 with no listener. If the name was created earlier with other settings,
        // that earlier instance is returned.
        return create(context, name, 1, null);
    }

    public static HttpCacheDb getInstance(Context context) {
        return getInstance(context, "http_cache");
    }

    /**
     * Only fields declared on the class itself are read, not inherited ones. It keeps String,
     * every primitive (char included), Boolean and every Number subtype, and skips static,
     * transient and synthetic fields. getDeclaredFields promises no order, so the fallback key in
     * keyOf depends on the order it returns.
     */
    static List<Field> columns(Class<?> cls) {
        List<Field> list = new ArrayList<Field>();
        for (Field f : cls.getDeclaredFields()) {
            int m = f.getModifiers();
            Class<?> t = f.getType();
            if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()) {
                continue;
            }
            if (t == String.class || t.isPrimitive() || Number.class.isAssignableFrom(t) || t == Boolean.class) {
                // setAccessible lets later get and set calls reach private fields.
                f.setAccessible(true);
                list.add(f);
            }
        }
        return list;
    }

    static Field keyOf(List<Field> cols) {
        for (Field f : cols) {
            if (f.getName().equals("id")) {
                return f;
            }
        }
        // Without an id field, the first column is the key. A class with no storable fields gives
        // an empty list, and get(0) then throws IndexOutOfBoundsException.
        return cols.get(0);
    }

    static String table(Class<?> cls) {
        // Double quotes make the class name a quoted identifier, for example Foo becomes "Foo".
        // tableExists compares against the bare name because sqlite_master stores it unquoted.
        return "\"" + cls.getSimpleName() + "\"";
    }

    public void createTableIfNotExist(Class<?> cls) throws DatabaseException {
        List<Field> cols = columns(cls);
        Field key = keyOf(cols);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table(cls) + " (");
        for (int i = 0; i < cols.size(); i++) {
            Field f = cols.get(i);
            Class<?> t = f.getType();
            // String maps to TEXT, and float and double, boxed or not, map to REAL. Every other
            // type, including boolean, char and BigDecimal, maps to INTEGER.
            String type = (t == String.class) ? "TEXT" : (t == double.class || t == float.class
                    || t == Double.class || t == Float.class) ? "REAL" : "INTEGER";
            sql.append(i > 0 ? ", " : "").append("\"").append(f.getName()).append("\" ").append(type);
            if (f == key) {
                sql.append(" PRIMARY KEY");
            }
        }
        // Example: a class with String id and int count yields CREATE TABLE IF NOT EXISTS "X"
        // ("id" TEXT PRIMARY KEY, "count" INTEGER).
        sql.append(")");
        try {
            // IF NOT EXISTS makes this a no-op for an existing table, so fields added to the class
            // later get no column.
            helper.getWritableDatabase().execSQL(sql.toString());
        } catch (Exception e) {
            throw new DatabaseException(e);
        }
    }

    public boolean tableExists(Class<?> cls) throws DatabaseException {
        Cursor c = null;
        try {
            c = helper.getReadableDatabase().rawQuery(
                    "SELECT name FROM sqlite_master WHERE type='table' AND name=?",
                    new String[] { cls.getSimpleName() });
            // moveToFirst is true only when a row matched, that is, when the table exists.
            return c.moveToFirst();
        } catch (Exception e) {
            throw new DatabaseException(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /** 表不存在时返回 null */
    public <T> List<T> findAll(Class<T> cls) throws DatabaseException {
        return query(cls, null, null);
    }

    public <T> T findFirst(Class<T> cls) throws DatabaseException {
        List<T> list = query(cls, null, null);
        // The query gives no ordering, so "first" is whichever row SQLite returns first.
        return (list == null || list.isEmpty()) ? null : list.get(0);
    }

    public <T> T find(Class<T> cls, Object id) throws DatabaseException {
        Field key = keyOf(columns(cls));
        // The key is bound as text: find(cls, 5) binds "5", and a null id binds "null".
        List<T> list = query(cls, "\"" + key.getName() + "\"=?", new String[] { "" + id });
        return (list == null || list.isEmpty()) ? null : list.get(0);
    }

    <T> List<T> query(Class<T> cls, String where, String[] args) throws DatabaseException {
        // A missing table yields null rather than an empty list, so callers must handle both.
        if (!tableExists(cls)) {
            return null;
        }
        List<Field> cols = columns(cls);
        List<T> list = new ArrayList<T>();
        Cursor c = null;
        try {
            c = helper.getReadableDatabase().query(table(cls), null, where, args, null, null, null);
            // Needs a no-argument constructor, of any visibility. Without one,
            // getDeclaredConstructor throws and the call ends in DatabaseException.
            Constructor<T> ctor = cls.getDeclaredConstructor();
            ctor.setAccessible(true);
            while (c.moveToNext()) {
                T item = ctor.newInstance();
                for (Field f : cols) {
                    int i = c.getColumnIndex(f.getName());
                    // A column missing from the table, or one holding NULL, leaves the field at
                    // the value the constructor gave it.
                    if (i >= 0 && !c.isNull(i)) {
                        setField(item, f, c, i);
                    }
                }
                list.add(item);
            }
            return list;
        } catch (Exception e) {
            throw new DatabaseException(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Converts by the field's declared type. An empty string for a char field, or a Number subtype
     * not listed here, leaves the field untouched. BigDecimal is parsed from the column's text
     * form.
     */
    static void setField(Object item, Field f, Cursor c, int i) throws IllegalAccessException {
        Class<?> t = f.getType();
        if (t == String.class) {
            f.set(item, c.getString(i));
        } else if (t == int.class || t == Integer.class) {
            f.set(item, c.getInt(i));
        } else if (t == long.class || t == Long.class) {
            f.set(item, c.getLong(i));
        } else if (t == boolean.class || t == Boolean.class) {
            // Any nonzero stored value reads as true, matching the 1/0 that valuesOf writes.
            f.set(item, c.getInt(i) != 0);
        } else if (t == double.class || t == Double.class) {
            f.set(item, c.getDouble(i));
        } else if (t == float.class || t == Float.class) {
            f.set(item, c.getFloat(i));
        } else if (t == short.class || t == Short.class) {
            f.set(item, c.getShort(i));
        } else if (t == byte.class || t == Byte.class) {
            f.set(item, (byte) c.getInt(i));
        } else if (t == char.class) {
            String s = c.getString(i);
            if (s.length() > 0) {
                f.set(item, s.charAt(0));
            }
        } else if (t == BigDecimal.class) {
            f.set(item, new BigDecimal(c.getString(i)));
        }
    }

    /**
     * Every column gets a value. null becomes SQL NULL, and Boolean (primitive booleans arrive
     * boxed from get) becomes 1 or 0. Everything else is written as its toString text, and the
     * column's type converts it: int 7 is bound as "7" and kept as integer 7 in an INTEGER column.
     */
    static ContentValues valuesOf(Object item, List<Field> cols) throws IllegalAccessException {
        ContentValues cv = new ContentValues();
        for (Field f : cols) {
            Object v = f.get(item);
            if (v == null) {
                cv.putNull(f.getName());
            } else if (v instanceof Boolean) {
                cv.put(f.getName(), ((Boolean) v) ? 1 : 0);
            } else {
                cv.put(f.getName(), "" + v);
            }
        }
        return cv;
    }

    /** 按主键插入或替换 */
    public void saveOrUpdate(Object item) throws DatabaseException {
        createTableIfNotExist(item.getClass());
        try {
            // CONFLICT_REPLACE removes any row with the same primary key and inserts this one, so
            // every column is overwritten, including ones now NULL.
            helper.getWritableDatabase().insertWithOnConflict(table(item.getClass()), null,
                    valuesOf(item, columns(item.getClass())), SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            throw new DatabaseException(e);
        }
    }

    /** where 形如 "volume=?"，? 取 item 同名字段的值；没有匹配的行时插入 */
    public void saveOrUpdate(String where, Object item) throws DatabaseException {
        createTableIfNotExist(item.getClass());
        try {
            List<String> args = new ArrayList<String>();
            // Each "name = ?" pair yields one argument from the item's field of that name, in
            // order of appearance; "volume=? AND kind = ?" binds [volume, kind]. A name that is
            // not a declared field throws NoSuchFieldException, which ends in DatabaseException. A
            // null field value binds as "null".
            Matcher m = Pattern.compile("(\\w+)\\s*=\\s*\\?").matcher(where);
            while (m.find()) {
                Field f = item.getClass().getDeclaredField(m.group(1));
                f.setAccessible(true);
                args.add("" + f.get(item));
            }
            List<Field> cols = columns(item.getClass());
            SQLiteDatabase db = helper.getWritableDatabase();
            int n = db.update(table(item.getClass()), valuesOf(item, cols), where, args.toArray(new String[0]));
            // update reports the rows it changed. Zero means no row matched where, so the item is
            // inserted, replacing any row with the same key.
            if (n == 0) {
                db.insertWithOnConflict(table(item.getClass()), null, valuesOf(item, cols),
                        SQLiteDatabase.CONFLICT_REPLACE);
            }
        } catch (Exception e) {
            throw new DatabaseException(e);
        }
    }

    public void saveList(List<?> list) throws DatabaseException {
        // A null or empty list returns without opening the database.
        if (list == null || list.isEmpty()) {
            return;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        // All saves share one transaction, since saveOrUpdate gets the same database from the
        // helper. If any save throws, endTransaction without setTransactionSuccessful rolls all of
        // them back.
        db.beginTransaction();
        try {
            for (Object item : list) {
                saveOrUpdate(item);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** 只写给出的几列，按主键定位 */
    public void update(Object item, String... columnNames) throws DatabaseException {
        createTableIfNotExist(item.getClass());
        try {
            List<Field> cols = columns(item.getClass());
            Field key = keyOf(cols);
            ContentValues all = valuesOf(item, cols);
            ContentValues cv = new ContentValues();
            for (String name : columnNames) {
                // Names that are not stored columns are ignored. Values pass as text taken from
                // valuesOf, so a boolean is written as "1" or "0".
                if (all.containsKey(name)) {
                    cv.put(name, all.getAsString(name));
                }
            }
            // The row is found by the item's key value as text. If no row matches, nothing is
            // written and no row is created.
            helper.getWritableDatabase().update(table(item.getClass()), cv, "\"" + key.getName() + "\"=?",
                    new String[] { "" + key.get(item) });
        } catch (Exception e) {
            throw new DatabaseException(e);
        }
    }

    public void delete(Object item) throws DatabaseException {
        try {
            // With no table there is nothing to delete, and the call returns quietly.
            if (!tableExists(item.getClass())) {
                return;
            }
            Field key = keyOf(columns(item.getClass()));
            helper.getWritableDatabase().delete(table(item.getClass()), "\"" + key.getName() + "\"=?",
                    new String[] { "" + key.get(item) });
        } catch (IllegalAccessException e) {
            throw new DatabaseException(e);
        }
    }

    public void clearTable(Class<?> cls) throws DatabaseException {
        if (tableExists(cls)) {
            // A null where clause removes every row but keeps the table.
            helper.getWritableDatabase().delete(table(cls), null, null);
        }
    }
}
