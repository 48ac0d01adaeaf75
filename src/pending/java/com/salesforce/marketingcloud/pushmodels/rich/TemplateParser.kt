/*
 * Defines how a template is parsed from a string and turned back into a string by hydrate. Factory
 * picks the parser for each Template.Type and covers RichButtons and CarouselFull.
 */
package com.salesforce.marketingcloud.pushmodels.rich

import com.salesforce.marketingcloud.pushmodels.data.Template
import com.salesforce.marketingcloud.pushmodels.exceptions.MissingFieldException
import com.salesforce.marketingcloud.pushmodels.exceptions.UnsupportedWidgetException
import com.salesforce.marketingcloud.pushmodels.rich.buttons.RichButtonsParser
import com.salesforce.marketingcloud.pushmodels.rich.carousel.CarouselParser

import org.json.JSONException

interface TemplateParser<T : Template> {

    /**
     * Parsing can fail on absent fields, unsupported widgets or malformed JSON.
     */
    @Throws(MissingFieldException::class, UnsupportedWidgetException::class, JSONException::class)
    fun parse(string: String): T

    @Throws(UnsupportedWidgetException::class, JSONException::class)
    fun hydrate(template: Template): String

    class Factory {
        companion object {
            /**
             * Returns null for any other type, so callers must check before parsing.
             */
            fun create(type: Template.Type): TemplateParser<out Template>? = when (type) {
                Template.Type.RichButtons -> RichButtonsParser()
                Template.Type.CarouselFull -> CarouselParser()
                else -> null
            }
        }
    }
}
