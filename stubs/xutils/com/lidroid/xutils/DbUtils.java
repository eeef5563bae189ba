// Stand-in for the xUtils 2 class DbUtils, written for this app.
// Stores plain entity objects in SQLite, one table per class keyed by its @Id field, one column
// per String or int field.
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
                // With no listener a version change does nothing here, whereas xUtils drops all
                // tables when the version changes and no listener is given.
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

    /**
     * Each call builds a new instance over its own SQLiteOpenHelper, while xUtils keeps one cached
     * instance per database name and returns it on later calls.
     */
    public static DbUtils create(Context context, String dbName, int dbVersion, DbUpgradeListener listener) {
        Context app = context.getApplicationContext();
        DbUtils db = new DbUtils(app != null ? app : context, dbName, dbVersion, listener);
        db.helper.getWritableDatabase();
        return db;
    }

    public synchronized boolean saveBindingId(Object entity) throws DbException {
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
        // Only the selector's entity type is used: its where clause, order and limit are ignored,
        // unlike xUtils, which runs the selector's query.
        return (List<T>) findAll(selector.getEntityType());
    }

    public synchronized void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
        try {
            SQLiteDatabase db = database();
            Table table = table(entityType);
            if (!tableExists(db, table.name)) {
                return;
            }
            db.execSQL("DELETE FROM " + quote(table.name) + " WHERE " + whereBuilder.getSql(),
                    whereBuilder.getBindArgs());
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

        Table(Class<?> type) {
            // The name comes from the class name alone and a @Table annotation is not read, unlike
            // xUtils, which takes the table name from it.
            name = type.getName().replace('.', '_').replace('$', '_');
            for (Field f : type.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || Modifier.isFinal(m) || f.isSynthetic()
                        || sqlType(f.getType()) == null) {
                    continue;
                }
                f.setAccessible(true);
                columns.add(f);
                // Only an @Id field becomes the key, and with none the table gets no primary key;
                // xUtils also falls back to a field named id or _id.
                if (id == null && f.isAnnotationPresent(Id.class)) {
                    id = f;
                }
            }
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

    /**
     * Only String and int fields get columns and fields of other types are skipped, while xUtils
     * stores more types, such as long, boolean and Date, through column converters.
     */
    private static String sqlType(Class<?> c) {
        if (c == String.class) {
            return "TEXT";
        }
        if (c == int.class) {
            return "INTEGER";
        }
        return null;
    }

    /** The identifier as an SQL quoted name. */
    public static String quote(String identifier) {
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
                sql.append(" PRIMARY KEY");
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

    // The entities are all of the first one's class.
    private void saveAll(List<?> entities, boolean replace) throws DbException {
        SQLiteDatabase db = database();
        try {
            db.beginTransaction();
            try {
                Table table = createTableIfNeeded(db, entities.get(0).getClass());
                for (Object entity : entities) {
                    if (entity != null) {
                        insert(db, table, entity, replace);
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
        List<Field> fields = table.columns;
        StringBuilder sql = new StringBuilder(replace ? "INSERT OR REPLACE INTO " : "INSERT INTO ");
        sql.append(quote(table.name));
        StringBuilder marks = new StringBuilder();
        sql.append(" (");
        for (int i = 0; i < fields.size(); i++) {
            sql.append(i > 0 ? ", " : "").append(quote(fields.get(i).getName()));
            marks.append(i > 0 ? ", ?" : "?");
        }
        sql.append(") VALUES (").append(marks).append(')');
        SQLiteStatement statement = db.compileStatement(sql.toString());
        try {
            for (int i = 0; i < fields.size(); i++) {
                bind(statement, i + 1, fields.get(i).get(entity));
            }
            statement.executeInsert();
        } finally {
            statement.close();
        }
    }

    private static void bind(SQLiteStatement statement, int index, Object value) {
        if (value == null) {
            statement.bindNull(index);
        } else if (value instanceof Integer) {
            statement.bindLong(index, ((Integer) value).longValue());
        } else {
            statement.bindString(index, value.toString());
        }
    }

    // Returns null when the table has never been created (or was dropped).
    private <T> List<T> query(Class<T> type) throws ReflectiveOperationException {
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
        Class<?> type = f.getType();
        if (c.isNull(i)) {
            if (!type.isPrimitive()) {
                f.set(entity, null);
            }
        } else if (type == String.class) {
            f.set(entity, c.getString(i));
        } else if (type == int.class) {
            f.set(entity, c.getInt(i));
        }
    }
}
