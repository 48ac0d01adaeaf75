package app.screens

import A4.C_2
import B.H_2
import E.e0_2
import E.i0_2
import E.n0_2
import E.r_2
import E.w_2
import S0.L_2
import S0.k0_2
import T.v0_2
import W.D0_2
import W.G0_2
import W.I0_2
import W.P_2
import W.b1_2
import W.d1
import W.f0_2
import W.h_2
import W.j0_2
import W.m0_2
import W.v_2
import android.content.Context
import android.text.Annotation
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import b0.J_2
import b0.c0_2
import b0.s_2
import app.decode.F_2
import app.decode.M_2
import app.decode.x_2
import model.CardEntry
import model.IconAction
import model.LabeledAction
import model.LabeledEntry
import model.MenuAction
import model.PinnedAction
import model.TopBarElement
import model.TopBarState
import app.core.u_2
import r0.q_2
import y0.K_2
import z.G_2
import z.z_2

@JvmField
val previewContent: l0.d_2 = l0.d_2(-58467549, false, x_2(13)).also {
    // A second composable lambda is built here but never stored.
    l0.d_2(-1683045324, false, x_2(14))
}

@JvmField
val menuButtonContent: l0.d_2 = l0.d_2(-1280021710, false, A.b_2(5))

@JvmField
val secondaryContent: l0.d_2 = l0.d_2(466026189, false, A.b_2(6))

@JvmField
val badgedIconContent: l0.d_2 = l0.d_2(-1519175084, false, A.b_2(7))

fun showElementItem(
    element: TopBarElement,
    clickHandler: p0.l,
    composer: b0.l,
    changed: Int
) {
    val composerImpl = composer as J_2
    composerImpl.b0(2073798540)
    // Each parameter owns a bit group: 4 means changed and 2 means the same for element, 32 and 16
    // for clickHandler. The 0x13 mask checks the skip bit plus both groups.
    val dirty = changed or (
        if (composerImpl.f(element))
            4
        else
            2
        ) or (
        if (composerImpl.h(clickHandler))
            32
        else
            16
        )
    // The body is skipped only when neither element nor clickHandler changed.
    if (composerImpl.R(dirty and 1, (dirty and 0x13) != 18)) {
        val kind = element.kind
        val enabled = element.enabled
        // The labeled and icon kinds build different trees. Any other kind emits an empty group so
        // the group structure stays balanced.
        val isLabeled = kind is LabeledAction
        val empty = b0.k.a
        if (isLabeled) {
            composerImpl.a0(1723045660)
            val baseModifier = r0.n_2.a
            val sizedModifier = n0_2.d(baseModifier, 48f)
            // The interaction source is created once and reused across recompositions, so ripple
            // state survives updates.
            var cached = composerImpl.M()
            if (cached === empty) {
                cached = C.i_2()
                composerImpl.k0(cached)
            }
            val interactionSource = cached as C.i_2
            val themeLocal = j0_2.a
            val indication = I0_2.a(
                24f,
                (composerImpl.j(themeLocal) as f0_2).a.a,
                false
            )
            // The click lambda is rebuilt when the handler bit reports a change or the kind
            // instance differs. Otherwise the cached lambda keeps the old kind.
            val invalid = ((dirty and 0x70) == 32) or composerImpl.h(kind)
            var clickAction = composerImpl.M()
            if (invalid || clickAction === empty) {
                // The last argument selects the labeled variant (0) rather than the icon variant
                // (1).
                clickAction = ElementClickAction(
                    clickHandler,
                    kind,
                    0
                )
                composerImpl.k0(clickAction)
            }
            val clickableModifier = z_2.f(
                sizedModifier,
                interactionSource,
                indication,
                enabled,
                null,
                clickAction as B8.a_2,
                24
            )
            val boxPolicy = r_2.d(r0.b_2.m, false)
            val compositeKey = java.lang.Long.hashCode(composerImpl.T)
            val localMap = composerImpl.l()
            val materialized = r0.a_2.c(composerImpl, clickableModifier)
            val nodeFactory = R0.f_2.b
            // Starting a node, then either creating it on first insert or reusing it, must happen
            // in this order. After that come the setter calls for policy, locals, key and
            // modifier.
            composerImpl.d0()
            if (composerImpl.S) {
                composerImpl.k(nodeFactory)
            } else {
                composerImpl.n0()
            }
            val setPolicy = R0.f_2.f
            s_2.A(setPolicy, composerImpl, boxPolicy)
            val setLocals = R0.f_2.e
            s_2.A(setLocals, composerImpl, localMap)
            val setKey = R0.f_2.g
            // The composite key is re-applied after each node so saved state is tied to this call
            // site.
            s_2.A(setKey, composerImpl, compositeKey)
            val keyUpdate = R0.f_2.h
            s_2.w(composerImpl, keyUpdate)
            val setModifier = R0.f_2.d
            s_2.A(setModifier, composerImpl, materialized)
            val centerAlignment = r0.b_2.v
            val columnPolicy = w_2.a(E.j_2.c, centerAlignment, composerImpl, 48)
            val columnKey = java.lang.Long.hashCode(composerImpl.T)
            val columnLocals = composerImpl.l()
            val columnModifier = r0.a_2.c(composerImpl, baseModifier)
            composerImpl.d0()
            if (composerImpl.S) {
                composerImpl.k(nodeFactory)
            } else {
                composerImpl.n0()
            }
            s_2.A(setPolicy, composerImpl, columnPolicy)
            s_2.A(setLocals, composerImpl, columnLocals)
            s_2.A(setKey, composerImpl, columnKey)
            s_2.w(composerImpl, keyUpdate)
            s_2.A(setModifier, composerImpl, columnModifier)
            val contentColor: Long
            if (enabled) {
                composerImpl.a0(913449881)
                contentColor = (composerImpl.j(themeLocal) as f0_2).a.a
                composerImpl.q(false)
            } else {
                composerImpl.a0(913538386)
                // Disabled elements use the surface color at reduced alpha.
                contentColor = y0.s_2.b(0.38f, (composerImpl.j(themeLocal) as f0_2).a.q)
                composerImpl.q(false)
            }
            W.k.b(
                l0.i_2.d(
                    -572503536,
                    H_2(element, 9),
                    composerImpl
                ),
                null,
                l0.i_2.d(
                    1281005970,
                    ElementIconContent(kind, contentColor),
                    composerImpl
                ),
                composerImpl,
                390
            )
            b1_2.b(
                g3.f_2.J(composerImpl, (kind as LabeledAction).labelRes),
                null,
                contentColor,
                0L,
                null,
                0L,
                null,
                0L,
                0,
                false,
                0,
                0,
                (composerImpl.j(themeLocal) as f0_2).b.o,
                composerImpl,
                0,
                131066
            )
            // The two true closes end the column node and the box node, in reverse order of
            // opening. The false close ends the labeled group.
            composerImpl.q(true)
            composerImpl.q(true)
            composerImpl.q(false)
        } else if (kind is IconAction) {
            composerImpl.a0(1726031301)
            // Only the handler bits are rechecked here. A kind change is caught by the equality
            // check on the next line.
            val handlerChanged = (dirty and 0x70) == 32
            val invalid = composerImpl.h(kind) or handlerChanged
            var clickAction = composerImpl.M()
            if (invalid || clickAction === empty) {
                clickAction = ElementClickAction(
                    clickHandler,
                    kind,
                    1
                )
                composerImpl.k0(clickAction)
            }
            W.w_2.e(
                clickAction as B8.a_2,
                null,
                enabled,
                null,
                null,
                null,
                l0.i_2.d(
                    628390638,
                    H_2(kind, 10),
                    composerImpl
                ),
                composerImpl,
                805306368,
                506
            )
            composerImpl.q(false)
        } else {
            composerImpl.a0(1726374719)
            composerImpl.q(false)
        }
    } else {
        composerImpl.U()
    }
    // The restart lambda re-invokes this function with the original changed flags, not the dirty
    // ones.
    val scope = composerImpl.s()
    if (scope != null) {
        scope.d = A.f_2(
            element,
            changed,
            17,
            clickHandler
        )
    }
}

