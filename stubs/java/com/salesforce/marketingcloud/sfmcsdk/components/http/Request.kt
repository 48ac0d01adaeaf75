// Stand-in for the marketing-cloud SDK's http Request (the SDK is not served by any public
// registry): the builder members the tree calls.
package com.salesforce.marketingcloud.sfmcsdk.components.http

class Request private constructor(val method: String, val url: String, val name: String) {
    class Builder {
        private var method = "GET"
        private var url = ""
        private var name = ""

        fun method(method: String) = apply { this.method = method }
        fun url(url: String) = apply { this.url = url }
        fun name(name: String) = apply { this.name = name }
        fun build() = Request(method, url, name)
    }
}
