/*
 * Pairs a protobuf message's default instance with the parser taken from it, rejecting null and
 * accepting only generated lite messages, because the constructor casts to GeneratedMessageLite.
 */
package app.proto;

import com.google.common.base.Preconditions;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLite;
import com.google.protobuf.Parser;

public final class ParserHolder {

    public static final ThreadLocal instanceCache =
            new ThreadLocal<>();

    /**
     * A parser for this message type.
     */
    public final Parser parser;

    public final MessageLite defaultInstance;

    public final int sizeCache;

    public ParserHolder(MessageLite defaultInstance) {
        // Throws NullPointerException with this message before any field is assigned.
        Preconditions.checkNotNull(defaultInstance, "defaultInstance cannot be null");
        this.defaultInstance = defaultInstance;
        this.parser = ((GeneratedMessageLite) defaultInstance).getParserForType();
        // Final and assigned only here, so every instance holds -1.
        sizeCache = -1;
    }

}
