/*
 * Draws the first-guidance screen, with the part chosen by index. Index 0 wraps a second instance
 * with index 1 in a composable lambda and hands it to AlertDialogFactory.render. Any other index
 * collects the view model's UI state and opens a full-size layout node holding
 * ScreenComposables.showPreview. Only while welcomeScreenVisible is true, it also passes three
 * remembered callbacks into ComposeScreens.TabLayout. These forward to onNextClick, onTrialClick
 * and onLicenseClick.
 */
package app.onboarding;

import androidx.compose.foundation.layout.BoxKt;
import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.CompositionLocalMap;
import androidx.compose.runtime.SnapshotStateKt;
import androidx.compose.runtime.State;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.ui.Alignment;
import androidx.compose.ui.ComposedModifierKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.layout.MeasurePolicy;
import androidx.compose.ui.node.ComposeUiNode;

import app.screens.ScreenComposables;
import app.ui2.ComposeCalls;
import app.ui2.ComposeScreens;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import theme.AlertDialogFactory;

import jp.telbevo.reader.ui.features.onboarding.FirstGuidanceComposeActivity;

public final class FirstGuidanceContent implements Function2 {
    public final FirstGuidanceComposeActivity activity;
    public final int index;

    public FirstGuidanceContent(FirstGuidanceComposeActivity firstGuidanceComposeActivity, int index) {
        this.index = index;
        this.activity = firstGuidanceComposeActivity;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Unit unit = Unit.INSTANCE;
        switch (this.index) {
            case 0: {
                Composer generatedSerializer = (Composer) obj;
                int intValue = (Integer) obj2;
                int noValue = FirstGuidanceComposeActivity.NO_VALUE;
                // Low two bits equal to 2 mean the caller saw no input change: intValue 2 gives
                // changed false, so shouldExecute may skip the body, while 0 gives changed true
                // and it runs.
                boolean changed = (intValue & 3) != 2;
                Composer session = generatedSerializer;
                if (session.shouldExecute(changed, intValue & 1)) {
                    // The fixed key lets the composer match this wrapped lambda across
                    // recompositions, so the index-1 body is reused rather than rebuilt.
                    AlertDialogFactory.render((Function2) ComposableLambdaKt.composableLambda(generatedSerializer, 15781955, true, new FirstGuidanceContent(this.activity, 1)), generatedSerializer, 6);
                } else {
                    // Nothing changed and skipping is allowed, so the output from the last pass is
                    // kept.
                    session.skipToGroupEnd();
                }
                return unit;
            }
            default: {
                Composer generatedSerializer = (Composer) obj;
                int intValue = (Integer) obj2;
                int noValue = FirstGuidanceComposeActivity.NO_VALUE;
                boolean changed = (intValue & 3) != 2;
                Composer session = generatedSerializer;
                if (session.shouldExecute(changed, intValue & 1)) {
                    // Subscribes to the view model's state flow while this body stays composed;
                    // each new value recomposes it, and state.getValue() reads the latest
                    // FirstGuidanceUiState.
                    State<?> state = SnapshotStateKt.collectAsState(this.activity.getViewModel().getUiState(), null, generatedSerializer, 0, 1);
                    Modifier modifier = SizeKt.fillMaxSize(Modifier.Companion, 1f);
                    // Places children at the top-start corner; false keeps the incoming minimum
                    // constraints from being passed down to children.
                    MeasurePolicy measurePolicy = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.Companion.getTopStart(), false);
                    // The compound key hash is the composite key folded to an int, as stored on
                    // the node.
                    int hashCode = session.getCompoundKeyHash();
                    CompositionLocalMap locals = session.getCurrentCompositionLocalMap();
                    Modifier materialized = ComposedModifierKt.materializeModifier(generatedSerializer, modifier);
                    Function0<ComposeUiNode> constructor = ComposeUiNode.Companion.getConstructor();
                    // ルートのレイアウトノードを生成または再利用して設定する
                    session.startReusableNode();
                    // On first composition the node does not exist yet and is created; on later
                    // passes the existing node at this slot is reused.
                    if (session.getInserting()) {
                        session.createNode(constructor);
                    } else {
                        session.useNode();
                    }
                    // These setters write to the node the composer currently points at, so they
                    // must stay between createNode or useNode and endNode.
                    ComposeCalls.set(ComposeUiNode.Companion.getSetMeasurePolicy(), generatedSerializer, measurePolicy);
                    ComposeCalls.set(ComposeUiNode.Companion.getSetResolvedCompositionLocals(), generatedSerializer, locals);
                    Integer keyHash = hashCode;
                    ComposeCalls.set(ComposeUiNode.Companion.getSetCompositeKeyHash(), generatedSerializer, keyHash);
                    ComposeCalls.set(ComposeUiNode.Companion.getSetModifier(), generatedSerializer, materialized);
                    ScreenComposables.showPreview(generatedSerializer, 0);
                    // Each branch opens a replace group with its own key, so when
                    // welcomeScreenVisible flips the composer drops the other branch's slots,
                    // including the remembered callbacks.
                    if (((FirstGuidanceUiState) state.getValue()).welcomeScreenVisible) {
                        session.startReplaceGroup(-1634468984);
                        OnboardingViewModel viewModel = this.activity.getViewModel();
                        // The callback is rebuilt only when the view model differs from last pass
                        // or the slot is empty on first composition, so TabLayout otherwise gets
                        // the same instance; the three remember steps must keep this order between
                        // passes.
                        boolean h = session.changed(viewModel);
                        Object remembered = session.rememberedValue();
                        Object empty = Composer.Companion.getEmpty();
                        if (h || remembered == empty) {
                            Function0<Unit> action = () -> { viewModel.onNextClick(); return Unit.INSTANCE; };
                            session.updateRememberedValue(action);
                            remembered = action;
                        }
                        Function0 onNext = (Function0) remembered;
                        OnboardingViewModel viewModel2 = this.activity.getViewModel();
                        boolean h2 = session.changed(viewModel2);
                        Object remembered2 = session.rememberedValue();
                        if (h2 || remembered2 == empty) {
                            Function0<Unit> action = () -> { viewModel2.onTrialClick(); return Unit.INSTANCE; };
                            session.updateRememberedValue(action);
                            remembered2 = action;
                        }
                        Function0 onTrial = (Function0) remembered2;
                        OnboardingViewModel viewModel3 = this.activity.getViewModel();
                        boolean h3 = session.changed(viewModel3);
                        Object remembered3 = session.rememberedValue();
                        if (h3 || remembered3 == empty) {
                            Function0<Unit> action = () -> { viewModel3.onLicenseClick(); return Unit.INSTANCE; };
                            session.updateRememberedValue(action);
                            remembered3 = action;
                        }
                        ComposeScreens.TabLayout(onNext, onTrial, (Function0) remembered3, ((FirstGuidanceUiState) state.getValue()).pagerIndicatorVisible, generatedSerializer, 0, 0);
                    } else {
                        // An empty group keeps the structure balanced so the single
                        // endReplaceGroup below closes whichever branch ran.
                        session.startReplaceGroup(-1636939963);
                    }
                    session.endReplaceGroup();
                    // Closes the node opened by startReusableNode.
                    session.endNode();
                } else {
                    session.skipToGroupEnd();
                }
                return unit;
            }
        }
    }
}
