/*
 * Builds Compose UI pieces by driving an explicit Composer. The pieces are a top app bar made from
 * TopBarState with its pinned and overflow entries, a button that reacts to presses, icon tiles,
 * an image sized by its painter, a page indicator and rich text whose link parts respond to taps.
 * Each show function opens a restart group, folds change bits per parameter into a dirty mask,
 * skips its body when that mask reports no change and the composer is skipping, and registers a
 * restart lambda that calls it again with bit 0 set. showTopBarScreen feeds showTopBar, which
 * hands elements to showElementItem and showSelection; showPlaceholder feeds showRichText;
 * showPreview feeds showContentBox.
 */
@file:JvmName("ScreenComposables")
@file:OptIn(ExperimentalMaterial3Api::class)

package app.screens

import android.content.Context
import android.text.Annotation
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.displayCutout
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.union
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarColors
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.currentComposer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import app.trailing.DrawableIconSource
import jp.telbevo.reader.R
import model.CardEntry
import model.IconAction
import model.LabeledAction
import model.LabeledEntry
import model.MenuAction
import model.PinnedAction
import model.TopBarElement
import model.TopBarState

// The splash and first-run screens draw this behind their content: the app mark centred.
private val previewBody: @Composable () -> Unit = {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // The 96dp mark has no content description. Its tint is the same color value that the menu
        // button uses at rest and that marks the selected page dot.
        Icon(painterResource(R.drawable.ic_icon_small), null, Modifier.size(96.dp), tint = Color(4294924800L))
    }
}

/**
 * Wraps previewBody as a composable lambda object with tracking off; showPreview passes it to
 * showContentBox. Being a top-level val it is created once, so its identity stays the same across
 * compositions.
 */
@JvmField
val previewContent: ComposableLambda = composableLambdaInstance(-58467549, false, previewBody)

/**
 * Empty row content that showMenu substitutes when defaults bit 2 marks its content as defaulted,
 * so such a button shows no label.
 */
@JvmField
val menuButtonContent: @Composable RowScope.() -> Unit = {}

@JvmField
val secondaryContent: @Composable RowScope.() -> Unit = {}

/**
 * Icon drawn inside showCardRow's BadgedBox; it has no content description and no explicit tint,
 * so it takes the local content color.
 */
@JvmField
val badgedIconContent: @Composable () -> Unit = { Icon(painterResource(R.drawable.ic_icon_small), null) }

/**
 * Draws one pinned top bar element. A LabeledAction kind becomes a 48dp clickable box with a
 * badged icon over its label, an IconAction kind becomes an IconButton, and any other kind draws
 * nothing; a click calls clickHandler with the element's kind.
 */
fun showElementItem(
    element: TopBarElement,
    clickHandler: (Any?) -> Unit,
    composer: Composer,
    changed: Int
) {
    val composerImpl = composer
    // Opens the restart group that endRestartGroup closes at the end; the scope returned there
    // lets the runtime re-run just this function.
    composerImpl.startRestartGroup(2073798540)
    // Each parameter owns a group of change bits: element reports 2 (same) or 4 (changed),
    // clickHandler 16 or 32. For example an equal element and a new handler lambda add 2 or 32 =
    // 34 to the caller's bits.
    val dirty = changed or (
        if (composerImpl.changed(element))
            4
        else
            2
        ) or (
        if (composerImpl.changedInstance(clickHandler))
            32
        else
            16
        )
    // 0x13 keeps bit 0 and the low bit of both parameter groups; 18 (2 + 16) means both reported
    // same and no run is forced, so a skipping composer skips the body. A restart passes changed
    // or 1, which sets bit 0 and makes the test fail, so the body runs.
    if ((dirty and 0x13) != 18 || !composerImpl.skipping) {
        val kind = element.kind
        val enabled = element.enabled
        val isLabeled = kind is LabeledAction
        // Composer.Empty marks a remembered slot that was never written. Each rememberedValue call
        // reads the next slot in order, so the sequence of remember calls within a group must stay
        // the same between compositions.
        val empty = Composer.Empty
        if (isLabeled) {
            // Each variant has its own replace-group key, so an element that switches kind does
            // not read remembered values written by the other variant.
            composerImpl.startReplaceGroup(1723045660)
            val baseModifier = Modifier
            val sizedModifier = baseModifier.size(48f.dp)
            // Created on first composition and reused afterwards, so the ripple keeps its
            // interaction state across recompositions.
            var cached = composerImpl.rememberedValue()
            if (cached === empty) {
                cached = MutableInteractionSource()
                composerImpl.updateRememberedValue(cached)
            }
            val interactionSource = cached as MutableInteractionSource
            // composerImpl.call reads the theme with changed 0; the primary color serves both as
            // ripple color and as content color for enabled elements.
            val primary = composerImpl.call { MaterialTheme.colorScheme }.primary
            // Unbounded ripple with a 24dp radius, half of the 48dp box.
            val indication = ripple(
                false,
                24.dp,
                primary
            )
            // (dirty and 0x70) == 32 holds when clickHandler reported changed. Either that or a
            // new kind instance builds a fresh click lambda; otherwise the remembered lambda,
            // whose captured handler and kind are still current, is reused.
            val invalid = ((dirty and 0x70) == 32) or composerImpl.changedInstance(kind)
            var clickAction = composerImpl.rememberedValue()
            if (invalid || clickAction === empty) {
                // The labeled variant hands the kind to the handler, as the icon variant does.
                clickAction = { clickHandler(kind) }
                composerImpl.updateRememberedValue(clickAction)
            }
            // enabled comes from the element, so a disabled element keeps its size and ripple
            // source but ignores clicks; the two nulls leave onClickLabel and role unset.
            val clickableModifier = sizedModifier.clickable(
                interactionSource,
                indication,
                enabled,
                null,
                null,
                clickAction as () -> Unit
            )
            val contentColor: Color
            if (enabled) {
                composerImpl.startReplaceGroup(913449881)
                contentColor = primary
                composerImpl.endReplaceGroup()
            } else {
                composerImpl.startReplaceGroup(913538386)
                // Disabled elements use the surface color at reduced alpha.
                contentColor = composerImpl.call { MaterialTheme.colorScheme }.onSurface.copy(alpha = 0.38f)
                composerImpl.endReplaceGroup()
            }
            val labelStyle = composerImpl.call { MaterialTheme.typography }.labelSmall
            // A box holds a centred column of the badged icon over the label.
            composerImpl.call {
                Box(clickableModifier, Alignment.TopStart) {
                    Column(baseModifier, Arrangement.Center, Alignment.CenterHorizontally) {
                        // The badge slot draws a Badge with no content only when element.badged is
                        // true. The icon is tinted with contentColor and has no content
                        // description, so the label text below it is what names the element.
                        BadgedBox(
                            { if (element.badged) Badge() },
                            Modifier,
                            { Icon(painterResource((kind as LabeledAction).iconRes), null, tint = contentColor) }
                        )
                        Text(
                            stringResource((kind as LabeledAction).labelRes),
                            color = contentColor,
                            style = labelStyle
                        )
                    }
                }
            }
            composerImpl.endReplaceGroup()
        } else if (kind is IconAction) {
            composerImpl.startReplaceGroup(1726031301)
            // Same handler test as the labeled branch; its click lambda is kept in this group's
            // own slot.
            val handlerChanged = (dirty and 0x70) == 32
            val invalid = composerImpl.changedInstance(kind) or handlerChanged
            var clickAction = composerImpl.rememberedValue()
            if (invalid || clickAction === empty) {
                clickAction = { clickHandler(kind) }
                composerImpl.updateRememberedValue(clickAction)
            }
            composerImpl.call {
                // IconButton supplies its own touch size and ripple; enabled turns off the click
                // and switches the button to its disabled colors.
                IconButton(
                    clickAction as () -> Unit,
                    enabled = enabled
                ) {
                    // Unlike the labeled variant, this icon carries a content description from
                    // descriptionRes, because no text is shown next to it.
                    Icon(painterResource((kind as IconAction).iconRes), stringResource(kind.descriptionRes))
                }
            }
            composerImpl.endReplaceGroup()
        } else {
            // Kinds that are neither labeled nor icon actions still open and close an empty group,
            // so the group structure does not depend on which branch ran.
            composerImpl.startReplaceGroup(1726374719)
            composerImpl.endReplaceGroup()
        }
    } else {
        // Skipping keeps everything this group emitted in the previous composition.
        composerImpl.skipToGroupEnd()
    }
    val scope = composerImpl.endRestartGroup()
    if (scope != null) {
        // The restart repeats the same arguments with bit 0 set, so the body runs when only state
        // read inside this function has changed.
        scope.updateScope { c, _ -> showElementItem(element, clickHandler, c, changed or 1) }
    }
}

