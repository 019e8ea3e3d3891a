package com.jalmetra.rootchecker.billing

/** The billing client's purchase info, under the name the app uses. */
typealias PurchaseInfo = com.anjlab.android.iab.v3.PurchaseInfo
