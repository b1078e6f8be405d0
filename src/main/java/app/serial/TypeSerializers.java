/*
 * Builds two lookup tables keyed by class name in a static initializer. The untyped table maps
 * names to ready serializer instances, and the basics table maps names to serializer classes.
 * Primitive and boxed forms are registered under separate names, such as both int and
 * java.lang.Integer, and several types share one instance, such as TextSerializer.TEXT. A staging
 * map keyed by Class is then split into the two tables by the kind of each value.
 */
package app.serial;

import java.io.File;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URI;
import java.net.URL;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

import app.serial.core.BaseSerializer;
import app.serial.error.ErrorMarker;
import app.serial.types.AtomicBooleanSerializer;
import app.serial.types.AtomicIntegerSerializer;
import app.serial.types.AtomicSerializer;
import app.serial.types.BigNumberSerializer;
import app.serial.types.BooleanSerializer;
import app.serial.types.ClassSerializer;
import app.serial.types.DateSerializer;
import app.serial.types.FileSerializer;
import app.serial.types.NumberSerializer;
import app.serial.types.Serializer;
import app.serial.types.StringSerializer;
import app.serial.types.TextSerializer;
import app.serial.types.UuidSerializer;
import app.support.LocationHelper;

public abstract class TypeSerializers
extends LocationHelper
implements Serializable {
    /**
     * Assigned only in the static block, and always 0.
     */
    public static final int mode;
    private static final long serialVersionUID = 1;

    static {
        mode = 0;
        HashMap basics = new HashMap();
        HashMap untyped = new HashMap();
        // Class.getName gives "java.lang.String" here and "char" for Character.TYPE, so primitive
        // and wrapper entries never collide.
        untyped.put(String.class.getName(), new StringSerializer());
        TextSerializer serializer = TextSerializer.TEXT;
        untyped.put(StringBuffer.class.getName(), serializer);
        untyped.put(StringBuilder.class.getName(), serializer);
        untyped.put(Character.class.getName(), serializer);
        untyped.put(Character.TYPE.getName(), serializer);
        // Integer, Long and Double get a fresh NumberSerializer for each entry, while Byte, Short
        // and Float share one static instance across both forms.
        untyped.put(Integer.class.getName(), new NumberSerializer());
        untyped.put(Integer.TYPE.getName(), new NumberSerializer());
        untyped.put(Long.class.getName(), new NumberSerializer());
        untyped.put(Long.TYPE.getName(), new NumberSerializer());
        NumberSerializer byteSerializer = NumberSerializer.BYTE;
        untyped.put(Byte.class.getName(), byteSerializer);
        untyped.put(Byte.TYPE.getName(), byteSerializer);
        NumberSerializer shortSerializer = NumberSerializer.SHORT;
        untyped.put(Short.class.getName(), shortSerializer);
        untyped.put(Short.TYPE.getName(), shortSerializer);
        untyped.put(Double.class.getName(), new NumberSerializer());
        untyped.put(Double.TYPE.getName(), new NumberSerializer());
        NumberSerializer floatSerializer = NumberSerializer.FLOAT;
        untyped.put(Float.class.getName(), floatSerializer);
        untyped.put(Float.TYPE.getName(), floatSerializer);
        untyped.put(Boolean.TYPE.getName(), new BooleanSerializer());
        untyped.put(Boolean.class.getName(), new BooleanSerializer());
        untyped.put(BigInteger.class.getName(), new BigNumberSerializer());
        untyped.put(BigDecimal.class.getName(), new BigNumberSerializer());
        untyped.put(Calendar.class.getName(), DateSerializer.CALENDAR);
        untyped.put(Date.class.getName(), DateSerializer.DATE);
        // Keyed by Class rather than by name; the names are taken when entries are copied below.
        HashMap reference = new HashMap();
        reference.put(URL.class, new TextSerializer());
        reference.put(URI.class, new TextSerializer());
        reference.put(Currency.class, new TextSerializer());
        reference.put(UUID.class, new UuidSerializer());
        reference.put(Pattern.class, new TextSerializer());
        reference.put(Locale.class, new TextSerializer());
        // These values are Class objects, not instances, so they land in basics.
        reference.put(AtomicBoolean.class, AtomicBooleanSerializer.class);
        reference.put(AtomicInteger.class, AtomicIntegerSerializer.class);
        reference.put(AtomicLong.class, AtomicSerializer.class);
        reference.put(File.class, FileSerializer.class);
        reference.put(Class.class, ClassSerializer.class);
        TextSerializer voidSer = TextSerializer.VOID;
        // Void.class and Void.TYPE have different names, "java.lang.Void" and "void", so both
        // entries are needed.
        reference.put(Void.class, voidSer);
        reference.put(Void.TYPE, voidSer);
        // Ready instances go to the instance map, serializer classes to the class map
        for (Map.Entry entry : (Set<Map.Entry>) reference.entrySet()) {
            Object value = entry.getValue();
            // This instanceof check alone decides the table. A TextSerializer or UuidSerializer
            // value passes because it reaches BaseSerializer through SerializerBase, and a Class
            // value never does.
            if (value instanceof BaseSerializer) {
                // put overwrites an existing name, but no staged name repeats one added above, so
                // nothing is replaced.
                untyped.put(((Class) entry.getKey()).getName(), (BaseSerializer) value);
                continue;
            }
            // HashMap iteration order is unspecified, but every key is distinct, so the resulting
            // tables do not depend on that order.
            basics.put(((Class) entry.getKey()).getName(), (Class) value);
        }
        // Added after the loop, so ErrorMarker's name maps only to the Serializer class in basics.
        basics.put(ErrorMarker.class.getName(), Serializer.class);
    }
}
