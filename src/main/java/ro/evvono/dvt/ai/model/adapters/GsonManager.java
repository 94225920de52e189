/*
 * Adds to a GsonBuilder a factory that writes each enum implementing IStringRepresentableEnum as
 * its getValue() string and reads it back by matching that string.
 */
package ro.evvono.dvt.ai.model.adapters;

import java.io.IOException;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

public enum GsonManager {
	INSTANCE;

	public void configureGson(GsonBuilder gsonBuilder) {
		gsonBuilder.registerTypeAdapterFactory(new StringRepresentableEnumAdapterFactory());
	}

	private static class StringRepresentableEnumAdapterFactory implements TypeAdapterFactory {

		@Override
		public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
			Class<? super T> rawType = type.getRawType();
			// Returning null tells Gson this factory skips the type, so other types keep their
			// usual handling. The type must be both an enum and an implementer of the interface.
			if (!IStringRepresentableEnum.class.isAssignableFrom(rawType) || !Enum.class.isAssignableFrom(rawType)) {
				return null;
			}
			// A constant with a body is an anonymous subclass; its declaring enum holds the constants.
			Class<?> enumType = rawType.isEnum() ? rawType : rawType.getSuperclass();
			// The constants are fetched once per adapter, and each read scans them in order.
			Object[] constants = enumType.getEnumConstants();

			return new TypeAdapter<T>() {
				@Override
				public void write(JsonWriter out, T value) throws IOException {
					if (value == null) {
						out.nullValue();
					} else {
						out.value(((IStringRepresentableEnum) value).getValue());
					}
				}

				@SuppressWarnings("unchecked")
				@Override
				public T read(JsonReader in) throws IOException {
					// A JSON null must be consumed with nextNull before returning Java null.
					if (in.peek() == JsonToken.NULL) {
						in.nextNull();
						return null;
					}
					String value = in.nextString();
					for (Object constant : constants) {
						if (((IStringRepresentableEnum) constant).getValue().equals(value)) {
							return (T) constant;
						}
					}
					// A string that matches no constant gives null, not an exception.
					return null;
				}
			};
		}
	}

}
