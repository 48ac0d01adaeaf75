package app.ui2;

import alignment.Alignment;
import alignment.ComposableUtils;
import alignment.Horizontal;
import alignment.Modifier;
import alignment.Spacing;
import alignment.Vertical;

import compat.Roles;

import app.screens.ScreenComposables;
import components.ShadowPoint;

import content.ScreenContentLambda;

import core.ComposableLambda;

import app.providers.ProviderFactory;

import font.ShelfItem;

import functions.Supplier;

import graphics.Colors;
import graphics.ShelfClickListener;
import graphics.SwitchColors;

import image.Switch;

import lambdas.ComposableBlock;
import lambdas.ComposableLambdas;

import layout.BackPressListener;
import layout.BookCategory;
import layout.BoxLayout;
import layout.Column;
import layout.ColumnPolicy;
import layout.Columns;
import layout.FillModifier;
import layout.InnerPadding;
import layout.Modifiers;
import layout.VolumeComparator;

import material.BookOrder;
import app.ui.DefaultTextStyle;
import app.ui.LayoutDefaults;
import material.ListMode;
import material.TextFields;

import measure.MarlinState;

import node.ComposeNodeAction;
import node.ComposeNodeConstructor;
import node.ComposeNodeFields;
import node.ComposeNodeSetter;
import node.ComposeNodes;

import painting.Painter;

import platform.ComposeCore;

import res.BadImageLayer;

import restart.UpdateScopeLambda;

import runtime.ComposeContext;
import runtime.ComposeLocalStore;
import runtime.Composer;
import runtime.ComposerImpl;
import runtime.EmptySlot;
import runtime.ScopeUpdateScope;
import runtime.SlotDefaults;

import tabs.TabLayoutState;

import text.TextAlignment;

import toggle.ToggleBody;

import app.inject.DbUpgradeState;

import android.content.Context;
import android.content.res.Resources;

/**
 * Each function opens a restart group, renders only when its parameter bits say work is needed,
 * and otherwise skips to the group end; on close it registers a lambda that re-invokes the same
 * function so the runtime can recompose it alone.
 */
public abstract class ComposeScreens {

   /**
    * These three blocks are created once per class load and shared by every caller; the integer is
    * the block's key, so changing it makes the runtime treat the block as new content.
    */
   public static final ComposableBlock fadeHeaderLambda = new ComposableBlock(606549154, false, new ScreenContentLambda(8));
   public static final ComposableBlock fadeFooterLambda = new ComposableBlock(-1068988894, false, new ScreenContentLambda(9));
   public static final ComposableBlock emptyPlaceholderLambda = new ComposableBlock(-1747494099, false, new ScreenContentLambda(10));

   public static final void LoadingIndicator(Composer $composer, int $changed) {
      ComposerImpl composer = (ComposerImpl) $composer;
      composer.startRestartGroup(-356605233);
      // With no parameters, the only changed bits are the force and default bits, so any nonzero
      // $changed means the caller asked for execution.
      if (composer.shouldExecute($changed & 1, $changed != 0)) {
         DefaultTextStyle.Text(BadImageLayer.stringResource(composer, 2131820552), null, ShelfClickListener.color(4284900966L), DbUpgradeState.dp(24), null, 0L, new TextAlignment(3), 0L, 0, false, 0, 0, null, composer, 24960, 261098);
      } else {
         composer.skipToGroupEnd();
      }

      ScopeUpdateScope scope = composer.endRestartGroup();
      if (scope != null) {
         // The restart lambda gets the original $changed, not a recomputed value, so the
         // recomposed call sees the same caller-supplied bits.
         scope.updateScope = new UpdateScopeLambda($changed, 22);
      }

   }

   public static final void EmptyStateMessage(Composer $composer, int $changed) {
      ComposerImpl composer = (ComposerImpl) $composer;
      composer.startRestartGroup(986253761);
      if (composer.shouldExecute($changed & 1, $changed != 0)) {
         DefaultTextStyle.Text(BadImageLayer.stringResource(composer, 2131820554), null, ShelfClickListener.color(4284900966L), DbUpgradeState.dp(24), null, 0L, new TextAlignment(3), 0L, 0, false, 0, 0, null, composer, 24960, 261098);
      } else {
         composer.skipToGroupEnd();
      }

      ScopeUpdateScope scope = composer.endRestartGroup();
      if (scope != null) {
         scope.updateScope = new UpdateScopeLambda($changed, 21);
      }

   }

