/*
 * Turns a kind number into either a Koin factory or one half of a Compose saver. Kinds 0 to 4 read
 * their dependencies from the Koin scope passed as p1 and build a screen delegate or an action
 * object. Kinds 5 to 29 flatten a text value into lists, numbers, strings and false, which a
 * SaverScope can store. Nested values go through the private save helper, which makes a new
 * instance with another kind. So an AnnotatedString goes through 5, then 12, then 24 for each
 * range, then the span, paragraph and link helpers, down to leaf kinds such as 9, 20 and 26.
 */
package app.di

import app.shelf.actions.ShelfNavigationActions
import app.shelf.actions.SyncActions
import app.shelf.actions.OtherMenuActions
import app.shelf.actions.AccountActions
import analytics.AnalyticsLogger
import repository.HistoryRepositoryContract
import repository.HomeRepositoryContract
import app.appbar.ComposeActivityBinding
import org.koin.core.scope.Scope as ViewModelScope
import androidx.compose.runtime.saveable.SaverScope
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.isSpecified
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.ParagraphStyle
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.UrlAnnotation
import androidx.compose.ui.text.VerbatimTtsAnnotation
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontSynthesis
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.intl.Locale
import androidx.compose.ui.text.intl.LocaleList
import androidx.compose.ui.text.style.BaselineShift
import androidx.compose.ui.text.style.LineBreak
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.text.style.TextGeometricTransform
import androidx.compose.ui.text.style.TextIndent
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.TextUnitType

import android.app.Application

import jp.telbevo.reader.ui.delegate.TopAppBarStateDelegate
import jp.telbevo.reader.ui.features.shelf.BSFragmentComposeActivity

/**
 * Saver and factory functions chosen by kind; p1 is the scope and p2 the value to save, and each
 * kind casts p2 to its own type, so a wrong pairing throws ClassCastException.
 * Kinds 5..29 are the save halves of Compose's text savers, written on Compose's public API: an
 * Int-backed value class whose value is not public (TextAlign, LineBreak, ...) is saved as its
 * hashCode(), which is that Int.
 */
@OptIn(androidx.compose.ui.text.ExperimentalTextApi::class)
class ComposeSaverFactory(@JvmField val kind: Int) : Function2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (kind) {
            // Kind 26 saves one Locale as its language tag, for example "en-US"; kind 25 calls it
            // once for each locale in a list.
            26 -> {
                return (p2 as Locale).toLanguageTag()
            }

            // Koin resolves the four constructor arguments from this scope in constructor order;
            // each get fails if the scope has no matching definition.
            0 -> {
                val scope = p1 as ViewModelScope
                return TopAppBarStateDelegate(
                    scope.get(Application::class, null) as Application,
                    scope.get(
                        ComposeActivityBinding::class,
                        null
                    ) as ComposeActivityBinding,
                    scope.get(
                        HistoryRepositoryContract::class,
                        null
                    ) as HistoryRepositoryContract,
                    scope.get(
                        HomeRepositoryContract::class,
                        null
                    ) as HomeRepositoryContract
                )
            }

            // Kinds 1 to 4 share one shape and differ only in the action class they build; each
            // takes the activity and the AnalyticsLogger from the same scope.
            1 -> {
                val scope = p1 as ViewModelScope
                return OtherMenuActions(
                    scope.get(
                        BSFragmentComposeActivity::class,
                        null
                    ) as BSFragmentComposeActivity,
                    scope.get(AnalyticsLogger::class, null) as AnalyticsLogger
                )
            }

            2 -> {
                val scope = p1 as ViewModelScope
                return ShelfNavigationActions(
                    scope.get(
                        BSFragmentComposeActivity::class,
                        null
                    ) as BSFragmentComposeActivity,
                    scope.get(AnalyticsLogger::class, null) as AnalyticsLogger
                )
            }

            3 -> {
                val scope = p1 as ViewModelScope
                return AccountActions(
                    scope.get(
                        BSFragmentComposeActivity::class,
                        null
                    ) as BSFragmentComposeActivity,
                    scope.get(AnalyticsLogger::class, null) as AnalyticsLogger
                )
            }

            4 -> {
                val scope = p1 as ViewModelScope
                return SyncActions(
                    scope.get(
                        BSFragmentComposeActivity::class,
                        null
                    ) as BSFragmentComposeActivity,
                    scope.get(AnalyticsLogger::class, null) as AnalyticsLogger
                )
            }

