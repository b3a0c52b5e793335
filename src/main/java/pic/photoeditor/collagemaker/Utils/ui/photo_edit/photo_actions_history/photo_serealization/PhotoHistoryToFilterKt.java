/*
 * Writes a short as two bytes, high byte first.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_serealization;

import java.io.ByteArrayOutputStream;

public final class PhotoHistoryToFilterKt {
    @SuppressWarnings("WeakerAccess")
    public static final void writeShort(ByteArrayOutputStream receiver, short value) {
        // write keeps only the low 8 bits, so 0x1234 writes 0x12 and then 0x34.
        receiver.write(value >> 8);
        receiver.write(value & 0xff);
    }
}
