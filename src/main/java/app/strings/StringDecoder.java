/*
 * Turns short per-method byte arrays into strings by reversing a chained XOR and then reading the
 * bytes as UTF-8. Each public accessor builds a fresh local array and hands it, with its own fixed
 * key, to decode. Decode rewrites that array in place, and the accessor then wraps the same array
 * in a String. The shared instance has no fields, so the only state involved is each call's own
 * array, and decode must run before the String is built. Keys are plain int literals that decode
 * narrows to a byte, and several accessors reuse the same key value.
 */
package app.strings;

import kotlin.text.Charsets;

public final class StringDecoder {

    /**
     * Eagerly built shared instance; since the class declares no fields, callers going through it
     * only ever touch the arrays that each accessor creates locally.
     */
    public static final StringDecoder instance = new StringDecoder();

    /**
     * Every accessor below follows the same steps: allocate the array literal, decode it in place
     * with this method's key, then build the string from the decoded bytes. A new String is
     * produced on each call and nothing is cached between calls.
     */
    public final String encodedLowerA0() {
        // The array is created afresh inside the method, so decoding it in place never disturbs
        // another call or a later call of the same accessor.
        byte[] encoded = new byte[]{};
        // The returned reference is ignored because decode mutates this very array; the next line
        // reads the decoded contents through the local variable.
        decode(encoded, -29);
        // Bytes are interpreted as UTF-8 through the Kotlin standard library's Charsets constant,
        // so that library must be on the classpath at runtime. The String constructor substitutes
        // the replacement character for any malformed sequence rather than throwing.
        return new String(encoded, Charsets.UTF_8);
    }

    /**
     * Key -123 narrows to 0x85, so the first byte gets bits 7, 2 and 0 flipped and every other
     * byte is untouched by the key.
     */
    public final String encodedLowerA1() {
        byte[] encoded = new byte[]{};
        decode(encoded, -123);
        return new String(encoded, Charsets.UTF_8);
    }

