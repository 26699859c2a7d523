package unnamed

/**
 * The features this build offers. Audio books are on unless the system property "meb.audioBook"
 * is "false".
 */
class FeatureConfig(private val audioBookEnabled: Boolean) {

    fun isAudioBookEnabled(): Boolean = audioBookEnabled

    companion object {
        val current = FeatureConfig(System.getProperty("meb.audioBook") != "false")
    }
}