/**
 * Fills the screen with a white box padded for the system bars and runs content inside it, passing
 * this composer and changed 6.
 */
fun showContentBox(
    content: (Composer, Int) -> Any?,
    composer: Composer,
    changed: Int
) {
    val composerImpl = composer
    composerImpl.startRestartGroup(-1242526841)
    // Only content has a change group here. (changed and 3) == 2 means the caller reported it same
    // and no run is forced; showPreview passes 6, and 6 and 3 = 2, so the box can be skipped.
    if ((changed and 3) != 2 || !composerImpl.skipping) {
        // background comes before systemBarsPadding, so the white also covers the area behind the
        // status and navigation bars, while content is inset from them.
        val boxModifier = Modifier.fillMaxSize().background(
            Color.White,
            RectangleShape
        ).systemBarsPadding()
        composerImpl.call {
            Box(boxModifier, Alignment.TopStart) {
                content.invoke(composerImpl, 6)
            }
        }
    } else {
        composerImpl.skipToGroupEnd()
    }
    val scope = composerImpl.endRestartGroup()
    if (scope != null) {
        scope.updateScope { c, _ -> showContentBox(content, c, changed or 1) }
    }
}

/**
 * Draws one overflow menu row for an element whose kind is a MenuAction, showing its label, an
 * optional icon and a badge and calling onClick when chosen. Any other kind draws nothing.
 */
fun showSelection(
    element: TopBarElement,
    onClick: () -> Unit,
    composer: Composer,
    changed: Int
) {
    val composerImpl = composer
    composerImpl.startRestartGroup(-482774700)
    val dirty = changed or (
        if (composerImpl.changed(element))
            4
        else
            2
        ) or (
        if (composerImpl.changedInstance(onClick))
            32
        else
            16
        )
    if ((dirty and 0x13) != 18 || !composerImpl.skipping) {
        val kind = element.kind
        // Non-menu kinds return here. The group is ended and the restart scope set before
        // returning because the closing code at the bottom is not reached, and every restart group
        // must be ended.
        if (kind !is MenuAction) {
            val scope = composerImpl.endRestartGroup()
            if (scope != null) {
                scope.updateScope { c, _ -> showSelection(element, onClick, c, changed or 1) }
            }
            return
        }
        val enabled = element.enabled
        composerImpl.call {
            // The positional arguments are text, onClick, modifier, leading icon, trailing icon
            // and enabled, so the badge sits in the trailing slot. An iconRes of 0, the null
            // resource id, leaves the leading slot empty.
            DropdownMenuItem(
                { Text(stringResource(kind.labelRes)) },
                onClick,
                Modifier,
                { if (kind.iconRes != 0) Icon(painterResource(kind.iconRes), null) },
                { if (element.badged) Badge() },
                enabled
            )
        }
    } else {
        composerImpl.skipToGroupEnd()
    }
    val scope = composerImpl.endRestartGroup()
    if (scope != null) {
        scope.updateScope { c, _ -> showSelection(element, onClick, c, changed or 1) }
    }
}

/**
 * Draws a 300×60dp rounded button whose container color changes and which gains a border while it
 * is pressed. defaults bit 1 replaces onClick with a remembered no-op, and bit 2 replaces content
 * with the empty menuButtonContent.
 */
fun showMenu(
    onClick: () -> Unit,
    content: @Composable RowScope.() -> Unit,
    composer: Composer,
    changed: Int,
    defaults: Int
) {
    val composerImpl = composer
    composerImpl.startRestartGroup(485251229)
    // A defaulted parameter is marked unchanged in dirty without any comparison, because its real
    // value is chosen further down.
    val defaultOnClick = defaults and 1
    var dirty: Int
    var clickAction: () -> Unit
    if (defaultOnClick != 0) {
        // 6 sets both low bits of onClick's group, so the skip test reads it as same.
        dirty = changed or 6
        clickAction = onClick
    } else {
        clickAction = onClick
        dirty = (if (composerImpl.changedInstance(onClick)) 4 else 2) or changed
    }
    val defaultContent = defaults and 2
    var buttonContent: @Composable RowScope.() -> Unit
    if (defaultContent != 0) {
        dirty = dirty or 0x30
        buttonContent = content
    } else if ((changed and 0x30) == 0) {
        buttonContent = content
        dirty = dirty or (if (composerImpl.changedInstance(content)) 32 else 16)
    } else {
        buttonContent = content
    }
    // Skips only when onClick's and content's groups both read same (2 + 16 = 18) and bit 0 is
    // clear.
    if ((dirty and 0x13) != 18 || !composerImpl.skipping) {
        val empty = Composer.Empty
        if (defaultOnClick != 0) {
            var cached = composerImpl.rememberedValue()
            if (cached === empty) {
                // Remembered so that a defaulted onClick is the same lambda instance in every
                // composition and Button does not see a new argument.
                cached = {}
                composerImpl.updateRememberedValue(cached)
            }
            clickAction = cached as () -> Unit
        }
        if (defaultContent != 0) {
            buttonContent = menuButtonContent
        }
        var cachedSource = composerImpl.rememberedValue()
        if (cachedSource === empty) {
            cachedSource = MutableInteractionSource()
            composerImpl.updateRememberedValue(cachedSource)
        }
        val interactionSource = cachedSource as MutableInteractionSource
        // Pressed flag shared by the collector below and the color choice. Reading its value
        // during composition subscribes this group, so a press recomposes the button.
        var cachedPressed = composerImpl.rememberedValue()
        if (cachedPressed === empty) {
            cachedPressed = mutableStateOf(false)
            composerImpl.updateRememberedValue(cachedPressed)
        }
        val pressedState = cachedPressed as MutableState<Any?>
        var cachedCollector = composerImpl.rememberedValue()
        if (cachedCollector === empty) {
            // The collector turns press, release and cancel interactions into the pressed flag;
            // other interactions, such as focus or hover, leave it unchanged.
            cachedCollector = suspend {
                interactionSource.interactions.collect {
                    when (it) {
                        is PressInteraction.Press -> pressedState.value = true
                        is PressInteraction.Release, is PressInteraction.Cancel -> pressedState.value = false
                    }
                }
            }
            composerImpl.updateRememberedValue(cachedCollector)
        }
        // Keyed on the remembered interaction source, so the collector starts once when the button
        // enters composition, keeps running across recompositions and is cancelled when the button
        // leaves.
        composerImpl.call { LaunchedEffect(interactionSource) { (cachedCollector as suspend () -> Unit)() } }
        // The button turns a lighter orange and gains a border while pressed.
        val containerColor = if ((pressedState.value as Boolean)) {
            Color(4294945280L)
        } else {
            Color(4294924800L)
        }
        val border = if ((pressedState.value as Boolean)) {
            // The border uses the resting container color, so while pressed an outline of that
            // color surrounds the pressed fill.
            val borderColor = Color(4294924800L)
            val borderBrush = SolidColor(borderColor)
            BorderStroke(1.dp, borderBrush)
        } else {
            null
        }
        // Modifier.size asks for exactly 300×60dp; a parent with tighter constraints can still
        // make it smaller.
        val width = 300f
        val height = 60f
        val sizeModifier = Modifier.size(width.dp, height.dp)
        // RoundedCornerShape(30) rounds each corner by 30 percent of the smaller side, so at 60dp
        // tall the radius is 18dp.
        val shape = RoundedCornerShape(30)
        val unspecified = Color.Unspecified
        // Only the container color is given; the three Unspecified arguments fill the content,
        // disabled container and disabled content positions of copy.
        val colors = composerImpl.call { ButtonDefaults.buttonColors() }.copy(
            containerColor,
            unspecified,
            unspecified,
            unspecified
        )
        // This 8dp value is used as content padding on every side, which leaves 284×44dp for the
        // content inside the 300×60dp button.
        val elevation = 8f
        composerImpl.call {
            Button(
                clickAction,
                sizeModifier,
                shape = shape,
                colors = colors,
                border = border,
                contentPadding = PaddingValues(
                    elevation.dp,
                    elevation.dp,
                    elevation.dp,
                    elevation.dp
                ),
                interactionSource = interactionSource,
                content = buttonContent
            )
        }
    } else {
        composerImpl.skipToGroupEnd()
    }
    val scope = composerImpl.endRestartGroup()
    if (scope != null) {
        // The restart carries the resolved onClick and content but the same defaults mask, so on
        // restart the defaulted ones are replaced again by the remembered no-op and
        // menuButtonContent.
        scope.updateScope { c, _ -> showMenu(clickAction, buttonContent, c, changed or 1, defaults) }
    }
}

