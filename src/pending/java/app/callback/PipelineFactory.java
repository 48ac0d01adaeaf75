/*
 * Builds a new TripleSourceLoader on each get call from seven injected providers. Each provider is
 * asked once per call, in a fixed order. The values of clockProvider and factoryProvider are
 * dropped, so only the calls themselves matter. The other values are cast to the types the
 * loader's constructor takes, so a provider that returns another type fails with
 * ClassCastException.
 */
package app.callback;

import java.util.concurrent.Executor;

public final class PipelineFactory implements inject.ValueFactory {
  public final inject.SessionProvider sessionProvider;
  public final providers.InstanceProvider clockProvider;
  public final pipeline.FactoryProvider factoryProvider;
  public final bridge.BridgeProvider bridgeProvider;
  public final pipeline.ConfigProvider configProvider;
  public final providers.InstanceProvider listenerProvider;
  public final providers.InstanceProvider executorProvider;

  public PipelineFactory(
      inject.SessionProvider sessionProvider,
      providers.InstanceProvider clockProvider,
      pipeline.FactoryProvider factoryProvider,
      bridge.BridgeProvider bridgeProvider,
      pipeline.ConfigProvider configProvider,
      providers.InstanceProvider listenerProvider,
      providers.InstanceProvider receiverProvider) {
    this.sessionProvider = sessionProvider;
    this.clockProvider = clockProvider;
    this.factoryProvider = factoryProvider;
    this.bridgeProvider = bridgeProvider;
    this.configProvider = configProvider;
    this.listenerProvider = listenerProvider;
    // The parameter named receiverProvider is stored as executorProvider, and get requires it to
    // yield an Executor.
    this.executorProvider = receiverProvider;
  }

  @Override
  public final Object get() {
    pipeline.StreamSources factory = (pipeline.StreamSources) this.sessionProvider.get();
    this.clockProvider.get();
    this.factoryProvider.get();
    tasksource.TaskSource task = (tasksource.TaskSource) this.bridgeProvider.get();
    pipeline.LoaderConfig config = (pipeline.LoaderConfig) this.configProvider.get();
    pipeline.LoaderListener listener = (pipeline.LoaderListener) this.listenerProvider.get();
    Executor executor = (Executor) this.executorProvider.get();
    return new TripleSourceLoader(factory, task, config, listener, executor);
  }
}