   public static final void ItemIcon(Modifier modifier, Composer $composer, int $changed) {
      ComposerImpl composer = (ComposerImpl) $composer;
      composer.startRestartGroup(1035665246);
      // The low two bits of the modifier slot are 4 when the modifier differs from the last
      // composition and 2 when it is the same; caller bits are ORed on top so a caller's certainty
      // overrides the check.
      int dirty = (composer.changed((Object) modifier) ? 4 : 2) | $changed;
      // (dirty & 3) == 2 means the modifier is known unchanged, which is the only case where
      // skipping is allowed.
      if (composer.shouldExecute(dirty & 1, (dirty & 3) != 2)) {
         Painter icon = com.bumptech.glide.d_2.C(2131231147, composer, 6);
         // Only the modifier's bits (dirty & 14) are forwarded; 448 marks the painter and the
         // float as static for the callee.
         ScreenComposables.showPainterImage(modifier, icon, 2.0F, composer, dirty & 14 | 448);
      } else {
         composer.skipToGroupEnd();
      }

      ScopeUpdateScope scope = composer.endRestartGroup();
      if (scope != null) {
         scope.updateScope = new ShadowPoint($changed, 1, modifier);
      }

   }

   public static final void SettingsScreen(Composer $composer, int $changed) {
      ComposerImpl composer = (ComposerImpl) $composer;
      composer.startRestartGroup(2055859198);
      // The box and the row are emitted inline as two nested layout nodes rather than through
      // helper calls, so every startNode here must be matched by an endNode in the same order.
      if (composer.shouldExecute($changed & 1, $changed != 0)) {
         // Outer box node
         FillModifier fill = VolumeComparator.fill;
         MarlinState boxPolicy = BoxLayout.measurePolicy(Alignment.boxAlignment, false);
         int boxKeyHash = Long.hashCode(composer.compositeKeyHash);
         ComposeContext boxLocals = composer.currentCompositionLocalScope();
         Modifier boxModifier = ComposableUtils.materialize(composer, fill);
         ComposeNodes.companion.getClass();
         ComposeNodeConstructor constructor = ComposeNodeFields.constructor;
         composer.startNode();
         // A node is created only while the composer is inserting new content; on recomposition
         // the existing node is reused and only the setters below update it.
         if (composer.inserting) {
            composer.createNode(constructor);
         } else {
            composer.useNode();
         }

         ComposeNodeSetter setMeasurePolicy = ComposeNodeFields.setMeasurePolicy;
         // The setter order is measure policy, local map, key hash, key-hash action, then
         // modifier; the row below repeats the same sequence, so keep the two in step.
         ComposeLocalStore.set(setMeasurePolicy, composer, boxPolicy);
         ComposeNodeSetter setLocalMap = ComposeNodeFields.setLocalMap;
         ComposeLocalStore.set(setLocalMap, composer, boxLocals);
         Integer boxKeyHashValue = boxKeyHash;
         ComposeNodeSetter setKeyHash = ComposeNodeFields.setKeyHash;
         ComposeLocalStore.set(setKeyHash, composer, boxKeyHashValue);
         ComposeNodeAction keyHashAction = ComposeNodeFields.keyHashAction;
         ComposeLocalStore.apply(composer, keyHashAction);
         ComposeNodeSetter setModifier = ComposeNodeFields.setModifier;
         ComposeLocalStore.set(setModifier, composer, boxModifier);

         // Inner row node holding the two section titles
         Vertical verticalAlignment = Alignment.verticalAlignment;
         Column rowPolicy = Columns.measurePolicy(BackPressListener.rowArrangement, verticalAlignment, composer, 54);
         int rowKeyHash = Long.hashCode(composer.compositeKeyHash);
         ComposeContext rowLocals = composer.currentCompositionLocalScope();
         Modifier rowModifier = ComposableUtils.materialize(composer, Spacing.empty);
         composer.startNode();
         if (composer.inserting) {
            composer.createNode(constructor);
         } else {
            composer.useNode();
         }

         ComposeLocalStore.set(setMeasurePolicy, composer, rowPolicy);
         ComposeLocalStore.set(setLocalMap, composer, rowLocals);
         // The int is boxed automatically here, whereas the box above boxes it explicitly; both
         // pass an Integer to the setter.
         ComposeLocalStore.set(setKeyHash, composer, rowKeyHash);
         ComposeLocalStore.apply(composer, keyHashAction);
         ComposeLocalStore.set(setModifier, composer, rowModifier);
         SectionTitle(2131820553, DbUpgradeState.dp(24), composer, 54);
         SectionTitle(2131820555, DbUpgradeState.dp(24), composer, 54);
         // The first endNode closes the row, the second closes the outer box, so both section
         // titles sit inside the row.
         composer.endNode(true);
         composer.endNode(true);
      } else {
         composer.skipToGroupEnd();
      }

      ScopeUpdateScope scope = composer.endRestartGroup();
      if (scope != null) {
         scope.updateScope = new UpdateScopeLambda($changed, 19);
      }

   }

