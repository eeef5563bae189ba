// Stand-in for the xUtils 2 class DbUtils, written for this app.
// Stores plain entity objects in SQLite, one table per class, one column per simple field.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DbUtils {

    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    private static final Map<Class<?>, Table> TABLES = new ConcurrentHashMap<Class<?>, Table>();

    private final SQLiteOpenHelper helper;
    private SQLiteDatabase upgrading; // the database handed to onUpgrade while it runs

    private DbUtils(Context context, String dbName, int dbVersion, final DbUpgradeListener listener) {
        helper = new SQLiteOpenHelper(context, dbName, null, dbVersion) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                notifyListener(db, oldVersion, newVersion);
            }

            @Override
            public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                notifyListener(db, oldVersion, newVersion);
            }

            private void notifyListener(SQLiteDatabase db, int oldVersion, int newVersion) {
                if (listener == null) {
                    return;
                }
                synchronized (DbUtils.this) {
                    upgrading = db;
                    try {
                        listener.onUpgrade(DbUtils.this, oldVersion, newVersion);
                    } finally {
                        upgrading = null;
                    }
                }
            }
        };
    }

    public static DbUtils create(Context context, String dbName, int dbVersion, DbUpgradeListener listener) {
        Context app = context.getApplicationContext();
        DbUtils db = new DbUtils(app != null ? app : context, dbName, dbVersion, listener);
        db.helper.getWritableDatabase();
        return db;
    }

    public synchronized boolean saveBindingId(Object entity) throws DbException {
        if (entity == null) {
            return false;
        }
        try {
            SQLiteDatabase db = database();
            Table table = createTableIfNeeded(db, entity.getClass());
            insert(db, table, entity, false);
            return true;
        } catch (SQLiteConstraintException e) {
            return false;
        } catch (SQLException | ReflectiveOperationException e) {
            throw new DbException(e);
        }
    }

    public synchronized void saveBindingIdAll(List<?> entities) throws DbException {
        saveAll(entities, false);
    }

    public synchronized void saveOrUpdateAll(List<?> entities) throws DbException {
        saveAll(entities, true);
    }

    public synchronized <T> List<T> findAll(Class<T> entityType) throws DbException {
        try {
            return query(entityType);
        } catch (SQLException | ReflectiveOperationException e) {
            throw new DbException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> List<T> findAll(Selector selector) throws DbException {
        return (List<T>) findAll(selector.getEntityType());
    }

    public synchronized void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
        try {
            SQLiteDatabase db = database();
            Table table = table(entityType);
            if (!tableExists(db, table.name)) {
                return;
            }
            String sql = "DELETE FROM " + quote(table.name);
            if (whereBuilder == null) {
                db.execSQL(sql);
            } else {
                db.execSQL(sql + " WHERE " + whereBuilder.getSql(), whereBuilder.getBindArgs());
            }
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    public synchronized void dropTable(Class<?> entityType) throws DbException {
        try {
            database().execSQL("DROP TABLE IF EXISTS " + quote(table(entityType).name));
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    public synchronized void dropDb() throws DbException {
        try {
            SQLiteDatabase db = database();
            List<String> names = new ArrayList<String>();
            Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null);
            try {
                while (c.moveToNext()) {
                    String name = c.getString(0);
                    if (!name.startsWith("sqlite_") && !name.equals("android_metadata")) {
                        names.add(name);
                    }
                }
            } finally {
                c.close();
            }
            for (String name : names) {
                db.execSQL("DROP TABLE IF EXISTS " + quote(name));
            }
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    // ---- internals ----

    private static final class Table {
        final String name;
        final List<Field> columns = new ArrayList<Field>();
        Field id;
        boolean autoId;

        Table(Class<?> type) {
            name = type.getName().replace('.', '_').replace('$', '_');
            Set<String> seen = new HashSet<String>();
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (Modifier.isStatic(m) || Modifier.isTransient(m) || Modifier.isFinal(m) || f.isSynthetic()
                            || sqlType(f.getType()) == null || !seen.add(f.getName())) {
                        continue;
                    }
                    f.setAccessible(true);
                    columns.add(f);
                    if (id == null && f.isAnnotationPresent(Id.class)) {
                        id = f;
                    }
                }
            }
            for (String idName : new String[] { "id", "_id" }) {
                for (Field f : columns) {
                    if (id == null && f.getName().equals(idName)) {
                        id = f;
                    }
                }
            }
            if (id != null) {
                Class<?> t = id.getType();
                autoId = t == int.class || t == Integer.class || t == long.class || t == Long.class;
            }
        }

        boolean idUnset(Object entity) throws IllegalAccessException {
            Object value = id.get(entity);
            return value == null || ((Number) value).longValue() == 0;
        }
    }

    private static Table table(Class<?> type) {
        Table table = TABLES.get(type);
        if (table == null) {
            table = new Table(type);
            TABLES.put(type, table);
        }
        return table;
    }

    private static String sqlType(Class<?> c) {
        if (c == String.class) {
            return "TEXT";
        }
        if (c == int.class || c == Integer.class || c == long.class || c == Long.class
                || c == boolean.class || c == Boolean.class) {
            return "INTEGER";
        }
        if (c == float.class || c == Float.class || c == double.class || c == Double.class) {
            return "REAL";
        }
        return null;
    }

    private static String quote(String identifier) {
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }

    private SQLiteDatabase database() {
        return upgrading != null ? upgrading : helper.getWritableDatabase();
    }

    private static boolean tableExists(SQLiteDatabase db, String name) {
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[] { name });
        try {
            return c.moveToFirst() && c.getInt(0) > 0;
        } finally {
            c.close();
        }
    }

    private static Table createTableIfNeeded(SQLiteDatabase db, Class<?> type) throws DbException {
        Table table = table(type);
        if (table.columns.isEmpty()) {
            throw new DbException("no storable fields in " + type.getName());
        }
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(table.name)).append(" (");
        for (int i = 0; i < table.columns.size(); i++) {
            Field f = table.columns.get(i);
            sql.append(i > 0 ? ", " : "").append(quote(f.getName())).append(' ').append(sqlType(f.getType()));
            if (f == table.id) {
                sql.append(table.autoId ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
            }
        }
        db.execSQL(sql.append(')').toString());

        // Add columns for fields that were added to the class after the table was made.
        Set<String> existing = new HashSet<String>();
        Cursor c = db.rawQuery("PRAGMA table_info(" + quote(table.name) + ")", null);
        try {
            int nameIndex = c.getColumnIndex("name");
            while (c.moveToNext()) {
                existing.add(c.getString(nameIndex));
            }
        } finally {
            c.close();
        }
        for (Field f : table.columns) {
            if (!existing.contains(f.getName())) {
                db.execSQL("ALTER TABLE " + quote(table.name) + " ADD COLUMN " + quote(f.getName()) + " "
                        + sqlType(f.getType()));
            }
        }
        return table;
    }

    private void saveAll(List<?> entities, boolean replace) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        SQLiteDatabase db = database();
        try {
            db.beginTransaction();
            try {
                for (Object entity : entities) {
                    if (entity != null) {
                        Table table = createTableIfNeeded(db, entity.getClass());
                        insert(db, table, entity, replace && table.id != null);
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (SQLException | ReflectiveOperationException e) {
            throw new DbException(e);
        }
    }

    private static void insert(SQLiteDatabase db, Table table, Object entity, boolean replace)
            throws IllegalAccessException {
        boolean omitId = table.autoId && table.idUnset(entity);
        List<Field> fields = new ArrayList<Field>();
        for (Field f : table.columns) {
            if (!(omitId && f == table.id)) {
                fields.add(f);
            }
        }
        StringBuilder sql = new StringBuilder(replace ? "INSERT OR REPLACE INTO " : "INSERT INTO ");
        sql.append(quote(table.name));
        if (fields.isEmpty()) {
            sql.append(" DEFAULT VALUES");
        } else {
            StringBuilder marks = new StringBuilder();
            sql.append(" (");
            for (int i = 0; i < fields.size(); i++) {
                sql.append(i > 0 ? ", " : "").append(quote(fields.get(i).getName()));
                marks.append(i > 0 ? ", ?" : "?");
            }
            sql.append(") VALUES (").append(marks).append(')');
        }
        SQLiteStatement statement = db.compileStatement(sql.toString());
        try {
            for (int i = 0; i < fields.size(); i++) {
                bind(statement, i + 1, fields.get(i).get(entity));
            }
            long rowId = statement.executeInsert();
            if (omitId && rowId != -1) {
                Class<?> t = table.id.getType();
                if (t == int.class || t == Integer.class) {
                    table.id.set(entity, Integer.valueOf((int) rowId));
                } else {
                    table.id.set(entity, Long.valueOf(rowId));
                }
            }
        } finally {
            statement.close();
        }
    }

    private static void bind(SQLiteStatement statement, int index, Object value) {
        if (value == null) {
            statement.bindNull(index);
        } else if (value instanceof Boolean) {
            statement.bindLong(index, ((Boolean) value) ? 1 : 0);
        } else if (value instanceof Integer || value instanceof Long) {
            statement.bindLong(index, ((Number) value).longValue());
        } else if (value instanceof Float || value instanceof Double) {
            statement.bindDouble(index, ((Number) value).doubleValue());
        } else {
            statement.bindString(index, value.toString());
        }
    }

    // Returns null when the table has never been created (or was dropped).
    private <T> List<T> query(Class<T> type) throws ReflectiveOperationException {
        if (type == null) {
            return null;
        }
        SQLiteDatabase db = database();
        Table table = table(type);
        if (!tableExists(db, table.name)) {
            return null;
        }
        Constructor<T> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        List<T> result = new ArrayList<T>();
        Cursor c = db.rawQuery("SELECT * FROM " + quote(table.name), null);
        try {
            while (c.moveToNext()) {
                T entity = constructor.newInstance();
                for (Field f : table.columns) {
                    int i = c.getColumnIndex(f.getName());
                    if (i >= 0) {
                        read(c, i, f, entity);
                    }
                }
                result.add(entity);
            }
        } finally {
            c.close();
        }
        return result;
    }

    private static void read(Cursor c, int i, Field f, Object entity) throws IllegalAccessException {
        Class<?> t = f.getType();
        if (c.isNull(i)) {
            if (!t.isPrimitive()) {
                f.set(entity, null);
            }
        } else if (t == String.class) {
            f.set(entity, c.getString(i));
        } else if (t == int.class || t == Integer.class) {
            f.set(entity, Integer.valueOf(c.getInt(i)));
        } else if (t == long.class || t == Long.class) {
            f.set(entity, Long.valueOf(c.getLong(i)));
        } else if (t == boolean.class || t == Boolean.class) {
            f.set(entity, Boolean.valueOf(c.getLong(i) != 0));
        } else if (t == float.class || t == Float.class) {
            f.set(entity, Float.valueOf(c.getFloat(i)));
        } else if (t == double.class || t == Double.class) {
            f.set(entity, Double.valueOf(c.getDouble(i)));
        }
    }
}
