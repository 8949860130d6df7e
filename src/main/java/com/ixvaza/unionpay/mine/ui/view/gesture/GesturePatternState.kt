package com.ixvaza.unionpay.mine.ui.view.gesture

import com.ixvaza.unionpay.kernel.data.storage.UserPreference

/**
 * Checks drawn patterns, for setting a gesture password (drawn twice) and for unlocking with it.
 * The pattern is kept per phone number. GestureActivity acts on the message text: "解锁成功",
 * "成功", and "密码错误" with a "0" (no tries left) logs the user out.
 */
class GesturePatternState {

    private var message: String? = null
    private var ok = false
    private var finish = false
    /** The first drawing while setting, until it is confirmed. */
    private var firstPattern: String? = null
    /**
     * Never reset here; only a new instance restores the full count.
     */
    private var triesLeft = MAX_TRIES

    fun validateForSetting(list: List<Int>, phone: String?) {
        if (!checkLength(list)) return
        // Point indexes joined without a separator, e.g. [0, 1, 2, 5] gives "0125".
        val pattern = list.joinToString("")
        when {
            firstPattern == null -> {
                firstPattern = pattern
                set("请再次绘制解锁图案", true)
            }
            firstPattern == pattern -> {
                // Saved only once both drawings match.
                UserPreference.saveString(KEY + phone, pattern)
                set("设置成功", true)
                finish = true
            }
            else -> {
                // A mismatch starts setting again from the first drawing.
                firstPattern = null
                set("与上次绘制不一致，请重新绘制", false)
            }
        }
    }

    fun validateForChecking(list: List<Int>, phone: String?) {
        if (!checkLength(list)) return
        // A phone with no saved pattern never matches, because a pattern has at least 4 points.
        if (list.joinToString("") == UserPreference.getString(KEY + phone)) {
            set("解锁成功", true)
            finish = true
        } else {
            triesLeft--
            set("密码错误，还可输入" + triesLeft + "次", false)
        }
    }

    fun isOk(): Boolean = ok

    fun getMessage(): String? = message

    fun isFinish(): Boolean = finish

    private fun checkLength(list: List<Int>): Boolean {
        if (list.size >= MIN_POINTS) return true
        set("至少连接" + MIN_POINTS + "个点，请重新绘制", false)
        return false
    }

    private fun set(message: String, ok: Boolean) {
        this.message = message
        this.ok = ok
    }

    companion object {
        private const val KEY = "gesture_pattern_"
        private const val MIN_POINTS = 4
        private const val MAX_TRIES = 5
    }
}
