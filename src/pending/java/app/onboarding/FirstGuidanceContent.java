package app.onboarding;

import app.feature.dispatch.BoundAction;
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

import reflect.CallableRef;

import theme.AlertDialogFactory;

import ui.Alignments;
import ui.ModifierMaterializer;
import ui.UiModifier;

import jp.telbevo.reader.ui.features.onboarding.FirstGuidanceComposeActivity;

/**
 * Composable body for the first guidance screen; index 0 wraps content in the dialog theme, any
 * other index draws the screen.
 */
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
                GeneratedSerializer generatedSerializer = (GeneratedSerializer) obj;
                int intValue = (Integer) obj2;
                int noValue = FirstGuidanceComposeActivity.NO_VALUE;
                // The low two bits of the change flags equal 2 only when nothing changed, so any
                // other value forces execution.
                boolean changed = (intValue & 3) != 2;
                ComposerSession session = (ComposerSession) generatedSerializer;
                if (session.shouldExecute(intValue & 1, changed)) {
                    // Nests a new instance with index 1 as the themed content; the key and the
                    // flag 6 are passed through unchanged.
                    AlertDialogFactory.render(ComposableLambdas.create(15781955, new FirstGuidanceContent(this.activity, 1), generatedSerializer), generatedSerializer, 6);
                } else {
                    // Nothing changed and skipping is allowed, so the previous output for this
                    // group is kept.
                    session.skipToGroupEnd();
                }
                return unit;
            }
            default: {
                GeneratedSerializer generatedSerializer = (GeneratedSerializer) obj;
                int intValue = (Integer) obj2;
                int noValue = FirstGuidanceComposeActivity.NO_VALUE;
                boolean changed = (intValue & 3) != 2;
                ComposerSession session = (ComposerSession) generatedSerializer;
                if (session.shouldExecute(intValue & 1, changed)) {
                    // Subscribes to the view model's UI state so a new value recomposes this body.
                    ObservedState state = android.support.v4.media.session.a_2.u(this.activity.getViewModel().uiState, generatedSerializer);
                    LayoutModifier modifier = LayoutModifiers.fill;
                    MarlinState measurePolicy = BoxLayout.measurePolicy(Alignments.start, false);
                    // The compound key hash is a long; it is folded to an int before being stored
                    // on the node.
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
                    // Setters run after node creation or reuse, so a reused node also gets current
                    // measure policy, locals, key and modifier.
                    ComposeLocalStore.update(NodeSetters.setMeasurePolicy, generatedSerializer, measurePolicy);
                    ComposeLocalStore.update(NodeSetters.setLocals, generatedSerializer, locals);
                    Integer keyHash = hashCode;
                    ComposeLocalStore.update(NodeSetters.setKeyHash, generatedSerializer, keyHash);
                    ComposeLocalStore.apply(generatedSerializer, NodeSetters.nodeCallback);
                    ComposeLocalStore.update(NodeSetters.setModifier, generatedSerializer, materialized);
                    ScreenComposables.showPreview(generatedSerializer, 0);
                    // Each branch opens a replace group with its own key, so switching the flag
                    // swaps content instead of mismatching slots.
                    if (((FirstGuidanceUiState) state.getValue()).welcomeScreenVisible) {
                        session.startReplaceGroup(-1634468984);
                        OnboardingViewModel viewModel = this.activity.getViewModel();
                        boolean h = session.changed(viewModel);
                        Object remembered = session.rememberedValue();
                        EmptyMarker empty = ComposerDefaults.empty;
                        // Callbacks are rebuilt only when the view model instance changes or
                        // nothing is stored yet, keeping them stable between recompositions.
                        if (h || remembered == empty) {
                            // Binds the view model's onNextClick(); the same pattern follows for
                            // onTrialClick() and onLicenseClick().
                            BoundAction action = new BoundAction(0, viewModel, OnboardingViewModel.class, "onNextClick", "onNextClick()V", 0, 6);
                            session.updateRememberedValue(action);
                            remembered = action;
                        }
                        Supplier onNext = (Supplier) (CallableRef) remembered;
                        OnboardingViewModel viewModel2 = this.activity.getViewModel();
                        boolean h2 = session.changed(viewModel2);
                        Object remembered2 = session.rememberedValue();
                        if (h2 || remembered2 == empty) {
                            BoundAction action = new BoundAction(0, viewModel2, OnboardingViewModel.class, "onTrialClick", "onTrialClick()V", 0, 7);
                            session.updateRememberedValue(action);
                            remembered2 = action;
                        }
                        Supplier onTrial = (Supplier) (CallableRef) remembered2;
                        OnboardingViewModel viewModel3 = this.activity.getViewModel();
                        boolean h3 = session.changed(viewModel3);
                        Object remembered3 = session.rememberedValue();
                        if (h3 || remembered3 == empty) {
                            BoundAction action = new BoundAction(0, viewModel3, OnboardingViewModel.class, "onLicenseClick", "onLicenseClick()V", 0, 8);
                            session.updateRememberedValue(action);
                            remembered3 = action;
                        }
                        ComposeScreens.TabLayout(onNext, onTrial, (Supplier) (CallableRef) remembered3, ((FirstGuidanceUiState) state.getValue()).pagerIndicatorVisible, generatedSerializer, 0, 0);
                    } else {
                        // An empty group keeps group structure balanced when the welcome screen is
                        // hidden.
                        session.startReplaceGroup(-1636939963);
                    }
                    // Closes the replace group, then the reusable node opened above; the order
                    // must mirror the starts.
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
