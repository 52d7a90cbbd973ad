/*
 * Wraps one shared Gson instance for JSON conversion, so malformed input becomes null and a null
 * object becomes an empty string instead of throwing.
 */
package unnamed

import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

object GsonUtils {
    private val gson = Gson()

    /**
     * json字符串转成对象，解析失败时返回 null
     */
    @JvmStatic
    fun <T> fromJson(str: String, type: Class<T>): T? {
        return try {
            gson.fromJson(str, type)
        } catch (e: JsonSyntaxException) {
            Log.e("gaohua", "e:$e")
            null
        }
    }

    /**
     * 对象转成json字符串，对象为 null 时返回空字符串
     */
    @JvmStatic
    fun toJson(`object`: Any?): String {
        return if (`object` != null) gson.toJson(`object`) else ""
    }


}
