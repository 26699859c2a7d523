/*
 * Each flag is computed once from AppConfig.appCode, when BrandFlags is first accessed, so a later
 * change to appCode is not reflected. Every code that makes ask true also makes oneOrAsk true.
 */
package unnamed

object BrandFlags {
    val oneOrAsk = AppConfig.appCode == "ONE" || AppConfig.appCode == "ASK"
    val ask = AppConfig.appCode == "ASK"
    val tierTwo = AppConfig.appCode == "BK2" ||
            AppConfig.appCode == "VBK" ||
            AppConfig.appCode == "SIC" ||
            AppConfig.appCode == "NED" ||
            AppConfig.appCode == "PUC" ||
            AppConfig.appCode == "AMR"
    val tierThree = AppConfig.appCode == "SET" ||
            AppConfig.appCode == "MAN" ||
            AppConfig.appCode == "THK" ||
            AppConfig.appCode == "MBA" ||
            AppConfig.appCode == "TOU"
}
