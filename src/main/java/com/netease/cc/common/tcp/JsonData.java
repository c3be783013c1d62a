/*
 * Wraps an org.json JSONObject and converts it to and from MessagePack bytes through the nested
 * template. Writing first flattens the JSON tree into plain HashMaps and Lists, turning all-digit
 * keys into Integers, and packs that map. Reading unpacks one map entry at a time and rebuilds
 * nested JSONObjects and JSONArrays recursively. marshal and unmarshal are the static entry
 * points, and each call creates a fresh MessagePack instance.
 */
package com.netease.cc.common.tcp;

import com.netease.cc.common.log.Log;
import com.netease.cc.utils.StringUtils;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.msgpack.MessagePack;
import org.msgpack.packer.Packer;
import org.msgpack.template.AbstractTemplate;
import org.msgpack.type.ArrayValue;
import org.msgpack.type.MapValue;
import org.msgpack.type.Value;
import org.msgpack.unpacker.Unpacker;

/**
 * Wrapper of a JSONObject, serialized with MessagePack.
 */
public class JsonData implements Serializable {
	private static final long serialVersionUID = 1L;
	public JSONObject mJsonData;

	public JsonData() {
		mJsonData = new JSONObject();
	}

	/**
	 * A null map yields an empty object rather than a null field.
	 */
	public JsonData(Map<Object, Object> map) {
	    if (null == map) {
	        mJsonData = new JSONObject();
        } else {
            mJsonData = new JSONObject(map);
        }
	}

	public static byte[] marshal(JsonData j) throws IOException {
		return (new MessagePack()).write(j, new JsonDataTemplate());
	}

	public static JsonData unmarshal(byte[] buf) throws Throwable {
		return (new MessagePack()).read(buf, new JsonDataTemplate());
	}

	@Override
	public String toString() {
	    // When mJsonData is null, the string concatenation produces the text "null".
	    return mJsonData!=null? mJsonData.toString(): "" + mJsonData;
	}

