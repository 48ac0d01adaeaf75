/*
 * Lists three stub styles: blocking, future-based and asynchronous.
 */
package grpc;

public enum StubType {
    BLOCKING, FUTURE, ASYNC;
}
