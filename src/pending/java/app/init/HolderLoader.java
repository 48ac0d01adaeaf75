/*
 * Returns one of four shared instances by index: 0 service, 1 component, 2 repository, any other
 * value the provider. Reading a holder's static field initializes that holder class on first use.
 */
package app.init;

import java.util.concurrent.Callable;

/**
 * index に応じて各ホルダのインスタンスを返す {@link java.util.concurrent.Callable} 実装。
 */
public final class HolderLoader implements Callable {
    public final int index;

    public HolderLoader(int index) {
        this.index = index;
    }

    @Override
    public final Object call() {
        switch (this.index) {
            case 0:
                return ServiceHolder.service;
            case 1:
                return ComponentHolder.component;
            case 2:
                return RepositoryHolder.repository;
            default:
                return ProviderHolder.provider;
        }
    }
}
