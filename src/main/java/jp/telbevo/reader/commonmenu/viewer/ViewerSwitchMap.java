/*
 * Static tables that turn ReadMode and MenuPosition ordinals into case numbers from 1 to 3; a slot
 * left unset stays 0.
 */
package jp.telbevo.reader.commonmenu.viewer;

// 列挙子からswitch用の番号への対応表
public abstract class ViewerSwitchMap {
    /**
     * Indexed by ordinal: VERTICAL_READ_MODE gives 1, SIDE_RIGHT_READ_MODE 2 and SIDE_READ_MODE 3,
     * so index 1, SIDE_READ_MODE's ordinal, holds 3.
     */
    public static final int[] $SwitchMap$jp$telbevo$reader$commonmenu$viewer$ReadMode = new int[ReadMode.values().length];
    public static final int[] $SwitchMap$jp$telbevo$reader$commonmenu$viewer$MenuPosition;

    static {
        // Each assignment is wrapped so that a constant missing at run time leaves its slot at 0
        // instead of failing class setup.
        try {
            $SwitchMap$jp$telbevo$reader$commonmenu$viewer$ReadMode[ReadMode.VERTICAL_READ_MODE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$jp$telbevo$reader$commonmenu$viewer$ReadMode[ReadMode.SIDE_RIGHT_READ_MODE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$jp$telbevo$reader$commonmenu$viewer$ReadMode[ReadMode.SIDE_READ_MODE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        // MenuPosition is numbered in reverse declaration order: POSITION_VERTICAL gives 1,
        // POSITION_RIGHT 2 and POSITION_LEFT 3.
        $SwitchMap$jp$telbevo$reader$commonmenu$viewer$MenuPosition = new int[MenuPosition.values().length];
        try {
            $SwitchMap$jp$telbevo$reader$commonmenu$viewer$MenuPosition[MenuPosition.POSITION_VERTICAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$jp$telbevo$reader$commonmenu$viewer$MenuPosition[MenuPosition.POSITION_RIGHT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$jp$telbevo$reader$commonmenu$viewer$MenuPosition[MenuPosition.POSITION_LEFT.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
