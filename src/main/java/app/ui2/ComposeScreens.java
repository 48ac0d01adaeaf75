/*
 * Groups static Jetpack Compose functions that draw texts, icons, a settings row of section
 * titles, a text button and two container layouts. Each function opens a restart group and uses
 * its $changed bits, plus $default for optional lambdas, to decide whether to run its body or skip
 * it. On exit each function hands the restart scope a Function2 built from its own arguments.
 * SettingsScreen and SectionTitle build UI nodes by hand with startNode, createNode or useNode,
 * four ComposeCalls.set calls and endNode. ToggleContent and TabLayout replace omitted lambdas
 * with remembered ProviderFactory instances before passing a remembered composable lambda to
 * ScreenComposables.showContentBox.
 */
package app.ui2;

import androidx.compose.foundation.ImageKt;
import androidx.compose.foundation.layout.Arrangement;
import androidx.compose.foundation.layout.BoxKt;
import androidx.compose.foundation.layout.ColumnKt;
import androidx.compose.foundation.layout.RowKt;
import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.material3.ButtonKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.CompositionLocalMap;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.compose.runtime.internal.ComposableLambdaImpl;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.ui.Alignment;
import androidx.compose.ui.ComposedModifierKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.ColorKt;
import androidx.compose.ui.graphics.painter.Painter;
import androidx.compose.ui.layout.MeasurePolicy;
import androidx.compose.ui.node.ComposeUiNode;
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;
import androidx.compose.ui.res.PainterResources_androidKt;
import androidx.compose.ui.res.StringResources_androidKt;
import androidx.compose.ui.text.font.FontWeight;
import androidx.compose.ui.unit.TextUnitKt;

import app.screens.ScreenComposables;
import app.providers.ProviderFactory;
import app.ui.DefaultTextStyle;
import app.ui.composables.ComposableLambda;

import restart.UpdateScopeLambda;
import tabs.TabLayoutState;
import toggle.ToggleBody;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import android.content.Context;
import android.content.res.Resources;

public abstract class ComposeScreens {

   /**
    * Built once when the class loads, with tracking set to false; emptyPlaceholderLambda is cast
    * to Function3 and becomes the TextButton content in AccountChip.
    */
   public static final ComposableLambdaImpl fadeHeaderLambda = new ComposableLambdaImpl(606549154, false, new ComposableLambda(8));
   public static final ComposableLambdaImpl fadeFooterLambda = new ComposableLambdaImpl(-1068988894, false, new ComposableLambda(9));
   public static final ComposableLambdaImpl emptyPlaceholderLambda = new ComposableLambdaImpl(-1747494099, false, new ComposableLambda(10));

   public static final void LoadingIndicator(Composer $composer, int $changed) {
      Composer composer = $composer;
      composer.startRestartGroup(-356605233);
      // With no parameters only bit 0 matters: a $changed of 0 lets shouldExecute skip an
      // unchanged group, while any nonzero value, such as 1, forces the text to be emitted.
      if (composer.shouldExecute($changed != 0, $changed & 1)) {
         DefaultTextStyle.Text(StringResources_androidKt.stringResource(2131820552, composer, 0), null, ColorKt.Color(4284900966L), TextUnitKt.getSp(24), null, 0L, 3, 0L, 0, false, 0, 0, null, composer, 24960, 261098);
      } else {
         composer.skipToGroupEnd();
      }

      // endRestartGroup may return null, and then no restart lambda is registered; otherwise the
      // scope gets an UpdateScopeLambda carrying the incoming $changed and a number that differs
      // for each composable in this class.
      ScopeUpdateScope scope = composer.endRestartGroup();
      if (scope != null) {
         scope.updateScope(new UpdateScopeLambda($changed, 22));
      }

   }

   public static final void EmptyStateMessage(Composer $composer, int $changed) {
      Composer composer = $composer;
      composer.startRestartGroup(986253761);
      if (composer.shouldExecute($changed != 0, $changed & 1)) {
         DefaultTextStyle.Text(StringResources_androidKt.stringResource(2131820554, composer, 0), null, ColorKt.Color(4284900966L), TextUnitKt.getSp(24), null, 0L, 3, 0L, 0, false, 0, 0, null, composer, 24960, 261098);
      } else {
         composer.skipToGroupEnd();
      }

      ScopeUpdateScope scope = composer.endRestartGroup();
      if (scope != null) {
         scope.updateScope(new UpdateScopeLambda($changed, 21));
      }

   }

