package cn.com.alrelio;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.alrelio.db.table.Id;
import cn.com.alrelio.db.table.Property;

/**
 * Stores objects in the app's SQLite database, a table per class named as the class, made when the
 * class is first used, with a column per non-static field. The field named id is the key: an id of
 * 0 is assigned by the database and written back into the saved object, any other id is stored as
 * given. A where text is SQL on the field names, with ~ meaning not, and ? marks bound to the
 * trailing args.
 */
public class BaseDao {
	private static BaseDao dao;
	private Context app;
	private SQLiteDatabase db;
	private Map<Class<?>, List<Property>> tables = new HashMap<Class<?>, List<Property>>();

	private BaseDao(Context app) {
		this.app = app;
		// All instances of one application open the same file.
		db = app.openOrCreateDatabase("zenmerix.db", Context.MODE_PRIVATE, null);
	}

	/**
	 * One instance for the app; a new application (as in each Robolectric test) opens its own.
	 */
	public static synchronized BaseDao create(Context context) {
		Context app = context.getApplicationContext();
		if (dao == null || dao.app != app) {
			dao = new BaseDao(app);
		}
		return dao;
	}

	public void save(Object entity) {
		try {
			ContentValues values = values(entity);
			// The class needs a numeric field named id: without one, getAsLong gives null and the
			// unboxing throws NullPointerException.
			boolean newId = values.getAsLong("id") == 0;
			if (newId) {
				// With no id given, the INTEGER PRIMARY KEY column takes the rowid, so the rowId
				// returned by insert is the new id.
				values.remove("id");
			}
			// insert returns -1 when no row is written, and that value is then set as the id too.
			long rowId = db.insert(entity.getClass().getSimpleName(), null, values);
			if (newId) {
				for (Property property : table(entity.getClass())) {
					if (property instanceof Id) {
						property.setValue(entity, rowId);
					}
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	public void update(Object entity) {
		try {
			ContentValues values = values(entity);
			// Only the row with the entity's stored id changes; the id column is written back with
			// the same value.
			db.update(entity.getClass().getSimpleName(), values, "id=?",
					new String[] { values.getAsString("id") });
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	public <T> List<T> findAll(Class<T> clazz) {
		return findAllByWhere(clazz, null);
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String where, String... args) {
		List<Property> columns = table(clazz);
		String[] names = new String[columns.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = columns.get(i).getColumn();
		}
		List<T> list = new ArrayList<T>();
		// A null where selects every row.
		Cursor cursor = db.query(clazz.getSimpleName(), names, sql(where), args, null, null, null);
		try {
			while (cursor.moveToNext()) {
				// The class needs a no-argument constructor that newInstance can call.
				T entity = clazz.newInstance();
				for (int i = 0; i < names.length; i++) {
					// Cursor index i matches columns.get(i), because names was built from the same
					// list.
					columns.get(i).setValue(entity, cursor, i);
				}
				list.add(entity);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			cursor.close();
		}
		return list;
	}

	public void deleteByWhere(Class<?> clazz, String where, String... args) {
		// Makes the table first, so a delete on a class never used before does not fail on a
		// missing table.
		table(clazz);
		db.delete(clazz.getSimpleName(), sql(where), args);
	}

	private String sql(String where) {
		// Every ~ becomes "not ", inside quoted text too, e.g. "~done" -> "not done".
		return where == null ? null : where.replace("~", "not ");
	}

	private ContentValues values(Object entity) throws IllegalAccessException {
		ContentValues values = new ContentValues();
		for (Property property : table(entity.getClass())) {
			String column = property.getColumn();
			Object value = property.getValue(entity);
			if (value instanceof Integer) {
				values.put(column, (Integer) value);
			} else if (value instanceof Long) {
				values.put(column, (Long) value);
			} else if (value instanceof Float) {
				values.put(column, (Float) value);
			} else if (value instanceof Double) {
				values.put(column, (Double) value);
			} else {
				// Strings and null go here; a value of any other type throws ClassCastException.
				values.put(column, (String) value);
			}
		}
		return values;
	}

	/**
	 * The class's columns; the table is made on first use.
	 */
	private synchronized List<Property> table(Class<?> clazz) {
		// Runs under the instance lock, so two threads do not build the same table's list twice.
		List<Property> columns = tables.get(clazz);
		if (columns == null) {
			columns = new ArrayList<Property>();
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
					.append(clazz.getSimpleName()).append(" (");
			// Java does not fix the order of getDeclaredFields; the cached list fixes one order
			// for both the CREATE statement and cursor reads.
			for (Field field : clazz.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers())) {
					continue;
				}
				Property property = field.getName().equals("id") ? new Id() : new Property();
				property.setField(field);
				if (!columns.isEmpty()) {
					sql.append(", ");
				}
				sql.append(property.getColumn()).append(' ').append(property.getDataType());
				if (property instanceof Id) {
					sql.append(" PRIMARY KEY");
				}
				columns.add(property);
			}
			// IF NOT EXISTS leaves an existing table as it is, so a field added later gets no
			// column.
			db.execSQL(sql.append(')').toString());
			tables.put(clazz, columns);
		}
		return columns;
	}
}
