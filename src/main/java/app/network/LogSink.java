package app.network;

/**
 * A log destination (KinesisLogger).
 */
public interface LogSink {
}