    /**
     * Key 121 is also used by encodedO0, so two accessors can share a key and still differ through
     * their byte arrays; the key only affects the first output byte.
     */
    public final String encodedLowerB() {
        byte[] encoded = new byte[]{};
        decode(encoded, 121);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedLowerB0() {
        byte[] encoded = new byte[]{};
        decode(encoded, 40);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedLowerB1() {
        byte[] encoded = new byte[]{};
        decode(encoded, -79);
        return new String(encoded, Charsets.UTF_8);
    }

    /**
     * Key 116 (0x74) is shared with encodedLowerO0; its high bit is clear, so the first byte keeps
     * whatever top bit it was stored with.
     */
    public final String encodedLowerC() {
        byte[] encoded = new byte[]{};
        decode(encoded, 116);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedLowerC0() {
        byte[] encoded = new byte[]{};
        decode(encoded, 125);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedLowerC1() {
        byte[] encoded = new byte[]{};
        decode(encoded, -56);
        return new String(encoded, Charsets.UTF_8);
    }

    /**
     * Key -3 becomes byte 0xFD once narrowed; as a worked case, a stored first byte of 0x41 would
     * decode to 0x41 ^ 0xFD = 0xBC.
     */
    public final String encodedLowerD() {
        byte[] encoded = new byte[]{};
        decode(encoded, -3);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedLowerD0() {
        byte[] encoded = new byte[]{};
        decode(encoded, 49);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedLowerD1() {
        byte[] encoded = new byte[]{};
        decode(encoded, -112);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedLowerE() {
        byte[] encoded = new byte[]{};
        decode(encoded, 61);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedLowerE0() {
        byte[] encoded = new byte[]{};
        decode(encoded, -86);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedLowerE1() {
        byte[] encoded = new byte[]{};
        decode(encoded, -47);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedLowerF() {
        byte[] encoded = new byte[]{};
        decode(encoded, -23);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedLowerF0() {
        byte[] encoded = new byte[]{};
        decode(encoded, 106);
        return new String(encoded, Charsets.UTF_8);
    }

    /**
     * Key 8 flips only bit 3 of the first byte; for example a stored 0x6B would come out as 0x63.
     */
    public final String encodedLowerF1() {
        byte[] encoded = new byte[]{};
        decode(encoded, 8);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedLowerG() {
        byte[] encoded = new byte[]{};
        decode(encoded, 79);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedLowerG0() {
        byte[] encoded = new byte[]{};
        decode(encoded, 57);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedLowerG1() {
        byte[] encoded = new byte[]{};
        decode(encoded, 54);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedLowerH() {
        byte[] encoded = new byte[]{};
        decode(encoded, 107);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedLowerH0() {
        byte[] encoded = new byte[]{};
        decode(encoded, -57);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedLowerH1() {
        byte[] encoded = new byte[]{};
        decode(encoded, 23);
        return new String(encoded, Charsets.UTF_8);
    }

    /**
     * Key -35 also appears in encodedLowerZ, so these two accessors apply the same mask to their
     * first byte.
     */
    public final String encodedLowerI() {
        byte[] encoded = new byte[]{};
        decode(encoded, -35);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedLowerI0() {
        byte[] encoded = new byte[]{};
        decode(encoded, 78);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedLowerI1() {
        byte[] encoded = new byte[]{};
        decode(encoded, -113);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedLowerJ() {
        byte[] encoded = new byte[]{};
        decode(encoded, 50);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedLowerJ0() {
        byte[] encoded = new byte[]{};
        decode(encoded, -42);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedLowerJ1() {
        byte[] encoded = new byte[]{};
        decode(encoded, -64);
        return new String(encoded, Charsets.UTF_8);
    }

    /**
     * Key -116 narrows to 0x8C, and the same key is used by encodedV0.
     */
    public final String encodedLowerK() {
        byte[] encoded = new byte[]{};
        decode(encoded, -116);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedLowerK0() {
        byte[] encoded = new byte[]{};
        decode(encoded, 32);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedLowerK1() {
        byte[] encoded = new byte[]{};
        decode(encoded, 31);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedLowerL() {
        byte[] encoded = new byte[]{};
        decode(encoded, -67);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedLowerL0() {
        byte[] encoded = new byte[]{};
        decode(encoded, -59);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedLowerL1() {
        byte[] encoded = new byte[]{};
        decode(encoded, 87);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedLowerM() {
        byte[] encoded = new byte[]{};
        decode(encoded, -64);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedLowerM0() {
        byte[] encoded = new byte[]{};
        decode(encoded, 4);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedLowerM1() {
        byte[] encoded = new byte[]{};
        decode(encoded, -106);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedLowerN() {
        byte[] encoded = new byte[]{};
        decode(encoded, -62);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedLowerN0() {
        byte[] encoded = new byte[]{};
        decode(encoded, 22);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedLowerN1() {
        byte[] encoded = new byte[]{};
        decode(encoded, 32);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedLowerO() {
        byte[] encoded = new byte[]{};
        decode(encoded, -32);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedLowerO0() {
        byte[] encoded = new byte[]{};
        decode(encoded, 116);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedLowerO1() {
        byte[] encoded = new byte[]{};
        // A small positive key such as 2 leaves the high bit of the first byte untouched, so
        // whether that byte lands below 0x80 depends only on the stored first byte.
        decode(encoded, 2);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedLowerP() {
        byte[] encoded = new byte[]{};
        decode(encoded, -112);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedLowerP0() {
        byte[] encoded = new byte[]{};
        decode(encoded, -7);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedLowerP1() {
        byte[] encoded = new byte[]{};
        decode(encoded, -41);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedLowerQ() {
        byte[] encoded = new byte[]{};
        decode(encoded, 33);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedLowerQ0() {
        byte[] encoded = new byte[]{};
        decode(encoded, 16);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedLowerQ1() {
        byte[] encoded = new byte[]{};
        decode(encoded, 52);
        return new String(encoded, Charsets.UTF_8);
    }

    /**
     * Key -89 narrows to 0xA7, flipping bits 7, 5, 2, 1 and 0 of the first byte.
     */
    public final String encodedLowerR() {
        byte[] encoded = new byte[]{};
        decode(encoded, -89);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedLowerR0() {
        byte[] encoded = new byte[]{};
        decode(encoded, 45);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedLowerR1() {
        byte[] encoded = new byte[]{};
        decode(encoded, 48);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedLowerS() {
        byte[] encoded = new byte[]{};
        decode(encoded, 26);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedLowerS0() {
        byte[] encoded = new byte[]{};
        decode(encoded, -17);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedLowerS1() {
        byte[] encoded = new byte[]{};
        decode(encoded, 25);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedLowerT() {
        byte[] encoded = new byte[]{};
        decode(encoded, 78);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedLowerT0() {
        byte[] encoded = new byte[]{};
        decode(encoded, 92);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedLowerT1() {
        byte[] encoded = new byte[]{};
        // Negative keys such as -104 (0x98) have the high bit set, so they flip the top bit of the
        // first byte. A stored value below 0x80 comes out at 0x80 or above, and the reverse, which
        // changes how UTF-8 reads that byte.
        decode(encoded, -104);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedLowerU() {
        byte[] encoded = new byte[]{};
        decode(encoded, -106);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedLowerU0() {
        byte[] encoded = new byte[]{};
        decode(encoded, 95);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedLowerU1() {
        byte[] encoded = new byte[]{};
        decode(encoded, -108);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedLowerV() {
        byte[] encoded = new byte[]{};
        decode(encoded, 111);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedLowerV0() {
        byte[] encoded = new byte[]{};
        decode(encoded, 120);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedLowerV1() {
        byte[] encoded = new byte[]{};
        decode(encoded, -2);
        return new String(encoded, Charsets.UTF_8);
    }

    /**
     * Key 33 (0x21) is also passed by encodedLowerQ.
     */
    public final String encodedLowerW() {
        byte[] encoded = new byte[]{};
        decode(encoded, 33);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedLowerW0() {
        byte[] encoded = new byte[]{};
        decode(encoded, 10);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedLowerW1() {
        byte[] encoded = new byte[]{};
        decode(encoded, -113);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedLowerX() {
        byte[] encoded = new byte[]{};
        decode(encoded, 26);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedLowerX0() {
        byte[] encoded = new byte[]{};
        decode(encoded, 73);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedLowerX1() {
        byte[] encoded = new byte[]{};
        decode(encoded, -55);
        return new String(encoded, Charsets.UTF_8);
    }

    /**
     * Key -123 (0x85) is shared with encodedLowerA1 and encodedF0.
     */
    public final String encodedLowerY() {
        byte[] encoded = new byte[]{};
        decode(encoded, -123);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedLowerY0() {
        byte[] encoded = new byte[]{};
        decode(encoded, 54);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedLowerY1() {
        byte[] encoded = new byte[]{};
        decode(encoded, -81);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedLowerZ() {
        byte[] encoded = new byte[]{};
        decode(encoded, -35);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedLowerZ0() {
        byte[] encoded = new byte[]{};
        decode(encoded, -15);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedLowerZ1() {
        byte[] encoded = new byte[]{};
        decode(encoded, -90);
        return new String(encoded, Charsets.UTF_8);
    }

    /**
     * The accessors from here on follow the same three steps as the ones above; only the key and
     * the array literal differ.
     */
    public final String encodedA() {
        byte[] encoded = new byte[]{};
        decode(encoded, 53);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedA0() {
        byte[] encoded = new byte[]{};
        decode(encoded, -34);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedA1() {
        byte[] encoded = new byte[]{};
        decode(encoded, -46);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedB() {
        byte[] encoded = new byte[]{};
        decode(encoded, 111);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedB0() {
        byte[] encoded = new byte[]{};
        decode(encoded, 82);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedB1() {
        byte[] encoded = new byte[]{};
        decode(encoded, -80);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedC() {
        byte[] encoded = new byte[]{};
        decode(encoded, -2);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedC0() {
        byte[] encoded = new byte[]{};
        decode(encoded, 48);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedC1() {
        byte[] encoded = new byte[]{};
        decode(encoded, 58);
        return new String(encoded, Charsets.UTF_8);
    }

    /**
     * Key 123 is 0x7B; with the high bit clear, the first byte's top bit stays as stored.
     */
    public final String encodedD() {
        byte[] encoded = new byte[]{};
        decode(encoded, 123);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedD0() {
        byte[] encoded = new byte[]{};
        decode(encoded, -126);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedD1() {
        byte[] encoded = new byte[]{};
        decode(encoded, 47);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedE() {
        byte[] encoded = new byte[]{};
        decode(encoded, 115);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedE0() {
        byte[] encoded = new byte[]{};
        decode(encoded, 57);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedE1() {
        byte[] encoded = new byte[]{};
        decode(encoded, -28);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedF() {
        byte[] encoded = new byte[]{};
        decode(encoded, 23);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedF0() {
        byte[] encoded = new byte[]{};
        decode(encoded, -123);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedF1() {
        byte[] encoded = new byte[]{};
        decode(encoded, 23);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedG() {
        byte[] encoded = new byte[]{};
        decode(encoded, 97);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedG0() {
        byte[] encoded = new byte[]{};
        decode(encoded, -87);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedG1() {
        byte[] encoded = new byte[]{};
        decode(encoded, 31);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedH() {
        byte[] encoded = new byte[]{};
        decode(encoded, 61);
        return new String(encoded, Charsets.UTF_8);
    }

    /**
     * Key -29 (0xE3) is shared by encodedLowerA0, encodedH0 and encodedM0.
     */
    public final String encodedH0() {
        byte[] encoded = new byte[]{};
        decode(encoded, -29);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedI() {
        byte[] encoded = new byte[]{};
        decode(encoded, 16);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedI0() {
        byte[] encoded = new byte[]{};
        decode(encoded, 38);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedJ() {
        byte[] encoded = new byte[]{};
        decode(encoded, 56);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedJ0() {
        byte[] encoded = new byte[]{};
        decode(encoded, -73);
        return new String(encoded, Charsets.UTF_8);
    }

    /**
     * Key 88 is 0x58; compare encodedX, whose key 89 differs only in bit 0.
     */
    public final String encodedK() {
        byte[] encoded = new byte[]{};
        decode(encoded, 88);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedK0() {
        byte[] encoded = new byte[]{};
        decode(encoded, 26);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedL() {
        byte[] encoded = new byte[]{};
        decode(encoded, -56);
        return new String(encoded, Charsets.UTF_8);
    }

    /**
     * Key 1 flips only the lowest bit of the first byte, e.g. a stored 0x61 decodes to 0x60.
     */
    public final String encodedL0() {
        byte[] encoded = new byte[]{};
        decode(encoded, 1);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedM() {
        byte[] encoded = new byte[]{};
        decode(encoded, -91);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedM0() {
        byte[] encoded = new byte[]{};
        decode(encoded, -29);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedN() {
        byte[] encoded = new byte[]{};
        decode(encoded, -63);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedN0() {
        byte[] encoded = new byte[]{};
        decode(encoded, -40);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedO() {
        byte[] encoded = new byte[]{};
        decode(encoded, -101);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedO0() {
        byte[] encoded = new byte[]{};
        decode(encoded, 121);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedP() {
        byte[] encoded = new byte[]{};
        decode(encoded, -119);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedP0() {
        byte[] encoded = new byte[]{};
        decode(encoded, 90);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedQ() {
        byte[] encoded = new byte[]{};
        decode(encoded, 75);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedQ0() {
        byte[] encoded = new byte[]{};
        decode(encoded, 117);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedR() {
        byte[] encoded = new byte[]{};
        decode(encoded, -44);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedR0() {
        byte[] encoded = new byte[]{};
        decode(encoded, -56);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedS() {
        byte[] encoded = new byte[]{};
        decode(encoded, -58);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedS0() {
        byte[] encoded = new byte[]{};
        decode(encoded, -46);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedT() {
        byte[] encoded = new byte[]{};
        decode(encoded, -8);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedT0() {
        byte[] encoded = new byte[]{};
        decode(encoded, -39);
        return new String(encoded, Charsets.UTF_8);
    }

    /**
     * Key -80 narrows to 0xB0 and is shared with encodedB1.
     */
    public final String encodedU() {
        byte[] encoded = new byte[]{};
        decode(encoded, -80);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedU0() {
        byte[] encoded = new byte[]{};
        decode(encoded, -75);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedV() {
        byte[] encoded = new byte[]{};
        decode(encoded, 18);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedV0() {
        byte[] encoded = new byte[]{};
        decode(encoded, -116);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedW() {
        byte[] encoded = new byte[]{};
        decode(encoded, -68);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedW0() {
        byte[] encoded = new byte[]{};
        decode(encoded, 52);
        return new String(encoded, Charsets.UTF_8);
    }

    /**
     * Key 89 (0x59) differs from encodedK's 88 only in bit 0, so identical stored bytes would
     * decode to first bytes that differ only in their lowest bit.
     */
    public final String encodedX() {
        byte[] encoded = new byte[]{};
        decode(encoded, 89);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedX0() {
        byte[] encoded = new byte[]{};
        decode(encoded, 43);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedY() {
        byte[] encoded = new byte[]{};
        decode(encoded, -59);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedY0() {
        byte[] encoded = new byte[]{};
        decode(encoded, 111);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String encodedZ() {
        byte[] encoded = new byte[]{};
        decode(encoded, 63);
        return new String(encoded, Charsets.UTF_8);
    }

    /**
     * Key -9 narrows to 0xF7, which flips every bit of the first byte except bit 3.
     */
    public final String encodedZ0() {
        byte[] encoded = new byte[]{};
        decode(encoded, -9);
        return new String(encoded, Charsets.UTF_8);
    }

    /**
     * Decodes in place: undoes the chained XOR of neighbouring bytes from the end,
     * then XORs the first byte with the key.
     */
    public final byte[] decode(final byte[] encoded, final int key) {
        // Holds the stored value of the current byte, read before that slot is overwritten, so the
        // XOR always works on the encoded value.
        int enc;
        // Walking from the last index down to 1 matters, because each step needs encoded[i - 1]
        // still in its stored form, and that slot is only rewritten on a later iteration. As a
        // worked case, stored {5, 3, 6} with key 1 gives 6^3=5 at index 2, 3^5=6 at index 1 and
        // 5^1=4 at index 0, so {4, 6, 5}; a forward pass would give 0 at index 2. A null array
        // throws NullPointerException here, and a one-byte array skips the loop and only gets the
        // key step.
        for (int i = encoded.length - 1; i >= 1; i--) {
            enc = encoded[i];
            // XOR promotes both bytes to int with sign extension, and the cast back keeps only the
            // low 8 bits, so negative bytes round-trip correctly: 0x90 ^ 0x05 yields 0x95 as a
            // byte.
            encoded[i] = (byte) ((byte) enc ^ encoded[i - 1]);
        }
        // Index 0 has no left neighbour, so the key stands in for it; this is the only place the
        // key enters, which is why it shapes just the first byte.
        enc = encoded[0];
        // Narrowing keeps only the key's low 8 bits, so a key outside -128..127 would act like its
        // low byte (300 acts like 44); every key passed in this class already fits in a byte.
        encoded[0] = (byte) ((byte) enc ^ (byte) key);
        // Returns the same array object that was passed in, now holding decoded bytes, so callers
        // that keep their own reference, as the accessors do, need not use the return value. For a
        // given plain sequence to come out, the stored bytes must satisfy stored[0] = plain[0] ^
        // key and stored[i] = plain[i] ^ stored[i - 1].
        return encoded;
    }
}
