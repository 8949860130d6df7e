/*
 * Builds a 16 by 16 pixel matrix from the asc16 and hzk16 font assets. drawString walks the string
 * and decodes each character through read_a, or through getByteCode then read. Each pass replaces
 * arr, so the returned matrix is the last character's glyph.
 */
package com.melvelia.mposbasesdk.dq;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

// 16点阵汉字类
public class Font16hzk {

    // ASCII码库
    private final static String ASC16 = "asc16";

    // 图形码
    byte[][] arr;
    int all_16_32 = 16;
    int all_2_4 = 2;
    int all_32_128 = 32;

    // 字宽和字高
    private int font_width = 16;
    private int font_height = 16;

    private int all_16 = 16;

  public byte[][] drawString(Context context,
      String str) {
    // An empty string skips the loop and returns arr as an earlier call left it, or null on a new
    // instance.
    for (int k = 0; k < str.length(); k++) {
      // 解析汉字矩阵
      if (str.charAt(k) < 0x80) {
        arr = new byte[font_height][font_width];
        byte[] mat = read_a(context, str.charAt(k));
        int k1 = 0;
        // ASCII glyphs are 8 pixels wide, so each row gets 4 zero columns on each side. kk from 4
        // to 11 shifts by 7 down to 0, reading the byte most significant bit first.
        for (int i = 0; i < 16; i++) {
          int m = 0;
          for (int j = 0; j < 1; j++) {
            for (int kk = 0; kk < 4; kk++) {
              arr[i][m] = 0;
              m++;
            }

            for (int kk = 4; kk < 12; kk++) {
              if (((mat[k1] >> (11 - kk)) & 0x01) == 1) {
                arr[i][m] = 1;
              } else {
                arr[i][m] = 0;
              }
              m++;
            }

            for (int kk = 12; kk < 16; kk++) {
              arr[i][m] = 0;
              m++;
            }

            k1++;
          }
        }
      } else {
        arr = new byte[all_16_32][all_16_32];
        int[] bytecode =
            getByteCode(str.substring(k, k + 1));
        byte[] mat = read(context, bytecode[0], bytecode[1]);
        int k1 = 0;
        // Wide glyphs use two bytes per row, so 16 rows consume all 32 bytes read.
        for (int i = 0; i < all_16_32; i++) {
          int m = 0;
          for (int j = 0; j < all_2_4; j++) {
            for (int kk = 0; kk < 8; kk++) {
              if (((mat[k1] >> (7 - kk)) & 0x01) == 1) {
                arr[i][m] = 1;
              } else {
                arr[i][m] = 0;
              }
              m++;
            }
            k1++;
          }
        }
      }
    }
    return arr;
  }

    protected int[] getByteCode(String str) {
        int[] bytecode = new int[2];
        // 转化为gb2312编码
        try {
            byte[] temp = str.getBytes("GB2312");
            bytecode[0] = temp[0] < 0 ? temp[0] + 256 : temp[0];
            bytecode[1] = temp[1] < 0 ? temp[1] + 256 : temp[1];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytecode;
    }

  protected byte[] read(Context context, int area,
      int index) {
    byte[] mat = null;
    area -= 160;
    index -= 160;
    try {

      InputStream ins = context.getResources().getAssets().open("hzk16");
      // Each glyph is 32 bytes, and each row holds 94 glyphs once 160 is removed from both bytes.
      // If the asset cannot be opened, a message goes to standard error and null is returned.
      ins.skip(all_32_128 * ((area - 1) * 94 + index - 1));
      mat = new byte[all_32_128];
      ins.read(mat, 0, all_32_128);
      ins.close();

    } catch (Exception e) {
      System.err.println("SORRY,THE FILE CAN'T BE READ");
    }
    return mat;
  }

    protected byte[] read_a(Context context, char str) {
        byte[] mat = null;

        try {

            mat = new byte[all_16];
            InputStream ins = context.getResources().getAssets().open(ASC16);
            // mat exists before the asset opens, so an IOException yields an all-zero 16-byte
            // glyph rather than null.
            ins.skip(str * 16);
            ins.read(mat, 0, all_16);

            ins.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return mat;
    }
}