fun showContentBox(
    content: B8.e_2,
    composer: b0.l,
    changed: Int
) {
    val composerImpl = composer as J_2
    composerImpl.b0(-1242526841)
    // With one parameter, 3 is the mask; the value 2 means content is unchanged and the body is
    // skipped.
    if (composerImpl.R(changed and 1, (changed and 3) != 2)) {
        val boxModifier = E.d_2.r(
            z_2.d(
                n0_2.b,
                y0.s_2.d,
                y0.x_2.b
            )
        )
        val boxPolicy = r_2.d(r0.b_2.m, false)
        val compositeKey = java.lang.Long.hashCode(composerImpl.T)
        val localMap = composerImpl.l()
        val materialized = r0.a_2.c(composerImpl, boxModifier)
        val nodeFactory = R0.f_2.b
        composerImpl.d0()
        if (composerImpl.S) {
            composerImpl.k(nodeFactory)
        } else {
            composerImpl.n0()
        }
        s_2.A(R0.f_2.f, composerImpl, boxPolicy)
        s_2.A(R0.f_2.e, composerImpl, localMap)
        s_2.A(R0.f_2.g, composerImpl, compositeKey)
        s_2.w(composerImpl, R0.f_2.h)
        s_2.A(R0.f_2.d, composerImpl, materialized)
        // Content is called with 6, which marks its composer parameter as static.
        content.invoke(composerImpl, 6)
        composerImpl.q(true)
    } else {
        composerImpl.U()
    }
    val scope = composerImpl.s()
    if (scope != null) {
        scope.d = m0_2(
            changed,
            content
        )
    }
}

fun showSelection(
    element: TopBarElement,
    onClick: D0_2,
    composer: b0.l,
    changed: Int
) {
    val composerImpl = composer as J_2
    composerImpl.b0(-482774700)
    val dirty = changed or (
        if (composerImpl.f(element))
            4
        else
            2
        ) or (
        if (composerImpl.h(onClick))
            32
        else
            16
        )
    if (composerImpl.R(dirty and 1, (dirty and 0x13) != 18)) {
        val kind = element.kind
        // Non-menu kinds return early but still register a restart, so a later change of kind can
        // recompose this call.
        if (kind !is MenuAction) {
            val scope = composerImpl.s()
            if (scope != null) {
                scope.d = SelectionRestart(
                    element,
                    onClick,
                    changed,
                    0
                )
            }
            return
        }
        val enabled = element.enabled
        W.d_2.b(
            l0.i_2.d(
                1424870276,
                SelectionSlotContent(kind, 0),
                composerImpl
            ),
            onClick,
            null,
            l0.i_2.d(290126817, SelectionSlotContent(kind, 1), composerImpl),
            l0.i_2.d(
                -1519776768,
                u_2(element, 2),
                composerImpl
            ),
            enabled,
            null,
            null,
            composerImpl,
            dirty and 0x70 or 0x6c06
        )
    } else {
        composerImpl.U()
    }
    val scope = composerImpl.s()
    if (scope != null) {
        scope.d = SelectionRestart(
            element,
            onClick,
            changed,
            1
        )
    }
}

fun showMenu(
    onClick: B8.a_2,
    content: B8.f_2,
    composer: b0.l,
    changed: Int,
    defaults: Int
) {
    val composerImpl = composer as J_2
    composerImpl.b0(485251229)
    val defaultOnClick = defaults and 1
    var dirty: Int
    var clickAction: B8.a_2
    // A default onClick counts as unchanged, and the real default lambda is created once inside
    // the body.
    if (defaultOnClick != 0) {
        dirty = changed or 6
        clickAction = onClick
    } else {
        clickAction = onClick
        dirty = (if (composerImpl.h(onClick)) 4 else 2) or changed
    }
    val defaultContent = defaults and 2
    var buttonContent: B8.f_2
    if (defaultContent != 0) {
        dirty = dirty or 0x30
        buttonContent = content
    } else if ((changed and 0x30) == 0) {
        buttonContent = content
        dirty = dirty or (if (composerImpl.h(content)) 32 else 16)
    } else {
        buttonContent = content
    }
    if (composerImpl.R(dirty and 1, (dirty and 0x13) != 18)) {
        val empty = b0.k.a
        if (defaultOnClick != 0) {
            // The default click lambda is cached once and then reused, so downstream clickables
            // never see a new instance.
            var cached = composerImpl.M()
            if (cached === empty) {
                cached = b9.m_2(4)
                composerImpl.k0(cached)
            }
            clickAction = cached as B8.a_2
        }
        if (defaultContent != 0) {
            buttonContent = menuButtonContent
        }
        var cachedSource = composerImpl.M()
        if (cachedSource === empty) {
            cachedSource = C.i_2()
            composerImpl.k0(cachedSource)
        }
        val interactionSource = cachedSource as C.i_2
        var cachedPressed = composerImpl.M()
        // The pressed state is held in composition so the color and border survive recomposition.
        if (cachedPressed === empty) {
            cachedPressed = s_2.t(false)
            composerImpl.k0(cachedPressed)
        }
        val pressedState = cachedPressed as c0_2
        var cachedCollector = composerImpl.M()
        if (cachedCollector === empty) {
            // The collector is created once and launched by the effect keyed on the interaction
            // source. It keeps pressedState in sync with presses.
            cachedCollector = C.o_2(
                interactionSource,
                pressedState,
                null
            )
            composerImpl.k0(cachedCollector)
        }
        s_2.f(cachedCollector as B8.e_2, composerImpl, interactionSource)
        // The button turns a lighter orange and gains a border while pressed.
        val containerColor = if ((pressedState.getValue() as Boolean)) {
            y0.x_2.d(4294945280L)
        } else {
            y0.x_2.d(4294924800L)
        }
        val border = if ((pressedState.getValue() as Boolean)) {
            val borderColor = y0.x_2.d(4294924800L)
            val borderBrush = K_2(borderColor)
            G_2(1, borderBrush)
        } else {
            null
        }
        val width = 300f
        val height = 60f
        val sizeModifier = n0_2.e(r0.n_2.a, width, height)
        val shape = J.e_2.a(30)
        val buttonDefaults = W.m_2.a
        val unspecified = y0.s_2.h
        val colorScheme = (composerImpl.j(j0_2.a) as f0_2).a
        // The default button colors are built once per color scheme and stored back on it. Later
        // buttons under the same scheme reuse that instance.
        var cachedColors = colorScheme.W
        if (cachedColors == null) {
            val containerDefault = v_2.c(
                colorScheme,
                a0.t_2.a
            )
            val contentDefault = v_2.c(
                colorScheme,
                a0.t_2.j
            )
            val disabledContainerBase = v_2.c(
                colorScheme,
                a0.t_2.c
            )
            // Disabled colors are the base colors at the alpha held in the token table.
            val disabledContainer = y0.s_2.b(
                a0.t_2.e,
                disabledContainerBase
            )
            val disabledContentBase = v_2.c(
                colorScheme,
                a0.t_2.f
            )
            val disabledContent = y0.s_2.b(
                a0.t_2.g,
                disabledContentBase
            )
            cachedColors = W.l(
                containerDefault,
                contentDefault,
                disabledContainer,
                disabledContent
            )
            colorScheme.W = cachedColors
        }
        // Only the container color is overridden. Content and disabled colors keep their defaults
        // because unspecified is passed.
        val colors = cachedColors.a(
            containerColor,
            unspecified,
            unspecified,
            unspecified
        )
        val elevation = 8f
        W.w_2.a(
            clickAction,
            sizeModifier,
            false,
            shape,
            colors,
            null,
            border,
            e0_2(
                elevation,
                elevation,
                elevation,
                elevation
            ),
            interactionSource,
            buttonContent,
            composerImpl,
            dirty and 0xe or 0x6c00030 or (dirty shl 24 and 0x70000000),
            36
        )
    } else {
        composerImpl.U()
    }
    val scope = composerImpl.s()
    if (scope != null) {
        // The restart keeps the resolved default click and content, so later recompositions reuse
        // the same instances.
        scope.d = ButtonRestart(
            clickAction,
            buttonContent,
            changed,
            defaults
        )
    }
}

