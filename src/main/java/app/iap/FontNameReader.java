/*
 * Scans a TrueType-style font file for its name table and returns one string from it. It returns
 * null when the header is not accepted, no matching record is found or reading fails. readFontName
 * opens the file into the shared file field, walks the table directory with the big-endian
 * helpers, then loads the name table into memory and reads it with readUInt16At. The stream
 * helpers read from file, so they work only while readFontName has it open.
 */
package app.iap;

import app.diagnostics.IoUtils;

import java.io.IOException;
import java.io.RandomAccessFile;

public class FontNameReader {
    public RandomAccessFile file = null;

    public String readFontName(String fontPathName) {
        try {
            file = new RandomAccessFile(fontPathName, "r");

            // The first four bytes must equal one of the two accepted scaler-type values; any
            // other file gives null at once.
            int scalerType = this.readInt32();
            if (scalerType != 0x74727565 && scalerType != 0x00010000)
                return null;

            int tableCount = this.readUInt16();
            // searchRange, entrySelector, rangeShift
            this.readUInt16();
            this.readUInt16();
            this.readUInt16();

            for (int i = 0; i < tableCount; ++i) {
                int tag = this.readInt32();
                this.readInt32(); // checkSum
                int offset = this.readInt32();
                int length = this.readInt32();

                // The tag is four ASCII letters packed big-endian into one int, the same way
                // readInt32 assembles the tag bytes.
                if (tag == ('n' << 24 | 'a' << 16 | 'm' << 8 | 'e')) {
                    byte[] data = new byte[length];
                    file.seek(offset);
                    readFully(data);

                    int count = readUInt16At(data, 1 * 2);
                    int stringOffset = readUInt16At(data, 2 * 2);

                    for (int j = 0; j < count; ++j) {
                        // Records start at byte 6 and are 12 bytes apart; for j = 2 the record
                        // sits at 6 + 24 = 30, so its fields are read at 30, 36, 38 and 40.
                        int recordOffset = 3 * 2 + j * 6 * 2;
                        int nameID = readUInt16At(data, recordOffset);
                        if (readUInt16At(data, recordOffset + 6) == 4 && nameID == 1) {
                            int nameLength = readUInt16At(data, recordOffset + 4 * 2);
                            // The record's offset counts from stringOffset, so both are added
                            // before checking that the name lies inside the loaded table.
                            int nameOffset = readUInt16At(data, recordOffset + 5 * 2) + stringOffset;
                            if (nameOffset >= 0 && (nameOffset + nameLength) <= data.length)
                                return new String(data, nameOffset, nameLength);
                        }
                    }
                }
            }

        } catch (IOException | ArrayIndexOutOfBoundsException ex) {
            // Short reads from readFully and out-of-range reads in readUInt16At both end here as a
            // null result.
            return null;
        } finally {
            IoUtils.closeQuietly(file);
        }

        return null;
    }

    public final int readInt32() throws IOException {
        return readUnsignedByte() << 24
                | readUnsignedByte() << 16
                | readUnsignedByte() << 8
                | readUnsignedByte();
    }

    public final int readUInt16() throws IOException {
        return readUnsignedByte() << 8 | readUnsignedByte();
    }

    public final int readUnsignedByte() throws IOException {
        // At end of file read() returns -1, which the mask turns into 255 instead of an error.
        return file.read() & 0xFF;
    }

    public final void readFully(byte[] data) throws IOException {
        if (file.read(data) != data.length)
            throw new IOException();
    }

    public final int readUInt16At(byte[] data, int offset) {
        return (data[offset] & 0xFF) << 8 | (data[offset + 1] & 0xFF);
    }

}
