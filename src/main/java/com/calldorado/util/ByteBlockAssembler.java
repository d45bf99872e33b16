/*
 * Builds one byte array by copying three fixed-length blocks out of ISO-8859-1 strings and
 * appending them in order to a ByteArrayOutputStream.
 */
package com.calldorado.util;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Joins three fixed-size byte blocks, each copied from an ISO-8859-1 string, into one array.
 */
public final class ByteBlockAssembler {

    private static byte[] copyFirstBlock() throws UnsupportedEncodingException {

        byte[] block = new byte[6193];

        // ISO-8859-1 encodes each char as one byte, so the string's length must be at least the
        // block length or arraycopy throws.
        System.arraycopy(""
                .getBytes("ISO-8859-1"), 0, block, 0,
                block.length);

        return block;
    }

    private static byte[] copySecondBlock() throws UnsupportedEncodingException {

        byte[] block = new byte[6230];

        System.arraycopy(""
                .getBytes("ISO-8859-1"), 0, block, 0,
                block.length);

        return block;
    }


    private static byte[] copyThirdBlock() throws UnsupportedEncodingException {

        byte[] block = new byte[6173];

        System.arraycopy(""
                .getBytes("ISO-8859-1"), 0, block, 0,
                block.length);

        return block;
    }

    public static byte[] assembleBytes() {

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        try {
            // Write order sets the layout: the second block starts at offset 6193 and the third at
            // 12423 (6193 + 6230).
            outputStream.write(copyFirstBlock());
            outputStream.write(copySecondBlock());
            outputStream.write(copyThirdBlock());
        } catch (Exception e) {
            // A failure is printed and swallowed, so the result holds only the blocks written
            // before it.
            e.printStackTrace();
        }

        return outputStream.toByteArray();
    }
}