fun showHeaderRow(
    entry: LabeledEntry,
    iconRes: Int,
    onClick: D0_2,
    composer: b0.l,
    changed: Int
) {
    val composerImpl = composer as J_2
    composerImpl.b0(1605705048)
    val dirty = (
        if (composerImpl.f(entry))
            4
        else
            2
        ) or changed or (
        if (composerImpl.d(iconRes))
            32
        else
            16
        ) or (
        if (composerImpl.h(onClick))
            256
        else
            128
        )
    // There are three parameters, so the mask 0x93 with expected value 146 checks that all are
    // unchanged.
    if (composerImpl.R(dirty and 1, (dirty and 0x93) != 146)) {
        var cached = composerImpl.M()
        if (cached === b0.k.a) {
            cached = C.i_2()
            composerImpl.k0(cached)
        }
        val interactionSource = cached as C.i_2
        val fullShape = J.e_2.a
        // All four corners use the same 48 percent radius, which gives an almost circular clip.
        val corner = J.c_2(48)
        val shape = J.d_2(
            corner,
            corner,
            corner,
            corner
        )
        z_2.b(
            com.bumptech.glide.d_2.C(
                iconRes,
                composerImpl,
                dirty shr 3 and 0xe
            ),
            g3.f_2.J(composerImpl, entry.titleRes),
            n0_2.b(
                E.d_2.n(
                    z_2.f(
                        v0.g_2.b(
                            E.d_2.p(
                                r0.n_2.a,
                                12f,
                                0.0f,
                                2
                            ),
                            shape
                        ),
                        interactionSource,
                        I0_2.b(
                            2f,
                            (composerImpl.j(j0_2.a) as f0_2).a.a
                        ),
                        entry.enabled,
                        null,
                        onClick,
                        24
                    ),
                    8f
                ),
                28f
            ),
            null,
            null,
            0.0f,
            null,
            composerImpl,
            8,
            120
        )
    } else {
        composerImpl.U()
    }
    val scope = composerImpl.s()
    if (scope != null) {
        scope.d = K.a_2(
            entry,
            iconRes,
            onClick,
            changed
        )
    }
}

