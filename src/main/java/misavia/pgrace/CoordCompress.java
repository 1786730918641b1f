/*
 * Packs integers into printable text and back: each value is zig-zag encoded, split into 5-bit
 * groups with the low group first, and each group is written as a char offset by 63, with bit 0x20
 * set on every group but the last.
 */
package misavia.pgrace;

import java.util.ArrayList;

public class CoordCompress {

    // zig-zag encodes the number in 5-bit groups as printable chars
    static public void encodeNum(StringBuilder out_str, int source_dec) {
        // Doubling in a long and then inverting negatives maps 0, -1, 1, -2 to 0, 1, 2, 3. For
        // example, 100 becomes 200, which is written as 'g' (8|0x20 plus 63) and then 'E' (6 plus
        // 63).
        long num = ((long) source_dec) << 1;
        if (source_dec < 0) num = ~num;
        if (num == 0) {
            out_str.append('?');
        } else {
            while (num > 0x1f) {
                out_str.append((char) ((0x20 | (0x1f & num)) + 63));
                num = num >>> 5;
            }
            out_str.append((char) (num + 63));
        }
    }

    static public ArrayList<Integer> decodeNums(String input_str) {
        ArrayList<Integer> output_list = new ArrayList<Integer>();
        char[] enc_ch_arr = input_str.toCharArray();
        long num;
        long num_acc = 0;
        int num_shift = 0;
        for (char c : enc_ch_arr) {
            // assume all input ch is in range '?'..DEL
            num = c - 63;

            num_acc |= (num & 0x1f) << num_shift;
            num_shift += 5;
            if (num <= 0x1f) {
                num = num_acc >>> 1;
                // An odd accumulator marks a negative value; decoding "gE" rebuilds 200, which is
                // even, so the result is 100.
                if ((num_acc & 1) == 1) num = ~num;
                output_list.add((int) num);
                num_acc = 0;
                num_shift = 0;
            }
        }
        return (output_list);
    }

    static public String encodeTP(double lat, double lng, int alt, int R) {
        StringBuilder out_str = new StringBuilder();

        encodeNum(out_str, (int) Math.round(lat * 100000));
        encodeNum(out_str, (int) Math.round(lng * 100000));
        encodeNum(out_str, alt);
        encodeNum(out_str, R);

        return (out_str.toString());
    }


}
