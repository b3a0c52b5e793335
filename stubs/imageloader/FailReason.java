// Facade over Universal Image Loader FailReason, with public type and cause fields.
package imageloader;

public class FailReason extends com.nostra13.universalimageloader.core.assist.FailReason {

    public final FailType type;
    public final Throwable cause;

    FailReason(FailType type, Throwable cause) {
        super(type, cause);
        this.type = type;
        this.cause = cause;
    }

    static FailReason of(com.nostra13.universalimageloader.core.assist.FailReason failReason) {
        if (failReason == null || failReason instanceof FailReason) {
            return (FailReason) failReason;
        }
        return new FailReason(failReason.getType(), failReason.getCause());
    }
}