/**
 * Draws a clickable image from iconRes, 28dp tall, described by the entry's title and clipped to
 * rounded corners. Clicks reach onClick only while entry.enabled is true.
 */
fun showHeaderRow(
    entry: LabeledEntry,
    iconRes: Int,
    onClick: () -> Unit,
    composer: Composer,
    changed: Int
) {
    val composerImpl = composer
    composerImpl.startRestartGroup(1605705048)
    // Three change groups: entry 2/4, iconRes 16/32, onClick 128/256. Masking with 0x93 and
    // comparing with 146 (2 + 16 + 128) tests the case where all three are same and no run is
    // forced.
    val dirty = (
        if (composerImpl.changed(entry))
            4
        else
            2
        ) or changed or (
        if (composerImpl.changed(iconRes))
            32
        else
            16
        ) or (
        if (composerImpl.changedInstance(onClick))
            256
        else
            128
        )
    if ((dirty and 0x93) != 146 || !composerImpl.skipping) {
        var cached = composerImpl.rememberedValue()
        if (cached === Composer.Empty) {
            cached = MutableInteractionSource()
            composerImpl.updateRememberedValue(cached)
        }
        val interactionSource = cached as MutableInteractionSource
        val fullShape = CircleShape
        // CornerSize(48) is 48 percent of the smaller side per corner, so the clip is almost fully
        // rounded.
        val corner = CornerSize(48)
        val shape = RoundedCornerShape(
            corner,
            corner,
            corner,
            corner
        )
        val primary = composerImpl.call { MaterialTheme.colorScheme }.primary
        composerImpl.call {
            // Modifier order matters here. The 12dp horizontal padding lies outside the clip and
            // the click area, while the 8dp padding lies inside them, so the touch area is the
            // 28dp image plus 8dp on each side: 44dp tall. The ripple radius is 2dp.
            Image(
                painterResource(
                    iconRes
                ),
                stringResource(entry.titleRes),
                Modifier.padding(
                    horizontal = 12f.dp
                ).clip(
                    shape
                ).clickable(
                    interactionSource,
                    ripple(
                        radius = 2f.dp,
                        color = primary
                    ),
                    entry.enabled,
                    null,
                    null,
                    onClick
                ).padding(
                    8f.dp
                ).height(
                    28f.dp
                )
            )
        }
    } else {
        composerImpl.skipToGroupEnd()
    }
    val scope = composerImpl.endRestartGroup()
    if (scope != null) {
        scope.updateScope { c, _ -> showHeaderRow(entry, iconRes, onClick, c, changed or 1) }
    }
}

/**
 * Draws a Material top app bar from TopBarState with a 2dp line below it, a progress bar while
 * loading and otherwise a divider. Pinned elements sit in the actions row and the rest open from
 * an overflow menu. defaults bits 2, 8, 16, 32 and 64 mark elementClick, modifier, actionClick,
 * isLoading and progress as defaulted.
 */
