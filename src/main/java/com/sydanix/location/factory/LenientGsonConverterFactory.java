/*
 * Retrofit asks this factory for one converter per response type. The factory looks up Gson's
 * TypeAdapter for that type once and wraps it. Each convert call reads the body through a lenient
 * JsonReader, rejects anything left after the value, and closes the body. Only
 * responseBodyConverter is overridden, so request bodies are left to Retrofit's other converters.
 */
package com.sydanix.location.factory;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Gson converter for Retrofit whose response bodies are read leniently (unquoted names, single
 * quotes and the like are accepted). Request bodies are the callers' own RequestBody, which
 * Retrofit's built-in converter passes on.
 */
public class LenientGsonConverterFactory extends Converter.Factory {
    private final Gson gson;

    private LenientGsonConverterFactory(Gson gson) {
        this.gson = gson;
    }

    public static LenientGsonConverterFactory create(Gson gson) {
        return new LenientGsonConverterFactory(gson);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new LenientResponseBodyConverter<>(gson, adapter);
    }

    static final class LenientResponseBodyConverter<T> implements Converter<ResponseBody, T> {
        private final Gson gson;
        private final TypeAdapter<T> adapter;

        LenientResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
            this.gson = gson;
            this.adapter = adapter;
        }

        @Override
        public T convert(ResponseBody value) throws IOException {
            JsonReader jsonReader = gson.newJsonReader(value.charStream());
            // Lenient mode also allows more than one top-level value in a body, which is why the
            // END_DOCUMENT check below is needed.
            jsonReader.setLenient(true);
            try {
                T result = adapter.read(jsonReader);
                // A body such as "{}{}" or "{} x" reads its first value and then fails here,
                // instead of the rest being silently ignored.
                if (jsonReader.peek() != JsonToken.END_DOCUMENT) {
                    throw new JsonIOException("JSON document was not fully consumed.");
                }
                return result;
            } finally {
                // This runs in finally, so the body is closed whether reading returns or throws.
                value.close();
            }
        }
    }
}
