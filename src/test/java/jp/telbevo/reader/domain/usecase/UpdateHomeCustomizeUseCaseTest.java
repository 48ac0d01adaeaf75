/*
 * Saves two home categories through UpdateHomeCustomizeUseCase and reads the stored JSON back
 * through a second DefaultHomeCustomizeRepository. The expected text must therefore have reached
 * storage rather than staying only in the first instance.
 */
package jp.telbevo.reader.domain.usecase;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import app.storage.PreferenceManager2;
import jp.telbevo.reader.data.repository.DefaultHomeCustomizeRepository;
import jp.telbevo.reader.model.EditHomeItem;

@RunWith(RobolectricTestRunner.class)
public class UpdateHomeCustomizeUseCaseTest {
    @Test
    public void savedOrderIsStoredThroughTheRepository() {
        // The preference singleton is rebuilt on this test's application, so nothing saved by an
        // earlier test is read back.
        PreferenceManager2.instance = null;
        PreferenceManager2.getInstance().context = RuntimeEnvironment.getApplication();
        List<EditHomeItem> items = Arrays.asList(
                new EditHomeItem("Downloaded", "Key_Downloaded_Books", false),
                new EditHomeItem("Recently read", "Key_Recent_Books", true));

        new UpdateHomeCustomizeUseCase(new DefaultHomeCustomizeRepository()).invoke(items);

        String json = new DefaultHomeCustomizeRepository().getRawJson();
        // The exact text fixes the order of the items, the field names and their order, and the
        // visibility written as a bare boolean; any change in how the list is serialized fails
        // here.
        assertEquals("[{\"categoryName\":\"Downloaded\",\"categoryKey\":\"Key_Downloaded_Books\",\"isVisible\":false},"
                + "{\"categoryName\":\"Recently read\",\"categoryKey\":\"Key_Recent_Books\",\"isVisible\":true}]", json);
    }
}