            // The saved form is the plain text followed by one list of every range, concatenated
            // in a fixed order: span styles, paragraph styles, then string, TTS, URL and link
            // annotations. For "ab" with a single SpanStyle over 0..2, the result is ["ab",
            // [["Span", spanFields, 0, 2, tag]]].
            5 -> {
                val scope = p1 as SaverScope
                val text = p2 as AnnotatedString
                // Querying annotations from 0 to the text length covers the whole string, so no
                // range is left out.
                val end = text.length
                return listOf(
                    text.text,
                    save(12, text.spanStyles + text.paragraphStyles + text.getStringAnnotations(0, end) + text.getTtsAnnotations(0, end) + text.getUrlAnnotations(0, end) + text.getLinkAnnotations(0, end), scope)
                )
            }

            6 -> {
                return (p2 as TextDecoration).mask
            }

            // Saved as [scaleX, skewX], so a transform with scaleX 1.5 and skewX 0.25 saves as
            // [1.5, 0.25].
            7 -> {
                val transform = p2 as TextGeometricTransform
                return listOf(transform.scaleX, transform.skewX)
            }

            // The first-line and rest-line indents both go through kind 20, so each becomes
            // [value, type], or false when unspecified.
            8 -> {
                val scope = p1 as SaverScope
                val indent = p2 as TextIndent
                return listOf(save(20, indent.firstLine, scope), save(20, indent.restLine, scope))
            }

            9 -> {
                return (p2 as FontWeight).weight
            }

            // Saves the URL together with its link styles, which become false when the annotation
            // has none.
            10 -> {
                val scope = p1 as SaverScope
                val link = p2 as LinkAnnotation.Url
                return listOf(link.url, saveLinkStyles(link.styles, scope))
            }

            11 -> {
                return (p2 as BaselineShift).multiplier
            }

            // Every element must be an AnnotatedString.Range, or the cast throws
            // ClassCastException; the index from mapIndexed is ignored.
            12 -> {
                val scope = p1 as SaverScope
                return (p2 as List<*>).mapIndexed { _, it -> save(24, it as AnnotatedString.Range<*>, scope) }
            }

            // TextRange(2, 5) saves as [2, 5].
            13 -> {
                val range = p2 as TextRange
                return listOf(range.start, range.end)
            }

            // A shadow becomes [color, offset, blurRadius]: the color is an ARGB Int, or false
            // when unspecified, and the offset goes through kind 23.
            14 -> {
                val scope = p1 as SaverScope
                val shadow = p2 as Shadow
                return listOf(saveColor(shadow.color), save(23, shadow.offset, scope), shadow.blurRadius)
            }

            15 -> {
                return (p2 as TextAlign).hashCode()
            }

            16 -> {
                return (p2 as TextDirection).hashCode()
            }

            17 -> {
                return (p2 as LineBreak).hashCode()
            }

            18 -> {
                return (p2 as FontStyle).value
            }

            19 -> {
                return (p2 as FontSynthesis).hashCode()
            }

            // An unspecified TextUnit saves as false; any other saves as [value, type], so 16.sp
            // gives [16.0, 1]. save() never passes null here, and a direct call with null throws
            // at unit!!.
            20 -> {
                val scope = p1 as SaverScope
                val unit = p2 as TextUnit?
                return if (unit != null && unit == TextUnit.Unspecified) {
                    false
                } else {
                    listOf(unit!!.value, save(22, unit.type, scope))
                }
            }

            21 -> {
                val scope = p1 as SaverScope
                // Same shape as kind 10, with the clickable's tag in place of the URL.
                val clickable = p2 as LinkAnnotation.Clickable
                return listOf(clickable.tag, saveLinkStyles(clickable.styles, scope))
            }

            22 -> {
                val type = p2 as TextUnitType
                // Maps the two known types to 0 and 1; any other value is saved as false.
                return if (type == TextUnitType.Em) 0 else if (type == TextUnitType.Sp) 1 else false
            }

            // Same rule as kind 20: Offset.Unspecified saves as false and any other offset as [x,
            // y], so Offset(3f, 4f) gives [3.0, 4.0].
            23 -> {
                val offset = p2 as Offset?
                return if (offset != null && offset == Offset.Unspecified) false else listOf(offset!!.x, offset.y)
            }

