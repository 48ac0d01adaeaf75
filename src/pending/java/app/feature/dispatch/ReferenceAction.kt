package app.feature.dispatch

import android.os.Build
import android.view.View
import android.view.contentcapture.ContentCaptureSession
import androidx.collection.Q_2
import androidx.lifecycle.viewModelScope
import app.display.AppLogger
import app.guidance.GuidanceManager
import app.login.WebPageViewModel
import app.login.WebPageViewModelSuspend
import app.onboarding.FreeChoiceAction
import app.onboarding.LoginChoiceAction
import app.onboarding.OnboardingViewModel
import app.onboarding.OpenBrowserCoroutine
import app.prefs.FirstGuidanceState
import app.prefs.GuidanceKind
import app.route.LicenseAgreementRoute
import app.editmode.TopBarStateCollectAction
import com.google.firebase.crashlytics.FirebaseCrashlytics
import events.EndWelcomeEvent
import events.WelcomeChoice
import events.WelcomeLoginSignUpBeginEvent
import events.WelcomeTrialBeginEvent
import kotlinx.coroutines.launch
import webpage.NavigationEffectEmitter

/**
 * Each caseIndex expects its own receiver type, so an index paired with the wrong receiver throws
 * ClassCastException; any index above 8 takes the else branch.
 */
internal class ReferenceAction(private val caseIndex: Int, private val receiver: Any?) : () -> Any? {
    override operator fun invoke(): Any? = when (caseIndex) {
        0 -> {
            val presenter = (receiver as ActivityViewModel).presenter
            presenter.scope.launch(block = TopBarStateCollectAction(presenter))
            Unit
        }

        1 -> (receiver as R.f_2).M()

        2 -> {
            val view = receiver as View
            val sdkInt = Build.VERSION.SDK_INT
            // The step below needs API 30 or higher. The content-capture step needs API 29 and
            // yields null when below that or when there is no session.
            if (sdkInt >= 30) {
                D1.a_2.g(view)
            }
            if (sdkInt >= 29) {
                val session: ContentCaptureSession? = C1.b_2.a(view)
                if (session != null) U0.a_2(session, view) else null
            } else {
                null
            }
        }

        3 -> {
            val viewModel = receiver as WebPageViewModel
            viewModel.viewModelScope.launch(block = WebPageViewModelSuspend(viewModel))
            Unit
        }

        4 -> {
            val viewModel = receiver as webpage.WebPageViewModel
            viewModel.viewModelScope.launch(block = NavigationEffectEmitter(viewModel))
            Unit
        }

        5 -> {
            val manager = receiver as w0.i_2
            val targetNodes = manager.c
            val eventNodes = manager.d
            val owner = manager.a
            val activeNode = owner.f()
            // With no active node, every node still pending in eventNodes is sent Inactive.
            if (activeNode == null) {
                notifyInactive(eventNodes)
            } else if (activeNode.v) {
                if (targetNodes.c(activeNode)) {
                    activeNode.M0()
                }
                val activeState = activeNode.L0()
                if (!activeNode.i.v) {
                    O0.a_2.b("visitAncestors called on an unattached node")
                }
                // Walks the ancestors of the active node, including itself.
                var node: r0.p_2? = activeNode.i
                var layoutNode: R0.G_2? = R0.k.w(activeNode)
                var targetCount = 0
                while (layoutNode != null) {
                    // A layout node whose l_2 has neither 0x1400 bit set is skipped without
                    // walking its nodes.
                    if (((layoutNode.M.g as r0.p_2).l_2 and 0x1400) != 0) {
                        while (node != null) {
                            val kindSet = node.k_2
                            if ((kindSet and 0x1400) != 0) {
                                if ((kindSet and 0x400) != 0) {
                                    // Nodes up to and including the first 0x400 node get the
                                    // active state. Once a second 0x400 node has been counted,
                                    // ActiveParent is sent instead.
                                    targetCount++
                                }
                                if (node is w0.g_2 && eventNodes.c(node)) {
                                    if (targetCount <= 1) {
                                        node.D(activeState)
                                    } else {
                                        node.D(w0.y_2.ActiveParent)
                                    }
                                    // Removing the node from the set means the Inactive pass below
                                    // only reaches nodes off the ancestor path.
                                    eventNodes.l(node)
                                }
                            }
                            node = node.m
                        }
                    }
                    layoutNode = layoutNode.v()
                    node = layoutNode?.M?.f as R0.I0_2?
                }
                notifyInactive(eventNodes)
            }
            // owner.c() runs when nothing is active or the state is Inactive, even after the walk
            // above.
            if (owner.f() == null || (owner.c as app.focus.A_2).L0() == w0.y_2.Inactive) {
                owner.c()
            }
            // Both sets are cleared and e is reset, so the next run starts from empty sets.
            targetNodes.b()
            eventNodes.b()
            manager.e = false
            Unit
        }

        6 -> {
            val viewModel = receiver as OnboardingViewModel
            // The login and free cases both store 1001 before logging. They differ only in the
            // chosen event and flag.
            FirstGuidanceState.getInstance().updateGuidanceState(GuidanceKind.GUIDANCE, 1001)
            val logger = viewModel.analyticsLogger
            logger.log(EndWelcomeEvent(WelcomeChoice.LOGIN))
            logger.log(WelcomeLoginSignUpBeginEvent)
            GuidanceManager.getInstance().pending = true
            viewModel.viewModelScope.launch(block = LoginChoiceAction(viewModel))
            Unit
        }

        7 -> {
            val viewModel = receiver as OnboardingViewModel
            FirstGuidanceState.getInstance().updateGuidanceState(GuidanceKind.GUIDANCE, 1001)
            val logger = viewModel.analyticsLogger
            logger.log(EndWelcomeEvent(WelcomeChoice.FREE))
            logger.log(WelcomeTrialBeginEvent)
            FirstGuidanceState.freeSelected = true
            FirstGuidanceState.save()
            viewModel.viewModelScope.launch(block = FreeChoiceAction(viewModel))
            Unit
        }

        8 -> {
            val viewModel = receiver as OnboardingViewModel
            val url = viewModel.buildWebUrl(LicenseAgreementRoute)
            val simpleName = OnboardingViewModel::class.java.simpleName
            // On failure the error is logged and recorded, and no browser is opened. The launch
            // below runs only on success.
            url.exceptionOrNull()?.let { e ->
                AppLogger.error(simpleName + ": \u30bd\u30d5\u30c8\u30a6\u30a7\u30a2\u4f7f\u7528\u8a31\u8afe\u5951\u7d04URL\u306e\u69cb\u7bc9\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002. See exception details.")
                FirebaseCrashlytics.getInstance().recordException(e)
            }
            url.onSuccess { value ->
                viewModel.viewModelScope.launch(block = OpenBrowserCoroutine(viewModel, value))
            }
            Unit
        }

        else -> (receiver as z.Y_2).D.N0(7)
    }

