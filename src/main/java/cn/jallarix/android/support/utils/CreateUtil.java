package cn.jallarix.android.support.utils;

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
     * Only the direct superclass of o's class is read: a class that extends the base class raw (a
     * screen without a presenter) gets null.
     *
     * @param o the object whose generic superclass names the type
     * @param i index of the type argument, 0 for the first
     * @return a new instance of that type, made with its no-argument constructor, or null
     */
    @SuppressWarnings("unchecked")
    public static <T> T getT(Object o, int i) {
        Type superclass = o.getClass().getGenericSuperclass();
        if (!(superclass instanceof ParameterizedType)) {
            return null;
        }
        try {
            return ((Class<T>) ((ParameterizedType) superclass).getActualTypeArguments()[i])
                    .getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