fun showTopBar(
    state: TopBarState,
    onElementClick: B8.c_2,
    onNavigationIconClick: B8.c_2,
    modifier: q_2,
    onActionClick: B8.a_2,
    isLoading: Boolean,
    progress: Float,
    composer: b0.l,
    changed: Int,
    defaults: Int
) {
    val elements = state.elements
    val composerImpl = composer as J_2
    composerImpl.b0(-2458189)
    var dirty = changed
    // A parameter is compared only when the caller left its bits at zero (uncertain). Otherwise
    // the caller's flags are trusted.
    if ((changed and 6) == 0) {
        dirty = (if (composerImpl.h(state)) 4 else 2) or changed
    }
    val defaultElementClick = defaults and 2
    var elementClick: B8.c_2
    if (defaultElementClick != 0) {
        dirty = dirty or 0x30
        elementClick = onElementClick
    } else if ((changed and 0x30) == 0) {
        elementClick = onElementClick
        dirty = dirty or (if (composerImpl.h(onElementClick)) 32 else 16)
    } else {
        elementClick = onElementClick
    }
    if ((changed and 0x180) == 0) {
        dirty = dirty or (if (composerImpl.h(onNavigationIconClick)) 256 else 128)
    }
    val defaultModifier = defaults and 8
    var actualModifier: q_2
    if (defaultModifier != 0) {
        dirty = dirty or 0xc00
        actualModifier = modifier
    } else if ((changed and 0xc00) == 0) {
        actualModifier = modifier
        dirty = dirty or (if (composerImpl.f(modifier)) 2048 else 1024)
    } else {
        actualModifier = modifier
    }
    val defaultActionClick = defaults and 0x10
    var actionClick: B8.a_2
    if (defaultActionClick != 0) {
        dirty = dirty or 0x6000
        actionClick = onActionClick
    } else if ((changed and 0x6000) == 0) {
        actionClick = onActionClick
        dirty = dirty or (if (composerImpl.h(onActionClick)) 16384 else 8192)
    } else {
        actionClick = onActionClick
    }
    val defaultLoading = defaults and 0x20
    var loading = isLoading
    if (defaultLoading != 0) {
        dirty = dirty or 0x30000
    } else if ((changed and 0x30000) == 0) {
        dirty = dirty or (if (composerImpl.g(loading)) 131072 else 65536)
    }
    val defaultProgress = defaults and 0x40
    if (defaultProgress != 0) {
        dirty = dirty or 0x180000
    } else if ((changed and 0x180000) == 0) {
        dirty = dirty or (if (composerImpl.c(progress)) 1048576 else 524288)
    }
    var progressValue = progress
    // The mask checks the skip bit and all seven parameter pairs, 0x92493 and 599186 in all.
    if (composerImpl.R(dirty and 1, (dirty and 0x92493) != 599186)) {
        val currentProgress: Float
        val empty = b0.k.a
        if (defaultElementClick != 0) {
            var cached = composerImpl.M()
            if (cached === empty) {
                cached = b1.y_2(15)
                composerImpl.k0(cached)
            }
            elementClick = cached as B8.c_2
        }
        if (defaultModifier != 0) {
            actualModifier = r0.n_2.a
        }
        if (defaultActionClick != 0) {
            var cached = composerImpl.M()
            if (cached === empty) {
                cached = b9.m_2(4)
                composerImpl.k0(cached)
            }
            actionClick = cached as B8.a_2
        }
        if (defaultLoading != 0) {
            loading = false
        }
        currentProgress = if (defaultProgress != 0) 0.0f else progressValue
        // The split is recomputed only when the list changes by equality. The same list keeps the
        // earlier pinned/other partition.
        val elementsChanged = composerImpl.f(elements)
        var cachedSplit = composerImpl.M()
        if (elementsChanged || cachedSplit === empty) {
            // Pinned elements are kept apart from the rest.
            val pinned = ArrayList<Any>()
            val others = ArrayList<Any>()
            for (item in elements) {
                // Each item is cast to TopBarElement, so a list holding anything else throws here.
                if ((item as TopBarElement).kind is PinnedAction) {
                    pinned.add(item)
                    continue
                }
                others.add(item)
            }
            val newSplit = o8.i_2(
                pinned,
                others
            )
            composerImpl.k0(newSplit)
            cachedSplit = newSplit
        }
        val split = cachedSplit as o8.i_2
        val pinnedElements = split.i as List<*>
        val otherElements = split.j as List<*>
        var cachedExpanded = composerImpl.M()
        if (cachedExpanded === empty) {
            cachedExpanded = s_2.t(false)
            composerImpl.k0(cachedExpanded)
        }
        val expandedState = cachedExpanded as c0_2
        val columnPolicy = w_2.a(
            E.j_2.c,
            r0.b_2.u,
            composerImpl,
            0
        )
        val compositeKey = java.lang.Long.hashCode(composerImpl.T)
        val localMap = composerImpl.l()
        val materialized = r0.a_2.c(composerImpl, actualModifier)
        val nodeFactory = R0.f_2.b
        composerImpl.d0()
        if (composerImpl.S) {
            composerImpl.k(nodeFactory)
        } else {
            composerImpl.n0()
        }
        val setPolicy = R0.f_2.f
        s_2.A(setPolicy, composerImpl, columnPolicy)
        val setLocals = R0.f_2.e
        s_2.A(setLocals, composerImpl, localMap)
        val setKey = R0.f_2.g
        s_2.A(setKey, composerImpl, compositeKey)
        val keyUpdate = R0.f_2.h
        s_2.w(composerImpl, keyUpdate)
        val setModifier = R0.f_2.d
        s_2.A(setModifier, composerImpl, materialized)
        val titleContent = l0.i_2.d(
            1255183845,
            u_2(state, 3),
            composerImpl
        )
        val navigationIcon = l0.i_2.d(
            -450945757,
            A.f_2(19, state, onNavigationIconClick),
            composerImpl
        )
        val actionsContent = l0.i_2.d(
            1216374298,
            p2.a_2(
                pinnedElements,
                otherElements,
                actionClick,
                state,
                elementClick,
                expandedState
            ),
            composerImpl
        )
        val insetsCache = E.x0_2.w
        val firstInsets = E.c_2.e(composerImpl).g
        val secondInsets = E.c_2.e(composerImpl).b
        val combinedInsets = E.r0_2(firstInsets, secondInsets)
        // The insets are the union of two system insets, limited to the sides in this flag set.
        val insetSides = E.d_2.i or 0x10
        val windowInsets = E.X_2(combinedInsets, insetSides)
        val appBarDefaults = W.e1_2.a
        var containerColor = y0.s_2.d
        val themeLocal = j0_2.a
        val themeTitleColor = (composerImpl.j(themeLocal) as f0_2).a.q
        val unspecified = y0.s_2.h
        val defaultColors = W.e1_2.a(
            (composerImpl.j(themeLocal) as f0_2).a
        )
        // Unspecified colors (16L) fall back to the theme's top bar colors.
        if (containerColor == 16L) {
            containerColor = defaultColors.a
        }
        // This compares against 16L, the unspecified color. With the value shown, unspecified
        // equals 16, so defaults apply.
        val unspecifiedOrder = if (unspecified < 16L) -1 else if (unspecified == 16L) 0 else 1
        val scrolledColor: Long
        if (unspecifiedOrder != 0) {
            scrolledColor = unspecified
        } else {
            scrolledColor = defaultColors.b
        }
        val navigationColor = if (unspecifiedOrder != 0) unspecified else defaultColors.c
        // The title color comes from the theme, and the default is used only when the theme value
        // is unspecified.
        val titleColor = if (themeTitleColor != 16L) themeTitleColor else defaultColors.d
        val actionColor = if (unspecifiedOrder != 0) unspecified else defaultColors.e
        val subtitleColor = if (unspecifiedOrder != 0) unspecified else defaultColors.f
        val colors = d1(
            containerColor,
            scrolledColor,
            navigationColor,
            titleColor,
            actionColor,
            subtitleColor
        )
        val capturedProgress = currentProgress
        h_2.b(
            titleContent,
            null,
            navigationIcon,
            actionsContent,
            0.0f,
            windowInsets,
            colors,
            null,
            composerImpl,
            3462,
            402
        )
        if (loading) {
            composerImpl.a0(-2014132884)
            // The progress lambda is rebuilt only when the progress bits report a change, as
            // 1048576 within the 0x380000 group.
            val progressChanged = if ((dirty and 0x380000) == 1048576) 1 else 0
            var progressProvider = composerImpl.M()
            if (progressChanged != 0 || progressProvider === empty) {
                // The lambda captures the resolved progress, which is 0 when progress was
                // defaulted.
                progressProvider = {
                    capturedProgress
                } as B8.a_2
                composerImpl.k0(progressProvider)
            }
            G0_2.b(
                progressProvider as B8.a_2,
                n0_2.b(n0_2.a, 2f),
                y0.x_2.d(4283663340L),
                y0.x_2.d(4293848814L),
                0,
                0.0f,
                null,
                composerImpl,
                3504
            )
            composerImpl.q(false)
        } else {
            // When not loading, a 2 dp box with a thin divider takes the progress bar's place, so
            // the bar height stays the same.
            composerImpl.a0(-2013828278)
            val dividerModifier = n0_2.b(n0_2.a, 2f)
            val boxPolicy = r_2.d(r0.b_2.p, false)
            val boxKey = java.lang.Long.hashCode(composerImpl.T)
            val boxLocals = composerImpl.l()
            val boxModifier = r0.a_2.c(composerImpl, dividerModifier)
            composerImpl.d0()
            if (composerImpl.S) {
                composerImpl.k(nodeFactory)
            } else {
                composerImpl.n0()
            }
            s_2.A(setPolicy, composerImpl, boxPolicy)
            s_2.A(setLocals, composerImpl, boxLocals)
            s_2.A(setKey, composerImpl, boxKey)
            s_2.w(composerImpl, keyUpdate)
            s_2.A(setModifier, composerImpl, boxModifier)
            W.w_2.b(
                null,
                1f,
                y0.x_2.d(4291348680L),
                composerImpl,
                432,
                1
            )
            composerImpl.q(true)
            composerImpl.q(false)
        }
        composerImpl.q(true)
        // The restart uses the resolved progress and loading, not the raw arguments.
        progressValue = capturedProgress
    } else {
        composerImpl.U()
    }
    val scope = composerImpl.s()
    if (scope != null) {
        scope.d = TopBarRestart(
            state,
            elementClick,
            onNavigationIconClick,
            actualModifier,
            actionClick,
            loading,
            progressValue,
            changed,
            defaults
        )
    }
}

