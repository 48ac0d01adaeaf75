/*
 * Contract for a source exposing an amount, a Source, a flag and a suspending fetch.
 */
package coroutines;

import sources.Source;
import continuation.Continuation2;

public interface DataSource {

    Double getAmount();

    Source getSource();

    Boolean getFlag();

    Object fetch(Continuation2 completion);
}