    // Sends the Inactive state to every node still held by the set.
    private fun notifyInactive(nodes: Q_2) {
        val elements = nodes.b
        val metadata = nodes.a
        // With fewer than two metadata words, lastIndex is negative and nothing is scanned.
        val lastIndex = metadata.size - 2
        if (lastIndex >= 0) {
            var index = 0
            while (true) {
                var slot = metadata[index]
                // A group of eight control bytes is skipped only when every byte has its top bit
                // set and its lowest bit clear. Any other group is scanned byte by byte.
                if (((slot.inv() shl 7) and slot and -9187201950435737472L) != -9187201950435737472L) {
                    // Gives 8 for every group before lastIndex and 7 for the last one. For
                    // example, index 2 with lastIndex 2 gives 8 - 1 = 7.
                    val count = 8 - ((index - lastIndex).inv() ushr 31)
                    for (j in 0 until count) {
                        // A byte below 128 has its top bit clear, and its element is treated as
                        // present.
                        if ((slot and 0xffL) < 128L) {
                            (elements[(index shl 3) + j] as w0.g_2).D(w0.y_2.Inactive)
                        }
                        slot = slot shr 8
                    }
                    // Only the last group is partial, so the scan ends there.
                    if (count != 8) {
                        break
                    }
                }
                if (index == lastIndex) {
                    break
                }
                index++
            }
        }
    }
}
