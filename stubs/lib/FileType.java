// Facade over metadata-extractor FileType (final enum): the types the decoder tells apart.
package lib;

public enum FileType {
    Unknown, Jpeg, Tiff, Arw, Cr2, Nef, Orf, Rw2, Psd, Png, Bmp, Gif, Ico, Pcx, Riff
}
