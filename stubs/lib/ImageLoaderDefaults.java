// Facade over Universal Image Loader DefaultConfigurationFactory: its static factories
// (createExecutor, createDiskCache) are inherited.
package lib;

import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;

public class ImageLoaderDefaults extends DefaultConfigurationFactory {
}