fun showTopBarScreen(
    topAppBarState: b0.d1,
    isLoading: b0.d1,
    progress: b0.d1,
    onElementClick: B8.c_2,
    onNavigationIconClick: B8.a_2,
    modifier: q_2,
    onActionClick: B8.a_2,
    composer: b0.l,
    changed: Int
) {
    val composerImpl = composer as J_2
    composerImpl.b0(298917095)
    val dirty = changed or (
        if (composerImpl.f(topAppBarState))
            4
        else
            2
        ) or (
        if (composerImpl.f(isLoading))
            32
        else
            16
        ) or (
        if (composerImpl.f(progress))
            256
        else
            128
        ) or (
        if (composerImpl.h(onElementClick))
            2048
        else
            1024
        ) or (
        if (composerImpl.h(onNavigationIconClick))
            16384
        else
            8192
        ) or 0x1b0000
    val actualModifier: q_2
    val actionClick: B8.a_2
    if (composerImpl.R(dirty and 1, (dirty and 0x92493) != 599186)) {
        var cached = composerImpl.M()
        val empty = b0.k.a
        if (cached === empty) {
            cached = b9.m_2(4)
            composerImpl.k0(cached)
        }
        actionClick = cached as B8.a_2
        // Reading the states here subscribes this scope to them, so any change recomposes the top
        // bar.
        val value = topAppBarState.getValue() as TopBarState
        val booleanValue = isLoading.getValue() as Boolean
        val floatValue = (progress.getValue() as Number).toFloat()
        val navigationChanged = if ((0xe000 and dirty) == 16384) 1 else 0
        var cachedNavigation = composerImpl.M()
        if (navigationChanged != 0 || cachedNavigation === empty) {
            // The navigation adapter is rebuilt only when onNavigationIconClick changes.
            cachedNavigation = v0_2(onNavigationIconClick, 3)
            composerImpl.k0(cachedNavigation)
        }
        val navigationClick = cachedNavigation as B8.c_2
        val baseModifier = r0.n_2.a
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
        composerImpl.U()
        actualModifier = modifier
        actionClick = onActionClick
    }
    val scope = composerImpl.s()
    if (scope != null) {
        scope.d = TopBarScreenRestart(
            topAppBarState,
            isLoading,
            progress,
            onElementClick,
            onNavigationIconClick,
            actualModifier,
            actionClick,
            changed
        )
    }
}

fun showPainterImage(
    modifier: q_2,
    painter: D0.b_2,
    ratio: Float,
    composer: b0.l,
    changed: Int
) {
    val composerImpl = composer as J_2
    composerImpl.b0(1564718407)
    var dirty = changed
    if ((changed and 6) == 0) {
        dirty = (if (composerImpl.f(modifier)) 4 else 2) or changed
    }
    if ((changed and 0x30) == 0) {
        dirty = dirty or (
            if (
                if ((changed and 0x40) == 0)
                    composerImpl.f(painter)
                else
                    composerImpl.h(painter)
            ) {
                32
            } else {
                16
            }
            )
    }
    if ((changed and 0x180) == 0) {
        dirty = dirty or (if (composerImpl.c(ratio)) 256 else 128)
    }
    if (composerImpl.R(dirty and 1, (dirty and 0x93) != 146)) {
        val density = composerImpl.j(k0_2.h) as n1.c_2
        // The painter's intrinsic size is packed as two floats in one long.
        val width = density.P(java.lang.Float.intBitsToFloat((painter.d() shr 32).toInt()))
        // The low 32 bits hold the height. An unspecified size holds NaN and is converted as it
        // is.
        val height = density.P(java.lang.Float.intBitsToFloat((painter.d() and 0xffffffffL).toInt()))
        z_2.b(
            painter,
            null,
            E.d_2.f(
                n0_2.g(
                    E.d_2.n(modifier, 16f),
                    0.0f,
                    width,
                    height,
                    3
                ),
                ratio
            ),
            r0.b_2.m,
            P0.h_2.a,
            0.0f,
            null,
            composerImpl,
            0x6c38 or (
                dirty shr 3 and 0xe
                ),
            96
        )
    } else {
        composerImpl.U()
    }
    val scope = composerImpl.s()
    if (scope != null) {
        scope.d = PainterImageRestart(
            modifier,
            painter,
            ratio,
            changed
        )
    }
}

fun showPlaceholder(
    modifier: q_2,
    onLinkClick: B8.a_2,
    composer: b0.l,
    changed: Int,
    defaults: Int
) {
    val composerImpl = composer as J_2
    composerImpl.b0(-937986109)
    var baseDirty = changed
    if ((changed and 6) == 0) {
        baseDirty = (if (composerImpl.f(modifier)) 4 else 2) or changed
    }
    val defaultLinkClick = defaults and 2
    val dirty: Int
    var linkClick: B8.a_2
    if (defaultLinkClick != 0) {
        // A default link click is marked unchanged and is resolved once inside the body.
        dirty = baseDirty or 0x30
        linkClick = onLinkClick
    } else {
        linkClick = onLinkClick
        dirty = baseDirty or (if (composerImpl.h(onLinkClick)) 32 else 16)
    }
    if (composerImpl.R(dirty and 1, (dirty and 0x13) != 18)) {
        if (defaultLinkClick != 0) {
            var cached = composerImpl.M()
            if (cached === b0.k.a) {
                cached = b9.m_2(
                    4
                )
                composerImpl.k0(cached)
            }
            linkClick = cached as B8.a_2
        }
        val textColor = y0.x_2.d(4288716960L)
        showRichText(
            2131821295,
            N4.b_2.x(14),
            textColor,
            0L,
            0L,
            0L,
            linkClick,
            E.d_2.n(modifier, 8f),
            0,
            composerImpl,
            dirty shl 15 and 0x380000 or 0x1b6,
            312
        )
    } else {
        composerImpl.U()
    }
    val scope = composerImpl.s()
    if (scope != null) {
        // This restart reuses ButtonRestart with the modifier and the resolved link click as its
        // arguments.
        scope.d = ButtonRestart(
            modifier,
            linkClick,
            changed,
            defaults
        )
    }
}

