package cn.com.alrelio.db.table;

import java.lang.reflect.Field;

import android.database.Cursor;

/**
 * A table column: one non-static field of the stored class, named as the field. Booleans are
 * stored as 0/1.
 */
public class Property {
	private Field field;

	public void setField(Field field) {
		// Lets private fields be read and set.
		field.setAccessible(true);
		this.field = field;
	}

	public String getColumn() {
		return field.getName();
	}

	/**
	 * The SQLite type of the column.
	 */
	public String getDataType() {
		Class<?> type = field.getType();
		if (type == int.class || type == long.class || type == boolean.class) {
			return "INTEGER";
		}
		if (type == float.class || type == double.class) {
			return "REAL";
		}
		// Every type other than the number and boolean primitives is stored as TEXT and read back
		// with getString, so only String fields of that kind round-trip.
		return "TEXT";
	}

	public Object getValue(Object entity) throws IllegalAccessException {
		Object value = field.get(entity);
		if (value instanceof Boolean) {
			// Stored as 1 or 0; setValue turns any nonzero value back into true.
			return (Boolean) value ? 1 : 0;
		}
		return value;
	}

	public void setValue(Object entity, Cursor cursor, int index) throws IllegalAccessException {
		Class<?> type = field.getType();
		if (type == int.class) {
			field.setInt(entity, cursor.getInt(index));
		} else if (type == long.class) {
			field.setLong(entity, cursor.getLong(index));
		} else if (type == boolean.class) {
			field.setBoolean(entity, cursor.getInt(index) != 0);
		} else if (type == float.class) {
			field.setFloat(entity, cursor.getFloat(index));
		} else if (type == double.class) {
			field.setDouble(entity, cursor.getDouble(index));
		} else {
			// Setting a String into a field of any other type throws IllegalArgumentException.
			field.set(entity, cursor.getString(index));
		}
	}

	/**
	 * Sets an int or long field, as the id the database assigned.
	 */
	public void setValue(Object entity, long value) throws IllegalAccessException {
		if (field.getType() == long.class) {
			field.setLong(entity, value);
		} else {
			// The cast to int keeps only the low 32 bits of a rowid above Integer.MAX_VALUE.
			field.setInt(entity, (int) value);
		}
	}
}
