// Facade over Universal Image Loader FailReason, with public type and cause fields.
package app.filters;

public class aso extends com.nostra13.universalimageloader.core.assist.FailReason {

    public final FailType type;
    public final Throwable cause;

    aso(FailType type, Throwable cause) {
        super(type, cause);
        this.type = type;
        this.cause = cause;
    }

    static aso of(com.nostra13.universalimageloader.core.assist.FailReason failReason) {
        if (failReason == null || failReason instanceof aso) {
            return (aso) failReason;
        }
        return new aso(failReason.getType(), failReason.getCause());
    }
}
