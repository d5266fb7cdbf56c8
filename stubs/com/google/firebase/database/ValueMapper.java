// Part of the stand-in for Firebase Realtime Database (firebase-database is not served here): turns what the app
// writes (maps, numbers, strings, its models) into the stored tree and a stored value back into a model.
// A model's properties are its public getters and setters, its public fields, and its fields named with
// @PropertyName; @PropertyName on a field renames the accessors of the same name; @Exclude drops the member it
// marks where that member carries the property, and an excluded getter leaves its property to the field and setter.
package com.google.firebase.database;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

final class ValueMapper {

    /** Keys that are 32-bit integers come first, in numeric order; the others follow in string order. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer ia = asInt(a), ib = asInt(b);
            if (ia != null && ib != null) return ia.compareTo(ib);
            if (ia != null) return -1;
            if (ib != null) return 1;
            return a.compareTo(b);
        }
    };

    private static final Map<Class<?>, Map<String, Property>> PROPERTIES = new ConcurrentHashMap<>();

    private ValueMapper() {
    }

    private static Integer asInt(String key) {
        try {
            int value = Integer.parseInt(key);
            return String.valueOf(value).equals(key) ? value : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The stored form: String, Boolean, Long, Double or a key-ordered map of them; null for no data. */
    static Object toStored(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Number) {
            Number n = (Number) value;
            if (n instanceof Integer || n instanceof Long || n instanceof Short || n instanceof Byte) return n.longValue();
            double d = n.doubleValue();
            return d == Math.rint(d) && Math.abs(d) < (1L << 53) ? (Object) (long) d : (Object) d;
        }
        // A Character is stored here as a one-letter String; Firebase refuses Characters with a
        // DatabaseException.
        if (value instanceof Character) return value.toString();
        if (value instanceof Enum) return ((Enum<?>) value).name();
        Map<String, Object> stored = new TreeMap<>(KEY_ORDER);
        if (value instanceof Map) {
            if (ServerValue.TIMESTAMP.equals(value)) return System.currentTimeMillis();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                // Map keys of any type are turned into strings here by String.valueOf; Firebase
                // throws DatabaseException for maps whose keys are not strings.
                putStored(stored, String.valueOf(e.getKey()), e.getValue());
            }
        } else if (value instanceof Collection) {
            int i = 0;
            for (Object item : (Collection<?>) value) putStored(stored, String.valueOf(i++), item);
        } else if (value.getClass().isArray()) {
            // An array is stored here like a list, keyed "0", "1" and so on; Firebase refuses
            // arrays and asks for Lists instead.
            for (int i = 0; i < Array.getLength(value); i++) putStored(stored, String.valueOf(i), Array.get(value, i));
        } else {
            for (Property p : properties(value.getClass()).values()) {
                if (p.getter != null || p.field != null) putStored(stored, p.name, p.get(value));
            }
        }
        return stored.isEmpty() ? null : stored;
    }

    private static void putStored(Map<String, Object> stored, String key, Object value) {
        Object v = toStored(value);
        if (v != null) stored.put(key, v);
    }

    /** A copy that the caller may change: maps come back as HashMaps. */
    static Object toPlain(Object stored) {
        // Children keyed "0", "1", "2" also come back here as a HashMap; Firebase gives an
        // ArrayList for such array-like children.
        if (!(stored instanceof Map)) return stored;
        HashMap<String, Object> plain = new HashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) stored).entrySet()) plain.put((String) e.getKey(), toPlain(e.getValue()));
        return plain;
    }

    static Object fromStored(Object stored, Type type) {
        if (stored == null) return null;
        Class<?> raw = rawClass(type);
        try {
            if (raw == Object.class) return toPlain(stored);
            if (raw == String.class) {
                if (stored instanceof Map) throw new ClassCastException();
                // Numbers and booleans are turned into their text here; Firebase throws
                // DatabaseException when a stored value that is not a String is read into a
                // String.
                return String.valueOf(stored);
            }
            if (raw == boolean.class || raw == Boolean.class) return (Boolean) stored;
            // A value outside the int range is cut down silently by intValue here, so 4294967297
            // becomes 1; Firebase throws DatabaseException for it.
            if (raw == int.class || raw == Integer.class) return ((Number) stored).intValue();
            if (raw == long.class || raw == Long.class) return ((Number) stored).longValue();
            if (raw == double.class || raw == Double.class) return ((Number) stored).doubleValue();
            if (raw == float.class || raw == Float.class) return ((Number) stored).floatValue();
            if (raw == short.class || raw == Short.class) return ((Number) stored).shortValue();
            if (raw == byte.class || raw == Byte.class) return ((Number) stored).byteValue();
            if (raw.isEnum()) return enumValue(raw, stored.toString());
            Map<?, ?> map = (Map<?, ?>) stored;
            if (Map.class.isAssignableFrom(raw)) {
                Type valueType = typeArgument(type, 1);
                HashMap<String, Object> out = new HashMap<>();
                for (Map.Entry<?, ?> e : map.entrySet()) out.put((String) e.getKey(), fromStored(e.getValue(), valueType));
                return out;
            }
            if (Collection.class.isAssignableFrom(raw)) {
                Type itemType = typeArgument(type, 0);
                List<Object> out = new ArrayList<>();
                for (Object item : map.values()) out.add(fromStored(item, itemType));
                return out;
            }
            Constructor<?> constructor = raw.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object model = constructor.newInstance();
            Map<String, Property> properties = properties(raw);
            for (Map.Entry<?, ?> e : map.entrySet()) {
                Property p = properties.get(e.getKey());
                if (p != null && (p.setter != null || p.field != null)) p.set(model, fromStored(e.getValue(), p.valueType()));
            }
            return model;
        } catch (ClassCastException | ReflectiveOperationException e) {
            // Conversion failures are thrown here as a plain RuntimeException; Firebase throws
            // DatabaseException.
            throw new RuntimeException("Can't convert " + stored + " to " + type, e);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object enumValue(Class<?> raw, String name) {
        return Enum.valueOf((Class) raw, name);
    }

    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) return (Class<?>) type;
        if (type instanceof ParameterizedType) return (Class<?>) ((ParameterizedType) type).getRawType();
        return Object.class;
    }

    private static Type typeArgument(Type type, int index) {
        if (type instanceof ParameterizedType) {
            Type[] args = ((ParameterizedType) type).getActualTypeArguments();
            if (index < args.length) return args[index];
        }
        return Object.class;
    }

    private static Map<String, Property> properties(Class<?> cls) {
        Map<String, Property> found = PROPERTIES.get(cls);
        if (found == null) {
            found = findProperties(cls);
            PROPERTIES.put(cls, found);
        }
        return found;
    }

    private static Map<String, Property> findProperties(Class<?> cls) {
        // Collected by lower-case name, so that an accessor and the field of the same name meet.
        Map<String, Property> byName = new LinkedHashMap<>();
        for (Method m : cls.getMethods()) {
            // The platform's own members (Object's, Parcelable's defaults) are not the model's.
            String declaredBy = m.getDeclaringClass().getName();
            if (Modifier.isStatic(m.getModifiers()) || declaredBy.startsWith("java.") || declaredBy.startsWith("android.")) continue;
            String name = m.getName();
            if (m.getParameterTypes().length == 0 && m.getReturnType() != void.class) {
                String bean = name.startsWith("get") ? name.substring(3)
                        : name.startsWith("is") && (m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class)
                        ? name.substring(2) : "";
                if (!bean.isEmpty() && !m.isAnnotationPresent(Exclude.class)) property(byName, bean, m).getter = m;
            } else if (m.getParameterTypes().length == 1 && name.startsWith("set") && name.length() > 3) {
                property(byName, name.substring(3), m).setter = m;
            }
        }
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod)) continue;
                Property p = byName.get(f.getName().toLowerCase(Locale.US));
                boolean named = f.isAnnotationPresent(PropertyName.class);
                if (p == null && (Modifier.isPublic(mod) || named)) {
                    p = property(byName, f.getName(), f);
                    p.field = f;
                } else if (p != null && Modifier.isPublic(mod) && p.field == null) {
                    p.field = f;
                    p.excluded |= f.isAnnotationPresent(Exclude.class);
                }
                if (p != null && named) p.name = f.getAnnotation(PropertyName.class).value();
                if (p != null && p.field == f) f.setAccessible(true);
            }
        }
        Map<String, Property> properties = new LinkedHashMap<>();
        for (Property p : byName.values()) {
            if (!p.excluded) properties.put(p.name, p);
        }
        return properties;
    }

    private static Property property(Map<String, Property> byName, String bean, java.lang.reflect.AccessibleObject member) {
        String key = bean.toLowerCase(Locale.US);
        Property p = byName.get(key);
        if (p == null) {
            p = new Property(Character.toLowerCase(bean.charAt(0)) + bean.substring(1));
            byName.put(key, p);
        }
        if (member.isAnnotationPresent(PropertyName.class)) p.name = member.getAnnotation(PropertyName.class).value();
        p.excluded |= member.isAnnotationPresent(Exclude.class);
        return p;
    }

    private static final class Property {
        String name;
        Method getter;
        Method setter;
        Field field;
        boolean excluded;

        Property(String name) {
            this.name = name;
        }

        Object get(Object model) {
            try {
                return getter != null ? getter.invoke(model) : field.get(model);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        }

        void set(Object model, Object value) throws ReflectiveOperationException {
            if (value == null && valueClass().isPrimitive()) return;
            if (setter != null) setter.invoke(model, value);
            else field.set(model, value);
        }

        Type valueType() {
            return setter != null ? setter.getGenericParameterTypes()[0] : field.getGenericType();
        }

        private Class<?> valueClass() {
            return setter != null ? setter.getParameterTypes()[0] : field.getType();
        }
    }
}
