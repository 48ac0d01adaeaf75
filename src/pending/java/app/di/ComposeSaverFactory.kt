package app.di

import app.shelf.actions.ShelfNavigationActions
import app.shelf.actions.SyncActions
import app.shelf.actions.OtherMenuActions
import app.shelf.actions.AccountActions
import analytics.AnalyticsLogger
import repository.HistoryRepositoryContract
import repository.HomeRepositoryContract
import app.appbar.ComposeActivityBinding
import app.common.Utils
import app.font.FontStyleValue
import app.font.FontSynthesisValue
import app.font.FontWeightValue
import app.geometry.ComposeSaverUnit
import app.graphics.ShadowSpec
import app.graphics.SpanValue
import org.koin.core.scope.Scope as ViewModelScope
import app.intl.LocaleListValue
import app.intl.LocaleValue
import app.saveable.SaveScope
import app.style.BaselineShiftValue
import app.style.DecorationFlags
import app.style.GeometricTransform
import app.style.IndentSpec
import app.style.LineAlignment
import app.style.LineBreakValue
import app.style.LineHeightSpec
import app.style.LineMode
import app.style.LineTrim
import app.style.TextAlignValue
import app.style.TextDirectionValue
import app.text.AnnotationKind
import app.text.AnnotationRange
import app.text.ClickableValue
import app.text.ComposeSaverBridge
import app.text.LinkValue
import app.text.PackedRange
import app.text.ParagraphStyleValue
import app.text.SpanStyleValue
import app.text.StringValue
import app.text.StyledText
import app.text.UrlValue
import app.text.VerbatimTtsValue
import app.units.PackedOffset
import app.units.SavedValue

import android.app.Application

import jp.telbevo.reader.ui.delegate.TopAppBarStateDelegate
import jp.telbevo.reader.ui.features.shelf.BSFragmentComposeActivity

/**
 * Saver and factory functions chosen by kind; p1 is the scope and p2 the value to save, and each
 * kind casts p2 to its own type, so a wrong pairing throws ClassCastException.
 */
class ComposeSaverFactory(@JvmField val kind: Int) : Function2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (kind) {
            26 -> {
                // Saved as a language tag string, so the locale can be rebuilt from text.
                return (p2 as LocaleValue).locale.toLanguageTag()
            }

