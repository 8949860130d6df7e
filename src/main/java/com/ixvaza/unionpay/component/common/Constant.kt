package com.ixvaza.unionpay.component.common

import android.graphics.Bitmap
import android.os.Environment
import com.ixvaza.unionpay.component.AppContext
import java.io.File

/**
 * App-wide constants and the in-memory values shared between screens.
 */
object Constant {

    const val PERMISSION_REQUEST_CODE = 100

    /** Download and save folder; callers create it. */
    @JvmField
    val FILE_PATH = Environment.getExternalStorageDirectory().path + "/unionpay/download/"

    /** Photos taken for authentication. */
    @JvmField
    val PHOTO_DIR = Environment.getExternalStorageDirectory().path + "/unionpay/photo/"

    /** Bank card images. */
    @JvmField
    val IMAGE_DIR = Environment.getExternalStorageDirectory().path + "/unionpay/image/"

    /** The signature PNG in the app's private files folder. */
    const val SIGNATURE_FILE_NAME = "signature.png"

    val signaturePath: String
        get() = File(AppContext.getContext().filesDir, SIGNATURE_FILE_NAME).path

    /** The signature drawn for the current trade. */
    var signatureImage: Bitmap? = null

    object AppConfig {
        const val PACKAGE_NAME = "com.ixvaza.unionpay"
    }

    object ActionPrefixHolder {
        /** Prefix of the app's own intent actions. */
        @JvmField
        var prefix = AppConfig.PACKAGE_NAME
    }

    /** In-memory copies of the stored location and channel; empty means "read the preference". */
    object Cache {
        /**
         * An empty string, not null, marks a value not yet cached.
         */
        @JvmField var city: String? = ""
        @JvmField var province: String? = ""
        @JvmField var district: String? = ""
        @JvmField var address: String? = ""
        @JvmField var latitude: String? = ""
        @JvmField var longitude: String? = ""
        @JvmField var channel: String? = ""
    }

    /** How the card of the current trade was read. */
    object CardEntryFlags {
        @JvmField var isIcCard = false
        @JvmField var isContactless = false
    }

    /** Single trade amount limits, in yuan. */
    object AmountLimit {
        /**
         * Both in yuan as doubles, so amounts are compared after parsing, e.g. 9.99 is below
         * MIN_AMOUNT.
         */
        const val MAX_AMOUNT = 50000.0
        const val MIN_AMOUNT = 10.0
    }

    object Currency {
        const val symbol = "¥"
        const val unit = "元"
    }

    /** Values from the basics info loaded at start. */
    object config {
        var welfareTips: String = ""
        var huaShu: String? = null
        var pointsUrl: String = ""
        /**
         * Zero until the basics info sets it.
         */
        var paiZhaoMillis: Long = 0
    }
}
