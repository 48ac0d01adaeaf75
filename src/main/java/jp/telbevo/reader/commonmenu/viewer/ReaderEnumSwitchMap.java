/*
 * Two tables that map enum ordinals to fixed case numbers so code can switch on them as ints:
 * PageTurnEffect NONE 1, SLIDE 2 and CURL 3, and PageEdgeState FIRST_PAGE 1 and LAST_PAGE 2. Each
 * assignment is in its own try block, so a constant missing at run time leaves only that slot at 0
 * and the rest still load.
 */
package jp.telbevo.reader.commonmenu.viewer;

import app.model.PageEdgeState;
import app.model.PageTurnEffect;

// 列挙型のswitch文用の対応表
public abstract class ReaderEnumSwitchMap {
    public static final int[] $SwitchMap$page$PageEffect = new int[PageTurnEffect.values().length];
    public static final int[] $SwitchMap$page$PageEdge;

    static {
        try {
            $SwitchMap$page$PageEffect[PageTurnEffect.NONE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$page$PageEffect[PageTurnEffect.SLIDE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$page$PageEffect[PageTurnEffect.CURL.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$page$PageEdge = new int[PageEdgeState.values().length];
        try {
            $SwitchMap$page$PageEdge[PageEdgeState.FIRST_PAGE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$page$PageEdge[PageEdgeState.LAST_PAGE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
    }
}
