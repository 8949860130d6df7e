/*
 * Parcelable holder for merchant account fields plus a token, with two serialised forms that must
 * list the same fields. One is a Parcel, written in writeToParcel and read back by the secondary
 * constructor, which CREATOR calls to rebuild instances. The other is a JSON byte form produced by
 * encode. Nullable Int fields go through writeValue/readValue so that null survives the parcel
 * round trip. Derived members turn raw codes into values that are simple to check: the
 * comma-separated review status becomes a list, and the two rate-activity codes become booleans
 * that are true only for the value 2.
 */
package com.ixvaza.unionpay.kernel.data.storage.bean

import android.os.Parcel
import android.os.Parcelable
import android.util.Log

import com.ixvaza.unionpay.component.common.base.bean.BaseParcelable
import com.ixvaza.unionpay.component.util.ValidateUtils

import java.io.UnsupportedEncodingException
import java.nio.charset.Charset

import org.json.JSONObject

/**
 * The default values below apply only to instances built with the no-arg constructor. The Parcel
 * constructor overwrites every field, defaults included, with whatever was written, which can be
 * null.
 */
class User() : BaseParcelable() {
    var token: String? = null
    var linkPhone: String? = null
    var merno: String? = null
    var chmerno: String? = null
    var merName: String? = null
    var merShortname: String? = null
    /**
     * 商户状态
     */
    var merStatus: Int? = 2
    var merArea: String? = null
    var merAddress: String? = null
    var legalName: String? = null
    var legalCerno: String? = null
    var showLegalcerno: String? = null
    /**
     * 开户时间
     */
    var attestationDate: String? = null
    /**
     * 审核状态 03: 商户补充资料审核中或正常使用的
     * 20-22做决策审中
     * 40-42商户信息修改审核中
     * 03-30审核失败
     */
    var merPictureStatus: String? = null

    /**
     * 是否开通信用卡，1：已开通，2：未开通
     */
    var creditCard: Int? = 1
    /**
     * 是否是Vip商户，1：已开通，2：未开通
     */
    var vipStatus: String? = null
    var posCount: Int? = 0

    //////////////////// 费率活动信息 ////////////////////

    /**
     * 是否小额免密(0:前端不展示,1:否,2:是)
     */
    var smallAmount: Int? = 1
    /**
     * 是否延迟到账(0:前端不展示,1:否,2:是)
     */
    var delayGuarantee: Int? = 1

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding or reordering a
     * field in one place but not the other shifts every later value. The safe cast turns anything
     * that is not an Int into null.
     */
    constructor(parcel: Parcel) : this() {
        token = parcel.readString()
        linkPhone = parcel.readString()
        merno = parcel.readString()
        chmerno = parcel.readString()
        merName = parcel.readString()
        merShortname = parcel.readString()
        merStatus = parcel.readValue(Int::class.java.classLoader) as? Int
        merArea = parcel.readString()
        merAddress = parcel.readString()
        legalName = parcel.readString()
        legalCerno = parcel.readString()
        showLegalcerno = parcel.readString()
        attestationDate = parcel.readString()
        merPictureStatus = parcel.readString()
        creditCard = parcel.readValue(Int::class.java.classLoader) as? Int
        vipStatus = parcel.readString()
        posCount = parcel.readValue(Int::class.java.classLoader) as? Int
        smallAmount = parcel.readValue(Int::class.java.classLoader) as? Int
        delayGuarantee = parcel.readValue(Int::class.java.classLoader) as? Int
    }

    /**
     * Builds a JSONObject from all fields and returns its UTF-8 bytes. JSONObject.put with a null
     * value removes the key, so null fields are absent from the output rather than written as
     * null. An exception while filling skips the remaining puts and is logged, and the partly
     * filled object is still encoded.
     */
    override fun encode(): ByteArray? {
        val obj = JSONObject().apply {
            try {
                put("token", token)
                put("linkPhone", linkPhone)
                put("merno", merno)
                put("chmerno", chmerno)
                put("merName", merName)
                put("merShortname", merShortname)
                put("merStatus", merStatus)
                put("merArea", merArea)
                put("merAddress", merAddress)
                put("legalName", legalName)
                put("legalCerno", legalCerno)
                put("showLegalcerno", showLegalcerno)
                put("attestationDate", attestationDate)
                put("merPictureStatus", merPictureStatus)
                put("creditCard", creditCard)
                put("vipStatus", vipStatus)
                put("posCount", posCount)
                put("smallAmount", smallAmount)
                put("delayGuarantee", delayGuarantee)
            } catch (e: Exception) {
                Log.e("User", e.message ?: "")
            }
        }
        try {
            return obj.toString().toByteArray(Charset.forName("UTF-8"))
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * 获取商户的审核状态
     */
    val pictureStatus: MutableList<String>
        get() {
        // When ValidateUtils.isEmpty2 reports the status as empty, a new empty list is returned.
        // Otherwise the text is split on commas without trimming: "03,20" gives ["03","20"], "03,
        // 20" gives ["03"," 20"], and "03," ends with an empty element. A fresh list is built on
        // every read.
        if (ValidateUtils.isEmpty2(merPictureStatus)) {
            return ArrayList()
        }
        val status = ArrayList<String>()

        val split = merPictureStatus!!.split(",")
        split.forEach {
            status.add(it)
        }

        return status
        }

    /**
     * 是否为延迟到账活动(true-打开)
     */
    val isOpenDelayGuarantee: Boolean
        get() = delayGuarantee?.equals(2) ?: false


    /**
     * 是否为小额免密活动(true-打开)
     */
    fun isOpenSmallNoPwd(): Boolean {
        // Compares the boxed value with 2, as isOpenDelayGuarantee does. Null, 0 and 1 give false,
        // and only 2 gives true.
        return smallAmount?.equals(2) ?: false
    }

    /**
     * No file descriptors are written, so the content flags are 0.
     */
    override fun describeContents() = 0

    /**
     * The field order here is the contract with the Parcel constructor. Strings use writeString,
     * while the nullable Ints use writeValue, which stores a type tag so that null and numbers
     * stay distinct.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(token)
        dest.writeString(linkPhone)
        dest.writeString(merno)
        dest.writeString(chmerno)
        dest.writeString(merName)
        dest.writeString(merShortname)
        dest.writeValue(merStatus)
        dest.writeString(merArea)
        dest.writeString(merAddress)
        dest.writeString(legalName)
        dest.writeString(legalCerno)
        dest.writeString(showLegalcerno)
        dest.writeString(attestationDate)
        dest.writeString(merPictureStatus)
        dest.writeValue(creditCard)
        dest.writeString(vipStatus)
        dest.writeValue(posCount)
        dest.writeValue(smallAmount)
        dest.writeValue(delayGuarantee)
    }

    /**
     * Naming the companion CREATOR exposes it as the static CREATOR field that Android's
     * Parcelable mechanism looks up to rebuild User objects.
     */
    companion object CREATOR : Parcelable.Creator<User> {
        override fun createFromParcel(parcel: Parcel): User {
            return User(parcel)
        }

        /**
         * Used when arrays of User are unparcelled. Every slot starts as null and is filled
         * afterwards.
         */
        override fun newArray(size: Int): Array<User?> {
            return arrayOfNulls(size)
        }
    }
}
