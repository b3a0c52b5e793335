// Facade over Universal Image Loader FailReason (a second name), with public type and cause.
package imageloader;

public class LoadFailReason extends FailReason {

    LoadFailReason(FailType type, Throwable cause) {
        super(type, cause);
    }

    static LoadFailReason of(com.nostra13.universalimageloader.core.assist.FailReason failReason) {
        if (failReason == null || failReason instanceof LoadFailReason) {
            return (LoadFailReason) failReason;
        }
        return new LoadFailReason(failReason.getType(), failReason.getCause());
    }
}
