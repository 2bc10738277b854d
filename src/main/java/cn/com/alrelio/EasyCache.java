/*
 * Each get call builds a new instance over the same folder and creates the folder if missing. Keys
 * are used directly as file names, and a put replaces any earlier file for the key.
 */
package cn.com.alrelio;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import android.content.Context;

/**
 * A key/value cache kept as one file a key in the app's cache folder: strings as UTF-8 text,
 * objects by Java serialization.
 */
public class EasyCache {
	private File dir;

	private EasyCache(File dir) {
		this.dir = dir;
		dir.mkdirs();
	}

	public static EasyCache get(Context context) {
		return new EasyCache(new File(context.getCacheDir(), "EasyCache"));
	}

	/**
	 * A String value picks this overload over put(Serializable), so it is stored as text.
	 * getAsObject on that key then fails while reading the stream header and is rethrown as
	 * RuntimeException.
	 */
	public void put(String key, String value) {
		try {
			FileOutputStream out = new FileOutputStream(new File(dir, key));
			out.write(value.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public void put(String key, Serializable value) {
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, key)));
			out.writeObject(value);
			out.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * null when the key is absent.
	 */
	public String getAsString(String key) {
		File file = new File(dir, key);
		if (!file.exists()) {
			return null;
		}
		try {
			// The whole file is read at once into an array sized by its length.
			byte[] data = new byte[(int) file.length()];
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			in.readFully(data);
			in.close();
			return new String(data, "UTF-8");
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * null when the key is absent.
	 */
	public Object getAsObject(String key) {
		File file = new File(dir, key);
		if (!file.exists()) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
			Object value = in.readObject();
			in.close();
			return value;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public void remove(String key) {
		// Removing an absent key does nothing; delete's false result is ignored.
		new File(dir, key).delete();
	}
}
