/*
 * An imitation of xUtils3's DbManager. In xUtils3, DbManager is an interface that can also save,
 * update and create tables, and its queries throw the checked DbException. Here it is a class that
 * only reads rows of an existing table into @Table entities.
 */
package org.xutils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for xUtils3's org.xutils.DbManager: reads @Table entities from an SQLite file, each
 * @Column field from the column of that name. Values of a where clause go as parameters.
 */
public class DbManager {

    private static final List<String> OPERATORS = Arrays.asList("=", "!=", "<>", "<", ">", "<=", ">=", "LIKE");

    private final SQLiteDatabase database;

    DbManager(File file) {
        database = SQLiteDatabase.openOrCreateDatabase(file, null);
    }

    public <T> List<T> findAll(Class<T> entityType) {
        return selector(entityType).findAll();
    }

    public <T> Selector<T> selector(Class<T> entityType) {
        return new Selector<T>(entityType);
    }

    public class Selector<T> {
        private final Class<T> entityType;
        private String where;
        private String[] args;

        Selector(Class<T> entityType) {
            this.entityType = entityType;
        }

        /** Keeps the rows whose column compares to value with op (=, !=, <>, <, >, <=, >=, LIKE). */
        public Selector<T> where(String columnName, String op, Object value) {
            // Only these comparison operators are accepted, so the IN and BETWEEN forms that
            // xUtils3 also takes throw IllegalArgumentException here.
            if (!OPERATORS.contains(op.trim().toUpperCase())) {
                throw new IllegalArgumentException("operator " + op);
            }
            where = " WHERE \"" + columnName + "\" " + op + " ?";
            args = new String[]{String.valueOf(value)};
            return this;
        }

        public T findFirst() {
            List<T> rows = query(" LIMIT 1");
            return rows.isEmpty() ? null : rows.get(0);
        }

        public List<T> findAll() {
            return query("");
        }

        private List<T> query(String limit) {
            Table table = entityType.getAnnotation(Table.class);
            if (table == null) {
                throw new IllegalArgumentException(entityType.getName() + " has no @Table");
            }
            String sql = "SELECT * FROM \"" + table.name() + "\"" + (where == null ? "" : where) + limit;
            List<T> rows = new ArrayList<T>();
            Cursor cursor = database.rawQuery(sql, args);
            try {
                while (cursor.moveToNext()) {
                    rows.add(toEntity(cursor));
                }
            } finally {
                cursor.close();
            }
            return rows;
        }

        private T toEntity(Cursor cursor) {
            try {
                Constructor<T> constructor = entityType.getDeclaredConstructor();
                constructor.setAccessible(true);
                T entity = constructor.newInstance();
                for (Class<?> c = entityType; c != null && c != Object.class; c = c.getSuperclass()) {
                    for (Field field : c.getDeclaredFields()) {
                        Column column = field.getAnnotation(Column.class);
                        int index = column == null ? -1 : cursor.getColumnIndex(column.name());
                        if (index < 0 || cursor.isNull(index)) {
                            continue;
                        }
                        field.setAccessible(true);
                        field.set(entity, value(cursor, index, field.getType()));
                    }
                }
                return entity;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static Object value(Cursor cursor, int index, Class<?> type) {
        if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        } else if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        } else if (type == boolean.class || type == Boolean.class) {
            return cursor.getInt(index) != 0;
        } else if (type == double.class || type == Double.class) {
            return cursor.getDouble(index);
        } else if (type == float.class || type == Float.class) {
            return cursor.getFloat(index);
        } else if (type == byte[].class) {
            return cursor.getBlob(index);
        }
        // Any field type not listed above is read as a string. A field such as a Date therefore
        // makes Field.set throw IllegalArgumentException, whereas xUtils3 converts such types with
        // column converters.
        return cursor.getString(index);
    }

    public static class DaoConfig {
        private String dbName = "xUtils.db";
        private File dbDir;

        public DaoConfig setDbName(String dbName) {
            this.dbName = dbName;
            return this;
        }

        public DaoConfig setDbDir(File dbDir) {
            this.dbDir = dbDir;
            return this;
        }

        public String getDbName() {
            return dbName;
        }

        public File getDbDir() {
            return dbDir;
        }
    }
}