fun showTopBar(
    state: TopBarState,
    onElementClick: (Any?) -> Unit,
    onNavigationIconClick: (Any?) -> Unit,
    modifier: Modifier,
    onActionClick: () -> Unit,
    isLoading: Boolean,
    progress: Float,
    composer: Composer,
    changed: Int,
    defaults: Int
) {
    // elements is read before the group opens; changed(elements) below decides whether the
    // remembered split is rebuilt.
    val elements = state.elements
    val composerImpl = composer
    composerImpl.startRestartGroup(-2458189)
    var dirty = changed
    // Each parameter is compared here only when the caller left its change group at zero.
    // showTopBarScreen fills some of these groups, and those are trusted as given.
    if ((changed and 6) == 0) {
        dirty = (if (composerImpl.changedInstance(state)) 4 else 2) or changed
    }
    val defaultElementClick = defaults and 2
    var elementClick: (Any?) -> Unit
    if (defaultElementClick != 0) {
        dirty = dirty or 0x30
        elementClick = onElementClick
    } else if ((changed and 0x30) == 0) {
        elementClick = onElementClick
        dirty = dirty or (if (composerImpl.changedInstance(onElementClick)) 32 else 16)
    } else {
        elementClick = onElementClick
    }
    if ((changed and 0x180) == 0) {
        dirty = dirty or (if (composerImpl.changedInstance(onNavigationIconClick)) 256 else 128)
    }
    val defaultModifier = defaults and 8
    var actualModifier: Modifier
    if (defaultModifier != 0) {
        dirty = dirty or 0xc00
        actualModifier = modifier
    } else if ((changed and 0xc00) == 0) {
        actualModifier = modifier
        dirty = dirty or (if (composerImpl.changed(modifier)) 2048 else 1024)
    } else {
        actualModifier = modifier
    }
    val defaultActionClick = defaults and 0x10
    var actionClick: () -> Unit
    if (defaultActionClick != 0) {
        dirty = dirty or 0x6000
        actionClick = onActionClick
    } else if ((changed and 0x6000) == 0) {
        actionClick = onActionClick
        dirty = dirty or (if (composerImpl.changedInstance(onActionClick)) 16384 else 8192)
    } else {
        actionClick = onActionClick
    }
    val defaultLoading = defaults and 0x20
    var loading = isLoading
    if (defaultLoading != 0) {
        dirty = dirty or 0x30000
    } else if ((changed and 0x30000) == 0) {
        dirty = dirty or (if (composerImpl.changed(loading)) 131072 else 65536)
    }
    val defaultProgress = defaults and 0x40
    if (defaultProgress != 0) {
        dirty = dirty or 0x180000
    } else if ((changed and 0x180000) == 0) {
        dirty = dirty or (if (composerImpl.changed(progress)) 1048576 else 524288)
    }
    var progressValue = progress
    // Seven groups each reporting same give 2 + 16 + 128 + 1024 + 8192 + 65536 + 524288 = 599186.
    // With bit 0 clear that is the only value of dirty and 0x92493 that allows skipping.
    if ((dirty and 0x92493) != 599186 || !composerImpl.skipping) {
        val currentProgress: Float
        val empty = Composer.Empty
        if (defaultElementClick != 0) {
            var cached = composerImpl.rememberedValue()
            if (cached === empty) {
                // A defaulted elementClick becomes a remembered no-op that takes any argument, so
                // its identity stays the same.
                cached = { _: Any? -> }
                composerImpl.updateRememberedValue(cached)
            }
            elementClick = cached as (Any?) -> Unit
        }
        if (defaultModifier != 0) {
            // Defaulted values resolve to Modifier, a remembered no-op actionClick, loading false
            // and progress 0.
            actualModifier = Modifier
        }
        if (defaultActionClick != 0) {
            var cached = composerImpl.rememberedValue()
            if (cached === empty) {
                cached = {}
                composerImpl.updateRememberedValue(cached)
            }
            actionClick = cached as () -> Unit
        }
        if (defaultLoading != 0) {
            loading = false
        }
        currentProgress = if (defaultProgress != 0) 0.0f else progressValue
        // changed compares by equality, so a new list whose elements are equal keeps the
        // remembered split.
        val elementsChanged = composerImpl.changed(elements)
        var cachedSplit = composerImpl.rememberedValue()
        if (elementsChanged || cachedSplit === empty) {
            // Pinned elements are kept apart from the rest.
            val pinned = ArrayList<Any>()
            val others = ArrayList<Any>()
            // Each item must be a TopBarElement, or the cast throws. Both lists keep the order of
            // elements: [A pinned, B, C pinned] gives pinned [A, C] and others [B].
            for (item in elements) {
                if ((item as TopBarElement).kind is PinnedAction) {
                    pinned.add(item)
                    continue
                }
                others.add(item)
            }
            val newSplit = Pair(
                pinned,
                others
            )
            composerImpl.updateRememberedValue(newSplit)
            cachedSplit = newSplit
        }
        val split = cachedSplit as Pair<*, *>
        val pinnedElements = split.first as List<*>
        val otherElements = split.second as List<*>
        // Whether the overflow menu is open; it starts closed and keeps its value across
        // recompositions.
        var cachedExpanded = composerImpl.rememberedValue()
        if (cachedExpanded === empty) {
            cachedExpanded = mutableStateOf(false)
            composerImpl.updateRememberedValue(cachedExpanded)
        }
        val expandedState = cachedExpanded as MutableState<Any?>
        // A null titleRes leaves the title slot empty.
        val titleContent: @Composable () -> Unit = {
            state.titleRes?.let { Text(stringResource(it)) }
        }
        // With no navigationIconRes no button is drawn. The button passes the whole state to
        // onNavigationIconClick and takes the back string as its description.
        val navigationIcon: @Composable () -> Unit = {
            state.navigationIconRes?.let {
                IconButton({ onNavigationIconClick(state) }) { Icon(painterResource(it), stringResource(R.string.back)) }
            }
        }
        // Pinned elements stand on the bar; the others open from the overflow button in a menu.
        val actionsContent: @Composable RowScope.() -> Unit = {
            for (element in pinnedElements) {
                // Passing 0 as changed makes showElementItem compare element and handler itself.
                showElementItem(element as TopBarElement, elementClick, currentComposer, 0)
            }
            if (otherElements.isNotEmpty()) {
                Box {
                    // actionClick runs on every press of the overflow button, before the menu
                    // opens.
                    IconButton({ actionClick(); expandedState.value = true }) { Icon(Icons.Filled.MoreVert, stringResource(R.string.top_bar_more)) }
                    // Dismissing the menu only closes it; no element click is sent.
                    DropdownMenu(expandedState.value as Boolean, { expandedState.value = false }) {
                        for (element in otherElements) {
                            // A chosen row closes the menu first, then calls elementClick with the
                            // element's kind, the same value showElementItem passes for pinned
                            // elements.
                            showSelection(element as TopBarElement, {
                                expandedState.value = false
                                elementClick(element.kind)
                            }, currentComposer, 0)
                        }
                    }
                }
            }
        }
        // Only the top and horizontal sides of the system bar and cutout insets are applied; the
        // bottom inset is not applied to the bar.
        val insetSides = WindowInsetsSides.Horizontal + WindowInsetsSides.Top
        val windowInsets = composerImpl.call { WindowInsets.systemBars.union(WindowInsets.displayCutout) }.only(insetSides)
        // The container is white, the title takes the theme's onSurface color, and the scrolled,
        // navigation and action colors come from the Material top bar defaults.
        var containerColor = Color.White
        val themeTitleColor = composerImpl.call { MaterialTheme.colorScheme }.onSurface
        val unspecified = Color.Unspecified
        val defaultColors = composerImpl.call { TopAppBarDefaults.topAppBarColors() }
        // Unspecified colors fall back to the theme's top bar colors.
        if (containerColor == unspecified) {
            containerColor = defaultColors.containerColor
        }
        val scrolledColor = defaultColors.scrolledContainerColor
        val navigationColor = defaultColors.navigationIconContentColor
        val titleColor = if (themeTitleColor != unspecified) themeTitleColor else defaultColors.titleContentColor
        val actionColor = defaultColors.actionIconContentColor
        val colors = TopAppBarColors(
            containerColor,
            scrolledColor,
            navigationColor,
            titleColor,
            actionColor
        )
        // Copied into a val so the progress lambda below captures a fixed value.
        val capturedProgress = currentProgress
        composerImpl.call {
            // The Column stacks the bar and a 2dp line. Both branches below are 2dp tall, so the
            // total height stays the same when loading turns on or off.
            Column(actualModifier, Arrangement.Top, Alignment.Start) {
                TopAppBar(
                    titleContent,
                    Modifier,
                    navigationIcon,
                    actionsContent,
                    windowInsets = windowInsets,
                    colors = colors
                )
                if (loading) {
                    composerImpl.startReplaceGroup(-2014132884)
                    // 0x380000 is progress's change group; 1048576 there means progress reported
                    // changed, which builds a new provider lambda. Otherwise the remembered lambda
                    // with the earlier value is reused.
                    val progressChanged = if ((dirty and 0x380000) == 1048576) 1 else 0
                    var progressProvider = composerImpl.rememberedValue()
                    if (progressChanged != 0 || progressProvider === empty) {
                        progressProvider = {
                            capturedProgress
                        }
                        composerImpl.updateRememberedValue(progressProvider)
                    }
                    // The indicator reads progress through the lambda, where 1 means full; the
                    // track and indicator colors are fixed values.
                    LinearProgressIndicator(
                        progressProvider as () -> Float,
                        Modifier.fillMaxWidth().height(2f.dp),
                        Color(4283663340L),
                        Color(4293848814L)
                    )
                    composerImpl.endReplaceGroup()
                } else {
                    composerImpl.startReplaceGroup(-2013828278)
                    val dividerModifier = Modifier.fillMaxWidth().height(2f.dp)
                    // The 1dp divider sits at the bottom of the 2dp box, leaving 1dp blank above
                    // it.
                    Box(dividerModifier, Alignment.BottomStart) {
                        HorizontalDivider(
                            Modifier,
                            1f.dp,
                            Color(4291348680L)
                        )
                    }
                    composerImpl.endReplaceGroup()
                }
            }
        }
        // The restart below passes progressValue, so it holds the progress that was drawn, which
        // is 0 when progress was defaulted.
        progressValue = capturedProgress
    } else {
        composerImpl.skipToGroupEnd()
    }
    val scope = composerImpl.endRestartGroup()
    if (scope != null) {
        // The restart passes the resolved values with the same defaults mask, so defaulted
        // parameters are resolved again on each run.
        scope.updateScope { c, _ ->
            showTopBar(state, elementClick, onNavigationIconClick, actualModifier, actionClick, loading, progressValue, c, changed or 1, defaults)
        }
    }
}

/**
 * Reads the bar state, the loading flag and the progress from three State holders and draws
 * showTopBar with them, adapting the navigation callback so it takes and ignores an argument.
 * Reading the values here subscribes this function, so a change in any of the three recomposes it.
 */
