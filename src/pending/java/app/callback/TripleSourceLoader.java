/*
 * Builds and subscribes a reactive pipeline inside its constructor, so creating the object starts
 * the work. The primary source, the event hub's events and the secondary source are combined and
 * mapped by a MultiCallback, then observed on the background scheduler. They are then
 * concat-mapped through a SourceMapper, observed on the foreground scheduler and delivered to a
 * DelayedAction bound to this object. It also adds a success listener to the task that runs on the
 * given executor.
 */
package app.callback;

import java.util.concurrent.Executor;

import app.callbacks.MultiCallback;
import app.ui.events.DelayedAction;

import checks.Checks;

import component.ComponentWrapper;

import errors.ErrorPolicy;

import flowable.ArrayFlowable;
import flowable.BaseFlowable;
import flowable.ConcatMapFlowable;
import flowable.EmptyFlowable;
import flowable.MergeFlowable;
import flowable.ObserveOnFlowable;
import flowable.ScalarMapFlowable;
import flowable.TransformFlowable;
import flowable.UnboundedRequest;

import pipeline.LoaderConfig;
import pipeline.LoaderListener;
import pipeline.SchedulerSet;
import pipeline.SourceMapper;
import pipeline.StreamSources;

import reactive.StreamBase;
import reactive.TaskScheduler;

import scalar.ScalarSource;

import streams.StreamSource;

import subscribers.CallbackSubscriber;

import tasksource.DefaultTaskSource;
import tasksource.TaskSource;

public final class TripleSourceLoader {
  public final LoaderConfig config;
  public final Executor executor;
  public final LoaderListener listener;
  public ComponentWrapper pendingRequest;

  public TripleSourceLoader(StreamSources factory, TaskSource task, LoaderConfig config, LoaderListener listener, Executor executor) {
    this.config = config;
    this.listener = listener;
    this.executor = executor;
    ((DefaultTaskSource) task).getTask().addOnSuccessListener(executor, new MultiCallback(12));
    SchedulerSet schedulers = factory.schedulers;
    BaseFlowable source1 = factory.primarySource;
    BaseFlowable source2 = factory.eventHub.events;
    BaseFlowable source3 = factory.secondarySource;
    int bufferSize = StreamBase.DEFAULT_BUFFER_SIZE;
    // Each source is checked before use, so a null fails here with a named message rather than
    // somewhere later in the chain.
    Checks.requireNonNull(source1, "source1 is null");
    Checks.requireNonNull(source2, "source2 is null");
    Checks.requireNonNull(source3, "source3 is null");
    StreamSource[] sources = new StreamSource[]{source1, source2, source3};
    ArrayFlowable concat = new ArrayFlowable(sources, 0);
    StreamBase result = null;
    int sourcesSize = StreamBase.DEFAULT_BUFFER_SIZE;
    Checks.requirePositive(3, "maxConcurrency");
    Checks.requirePositive(sourcesSize, "bufferSize");
    // Only when concat is a ScalarSource is its value read at once: null gives
    // EmptyFlowable.INSTANCE and anything else a ScalarMapFlowable with the identity mapper;
    // otherwise result stays null and MergeFlowable wraps concat.
    if ((Object) concat instanceof ScalarSource) {
      ScalarSource scalarCallable = (ScalarSource) (Object) concat;
      Object value = scalarCallable.call();
      result = (value == null) ? EmptyFlowable.INSTANCE : new ScalarMapFlowable(1, value, Checks.IDENTITY);
    }
    if (result == null) {
      result = new MergeFlowable(concat, sourcesSize);
    }
    MultiCallback prefetchMapper = new MultiCallback(21);
    TransformFlowable prefetched = new TransformFlowable(result, prefetchMapper);
    TaskScheduler scheduler1 = schedulers.background;
    Checks.requireNonNull(scheduler1, "scheduler is null");
    Checks.requirePositive(sourcesSize, "bufferSize");
    ObserveOnFlowable observeOn = new ObserveOnFlowable(prefetched, scheduler1, sourcesSize);
    SourceMapper loadMapper = new SourceMapper(factory, 1);
    Checks.requirePositive(2, "prefetch");
    StreamBase result2 = null;
    // The same shortcut applies to observeOn, this time mapping a present value with loadMapper;
    // otherwise a ConcatMapFlowable applies loadMapper with ErrorPolicy.IMMEDIATE.
    if ((Object) observeOn instanceof ScalarSource) {
      ScalarSource scalarCallable2 = (ScalarSource) (Object) observeOn;
      Object value2 = scalarCallable2.call();
      result2 = (value2 == null) ? EmptyFlowable.INSTANCE : new ScalarMapFlowable(1, value2, loadMapper);
    }
    if (result2 == null) {
      result2 = new ConcatMapFlowable(observeOn, loadMapper, ErrorPolicy.IMMEDIATE);
    }
    TaskScheduler scheduler2 = schedulers.foreground;
    Checks.requireNonNull(scheduler2, "scheduler is null");
    Checks.requirePositive(sourcesSize, "bufferSize");
    // Values produced by loadMapper pass to the foreground scheduler before onNext handles them.
    ObserveOnFlowable observeOn2 = new ObserveOnFlowable(result2, scheduler2, sourcesSize);
    DelayedAction onNext = new DelayedAction(this, 29);
    // The subscriber uses UnboundedRequest as its onSubscribe action, and subscribing is the last
    // step, after every stage is in place.
    UnboundedRequest noopOnSubscribe = UnboundedRequest.INSTANCE;
    Checks.requireNonNull(noopOnSubscribe, "onSubscribe is null");
    CallbackSubscriber next = new CallbackSubscriber(onNext, noopOnSubscribe);
    observeOn2.subscribe(next);
  }
}