   public static final void SectionTitle(int titleRes, long tint, Composer $composer, int $changed) {
      ComposerImpl composer = (ComposerImpl) $composer;
      composer.startRestartGroup(1274339356);
      // Bits 18 mean both titleRes and tint are reported unchanged, so skipping happens only when
      // nothing that affects output has moved.
      if (composer.shouldExecute($changed & 1, ($changed & 19) != 18)) {
         Horizontal horizontalAlignment = Alignment.horizontalAlignment;
         ColumnPolicy columnPolicy = BookCategory.measurePolicy(BackPressListener.columnArrangement, horizontalAlignment, composer, 48);
         int keyHash = Long.hashCode(composer.compositeKeyHash);
         ComposeContext locals = composer.currentCompositionLocalScope();
         Modifier columnModifier = ComposableUtils.materialize(composer, Spacing.empty);
         ComposeNodes.companion.getClass();
         ComposeNodeConstructor constructor = ComposeNodeFields.constructor;
         composer.startNode();
         if (composer.inserting) {
            composer.createNode(constructor);
         } else {
            composer.useNode();
         }

         ComposeLocalStore.set(ComposeNodeFields.setMeasurePolicy, composer, columnPolicy);
         ComposeLocalStore.set(ComposeNodeFields.setLocalMap, composer, locals);
         Integer keyHashValue = keyHash;
         ComposeLocalStore.set(ComposeNodeFields.setKeyHash, composer, keyHashValue);
         ComposeLocalStore.apply(composer, ComposeNodeFields.keyHashAction);
         ComposeLocalStore.set(ComposeNodeFields.setModifier, composer, columnModifier);
         Painter icon = com.bumptech.glide.d_2.C(2131231095, composer, 6);
         long iconTint = ShelfClickListener.color(4294924800L);
         // The icon and the title text use the same color literal, so change both together to keep
         // them matching.
         Switch.draw(icon, null, null, null, null, 0.0F, new SwitchColors(5, iconTint), composer, 1572920, 60);
         DefaultTextStyle.Text(BadImageLayer.stringResource(composer, titleRes), null, ShelfClickListener.color(4294924800L), tint, ShelfItem.emphasis, 0L, null, 0L, 0, false, 0, 0, null, composer, 1597824, 262058);
         composer.endNode(true);
      } else {
         composer.skipToGroupEnd();
      }

      ScopeUpdateScope scope = composer.endRestartGroup();
      if (scope != null) {
         // The restart lambda keeps titleRes and tint because this function needs both to render
         // again.
         scope.updateScope = new TitledIconLambda(titleRes, $changed, tint);
      }

   }

   public static final void ErrorMessage(Composer $composer, int $changed) {
      ComposerImpl composer = (ComposerImpl) $composer;
      composer.startRestartGroup(1939794356);
      if (composer.shouldExecute($changed & 1, $changed != 0)) {
         // Unlike the other text helpers, this one passes an alpha-derived value in the sixth slot
         // and pads vertically by 8.
         DefaultTextStyle.Text(BadImageLayer.stringResource(composer, 2131820556), Modifiers.padding(Spacing.empty, 8), ShelfClickListener.color(4288716960L), DbUpgradeState.dp(16), null, DbUpgradeState.alpha(0.03), new TextAlignment(3), 0L, 0, false, 0, 0, null, composer, 100688304, 260840);
      } else {
         composer.skipToGroupEnd();
      }

      ScopeUpdateScope scope = composer.endRestartGroup();
      if (scope != null) {
         scope.updateScope = new UpdateScopeLambda($changed, 20);
      }

   }

