package es.zaltaren.sdk.internal;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class IdentifierFilter extends
        GeneratedMessageLite<IdentifierFilter, IdentifierFilter.IdentifierFilterBuilder> implements
        MessageLiteOrBuilder {
    public IdentifierFilter() {
    }

    public long getIdentifier() {
        return this.identifier_;
    }


    @Override
    public final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new IdentifierFilter();
            case NEW_BUILDER:
                return new IdentifierFilterBuilder();
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[] {
                        "identifier_",
                        "filteredInModel_",
                };
                String info =
                        "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001\u0003\u0002\u0007";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER: {
                Parser<IdentifierFilter> parser = PARSER;
                if (parser == null) {
                    synchronized (IdentifierFilter.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new DefaultInstanceBasedParser<IdentifierFilter>(
                                    DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            }
            case GET_MEMOIZED_IS_INITIALIZED:
                return Byte.valueOf((byte) 1);
            case SET_MEMOIZED_IS_INITIALIZED:
                return null;
        }
        throw new UnsupportedOperationException();
    }

    public static IdentifierFilter getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static final class IdentifierFilterBuilder extends
            GeneratedMessageLite.Builder<IdentifierFilter, IdentifierFilterBuilder> implements
            MessageLiteOrBuilder {
        public IdentifierFilterBuilder() {
            super(IdentifierFilter.getDefaultInstance());
        }
    }

    private static final IdentifierFilter DEFAULT_INSTANCE;

    static {
        DEFAULT_INSTANCE = new IdentifierFilter();
        GeneratedMessageLite.registerDefaultInstance(IdentifierFilter.class, DEFAULT_INSTANCE);
    }

    private static volatile Parser<IdentifierFilter> PARSER;

    private long identifier_;
    private boolean filteredInModel_;

    public static final int IDENTIFIER_FIELD_NUMBER = 1;
    public static final int FILTEREDINMODEL_FIELD_NUMBER = 2;
}
