// Stand-in for xUtils 2 (com.lidroid.xutils), a library no package registry serves; only the members this app calls.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stores plain objects in SQLite, one table per class, made on first use from the class's
 * non-static, non-transient fields of type int, long, float, double and String. The int field
 * "_id" is the auto-increment key: it is left out on save while 0 and filled in after the insert.
 */
public class DbUtils {
    private final SQLiteDatabase db;
    private final Set<Class<?>> tables = new HashSet<>();

    public static class DaoConfig {
        private final Context context;
        private String dbName = "xUtils.db";
        private int dbVersion = 1;

        public DaoConfig(Context context) {
            this.context = context.getApplicationContext();
        }

        public void setDbName(String dbName) {
            this.dbName = dbName;
        }

        public void setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
        }
    }

    private DbUtils(DaoConfig config) {
        db = new SQLiteOpenHelper(config.context, config.dbName, null, config.dbVersion) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Tables are made per class on first use.
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
    }

    public static DbUtils create(DaoConfig config) {
        return new DbUtils(config);
    }

    /** The app turns debug output off; there is none. */
    public void configDebug(boolean debug) {
    }

    public void save(Object entity) throws DbException {
        try {
            insert(entity);
        } catch (RuntimeException | ReflectiveOperationException e) {
            throw new DbException(e);
        }
    }

    public void saveAll(List<?> entities) throws DbException {
        try {
            db.beginTransaction();
            try {
                for (Object entity : entities) {
                    insert(entity);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (RuntimeException | ReflectiveOperationException e) {
            throw new DbException(e);
        }
    }

    public void delete(Class<?> entityType, WhereBuilder where) throws DbException {
        try {
            String table = table(entityType);
            db.delete(table, where == null ? null : where.getSql(), where == null ? null : where.getArgs());
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    public <T> List<T> findAll(Selector selector) throws DbException {
        return query(selector, null);
    }

    public <T> T findFirst(Selector selector) throws DbException {
        List<T> list = query(selector, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> query(Selector selector, String limit) throws DbException {
        Class<?> type = selector.getEntityType();
        WhereBuilder where = selector.getWhere();
        List<T> list = new ArrayList<>();
        try {
            String table = table(type);
            Cursor cursor = db.query(table, null, where == null ? null : where.getSql(),
                    where == null ? null : where.getArgs(), null, null, selector.getOrderBy(), limit);
            try {
                Constructor<?> constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                List<Field> fields = fields(type);
                while (cursor.moveToNext()) {
                    Object entity = constructor.newInstance();
                    for (Field field : fields) {
                        int index = cursor.getColumnIndex(field.getName());
                        if (index >= 0 && !cursor.isNull(index)) {
                            field.set(entity, read(cursor, index, field.getType()));
                        }
                    }
                    list.add((T) entity);
                }
            } finally {
                cursor.close();
            }
        } catch (RuntimeException | ReflectiveOperationException e) {
            throw new DbException(e);
        }
        return list;
    }

    private void insert(Object entity) throws ReflectiveOperationException {
        String table = table(entity.getClass());
        ContentValues values = new ContentValues();
        Field key = null;
        for (Field field : fields(entity.getClass())) {
            Object value = field.get(entity);
            if (isKey(field)) {
                key = field;
                if ((Integer) value == 0) {
                    continue;
                }
            }
            put(values, field.getName(), value);
        }
        long rowId = db.insertOrThrow(table, null, values);
        if (key != null) {
            // Every save writes the new row id back into the key field. In xUtils 2, save leaves
            // the id unset and saveBindingId is the call that fills it in.
            key.set(entity, (int) rowId);
        }
    }

    /** The class's table name, creating the table the first time this instance meets the class. */
    private String table(Class<?> type) {
        String table = "\"" + type.getName().replace('.', '_').replace('$', '_') + "\"";
        synchronized (tables) {
            if (tables.add(type)) {
                StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table).append(" (");
                String separator = "";
                for (Field field : fields(type)) {
                    sql.append(separator).append('"').append(field.getName()).append("\" ").append(isKey(field)
                            ? "INTEGER PRIMARY KEY AUTOINCREMENT" : columnType(field.getType()));
                    separator = ", ";
                }
                db.execSQL(sql.append(')').toString());
            }
        }
        return table;
    }

    private static List<Field> fields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Field field : type.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()
                    && columnType(field.getType()) != null) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static boolean isKey(Field field) {
        return field.getName().equals("_id") && field.getType() == int.class;
    }

    /**
     * Fields of any other type, such as boolean or Date, get no column here and are skipped on
     * both save and load. xUtils 2 stores those types through its column converters.
     */
    private static String columnType(Class<?> t) {
        if (t == int.class || t == long.class) {
            return "INTEGER";
        }
        if (t == float.class || t == double.class) {
            return "REAL";
        }
        return t == String.class ? "TEXT" : null;
    }

    private static void put(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof Integer || value instanceof Long) {
            values.put(column, ((Number) value).longValue());
        } else if (value instanceof Float || value instanceof Double) {
            values.put(column, ((Number) value).doubleValue());
        } else {
            values.put(column, (String) value);
        }
    }

    private static Object read(Cursor cursor, int index, Class<?> t) {
        if (t == int.class) {
            return cursor.getInt(index);
        } else if (t == long.class) {
            return cursor.getLong(index);
        } else if (t == float.class) {
            return cursor.getFloat(index);
        } else if (t == double.class) {
            return cursor.getDouble(index);
        }
        return cursor.getString(index);
    }
}