   public static final void ToggleContent(Supplier content, boolean checked, Composer $composer, int $changed, int $default) {
      ComposerImpl composer = (ComposerImpl) $composer;
      composer.startRestartGroup(1879670122);
      int contentDefault = $default & 1;
      int dirty;
      // With the default bit set, the content slot is marked static (6), so it never triggers
      // recomposition on its own.
      if (contentDefault != 0) {
         dirty = $changed | 6;
      } else {
         dirty = (composer.changedInstance(content) ? 4 : 2) | $changed;
      }

      // The checked flag is compared only when the caller left its slot (bits 48) unset; if the
      // caller already knows, that answer is kept.
      if (($changed & 48) == 0) {
         dirty |= composer.changed(checked) ? 32 : 16;
      }

      if (composer.shouldExecute(dirty & 1, (dirty & 19) != 18)) {
         if (contentDefault != 0) {
            // The default Supplier is remembered, so every recomposition that still uses the
            // default gets the same instance and the lambda below sees stable input.
            Object remembered = composer.rememberedValue();
            if (remembered == SlotDefaults.empty) {
               remembered = new ProviderFactory(4);
               composer.updateRememberedValue(remembered);
            }

            content = (Supplier) remembered;
         }

         // The rendered body is remembered under its key, and its captured content and checked are
         // refreshed on each execution.
         ScreenComposables.showContentBox(ComposableLambdas.rememberLambda(1831040397, new ToggleBody(content, checked), composer), composer, 6);
      } else {
         composer.skipToGroupEnd();
      }

      ScopeUpdateScope scope = composer.endRestartGroup();
      if (scope != null) {
         // The restart passes the original $default, so a default argument is resolved again on
         // restart rather than frozen.
         scope.updateScope = new ToggleContentLambda(content, checked, $changed, $default);
      }

   }

   public static final void TitleText(Composer $composer, int $changed) {
      ComposerImpl composer = (ComposerImpl) $composer;
      composer.startRestartGroup(612985520);
      if (composer.shouldExecute($changed & 1, $changed != 0)) {
         DefaultTextStyle.Text(BadImageLayer.stringResource(composer, 2131820946), Modifiers.padding(Spacing.empty, 8), ShelfClickListener.color(4284900966L), DbUpgradeState.dp(16), null, 0L, new TextAlignment(3), 0L, 0, false, 0, 0, null, composer, 25008, 261096);
      } else {
         composer.skipToGroupEnd();
      }

      ScopeUpdateScope scope = composer.endRestartGroup();
      if (scope != null) {
         scope.updateScope = new UpdateScopeLambda($changed, 23);
      }

   }

   public static final void AccountChip(Supplier title, Composer $composer, int $changed) {
      ComposerImpl composer = (ComposerImpl) $composer;
      composer.startRestartGroup(-106154768);
      int dirty = (composer.changedInstance(title) ? 4 : 2) | $changed;
      if (composer.shouldExecute(dirty & 1, (dirty & 3) != 2)) {
         Modifier modifier = Modifiers.padding(Spacing.empty, 8);
         InnerPadding contentPadding = LayoutDefaults.DefaultContentPadding;
         Context context = (Context) composer.consume(ComposeCore.localContext);
         Resources resources = (Resources) composer.consume(ComposeCore.localResources);
         // The theme comes from the current context so the resource color follows the active
         // theme.
         Resources.Theme theme = context.getTheme();
         ThreadLocal cache = Roles.cache;
         long labelColor = ShelfClickListener.colorValue(resources.getColor(2131099685, theme));
         long neutral = Colors.neutral;
         // The neutral color goes in three of the four color slots and the themed label color in
         // the second; the title bits (dirty & 14) are ORed with fixed static bits for the rest.
         TextFields.button(title, modifier, false, null, LayoutDefaults.resolveLayoutInfo(((BookOrder) composer.consume(ListMode.local)).colors).withColors(neutral, labelColor, neutral, neutral), null, emptyPlaceholderLambda, composer, dirty & 14 | 805306416, 492);
      } else {
         composer.skipToGroupEnd();
      }

      ScopeUpdateScope scope = composer.endRestartGroup();
      if (scope != null) {
         scope.updateScope = new ComposableLambda($changed, 7, title);
      }

   }

