package app.ui.composables

import edges.EdgePlacement
import edges.EdgeSizes
import foundation.Backgrounds
import graphics.Colors
import graphics.Shapes
import layout.Paddings
import layout.Sizes
import layout.Spacers
import material.IconComposable
import material.Palette
import material.PaletteLocals
import material.TextComposable
import measure.MeasurableNode
import measure.MeasuringScope
import resources.StringResources
import runtime.UiComposer
import runtime.UiComposerImpl
import sizing.TextUnits
import ui.Modifiers
import unit.ConstraintsOps
import unit.ConstraintsValue

/**
 * One class serves several fixed lambda bodies, and caseIndex picks the body. Argument types are
 * cast by case, so a wrong argument for a case fails with a ClassCastException.
 */
class ComposableLambda(val caseIndex: Int) : (Any?, Any?, Any?) -> Any? {
    @Suppress("UNCHECKED_CAST")
    override operator fun invoke(first: Any?, second: Any?, third: Any?): Any? = when (caseIndex) {
        0 -> divider(first as MenuStyle, second as UiComposer, third as Int)
        1 -> emptyContent(second as UiComposer, third as Int)
        2 -> measureWithHorizontalInset(first as MeasuringScope, second as MeasurableNode, third as ConstraintsValue)
        3 -> measureWithVerticalInset(first as MeasuringScope, second as MeasurableNode, third as ConstraintsValue)
        4 -> slotContent(first as (Any?, Any?) -> Any?, second as UiComposer, third as Int)
        5 -> emptyContent(second as UiComposer, third as Int)
        6 -> emptyContent(second as UiComposer, third as Int)
        7 -> badgeIcon(second as UiComposer, third as Int)
        // Cases 8 and 9 share one body and differ only in the string resource they show.
        8 -> primaryButtonLabel(second as UiComposer, third as Int, 2131820547)
        9 -> primaryButtonLabel(second as UiComposer, third as Int, 2131820994)
        else -> textButtonLabel(second as UiComposer, third as Int)
    }

    private fun divider(style: MenuStyle, composer: UiComposer, changed: Int) {
        var dirty = changed
        // When the caller gives no stability bits for the style (bits 1–2 are zero), the
        // composer's own comparison decides: 4 marks it changed, 2 unchanged.
        if ((dirty and 6) == 0) {
            dirty = dirty or if ((composer as UiComposerImpl).changed(style)) 4 else 2
        }
        val composerImpl = composer as UiComposerImpl
        // The body is skipped only when the style is unchanged and bit 0 does not force a run; the
        // other cases draw the divider again.
        if (composerImpl.shouldExecute(dirty and 1, (dirty and 0x13) != 18)) {
            Spacers.spacer(
                Backgrounds.background(
                    Sizes.height(
                        Paddings.padding(Modifiers.empty, 0f, MenuDimens.dividerPadding, 1).then(Sizes.fillMaxWidth),
                        MenuDimens.dividerThickness
                    ),
                    style.dividerColor,
                    Shapes.rectangle
                ),
                composer,
                0
            )
        } else {
            composerImpl.skipToGroupEnd()
        }
    }

    private fun emptyContent(composer: UiComposer, changed: Int) {
        val composerImpl = composer as UiComposerImpl
        // With no parameters, the only input is the changed flags, so this body just skips when
        // nothing forces it to run.
        if (!composerImpl.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
            composerImpl.skipToGroupEnd()
        }
    }

    // Measures with the inset added on both sides, then reports the width without it.
    private fun measureWithHorizontalInset(scope: MeasuringScope, measurable: MeasurableNode, constraints: ConstraintsValue): Any? {
        val insetPx = scope.roundToPx(EdgeSizes.horizontal)
        val value = constraints.value
        // Both sides get the inset, so the offset is twice the rounded inset; with a 5 px inset
        // the constraints grow by 10 px.
        val doubled = insetPx * 2
        val placeable = measurable.measure(ConstraintsOps.offset(doubled, 0, value))
        val height = placeable.height
        // The placeable was measured 2 × inset wider, so the reported width leaves that out again;
        // a 110 px placeable with a 5 px inset reports 100.
        val width = placeable.width - doubled
        val placement = EdgePlacement(insetPx, 0, placeable)
        return scope.layout(width, height, emptyMap(), placement)
    }

    // Measures with the inset added above and below, then reports the height without it.
    private fun measureWithVerticalInset(scope: MeasuringScope, measurable: MeasurableNode, constraints: ConstraintsValue): Any? {
        val insetPx = scope.roundToPx(EdgeSizes.vertical)
        val value = constraints.value
        // The inset is rounded to pixels once and then doubled, so the amount added to the
        // constraints and the amount taken off the height always match.
        val doubled = insetPx * 2
        val placeable = measurable.measure(ConstraintsOps.offset(0, doubled, value))
        // The reported height leaves out the 2 × inset that was added for measuring, so neighbours
        // lay out as if there were no inset.
        val height = placeable.height - doubled
        val width = placeable.width
        val placement = EdgePlacement(insetPx, 1, placeable)
        return scope.layout(width, height, emptyMap(), placement)
    }

    private fun slotContent(content: (Any?, Any?) -> Any?, composer: UiComposer, changed: Int) {
        var dirty = changed
        if ((dirty and 6) == 0) {
            // The content lambda is compared by instance, so a new lambda object counts as changed
            // even when it behaves the same.
            dirty = dirty or if ((composer as UiComposerImpl).changedInstance(content)) 4 else 2
        }
        val composerImpl = composer as UiComposerImpl
        if (composerImpl.shouldExecute(dirty and 1, (dirty and 0x13) != 18)) {
            // Only the content's own bits, masked with 0xe, are passed on, so the lambda sees
            // whether it changed.
            content(composer, dirty and 0xe)
        } else {
            composerImpl.skipToGroupEnd()
        }
    }

    private fun badgeIcon(composer: UiComposer, changed: Int) {
        val composerImpl = composer as UiComposerImpl
        if (composerImpl.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
            val painter = com.bumptech.glide.d_2.C(2131230918, composer, 6)
            val description = StringResources.stringResource(composer, 2131821651)
            val paletteLocal = PaletteLocals.localPalette
            IconComposable.icon(
                painter,
                description,
                null,
                ((composer as UiComposerImpl).consume(paletteLocal) as Palette).primary.color,
                composer,
                8,
                4
            )
        } else {
            composerImpl.skipToGroupEnd()
        }
    }

    private fun primaryButtonLabel(composer: UiComposer, changed: Int, textId: Int) {
        val composerImpl = composer as UiComposerImpl
        if (composerImpl.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
            TextComposable.text(
                StringResources.stringResource(composer, textId), null, Colors.onPrimary, TextUnits.sp(24), null, 0L, null, 0L, 0, false, 0, 0,
                null, composer, 24960, 262122
            )
        } else {
            composerImpl.skipToGroupEnd()
        }
    }

    private fun textButtonLabel(composer: UiComposer, changed: Int) {
        val composerImpl = composer as UiComposerImpl
        if (composerImpl.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
            TextComposable.text(
                StringResources.stringResource(composer, 2131820945), null, 0L, TextUnits.sp(18), null, 0L, null, 0L, 0, false, 0, 0,
                null, composer, 24576, 262126
            )
        } else {
            composerImpl.skipToGroupEnd()
        }
    }
}