fun showLabelRow(
    entry: LabeledEntry,
    onClick: D0_2,
    composer: b0.l,
    changed: Int
) {
    val composerImpl = composer as J_2
    composerImpl.b0(1567325961)
    val dirty = (
        if (composerImpl.f(entry))
            4
        else
            2
        ) or changed or (
        if (composerImpl.h(onClick))
            32
        else
            16
        )
    if (composerImpl.R(dirty and 1, (dirty and 0x13) != 18)) {
        val baseModifier = r0.n_2.a
        val sizedModifier = n0_2.d(baseModifier, 48f)
        var cached = composerImpl.M()
        if (cached === b0.k.a) {
            cached = C.i_2()
            composerImpl.k0(cached)
        }
        val interactionSource = cached as C.i_2
        val iconSize = 24f
        val themeLocal = j0_2.a
        // The enabled argument is false, so the row's clickable is disabled and onClick is never
        // called by it.
        val clickableModifier = z_2.f(
            sizedModifier,
            interactionSource,
            I0_2.a(
                iconSize,
                (composerImpl.j(themeLocal) as f0_2).a.a,
                false
            ),
            false,
            null,
            onClick,
            28
        )
        val boxPolicy = r_2.d(r0.b_2.m, false)
        val compositeKey = java.lang.Long.hashCode(composerImpl.T)
        val localMap = composerImpl.l()
        val materialized = r0.a_2.c(composerImpl, clickableModifier)
        val nodeFactory = R0.f_2.b
        composerImpl.d0()
        if (composerImpl.S) {
            composerImpl.k(nodeFactory)
        } else {
            composerImpl.n0()
        }
        val setPolicy = R0.f_2.f
        s_2.A(setPolicy, composerImpl, boxPolicy)
        val setLocals = R0.f_2.e
        s_2.A(setLocals, composerImpl, localMap)
        val setKey = R0.f_2.g
        s_2.A(setKey, composerImpl, compositeKey)
        val keyUpdate = R0.f_2.h
        s_2.w(composerImpl, keyUpdate)
        val setModifier = R0.f_2.d
        s_2.A(setModifier, composerImpl, materialized)
        val centerAlignment = r0.b_2.v
        val columnPolicy = w_2.a(E.j_2.c, centerAlignment, composerImpl, 48)
        val columnKey = java.lang.Long.hashCode(composerImpl.T)
        val columnLocals = composerImpl.l()
        val columnModifier = r0.a_2.c(composerImpl, baseModifier)
        composerImpl.d0()
        if (composerImpl.S) {
            composerImpl.k(nodeFactory)
        } else {
            composerImpl.n0()
        }
        s_2.A(setPolicy, composerImpl, columnPolicy)
        s_2.A(setLocals, composerImpl, columnLocals)
        s_2.A(setKey, composerImpl, columnKey)
        s_2.w(composerImpl, keyUpdate)
        s_2.A(setModifier, composerImpl, columnModifier)
        val icon = entry.icon
        composerImpl.a0(-288826452)
        P_2.a(
            com.bumptech.glide.d_2.C(icon.drawableRes, composerImpl, 0),
            g3.f_2.J(composerImpl, entry.titleRes),
            n0_2.d(
                baseModifier,
                iconSize
            ),
            (composerImpl.j(themeLocal) as f0_2).a.a,
            composerImpl,
            392,
            0
        )
        composerImpl.q(false)
        val subtitleRes = entry.subtitleRes
        // The null and non-null subtitle cases open different groups, so switching between them
        // replaces the subtitle subtree.
        if (subtitleRes == null) {
            composerImpl.a0(-288473456)
        } else {
            composerImpl.a0(-288473455)
            // The subtitle resource is stored boxed and unboxed here to an int.
            val subtitle = g3.f_2.J(composerImpl, subtitleRes.toInt())
            val subtitleStyle = (composerImpl.j(themeLocal) as f0_2).b.o
            b1_2.b(
                subtitle,
                null,
                (composerImpl.j(themeLocal) as f0_2).a.a,
                0L,
                null,
                0L,
                null,
                0L,
                0,
                false,
                0,
                0,
                subtitleStyle,
                composerImpl,
                0,
                131066
            )
        }
        composerImpl.q(false)
        // The first true closes the column and the second closes the clickable box.
        composerImpl.q(true)
        composerImpl.q(true)
    } else {
        composerImpl.U()
    }
    val scope = composerImpl.s()
    if (scope != null) {
        scope.d = A.f_2(
            entry,
            changed,
            18,
            onClick
        )
    }
}

