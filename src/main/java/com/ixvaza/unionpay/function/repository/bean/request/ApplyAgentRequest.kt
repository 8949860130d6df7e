package com.ixvaza.unionpay.function.repository.bean.request

/**
 * locationName is "province,city,area"; experience is "1" (has industry experience) or "2".
 */
class ApplyAgentRequest(val name: String, val contactUs: String, val locationName: String?, val experience: String)
