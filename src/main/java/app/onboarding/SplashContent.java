/*
 * Draws the splash screen, with the part chosen by index. Index 0 wraps a second instance with
 * index 1 in a composable lambda for AlertDialogFactory.render. Any other index collects the state
 * holder's UI state and opens a full-size top-start layout node holding
 * ScreenComposables.showPreview. While permissionScreenVisible is true, it launches
 * PermissionShownCounter and shows ComposeScreens.ToggleContent with a remembered index-2
 * SplashActions callback.
 */
package app.onboarding;

import androidx.compose.foundation.layout.BoxKt;
import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.CompositionLocalMap;
import androidx.compose.runtime.EffectsKt;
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

import jp.telbevo.reader.ui.features.onboarding.SplashComposeActivity;

public final class SplashContent implements Function2 {
    public final SplashComposeActivity activity;
    public final int index;

    public SplashContent(SplashComposeActivity splashComposeActivity, int index) {
        this.index = index;
        this.activity = splashComposeActivity;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Unit unit = Unit.INSTANCE;
        Composer generatedSerializer = (Composer) obj;
        int intValue = (Integer) obj2;
        switch (this.index) {
            case 0: {
                // A low-two-bit value of 2 means the caller reports no change, letting
                // shouldExecute skip the body; 0 or 1 gives changed true.
                boolean changed = (intValue & 3) != 2;
                Composer session = generatedSerializer;
                if (session.shouldExecute(changed, intValue & 1)) {
                    // The fixed key lets the composer match this wrapped index-1 lambda across
                    // recompositions.
                    AlertDialogFactory.render((Function2) ComposableLambdaKt.composableLambda(generatedSerializer, 670109873, true, new SplashContent(this.activity, 1)), generatedSerializer, 6);
                } else {
                    session.skipToGroupEnd();
                }
                return unit;
            }
            default: {
                boolean changed = (intValue & 3) != 2;
                Composer session = generatedSerializer;
                if (session.shouldExecute(changed, intValue & 1)) {
                    // Reads the state holder's flow, not the view model's; each new SplashUiState
                    // recomposes this body.
                    State<?> state = SnapshotStateKt.collectAsState(this.activity.getStateHolder().getUiState(), null, generatedSerializer, 0, 1);
                    Modifier modifier = SizeKt.fillMaxSize(Modifier.Companion, 1f);
                    MeasurePolicy measurePolicy = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.Companion.getTopStart(), false);
                    int hashCode = session.getCompoundKeyHash();
                    CompositionLocalMap locals = session.getCurrentCompositionLocalMap();
                    Modifier materialized = ComposedModifierKt.materializeModifier(generatedSerializer, modifier);
                    Function0<ComposeUiNode> constructor = ComposeUiNode.Companion.getConstructor();
                    // ルートのレイアウトノードを生成または再利用して設定する
                    session.startReusableNode();
                    // First composition creates the node; later passes reuse the node already at
                    // this slot.
                    if (session.getInserting()) {
                        session.createNode(constructor);
                    } else {
                        session.useNode();
                    }
                    // These setters target the current node, so they must stay between createNode
                    // or useNode and endNode.
                    ComposeCalls.set(ComposeUiNode.Companion.getSetMeasurePolicy(), generatedSerializer, measurePolicy);
                    ComposeCalls.set(ComposeUiNode.Companion.getSetResolvedCompositionLocals(), generatedSerializer, locals);
                    Integer keyHash = hashCode;
                    ComposeCalls.set(ComposeUiNode.Companion.getSetCompositeKeyHash(), generatedSerializer, keyHash);
                    ComposeCalls.set(ComposeUiNode.Companion.getSetModifier(), generatedSerializer, materialized);
                    ScreenComposables.showPreview(generatedSerializer, 0);
                    // The two branches use distinct group keys, so switching visibility discards
                    // the other branch's slots, including the remembered objects below.
                    if (((SplashUiState) state.getValue()).permissionScreenVisible) {
                        session.startReplaceGroup(157203496);
                        SplashComposeActivity activity = this.activity;
                        // The counter coroutine is rebuilt only when the activity differs from
                        // last pass or the slot is empty on first composition.
                        boolean h = session.changed(activity);
                        Object remembered = session.rememberedValue();
                        Object empty = Composer.Companion.getEmpty();
                        if (h || remembered == empty) {
                            remembered = new PermissionShownCounter(activity, null);
                            session.updateRememberedValue(remembered);
                        }
                        // Keyed on Unit, the effect starts once when this branch enters
                        // composition and is cancelled when it leaves; hiding and reshowing the
                        // permission screen starts it again, which is how retryCount climbs past
                        // 1.
                        EffectsKt.LaunchedEffect(unit, (Function2) remembered, generatedSerializer, 6);
                        boolean h2 = session.changed(activity);
                        Object remembered2 = session.rememberedValue();
                        if (h2 || remembered2 == empty) {
                            // The index-2 action handles the permission screen callback and is
                            // remembered in the next slot under the same rule; the two remember
                            // steps must keep their order.
                            remembered2 = new SplashActions(activity, 2);
                            session.updateRememberedValue(remembered2);
                        }
                        ComposeScreens.ToggleContent((Function0) remembered2, ((SplashUiState) state.getValue()).pagerIndicatorVisible, generatedSerializer, 0, 0);
                    } else {
                        // Empty group so the single endReplaceGroup closes either branch.
                        session.startReplaceGroup(154057399);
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
