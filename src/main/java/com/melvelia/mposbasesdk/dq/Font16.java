/*
 * Turns the first character of a string into a 0/1 pixel matrix read from bitmap font assets. An
 * ASCII character takes a 16-byte glyph from asc16. Any other character is encoded to GB2312, and
 * its 32-byte glyph is read from hzk16 at an offset derived from the two code bytes.
 */
package com.melvelia.mposbasesdk.dq;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

// 16点阵汉字类
public class Font16 {
  // 汉字库
  private final static String ZK16 = "hzk16";

  // ASCII码库
  private final static String ASC16 = "asc16";

  // 编码
  private final static String ENCODE = "GB2312";

  // 图形码
  private byte[][] arr;
  private int all_16_32 = 16;
  private int all_2_4 = 2;
  private int all_32_128 = 32;

  // 字宽和字高
  private int font_width = 8;
  private int font_height = 16;

  private int all_16 = 16;
  protected int[] getByteCode(String str) {
    int[] bytecode = new int[2];
    // 转化为gb2312编码
    try {
      byte[] temp = str.getBytes(ENCODE);
      // Adding 256 maps a negative signed byte into 0..255, so 0xB0 read as -80 becomes 176. If
      // the encoding yields fewer than two bytes, the indexing throws, and the missing entries
      // stay 0.
      bytecode[0] = temp[0] < 0 ? temp[0] + 256 : temp[0];
      bytecode[1] = temp[1] < 0 ? temp[1] + 256 : temp[1];
    } catch (Exception e) {
      e.printStackTrace();
    }
    return bytecode;
  }

  protected byte[] read(Context context, int area, int index) {
    byte[] mat = null;
    // Subtracting 160 gives a 1-based row and cell. Bytes 176 and 161 give area 16 and index 1, so
    // the skip is 32 * (15 * 94 + 0) = 45120 bytes. If opening fails, mat is still null and the
    // exception is dropped.
    area -= 160;
    index -= 160;
    try {
      InputStream ins = context.getAssets().open(ZK16);
      ins.skip(all_32_128 * ((area - 1) * 94 + index - 1));
      mat = new byte[all_32_128];
      ins.read(mat, 0, all_32_128);
      ins.close();
    } catch (Exception e) {
    }
    return mat;
  }
  protected byte[] read_a(Context context, char c) {
    byte[] mat = null;
    try {
      mat = new byte[all_16];
      InputStream ins =
          context.getResources().getAssets().open(ASC16);
      // One byte per row and 16 rows per glyph, so character code c starts at byte c * 16. mat is
      // created before the asset opens, so an IOException returns an all-zero glyph.
      ins.skip(c * 16);
      ins.read(mat, 0, all_16);
      ins.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return mat;
  }

  public byte[][] resolveString(Context context,
      String str) {
    // 解析汉字矩阵
    if (str.charAt(0) < 0x80) {
      arr = new byte[font_height][font_width];
      byte[] mat = read_a(context, str.charAt(0));
      int k = 0;
      for (int i = 0; i < 16; i++) {
        int m = 0;
        for (int j = 0; j < 1; j++) {
          for (int kk = 0; kk < 8; kk++) {
            // Bits are read most significant first, so row byte 0x3C becomes columns
            // 0,0,1,1,1,1,0,0.
            if (((mat[k] >> (7 - kk)) & 0x01) == 1) {
              arr[i][m] = 1;
            } else {
              arr[i][m] = 0;
            }
            m++;
          }
          k++;
        }
      }
    } else {
      arr = new byte[all_16_32][all_16_32];
      int[] bytecode = getByteCode(str.substring(0, 1));
      byte[] mat = read(context, bytecode[0], bytecode[1]);
      int k = 0;
      for (int i = 0; i < all_16_32; i++) {
        int m = 0;
        for (int j = 0; j < all_2_4; j++) {
          for (int kk = 0; kk < 8; kk++) {
            if (((mat[k] >> (7 - kk)) & 0x01) == 1) {
              arr[i][m] = 1;
            } else {
              arr[i][m] = 0;
            }
            m++;
          }
          k++;
        }
      }
    }
    return arr;
  }

}
