/*
 * Decodes an image from a content URI into a Bitmap whose pixel count fits a share of the heap,
 * then turns it upright using the orientation stored in the image's own metadata.
 * getBitmapParticle opens the stream twice. The first pass reads the dimensions through
 * BitmapDecoder. The second pass decodes either the whole image with BitmapFactory or a bounded
 * region with BitmapRegionDecoder, sized from getOptimalImageSize and the caller's requested size.
 * getOrientation opens a further stream for getExifOrientation, which detects the file type and
 * parses metadata with the matching reader, and rotateBitmap applies the mirror or turn for that
 * value. getBitmapSize reports dimensions with width and height swapped when that value involves a
 * quarter turn.
 */
package pic.photoeditor.collagemaker.Utils.ui.share;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.os.Build;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import lib.ContentStreamOpener;
import lib.FileTypeDetector;
import lib.FileType;
import lib.JpegReader;
import lib.PngReader;
import lib.RiffReader;
import lib.TiffReader;
import lib.RandomAccessStreamReader;
import lib.SequentialReader;
import lib.SequentialStreamReader;
import lib.Metadata;
import lib.BmpDirectory;
import lib.BmpReader;
import lib.ExifIfd0Directory;
import lib.MetadataTiffHandler;
import lib.GifDirectory;
import lib.GifReader;
import lib.IcoReader;
import lib.PcxDirectory;
import lib.PcxReader;
import lib.PsdResourceReader;
import lib.PsdDirectory;
import lib.PsdReader;
import lib.RiffHandler;

import pic.drew.imaging.ImageProcessingException;
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;
import pic.photoeditor.collagemaker.Utils.photo_utils.bitmap.BitmapDecoder;

/**
 * The class has no fields, so its static helpers share no state; the helpers that read the image
 * open and close their own streams.
 */
public class PhotoImageDecoderUtils {

    /**
     * Returns null when the dimensions cannot be read, otherwise the decoded bitmap or a rotated
     * copy of it, in which case the decoded bitmap is recycled. A sampleSize of 1 with a source
     * inside the budget decodes at full size. Otherwise the region limits shrink by a tenth for
     * each step of sampleSize above 1. A width or height of 0 or less places no cap on that side.
     */
    @SuppressLint("NewApi")
    public static Bitmap getBitmapParticle(int sampleSize, String uri, Context context, int width, int height) throws IOException {
        ContentStreamOpener loader = new ContentStreamOpener(context);

        Bitmap rawBitmap;
        // The size probe consumes this stream, so it is closed and a new stream is opened below so
        // that decoding starts from the first byte.
        InputStream is = loader.getStream(uri,null);
        BitmapDecoder decoder = new BitmapDecoder(context);
        Rect sizes = decoder.getBitmapSize(is);
        is.close();
        if (sizes == null) return null;
        // The budget rect keeps the source aspect ratio, and it can be larger than the source when
        // the image is small.
        Rect newSizes = getOptimalImageSize(sizes);

        is = loader.getStream(uri,null);
        try {

        // Both rects start at 0,0, so contains() is true only when the budget size is at least as
        // wide and as tall as the source. Otherwise the region decoder below keeps to the budget
        // and the requested size.
        boolean originalSize = sampleSize == 1 && newSizes.contains(sizes);

        // A full decode needs both a fitting image and an SDK above 10. On SDK 10 or lower, even a
        // fitting image takes the region decoder path.
        if (originalSize && Build.VERSION.SDK_INT > 10) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            rawBitmap = BitmapFactory.decodeStream(is, null, options);
            is.close();
        } else {
            BitmapRegionDecoder regionDecoder = BitmapRegionDecoder.newInstance(is, false);
            try {

            int rightDecodeLimit = newSizes.width();
            int bottomDecodeLimit = newSizes.height();
            // When the budget is larger than the source on either side, both limits fall back to
            // the source size. For example, a 4729x3547 budget over a 4000x3000 source gives
            // limits of 4000x3000.
            if (rightDecodeLimit > sizes.width() || bottomDecodeLimit > sizes.height()) {
                rightDecodeLimit = sizes.width();
                bottomDecodeLimit = sizes.height();
            }

            // A positive requested width or height caps its own limit.
            if (rightDecodeLimit > width && width > 0) {
                rightDecodeLimit = width;
            }
            if (bottomDecodeLimit > height && height > 0) {
                bottomDecodeLimit = height;
            }

            // With sampleSize 1 the factor is 10/10, and with 3 it is 8/10, so a limit of 4000
            // becomes 3200. Multiplying before dividing leaves integer truncation to the last
            // step.
            rightDecodeLimit = rightDecodeLimit * (11 - sampleSize) / 10;

            bottomDecodeLimit = (11 - sampleSize) * bottomDecodeLimit / 10;

            rawBitmap = decoder.decode(regionDecoder, rightDecodeLimit, bottomDecodeLimit, 1.18f);
            } finally {
                // Recycling in finally frees the native decoder even when decode throws.
                regionDecoder.recycle();
            }

            is.close();
        }
        } finally {
            is.close();
        }