            0 -> {
                // Builds the delegate from four dependencies fetched from the view model scope
                // with no qualifier.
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

            5 -> {
                val scope = p1 as SaveScope
                val text = p2 as StyledText
                // Saves the plain text and its annotations as a two-item list; the restoring side
                // must read them in the same order.
                return Utils.listOf(
                    text.text,
                    ComposeSaverBridge.save(
                        text.annotations,
                        ComposeSaverBridge.rangeListSaver,
                        scope
                    )
                )
            }

            6 -> {
                return (p2 as DecorationFlags).mask
            }

            7 -> {
                val transform = p2 as GeometricTransform
                return Utils.listOf(transform.scaleX, transform.skewX)
            }

            8 -> {
                val scope = p1 as SaveScope
                val indent = p2 as IndentSpec
                return Utils.listOf(
                    ComposeSaverBridge.save(
                        PackedOffset(indent.firstLine),
                        ComposeSaverBridge.textUnitSaver,
                        scope
                    ),
                    ComposeSaverBridge.save(
                        PackedOffset(indent.restLine),
                        ComposeSaverBridge.textUnitSaver,
                        scope
                    )
                )
            }

            9 -> {
                return (p2 as FontWeightValue).weight
            }

            10 -> {
                val scope = p1 as SaveScope
                val link = p2 as LinkValue
                return Utils.listOf(
                    link.url,
                    ComposeSaverBridge.save(
                        link.styles,
                        ComposeSaverBridge.linkStylesSaver,
                        scope
                    )
                )
            }

            11 -> {
                return (p2 as BaselineShiftValue).multiplier
            }

            12 -> {
                val scope = p1 as SaveScope
                // Each annotation range is saved separately, keeping the list order and length.
                return (p2 as List<*>).mapIndexed { _, it ->
                    ComposeSaverBridge.save(
                        it as AnnotationRange,
                        ComposeSaverBridge.rangeSaver,
                        scope
                    )
                }
            }

            13 -> {
                val range = p2 as PackedRange
                return Utils.listOf(
                    (range.packed shr 32).toInt(),
                    range.packed.toInt()
                )
            }

            14 -> {
                val scope = p1 as SaveScope
                val shadow = p2 as ShadowSpec
                return Utils.listOf(
                    ComposeSaverBridge.save(
                        SpanValue(shadow.color),
                        ComposeSaverBridge.colorSaver,
                        scope
                    ),
                    ComposeSaverBridge.save(
                        ComposeSaverUnit(shadow.offset),
                        ComposeSaverBridge.offsetSaver,
                        scope
                    ),
                    shadow.blurRadius
                )
            }

            15 -> {
                return (p2 as TextAlignValue).value
            }

            16 -> {
                return (p2 as TextDirectionValue).value
            }

            17 -> {
                return (p2 as LineBreakValue).value
            }

            18 -> {
                return (p2 as FontStyleValue).value
            }

            19 -> {
                return (p2 as FontSynthesisValue).value
            }

            20 -> {
                val scope = p1 as SaveScope
                val unit = p2 as PackedOffset?
                return if (unit != null && PackedOffset.equal(unit.packed, PackedOffset.UNSPECIFIED)) {
                    false
                } else {
                    Utils.listOf(
                        PackedOffset.value(unit!!.packed),
                        ComposeSaverBridge.save(
                            SavedValue(PackedOffset.type(unit.packed)),
                            ComposeSaverBridge.textUnitTypeSaver,
                            scope
                        )
                    )
                }
            }

            21 -> {
                val scope = p1 as SaveScope
                val clickable = p2 as ClickableValue
                return Utils.listOf(
                    clickable.tag,
                    ComposeSaverBridge.save(clickable.styles, ComposeSaverBridge.linkStylesSaver, scope)
                )
            }

            22 -> {
                val packed = (p2 as SavedValue).packed
                // Maps the two known packed values to 0 and 1; any other value is saved as false.
                return if (SavedValue.equal(
                        packed,
                        8589934592L
                    )
                ) 0 else if (SavedValue.equal(
                        packed,
                        4294967296L
                    )
                ) 1 else false
            }

            23 -> {
                val offset = p2 as ComposeSaverUnit?
                return if (offset != null && ComposeSaverUnit.equal(
                        offset.packed,
                        9205357640488583168L
                    )
                ) false else Utils.listOf(
                    java.lang.Float.intBitsToFloat((offset!!.packed shr 32).toInt()),
                    java.lang.Float.intBitsToFloat((offset.packed and 0xffffffffL).toInt())
                )
            }

            24 -> {
                val scope = p1 as SaveScope
                val range = p2 as AnnotationRange
                val item = range.item
                // The kind is saved first so that restore can pick the matching saver; an item of
                // any other type throws UnsupportedOperationException.
                val type = when (item) {
                    is ParagraphStyleValue -> AnnotationKind.Paragraph
                    is SpanStyleValue -> AnnotationKind.Span
                    is VerbatimTtsValue -> AnnotationKind.VerbatimTts
                    is UrlValue -> AnnotationKind.Url
                    is LinkValue -> AnnotationKind.Link
                    is ClickableValue -> AnnotationKind.Clickable
                    is StringValue -> AnnotationKind.String
                    else -> throw UnsupportedOperationException()
                }
                return Utils.listOf(
                    type,
                    when (type) {
                        AnnotationKind.Paragraph -> ComposeSaverBridge.save(
                            item as ParagraphStyleValue,
                            ComposeSaverBridge.paragraphSaver,
                            scope
                        )

                        AnnotationKind.Span -> ComposeSaverBridge.save(
                            item as SpanStyleValue,
                            ComposeSaverBridge.spanSaver,
                            scope
                        )

                        AnnotationKind.VerbatimTts -> ComposeSaverBridge.save(
                            item as VerbatimTtsValue,
                            ComposeSaverBridge.verbatimTtsSaver,
                            scope
                        )

                        AnnotationKind.Url -> ComposeSaverBridge.save(
                            item as UrlValue,
                            ComposeSaverBridge.urlSaver,
                            scope
                        )

                        AnnotationKind.Link -> ComposeSaverBridge.save(
                            item as LinkValue,
                            ComposeSaverBridge.linkSaver,
                            scope
                        )

                        AnnotationKind.Clickable -> ComposeSaverBridge.save(
                            item as ClickableValue,
                            ComposeSaverBridge.clickableSaver,
                            scope
                        )

                        // Plain string annotations are stored as their value directly, with no
                        // nested saver.
                        AnnotationKind.String -> (item as StringValue).value
                    },
                    range.start,
                    range.end,
                    range.tag
                )
            }

            25 -> {
                val scope = p1 as SaveScope
                // Each locale is saved with the locale saver, keeping list order.
                return (p2 as LocaleListValue).locales.mapIndexed { _, it ->
                    ComposeSaverBridge.save(
                        it as LocaleValue,
                        ComposeSaverBridge.localeSaver,
                        scope
                    )
                }
            }

            27 -> {
                val scope = p1 as SaveScope
                val spec = p2 as LineHeightSpec
                // The three line height fields are saved in a fixed order (alignment, trim, mode),
                // each through its own saver.
                return Utils.listOf(
                    ComposeSaverBridge.save(
                        LineAlignment(spec.alignment),
                        ComposeSaverBridge.alignmentSaver,
                        scope
                    ),
                    ComposeSaverBridge.save(
                        LineTrim(spec.trim),
                        ComposeSaverBridge.trimSaver,
                        scope
                    ),
                    ComposeSaverBridge.save(
                        LineMode(spec.mode),
                        ComposeSaverBridge.modeSaver,
                        scope
                    )
                )
            }

            28 -> {
                return (p2 as LineAlignment).topRatio
            }

            else -> {
                // Every kind not listed above lands here, so any new kind needs its own branch or
                // it is cast to LineTrim.
                return (p2 as LineTrim).value
            }
        }
    }
}