   public static final void ButtonLabel(Composer $composer, int $changed) {
      ComposerImpl composer = (ComposerImpl) $composer;
      composer.startRestartGroup(-1942156765);
      if (composer.shouldExecute($changed & 1, $changed != 0)) {
         long labelColor = ShelfClickListener.color(4284900966L);
         ScreenComposables.showRichText(2131821682, DbUpgradeState.dp(28), labelColor, 0L, 0L, 0L, null, Modifiers.padding(Spacing.empty, 8), 0, composer, 12583350, 376);
      } else {
         composer.skipToGroupEnd();
      }

      ScopeUpdateScope scope = composer.endRestartGroup();
      if (scope != null) {
         scope.updateScope = new UpdateScopeLambda($changed, 24);
      }

   }

   public static final void BadgeIcon(Modifier modifier, Composer $composer, int $changed) {
      ComposerImpl composer = (ComposerImpl) $composer;
      composer.startRestartGroup(765433374);
      int dirty = (composer.changed((Object) modifier) ? 4 : 2) | $changed;
      if (composer.shouldExecute(dirty & 1, (dirty & 3) != 2)) {
         Painter icon = com.bumptech.glide.d_2.C(2131231206, composer, 6);
         ScreenComposables.showPainterImage(modifier, icon, 1.0F, composer, dirty & 14 | 448);
      } else {
         composer.skipToGroupEnd();
      }

      ScopeUpdateScope scope = composer.endRestartGroup();
      if (scope != null) {
         scope.updateScope = new ShadowPoint($changed, 2, modifier);
      }

   }

   /**
    * Each Supplier has its own default bit (1, 2, 4), and each one uses two bits of $changed: bits
    * 0-1, 3-4, 6-7, plus 10-11 for enabled.
    */
   public static final void TabLayout(Supplier leading, Supplier center, Supplier trailing, boolean enabled, Composer $composer, int $changed, int $default) {
      ComposerImpl composer = (ComposerImpl) $composer;
      composer.startRestartGroup(-2114465558);
      int leadingDefault = $default & 1;
      int dirty;
      if (leadingDefault != 0) {
         dirty = $changed | 6;
      } else {
         dirty = (composer.changedInstance(leading) ? 4 : 2) | $changed;
      }

      int centerDefault = $default & 2;
      int dirtyCenter;
      if (centerDefault != 0) {
         dirtyCenter = dirty | 48;
      } else {
         dirtyCenter = dirty | (composer.changedInstance(center) ? 32 : 16);
      }

      int trailingDefault = $default & 4;
      int dirtyTrailing;
      if (trailingDefault != 0) {
         dirtyTrailing = dirtyCenter | 384;
      } else {
         dirtyTrailing = dirtyCenter | (composer.changedInstance(trailing) ? 256 : 128);
      }

      // 3072 covers both bits of the enabled slot; if either is set, the caller's answer is used
      // instead of comparing.
      if (($changed & 3072) == 0) {
         dirtyTrailing |= composer.changed(enabled) ? 2048 : 1024;
      }

      // 1170 is 2+16+128+1024, meaning all four parameters are known unchanged; adding the force
      // bit 1 gives the mask 1171.
      if (composer.shouldExecute(dirtyTrailing & 1, (dirtyTrailing & 1171) != 1170)) {
         EmptySlot empty = SlotDefaults.empty;
         if (leadingDefault != 0) {
            // The three remembered defaults take consecutive slots in a fixed order, so the three
            // checks below must stay in this order for each slot to line up across compositions.
            Object remembered = composer.rememberedValue();
            if (remembered == empty) {
               remembered = new ProviderFactory(4);
               composer.updateRememberedValue(remembered);
            }

            leading = (Supplier) remembered;
         }

         if (centerDefault != 0) {
            Object remembered = composer.rememberedValue();
            if (remembered == empty) {
               remembered = new ProviderFactory(4);
               composer.updateRememberedValue(remembered);
            }

            center = (Supplier) remembered;
         }

         if (trailingDefault != 0) {
            Object remembered = composer.rememberedValue();
            if (remembered == empty) {
               remembered = new ProviderFactory(4);
               composer.updateRememberedValue(remembered);
            }

            trailing = (Supplier) remembered;
         }

         ScreenComposables.showContentBox(ComposableLambdas.rememberLambda(-146845747, new TabLayoutState(enabled, trailing, leading, center), composer), composer, 6);
      } else {
         composer.skipToGroupEnd();
      }

      ScopeUpdateScope scope = composer.endRestartGroup();
      if (scope != null) {
         scope.updateScope = new TabLayoutLambda(leading, center, trailing, enabled, $changed, $default);
      }

   }
}
