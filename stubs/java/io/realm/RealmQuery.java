// Stand-in for Realm (its native library is built for Android devices and does not load here).
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

public final class RealmQuery<E extends RealmModel> {
    private final List<RealmModel> store;
    private final Class<E> clazz;
    private final List<Predicate<Object>> conditions = new ArrayList<>();
    private boolean negateNext;

    RealmQuery(List<RealmModel> store, Class<E> clazz) {
        this.store = store;
        this.clazz = clazz;
    }

    /** Negates the condition that follows. */
    public RealmQuery<E> not() {
        negateNext = true;
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        // An unknown field name throws only when findAll tests an object of the class, where Realm
        // throws in equalTo.
        Predicate<Object> condition = object -> Objects.equals(read(object, fieldName), value);
        conditions.add(negateNext ? condition.negate() : condition);
        negateNext = false;
        return this;
    }

    public RealmResults<E> findAll() {
        List<E> matches = new ArrayList<>();
        synchronized (store) {
            for (RealmModel object : store) {
                if (clazz.isInstance(object) && conditions.stream().allMatch(c -> c.test(object))) {
                    matches.add(clazz.cast(object));
                }
            }
        }
        // The results are a snapshot, not live as Realm's are; objects inserted later do not
        // appear in them.
        return new RealmResults<>(store, matches);
    }

    private static Object read(Object object, String fieldName) {
        for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + fieldName + "'");
    }
}
