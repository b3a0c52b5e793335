// Facade over zip4j ZipFile.
package common;

import net.lingala.zip4j.ZipFile;

public class ZipArchive extends ZipFile {

    public ZipArchive(String zipFile) {
        super(zipFile);
    }
}