fun showTopBarScreen(
    topAppBarState: State<*>,
    isLoading: State<*>,
    progress: State<*>,
    onElementClick: (Any?) -> Unit,
    onNavigationIconClick: () -> Unit,
    modifier: Modifier,
    onActionClick: () -> Unit,
    composer: Composer,
    changed: Int
) {
    val composerImpl = composer
    composerImpl.startRestartGroup(298917095)
    // Seven change groups follow the parameter order from bit 1 up: 2/4, 16/32, 128/256,
    // 1024/2048, 8192/16384, 65536/131072 and 524288/1048576.
    val dirty = changed or (
        if (composerImpl.changed(topAppBarState))
            4
        else
            2
        ) or (
        if (composerImpl.changed(isLoading))
            32
        else
            16
        ) or (
        if (composerImpl.changed(progress))
            256
        else
            128
        ) or (
        if (composerImpl.changedInstance(onElementClick))
            2048
        else
            1024
        ) or (
        if (composerImpl.changedInstance(onNavigationIconClick))
            16384
        else
            8192
        ) or (
        if (composerImpl.changed(modifier))
            131072
        else
            65536
        ) or (
        if (composerImpl.changedInstance(onActionClick))
            1048576
        else
            524288
        )
    val actualModifier: Modifier
    val actionClick: () -> Unit
    if ((dirty and 0x92493) != 599186 || !composerImpl.skipping) {
        var cached = composerImpl.rememberedValue()
        val empty = Composer.Empty
        if (cached === empty) {
            cached = {}
            composerImpl.updateRememberedValue(cached)
        }
        actionClick = onActionClick
        // The casts require a TopBarState, a Boolean and any Number; a progress held as Int 1
        // becomes 1.0f.
        val value = topAppBarState.value as TopBarState
        val booleanValue = isLoading.value as Boolean
        val floatValue = (progress.value as Number).toFloat()
        // 0xe000 is onNavigationIconClick's change group; 16384 means a new lambda, so the adapter
        // is rebuilt to capture it.
        val navigationChanged = if ((0xe000 and dirty) == 16384) 1 else 0
        var cachedNavigation = composerImpl.rememberedValue()
        if (navigationChanged != 0 || cachedNavigation === empty) {
            cachedNavigation = { _: Any? -> onNavigationIconClick() }
            composerImpl.updateRememberedValue(cachedNavigation)
        }
        val navigationClick = cachedNavigation as (Any?) -> Unit
        val baseModifier = modifier
        // shr 6 moves onElementClick's bits 1024/2048 to 16/32, modifier's 65536/131072 to
        // 1024/2048 and onActionClick's 524288/1048576 to 8192/16384, which are showTopBar's
        // groups for those parameters. Masking with 0xfc70 keeps only those three groups, so
        // showTopBar compares state, the navigation adapter, loading and progress itself.
        showTopBar(
            value,
            onElementClick,
            navigationClick,
            baseModifier,
            actionClick,
            booleanValue,
            floatValue,
            composerImpl,
            (dirty shr 6) and 0xfc70,
            0
        )
        actualModifier = baseModifier
    } else {
        composerImpl.skipToGroupEnd()
        actualModifier = modifier
        actionClick = onActionClick
    }
    val scope = composerImpl.endRestartGroup()
    if (scope != null) {
        scope.updateScope { c, _ ->
            showTopBarScreen(topAppBarState, isLoading, progress, onElementClick, onNavigationIconClick, actualModifier, actionClick, c, changed or 1)
        }
    }
}

/**
 * Shows painter at the given aspect ratio inside 16dp padding, never larger than the painter's
 * intrinsic size converted to dp.
 */
fun showPainterImage(
    modifier: Modifier,
    painter: Painter,
    ratio: Float,
    composer: Composer,
    changed: Int
) {
    val composerImpl = composer
    composerImpl.startRestartGroup(1564718407)
    var dirty = changed
    if ((changed and 6) == 0) {
        dirty = (if (composerImpl.changed(modifier)) 4 else 2) or changed
    }
    // When bit 0x40 is set in the painter's group the painter is compared by instance; otherwise
    // it is compared with equals.
    if ((changed and 0x30) == 0) {
        dirty = dirty or (
            if (
                if ((changed and 0x40) == 0)
                    composerImpl.changed(painter)
                else
                    composerImpl.changedInstance(painter)
            ) {
                32
            } else {
                16
            }
            )
    }
    if ((changed and 0x180) == 0) {
        dirty = dirty or (if (composerImpl.changed(ratio)) 256 else 128)
    }
    if ((dirty and 0x93) != 146 || !composerImpl.skipping) {
        val density = composerImpl.call { LocalDensity.current }
        // The painter's intrinsic size is given in pixels and shown at most that large in dp.
        val width = with(density) { painter.intrinsicSize.width.toDp() }
        // An unspecified size holds NaN and is converted as it is.
        val height = with(density) { painter.intrinsicSize.height.toDp() }
        composerImpl.call {
            // aspectRatio requires ratio > 0 and throws otherwise. With ratio 1.5 and the
            // 150×100dp limit the image area is 150×100dp, plus 16dp of padding around it;
            // ContentScale.Fit scales the painter into that area while keeping its own
            // proportions.
            Image(
                painter,
                null,
                modifier.padding(16f.dp).sizeIn(
                    maxWidth = width,
                    maxHeight = height
                ).aspectRatio(
                    ratio
                ),
                Alignment.TopStart,
                ContentScale.Fit
            )
        }
    } else {
        composerImpl.skipToGroupEnd()
    }
    val scope = composerImpl.endRestartGroup()
    if (scope != null) {
        scope.updateScope { c, _ -> showPainterImage(modifier, painter, ratio, c, changed or 1) }
    }
}

/**
 * Shows one fixed string resource as 14sp rich text in 8dp padding, sending taps on its links to
 * onLinkClick. defaults bit 2 replaces onLinkClick with a remembered no-op.
 */
fun showPlaceholder(
    modifier: Modifier,
    onLinkClick: () -> Unit,
    composer: Composer,
    changed: Int,
    defaults: Int
) {
    val composerImpl = composer
    composerImpl.startRestartGroup(-937986109)
    var baseDirty = changed
    if ((changed and 6) == 0) {
        baseDirty = (if (composerImpl.changed(modifier)) 4 else 2) or changed
    }
    val defaultLinkClick = defaults and 2
    val dirty: Int
    var linkClick: () -> Unit
    if (defaultLinkClick != 0) {
        dirty = baseDirty or 0x30
        linkClick = onLinkClick
    } else {
        linkClick = onLinkClick
        dirty = baseDirty or (if (composerImpl.changedInstance(onLinkClick)) 32 else 16)
    }
    if ((dirty and 0x13) != 18 || !composerImpl.skipping) {
        if (defaultLinkClick != 0) {
            var cached = composerImpl.rememberedValue()
            if (cached === Composer.Empty) {
                cached = {}
                composerImpl.updateRememberedValue(cached)
            }
            linkClick = cached as () -> Unit
        }
        // Color.value holds the packed color bits. toLong keeps those bits unchanged, so
        // showRichText rebuilds the same Color with toULong.
        val textColor = Color(4288716960L).value.toLong()
        // dirty shl 15 moves onLinkClick's group (16/32) to showRichText's (524288/1048576), and
        // 0x1b6 sets the first three groups to 3, so textRes, fontSize and color are not compared.
        // defaults 312 = 8 + 16 + 32 + 256 marks highlight, link, background and align as
        // defaulted, so showRichText sets those itself.
        showRichText(
            2131821295,
            spLong(14f),
            textColor,
            0L,
            0L,
            0L,
            linkClick,
            modifier.padding(8f.dp),
            0,
            composerImpl,
            dirty shl 15 and 0x380000 or 0x1b6,
            312
        )
    } else {
        composerImpl.skipToGroupEnd()
    }
    val scope = composerImpl.endRestartGroup()
    if (scope != null) {
        // The restart passes the modifier and the resolved link click.
        scope.updateScope { c, _ -> showPlaceholder(modifier, linkClick, c, changed or 1, defaults) }
    }
}

