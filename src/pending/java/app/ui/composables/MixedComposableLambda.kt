/*
 * Puts four unrelated bodies behind one three-argument function type, picked by caseIndex. primary
 * and secondary hold the captured values, and each body casts them back to the types it expects.
 * Cases 0 and 3 run composable content under skip checks. Case 1 builds an animated modifier from
 * remembered state, and case 2 is not composable: it places a font span on a Spannable. Callers
 * must pair caseIndex with matching primary and secondary values, since a mismatch fails at the
 * cast.
 */
package app.ui.composables

import android.graphics.Typeface
import android.text.Spannable
import animation.AnimatableValue
import entries.ContentEntry
import entries.EntryState
import font.FixedTypeface
import font.TypefaceResolver
import font.WeightSpec
import geometry.OffsetValue
import paragraph.ParagraphFonts
import runtime.ComposerSlots
import runtime.StateEffects
import runtime.StateValue
import runtime.UiComposer
import runtime.UiComposerImpl
import selection.AnimatedOffsetReader
import selection.OffsetAnimation
import selection.OffsetAnimationEffect
import selection.ParagraphCallback
import spans.FontSpan
import text.TextSpanStyle
import typefaces.TypefaceTracker
import ui.UiModifier

class MixedComposableLambda(val caseIndex: Int, val primary: Any?, val secondary: Any?) : (Any?, Any?, Any?) -> Any? {

    /**
     * Fixes caseIndex at 1 and takes the zero-argument target first, storing it as secondary, with
     * the one-argument modifier factory as primary, matching the casts in animatedModifier.
     */
    constructor(secondary: Function0<*>, primary: Function1<*, *>) : this(1, primary, secondary)

    override operator fun invoke(first: Any?, second: Any?, third: Any?): Any? = when (caseIndex) {
        0 -> menuColumn(second as UiComposer, third as Int)
        1 -> animatedModifier(second as UiComposer)
        // Here the second and third arguments are the start and end of the span range, and Unit is
        // returned.
        2 -> applyFontSpan(first as TextSpanStyle, second as Int, third as Int)
        else -> entryContent(second as UiComposer, third as Int)
    }

    @Suppress("UNCHECKED_CAST")
    private fun menuColumn(composer: UiComposer, changed: Int) {
        val content = primary as (Any?) -> Any?
        val style = secondary as MenuStyle
        val composerImpl = composer as UiComposerImpl
        if (composerImpl.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
            // The builder is made once, on the first pass when the slot still holds
            // ComposerSlots.empty, and reused after that; content fills it and render draws it
            // with style.
            var remembered = composerImpl.rememberedValue()
            if (remembered === ComposerSlots.empty) {
                remembered = MenuBuilder()
                composerImpl.updateRememberedValue(remembered)
            }
            val builder = remembered as MenuBuilder
            // The builder is remembered, so its items are collected anew on every recomposition.
            builder.items.clear()
            content(builder)
            builder.render(style, composer, 0)
        } else {
            composerImpl.skipToGroupEnd()
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun animatedModifier(composer: UiComposer): UiModifier {
        val target = secondary as () -> Any?
        val modifierFactory = primary as (Any?) -> Any?
        val composerImpl = composer as UiComposerImpl
        // Everything up to end(false) sits inside this group, and the four remember steps must
        // keep this order, since each reads the next remembered value.
        composerImpl.startReplaceGroup(759876635)
        var targetSlot = composerImpl.rememberedValue()
        val empty = ComposerSlots.empty
        if (targetSlot === empty) {
            // The target function is wrapped in derived state once and kept across passes.
            targetSlot = StateEffects.derivedState(target)
            composerImpl.updateRememberedValue(targetSlot)
        }
        val targetState = targetSlot as StateValue
        var animatableSlot = composerImpl.rememberedValue()
        if (animatableSlot === empty) {
            // The animatable starts at the target's current offset, rebuilt from its packed value,
            // and the animation threshold is wrapped as an offset too.
            val initial = (targetState.value as OffsetValue).packed
            val initialOffset = OffsetValue(initial)
            val converter = OffsetAnimation.converter
            val threshold = OffsetAnimation.threshold
            val thresholdOffset = OffsetValue(threshold)
            animatableSlot = AnimatableValue(initialOffset, converter, thresholdOffset, 8)
            composerImpl.updateRememberedValue(animatableSlot)
        }
        val animatable = animatableSlot as AnimatableValue
        val animatableChanged = composerImpl.changedInstance(animatable)
        var effect = composerImpl.rememberedValue()
        // The effect is rebuilt when the animatable instance differs from the last pass or none
        // exists yet, then launched with Unit as its key.
        if (animatableChanged || effect === empty) {
            effect = OffsetAnimationEffect(targetState, animatable, null)
            composerImpl.updateRememberedValue(effect)
        }
        StateEffects.launchedEffect(effect as Function2<*, *, *>, composerImpl, Unit)
        val state = animatable.state
        val stateChanged = composerImpl.changed(state)
        var reader = composerImpl.rememberedValue()
        // A new reader is made only when the animatable's state changed, and the modifier factory
        // gets that reader rather than an offset value.
        if (stateChanged || reader === empty) {
            reader = AnimatedOffsetReader(state, 0)
            composerImpl.updateRememberedValue(reader)
        }
        val modifier = modifierFactory(reader) as UiModifier
        composerImpl.end(false)
        return modifier
    }

    private fun applyFontSpan(spanStyle: TextSpanStyle, start: Int, end: Int) {
        val spannable = primary as Spannable
        val callback = secondary as ParagraphCallback
        val fontFamily = spanStyle.fontFamily
        val fontWeight = spanStyle.fontWeight
        // Missing style fields get defaults before resolving: normal weight, style 0 and synthesis
        // 65535.
        val weight = if (fontWeight == null) WeightSpec.normal else fontWeight
        val fontStyle = spanStyle.fontStyle
        val style = if (fontStyle != null) fontStyle.value else 0
        val fontSynthesis = spanStyle.fontSynthesis
        val synthesis = if (fontSynthesis != null) fontSynthesis.value else 65535
        val fonts = callback.paragraph as ParagraphFonts
        val result = (fonts.resolver as TypefaceResolver).resolve(fontFamily, weight, style, synthesis)
        val typeface: Typeface
        if (result !is FixedTypeface) {
            // Results that may still change are tracked on the paragraph.
            val tracker = TypefaceTracker(result, fonts.trackedTypefaces)
            fonts.trackedTypefaces = tracker
            typeface = tracker.typeface as Typeface
        } else {
            // Fixed results are unwrapped directly, with no tracking.
            typeface = result.value as Typeface
        }
        spannable.setSpan(FontSpan(typeface, 1), start, end, 33)
    }

    private fun entryContent(composer: UiComposer, changed: Int) {
        val entry = primary as ContentEntry
        val state = secondary as EntryState
        val composerImpl = composer as UiComposerImpl
        // The entry's content gets the captured state and changed flags of 0 only when
        // shouldExecute passes; otherwise the group is skipped.
        if (composerImpl.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
            entry.content.invoke(state, composer, 0)
        } else {
            composerImpl.skipToGroupEnd()
        }
    }
}
