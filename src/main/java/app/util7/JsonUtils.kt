/*
 * Wraps Jackson conversion for strings, files and streams around one shared Kotlin-aware mapper,
 * with plainMapper used only by toPlainJson. Lenient functions catch errors, log them and return
 * null or an empty string, while the @Throws ones let Jackson's exceptions through. Every typed
 * read first turns off FAIL_ON_UNKNOWN_PROPERTIES on the shared mapper. That setting stays off for
 * all later users, including holders of getMapper. Parameterised targets are built by
 * constructType.
 */
package app.util7

import android.util.Log
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.JavaType
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.PropertyNamingStrategies
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import java.io.File
import java.io.IOException
import java.io.InputStream

object JsonUtils {

    /**
     * jacksonObjectMapper registers the Kotlin module, so Kotlin classes bind through their
     * constructors, and property names use lowerCamelCase.
     */
    private val mapper: ObjectMapper = jacksonObjectMapper().apply {
        propertyNamingStrategy = PropertyNamingStrategies.LOWER_CAMEL_CASE
    }

    /**
     * A bare mapper with no Kotlin module or naming strategy.
     */
    private val plainMapper: ObjectMapper = ObjectMapper()

    /**
     * 校验字符串是否是合法 JSON
     */
    @JvmStatic
    fun String?.isValidJson(): Boolean {
        return try {
            // 尝试解析为树结构，如果成功说明是合法 JSON
            val tree = mapper.readTree(this)
            // Parsing alone is not enough: the text null yields a NullNode and counts as invalid,
            // as does content that produces a missing node.
            tree != null && !tree.isNull && !tree.isMissingNode
        } catch (e: Exception) {
            false
        }
    }

    /**
     * JSON 转对象
     */
    @JvmStatic
    fun <T> String?.fromJson(clazz: Class<out T>?): T? {
        // 设置忽略未知属性
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
        // Any exception, including a type mismatch, is logged and turned into null, so a failure
        // and a JSON null both return null.
        return try {
            mapper.readValue(this, clazz)
        } catch (e: Exception) {
            Log.e(" json反序列化错误", e.toString())
            null
        }
    }

    /**
     * JSON 转对象
     */
    @JvmStatic
    fun <T> String?.fromJsonGeneric(clazz: Class<out T>?,vararg elementClasses:Class<*>): T? {
        // 设置忽略未知属性
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
        // Built outside the try, so a type-building error propagates instead of becoming null.
        val javaType = constructType(clazz, *elementClasses)
        return try {
            mapper.readValue(this, javaType)
        } catch (e: Exception) {
            Log.e(" json反序列化错误", e.toString())
            null
        }
    }
    /**
     * 构造带泛型参数的 JavaType
     */
    @JvmStatic
    fun constructType(clazz: Class<*>?,vararg elementClasses:Class<*>): JavaType {
        // 构造 JavaType
        val javaType = mapper.typeFactory.constructParametricType(clazz, *elementClasses)
        // Each elementClass fills one type parameter of clazz in order, so (Map, String, Int)
        // gives Map<String, Integer>. Jackson rejects a count that does not match clazz's
        // parameters.
        return javaType
    }

    /**
     * 对象转普通 JSON字符串
     */
    @JvmStatic
    fun Any?.toPlainJson(): String {
        return try {
            // Only JsonProcessingException becomes an empty string, and other exceptions reach the
            // caller.
            plainMapper.writeValueAsString(this)
        } catch (e: JsonProcessingException) {
            Log.e(" json序列化错误", e.toString())
            ""
        }
    }

    /**
     * 对象转美化 JSON 字符串
     */
    @JvmStatic
    fun Any?.toPrettyJson(): String {
        return try {
            // Uses the Kotlin-aware mapper, unlike toPlainJson, and writes indented output.
            mapper.writerWithDefaultPrettyPrinter().writeValueAsString(this)
        } catch (e: JsonProcessingException) {
            Log.e(" json序列化错误", e.toString())
            ""
        }
    }

