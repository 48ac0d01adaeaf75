/*
 * An effect holding a URL, whose equality and hash depend only on url, so two effects with the
 * same URL are equal; toString prints it as StartBrowser.
 */
package app.onboarding

data class StartBrowserEffect(val url: String) : OnboardingEffect {
    override fun toString(): String {
        return "StartBrowser(url=$url)"
    }
    override fun equals(other: Any?): Boolean {
        return (this === other || other is StartBrowserEffect &&
                if (url === other.url) true else url.equals(other.url))
    }

    override fun hashCode(): Int = url.hashCode()
}
