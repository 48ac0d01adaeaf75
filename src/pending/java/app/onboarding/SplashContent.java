package app.onboarding;

import app.screens.ScreenComposables;
import app.ui2.ComposeScreens;

import composition.ComposeContext;
import composition.ComposeLocalStore;
import composition.ComposerDefaults;
import composition.ComposerSession;
import composition.EmptyMarker;
import composition.GeneratedSerializer;
import composition.ObservedState;

import core.Unit;

import functions.Function2;
import functions.Supplier;

import lambdas.ComposableLambdas;

import layout.BoxLayout;
import layout.LayoutModifier;
import layout.LayoutModifiers;

import measure.MarlinState;

import node.NodeCompanion;
import node.NodeFactory;
import node.NodeSetters;

import theme.AlertDialogFactory;

import ui.Alignments;
import ui.ModifierMaterializer;
import ui.UiModifier;

import jp.telbevo.reader.ui.features.onboarding.SplashComposeActivity;

/**
 * Composable body for the splash screen; index 0 wraps content in the dialog theme, any other
 * index draws the screen.
 */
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
        GeneratedSerializer generatedSerializer = (GeneratedSerializer) obj;
        int intValue = (Integer) obj2;
        switch (this.index) {
            case 0: {
                // The low two bits of the change flags equal 2 only when nothing changed, so any
                // other value forces execution.
                boolean changed = (intValue & 3) != 2;
                ComposerSession session = (ComposerSession) generatedSerializer;
                if (session.shouldExecute(intValue & 1, changed)) {
                    AlertDialogFactory.render(ComposableLambdas.create(670109873, new SplashContent(this.activity, 1), generatedSerializer), generatedSerializer, 6);
                } else {
                    session.skipToGroupEnd();
                }
                return unit;
            }
            default: {
                boolean changed = (intValue & 3) != 2;
                ComposerSession session = (ComposerSession) generatedSerializer;
                if (session.shouldExecute(intValue & 1, changed)) {
                    // Subscribes to the state holder's UI state so a new value recomposes this
                    // body.
                    ObservedState state = android.support.v4.media.session.a_2.u(this.activity.getStateHolder().uiState, generatedSerializer);
                    LayoutModifier modifier = LayoutModifiers.fill;
                    MarlinState measurePolicy = BoxLayout.measurePolicy(Alignments.start, false);
                    int hashCode = Long.hashCode(session.compoundKeyHash);
                    ComposeContext locals = session.currentLocals();
                    UiModifier materialized = ModifierMaterializer.materialize(generatedSerializer, modifier);
                    NodeCompanion.INSTANCE.getClass();
                    NodeFactory constructor = NodeSetters.constructor;
                    // ルートのレイアウトノードを生成または再利用して設定する
                    session.startReusableNode();
                    // Creates a node on the first composition; on later ones the existing node is
                    // reused.
                    if (session.inserting) {
                        session.createNode(constructor);
                    } else {
                        session.useNode();
                    }
                    // Setters run after node creation or reuse so a reused node also receives
                    // current values.
                    ComposeLocalStore.update(NodeSetters.setMeasurePolicy, generatedSerializer, measurePolicy);
                    ComposeLocalStore.update(NodeSetters.setLocals, generatedSerializer, locals);
                    Integer keyHash = hashCode;
                    ComposeLocalStore.update(NodeSetters.setKeyHash, generatedSerializer, keyHash);
                    ComposeLocalStore.apply(generatedSerializer, NodeSetters.nodeCallback);
                    ComposeLocalStore.update(NodeSetters.setModifier, generatedSerializer, materialized);
                    ScreenComposables.showPreview(generatedSerializer, 0);
                    if (((SplashUiState) state.getValue()).permissionScreenVisible) {
                        // Each branch opens a replace group with its own key, so toggling the flag
                        // swaps content cleanly.
                        session.startReplaceGroup(157203496);
                        SplashComposeActivity activity = this.activity;
                        boolean h = session.changed(activity);
                        Object remembered = session.rememberedValue();
                        EmptyMarker empty = ComposerDefaults.empty;
                        // The effect lambda is rebuilt only when the activity changes or nothing
                        // is stored yet.
                        if (h || remembered == empty) {
                            remembered = new PermissionShownCounter(activity, null);
                            session.updateRememberedValue(remembered);
                        }
                        // Keyed on Unit, so the effect runs once while this branch stays composed,
                        // counting one display.
                        ComposeLocalStore.launchEffect((Function2) remembered, generatedSerializer, unit);
                        boolean h2 = session.changed(activity);
                        Object remembered2 = session.rememberedValue();
                        if (h2 || remembered2 == empty) {
                            // Index 2 selects the permission callback branch of SplashActions.
                            remembered2 = new SplashActions(activity, 2);
                            session.updateRememberedValue(remembered2);
                        }
                        ComposeScreens.ToggleContent((Supplier) remembered2, ((SplashUiState) state.getValue()).pagerIndicatorVisible, generatedSerializer, 0, 0);
                    } else {
                        session.startReplaceGroup(154057399);
                    }
                    // Closes the replace group, then the reusable node; the order must mirror the
                    // starts.
                    session.end(false);
                    session.end(true);
                } else {
                    session.skipToGroupEnd();
                }
                return unit;
            }
        }
    }
}