fun showRichText(
    textRes: Int,
    fontSize: Long,
    color: Long,
    highlightColor: Long,
    linkColor: Long,
    pressedBackground: Long,
    onLinkClick: B8.a_2,
    modifier: q_2,
    textAlign: Int,
    composer: b0.l,
    changed: Int,
    defaults: Int
) {
    var highlight = highlightColor
    var link = linkColor
    var background = pressedBackground
    var align = textAlign
    val composerImpl = composer as J_2
    composerImpl.b0(575183403)
    var baseDirty = changed
    if ((changed and 6) == 0) {
        baseDirty = (if (composerImpl.d(textRes)) 4 else 2) or changed
    }
    if ((changed and 0x30) == 0) {
        baseDirty = baseDirty or (if (composerImpl.e(fontSize)) 32 else 16)
    }
    if ((changed and 0x180) == 0) {
        baseDirty = baseDirty or (if (composerImpl.e(color)) 256 else 128)
    }
    // The highlight, link and background parameters are always marked unchanged. Only textRes,
    // fontSize, color, onLinkClick and modifier are compared.
    var dirty = 0x36c00 or baseDirty
    val defaultLinkClick = defaults and 0x40
    var linkClick: B8.a_2
    if (defaultLinkClick != 0) {
        dirty = 0x1b6c00 or baseDirty
        linkClick = onLinkClick
    } else if ((0x180000 and changed) == 0) {
        linkClick = onLinkClick
        dirty = dirty or (if (composerImpl.h(onLinkClick)) 1048576 else 524288)
    } else {
        linkClick = onLinkClick
    }
    if ((0xc00000 and changed) == 0) {
        dirty = dirty or (if (composerImpl.f(modifier)) 8388608 else 4194304)
    }
    if ((0x6000000 and changed) == 0) {
        // textAlign is always marked changed-unknown rather than compared.
        dirty = dirty or 0x2000000
    }
    // The mask covers every parameter's low bit pair, so the body is skipped only when every
    // parameter is reported unchanged.
    if (composerImpl.R(dirty and 1, (0x2492493 and dirty) != 38347922)) {
        composerImpl.W()
        val empty = b0.k.a
        val resolvedDirty: Int
        // When the recomposition keeps default values, the defaults are not recomputed and the
        // dirty bits for the defaulted parameters are masked off.
        if ((changed and 1) != 0 && !composerImpl.z()) {
            composerImpl.U()
            // Clearing bits 25 to 27 drops the textAlign state so it cannot force a recomposition
            // of the cached parts.
            resolvedDirty = dirty and 0xf1ffffff.toInt()
        } else {
            // These colors replace the caller's highlight, link and background values on every
            // fresh default pass. Whatever was passed for them is ignored there.
            highlight = y0.x_2.d(4294924800L)
            link = y0.x_2.d(4281571839L)
            background = y0.x_2.d(4290306034L)
            if (defaultLinkClick != 0) {
                var cached = composerImpl.M()
                if (cached === empty) {
                    cached = b9.m_2(
                        4
                    )
                    composerImpl.k0(cached)
                }
                linkClick = cached as B8.a_2
            }
            resolvedDirty = dirty and 0xf1ffffff.toInt()
            // Alignment is forced to 3 on the default pass, overriding the textAlign argument.
            align = 3
        }
        composerImpl.r()
        val resources = (composerImpl.j(L_2.b) as Context).resources
        // The text is rebuilt only when the text resource bits or the highlight or link color bits
        // report a change. A new fontSize or color alone reuses the cached text, because those go
        // into the style, not the spans.
        val textChanged = (if ((resolvedDirty and 0xe) == 4) 1 else 0) or (
            if ((resolvedDirty and 0x1c00) == 2048) 1 else 0
            ) or (
            if ((resolvedDirty and 0xe000) == 16384) 1 else 0
            )
        var cachedText = composerImpl.M()
        if (textChanged != 0 || cachedText === empty) {
            // Plain strings skip the builder entirely. Only Spanned resources can carry
            // annotations, color spans or style spans.
            val rawText: CharSequence = resources.getText(textRes)
            val spanned: Spanned? = if (rawText is Spanned) rawText else null
            if (spanned == null) {
                cachedText = b1.g_2(rawText.toString())
            } else {
                // Styles come from "type" annotations, foreground colors and bold spans.
                val builder = b1.d_2()
                val plain = spanned.toString()
                builder.i.append(plain)
                val annotations = (spanned.getSpans(
                    0,
                    spanned.length,
                    Annotation::class.java
                )).iterator()
                while (annotations.hasNext()) {
                    val annotation = annotations.next()
                    if (annotation.key == "type") {
                        val spanStart = spanned.getSpanStart(annotation)
                        val spanEnd = spanned.getSpanEnd(annotation)
                        val value = annotation.value
                        if (value != null) {
                            val hashCode = value.hashCode()
                            // The branches switch on the hash of the annotation value and then
                            // compare the string itself, so a hash collision never applies the
                            // wrong style. Values other than "highlight", "bold" and "link" add no
                            // style.
                            if (hashCode != -681210700) {
                                if (hashCode != 3029637) {
                                    // A link gets two records: the link color with an
                                    // underline-style decoration as a span style, and a "link"
                                    // string range. The click modifier later looks up ranges
                                    // tagged "link".
                                    if (hashCode == 3321850 && value == "link") {
                                        builder.a(
                                            F_2(
                                                link,
                                                0L,
                                                null,
                                                null,
                                                null,
                                                null,
                                                null,
                                                0L,
                                                null,
                                                null,
                                                null,
                                                0L,
                                                m1.l.c,
                                                null,
                                                61438
                                            ),
                                            spanStart,
                                            spanEnd
                                        )
                                        // The tag and the item are both "link". Changing one
                                        // without the tag passed to the click modifier below would
                                        // make links stop responding.
                                        val linkRange = b1.c_2(
                                            b1.H_2("link"),
                                            spanStart,
                                            spanEnd,
                                            "link"
                                        )
                                        builder.k.add(linkRange)
                                    }
                                } else if (value == "bold") {
                                    builder.a(
                                        F_2(
                                            0L,
                                            0L,
                                            f1.k.m,
                                            null,
                                            null,
                                            null,
                                            null,
                                            0L,
                                            null,
                                            null,
                                            null,
                                            0L,
                                            null,
                                            null,
                                            65531
                                        ),
                                        spanStart,
                                        spanEnd
                                    )
                                }
                            } else if (value == "highlight") {
                                builder.a(
                                    F_2(
                                        highlight,
                                        0L,
                                        f1.k.m,
                                        null,
                                        null,
                                        null,
                                        null,
                                        0L,
                                        null,
                                        null,
                                        null,
                                        0L,
                                        null,
                                        null,
                                        65530
                                    ),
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
                    // Resource colors are raw ARGB ints and are converted before use. Overlapping
                    // spans are all added, so the order they are added in decides which one shows.
                    builder.a(
                        F_2(
                            y0.x_2.c(span.foregroundColor),
                            0L,
                            null,
                            null,
                            null,
                            null,
                            null,
                            0L,
                            null,
                            null,
                            null,
                            0L,
                            null,
                            null,
                            65534
                        ),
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
                    // Only style 1 (Typeface.BOLD in android.text) is mapped. Italic and
                    // bold-italic spans are dropped.
                    if (span.style == 1) {
                        builder.a(
                            F_2(
                                0L,
                                0L,
                                f1.k.m,
                                null,
                                null,
                                null,
                                null,
                                0L,
                                null,
                                null,
                                null,
                                0L,
                                null,
                                null,
                                65531
                            ),
                            spanned.getSpanStart(span),
                            spanned.getSpanEnd(span)
                        )
                    }
                }
                cachedText = builder.e()
            }
            composerImpl.k0(cachedText)
        }
        val annotated = cachedText as b1.g_2
        var cachedPressed = composerImpl.M()
        if (cachedPressed === empty) {
            // The pressed link range starts as null and is written by the link-pressed callback.
            cachedPressed = s_2.t(null)
            composerImpl.k0(cachedPressed)
        }
        val pressedRange = cachedPressed as c0_2
        var cachedLayout = composerImpl.M()
        if (cachedLayout === empty) {
            // This holds the last text layout. Both the click lookup and the layout callback share
            // this one state, so they must stay the same instance.
            cachedLayout = s_2.t(null)
            composerImpl.k0(cachedLayout)
        }
        val layoutResult = cachedLayout as c0_2
        val range = pressedRange.getValue() as app.decode.L_2?
        var invalid = composerImpl.f(annotated)
        invalid = composerImpl.f(range) or invalid
        var highlighted = composerImpl.M()
        if (invalid || highlighted === empty) {
            // The pressed link range gets the pressed background color.
            var pressed = pressedRange.getValue() as app.decode.L_2?
            if (pressed != null) {
                // A range that tests true here is treated as no press, so the plain annotated text
                // is shown.
                if (app.decode.L_2.a(pressed.a)) {
                    pressed = null
                }
                if (pressed != null) {
                    // The range packs start in the high 32 bits and end in the low 32. For
                    // example, 0x0000000500000009 gives start 5 and end 9.
                    val packedRange = pressed.a
                    val builder = b1.d_2()
                    // The press background is layered on a copy of the annotated text. The cached
                    // text keeps no press styling, so releasing the press restores it.
                    builder.b(annotated)
                    builder.a(
                        F_2(
                            0L,
                            0L,
                            null,
                            null,
                            null,
                            null,
                            null,
                            0L,
                            null,
                            null,
                            null,
                            background,
                            null,
                            null,
                            63487
                        ),
                        (packedRange shr 32).toInt(),
                        (packedRange and 0xffffffffL).toInt()
                    )
                    highlighted = builder.e()
                } else {
                    highlighted = annotated
                }
            } else {
                highlighted = annotated
            }
            composerImpl.k0(highlighted)
        }
        val shownText = highlighted as b1.g_2
        var cachedProvider = composerImpl.M()
        if (cachedProvider === empty) {
            // The provider reads the layout lazily, so clicks use the layout from the latest frame
            // rather than the one at composition.
            cachedProvider = G.j_2(
                layoutResult,
                9
            )
            composerImpl.k0(cachedProvider)
        }
        val layoutResultProvider = cachedProvider as B8.a_2
        var cachedLinkPressed = composerImpl.M()
        if (cachedLinkPressed === empty) {
            cachedLinkPressed = K.j_2(
                pressedRange,
                6
            )
            composerImpl.k0(cachedLinkPressed)
        }
        val onLinkPressed = cachedLinkPressed as B8.c_2
        // The click modifier is built from the unhighlighted text so that link ranges stay stable
        // while a press is shown.
        val linkModifier = L0.C_2.a(
            modifier,
            annotated,
            t7.f_2(
                layoutResultProvider,
                annotated,
                "link",
                onLinkPressed,
                linkClick
            )
        )
        // The style takes color and fontSize from the caller. The span styles override color per
        // range.
        val style = M_2(
            color,
            fontSize,
            null,
            0L,
            align,
            0L,
            16744444
        )
        var cachedLayoutSetter = composerImpl.M()
        if (cachedLayoutSetter === empty) {
            // The text's layout callback writes into the same layoutResult state that the click
            // provider reads.
            cachedLayoutSetter = K.j_2(
                layoutResult,
                7
            )
            composerImpl.k0(cachedLayoutSetter)
        }
        b1_2.c(
            shownText,
            linkModifier,
            0L,
            0L,
            0L,
            0L,
            0,
            false,
            0,
            0,
            null,
            cachedLayoutSetter as B8.c_2,
            style,
            composerImpl,
            0,
            12582912,
            131068
        )
    } else {
        composerImpl.U()
    }
    val scope = composerImpl.s()
    if (scope != null) {
        // The restart lambda receives the resolved colors and alignment, not the original
        // arguments, so recomposition keeps the defaults in use.
        scope.d = RichTextRestart(
            textRes,
            fontSize,
            color,
            highlight,
            link,
            background,
            linkClick,
            modifier,
            align,
            changed,
            defaults
        )
    }
}

fun showCardRow(
    onClick: D0_2,
    entry: CardEntry,
    composer: b0.l,
    changed: Int
) {
    val composerImpl = composer as J_2
    composerImpl.b0(1478508832)
    val dirty = (
        if (composerImpl.h(onClick))
            4
        else
            2
        ) or changed or (
        if (composerImpl.f(entry))
            32
        else
            16
        )
    if (composerImpl.R(dirty and 1, (dirty and 0x13) != 18)) {
        val sizedModifier = n0_2.d(r0.n_2.a, 48f)
        var cached = composerImpl.M()
        if (cached === b0.k.a) {
            cached = C.i_2()
            composerImpl.k0(cached)
        }
        val clickableModifier = z_2.f(
            sizedModifier,
            cached as C.i_2,
            I0_2.a(
                24f,
                (composerImpl.j(j0_2.a) as f0_2).a.a,
                false
            ),
            false,
            null,
            onClick,
            28
        )
        val boxPolicy = r_2.d(r0.b_2.m, false)
        val compositeKey = java.lang.Long.hashCode(composerImpl.T)
        val localMap = composerImpl.l()
        val materialized = r0.a_2.c(composerImpl, clickableModifier)
        val nodeFactory = R0.f_2.b
        composerImpl.d0()
        if (composerImpl.S) {
            composerImpl.k(nodeFactory)
        } else {
            composerImpl.n0()
        }
        s_2.A(R0.f_2.f, composerImpl, boxPolicy)
        s_2.A(R0.f_2.e, composerImpl, localMap)
        s_2.A(R0.f_2.g, composerImpl, compositeKey)
        s_2.w(composerImpl, R0.f_2.h)
        s_2.A(R0.f_2.d, composerImpl, materialized)
        W.k.b(
            l0.i_2.d(
                -1538716206,
                H_2(entry, 11),
                composerImpl
            ),
            null,
            badgedIconContent,
            composerImpl,
            390
        )
        composerImpl.q(true)
    } else {
        composerImpl.U()
    }
    val scope = composerImpl.s()
    if (scope != null) {
        scope.d = A.f_2(
            onClick,
            changed,
            20,
            entry
        )
    }
}

fun showPageIndicator(
    selectedIndex: Int,
    modifier: q_2,
    composer: b0.l,
    changed: Int
) {
    val composerImpl = composer as J_2
    composerImpl.b0(158779119)
    var dirty = changed
    // Only the modifier is compared. selectedIndex is never marked changed, so a new index alone
    // can skip recomposition.
    if ((changed and 0x180) == 0) {
        dirty = (if (composerImpl.f(modifier)) 256 else 128) or changed
    }
    if (composerImpl.R(dirty and 1, (dirty and 0x93) != 146)) {
        val paddedModifier = E.d_2.n(modifier, 8f)
        val startArrangement = E.j_2.a
        val spacing = E.h_2(
            20f,
            C_2(3)
        )
        val rowPolicy = i0_2.a(
            spacing,
            r0.b_2.s,
            composerImpl,
            54
        )
        val compositeKey = java.lang.Long.hashCode(composerImpl.T)
        val localMap = composerImpl.l()
        val materialized = r0.a_2.c(composerImpl, paddedModifier)
        val nodeFactory = R0.f_2.b
        composerImpl.d0()
        if (composerImpl.S) {
            composerImpl.k(nodeFactory)
        } else {
            composerImpl.n0()
        }
        s_2.A(R0.f_2.f, composerImpl, rowPolicy)
        s_2.A(R0.f_2.e, composerImpl, localMap)
        s_2.A(R0.f_2.g, composerImpl, compositeKey)
        s_2.w(composerImpl, R0.f_2.h)
        s_2.A(R0.f_2.d, composerImpl, materialized)
        composerImpl.a0(1924563924)
        // Two dots; the selected one is orange.
        for (index in 0 until 2) {
            r_2.a(
                z_2.d(
                    v0.g_2.b(
                        n0_2.d(
                            r0.n_2.a,
                            16f
                        ),
                        J.e_2.a
                    ),
                    y0.x_2.d(
                        if (index == selectedIndex)
                            4294924800L
                        else
                            4292599262L
                    ),
                    y0.x_2.b
                ),
                composerImpl,
                0
            )
        }
        composerImpl.q(false)
        composerImpl.q(true)
    } else {
        composerImpl.U()
    }
    val scope = composerImpl.s()
    if (scope != null) {
        scope.d = PageIndicatorRestart(
            selectedIndex,
            changed,
            modifier
        )
    }
}

fun showSpacedDivider(
    modifier: q_2,
    composer: b0.l,
    changed: Int
) {
    var modifierValue = modifier
    val composerImpl = composer as J_2
    composerImpl.b0(-622147761)
    // The modifier is always marked unchanged. This function lays out with its own base modifier
    // instead.
    val dirty = changed or 6
    if (composerImpl.R(dirty and 1, (dirty and 3) != 2)) {
        val centerAlignment = r0.b_2.s
        val rowPolicy = i0_2.a(
            E.j_2.a,
            centerAlignment,
            composerImpl,
            48
        )
        val compositeKey = java.lang.Long.hashCode(composerImpl.T)
        val localMap = composerImpl.l()
        val baseModifier = r0.n_2.a
        val materialized = r0.a_2.c(composerImpl, baseModifier)
        val nodeFactory = R0.f_2.b
        composerImpl.d0()
        if (composerImpl.S) {
            composerImpl.k(nodeFactory)
        } else {
            composerImpl.n0()
        }
        s_2.A(R0.f_2.f, composerImpl, rowPolicy)
        s_2.A(R0.f_2.e, composerImpl, localMap)
        s_2.A(R0.f_2.g, composerImpl, compositeKey)
        s_2.w(composerImpl, R0.f_2.h)
        s_2.A(R0.f_2.d, composerImpl, materialized)
        val gap = 8f
        E.d_2.e(
            composerImpl,
            n0_2.h(
                gap
            )
        )
        r_2.a(
            z_2.d(
                n0_2.b(
                    n0_2.h(1f),
                    24f
                ),
                y0.s_2.c,
                y0.x_2.b
            ),
            composerImpl,
            6
        )
        E.d_2.e(
            composerImpl,
            n0_2.h(
                gap
            )
        )
        composerImpl.q(true)
        // The restart records the base modifier, not the one passed in.
        modifierValue = baseModifier
    } else {
        composerImpl.U()
    }
    val scope = composerImpl.s()
    if (scope != null) {
        scope.d = SpacedDividerRestart(
            changed,
            0,
            modifierValue
        )
    }
}

fun showPreview(
    composer: b0.l,
    changed: Int
) {
    val composerImpl = composer as J_2
    composerImpl.b0(-1625965952)
    // With no parameters, any nonzero changed value forces the body to run.
    if (composerImpl.R(changed and 1, changed != 0)) {
        showContentBox(
            previewContent,
            composerImpl,
            6
        )
    } else {
        composerImpl.U()
    }
    val scope = composerImpl.s()
    if (scope != null) {
        scope.d = x_2(changed, 15)
    }
}
