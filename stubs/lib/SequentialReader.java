// Facade over metadata-extractor SequentialReader, with the byte order as a public field and the
// read methods under the names the decoder uses.
package lib;

import java.io.IOException;

public abstract class SequentialReader extends com.drew.lang.SequentialReader {

    /** Big-endian when true (the library's default); callers write it directly. */
    public boolean motorolaByteOrder = true;

    @Override
    public void setMotorolaByteOrder(boolean motorolaByteOrder) {
        this.motorolaByteOrder = motorolaByteOrder;
        super.setMotorolaByteOrder(motorolaByteOrder);
    }

    private void syncByteOrder() {
        super.setMotorolaByteOrder(motorolaByteOrder);
    }

    public int readInt() throws IOException {
        syncByteOrder();
        return getInt32();
    }

    public long readUnsignedInt() throws IOException {
        syncByteOrder();
        return getUInt32();
    }

    public short readShort() throws IOException {
        syncByteOrder();
        return getInt16();
    }

    public int readUnsignedShort() throws IOException {
        syncByteOrder();
        return getUInt16();
    }

    /** One byte as 0 to 255. */
    public short readByte() throws IOException {
        return getUInt8();
    }

    /** One byte as 0 to 255. */
    public short readUnsignedByte() throws IOException {
        return getUInt8();
    }

    public byte[] readBytes(int count) throws IOException {
        return getBytes(count);
    }

    public String readString(int length) throws IOException {
        return getString(length);
    }
}
