/*
 * Turns a route into an https URL for a web view. Params are appended after "?" and query after
 * "#". The category picks either the store helper with affiliate handling or the FAQ helper with
 * faqDomain. Errors come back inside Result instead of being thrown.
 */
package jp.telbevo.reader.domain.usecase

import O6.RouteCategory as AffiliateCategory
import jp.telbevo.reader.util.web.WebViewUtil
import org.koin.core.annotation.Factory
import app.route.PageRoute as Route
import app.route.UnknownRoute

@Factory
class BuildAffiliatedWebViewUrlUseCase {

    private val faqDomain: String
        get() = "faq.ebookstore.example"

    operator fun invoke(route: Route): Result<String> {
        if (route == UnknownRoute.INSTANCE) {
            return Result.failure(IllegalArgumentException("Route cannot be Unknown"))
        }

        // runCatching wraps any exception from the helpers, or the IllegalStateException below, as
        // Result.failure.
        return runCatching {
            var bookPath = route.path
            if (route.params != null) {
                bookPath += "?${route.params}"
            }
            if (route.query != null) {
                bookPath += "#${route.query}"
            }

            // A null or empty URL from either helper becomes a failure below.
            val fixUrl: String? = when (route.category) {
                AffiliateCategory.STORE -> WebViewUtil.getBLSiteFixURLwithAff("https", bookPath)
                AffiliateCategory.FAQ -> WebViewUtil.getBLSiteFixURL("https", bookPath, faqDomain)
            }

            if (fixUrl.isNullOrEmpty()) {
                throw IllegalStateException("Legacy URL generation returned null or empty for path: ${route.path}")
            }

            fixUrl
        }
    }
}