/**
 * Draws a 48dp clickable tile with the entry's 24dp icon, described by its title, and an optional
 * subtitle below it in labelSmall, all in the primary color.
 */
fun showLabelRow(
    entry: LabeledEntry,
    onClick: () -> Unit,
    composer: Composer,
    changed: Int
) {
    val composerImpl = composer
    composerImpl.startRestartGroup(1567325961)
    val dirty = (
        if (composerImpl.changed(entry))
            4
        else
            2
        ) or changed or (
        if (composerImpl.changedInstance(onClick))
            32
        else
            16
        )
    if ((dirty and 0x13) != 18 || !composerImpl.skipping) {
        val baseModifier = Modifier
        val sizedModifier = baseModifier.size(48f.dp)
        var cached = composerImpl.rememberedValue()
        if (cached === Composer.Empty) {
            cached = MutableInteractionSource()
            composerImpl.updateRememberedValue(cached)
        }
        val interactionSource = cached as MutableInteractionSource
        val iconSize = 24f
        val colorScheme = composerImpl.call { MaterialTheme.colorScheme }
        // enabled, onClickLabel and role keep their defaults, so the row is clickable.
        val clickableModifier = sizedModifier.clickable(
            interactionSource,
            ripple(
                false,
                iconSize.dp,
                colorScheme.primary
            ),
            onClick = onClick
        )
        val subtitleStyle = composerImpl.call { MaterialTheme.typography }.labelSmall
        composerImpl.call {
            Box(clickableModifier, Alignment.TopStart) {
                Column(baseModifier, Arrangement.Center, Alignment.CenterHorizontally) {
                    val icon = entry.icon
                    // The icon has its own replace group. The subtitle groups use keys one apart
                    // for null and non-null, so the Text's slots stay apart from the empty case.
                    composerImpl.startReplaceGroup(-288826452)
                    Icon(
                        painterResource(icon.menuId),
                        stringResource(entry.titleRes),
                        baseModifier.size(
                            iconSize.dp
                        ),
                        colorScheme.primary
                    )
                    composerImpl.endReplaceGroup()
                    val subtitleRes = entry.subtitleRes
                    if (subtitleRes == null) {
                        composerImpl.startReplaceGroup(-288473456)
                    } else {
                        composerImpl.startReplaceGroup(-288473455)
                        // subtitleRes is converted with toInt() before the lookup.
                        val subtitle = stringResource(subtitleRes.toInt())
                        Text(
                            subtitle,
                            color = colorScheme.primary,
                            style = subtitleStyle
                        )
                    }
                    composerImpl.endReplaceGroup()
                }
            }
        }
    } else {
        composerImpl.skipToGroupEnd()
    }
    val scope = composerImpl.endRestartGroup()
    if (scope != null) {
        scope.updateScope { c, _ -> showLabelRow(entry, onClick, c, changed or 1) }
    }
}
/**
 * Loads a string resource with its spans, turns "type" annotations, foreground colors and bold
 * spans into an AnnotatedString, and draws it so that pressing a link part shades that part and
 * tapping it calls onLinkClick. Colors arrive as packed color bits in a Long; fontSize arrives as
 * a packed TextUnit.
 */