   public static final void ItemIcon(Modifier modifier, Composer $composer, int $changed) {
      Composer composer = $composer;
      composer.startRestartGroup(1035665246);
      // Bits 1-2 of dirty hold the modifier state, 4 if it changed and 2 if not, so (dirty & 3)
      // equals 2 only when the modifier is unchanged and bit 0 is clear, which is the one case
      // where shouldExecute may skip.
      int dirty = (composer.changed((Object) modifier) ? 4 : 2) | $changed;
      if (composer.shouldExecute((dirty & 3) != 2, dirty & 1)) {
         Painter icon = PainterResources_androidKt.painterResource(2131231147, composer, 6);
         // dirty & 14 forwards the modifier's slot to showPainterImage and 448 is a fixed set of
         // bits for the other arguments; BadgeIcon has the same shape with another drawable and
         // 1.0F.
         ScreenComposables.showPainterImage(modifier, icon, 2.0F, composer, dirty & 14 | 448);
      } else {
         composer.skipToGroupEnd();
      }

      ScopeUpdateScope scope = composer.endRestartGroup();
      if (scope != null) {
         // The modifier is stored in the restart lambda, so a re-run draws with the same modifier.
         scope.updateScope(new UpdateScopeLambda($changed, 1, modifier));
      }

   }

   public static final void SettingsScreen(Composer $composer, int $changed) {
      Composer composer = $composer;
      composer.startRestartGroup(2055859198);
      if (composer.shouldExecute($changed != 0, $changed & 1)) {
         // Outer box node: it wraps the row, so the screen's button below it keeps its room
         Modifier fill = Modifier.Companion;
         MeasurePolicy boxPolicy = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.Companion.getTopStart(), false);
         int boxKeyHash = composer.getCompoundKeyHash();
         CompositionLocalMap boxLocals = composer.getCurrentCompositionLocalMap();
         Modifier boxModifier = ComposedModifierKt.materializeModifier(composer, fill);
         ComposeUiNode.Companion.getClass();
         Function0 constructor = ComposeUiNode.Companion.getConstructor();
         composer.startNode();
         // On the first composition getInserting is true and a new UI node is built from the
         // constructor; on later passes useNode reuses the existing node, so the setters below
         // update it in place.
         if (composer.getInserting()) {
            composer.createNode(constructor);
         } else {
            composer.useNode();
         }

         // The four setter references are fetched once and reused for the row node, so both nodes
         // go through the same setters.
         Function2 setMeasurePolicy = ComposeUiNode.Companion.getSetMeasurePolicy();
         // The setter order is measure policy, local map, key hash, then modifier; the row below
         // repeats the same sequence, so keep the two in step.
         ComposeCalls.set(setMeasurePolicy, composer, boxPolicy);
         Function2 setLocalMap = ComposeUiNode.Companion.getSetResolvedCompositionLocals();
         ComposeCalls.set(setLocalMap, composer, boxLocals);
         // The key hash is boxed explicitly here, while the row call below lets Java box
         // rowKeyHash.
         Integer boxKeyHashValue = boxKeyHash;
         Function2 setKeyHash = ComposeUiNode.Companion.getSetCompositeKeyHash();
         ComposeCalls.set(setKeyHash, composer, boxKeyHashValue);
         Function2 setModifier = ComposeUiNode.Companion.getSetModifier();
         ComposeCalls.set(setModifier, composer, boxModifier);

         // Inner row node holding the two section titles
         Alignment.Vertical verticalAlignment = Alignment.Companion.getTop();
         MeasurePolicy rowPolicy = RowKt.rowMeasurePolicy(Arrangement.INSTANCE.getStart(), verticalAlignment, composer, 54);
         int rowKeyHash = composer.getCompoundKeyHash();
         CompositionLocalMap rowLocals = composer.getCurrentCompositionLocalMap();
         Modifier rowModifier = ComposedModifierKt.materializeModifier(composer, Modifier.Companion);
         composer.startNode();
         if (composer.getInserting()) {
            composer.createNode(constructor);
         } else {
            composer.useNode();
         }

         ComposeCalls.set(setMeasurePolicy, composer, rowPolicy);
         ComposeCalls.set(setLocalMap, composer, rowLocals);
         ComposeCalls.set(setKeyHash, composer, rowKeyHash);
         ComposeCalls.set(setModifier, composer, rowModifier);
         // Flags 54 fill both bits of SectionTitle's two parameter slots, 6 for the title id and
         // 48 for the long value, so 54 & 19 is 18 and SectionTitle may skip when bit 0 is clear.
         SectionTitle(2131820553, TextUnitKt.getSp(24), composer, 54);
         SectionTitle(2131820555, TextUnitKt.getSp(24), composer, 54);
         // The first endNode closes the row and the second closes the box; they must mirror the
         // two startNode calls, or the node tree is left unbalanced.
         composer.endNode();
         composer.endNode();
      } else {
         composer.skipToGroupEnd();
      }