            // Each range saves as [type name, saved item, start, end, tag]. The first when throws
            // UnsupportedOperationException for any item type it does not list. The second when
            // lists the same types, so its else is reached only for a String.
            24 -> {
                val scope = p1 as SaverScope
                val range = p2 as AnnotatedString.Range<*>
                val item = range.item
                val type = when (item) {
                    is ParagraphStyle -> "Paragraph"
                    is SpanStyle -> "Span"
                    is VerbatimTtsAnnotation -> "VerbatimTts"
                    is UrlAnnotation -> "Url"
                    is LinkAnnotation.Url -> "Link"
                    is LinkAnnotation.Clickable -> "Clickable"
                    is String -> "String"
                    else -> throw UnsupportedOperationException()
                }
                return listOf(
                    type,
                    when (item) {
                        is ParagraphStyle -> saveParagraph(item, scope)
                        is SpanStyle -> saveSpan(item, scope)
                        is VerbatimTtsAnnotation -> item.verbatim
                        is UrlAnnotation -> item.url
                        is LinkAnnotation.Url -> save(10, item, scope)
                        is LinkAnnotation.Clickable -> save(21, item, scope)
                        else -> item as String
                    },
                    range.start,
                    range.end,
                    range.tag
                )
            }

            // Each Locale becomes its language tag through kind 26, so a list holding en-US and
            // ja-JP saves as ["en-US", "ja-JP"].
            25 -> {
                val scope = p1 as SaverScope
                return (p2 as LocaleList).localeList.mapIndexed { _, it -> save(26, it, scope) }
            }

            // Alignment and trim go through kinds 28 and 29, while mode is stored directly as its
            // hashCode.
            27 -> {
                val scope = p1 as SaverScope
                val spec = p2 as LineHeightStyle
                // The three line height fields are saved in a fixed order (alignment, trim, mode).
                return listOf(save(28, spec.alignment, scope), save(29, spec.trim, scope), spec.mode.hashCode())
            }

            // Float.fromBits reverses that hash, so the saved value is the Float that the
            // alignment holds.
            28 -> {
                // the Float-backed value class hashes to its value's bits
                return Float.fromBits((p2 as LineHeightStyle.Alignment).hashCode())
            }

            else -> {
                // The else covers kind 29 and every kind not listed above; a value that is not a
                // LineHeightStyle.Trim throws ClassCastException.
                return (p2 as LineHeightStyle.Trim).hashCode()
            }
        }
    }

    /** Saves [value] with the saver of [kind], as Compose's save(value, saver, scope) does: null is saved as false. */
    private fun save(kind: Int, value: Any?, scope: SaverScope): Any =
        if (value == null) false else ComposeSaverFactory(kind).invoke(scope, value) ?: false

    /**
     * An unspecified color saves as false and any other color as its ARGB Int, so opaque red,
     * 0xFFFF0000, is saved as -65536.
     */
    private fun saveColor(color: Color): Any = if (color.isSpecified) color.toArgb() else false

    // SpanStyle, ParagraphStyle and TextLinkStyles are saved field by field through the kinds above.
    private fun saveSpan(style: SpanStyle?, scope: SaverScope): Any = if (style == null) false else listOf(
        saveColor(style.color), save(20, style.fontSize, scope), save(9, style.fontWeight, scope), save(18, style.fontStyle, scope),
        save(19, style.fontSynthesis, scope), -1, style.fontFeatureSettings, save(20, style.letterSpacing, scope),
        save(11, style.baselineShift, scope), save(7, style.textGeometricTransform, scope), save(25, style.localeList, scope),
        saveColor(style.background), save(6, style.textDecoration, scope), save(14, style.shadow, scope)
    )

    /**
     * A ParagraphStyle saves as six entries in a fixed order; a null entry or an unspecified line
     * height becomes false.
     */
    private fun saveParagraph(style: ParagraphStyle, scope: SaverScope): Any = listOf(
        save(15, style.textAlign, scope), save(16, style.textDirection, scope), save(20, style.lineHeight, scope),
        save(8, style.textIndent, scope), save(27, style.lineHeightStyle, scope), save(17, style.lineBreak, scope)
    )

    /**
     * Link styles save as four span styles in the order style, focused, hovered, pressed; a
     * missing styles object, or a missing style inside it, becomes false.
     */
    private fun saveLinkStyles(styles: TextLinkStyles?, scope: SaverScope): Any = if (styles == null) false else listOf(
        saveSpan(styles.style, scope), saveSpan(styles.focusedStyle, scope), saveSpan(styles.hoveredStyle, scope), saveSpan(styles.pressedStyle, scope)
    )
}