fun showRichText(
    textRes: Int,
    fontSize: Long,
    color: Long,
    highlightColor: Long,
    linkColor: Long,
    pressedBackground: Long,
    onLinkClick: (() -> Unit)?,
    modifier: Modifier,
    textAlign: Int,
    composer: Composer,
    changed: Int,
    defaults: Int
) {
    var highlight = highlightColor
    var link = linkColor
    var background = pressedBackground
    var align = textAlign
    val composerImpl = composer
    composerImpl.startRestartGroup(575183403)
    var baseDirty = changed
    if ((changed and 6) == 0) {
        baseDirty = (if (composerImpl.changed(textRes)) 4 else 2) or changed
    }
    if ((changed and 0x30) == 0) {
        baseDirty = baseDirty or (if (composerImpl.changed(fontSize)) 32 else 16)
    }
    if ((changed and 0x180) == 0) {
        baseDirty = baseDirty or (if (composerImpl.changed(color)) 256 else 128)
    }
    // 0x36c00 fills the highlight, link and background groups with 3 without comparing them, so
    // those three never cause a redraw on their own; a defaulted onLinkClick gets the same
    // (0x1b6c00).
    var dirty = 0x36c00 or baseDirty
    val defaultLinkClick = defaults and 0x40
    var linkClick: (() -> Unit)?
    if (defaultLinkClick != 0) {
        dirty = 0x1b6c00 or baseDirty
        linkClick = onLinkClick
    } else if ((0x180000 and changed) == 0) {
        linkClick = onLinkClick
        dirty = dirty or (if (composerImpl.changedInstance(onLinkClick)) 1048576 else 524288)
    } else {
        linkClick = onLinkClick
    }
    if ((0xc00000 and changed) == 0) {
        dirty = dirty or (if (composerImpl.changed(modifier)) 8388608 else 4194304)
    }
    if ((0x6000000 and changed) == 0) {
        // textAlign is never compared; when the caller gives no bits its group is marked same (bit
        // 25).
        dirty = dirty or 0x2000000
    }
    // 0x2492493 keeps bit 0 and the low bit of all nine groups; 38347922 is that mask without bit
    // 0, meaning every parameter reported same and no run is forced.
    if ((0x2492493 and dirty) != 38347922 || !composerImpl.skipping) {
        // The defaults group holds the resolved default values; it is closed by endDefaults before
        // any remembered state below is read.
        composerImpl.startDefaults()
        val empty = Composer.Empty
        val resolvedDirty: Int
        // On a forced restart with valid defaults the group is skipped and the values carried by
        // the restart lambda stay. Otherwise the three colors and align are set to fixed values,
        // whatever the caller passed.
        if ((changed and 1) != 0 && !composerImpl.defaultsInvalid) {
            composerImpl.skipToGroupEnd()
            // 0xf1ffffff clears bits 25 to 27, textAlign's group, because align is decided here
            // and not by the caller.
            resolvedDirty = dirty and 0xf1ffffff.toInt()
        } else {
            highlight = Color(4294924800L).value.toLong()
            link = Color(4281571839L).value.toLong()
            background = Color(4290306034L).value.toLong()
            if (defaultLinkClick != 0) {
                var cached = composerImpl.rememberedValue()
                if (cached === empty) {
                    cached = {}
                    composerImpl.updateRememberedValue(cached)
                }
                linkClick = cached as () -> Unit
            }
            resolvedDirty = dirty and 0xf1ffffff.toInt()
            // 3 selects the third entry of TextAlign.values() when the style is built below.
            align = 3
        }
        composerImpl.endDefaults()
        val resources = composerImpl.call { LocalContext.current }.resources
        // Test for rebuilding the cached text; (resolvedDirty and 0xe) == 4 means textRes reported
        // changed.
        val textChanged = (if ((resolvedDirty and 0xe) == 4) 1 else 0) or (
            if ((resolvedDirty and 0x1c00) == 2048) 1 else 0
            ) or (
            if ((resolvedDirty and 0xe000) == 16384) 1 else 0
            )
        var cachedText = composerImpl.rememberedValue()
        if (textChanged != 0 || cachedText === empty) {
            // getText keeps the markup spans of a string resource, while plain text yields no link
            // parts at all.
            val rawText: CharSequence = resources.getText(textRes)
            val spanned: Spanned? = if (rawText is Spanned) rawText else null
            if (spanned == null) {
                // Without spans the text has no "link" annotations, so a tap never calls
                // linkClick.
                cachedText = AnnotatedString(rawText.toString())
            } else {
                // Styles come from "type" annotations, foreground colors and bold spans.
                val builder = AnnotatedString.Builder()
                val plain = spanned.toString()
                // The builder starts from the plain text, so span offsets taken from spanned index
                // the same characters.
                builder.append(plain)
                val annotations = (spanned.getSpans(
                    0,
                    spanned.length,
                    Annotation::class.java
                )).iterator()
                while (annotations.hasNext()) {
                    val annotation = annotations.next()
                    // Only annotations keyed "type" are read. Their value is matched against
                    // "link", "bold" and "highlight"; a null or any other value adds nothing.
                    if (annotation.key == "type") {
                        val spanStart = spanned.getSpanStart(annotation)
                        val spanEnd = spanned.getSpanEnd(annotation)
                        val value = annotation.value
                        if (value != null) {
                            val hashCode = value.hashCode()
                            if (hashCode != -681210700) {
                                if (hashCode != 3029637) {
                                    if (hashCode == 3321850 && value == "link") {
                                        // A link is underlined in the link color and also tagged
                                        // "link" over the same range; the tap handling below looks
                                        // up that tag.
                                        builder.addStyle(
                                            SpanStyle(color = Color(link.toULong()), textDecoration = TextDecoration.Underline),
                                            spanStart,
                                            spanEnd
                                        )
                                        builder.addStringAnnotation(
                                            "link",
                                            "link",
                                            spanStart,
                                            spanEnd
                                        )
                                    }
                                } else if (value == "bold") {
                                    builder.addStyle(
                                        SpanStyle(fontWeight = FontWeight.Bold),
                                        spanStart,
                                        spanEnd
                                    )
                                }
                            } else if (value == "highlight") {
                                // "highlight" both recolors its range and makes it bold.
                                builder.addStyle(
                                    SpanStyle(color = Color(highlight.toULong()), fontWeight = FontWeight.Bold),
                                    spanStart,
                                    spanEnd
                                )
                            }
                        }
                    }
                }
                val colorSpans = (spanned.getSpans(
                    0,
                    spanned.length,
                    ForegroundColorSpan::class.java
                )).iterator()
                while (colorSpans.hasNext()) {
                    val span = colorSpans.next()
                    // Every foreground color span is copied as it is, whatever annotation covers
                    // the same range.
                    builder.addStyle(
                        SpanStyle(color = Color(span.foregroundColor)),
                        spanned.getSpanStart(span),
                        spanned.getSpanEnd(span)
                    )
                }
                val styleSpans = (spanned.getSpans(
                    0,
                    spanned.length,
                    StyleSpan::class.java
                )).iterator()
                while (styleSpans.hasNext()) {
                    val span = styleSpans.next()
                    // 1 is Typeface.BOLD; italic (2) and bold-italic (3) spans are not carried
                    // over.
                    if (span.style == 1) {
                        builder.addStyle(
                            SpanStyle(fontWeight = FontWeight.Bold),
                            spanned.getSpanStart(span),
                            spanned.getSpanEnd(span)
                        )
                    }
                }
                cachedText = builder.toAnnotatedString()
            }
            composerImpl.updateRememberedValue(cachedText)
        }
        val annotated = cachedText as AnnotatedString
        // Range of the link currently pressed, or null; the gesture handler writes it and the
        // shading below reads it.
        var cachedPressed = composerImpl.rememberedValue()
        if (cachedPressed === empty) {
            cachedPressed = mutableStateOf(null)
            composerImpl.updateRememberedValue(cachedPressed)
        }
        val pressedRange = cachedPressed as MutableState<Any?>
        var cachedLayout = composerImpl.rememberedValue()
        // Latest TextLayoutResult, set by onTextLayout; it is needed to turn a touch position into
        // a character offset.
        if (cachedLayout === empty) {
            cachedLayout = mutableStateOf(null)
            composerImpl.updateRememberedValue(cachedLayout)
        }
        val layoutResult = cachedLayout as MutableState<Any?>
        val range = pressedRange.value as TextRange?
        var invalid = composerImpl.changed(annotated)
        // The shaded text is rebuilt when either the base text or the pressed range changes.
        invalid = composerImpl.changed(range) or invalid
        var highlighted = composerImpl.rememberedValue()
        if (invalid || highlighted === empty) {
            // The pressed link range gets the pressed background color.
            var pressed = pressedRange.value as TextRange?
            if (pressed != null) {
                // A collapsed, empty range counts as no press.
                if (pressed.collapsed) {
                    pressed = null
                }
                if (pressed != null) {
                    // Copies the base text with its styles and "link" annotations, then adds the
                    // pressed background over the pressed range.
                    val builder = AnnotatedString.Builder()
                    builder.append(annotated)
                    builder.addStyle(
                        SpanStyle(background = Color(background.toULong())),
                        pressed.start,
                        pressed.end
                    )
                    highlighted = builder.toAnnotatedString()
                } else {
                    highlighted = annotated
                }
            } else {
                highlighted = annotated
            }
            composerImpl.updateRememberedValue(highlighted)
        }
        val shownText = highlighted as AnnotatedString
        var cachedProvider = composerImpl.rememberedValue()
        if (cachedProvider === empty) {
            // The provider reads the state at call time, so the gesture handler always sees the
            // latest layout although it was set up earlier.
            cachedProvider = { layoutResult.value as TextLayoutResult? }
            composerImpl.updateRememberedValue(cachedProvider)
        }
        val layoutResultProvider = cachedProvider as () -> TextLayoutResult?
        var cachedLinkPressed = composerImpl.rememberedValue()
        if (cachedLinkPressed === empty) {
            // Remembered so the gesture handler and the shading share one setter for the pressed
            // range.
            cachedLinkPressed = { range: TextRange? -> pressedRange.value = range }
            composerImpl.updateRememberedValue(cachedLinkPressed)
        }
        val onLinkPressed = cachedLinkPressed as (TextRange?) -> Unit
        // pointerInput restarts its gesture loop whenever annotated changes; linkClick and the
        // providers are captured when the loop starts.
        val linkModifier = modifier.pointerInput(annotated) {
            // The link under a position: its range in the text tagged "link", or null.
            val linkAt = { position: androidx.compose.ui.geometry.Offset ->
                layoutResultProvider()?.getOffsetForPosition(position)?.let { offset ->
                    annotated.getStringAnnotations("link", offset, offset).firstOrNull()
                }
            }
            // Before the first layout the provider returns null, so linkAt yields null and touches
            // do nothing. A press on a link shades it until release; a tap then runs linkClick
            // only when its position falls on a link.
            detectTapGestures(
                onPress = { position ->
                    val pressedLink = linkAt(position)
                    if (pressedLink != null) {
                        onLinkPressed(TextRange(pressedLink.start, pressedLink.end))
                        // tryAwaitRelease suspends until the pointer lifts or the gesture is
                        // cancelled; in both cases the shading is cleared next.
                        tryAwaitRelease()
                        onLinkPressed(null)
                    }
                },
                onTap = { position -> if (linkAt(position) != null) linkClick?.invoke() }
            )
        }
        // textUnitOf unpacks fontSize, so spLong(14f) gives 14.sp. align - 1 indexes
        // TextAlign.values(), and an index out of range, as from align 0 or below, gives
        // Unspecified.
        val style = TextStyle(
            color = Color(color.toULong()),
            fontSize = textUnitOf(fontSize),
            textAlign = TextAlign.values().getOrElse(align - 1) { TextAlign.Unspecified }
        )
        var cachedLayoutSetter = composerImpl.rememberedValue()
        if (cachedLayoutSetter === empty) {
            cachedLayoutSetter = { result: TextLayoutResult -> layoutResult.value = result }
            composerImpl.updateRememberedValue(cachedLayoutSetter)
        }
        composerImpl.call {
            // Text draws the shaded copy while the gesture handler reads annotations from
            // annotated; their offsets match because shading only adds a style.
            Text(
                shownText,
                linkModifier,
                onTextLayout = cachedLayoutSetter as (TextLayoutResult) -> Unit,
                style = style
            )
        }
    } else {
        composerImpl.skipToGroupEnd()
    }
    val scope = composerImpl.endRestartGroup()
    if (scope != null) {
        // The restart carries highlight, link, background and align as resolved, and they are kept
        // while the defaults stay valid.
        scope.updateScope { c, _ ->
            showRichText(textRes, fontSize, color, highlight, link, background, linkClick, modifier, align, c, changed or 1, defaults)
        }
    }
}

