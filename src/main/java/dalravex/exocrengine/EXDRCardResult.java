/*
 * Holds one driving-licence recognition result: nine text fields parsed from a tagged byte buffer,
 * per-field boxes from an int array, the corrected card image and a face crop. decode fills the
 * text, setRects fills the boxes, and SetBitmap then uses rtFace to cut the face out of the source
 * image, so setRects has to come before SetBitmap for a face to appear. Only the nine strings
 * travel through Parcel. The images, boxes, nColorType and imgtype stay behind.
 */
package dalravex.exocrengine;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.UnsupportedEncodingException;

/**
 * 驾照识别结果,包含识别后的驾照基本信息,各字段边框坐标,识别的图片和头像
 *
 */

public final class EXDRCardResult implements Parcelable {
    // 识别的图片
    public Bitmap stdCardIm = null;

    /**
     * 1.驾照的基本信息
     */
    public String szCardID; // 证号
    public String szName; // 姓名
    public String szSex; // 性别
    public String szNation; // 国籍
    public String szAddress; // 住址
    public String szBirth; // 出生日期
    public String szIssue; // 初次领证时间
    public String szClass; // 准驾车型
    public String szValid; // 有效期至日期

    public int nColorType;// 图像类型,1为彩色,否则为扫描
    public String imgtype; // 视图类型

    /**
     * 所有关键字坐标
     * rect[0]~rect[3] 证号
     * rect[4]~rect[7] 姓名
     * rect[8]~rect[11] 性别
     * rect[12]~rect[15] 国籍
     * rect[16]~rect[19] 住址
     * rect[20]~rect[23] 出生
     * rect[24]~rect[27] 初次领证日期
     * rect[28]~rect[31] 准驾车型
     * rect[32]~rect[35] 有效期至日期
     * rect[36]~rect[39] 头像
     *
     * rtCardID,rtName...,rtFace 分别表示证号,姓名...头像的边框坐标
     */
    public Rect rtCardID,rtName,rtSex,rtNation,rtAddress,rtBirth,
            rtIssue,rtClass,rtValid,rtFace;
    public Bitmap faceImg = null;

    /**
     * imgtype defaults to "Preview" until SetViewType replaces it.
     */
    public EXDRCardResult()
    {
        imgtype = "Preview";
    }
    /**
     * 从Parcel恢复驾照字段信息
     * @param s
     */
    private EXDRCardResult(Parcel s) {
        this.szName = s.readString();
        this.szSex = s.readString();
        this.szNation = s.readString();
        this.szCardID = s.readString();
        this.szAddress = s.readString();
        this.szBirth = s.readString();
        this.szIssue = s.readString();
        this.szClass = s.readString();
        this.szValid = s.readString();
    }