      ScopeUpdateScope scope = composer.endRestartGroup();
      if (scope != null) {
         scope.updateScope(new UpdateScopeLambda($changed, 19));
      }

   }

   public static final void SectionTitle(int titleRes, long tint, Composer $composer, int $changed) {
      Composer composer = $composer;
      composer.startRestartGroup(1274339356);
      // Mask 19 keeps bit 0 and the low bit of each parameter slot; 18 means both slots report
      // unchanged and there is no force bit, the only case where the body may skip.
      if (composer.shouldExecute(($changed & 19) != 18, $changed & 1)) {
         Alignment.Horizontal horizontalAlignment = Alignment.Companion.getStart();
         MeasurePolicy columnPolicy = ColumnKt.columnMeasurePolicy(Arrangement.INSTANCE.getTop(), horizontalAlignment, composer, 48);
         int keyHash = composer.getCompoundKeyHash();
         CompositionLocalMap locals = composer.getCurrentCompositionLocalMap();
         Modifier columnModifier = ComposedModifierKt.materializeModifier(composer, Modifier.Companion);
         ComposeUiNode.Companion.getClass();
         Function0 constructor = ComposeUiNode.Companion.getConstructor();
         composer.startNode();
         if (composer.getInserting()) {
            composer.createNode(constructor);
         } else {
            composer.useNode();
         }

         ComposeCalls.set(ComposeUiNode.Companion.getSetMeasurePolicy(), composer, columnPolicy);
         ComposeCalls.set(ComposeUiNode.Companion.getSetResolvedCompositionLocals(), composer, locals);
         Integer keyHashValue = keyHash;
         ComposeCalls.set(ComposeUiNode.Companion.getSetCompositeKeyHash(), composer, keyHashValue);
         ComposeCalls.set(ComposeUiNode.Companion.getSetModifier(), composer, columnModifier);
         Painter icon = PainterResources_androidKt.painterResource(2131231095, composer, 6);
         long iconTint = ColorKt.Color(4294924800L);
         // The icon gets a fixed color filter from ComposeCalls.tint, not the tint parameter.
         ImageKt.Image(icon, null, null, null, null, 0.0F, ComposeCalls.tint(iconTint), composer, 1572920, 60);
         // The tint argument goes into Text's fourth slot, where the other Text calls here pass an
         // sp size, and SettingsScreen passes TextUnitKt.getSp(24) for it; the text is bold and
         // uses the same color constant as the icon filter.
         DefaultTextStyle.Text(StringResources_androidKt.stringResource(titleRes, composer, 0), null, ColorKt.Color(4294924800L), tint, FontWeight.Companion.getBold(), 0L, null, 0L, 0, false, 0, 0, null, composer, 1597824, 262058);
         composer.endNode();
      } else {
         composer.skipToGroupEnd();
      }

      ScopeUpdateScope scope = composer.endRestartGroup();
      if (scope != null) {
         // The restart lambda receives titleRes, $changed and tint in that order.
         scope.updateScope(new TitledIconLambda(titleRes, $changed, tint));
      }

   }

   public static final void ErrorMessage(Composer $composer, int $changed) {
      Composer composer = $composer;
      composer.startRestartGroup(1939794356);
      if (composer.shouldExecute($changed != 0, $changed & 1)) {
         // Unlike the other plain texts, this one adds 8 padding and an em value in the sixth
         // slot, and its two flag words differ to match those extra arguments.
         DefaultTextStyle.Text(StringResources_androidKt.stringResource(2131820556, composer, 0), ComposeCalls.padding(Modifier.Companion, 8), ColorKt.Color(4288716960L), TextUnitKt.getSp(16), null, TextUnitKt.getEm(0.03), 3, 0L, 0, false, 0, 0, null, composer, 100688304, 260840);
      } else {
         composer.skipToGroupEnd();
      }

      ScopeUpdateScope scope = composer.endRestartGroup();
      if (scope != null) {
         scope.updateScope(new UpdateScopeLambda($changed, 20));
      }

   }

   public static final void ToggleContent(Function0 content, boolean checked, Composer $composer, int $changed, int $default) {
      Composer composer = $composer;
      composer.startRestartGroup(1879670122);
      // Bit 0 of $default means the caller omitted content; its slot is then set to 6 without
      // comparing the instance, and since 6 & 3 is 2, an omitted content never by itself forces
      // the body to run.
      int contentDefault = $default & 1;
      int dirty;
      if (contentDefault != 0) {
         dirty = $changed | 6;
      } else {
         dirty = (composer.changedInstance(content) ? 4 : 2) | $changed;
      }

      // The checked slot, bits 4-5, is compared only when the caller left it at zero. Example:
      // content unchanged (2) and checked changed (32) give dirty & 19 = 2, not 18, so the body
      // runs.
      if (($changed & 48) == 0) {
         dirty |= composer.changed(checked) ? 32 : 16;
      }

      if (composer.shouldExecute((dirty & 19) != 18, dirty & 1)) {
         if (contentDefault != 0) {
            // The default Function0 is remembered, so every recomposition that still uses the
            // default gets the same instance and the lambda below sees stable input.
            Object remembered = composer.rememberedValue();
            // The empty marker comes back only while this slot has never been filled, so
            // ProviderFactory(4) is built once and stored for later passes.
            if (remembered == Composer.Companion.getEmpty()) {
               remembered = new ProviderFactory(4);
               composer.updateRememberedValue(remembered);
            }

            content = (Function0) remembered;
         }

         // ToggleBody captures the resolved content and checked; rememberComposableLambda keeps
         // one lambda instance under key 1831040397 and updates it, and showContentBox receives it
         // with flags 6.
         ScreenComposables.showContentBox(ComposableLambdaKt.rememberComposableLambda(1831040397, true, new ToggleBody(content, checked), composer, 54), composer, 6);
      } else {
         composer.skipToGroupEnd();
      }

      ScopeUpdateScope scope = composer.endRestartGroup();
      if (scope != null) {
         // content may already be the remembered default here, but $default is passed on
         // unchanged, so the re-run takes the default branch again and reads the same remembered
         // instance.
         scope.updateScope(new ToggleContentLambda(content, checked, $changed, $default));
      }

   }

   public static final void TitleText(Composer $composer, int $changed) {
      Composer composer = $composer;
      composer.startRestartGroup(612985520);
      if (composer.shouldExecute($changed != 0, $changed & 1)) {
         DefaultTextStyle.Text(StringResources_androidKt.stringResource(2131820946, composer, 0), ComposeCalls.padding(Modifier.Companion, 8), ColorKt.Color(4284900966L), TextUnitKt.getSp(16), null, 0L, 3, 0L, 0, false, 0, 0, null, composer, 25008, 261096);
      } else {
         composer.skipToGroupEnd();
      }

      ScopeUpdateScope scope = composer.endRestartGroup();
      if (scope != null) {
         scope.updateScope(new UpdateScopeLambda($changed, 23));
      }

   }

   public static final void AccountChip(Function0 title, Composer $composer, int $changed) {
      Composer composer = $composer;
      composer.startRestartGroup(-106154768);
      // title sits in bits 1-2 (4 changed, 2 same), and skipping needs dirty & 3 to equal 2.
      int dirty = (composer.changedInstance(title) ? 4 : 2) | $changed;
      if (composer.shouldExecute((dirty & 3) != 2, dirty & 1)) {
         Modifier modifier = ComposeCalls.padding(Modifier.Companion, 8);
         Context context = (Context) composer.consume(AndroidCompositionLocals_androidKt.getLocalContext());
         Resources resources = (Resources) composer.consume(AndroidCompositionLocals_androidKt.getLocalResources());
         Resources.Theme theme = context.getTheme();
         // The context's theme is passed to Resources.getColor, so a themed color resource
         // resolves for the current theme, and the int ARGB result is converted to a Compose
         // color.
         long labelColor = ColorKt.Color(resources.getColor(2131099685, theme));
         // The themed label color replaces the content color of the theme's text button colors;
         // the title bits (dirty & 14) are ORed with fixed static bits for the rest.
         ButtonKt.TextButton(title, modifier, false, null, ComposeCalls.textButtonColors(labelColor, composer), null, null, null, null, (kotlin.jvm.functions.Function3) emptyPlaceholderLambda, composer, dirty & 14 | 805306416, 492);
      } else {
         composer.skipToGroupEnd();
      }

      ScopeUpdateScope scope = composer.endRestartGroup();
      if (scope != null) {
         // The restart lambda keeps title, so a re-run gets the same click callback.
         scope.updateScope(new UpdateScopeLambda($changed, 7, title));
      }

   }

   public static final void ButtonLabel(Composer $composer, int $changed) {
      Composer composer = $composer;
      composer.startRestartGroup(-1942156765);
      if (composer.shouldExecute($changed != 0, $changed & 1)) {
         long labelColor = ColorKt.Color(4284900966L);
         ScreenComposables.showRichText(2131821682, TextUnitKt.getSp(28), labelColor, 0L, 0L, 0L, null, ComposeCalls.padding(Modifier.Companion, 8), 0, composer, 12583350, 376);
      } else {
         composer.skipToGroupEnd();
      }

      ScopeUpdateScope scope = composer.endRestartGroup();
      if (scope != null) {
         scope.updateScope(new UpdateScopeLambda($changed, 24));
      }

   }

   public static final void BadgeIcon(Modifier modifier, Composer $composer, int $changed) {
      Composer composer = $composer;
      composer.startRestartGroup(765433374);
      int dirty = (composer.changed((Object) modifier) ? 4 : 2) | $changed;
      if (composer.shouldExecute((dirty & 3) != 2, dirty & 1)) {
         Painter icon = PainterResources_androidKt.painterResource(2131231206, composer, 6);
         ScreenComposables.showPainterImage(modifier, icon, 1.0F, composer, dirty & 14 | 448);
      } else {
         composer.skipToGroupEnd();
      }

      ScopeUpdateScope scope = composer.endRestartGroup();
      if (scope != null) {
         scope.updateScope(new UpdateScopeLambda($changed, 2, modifier));
      }

   }

   /**
    * Each Function0 has its own default bit (1, 2, 4), and each one uses two bits of $changed: bits
    * 0-1, 3-4, 6-7, plus 10-11 for enabled.
    */
   public static final void TabLayout(Function0 leading, Function0 center, Function0 trailing, boolean enabled, Composer $composer, int $changed, int $default) {
      Composer composer = $composer;
      composer.startRestartGroup(-2114465558);
      // An omitted lambda gets its slot filled without calling changedInstance: leading 6 in bits
      // 1-2, center 48 in bits 4-5, trailing 384 in bits 7-8; enabled uses 1024 or 2048 in bits
      // 10-11.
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

      // enabled is compared only when the caller left bits 10-11 at zero.
      if (($changed & 3072) == 0) {
         dirtyTrailing |= composer.changed(enabled) ? 2048 : 1024;
      }

      // 1171 keeps bit 0 and the low bit of each of the four slots, and 1170 is 2+16+128+1024, all
      // unchanged with no force bit. Example: only enabled changed gives 2+16+128+2048, which
      // masks to 146, so the body runs.
      if (composer.shouldExecute((dirtyTrailing & 1171) != 1170, dirtyTrailing & 1)) {
         Object empty = Composer.Companion.getEmpty();
         // Each rememberedValue call reads the next slot in the group, so these three blocks must
         // keep this order; each one stores its own ProviderFactory(4).
         if (leadingDefault != 0) {
            Object remembered = composer.rememberedValue();
            if (remembered == empty) {
               remembered = new ProviderFactory(4);
               composer.updateRememberedValue(remembered);
            }

            leading = (Function0) remembered;
         }

         if (centerDefault != 0) {
            Object remembered = composer.rememberedValue();
            if (remembered == empty) {
               remembered = new ProviderFactory(4);
               composer.updateRememberedValue(remembered);
            }

            center = (Function0) remembered;
         }

         if (trailingDefault != 0) {
            Object remembered = composer.rememberedValue();
            if (remembered == empty) {
               remembered = new ProviderFactory(4);
               composer.updateRememberedValue(remembered);
            }

            trailing = (Function0) remembered;
         }

         // TabLayoutState receives enabled, trailing, leading and center in that order, which
         // differs from this function's parameter order.
         ScreenComposables.showContentBox(ComposableLambdaKt.rememberComposableLambda(-146845747, true, new TabLayoutState(enabled, trailing, leading, center), composer, 54), composer, 6);
      } else {
         composer.skipToGroupEnd();
      }

      ScopeUpdateScope scope = composer.endRestartGroup();
      if (scope != null) {
         // As in ToggleContent, the stored lambdas may be remembered defaults, while $default is
         // kept so the replay resolves them again.
         scope.updateScope(new TabLayoutLambda(leading, center, trailing, enabled, $changed, $default));
      }

   }
}
