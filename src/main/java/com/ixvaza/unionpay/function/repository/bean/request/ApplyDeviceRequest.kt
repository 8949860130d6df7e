package com.ixvaza.unionpay.function.repository.bean.request

/**
 * locationName is "province,city,area"; expectRate is the rate the applicant hopes for, as typed.
 */
class ApplyDeviceRequest(val name: String, val contactUs: String, val locationName: String?, val expectRate: String)
