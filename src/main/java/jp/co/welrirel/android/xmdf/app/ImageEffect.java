/*
 * Constants naming the available image transition effects.
 */
package jp.co.welrirel.android.xmdf.app;

public class ImageEffect
{
	public static final int IMAGE_EFFECT_NONE		= 0;
	public static final int IMAGE_EFFECT_SLIDE		= 1;
	public static final int IMAGE_EFFECT_3D		= 2;
}
