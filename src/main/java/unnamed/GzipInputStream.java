/*
 * Inflates gzip data on demand. The constructor reads and skips the header; each read() then
 * returns one output byte from a state machine that only changes state on block boundaries.
 * startBlock reads a block header and either sets up a stored-byte count or fills the
 * literal/length and distance Huffman tables. decode walks those tables one bit at a time, and
 * getBits and nextByte share the bit buffer `bits`/`bitCount`. Every output byte passes through
 * put into the 32 KiB window, which back-references copy from.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Unpacks a gzip stream (RFC 1952 header, RFC 1951 deflate data) while it is read. CLDC has no
 * java.util.zip, so the inflater is written out here; the trailer's CRC is not checked.
 */
public final class GzipInputStream extends InputStream {
    /**
     * Base lengths for length symbols 257..285, taken as symbol minus 257. For example, symbol 265
     * is index 8, which gives base 11 plus one extra bit, so 11 or 12.
     */
    private static final short[] LENGTH_BASE = { 3, 4, 5, 6, 7, 8, 9, 10, 11, 13, 15, 17, 19, 23, 27,
            31, 35, 43, 51, 59, 67, 83, 99, 115, 131, 163, 195, 227, 258 };
    private static final byte[] LENGTH_EXTRA = { 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3,
            3, 3, 4, 4, 4, 4, 5, 5, 5, 5, 0 };
    private static final short[] DIST_BASE = { 1, 2, 3, 4, 5, 7, 9, 13, 17, 25, 33, 49, 65, 97, 129,
            193, 257, 385, 513, 769, 1025, 1537, 2049, 3073, 4097, 6145, 8193, 12289, 16385, 24577 };
    private static final byte[] DIST_EXTRA = { 0, 0, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7,
            8, 8, 9, 9, 10, 10, 11, 11, 12, 12, 13, 13 };
    /**
     * The order in which a dynamic block lists the 3-bit lengths of the code-length alphabet.
     */
    private static final byte[] CODE_ORDER = { 16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2,
            14, 1, 15 };

    private static final int BLOCK_START = 0;
    private static final int STORED = 1;
    private static final int CODED = 2;
    private static final int DONE = 3;

    private final InputStream in;
    /**
     * Holds the last 32768 output bytes; positions wrap with & 32767, so the size must stay a
     * power of two.
     */
    private final byte[] window = new byte[32768];
    private int windowPos;
    /**
     * Bits not yet consumed, least significant first; bitCount says how many of them are valid.
     */
    private int bits;
    private int bitCount;
    private int state = BLOCK_START;
    private boolean lastBlock;
    private int storedLeft;
    private int copyLeft;
    private int copyDistance;

    // Huffman tables: code counts per length (0..15) and the symbols ordered by code.
    private final short[] litCount = new short[16];
    private final short[] litSymbol = new short[288];
    private final short[] distCount = new short[16];
    private final short[] distSymbol = new short[30];

    public GzipInputStream(InputStream in) throws IOException {
        this.in = in;
        if (nextByte() != 0x1f || nextByte() != 0x8b || nextByte() != 8) {
            throw new IOException("Not gzip data");
        }
        int flags = nextByte();
        // Skips the 4-byte modification time plus the extra-flags and OS bytes.
        for (int i = 0; i < 6; i++) {
            nextByte();
        }
        // Flag bits 4, 8, 16 and 2 mark the optional extra field, zero-terminated name,
        // zero-terminated comment and header CRC, which are skipped in that order.
        if ((flags & 4) != 0) {
            int extra = nextByte() | (nextByte() << 8);
            while (extra-- > 0) {
                nextByte();
            }
        }
        if ((flags & 8) != 0) {
            while (nextByte() != 0) {
            }
        }
        if ((flags & 16) != 0) {
            while (nextByte() != 0) {
            }
        }
        if ((flags & 2) != 0) {
            nextByte();
            nextByte();
        }
    }

    public final int read() throws IOException {
        while (true) {
            // A pending back-reference is drained first. Because each put advances windowPos, an
            // overlapping copy repeats data: distance 1 with length 5 emits the last byte five
            // times.
            if (copyLeft > 0) {
                copyLeft--;
                return put(window[(windowPos - copyDistance) & 32767]);
            }
            switch (state) {
                case STORED:
                    if (storedLeft > 0) {
                        storedLeft--;
                        return put((byte) nextByte());
                    }
                    state = BLOCK_START;
                    break;
                case CODED:
                    int symbol = decode(litCount, litSymbol);
                    if (symbol < 256) {
                        return put((byte) symbol);
                    }
                    if (symbol == 256) {
                        state = BLOCK_START;
                        break;
                    }
                    symbol -= 257;
                    if (symbol >= 29) {
                        throw new IOException("Bad length code");
                    }
                    // copyLeft becomes the match length; the following distance code sets how far
                    // back the copy starts.
                    copyLeft = LENGTH_BASE[symbol] + getBits(LENGTH_EXTRA[symbol]);
                    int d = decode(distCount, distSymbol);
                    if (d >= 30) {
                        throw new IOException("Bad distance code");
                    }
                    // Example: d = 4 gives 5 plus one extra bit, so a distance of 5 or 6.
                    copyDistance = DIST_BASE[d] + getBits(DIST_EXTRA[d]);
                    break;
                case DONE:
                    return -1;
                default:
                    startBlock();
            }
        }
    }

    public final void close() throws IOException {
        in.close();
    }

    private int put(byte b) {
        window[windowPos] = b;
        windowPos = (windowPos + 1) & 32767;
        // Masks to 0..255 so that a byte such as 0xff is never mistaken for the -1 end-of-stream
        // value.
        return b & 0xff;
    }

