package app.filters;

/**
 * Factory for reflective method calls.
 */
public final class ReflectiveCallFactory {

    protected static ReflectiveCallFactory instance = new ReflectiveCallFactory();

    /**
     * Prepares a method call object to be used to invoke on the class as a regular
     * reflective method call.
     *
     * @param target is the target object.
     * @param methodName is the method to be invoked.
     * @return the method call object.
     */
    public static ReflectionUtils.MethodCall forMethod(Object target, String methodName) {
        // Only records the target and the name; the method is looked up when invoke() runs, so a
        // wrong name fails there.
        return new ReflectionUtils.MethodCall(target, methodName);
    }
}
