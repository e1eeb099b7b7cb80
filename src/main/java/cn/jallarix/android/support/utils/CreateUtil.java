package cn.jallarix.android.support.utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Builds the object named by a generic type argument, such as the presenter P of
 * BaseActivity&lt;P&gt;.
 */
public class CreateUtil {

    private CreateUtil() {
    }

    /**
     * Only the direct superclass of o's class is read. A class that extends the base class raw, or
     * extends a subclass that already fixed the argument, gets null, as does an index out of range
     * or an argument that is not a concrete class with a no-argument constructor (which may be
     * private).
     *
     * @param o the object whose generic superclass names the type
     * @param i index of the type argument, 0 for the first
     * @return a new instance of that type, or null
     */
    @SuppressWarnings("unchecked")
    public static <T> T getT(Object o, int i) {
        if (o == null) {
            return null;
        }
        Type superclass = o.getClass().getGenericSuperclass();
        if (!(superclass instanceof ParameterizedType)) {
            return null;
        }
        Type[] arguments = ((ParameterizedType) superclass).getActualTypeArguments();
        if (i < 0 || i >= arguments.length) {
            return null;
        }
        Type argument = arguments[i];
        // A parameterized argument such as Foo<Bar> is created from its raw class Foo.
        if (argument instanceof ParameterizedType) {
            argument = ((ParameterizedType) argument).getRawType();
        }
        if (!(argument instanceof Class)) {
            return null;
        }
        try {
            // The no-argument constructor is used even when it is not public.
            Constructor<T> constructor = ((Class<T>) argument).getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            // Abstract classes, interfaces, inner (non-static) classes and classes without a
            // no-argument constructor end here, as does a constructor that throws.
            return null;
        } catch (LinkageError e) {
            // ExceptionInInitializerError: the class failed to initialise.
            return null;
        }
    }
}
