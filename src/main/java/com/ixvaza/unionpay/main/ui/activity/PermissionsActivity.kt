package com.ixvaza.unionpay.main.ui.activity

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v7.app.AppCompatActivity

/**
 * Asks for the permissions passed in EXTRA_PERMISSIONS. Answers RESULT_OK when all are granted,
 * else PERMISSIONS_DENIED, on which the caller closes the app.
 */
class PermissionsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val permissions = intent.getStringArrayExtra(EXTRA_PERMISSIONS) ?: arrayOf()
        ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val granted = grantResults.all { it == PackageManager.PERMISSION_GRANTED }
        setResult(if (granted) Activity.RESULT_OK else PERMISSIONS_DENIED)
        finish()
    }

    companion object {
        const val EXTRA_PERMISSIONS = "extra_permissions"
        const val PERMISSIONS_DENIED = 1
        private const val REQUEST_CODE = 0
    }
}
