/*
 * Reads the OAID through a system class by reflection. The class is looked up once, lazily; when
 * it is absent isAvailable is false and getOaid returns null, and any reflective failure also
 * returns null.
 */
package oaid

import android.content.Context

/** 通过系统内置的小米标识类读取 OAID；类不存在时视为不可用。 */
object XiaomiOaidProvider {
    private const val PROVIDER_CLASS = "com.android.id.impl.IdProviderImpl"

    private val providerClass: Class<*>? by lazy {
        runCatching { Class.forName(PROVIDER_CLASS) }.getOrNull()
    }

    fun isAvailable(): Boolean = providerClass != null

    fun getOaid(ctx: Context): String? {
        val cls = providerClass ?: return null
        return runCatching {
            val provider = cls.getDeclaredConstructor().newInstance()
            cls.getMethod("getOAID", Context::class.java).invoke(provider, ctx) as String?
        }.getOrNull()
    }
}
