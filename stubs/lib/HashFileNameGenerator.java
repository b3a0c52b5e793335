// Facade over Universal Image Loader HashCodeFileNameGenerator.
package lib;

import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;

public class HashFileNameGenerator extends HashCodeFileNameGenerator {
}
