package unnamed

import com.google.gson.reflect.TypeToken

/**
 * Gson's type token: an anonymous subclass captures its type argument, e.g. a generic list type.
 */
open class Mw0<T> : TypeToken<T>()
