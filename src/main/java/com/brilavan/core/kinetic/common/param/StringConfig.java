package com.brilavan.core.kinetic.common.param;

public class StringConfig {
    public static final String sdk_w_a = new String(decodeBytes(new byte[]{-27, -109, -1, -122, -13, -99},132));
    public static final String sdk_w_s = new String(decodeBytes(new byte[]{-55, -65, -45, -96, -59, -90},168));

    // Undoes a chained XOR encoding in place: each byte is XORed with its predecessor, the first with the key.
    public static byte[] decodeBytes(byte[] data, Integer key) {
        int i=data.length-1;
        // The loop walks from the end, so each byte is XORed with its still-encoded predecessor.
        // Going forward would use already-decoded values.
        while(i>0) {
            data[i] = (byte) (data[i] ^ data[i-1]);
            i--;
        }
        // byteValue keeps only the low 8 bits of the key, so a key of 300 acts as 44. An empty
        // array throws here.
        data[0] = (byte) (data[0] ^ key.byteValue());
        return data;
    }

}
