/*
 * Maps each build flavor to its text key; of() throws NoSuchElementException when no flavor's key
 * matches.
 */
package app.format

enum class BuildFlavor(val flavorEnv: String) {
    DEV("dev"),
    MOCK("mock"),
    PROD("prod");

    companion object {
        @JvmStatic
        fun of(flavorEnv: String): BuildFlavor = values().first { it.flavorEnv == flavorEnv }
    }
}
