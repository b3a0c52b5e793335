// Facade over metadata-extractor FileTypeDetector (reads the leading bytes, then resets the
// stream).
package lib;

import java.io.BufferedInputStream;
import java.io.IOException;

public class FileTypeDetector {

    public static FileType detect(BufferedInputStream in) throws IOException {
        com.drew.imaging.FileType type = com.drew.imaging.FileTypeDetector.detectFileType(in);
        switch (type) {
            case Jpeg: return FileType.Jpeg;
            case Tiff: return FileType.Tiff;
            case Arw: return FileType.Arw;
            case Cr2: return FileType.Cr2;
            case Nef: return FileType.Nef;
            case Orf: return FileType.Orf;
            case Rw2: return FileType.Rw2;
            case Psd: return FileType.Psd;
            case Png: return FileType.Png;
            case Bmp: return FileType.Bmp;
            case Gif: return FileType.Gif;
            case Ico: return FileType.Ico;
            case Pcx: return FileType.Pcx;
            // All RIFF containers; the caller reads them as WebP.
            case Riff:
            case WebP:
            case Wav:
            case Avi: return FileType.Riff;
            // Any other type the library reports comes back as Unknown, so the caller can't tell
            // those types apart.
            default: return FileType.Unknown;
        }
    }
}
