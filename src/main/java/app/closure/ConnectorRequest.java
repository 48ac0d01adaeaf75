/*
 * Serves several roles through six untyped fields whose contents depend on how an instance was
 * built. Built with variant 3, it holds int arrays of drawable ids that getColorStateList searches
 * with containsId to pick tint colors, next to static helpers for state lists, progress layers and
 * tinting. Built with a Function1, it is a Compose ScrollableState: scroll runs through
 * ConnectorScroll, and each delta goes through dispatchRawDelta to that function. When the fields
 * hold ArrayLists of String[] records, restoreFromState fills them from '|'-and-tab text and
 * getSerializedData writes the same format back; when they hold Sets and a ComponentContainer, the
 * container methods check each key before delegating. Every use casts a field, so a method works
 * only on an instance whose fields hold the type it expects.
 */
package app.closure;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatDrawableManager;
import androidx.appcompat.widget.ResourceManagerInternal;
import androidx.appcompat.widget.ThemeUtils;
import androidx.compose.foundation.MutatePriority;
import androidx.compose.foundation.MutatorMutex;
import androidx.compose.foundation.gestures.ScrollScope;
import androidx.compose.foundation.gestures.ScrollableState;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.SnapshotStateKt;
import androidx.core.graphics.ColorUtils;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.DependencyException;
import com.google.firebase.components.Qualified;
import com.google.firebase.events.Publisher;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public final class ConnectorRequest implements ScrollableState, ComponentContainer {
   // AppCompat's ThemeUtils state sets (package-private there).
   static final int[] DISABLED_STATE_SET = new int[]{-android.R.attr.state_enabled};
   static final int[] FOCUSED_STATE_SET = new int[]{android.R.attr.state_focused};
   static final int[] PRESSED_STATE_SET = new int[]{android.R.attr.state_pressed};
   static final int[] CHECKED_STATE_SET = new int[]{android.R.attr.state_checked};
   /**
    * An empty set matches every state, which is why each list below puts it last as the fallback.
    */
   static final int[] EMPTY_STATE_SET = new int[0];

   /**
    * By role, these six fields hold int[] id groups, ArrayLists of String[] records, Compose
    * scroll state, or Sets of Qualified keys with markerMemos as the delegate container.
    */
   public Object shelfEntries;
   public Object shelfListEntries;
   public Object keepEntries;
   public Object autoBookmarks;
   public Object manualBookmarks;
   public Object markerMemos;

   public ConnectorRequest(int variant) {
      // Variant 3 fills the fields with the drawable id groups used for tint lookups.
      switch (variant) {
         case 3:
            this.shelfEntries = new int[]{2131230836, 2131230834, 2131230760};
            this.shelfListEntries = new int[]{2131230784, 2131230819, 2131230791, 2131230786, 2131230787, 2131230790, 2131230789};
            this.keepEntries = new int[]{2131230833, 2131230835, 2131230777, 2131230829, 2131230830, 2131230831, 2131230832};
            this.autoBookmarks = new int[]{2131230809, 2131230775, 2131230808};
            this.manualBookmarks = new int[]{2131230827, 2131230837};
            this.markerMemos = new int[]{2131230763, 2131230769, 2131230764, 2131230770};
            return;
         // Any other variant leaves every field null. getColorStateList iterates these arrays
         // through containsId, so it needs an instance built with variant 3.
         default:
            this.shelfEntries = null;
            this.shelfListEntries = null;
            this.keepEntries = null;
            this.autoBookmarks = null;
            this.manualBookmarks = null;
            this.markerMemos = null;
            return;
      }
   }

   /**
    * dispatchRawDelta invokes the source kept in shelfEntries. isScrollInProgress reads
    * autoBookmarks, which starts from mutableStateOf(false). Each of the three fields gets the
    * result of its own call.
    */
   public ConnectorRequest(Function1 source) {
      this.shelfEntries = source;
      // scrollBy forwards to dispatchRawDelta, so scroll actions given this scope consume pixels
      // through the same source function.
      this.shelfListEntries = new ScrollScope() {
         @Override
         public float scrollBy(float pixels) {
            return dispatchRawDelta(pixels);
         }
      };
      this.keepEntries = new MutatorMutex();
      Object initialState = SnapshotStateKt.mutableStateOf(false, SnapshotStateKt.structuralEqualityPolicy());
      this.autoBookmarks = initialState;
      initialState = SnapshotStateKt.mutableStateOf(false, SnapshotStateKt.structuralEqualityPolicy());
      this.manualBookmarks = initialState;
      initialState = SnapshotStateKt.mutableStateOf(false, SnapshotStateKt.structuralEqualityPolicy());
      this.markerMemos = initialState;
   }

   /**
    * With every field null, getSerializedData("shelf") still writes the three tag pairs with
    * nothing between them. Any other request yields an empty string until restoreFromState fills
    * the lists.
    */
   public ConnectorRequest() {
      this.shelfEntries = null;
      this.shelfListEntries = null;
      this.keepEntries = null;
      this.autoBookmarks = null;
      this.manualBookmarks = null;
      this.markerMemos = null;
   }

   /**
    * Linear scan that returns on the first match, and an empty array gives false. Example: ids {4,
    * 9} with targetId 9 return true at the second element. ids must not be null, since the loop
    * reads its length.
    */
   public static boolean containsId(int[] ids, int targetId) {
      for (int current : ids) {
         if (current == targetId) {
            return true;
         }
      }

      return false;
   }

   /**
    * Tests single ids first in a set order, then the group arrays in shelfListEntries,
    * manualBookmarks and markerMemos, then one last id; an id that matches nothing returns null.
    * The first match wins, so an id that is both in a group and tested by an earlier branch gets
    * the earlier branch's colors.
    */
   public ColorStateList getColorStateList(Context context, int id) {
      if (id == 2131230780) {
         return AppCompatResources.getColorStateList(context, 2131099669);
      } else if (id == 2131230826) {
         return AppCompatResources.getColorStateList(context, 2131099672);
      } else if (id == 2131230825) {
         // The two arrays run in parallel, and ColorStateList returns the color of the first state
         // set that matches. The empty set must stay last, or it would hide the other two.
         int[][] states = new int[3][];
         int[] colors = new int[3];
         ColorStateList baseColor = ThemeUtils.getThemeAttrColorStateList(context, 2130968911);
         // A stateful theme list supplies its own colors for the first and last entries. Otherwise
         // single colors are read through getDisabledThemeAttrColor and getThemeAttrColor.
         if (baseColor != null && baseColor.isStateful()) {
            states[0] = DISABLED_STATE_SET;
            colors[0] = baseColor.getColorForState(states[0], 0);
            states[1] = CHECKED_STATE_SET;
            // The checked color comes from the same theme attribute in both branches; only the
            // disabled and default colors depend on whether the theme list is stateful.
            colors[1] = ThemeUtils.getThemeAttrColor(context, 2130968858);
            states[2] = EMPTY_STATE_SET;
            colors[2] = baseColor.getDefaultColor();
         } else {
            states[0] = DISABLED_STATE_SET;
            colors[0] = ThemeUtils.getDisabledThemeAttrColor(context, 2130968911);
            states[1] = CHECKED_STATE_SET;
            colors[1] = ThemeUtils.getThemeAttrColor(context, 2130968858);
            states[2] = EMPTY_STATE_SET;
            colors[2] = ThemeUtils.getThemeAttrColor(context, 2130968911);
         }

         return new ColorStateList(states, colors);
      } else if (id == 2131230768) {
         int accentColor = ThemeUtils.getThemeAttrColor(context, 2130968854);
         // This branch and the next two share createStateList and differ only in the base color
         // passed as accentColor.
         return createStateList(context, accentColor);
      } else if (id == 2131230762) {
         // 0 is fully transparent in ARGB, so the fallback entry is transparent and the pressed
         // and focused entries are the default text color composited over nothing.
         return createStateList(context, 0);
      } else if (id == 2131230767) {
         int surfaceColor = ThemeUtils.getThemeAttrColor(context, 2130968852);
         return createStateList(context, surfaceColor);
      } else if (id != 2131230821 && id != 2131230822) {
         if (containsId((int[])this.shelfListEntries, id)) {
            return ThemeUtils.getThemeAttrColorStateList(context, 2130968860);
         } else if (containsId((int[])this.manualBookmarks, id)) {
            return AppCompatResources.getColorStateList(context, 2131099668);
         } else if (containsId((int[])this.markerMemos, id)) {
            return AppCompatResources.getColorStateList(context, 2131099667);
         } else {
            return id == 2131230818 ? AppCompatResources.getColorStateList(context, 2131099670) : null;
         }
      } else {
         return AppCompatResources.getColorStateList(context, 2131099671);
      }
   }

   /**
    * Only one of the four entries holds accentColor as is, and it comes last, so it applies when
    * none of the first three state sets match. The second and third entries both come from
    * ColorUtils.compositeColors with the same inputs.
    */
   public static ColorStateList createStateList(Context context, int accentColor) {
      // Example: if defaultTextColor is opaque, compositing it over any accentColor returns it
      // unchanged, so the pressed and focused entries both equal defaultTextColor and only the
      // fallback shows the accent.
      int defaultTextColor = ThemeUtils.getThemeAttrColor(context, 2130968859);
      int disabledTextColor = ThemeUtils.getDisabledThemeAttrColor(context, 2130968854);
      int pressedColor = ColorUtils.compositeColors(defaultTextColor, accentColor);
      int[][] states = new int[][]{DISABLED_STATE_SET, PRESSED_STATE_SET, FOCUSED_STATE_SET, EMPTY_STATE_SET};
      int[] colors = new int[]{disabledTextColor, pressedColor, ColorUtils.compositeColors(defaultTextColor, accentColor), accentColor};
      return new ColorStateList(states, colors);
   }

   /**
    * styleId is read as a dimension in pixels and becomes the side of the square that each
    * rendered layer bitmap is sized to; both source drawables come from the given
    * ResourceManagerInternal.
    */
   public static LayerDrawable createProgressDrawable(ResourceManagerInternal theme, Context context, int styleId) {
      int indicatorSize = context.getResources().getDimensionPixelSize(styleId);
      Drawable primaryDrawable = theme.getDrawable(context, 2131230823);
      Drawable secondaryDrawable = theme.getDrawable(context, 2131230824);
      Drawable primaryBitmap;
      Drawable primaryTint;
      // A source is reused only if it is already a BitmapDrawable exactly indicatorSize square;
      // anything else is drawn once into a new ARGB_8888 bitmap of that size. Example: with
      // indicatorSize 16, a 24 by 24 bitmap drawable fails the width test and is re-rendered at 16
      // by 16.
      if (!(primaryDrawable instanceof BitmapDrawable)
         || primaryDrawable.getIntrinsicWidth() != indicatorSize
         || primaryDrawable.getIntrinsicHeight() != indicatorSize) {
         Bitmap rendered = Bitmap.createBitmap(indicatorSize, indicatorSize, Bitmap.Config.ARGB_8888);
         Canvas canvas = new Canvas(rendered);
         primaryDrawable.setBounds(0, 0, indicatorSize, indicatorSize);
         primaryDrawable.draw(canvas);
         primaryBitmap = new BitmapDrawable(rendered);
         // Two separate BitmapDrawables wrap the one rendered bitmap, so the REPEAT tile mode set
         // below on the copy leaves the first layer untiled.
         primaryTint = new BitmapDrawable(rendered);
      } else {
         primaryBitmap = primaryDrawable;
         // Even on reuse, the tiled layer is a new BitmapDrawable over the same Bitmap, so setting
         // its tile mode does not change primaryDrawable itself.
         primaryTint = new BitmapDrawable(((BitmapDrawable)primaryDrawable).getBitmap());
      }

      ((BitmapDrawable)primaryTint).setTileModeX(Shader.TileMode.REPEAT);
      Drawable secondaryTint;
      if (!(secondaryDrawable instanceof BitmapDrawable)
         || secondaryDrawable.getIntrinsicWidth() != indicatorSize
         || secondaryDrawable.getIntrinsicHeight() != indicatorSize) {
         Bitmap rendered = Bitmap.createBitmap(indicatorSize, indicatorSize, Bitmap.Config.ARGB_8888);
         Canvas canvas = new Canvas(rendered);
         secondaryDrawable.setBounds(0, 0, indicatorSize, indicatorSize);
         secondaryDrawable.draw(canvas);
         secondaryTint = new BitmapDrawable(rendered);
      } else {
         // The secondary layer is used once, with no tiled copy.
         secondaryTint = secondaryDrawable;
      }

      // Layer order is the untiled primary, the secondary, then the repeating primary copy. setId
      // gives each index a fixed id so layers can be found with findDrawableByLayerId instead of
      // by position.
      LayerDrawable result = new LayerDrawable(new Drawable[]{primaryBitmap, secondaryTint, (Drawable)primaryTint});
      result.setId(0, 16908288);
      result.setId(1, 16908303);
      result.setId(2, 16908301);
      return result;
   }

   /**
    * mutate() comes first so the filter does not spread to other drawables sharing the same
    * constant state. A null mode falls back to SRC_IN.
    */
   public static void applyTint(Drawable drawable, int tintColor, PorterDuff.Mode tintMode) {
      PorterDuff.Mode effectiveMode = tintMode != null ? tintMode : PorterDuff.Mode.SRC_IN;
      drawable.mutate().setColorFilter(AppCompatDrawableManager.getPorterDuffColorFilter(tintColor, effectiveMode));
   }

   /**
    * Writes the same text restoreFromState parses: fields joined by tabs and each record ended by
    * '|'. Only an exact "shelf" request writes the three tagged sections; the other requests match
    * by substring in the order auto, manual, marker, so a request naming both "auto_bookmark" and
    * "manual_bookmark" gets only the auto records. Any other request returns an empty string, and
    * a non-shelf request must not be null because indexOf is called on it.
    */
   public String getSerializedData(String request) {
      ArrayList listValue = null;
      StringBuffer result = new StringBuffer("");
      if ("shelf".equals(request)) {
         result.append("<shelf>");
         listValue = (ArrayList)this.shelfEntries;
         if (listValue != null) {
            result.append(serializeEntries(listValue));
         }

         // A null list still gets its open and close tags, so the three sections always appear in
         // the same order.
         result.append("</shelf>").append("<shelf_list>");
         listValue = (ArrayList)this.shelfListEntries;
         // The isEmpty check is needed because the grouping below reads the first entry's key
         // before the loop.
         if (listValue != null && !listValue.isEmpty()) {
            StringBuffer temp = new StringBuffer("");
            // Entries sharing a key are grouped into one tab-separated record.
            String lastKey = ((String[])listValue.get(0))[0];
            temp.append(lastKey);
            temp.append("\t");

            // Example: entries [1,a], [1,b], [10,c] give "1\ta\tb|10\tc|". A tab follows a value
            // only when the next entry has the same key, and a '|' plus the new key opens each new
            // group. Only adjacent keys merge, so unsorted keys repeat as separate groups.
            for(int i = 0; i < listValue.size(); ++i) {
               String[] entry = (String[])listValue.get(i);
               if (!lastKey.equals(entry[0])) {
                  lastKey = entry[0];
                  temp.append("|");
                  temp.append(entry[0]);
                  temp.append("\t");
               }

               temp.append(entry[1]);
               if (i < listValue.size() - 1 && lastKey.equals(((String[])listValue.get(i + 1))[0])) {
                  temp.append("\t");
               }
            }

            temp.append("|");
            result.append(temp);
         }

         result.append("</shelf_list>").append("<keep_list>");
         listValue = (ArrayList)this.keepEntries;
         if (listValue != null) {
            result.append(serializeEntries(listValue));
         }

         result.append("</keep_list>");
      } else if (request.indexOf("auto_bookmark") >= 0) {
         listValue = (ArrayList)this.autoBookmarks;
         if (listValue != null) {
            result.append(serializeEntries(listValue));
         }
      } else if (request.indexOf("manual_bookmark") >= 0) {
         listValue = (ArrayList)this.manualBookmarks;
         if (listValue != null) {
            result.append(serializeEntries(listValue));
         }
      } else if (request.indexOf("markermemo") >= 0) {
         listValue = (ArrayList)this.markerMemos;
         if (listValue != null) {
            result.append(serializeEntries(listValue));
         }
      }

      return result.toString();
   }

   /**
    * Example: records {a, b} and {c} give "a\tb|c|", with tabs only between fields and '|' after
    * every record, the last included. An empty list gives an empty buffer, and field text is
    * written unchanged.
    */
   public static StringBuffer serializeEntries(ArrayList entries) {
      StringBuffer result = new StringBuffer("");

      for(int i = 0; i < entries.size(); ++i) {
         String[] entry = (String[])entries.get(i);

         for(int j = 0; j < entry.length; ++j) {
            result.append(entry[j]);
            if (j != entry.length - 1) {
               result.append("\t");
            }
         }

         result.append("|");
      }

      return result;
   }

   /**
    * The type of state picks the branch. A HashMap is read only for the exact "shelf" request and
    * fills the three shelf fields from its "shelf", "shelf_list" and "keep_list" strings, while a
    * String fills the three bookmark fields. Null, any other type, or a HashMap with another
    * request changes nothing.
    */
   public void restoreFromState(Serializable state, String request) {
      // Records are separated by '|' and their fields by tabs.
      if (state != null) {
         if (state instanceof HashMap) {
            if ("shelf".equals(request)) {
               HashMap stateMap = (HashMap)state;
               String contentMark = (String)stateMap.get("shelf");
               if (contentMark != null && !contentMark.equals("")) {
                  this.shelfEntries = new ArrayList();
                  // String.split drops trailing empty strings, so the '|' that ends the last
                  // record adds no empty record.
                  String[] lines = contentMark.split("\\u007C");
                  String[] splitLine = lines;
                  int currentIndex = lines.length;

                  for(int lineHint = 0; lineHint < currentIndex; ++lineHint) {
                     String line = splitLine[lineHint];
                     String[] fields = line.split("\t");
                     ((ArrayList)this.shelfEntries).add(fields);
                  }
               } else {
                  // A missing or empty value gives an empty list, not null, so a later
                  // getSerializedData writes an empty section.
                  this.shelfEntries = new ArrayList();
               }

               contentMark = (String)stateMap.get("shelf_list");
               if (contentMark != null && !contentMark.equals("")) {
                  this.shelfListEntries = new ArrayList();
                  String[] groupParts = contentMark.split("\\u007C");
                  String[] splitPart = groupParts;
                  int currentIndex = groupParts.length;

                  for(int partHint = 0; partHint < currentIndex; ++partHint) {
                     String part = splitPart[partHint];
                     String[] groupFields = part.split("\t");
                     // The key must parse as an int. Otherwise Integer.parseInt throws
                     // NumberFormatException and shelfListEntries is left only partly filled.
                     Integer groupKey = Integer.parseInt(groupFields[0]);
                     // Only groups keyed 1 or 10 and above are kept. Fields are read from last to
                     // first, so "1\ta\tb" becomes [1,b] then [1,a], the reverse of the order
                     // getSerializedData wrote them.
                     if (groupKey == 1 || groupKey >= 10) {
                        for(int fieldIndex = groupFields.length - 1; fieldIndex >= 1; --fieldIndex) {
                           String[] item = new String[2];
                           item[0] = groupFields[0];
                           item[1] = groupFields[fieldIndex];
                           ((ArrayList)this.shelfListEntries).add(item);
                        }
                     }
                  }
               } else {
                  this.shelfListEntries = new ArrayList();
               }

               contentMark = (String)stateMap.get("keep_list");
               if (contentMark != null && !contentMark.equals("")) {
                  this.keepEntries = new ArrayList();
                  String[] keepLines = contentMark.split("\\u007C");
                  String[] keepLine = keepLines;
                  int keepCount = keepLines.length;

                  for(int keepIndex = 0; keepIndex < keepCount; ++keepIndex) {
                     String keepHint = keepLine[keepIndex];
                     String[] keepFields = keepHint.split("\t");
                     ((ArrayList)this.keepEntries).add(keepFields);
                  }
               } else {
                  this.keepEntries = new ArrayList();
               }
            }
         } else if (state instanceof String) {
            String stateText = state.toString();
            // A blank string returns before any field is touched, so the three bookmark lists keep
            // their previous contents.
            if (stateText.trim().length() == 0) {
               return;
            }

            // Unlike getSerializedData, the three markers are checked independently, so a request
            // naming two of them parses the same text into both lists.
            if (request.indexOf("auto_bookmark") >= 0) {
               this.autoBookmarks = new ArrayList();
               String[] splitLines = stateText.split("\\u007C");
               String[] splitLine = splitLines;
               int splitCount = splitLines.length;

               for(int splitIndex = 0; splitIndex < splitCount; ++splitIndex) {
                  String line = splitLine[splitIndex];
                  String[] fields = line.split("\t");
                  ((ArrayList)this.autoBookmarks).add(fields);
               }
            } else {
               // A request without this marker still replaces autoBookmarks with an empty list,
               // dropping what it held; the two branches below do the same for their fields.
               this.autoBookmarks = new ArrayList();
            }

            if (request.indexOf("manual_bookmark") >= 0) {
               this.manualBookmarks = new ArrayList();
               String[] manualLines = stateText.split("\\u007C");
               String[] manualLine = manualLines;
               int manualCount = manualLines.length;

               for(int manualIndex = 0; manualIndex < manualCount; ++manualIndex) {
                  String line = manualLine[manualIndex];
                  String[] fields = line.split("\t");
                  ((ArrayList)this.manualBookmarks).add(fields);
               }
            } else {
               this.manualBookmarks = new ArrayList();
            }

            if (request.indexOf("markermemo") >= 0) {
               this.markerMemos = new ArrayList();
               String[] memoLines = stateText.split("\\u007C");
               String[] memoLine = memoLines;
               int memoCount = memoLines.length;

               for(int memoIndex = 0; memoIndex < memoCount; ++memoIndex) {
                  String line = memoLine[memoIndex];
                  String[] fields = line.split("\t");
                  // Every memo record needs at least three fields, or this throws
                  // ArrayIndexOutOfBoundsException. "&amp;" is decoded last, so "&amp;tab;" ends
                  // as the literal "&tab;".
                  String decodedNote = fields[2];
                  // replaceAll takes a regex, but these three patterns contain no special
                  // characters, so they match literally.
                  decodedNote = decodedNote.replaceAll("&tab;", "\t");
                  decodedNote = decodedNote.replaceAll("&pip;", "|");
                  decodedNote = decodedNote.replaceAll("&amp;", "&");
                  fields[2] = decodedNote;
                  ((ArrayList)this.markerMemos).add(fields);
               }
            } else {
               this.markerMemos = new ArrayList();
            }
         }
      }
   }

   /**
    * Each lookup checks the key against its declared set and then delegates to markerMemos.
    * Undeclared keys throw DependencyException. The sets are shelfEntries for instances, shelfListEntries for
    * providers, keepEntries for deferred values, autoBookmarks for sets and manualBookmarks for
    * set providers.
    */
   @Override
   public Object get(Class type) {
      Qualified key = Qualified.unqualified(type);
      if (!((Set)this.shelfEntries).contains(key)) {
         String message = "Attempting to request an undeclared dependency " + type + ".";
         throw new DependencyException(message);
      } else {
         Object instance = ((ComponentContainer)this.markerMemos).get(type);
         // A Publisher is handed on as a Publisher of its own: the set of events it may publish
         // is not held here, so it publishes through the delegate's.
         if (!type.equals(Publisher.class)) {
            return instance;
         }
         Publisher publisher = (Publisher)instance;
         return (Publisher)publisher::publish;
      }
   }

   @Override
   public Provider getProvider(Qualified key) {
      if (!((Set)this.shelfListEntries).contains(key)) {
         String message = "Attempting to request an undeclared dependency Provider<" + key + ">.";
         throw new DependencyException(message);
      } else {
         return ((ComponentContainer)this.markerMemos).getProvider(key);
      }
   }

   /**
    * Reading a snapshot state's value records the read, so Compose code calling this recomposes
    * when the state changes. The cast needs an instance built from a Function1.
    */
   @Override
   public boolean isScrollInProgress() {
      return (Boolean)((MutableState)this.autoBookmarks).getValue();
   }

   @Override
   public Object get(Qualified key) {
      if (!((Set)this.shelfEntries).contains(key)) {
         String message = "Attempting to request an undeclared dependency " + key + ".";
         throw new DependencyException(message);
      } else {
         return ((ComponentContainer)this.markerMemos).get(key);
      }
   }

   @Override
   public Provider getProvider(Class type) {
      Qualified key = Qualified.unqualified(type);
      // The class is turned into a key, so the same declared-set check as getProvider(Qualified) applies.
      return this.getProvider(key);
   }

   @Override
   public Object scroll(MutatePriority priority, Function2 action, Continuation continuation) {
      Object result = ConnectorScroll.scrollWithMutex(this, priority, action, continuation);
      // COROUTINE_SUSPENDED is passed through so the caller suspends. Any completed result is
      // replaced by Unit.
      return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
   }

   @Override
   public Deferred getDeferred(Class type) {
      // Same class-to-key conversion as getProvider(Class), so the check against keepEntries
      // happens in getDeferred(Qualified).
      Qualified key = Qualified.unqualified(type);
      return this.getDeferred(key);
   }

   @Override
   public Deferred getDeferred(Qualified key) {
      if (!((Set)this.keepEntries).contains(key)) {
         String message = "Attempting to request an undeclared dependency Deferred<" + key + ">.";
         throw new DependencyException(message);
      } else {
         return ((ComponentContainer)this.markerMemos).getDeferred(key);
      }
   }

   @Override
   public Set setOf(Qualified key) {
      if (!((Set)this.autoBookmarks).contains(key)) {
         String message = "Attempting to request an undeclared dependency Set<" + key + ">.";
         throw new DependencyException(message);
      } else {
         return ((ComponentContainer)this.markerMemos).setOf(key);
      }
   }

   @Override
   public Provider setOfProvider(Qualified key) {
      if (!((Set)this.manualBookmarks).contains(key)) {
         String message = "Attempting to request an undeclared dependency Provider<Set<" + key + ">>.";
         throw new DependencyException(message);
      } else {
         return ((ComponentContainer)this.markerMemos).setOfProvider(key);
      }
   }

   @Override
   public float dispatchRawDelta(float source) {
      // The Function1 must return a Number, or the cast throws ClassCastException.
      Object output = ((Function1)this.shelfEntries).invoke(source);
      // Example: with a source that halves its input, a delta of 10f returns 5f, which the scope's
      // scrollBy hands back as the amount consumed. The float is boxed when passed to invoke.
      return ((Number)output).floatValue();
   }
}
