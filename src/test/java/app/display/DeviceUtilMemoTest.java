/*
 * Checks both outputs of DeviceUtil.checkMemoValue: its return code and, on refusal, the field and
 * character it reports through the array and builder passed in.
 */
package app.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The marker memo check the XMDF viewer runs before a memo is saved. */
@RunWith(RobolectricTestRunner.class)
public class DeviceUtilMemoTest {

    @Test
    public void memoOfJapaneseTextPassesAndAnEmojiIsRefusedWithItsName() {
        Context context = RuntimeEnvironment.getApplication();
        // One-slot out array that receives the string resource id naming the refused field.
        int[] element = new int[1];
        StringBuilder code = new StringBuilder();
        // Kanji, kana, ASCII and full-width digits all pass: 0 is returned and nothing is written
        // to code.
        assertEquals(0, DeviceUtil.checkMemoValue(context, "漢字とかなABC１２３", element, code));
        assertEquals(0, code.length());

        // An emoji written as a surrogate pair, placed mid-text, gives -1.
        assertEquals(-1, DeviceUtil.checkMemoValue(context, "よい\uD83D\uDE00本", element, code));
        assertEquals(jp.telbevo.reader.R.string.marker_memo_title, element[0]);
        assertTrue(code.toString(), code.toString().contains("\uD83D\uDE00"));
    }
}
