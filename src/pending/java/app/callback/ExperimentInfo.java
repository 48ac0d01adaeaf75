/*
 * Message type holding one string, experimentId_, as field number 1. One default instance is made
 * at class load and handed with its class to z_2.l. Method e answers each requested operation: a
 * new instance, a builder over the default, the message info, the default itself, or a shared
 * parser.
 */
package app.callback;

import builder.MessageBuilder;

import com.google.protobuf.c0_2;
import com.google.protobuf.g0_2;
import com.google.protobuf.x_2;
import com.google.protobuf.y_2;
import com.google.protobuf.z_2;

public final class ExperimentInfo extends z_2 {

  private static final ExperimentInfo DEFAULT_INSTANCE;
  public static final int EXPERIMENT_ID_FIELD_NUMBER = 1;
  private static volatile c0_2 PARSER;
  private String experimentId_ = "";

  static {
    ExperimentInfo defaultInstance = new ExperimentInfo();
    DEFAULT_INSTANCE = defaultInstance;
    z_2.l(ExperimentInfo.class, defaultInstance);
  }

  @Override
  public final Object e(y_2 methodToInvoke) {
    switch (methodToInvoke) {
      case NEW_MUTABLE_INSTANCE:
        return new ExperimentInfo();
      case NEW_BUILDER:
        return new MessageBuilder(DEFAULT_INSTANCE);
      case BUILD_MESSAGE_INFO:
        Object[] objects = new Object[]{"experimentId_"};
        return new g0_2(DEFAULT_INSTANCE, "", objects);
      case GET_DEFAULT_INSTANCE:
        return DEFAULT_INSTANCE;
      case GET_PARSER:
        // The parser is made lazily with double-checked locking: the volatile field is read
        // outside the lock and again inside, so only one parser is stored even when first calls
        // run at the same time.
        c0_2 parser = PARSER;
        if (parser == null) {
          synchronized (ExperimentInfo.class) {
            parser = PARSER;
            if (parser == null) {
              parser = new x_2(DEFAULT_INSTANCE);
              PARSER = parser;
            }
          }
        }
        return parser;
      case GET_MEMOIZED_IS_INITIALIZED:
        // Always answers 1, and the matching SET request does nothing but return null.
        return (byte) 1;
      case SET_MEMOIZED_IS_INITIALIZED:
        return null;
      default:
        throw new UnsupportedOperationException();
    }
  }
}
