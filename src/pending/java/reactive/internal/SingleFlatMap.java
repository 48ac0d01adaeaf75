/*
 * Flowable that subscribes a SingleFlatMapObserver to the source, so each success value is mapped
 * to an inner Flowable. fuseToMaybe instead builds a new PageSource from the same source and
 * mapper.
 */
package reactive.internal;

import functions.Function;
import reactive.Flowable;
import reactive.Single;
import reactive.Subscriber;
import reactive.internal.fuseable.FuseToMaybe;

public final class SingleFlatMap extends Flowable implements FuseToMaybe {

    public final PageSource source;

    public final Function mapper;

    public SingleFlatMap(PageSource source, Function mapper) {
        this.source = source;
        this.mapper = mapper;
    }

    @Override
    public Single fuseToMaybe() {
        return new PageSource(source, mapper, 2);
    }

    @Override
    public void subscribeActual(Subscriber actual) {
        SingleFlatMapObserver parent = new SingleFlatMapObserver(actual, mapper);
        source.subscribe(parent);
    }
}
