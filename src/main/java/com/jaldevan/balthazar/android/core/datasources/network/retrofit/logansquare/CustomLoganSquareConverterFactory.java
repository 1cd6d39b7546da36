/*
 * Lets Retrofit read and write JSON through LoganSquare for classes whose generated mapper exists,
 * as a single object or as a List of them. Both converter methods first reduce the type to its
 * element class with elementType, then look up a mapper with mapperFor. A null from either step
 * makes the factory return null, and Retrofit then tries its next factory. The list flag chooses
 * between parseList and parse, and between the two serialize forms.
 */
package com.jaldevan.balthazar.android.core.datasources.network.retrofit.logansquare;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Retrofit converter for the entities that have a LoganSquare mapper in the tree (a class
 * X$$JsonObjectMapper beside X), alone or in a List. Every other type is declined, so the next
 * factory (Gson) handles it.
 */
public final class CustomLoganSquareConverterFactory extends Converter.Factory {

    private static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");

    public static CustomLoganSquareConverterFactory create() {
        return new CustomLoganSquareConverterFactory();
    }

    private CustomLoganSquareConverterFactory() {
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        final JsonMapper<Object> mapper = mapperFor(elementType(type));
        if (mapper == null) {
            return null;
        }
        // Any ParameterizedType that gets this far is a List, because elementType returned null
        // for every other generic type; so List<Foo> is parsed with parseList.
        final boolean isList = type instanceof ParameterizedType;
        return (Converter<ResponseBody, Object>) body -> {
            try {
                return isList ? mapper.parseList(body.byteStream()) : mapper.parse(body.byteStream());
            } finally {
                // The body is closed even when parsing throws.
                body.close();
            }
        };
    }

    @Override
    @SuppressWarnings("unchecked")
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        final JsonMapper<Object> mapper = mapperFor(elementType(type));
        if (mapper == null) {
            return null;
        }
        final boolean isList = type instanceof ParameterizedType;
        // Every request body is sent with the UTF-8 JSON media type.
        return (Converter<Object, RequestBody>) value -> RequestBody.create(MEDIA_TYPE,
                isList ? mapper.serialize((List<Object>) value) : mapper.serialize(value));
    }

    /**
     * The class itself, or the element class of a List; null for any other type.
     */
    private static Class<?> elementType(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == List.class) {
            // Only a plain class argument counts: List<List<Foo>> or List<? extends Foo> yields
            // null, so no converter is offered.
            Type element = ((ParameterizedType) type).getActualTypeArguments()[0];
            return element instanceof Class ? (Class<?>) element : null;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static JsonMapper<Object> mapperFor(Class<?> cls) {
        if (cls == null) {
            return null;
        }
        try {
            // Loading the X$$JsonObjectMapper class with initialization off (false) only tests
            // that it is present, so types without one are declined before LoganSquare is asked.
            Class.forName(cls.getName() + "$$JsonObjectMapper", false, cls.getClassLoader());
        } catch (ClassNotFoundException | LinkageError e) {
            return null;
        }
        return (JsonMapper<Object>) LoganSquare.mapperFor(cls);
    }
}
