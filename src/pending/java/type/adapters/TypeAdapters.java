/*
 * Builds a fixed set of JSON adapters and factories for common JDK and JSON types once, in its
 * static initializer, and publishes them as constants. A PrimitiveTypeFactory pairs each primitive
 * and its wrapper class with one adapter, and a SingleTypeFactory handles each single class.
 * Calendar gets an AdapterFactory, enums get an EnumTypeFactory, and five adapters are published
 * bare. The class is abstract and has only static members.
 */
package type.adapters;

import json.AdapterWrapper;
import json.BuiltinAdapter;
import json.JsonValue;

import java.net.InetAddress;
import java.net.URI;
import java.net.URL;
import java.util.BitSet;
import java.util.Currency;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicIntegerArray;

public abstract class TypeAdapters {
    public static final SingleTypeFactory bitSetAdapter;
    public static final SingleTypeFactory currencyAdapter;
    public static final BuiltinAdapter stringBufferClassAdapter;
    public static final PrimitiveTypeFactory booleanAdapter;
    public static final PrimitiveTypeFactory charAdapter;
    public static final PrimitiveTypeFactory intAdapter;
    public static final SingleTypeFactory stringBufferAdapter;
    public static final PrimitiveTypeFactory shortAdapter;
    public static final SingleTypeFactory atomicIntegerArrayAdapter;
    public static final SingleTypeFactory classAdapter;
    public static final SingleTypeFactory jsonElementAdapter;
    public static final SingleTypeFactory atomicBooleanAdapter;
    public static final PrimitiveTypeFactory byteAdapter;
    public static final AdapterFactory calendarAdapter;
    public static final SingleTypeFactory atomicIntegerAdapter;
    public static final BuiltinAdapter booleanClassAdapter;
    public static final EnumTypeFactory enumAdapter;
    public static final SingleTypeFactory inetAddressAdapter;
    public static final SingleTypeFactory localeAdapter;
    public static final BuiltinAdapter stringBuilderClassAdapter;
    public static final SingleTypeFactory stringAdapter;
    public static final BuiltinAdapter stringClassAdapter;
    public static final BuiltinAdapter numberAdapter;
    public static final SingleTypeFactory uriAdapter;
    public static final SingleTypeFactory stringBuilderAdapter;
    public static final SingleTypeFactory urlAdapter;
    public static final SingleTypeFactory uuidAdapter;

    static {
        // Each BuiltinAdapter receives a different integer, and no two fields share an adapter
        // instance. The local adapter and wrapper variables are only reused as scratch between
        // assignments.
        BuiltinAdapter adapter = new BuiltinAdapter(12);
        // The Class, BitSet, AtomicInteger, AtomicBoolean, AtomicIntegerArray and Currency
        // adapters pass through an AdapterWrapper built with 2 before reaching their factory. The
        // other single-type factories take the adapter directly.
        AdapterWrapper wrapper = new AdapterWrapper(adapter, 2);
        classAdapter = new SingleTypeFactory(Class.class, wrapper, 0);
        adapter = new BuiltinAdapter(22);
        wrapper = new AdapterWrapper(adapter, 2);
        bitSetAdapter = new SingleTypeFactory(BitSet.class, wrapper, 0);
        // The adapter built with 23 backs the boolean and Boolean factory; the one built with 24
        // is kept only as booleanClassAdapter.
        BuiltinAdapter booleanTypeAdapter = new BuiltinAdapter(23);
        booleanClassAdapter = new BuiltinAdapter(24);
        booleanAdapter = new PrimitiveTypeFactory(Boolean.TYPE, Boolean.class, booleanTypeAdapter);
        adapter = new BuiltinAdapter(25);
        byteAdapter = new PrimitiveTypeFactory(Byte.TYPE, Byte.class, adapter);
        adapter = new BuiltinAdapter(26);
        shortAdapter = new PrimitiveTypeFactory(Short.TYPE, Short.class, adapter);
        adapter = new BuiltinAdapter(27);
        intAdapter = new PrimitiveTypeFactory(Integer.TYPE, Integer.class, adapter);
        adapter = new BuiltinAdapter(28);
        wrapper = new AdapterWrapper(adapter, 2);
        atomicIntegerAdapter = new SingleTypeFactory(AtomicInteger.class, wrapper, 0);
        adapter = new BuiltinAdapter(29);
        wrapper = new AdapterWrapper(adapter, 2);
        atomicBooleanAdapter = new SingleTypeFactory(AtomicBoolean.class, wrapper, 0);
        adapter = new BuiltinAdapter(2);
        wrapper = new AdapterWrapper(adapter, 2);
        atomicIntegerArrayAdapter = new SingleTypeFactory(AtomicIntegerArray.class, wrapper, 0);
        // Exposed as a bare adapter; no factory here binds it to a type.
        numberAdapter = new BuiltinAdapter(3);
        adapter = new BuiltinAdapter(6);
        charAdapter = new PrimitiveTypeFactory(Character.TYPE, Character.class, adapter);
        // The adapter built with 7 backs stringAdapter, and those built with 8, 9 and 10 are only
        // exposed as fields. The StringBuilder and StringBuffer factories get their own adapters,
        // built with 11 and 13.
        BuiltinAdapter stringTypeAdapter = new BuiltinAdapter(7);
        stringBuilderClassAdapter = new BuiltinAdapter(8);
        stringClassAdapter = new BuiltinAdapter(9);
        stringBufferClassAdapter = new BuiltinAdapter(10);
        stringAdapter = new SingleTypeFactory(String.class, stringTypeAdapter, 0);
        adapter = new BuiltinAdapter(11);
        stringBuilderAdapter = new SingleTypeFactory(StringBuilder.class, adapter, 0);
        adapter = new BuiltinAdapter(13);
        stringBufferAdapter = new SingleTypeFactory(StringBuffer.class, adapter, 0);
        adapter = new BuiltinAdapter(14);
        urlAdapter = new SingleTypeFactory(URL.class, adapter, 0);
        adapter = new BuiltinAdapter(15);
        uriAdapter = new SingleTypeFactory(URI.class, adapter, 0);
        adapter = new BuiltinAdapter(16);
        // inetAddressAdapter and jsonElementAdapter are the only single-type factories given 1 as
        // the last argument; every other one gets 0.
        inetAddressAdapter = new SingleTypeFactory(InetAddress.class, adapter, 1);
        adapter = new BuiltinAdapter(17);
        uuidAdapter = new SingleTypeFactory(UUID.class, adapter, 0);
        adapter = new BuiltinAdapter(18);
        wrapper = new AdapterWrapper(adapter, 2);
        currencyAdapter = new SingleTypeFactory(Currency.class, wrapper, 0);
        adapter = new BuiltinAdapter(19);
        // Unlike the others, Calendar's factory receives no Class, only the adapter and 2.
        calendarAdapter = new AdapterFactory(adapter, 2);
        adapter = new BuiltinAdapter(20);
        localeAdapter = new SingleTypeFactory(Locale.class, adapter, 0);
        adapter = new BuiltinAdapter(21);
        jsonElementAdapter = new SingleTypeFactory(JsonValue.class, adapter, 1);
        // Takes only the integer 2 and no adapter from this block.
        enumAdapter = new EnumTypeFactory(2);
    }
}
