/*
 * Base for routes that open in the external browser. A subclass supplies only the path, and the
 * constructor fixes the type, the FAQ category, exact matching and one params string. Every getter
 * is final and returns those fields, so no subclass can change what it reports.
 */
package app.route;

import O6.AuthRequirement;
import O6.MatchMode;
import O6.OpenType;
import O6.RouteCategory;

public abstract class ExternalRoute implements PageRoute {
    public final String path;
    public final OpenType type;
    public final RouteCategory category;
    public final MatchMode matchMode;
    public final String params;

    public ExternalRoute(String path) {
        this.path = path;
        this.type = OpenType.EXTERNAL_BROWSER;
        this.category = RouteCategory.FAQ;
        AuthRequirement authRequirement = AuthRequirement.AUTH;
        this.matchMode = MatchMode.EXACT;
        // Every external route carries this same params string, whatever its path.
        this.params = "site_domain=androidreader01";
    }

    @Override
    public final OpenType getType() {
        return type;
    }

    @Override
    public final RouteCategory getCategory() {
        return category;
    }

    @Override
    public final String getQuery() {
        // No query is stored, so this returns null for every external route.
        return null;
    }

    @Override
    public final MatchMode getMatchMode() {
        return matchMode;
    }

    @Override
    public final String getPath() {
        return path;
    }

    @Override
    public final String getParams() {
        return params;
    }
}
