package app.proto;

import app.util.ErrorReporter;

import com.google.protobuf.c0_2;
import com.google.protobuf.y_2;
import com.google.protobuf.z_2;

/**
 * Holds the default instance of one message type together with the parser obtained from it.
 */
public final class ParserHolder {

    public static final ThreadLocal instanceCache =
            new ThreadLocal<>();

    /**
     * A parser for this message type.
     */
    public final c0_2 parser;

    public final com.google.protobuf.a_2 defaultInstance;

    public final int sizeCache;

    public ParserHolder(com.google.protobuf.a_2 defaultInstance) {
        // Rejects null, because the parser lookup below calls into the instance.
        ErrorReporter.checkNotNull(defaultInstance, "defaultInstance cannot be null");
        this.defaultInstance = defaultInstance;
        this.parser = (c0_2) ((z_2) defaultInstance).e(y_2.GET_PARSER);
        // -1 marks the size as not yet computed.
        sizeCache = -1;
    }

}