        // A null or recycled result is returned as is, without reading the orientation.
        if(rawBitmap == null || rawBitmap.isRecycled()) return rawBitmap;

        // Orientation 1 is the no-transform case in rotateBitmap, so the decoded bitmap is
        // returned without a copy.
        int orientation = getOrientation(uri, context);
        if (orientation == 1) {
            return rawBitmap;
        }

        Bitmap rotate = rotateBitmap(orientation, rawBitmap);
        // The source is recycled only when rotation produced a distinct, live bitmap. When
        // rotateBitmap hands back its input, that input is the return value and must stay usable.
        if(rotate != null && !rotate.isRecycled() && rotate != rawBitmap) {
            if (rawBitmap != null) {
                rawBitmap.recycle();
            }
        }
        return rotate;
    }

    /**
     * Reads only the dimensions, not the pixels, and returns null when they cannot be read.
     * Orientations 5 to 8 all include a 90 or 270 degree turn in rotateBitmap, so the rect matches
     * the upright bitmap. For example, 4000x3000 with orientation 6 is reported as 3000x4000.
     */
    public static Rect getBitmapSize(String imageUrl, Context context) throws IOException {
        ContentStreamOpener loader = new ContentStreamOpener(context);

        InputStream is = loader.getStream(imageUrl, null);

        Rect sizes = new BitmapDecoder(context).getBitmapSize(is);
        is.close();

        if(sizes == null) return sizes;

        int orientation = getOrientation(imageUrl, context);
        if(orientation == 5 || orientation == 6 || orientation == 7 || orientation == 8)
            return  new Rect(0,0,sizes.height(),sizes.width());

        return sizes;
    }

    /**
     * Treats a sixteenth of the maximum heap as a pixel count and scales the source uniformly so
     * that width times height comes close to it. For example, a 268435456-byte heap gives 16777216
     * pixels. For a 4000x3000 source the scale is sqrt(16777216 / 12000000), about 1.1824, which
     * gives 4729x3547.
     */
    public static Rect getOptimalImageSize(Rect sizes) {

        // maxMemory() / 4 is long division, and multiplying by 0.25f turns the result into a float
        // before the cast back to long.
        long maxSize = (long)(Runtime.getRuntime().maxMemory() / 4 * 0.25f);

        // The square root is taken because scaling both sides by s scales the area by s squared.
        double scale = Math.sqrt(maxSize * 1.0 / sizes.width() / sizes.height());
        int newWidth = (int) Math.floor(sizes.width() * scale);
        int newHeight = (int) Math.floor(sizes.height() * scale);

        return new Rect(0, 0, newWidth, newHeight);
    }

    /**
     * Returns ORIENTATION_NORMAL (1) unless the parsed metadata holds an ExifIfd0Directory. Any
     * Throwable is printed and swallowed and the default is kept. This includes the
     * ImageProcessingException for unsupported formats and the AssertionError from the PSD length
     * check.
     */
    private static int getExifOrientation(InputStream in){
        BufferedInputStream bufferedInputStream;
        FileType fileType;
        Metadata metadata = null;
        int orientation = ExifInterface.ORIENTATION_NORMAL;

        try{
            // Wrapping happens only when needed, so an already buffered stream gets no second
            // buffer layer. The same buffered stream then serves both detection and parsing.
            if (in instanceof BufferedInputStream){
                    bufferedInputStream = (BufferedInputStream)in;
            }else {
                    bufferedInputStream = new BufferedInputStream(in);
            }
            fileType = FileTypeDetector.detect(bufferedInputStream);

            if (fileType == FileType.Jpeg) {
                metadata = JpegReader.read(bufferedInputStream);
            }else if(fileType == FileType.Tiff
                    || fileType == FileType.Arw
                    || fileType == FileType.Cr2
                    || fileType == FileType.Nef
                    || fileType == FileType.Orf
                    || fileType == FileType.Rw2){
                metadata=new Metadata();
                // TIFF-based formats are parsed from a random-access view over the stream starting
                // at offset 0, with MetadataTiffHandler filling metadata.
                new TiffReader().process(new RandomAccessStreamReader(bufferedInputStream), new MetadataTiffHandler(metadata,false),0);
            }else if(fileType==FileType.Psd){
                // The PSD header is parsed inline into a PsdDirectory. Read and validation
                // failures are recorded as directory errors rather than thrown.
                metadata=new Metadata();
                new PsdReader();
                SequentialReader psdreader=new SequentialStreamReader(bufferedInputStream);
                PsdDirectory psdDirectory = new PsdDirectory();
                metadata.addDirectory(psdDirectory);
                boolean headerRead = false;
                try {
                    // The first four bytes, read as one int, must equal the expected signature
                    // value. Otherwise only an error is recorded, and the resource section below
                    // is skipped because headerRead stays false.
                    if(psdreader.readInt() != 943870035){
                        psdDirectory.addError("Invalid PSD file signature");
                    }else{
                        int versionCode = psdreader.readUnsignedShort();
                        if (versionCode == 1 || versionCode == 2) {
                            // Header fields are read in stream order into tags 1 to 5 after a
                            // 6-byte skip.
                            psdreader.skip(6L);
                            psdDirectory.setInt(1, psdreader.readUnsignedShort());
                            psdDirectory.setInt(2, psdreader.readInt());
                            psdDirectory.setInt(3, psdreader.readInt());
                            psdDirectory.setInt(4, psdreader.readUnsignedShort());
                            psdDirectory.setInt(5, psdreader.readUnsignedShort());
                            headerRead = true;
                        } else {
                            psdDirectory.addError("Invalid PSD file version (must be 1 or 2)");
                        }
                    }
                } catch (IOException e) {
                    psdDirectory.addError("Unable to read PSD header");
                }
                // image resources are read only after a valid header
                if (headerRead) {
                    try {
                        // Skips a section whose length is given by its own unsigned-int prefix,
                        // then reads the length of the image resources that follow.
                        psdreader.skip(psdreader.readUnsignedInt());
                        long length = psdreader.readUnsignedInt();
                        // The bound keeps the int cast below from wrapping. The AssertionError is
                        // caught by the outer Throwable handler, so the orientation stays at its
                        // default.
                        if(!PsdReader.disableChecks && length>2147483647L){
                            throw new AssertionError();
                        }

                        new PsdResourceReader().extract(psdreader, (int)length, metadata);
                    } catch (IOException e) {
                        // unreadable image resources are ignored
                    }
                }
            }
            else if (fileType == FileType.Png) {
                metadata = PngReader.read(bufferedInputStream);
            } else if (fileType == FileType.Bmp) {
                // Only a BmpDirectory is added in this branch. Header values are read
                // little-endian because motorolaByteOrder is false.
                metadata = new Metadata();
                new BmpReader();
                SequentialReader reader = new SequentialStreamReader(bufferedInputStream);
                BmpDirectory directory = new BmpDirectory();
                metadata.addDirectory(directory);
                reader.motorolaByteOrder = false;

                try {
                    if(reader.readUnsignedShort() != 19778){
                        directory.addError("Invalid BMP magic number");
                    }else{
                        reader.skip(12L);
                        int dibHeaderSize = reader.readInt();
                        directory.setInt(-1, dibHeaderSize);
                        // A 40-byte DIB header yields the full field set with ints. A 12-byte
                        // header yields four short fields. Any other size records an error.
                        if (dibHeaderSize == 40) {
                            directory.setInt(2, reader.readInt());
                            directory.setInt(1, reader.readInt());
                            directory.setInt(3, reader.readShort());
                            directory.setInt(4, reader.readShort());
                            directory.setInt(5, reader.readInt());
                            reader.skip(4L);
                            directory.setInt(6, reader.readInt());
                            directory.setInt(7, reader.readInt());
                            directory.setInt(8, reader.readInt());
                            directory.setInt(9, reader.readInt());
                        }else{
                            if (dibHeaderSize != 12) {
                                directory.addError("Unexpected DIB header size: " + dibHeaderSize);
                            }else{
                                directory.setInt(2, reader.readShort());
                                directory.setInt(1, reader.readShort());
                                directory.setInt(3, reader.readShort());
                                directory.setInt(4, reader.readShort());
                            }
                        }
                    }
                } catch (IOException e) {
                    directory.addError("Unable to read BMP header");
                }
            }else if(fileType != FileType.Gif) {
                if (fileType == FileType.Ico) {
                    metadata = new Metadata();
                    new IcoReader().process(new SequentialStreamReader(bufferedInputStream), metadata);
                }else{
                    if (fileType == FileType.Pcx) {
                        metadata = new Metadata();
                        new PcxReader();
                        SequentialReader reader = new SequentialStreamReader(bufferedInputStream);
                        reader.motorolaByteOrder = false;
                        PcxDirectory directory = new PcxDirectory();
                        metadata.addDirectory(directory);
                        try {
                            // Unlike the BMP branch, failed PCX checks throw. The catch at the end
                            // of this block turns the throw into a directory error, so parsing
                            // stops at the first bad byte.
                            if(reader.readUnsignedByte() != 10){
                                throw new ImageProcessingException("Invalid PCX identifier byte");
                            }
                            directory.setInt(1, reader.readUnsignedByte());
                            if(reader.readUnsignedByte() != 1){
                                throw new ImageProcessingException("Invalid PCX encoding byte");
                            }
                            directory.setInt(2, reader.readByte());
                            directory.setInt(3, reader.readUnsignedShort());
                            directory.setInt(4, reader.readUnsignedShort());
                            directory.setInt(5, reader.readUnsignedShort());
                            directory.setInt(6, reader.readUnsignedShort());
                            directory.setInt(7, reader.readUnsignedShort());
                            directory.setInt(8, reader.readUnsignedShort());
                            directory.setByteArray(9, reader.readBytes(48));
                            reader.skip(1L);
                            directory.setInt(10, reader.readByte());
                            directory.setInt(11, reader.readUnsignedShort());
                            // Each of the last three fields is stored only when it is nonzero, so
                            // a zero leaves its tag unset.
                            int value = reader.readUnsignedShort();
                            if(value != 0){
                                directory.setInt(12, value);
                            }
                            value = reader.readUnsignedShort();
                            if(value != 0){
                                directory.setInt(13, value);
                            }
                            value = reader.readUnsignedShort();
                            if(value != 0){
                                directory.setInt(14, value);
                            }
                        } catch (Exception e) {
                            directory.addError("Exception reading PCX file metadata: " + e.getMessage());
                        }
                    } else if(fileType == FileType.Riff){
                        metadata = new Metadata();
                        new RiffReader().process(new SequentialStreamReader(bufferedInputStream), new RiffHandler(metadata));
                    }else{
                        throw new ImageProcessingException("File format is not supported");
                    }
                }
            }else{
                metadata = new Metadata();
                new GifReader();
                SequentialReader gifreader=new SequentialStreamReader(bufferedInputStream);
                GifDirectory directoryGif = new GifDirectory();
                metadata.addDirectory(directoryGif);
                gifreader.motorolaByteOrder = false;
                try {
                    String magic = gifreader.readString(3);
                    if(!magic.equals("GIF")){
                        directoryGif.addError("Invalid GIF file signature");
                    }else{
                        String version = gifreader.readString(3);
                        if (!version.equals("87a") && !version.equals("89a")) {
                            directoryGif.addError("Unexpected GIF version");
                        }else{
                            directoryGif.setString(1, version);
                            directoryGif.setInt(2, gifreader.readUnsignedShort());
                            directoryGif.setInt(3, gifreader.readUnsignedShort());
                            short flags = gifreader.readByte();
                            // The + binds tighter than <<, so this is 1 << ((flags & 7) + 1). For
                            // example, low bits of 7 give 256.
                            directoryGif.setInt(4, 1 << (flags & 7) + 1);
                            if (version.equals("89a")) {
                                directoryGif.setBoolean(5, (flags & 8) != 0);
                            }

                            // Bits 4 to 6 plus one. For example, flags of 0x70 give 8.
                            directoryGif.setInt(6, ((flags & 112) >> 4) + 1);
                            directoryGif.setBoolean(7, (flags & 15) != 0);
                            directoryGif.setInt(8, gifreader.readByte());
                            short aspectRatio = gifreader.readByte();
                            if (aspectRatio != 0){
                                // For example, a stored value of 49 gives (49 + 15) / 64 = 1.0. A
                                // zero value leaves the tag unset.
                                float pixelAspectRatio = (float)((double)(aspectRatio + 15) / 64.0D);
                                directoryGif.setFloat(9, pixelAspectRatio);
                            }
                        }
                    }
                } catch (IOException e) {
                    directoryGif.addError("Unable to read BMP header");
                }
            }

            // Only the IFD0 directory is consulted.
            ExifIfd0Directory exifDirectory = (ExifIfd0Directory) metadata.getDirectory(ExifIfd0Directory.class);

            if (exifDirectory != null) {
                orientation =  exifDirectory.getOrientation();
            }

        }catch (Throwable e){
            e.printStackTrace();
        }

        return orientation;
    }

    /**
     * Opens its own stream and closes it on both success and failure. Any error leaves the result
     * at 1.
     */
    private static int getOrientation(String uri, Context context){
        int orientation = 1;
        InputStream in = null;
        try {
            ContentStreamOpener cso = new ContentStreamOpener(context);
            in = cso.getStream(uri, null);
            orientation = getExifOrientation(in);
            Utils.closeStream(in);

        } catch (Throwable e) {
            Utils.closeStream(in);
        }
        return orientation;
    }

    /**
     * Value 2 mirrors horizontally, 3 turns 180 degrees and 4 mirrors vertically. Value 5 mirrors
     * and then turns 270 degrees, 6 turns 90, 7 mirrors and then turns 90, and 8 turns 270. Value
     * 1 and any unknown value return the same instance, which callers detect by identity.
     */
    private static Bitmap rotateBitmap(int orientation, Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if(orientation == 1) {
            return bitmap;
        } else if(orientation == 2) {
            Matrix matrix = new Matrix();
            matrix.preScale(-1.0F, 1.0F);
            return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
        } else if(orientation == 3) {
            Matrix matrix = new Matrix();
            matrix.setRotate(180.0F);
            return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
        } else if(orientation == 4) {
            Matrix matrix = new Matrix();
            matrix.preScale(1.0F, -1.0F);
            return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
        } else if(orientation == 5) {
            Matrix matrix = new Matrix();
            matrix.setRotate(270.0F);
            // preScale puts the mirror on the point side of the matrix, so points are mirrored
            // first and then rotated.
            matrix.preScale(-1.0F, 1.0F);
            return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
        } else if(orientation == 6) {
            Matrix matrix = new Matrix();
            matrix.setRotate(90.0F);
            return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
        } else if(orientation == 7) {
            Matrix matrix = new Matrix();
            matrix.setRotate(90.0F);
            matrix.preScale(-1.0F, 1.0F);
            return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
        } else if(orientation == 8) {
            Matrix matrix = new Matrix();
            matrix.setRotate(270.0F);
            return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
        } else {
            return bitmap;
        }
    }
}
