/*
 * Keeps the in-memory item list (get, set, clear) apart from the stored JSON text (read raw,
 * save).
 */
package repository;

import java.util.List;

import jp.telbevo.reader.model.EditHomeItem;

/**
 * The home customisation (order and visibility of the home categories): the stored JSON and the
 * list the use cases keep in memory.
 */
public interface HomeCustomizeRepositoryContract {
    List<EditHomeItem> getCachedItems();

    void setCachedItems(List<EditHomeItem> items);

    void clearCache();

    String getRawJson();

    void saveJson(String json);
}