/**
 * Draws a 48dp clickable box holding the app icon with a numeric badge: a badgeCount above 0 shows
 * the count, and 0 or below shows no badge.
 */
fun showCardRow(
    onClick: () -> Unit,
    entry: CardEntry,
    composer: Composer,
    changed: Int
) {
    val composerImpl = composer
    composerImpl.startRestartGroup(1478508832)
    // Here onClick takes the first change group (2/4) and entry the second (16/32), following the
    // parameter order.
    val dirty = (
        if (composerImpl.changedInstance(onClick))
            4
        else
            2
        ) or changed or (
        if (composerImpl.changed(entry))
            32
        else
            16
        )
    if ((dirty and 0x13) != 18 || !composerImpl.skipping) {
        val sizedModifier = Modifier.size(48f.dp)
        var cached = composerImpl.rememberedValue()
        if (cached === Composer.Empty) {
            cached = MutableInteractionSource()
            composerImpl.updateRememberedValue(cached)
        }
        // The same unbounded 24dp ripple in the primary color as the labeled top bar element.
        val clickableModifier = sizedModifier.clickable(
            cached as MutableInteractionSource,
            ripple(
                false,
                24f.dp,
                composerImpl.call { MaterialTheme.colorScheme }.primary
            ),
            onClick = onClick
        )
        composerImpl.call {
            Box(clickableModifier, Alignment.TopStart) {
                BadgedBox(
                    { if (entry.badgeCount > 0) Badge { Text(entry.badgeCount.toString()) } },
                    Modifier
                ) {
                    badgedIconContent()
                }
            }
        }
    } else {
        composerImpl.skipToGroupEnd()
    }
    val scope = composerImpl.endRestartGroup()
    if (scope != null) {
        scope.updateScope { c, _ -> showCardRow(onClick, entry, c, changed or 1) }
    }
}

/**
 * Draws a centred row of two 16dp round dots 20dp apart; the dot whose index equals selectedIndex
 * gets the selected color. A selectedIndex outside 0..1 leaves both dots unselected.
 */
fun showPageIndicator(
    selectedIndex: Int,
    modifier: Modifier,
    composer: Composer,
    changed: Int
) {
    val composerImpl = composer
    composerImpl.startRestartGroup(158779119)
    var dirty = changed
    // Only modifier is compared here, in the 128/256 group; the 0x93 test with 146 also takes bits
    // 1 and 4 from the caller's changed.
    if ((changed and 0x180) == 0) {
        dirty = (if (composerImpl.changed(modifier)) 256 else 128) or changed
    }
    if ((dirty and 0x93) != 146 || !composerImpl.skipping) {
        val paddedModifier = modifier.padding(8f.dp)
        val spacing = Arrangement.spacedBy(
            20f.dp,
            Alignment.CenterHorizontally
        )
        composerImpl.call {
            Row(paddedModifier, spacing, Alignment.CenterVertically) {
                composerImpl.startReplaceGroup(1924563924)
                // Two dots; the selected one is orange.
                for (index in 0 until 2) {
                    // clip comes before background, so the color fills only the circle.
                    Box(
                        Modifier.size(
                            16f.dp
                        ).clip(
                            CircleShape
                        ).background(
                            Color(
                                if (index == selectedIndex)
                                    4294924800L
                                else
                                    4292599262L
                            ),
                            RectangleShape
                        )
                    )
                }
                composerImpl.endReplaceGroup()
            }
        }
    } else {
        composerImpl.skipToGroupEnd()
    }
    val scope = composerImpl.endRestartGroup()
    if (scope != null) {
        scope.updateScope { c, _ -> showPageIndicator(selectedIndex, modifier, c, changed or 1) }
    }
}

/**
 * Draws an 8dp gap, a 1×24dp light gray vertical line and another 8dp gap in a vertically centred
 * row, 17dp wide in all.
 */
fun showSpacedDivider(
    modifier: Modifier,
    composer: Composer,
    changed: Int
) {
    var modifierValue = modifier
    val composerImpl = composer
    composerImpl.startRestartGroup(-622147761)
    // or 6 marks the modifier group as static, so (dirty and 3) is 2 unless bit 0 is set, and the
    // row is skipped whenever the composer is skipping and no run is forced.
    val dirty = changed or 6
    if ((dirty and 3) != 2 || !composerImpl.skipping) {
        val centerAlignment = Alignment.CenterVertically
        val baseModifier = Modifier
        val gap = 8f
        composerImpl.call {
            Row(baseModifier, Arrangement.Start, centerAlignment) {
                Spacer(
                    Modifier.width(
                        gap.dp
                    )
                )
                Box(
                    Modifier.width(1f.dp).height(
                        24f.dp
                    ).background(
                        Color.LightGray,
                        RectangleShape
                    )
                )
                Spacer(
                    Modifier.width(
                        gap.dp
                    )
                )
            }
        }
        modifierValue = baseModifier
    } else {
        composerImpl.skipToGroupEnd()
    }
    val scope = composerImpl.endRestartGroup()
    if (scope != null) {
        scope.updateScope { c, _ -> showSpacedDivider(modifierValue, c, changed or 1) }
    }
}

/**
 * Draws previewContent inside showContentBox.
 */
fun showPreview(
    composer: Composer,
    changed: Int
) {
    val composerImpl = composer
    composerImpl.startRestartGroup(-1625965952)
    // Any nonzero changed runs the body, and with 0 a skipping composer skips it. The restart
    // passes changed or 1, so a restarted call always runs.
    if (changed != 0 || !composerImpl.skipping) {
        showContentBox(
            previewContent,
            composerImpl,
            6
        )
    } else {
        composerImpl.skipToGroupEnd()
    }
    val scope = composerImpl.endRestartGroup()
    if (scope != null) {
        scope.updateScope { c, _ -> showPreview(c, changed or 1) }
    }
}

// The functions above hold the composer explicitly, as Java callers hand it in; a composable of the
// libraries is run with that composer, as the Compose runtime itself invokes a composable lambda.
@Suppress("UNCHECKED_CAST")
internal fun <T> Composer.call(content: @Composable () -> T): T = (content as (Composer, Int) -> T)(this, 0)

// A text size in sp as the packed long that Java callers pass for a TextUnit, and back.
internal fun spLong(value: Float): Long = (1L shl 32) or (value.toRawBits().toLong() and 0xffffffffL)

/**
 * Reads the unit type from the upper 32 bits and the float bits from the lower 32: 1 gives sp, 2
 * gives em, anything else such as 0 gives Unspecified. For example spLong(14f) is 0x141600000,
 * which gives 14.sp; spLong masks the float bits to 32, so a negative size keeps type 1.
 */
internal fun textUnitOf(packed: Long): TextUnit = when (packed ushr 32) {
    // packed.toInt() keeps only the low 32 bits, which are exactly the float bits that spLong
    // stored.
    1L -> Float.fromBits(packed.toInt()).sp
    2L -> Float.fromBits(packed.toInt()).em
    else -> TextUnit.Unspecified
}
