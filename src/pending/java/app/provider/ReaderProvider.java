/*
 * Builds a DialogController each time get() is called. Each dependency comes from one of the seven
 * sources given to the constructor and is cast to the type the controller needs. The two e_2
 * instances, each made with 5, are created fresh per call and come from no source.
 */
package app.provider;

import android.app.Application;

import app.callback.TripleSourceLoader;

import io.grpc.okhttp.internal.e_2;

import java.util.Map;

import app.core.BackPressListener;
import app.core.BookRepository;
import app.core.ReaderRepository;
import app.core.ShadowPoint;
import app.deferred.BookDatabaseBase;
import app.inject.InstanceSource;

public final class ReaderProvider implements InstanceSource {
    public final InstanceSource config;
    public final BookDatabaseBase cache;
    public final InstanceSource repository;
    public final BookDatabaseBase scheduler;
    public final BookDatabaseBase application;
    public final BookDatabaseBase store;
    public final InstanceSource tracker;

    public ReaderProvider(InstanceSource config, BookDatabaseBase cache, InstanceSource repository, BookDatabaseBase scheduler, BookDatabaseBase application, BookDatabaseBase store, InstanceSource tracker) {
        this.config = config;
        this.cache = cache;
        this.repository = repository;
        this.scheduler = scheduler;
        this.application = application;
        this.store = store;
        this.tracker = tracker;
    }

    /**
     * Nothing is cached: every call asks each source again and returns a new object, and a source
     * that supplies the wrong type fails with ClassCastException at its cast.
     */
    @Override
    public final Object get() {
        TripleSourceLoader sourceLoader = (TripleSourceLoader) this.config.get();
        Map cacheMap = (Map) this.cache.get();
        ReaderRepository repository2 = (ReaderRepository) this.repository.get();
        e_2 firstInstance = new e_2(5);
        e_2 secondInstance = new e_2(5);
        BackPressListener listener = (BackPressListener) this.scheduler.get();
        Application app = (Application) this.application.get();
        BookRepository bookRepo = (BookRepository) this.store.get();
        ShadowPoint shadow = (ShadowPoint) this.tracker.get();
        return new DialogController(sourceLoader, cacheMap, repository2, firstInstance, secondInstance, listener, app, bookRepo, shadow);
    }
}