    private void startBlock() throws IOException {
        // The trailer after the final block is left unread.
        if (lastBlock) {
            state = DONE;
            return;
        }
        lastBlock = getBits(1) == 1;
        switch (getBits(2)) {
            case 0:
                // Stored data starts on a byte boundary.
                bits = 0;
                bitCount = 0;
                int length = nextByte() | (nextByte() << 8);
                int check = nextByte() | (nextByte() << 8);
                // The second 16-bit word must be the one's complement of the length; otherwise the
                // block is rejected.
                if (length != (~check & 0xffff)) {
                    throw new IOException("Bad stored block");
                }
                storedLeft = length;
                state = STORED;
                return;
            case 1:
                byte[] lengths = new byte[288 + 30];
                for (int i = 0; i < 288; i++) {
                    // Fixed code lengths: literals 0-143 use 8 bits, 144-255 use 9, 256-279 use 7
                    // and 280-287 use 8; every distance code uses 5.
                    lengths[i] = (byte) (i < 144 ? 8 : i < 256 ? 9 : i < 280 ? 7 : 8);
                }
                for (int i = 0; i < 30; i++) {
                    lengths[288 + i] = 5;
                }
                build(litCount, litSymbol, lengths, 0, 288);
                build(distCount, distSymbol, lengths, 288, 30);
                state = CODED;
                return;
            case 2:
                readDynamicTables();
                state = CODED;
                return;
            default:
                throw new IOException("Bad block type");
        }
    }

    private void readDynamicTables() throws IOException {
        // These header fields give the counts of literal/length codes (257 + 5 bits), distance
        // codes (1 + 5 bits) and code-length codes (4 + 4 bits).
        int litCodes = getBits(5) + 257;
        int distCodes = getBits(5) + 1;
        int lengthCodes = getBits(4) + 4;
        byte[] lengths = new byte[litCodes + distCodes];
        byte[] codeLengths = new byte[19];
        for (int i = 0; i < lengthCodes; i++) {
            codeLengths[CODE_ORDER[i]] = (byte) getBits(3);
        }
        short[] count = new short[16];
        short[] symbols = new short[19];
        build(count, symbols, codeLengths, 0, 19);
        int n = 0;
        // Literal and distance lengths share one array, so a repeat run may continue from the
        // first part into the second.
        while (n < lengths.length) {
            int symbol = decode(count, symbols);
            if (symbol < 16) {
                lengths[n++] = (byte) symbol;
                continue;
            }
            byte value = 0;
            int repeat;
            // Symbol 16 repeats the previous length 3-6 times, 17 repeats zero 3-10 times and 18
            // repeats zero 11-138 times.
            if (symbol == 16) {
                if (n == 0) {
                    throw new IOException("Bad code lengths");
                }
                value = lengths[n - 1];
                repeat = 3 + getBits(2);
            } else if (symbol == 17) {
                repeat = 3 + getBits(3);
            } else {
                repeat = 11 + getBits(7);
            }
            if (n + repeat > lengths.length) {
                throw new IOException("Bad code lengths");
            }
            while (repeat-- > 0) {
                lengths[n++] = value;
            }
        }
        build(litCount, litSymbol, lengths, 0, litCodes);
        build(distCount, distSymbol, lengths, litCodes, distCodes);
    }

    /**
     * Fills the canonical Huffman table for the n code lengths at offset.
     */
    private static void build(short[] count, short[] symbols, byte[] lengths, int offset, int n) {
        for (int i = 0; i < 16; i++) {
            count[i] = 0;
        }
        // count[0] also counts unused symbols, but decode starts at length 1 and never reads it.
        for (int i = 0; i < n; i++) {
            count[lengths[offset + i]]++;
        }
        // first[len] is where the symbols of that code length start; length 0 (unused) has none.
        short[] first = new short[16];
        for (int len = 2; len < 16; len++) {
            first[len] = (short) (first[len - 1] + count[len - 1]);
        }
        for (int i = 0; i < n; i++) {
            int len = lengths[offset + i];
            if (len != 0) {
                symbols[first[len]++] = (short) i;
            }
        }
    }

    /**
     * Reads one bit per step, most significant code bit first. Example with count[1] = 1 and
     * count[2] = 2: bit 0 gives symbols[0]. Bit 1 moves on with index 1 and first 2; the next bit
     * makes code 2 or 3, which maps to symbols[1] or symbols[2].
     */
    private int decode(short[] count, short[] symbols) throws IOException {
        int code = 0;
        int first = 0;
        int index = 0;
        for (int len = 1; len < 16; len++) {
            code |= getBits(1);
            int n = count[len];
            if (code - n < first) {
                return symbols[index + (code - first)];
            }
            index += n;
            first = (first + n) << 1;
            code <<= 1;
        }
        throw new IOException("Bad Huffman code");
    }

    /**
     * Returns the next n bits, least significant first. Example: with bits 0b101101 and n = 3, the
     * result is 5 and bits becomes 0b101.
     */
    private int getBits(int n) throws IOException {
        while (bitCount < n) {
            bits |= nextByte() << bitCount;
            bitCount += 8;
        }
        int value = bits & ((1 << n) - 1);
        bits >>>= n;
        bitCount -= n;
        return value;
    }

    private int nextByte() throws IOException {
        int b = in.read();
        if (b < 0) {
            // Throws on a truncated stream instead of returning -1, so a short input never turns
            // into bytes inside a block.
            throw new IOException("Unexpected end of gzip data");
        }
        return b;
    }
}
