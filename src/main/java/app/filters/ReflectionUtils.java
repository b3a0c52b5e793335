package app.filters;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Helper methods for reflection.
 */
public final class ReflectionUtils {

    /**
     * Find a declared method of the given name and argument types on the class
     * or one of its superclasses.
     *
     * @param cls is the class to reflect
     * @param name is the name of the method.
     * @param params are the parameter types.
     * @return the declared method.
     * @throws NoSuchMethodException.
     */
    public static Method findMethod(Class<?> cls, String name, Class<?>... params) throws NoSuchMethodException {
        // Walks from cls up through its superclasses, so non-public methods declared higher up are
        // found too. Interfaces are not searched.
        Class<?> curCls = cls;
        // Thrown without a message when no class in the chain declares a match, or when cls is
        // null.
        NoSuchMethodException missing = new NoSuchMethodException();

        while (curCls != null) {
            try {
                Method m = curCls.getDeclaredMethod(name, params);
                return m;
            } catch (NoSuchMethodException nsme) {
                //nope, go one more level up
                curCls = curCls.getSuperclass();
            }
        }
        throw missing;
    }


    /**
     * Static class to allow us to build method calls that can be dispatched with few
     * parameters.
     */
    public static final class MethodCall {

        private boolean accessible;

        private final Object target;
        private final String methodName;
        private List<Class<?>> paramTypes;
        private List<Object> args;

        private boolean isStatic;
        private Class<?> targetClass;

        public MethodCall(Object target, String methodName) {
            this.target = target;
            this.methodName = methodName;
            this.paramTypes = new ArrayList<Class<?>>();
            this.args = new ArrayList<Object>();

            // With a null target no class is known, so invoke() needs setStaticClass first.
            this.targetClass = (target != null) ? target.getClass() : null;
        }

        /**
         * Adds an argument to the set of arguments for the method. Should be invoked
         * in order of the formal parameters of the target method.
         *
         * @param paramType is the actual class type of the parameter.
         * @param arg The actual parameter argument.
         * @param <T> is the type of class.
         * @return a self reference to the method call object.
         */
        public final <T> MethodCall addArg(Class<T> paramType, T arg) {
            this.paramTypes.add(paramType);
            this.args.add(arg);
            return this;
        }

        /**
         * Makes invoke() pass null as the receiver and search this class instead of the target's
         * class.
         */
        public final MethodCall setStaticClass(Class<?> targetClass) {
            this.isStatic = true;
            this.targetClass = targetClass;

            return this;
        }

        /**
         * Makes invoke() mark the method accessible before calling it, so non-public methods
         * can be called.
         */
        public final MethodCall setAccessible(boolean accessible) {
            this.accessible = accessible;

            return this;
        }

        /**
         * Invokes the method with the parameters setup for this method.
         *
         * @return the invocation result.
         * @throws Exception when there is a problem in the method invocation.
         */
        public final Object invoke() throws Exception {
            Class<?>[] cargs = new Class<?>[paramTypes.size()];
            cargs = paramTypes.toArray(cargs);

            // Types given to addArg must equal the declared parameter types; a subclass or a boxed
            // type does not match.
            Method cb = ReflectionUtils.findMethod(targetClass, methodName, cargs);
            if (accessible) {
                cb.setAccessible(true);
            }

            Object[] oargs = args.toArray();
            // Exceptions thrown by the called method arrive wrapped in InvocationTargetException.
            return cb.invoke(isStatic ? null : target, oargs);
        }
    }
}
