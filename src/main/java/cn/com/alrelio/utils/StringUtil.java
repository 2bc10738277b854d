package cn.com.alrelio.utils;

import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

public class StringUtil {

	/**
	 * The number with a leading 0 below 10, e.g. 1 -> "01".
	 */
	public static String addZero(int i) {
		// Negative numbers get the 0 too: -5 -> "0-5".
		return i < 10 ? "0" + i : String.valueOf(i);
	}

	/**
	 * The JSON text with every null value turned into "", so the String fields Gson fills compare
	 * with equals(""); other values are kept as they are.
	 */
	public static String removeNull(Object json) {
		// Text that is not JSON makes the parser throw JsonSyntaxException.
		return removeNull(JsonParser.parseString(json.toString())).toString();
	}

	private static JsonElement removeNull(JsonElement element) {
		if (element.isJsonNull()) {
			// A top-level null becomes the JSON text "".
			return new JsonPrimitive("");
		}
		if (element.isJsonArray()) {
			JsonArray array = element.getAsJsonArray();
			for (int i = 0; i < array.size(); i++) {
				array.set(i, removeNull(array.get(i)));
			}
		} else if (element.isJsonObject()) {
			for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
				// setValue replaces values without adding or removing keys, so the loop over the
				// entries stays valid.
				entry.setValue(removeNull(entry.getValue()));
			}
		}
		return element;
	}
}
