/*
 * Maps each Side to a fixed case number for switch statements, indexed by ordinal: LEFT is 1, TOP
 * 2, RIGHT 3 and BOTTOM 4, and any other constant stays 0.
 */
package jp.telbevo.reader.commonmenu.viewer;

/**
 * Side を使う switch 文のための対応表
 */
public abstract class SideSwitchMap {
	public static final int map[];
	static 
	{
		// The array is sized from Side.values(), so every ordinal has a slot, and each
		// NoSuchFieldError catch leaves only that one entry at 0 while the others are still
		// filled.
		map = new int[Side.values().length];
		try 
		{
			map[Side.LEFT.ordinal()] = 1;
		} 
		catch(NoSuchFieldError nosuchfielderror) {}
		try 
		{
			map[Side.TOP.ordinal()] = 2;
		} 
		catch(NoSuchFieldError nosuchfielderror1) {}
		try 
		{
			map[Side.RIGHT.ordinal()] = 3;
		} 
		catch(NoSuchFieldError nosuchfielderror2) {}
		try 
		{
			map[Side.BOTTOM.ordinal()] = 4;
		} 
		catch(NoSuchFieldError nosuchfielderror3) {}
	}
}