    /**
     * 解析驾照识别的原始信息
     * @param result 包含证件字段信息的字数组
     * @param len 字数组长度
     * @return 返回解析出的驾照信息
     */
    public static EXDRCardResult decode(byte[] result, int len) {
        // Example trace with len 6 over bytes {34,'A','B',' ',35,'M'}. At i=0 the scan stops at
        // the space at index 3 with j=2, so "AB" goes to szName and i becomes 4. At i=4 the scan
        // runs to len with j=1, so "M" goes to szSex and i becomes 7, ending the loop. The last
        // field needs no trailing space.
        int i = 0, j = 0;
        int start = 1;
        int end = 1;
        String str = null;
        EXDRCardResult vl = new EXDRCardResult();

        // 每个字段以一个标识字节开头,以空格结束
        for (i = 0; i < len;) {
            start = i + 1;
            for (end = start, j =0; end < len;) {
                if (result[end] == ' ') {
                    break;
                }
                j = j + 1;
                end = end + 1;
             }
            try {
                // j counts the bytes between the tag and the space, or up to len, and only those
                // bytes are decoded as GBK. The space itself is never included.
                str = new String(result, start, j, "GBK");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Tags 33 to 41 select the field. A string under any other tag is decoded and dropped,
            // and a repeated tag overwrites the earlier value.
            if (result[i] == 33) {
                vl.szCardID = str;
            }else if (result[i] == 34) {
                vl.szName = str;
            }else if(result[i] == 35) {
                vl.szSex = str;
            }else if (result[i] == 36) {
                vl.szNation =  str;
            }else if(result[i] == 37) {
                vl.szAddress = str;
            } else if(result[i] == 38) {
                vl.szBirth = str;
            }
            else if(result[i] == 39) {
                vl.szIssue = str;
            }
            else if(result[i] == 40) {
                vl.szClass = str;
            }
            else if(result[i] == 41) {
                vl.szValid = str;
            }
            // The next tag sits right after the space, so two adjacent spaces would make the
            // second space the next tag byte.
            i = end + 1;
        }

        return vl;
    }

    /**
     * 设置识别后的图像,并从原图截取头像
     * @param stdcard 矫正后的证件bitmap
     * @param SourceFullBitmap 原来的bitmap对象
     */
    public void SetBitmap(Bitmap stdcard, Bitmap SourceFullBitmap)
    {
        if(stdCardIm != null)
        {
            stdCardIm = null;
        }
        stdCardIm = stdcard;
        // The face is cut only when both the source and rtFace exist. Otherwise faceImg keeps
        // whatever it held before.
        if ((null != SourceFullBitmap) && (null != this.rtFace)) {
            try {
                this.faceImg = Bitmap.createBitmap(SourceFullBitmap, this.rtFace.left, this.rtFace.top,
                        this.rtFace.width(), this.rtFace.height());
            } catch (Exception e) {
                this.faceImg = null;
            }
        }
    }

    public void SetColorType(int type)
    {
        this.nColorType = type;
    }

    public void SetViewType(String type)
    {
        this.imgtype = type;
    }


    public int describeContents() {
        return 0;
    }

    /**
     * 获取驾照信息
     * @return 返回驾照信息字符串
     */
    public String getText() {
        // Each line is built by string concatenation, so a field that was never decoded prints as
        // "null".
        String msg = "VeiwType = " + this.imgtype;

        // Only the value 1 counts as colour. Any other value, including the default 0, is reported
        // as scanned.
        if (this.nColorType == 1) {
            msg +="  类型:  彩色";
        } else {
            msg +="  类型:  扫描";
        }
        msg += "\n证  号:" + this.szCardID;
        msg += "\n姓  名:" + this.szName;
        msg += "\n性  别:" + this.szSex;
        msg +="\n国  籍:"+this.szNation;
        msg += "\n住  址:" + this.szAddress;
        msg += "\n出生日期:" +this.szBirth;
        msg += "\n初次领证时间:" + this.szIssue;
        msg +="\n准驾车型:" +this.szClass;
        msg +="\n有效期至日期" +this.szValid;


        return msg;
    }

    /**
     * 设置驾照各字段边框坐标
     * @param rect 各字段边框坐标
     */
    public void setRects(int[] rect) {
        // The array must hold at least 40 ints, four per box in left, top, right, bottom order.
        // For example, rect[36..39] = 10,20,110,140 gives a face box of 100 by 120.
        rtCardID = new Rect(rect[0], rect[1], rect[2],rect[3]);
        rtName = new Rect(rect[4], rect[5], rect[6],rect[7]);
        rtSex = new Rect(rect[8], rect[9], rect[10],rect[11]);
        rtNation = new Rect(rect[12], rect[13], rect[14],rect[15]);
        rtAddress = new Rect(rect[16], rect[17], rect[18],rect[19]);
        rtBirth = new Rect(rect[20], rect[21], rect[22],rect[23]);
        rtIssue = new Rect(rect[24], rect[25], rect[26],rect[27]);
        rtClass = new Rect(rect[28], rect[29], rect[30],rect[31]);
        rtValid = new Rect(rect[32], rect[33], rect[34],rect[35]);
        rtFace = new Rect(rect[36], rect[37], rect[38],rect[39]);

    }

    public String toString() {
        return new StringBuilder().append(this.szName).append("\n")
                .append(this.szSex).append("\n").append(this.szNation)
                .append("\n").append(this.szCardID).append("\n")
                .append(this.szAddress).append("\n").append(this.szBirth)
                .append("\n").append(this.szIssue).append("\n")
                .append(this.szClass).append("\n").append(this.szValid)
                .toString();
    }


    public void writeToParcel(Parcel out, int arg1) {
        // This write order (name, sex, nation, card number, address, birth, issue, class, valid)
        // must match the read order in the Parcel constructor exactly, or fields land in the wrong
        // slots.
        out.writeString(this.szName);
        out.writeString(this.szSex);
        out.writeString(this.szNation);
        out.writeString(this.szCardID);
        out.writeString(this.szAddress);
        out.writeString(this.szBirth);
        out.writeString(this.szIssue);
        out.writeString(this.szClass);
        out.writeString(this.szValid);
    }

    /**
     * Parcelable lookup uses this static field to rebuild results through the private Parcel
     * constructor.
     */
    public static final Creator<EXDRCardResult> CREATOR = new Creator<EXDRCardResult>() {
        public EXDRCardResult createFromParcel(Parcel in) {
            return new EXDRCardResult(in);
        }

        public EXDRCardResult[] newArray(int size) {
            return new EXDRCardResult[size];
        }
    };
}
