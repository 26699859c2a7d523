package unnamed

// Defaults for the values a server may leave out, as the mappers read them.

/** This number, or [default] when it is missing. */
fun Int?.nullOrNumber(default: Int = 0): Int = this ?: default

/** This number, or [default] when it is missing. */
fun Double?.nullOrNumber(default: Double = 0.0): Double = this ?: default

/** This text, or [default] when it is missing. */
fun String?.nullOrBlank(default: String = ""): String = this ?: default

/** True for the flag 1, false for any other value, [default] when it is missing. */
fun Int?.nullOrBoolean(default: Boolean = false): Boolean = this?.let { it == 1 } ?: default

/** [value] when this is true, else null. */
fun <T> Boolean.ifTrue(value: T): T? = if (this) value else null

/** This flag, or [default] when it is missing. */
fun Boolean?.orDefault(default: Boolean = false): Boolean = this ?: default

/** This value, or [default] when it is null. */
fun <T> T?.orElse(default: T): T = this ?: default

/** This value as JSON text. */
fun Any.toJson(): String = JsonUtil.toJson(this)