	public static class JsonDataTemplate extends
			AbstractTemplate<JsonData> {
		@Override
		public void write(Packer pk, JsonData v, boolean required)
				throws IOException {
			// A null value that is required throws. An optional null value is written as a nil
			// marker.
			if (v == null) {
				if (required) {
					throw new NullPointerException();
				}
				pk.writeNil();
				return;
			}
			// The Packer is given Java maps and lists built from the JSON tree. A key such as "12"
			// is packed as the integer 12, not as a string.
			Map<Object, Object> hm = new HashMap<Object, Object>();
		    Json2HashMap(v.mJsonData, hm);
		    // The whole flattened map is logged on every write.
		    Log.info("Json2HashMap", toString(hm), false);
	        pk.writeMapBegin(hm.size());
	        Iterator<Map.Entry<Object, Object>> iter = hm.entrySet().iterator();
	        while (iter.hasNext()){
	        	Map.Entry<Object, Object> entry = iter.next();
	        	pk.write(entry.getKey());
		        pk.write(entry.getValue());
	        }
	        pk.writeMapEnd();
		}

		@Override
		public JsonData read(Unpacker u, JsonData to, boolean required)
				throws IOException {
			try {
				// A nil value is accepted only when the value is optional, and then null is
				// returned.
				if (!required && u.trySkipNil()) {
					return null;
				}
				if (to == null) {
					to = new JsonData();
				}
	            int length = u.readMapBegin();
	            // Any earlier content of a reused instance is replaced, not merged.
	            to.mJsonData = new JSONObject();
	            for (int i = 0; i < length; ++i){
	            	Object key = toObject(u.readValue());
	            	if (key instanceof byte[]) {
	            		key = new String((byte[])key);
	            	}
	                Object val = toObject(u.readValue());
	                // Keys are stringified, so an integer key 12 packed by write comes back as
	                // "12". A nil key makes toString throw here, which ends in the IOException
	                // below.
	                to.mJsonData.put(key.toString(), val);
	            }
	            u.readMapEnd();
	            return to;
			} catch (Throwable e) {
				Log.warn("JsonData", "fatal error", e, true);
			}
			throw new IOException("fatal error");
		}
		/**
		 * Converts a MessagePack value to a JSON-compatible Java value. Raw bytes become a String,
		 * and an integer becomes an Integer when it fits in 32 bits and a Long otherwise
		 * (3000000000 stays a Long). Floats become Double, and arrays and maps recurse into
		 * JSONArray and JSONObject. Any other kind, or any exception along the way, ends in a
		 * RuntimeException.
		 */
		private static Object toObject(Value v) throws Throwable {
	        try {
	            if (v.isNilValue()) {
	                return null;
	            }
	            if (v.isRawValue()) {
	                return v.asRawValue().getString();
	            }
	            if (v.isBooleanValue()) {
	                return v.asBooleanValue().getBoolean();
	            }
	            if (v.isIntegerValue()) {
	                Long l = v.asIntegerValue().getLong();
	                if (l > Integer.MAX_VALUE || l < Integer.MIN_VALUE)
	                    return l;
	                return l.intValue();
	            }
	            if (v.isFloatValue()) {
	                return v.asFloatValue().getDouble();
	            }
	            if (v.isArrayValue()) {
	                ArrayValue av = v.asArrayValue();
	                JSONArray array = new JSONArray();
	                for (Value value : av) {
	                    array.put(toObject(value));
	                }
	                return array;
	            }
	            if (v.isMapValue()) {
	                MapValue mv = v.asMapValue();
	                JSONObject object = new JSONObject();
	                for (Map.Entry<Value, Value> e : mv.entrySet()){
	                	// Nested map keys are stringified the same way. A nil key fails here and
	                	// becomes the RuntimeException.
	                	object.put(toObject(e.getKey()).toString(), toObject(e.getValue()));
	                }
	                return object;
	            }
	        } catch (Exception e) {
	            throw new RuntimeException("fatal error");
	        }
	        throw new RuntimeException("fatal error");
	    }
		/**
		 * Copies a JSONObject into hm, recursing into nested objects and arrays. Each key is
		 * trimmed before get() is called with it, so a key such as " a" is looked up as "a". If
		 * "a" is absent, the resulting JSONException is rethrown as a RuntimeException.
		 */
		public static void Json2HashMap(JSONObject j, Map<Object, Object> hm){
			Iterator<String> iter;
			try {
				for (iter = j.keys(); iter.hasNext();){
					String key = iter.next().trim();
					Object k = StringUtils.isNumeric(key) ? Integer.parseInt(key) : key;
					if (j.get(key) instanceof JSONObject){
						HashMap<Object, Object> hhm = new HashMap<Object, Object>();
						Json2HashMap((JSONObject)j.get(key), hhm);
						hm.put(k, hhm);
					}else if (j.get(key) instanceof JSONArray){
						List<Object> arr = new ArrayList<Object>();
						Json2HashMap((JSONArray)j.get(key), arr);
						hm.put(k, arr);
					}else {
						Json2HashMap(key, j.get(key), hm);
					}
				}
			} catch (JSONException e) {
				throw new RuntimeException("fatal error");
			}
		}
		/**
		 * Copies elements in their original order. Nested JSONObjects become HashMaps, while
		 * nested JSONArrays and all other values are added as they are.
		 */
		public static void Json2HashMap(JSONArray j, List<Object> arr){
			try {
				for (int i = 0; i < j.length(); i++){
					if (j.get(i) instanceof JSONObject){
						HashMap<Object, Object> hm = new HashMap<Object, Object>();
						Json2HashMap((JSONObject)j.get(i), hm);
						arr.add(hm);
					}else if (j.get(i) instanceof String){
						arr.add(j.get(i));
					}else {
						arr.add(j.get(i));
					}
				}
			} catch (JSONException e) {
				throw new RuntimeException("fatal error");
			}
		}
		/**
		 * Stores a leaf value under the same numeric-or-string key rule, without converting the
		 * value.
		 */
		public static void Json2HashMap(String key, Object obj, Map<Object, Object> hm){
			Object k = StringUtils.isNumeric(key) ? Integer.parseInt(key) : key;
			if (obj instanceof String){
				hm.put(k, obj);
			}else {
				hm.put(k, obj);
			}
		}
		/**
		 * Builds "key : value " text for logging. A null value prints as nothing after the colon.
		 */
		private String toString(Map<Object, Object> hm){
			StringBuilder sb = new StringBuilder();
			Iterator<Map.Entry<Object, Object>> iter = hm.entrySet().iterator();
	        while (iter.hasNext()){
	        	Map.Entry<Object, Object> entry = iter.next();
	        	sb.append(entry.getKey());
	        	sb.append(" : ");
	    		if(entry != null && entry.getValue() != null) {
					sb.append(entry.getValue().toString());
				}
	        	sb.append(" ");
	        }
	        return sb.toString();
		}
	}

}