    /**
     * 从文件读取 JSON
     */
    @JvmStatic
    @Throws(IOException::class)
    fun <T> File?.readJsonFile(typeRef: TypeReference<T>?): T {
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
        // No catch, so parse and IO errors reach the caller, and the TypeReference keeps the full
        // generic type.
        return mapper.readValue(this, typeRef)
    }

    /**
     * 从文件读取 JSON
     */
    @JvmStatic
    @Throws(IOException::class)
    fun File?.readJsonFileGeneric(clazz: Class<out Any>?,vararg elementClasses:Class<*>): Any {
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
        val javaType = constructType(clazz, *elementClasses)
        return mapper.readValue(this, javaType)
    }

    /**
     * Stream twin of readJsonFile, taking the full generic type from a TypeReference such as
     * object : TypeReference<List<Foo>>() {}.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun <T> InputStream?.readJsonStreamType(typeRef: TypeReference<T>?): T {
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
        return mapper.readValue(this, typeRef)
    }


    /**
     * 从文件流读取 JSON
     */
    @JvmStatic
    @Throws(IOException::class)
    fun <T> InputStream?.readJsonStream(clazz: Class<out T>?): T? {
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
        // Declared nullable, yet failures throw rather than return null, so null comes only from a
        // JSON null.
        return mapper.readValue(this, clazz)
    }

    /**
     * 从文件流读取 JSON
     */
    @JvmStatic
    @Throws(IOException::class)
    fun InputStream?.readJsonStreamGeneric(clazz: Class<Any>?,vararg elementClasses:Class<*>): Any{
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
        val javaType = constructType(clazz, *elementClasses)
        return mapper.readValue(this, javaType)
    }

    /**
     * String 扩展函数：JSON 转对象
     */
    @JvmStatic
    @Throws(JsonProcessingException::class)
    fun <T> String?.parseJsonType(typeRef: TypeReference<T>?): T {
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
        return mapper.readValue(this, typeRef)
    }
    /**
     * String 扩展函数：JSON 转对象
     */
    @JvmStatic
    @Throws(JsonProcessingException::class)
    fun <T : Any> String?.parseJson(clazz: Class<T>?): T {
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
        // Throwing counterpart of fromJson for callers that must see the parse error.
        return mapper.readValue(this, clazz)
    }

    /**
     * String 扩展函数：JSON 转对象
     */
    @JvmStatic
    @Throws(JsonProcessingException::class)
    fun String?.parseJsonGeneric(clazz: Class<out Any>?,vararg elementClasses:Class<*>): Any {
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
        val javaType = constructType(clazz, *elementClasses)
        return mapper.readValue(this, javaType)
    }

    /**
     * 任意对象扩展函数：对象转 JSON
     */
    @JvmStatic
    fun Any?.toJson(): String {
        return try {
            // Uses the shared mapper, so output follows the lowerCamelCase strategy, and
            // serialization failures give an empty string.
            mapper.writeValueAsString(this)
        } catch (e: JsonProcessingException) {
            Log.e(" json序列化错误", e.toString())
            ""
        }
    }

    /**
     * File 扩展函数：将对象写入 JSON 文件
     */
    @JvmStatic
    fun File?.writeJsonFile(obj: Any?) {
        // No catch, so any write error reaches the caller.
        mapper.writeValue(this, obj)
    }

    /**
     * 任意对象扩展函数：对象转 JSON
     */
    @JvmStatic
    @Throws(JsonProcessingException::class)
    fun Any?.toJsonStrict(): String {
        // Unlike toJson, lets JsonProcessingException through instead of returning an empty
        // string.
        return mapper.writeValueAsString(this)
    }

    fun getMapper(): ObjectMapper {
        // Returns the live shared instance, so configuration changes made through it or by the
        // read functions affect every user.
        return mapper
    }
}
