/*
 * Holds what getPointerStatus reports for a point: an object-type bit set, whether an event is
 * there and whether it is selected, a character-kind flag and a list index. The constructor checks
 * each numeric argument through ArgumentCheck.getInstance() before storing it. The getters only
 * read the stored values.
 */
package jp.co.welrirel.android.xmdf;

public class PointerStatusInfo {
	public static final int XE_OBJTYPE_UNKNOWN = 0;
	public static final int XE_OBJTYPE_CHAR = 1;
	public static final int XE_OBJTYPE_MARK = 2;
	public static final int XE_OBJTYPE_ONMASK = 4;
	public static final int XE_OBJTYPE_OFFMASK = 8;
	public static final int XE_OBJTYPE_OTHEREVENT = 16;
	/**
	 * RUBYBASECHAR and WORDWRAPCHAR share the value 32, so bit 32 alone cannot tell them apart;
	 * the same holds for the five types at 4096 and the three at 8192.
	 */
	public static final int XE_OBJTYPE_RUBYBASECHAR = 32;
	public static final int XE_OBJTYPE_WORDWRAPCHAR = 32;
	public static final int XE_OBJTYPE_TATENAKAYOKO = 64;
	public static final int XE_OBJTYPE_GAIJI = 128;
	public static final int XE_OBJTYPE_INLINE_IMG = 256;
	public static final int XE_OBJTYPE_INLINE_ANIM = 512;
	public static final int XE_OBJTYPE_ALIGNED_IMG = 1024;
	public static final int XE_OBJTYPE_ALIGNED_ANIM = 2048;
	public static final int XE_OBJTYPE_TELOP = 4096;
	public static final int XE_OBJTYPE_DIVIDE_RUBY_NOCHAR = 4096;
	public static final int XE_OBJTYPE_TATENAKAYOKO_NOSLT = 4096;
	public static final int XE_OBJTYPE_HRLINE = 4096;
	public static final int XE_OBJTYPE_MARGIN = 4096;
	public static final int XE_OBJTYPE_COMBOBOX = 8192;
	public static final int XE_OBJTYPE_EDITBOX = 8192;
	public static final int XE_OBJTYPE_CHECKBOX = 8192;
	public static final int XE_OBJTYPE_SEARCHTITLE_IMG = 16384;

	/**
	 * NON is 0 and the other char kinds are separate bits, with ENGWORDS (16) below ENGWORD (32).
	 */
	public static final int XE_CHARKIND_NON = 0;
	public static final int XE_CHARKIND_ENG = 1;
	public static final int XE_CHARKIND_ENGWORD = 32;
	public static final int XE_CHARKIND_ENGWORDS = 16;
	public static final int XE_CHARKIND_JWORDENGWORD = 64;

	private long objectType;
	private boolean event;
	private boolean eventSelected;
	private short charKind;
	private long listIndex;

	public PointerStatusInfo(long objectType, boolean event,
			boolean eventSelected, short charKind, long listIndex) {
		ArgumentCheck argcheck = ArgumentCheck.getInstance();
		// objectType is narrowed to int for the flag check, so only its low 32 bits are examined;
		// the list holds every object-type constant except UNKNOWN.
		argcheck.checkflag((int) objectType, new int[] {
				XE_OBJTYPE_CHAR, XE_OBJTYPE_MARK,
				XE_OBJTYPE_ONMASK, XE_OBJTYPE_OFFMASK,
				XE_OBJTYPE_OTHEREVENT, XE_OBJTYPE_RUBYBASECHAR,
				XE_OBJTYPE_WORDWRAPCHAR, XE_OBJTYPE_TATENAKAYOKO,
				XE_OBJTYPE_GAIJI, XE_OBJTYPE_INLINE_IMG,
				XE_OBJTYPE_INLINE_ANIM, XE_OBJTYPE_ALIGNED_IMG,
				XE_OBJTYPE_ALIGNED_ANIM, XE_OBJTYPE_TELOP,
				XE_OBJTYPE_DIVIDE_RUBY_NOCHAR,
				XE_OBJTYPE_TATENAKAYOKO_NOSLT, XE_OBJTYPE_HRLINE,
				XE_OBJTYPE_MARGIN, XE_OBJTYPE_COMBOBOX, XE_OBJTYPE_EDITBOX,
				XE_OBJTYPE_CHECKBOX, XE_OBJTYPE_SEARCHTITLE_IMG });
		// A char kind of NON (0) skips the flag check entirely, which is how the fallback status
		// built in PointerControllerImpl gets through.
		if (charKind != XE_CHARKIND_NON) {
			argcheck.checkflag(charKind, new int[] { XE_CHARKIND_ENG,
					XE_CHARKIND_ENGWORDS, XE_CHARKIND_ENGWORD,
					XE_CHARKIND_JWORDENGWORD });
		}
		// listIndex must lie in 0..0xffffffff, the range of an unsigned 32-bit value held in a
		// long.
		argcheck.check(0, 0xffffffffL, listIndex);

		this.objectType = objectType;
		this.event = event;
		this.eventSelected = eventSelected;
		this.charKind = charKind;
		this.listIndex = listIndex;
	}

	public short getCharKind() {
		return charKind;
	}

	public boolean getEvent() {
		return event;
	}

	public boolean getEventSelected() {
		return eventSelected;
	}

	public long getListIndex() {
		return listIndex;
	}

	public long getObjectType() {
		return objectType;
	}
}
