// Stand-in for the app store's billing and the store's coin payments, which can't be had here: every
// payment answers unpaid unless a test's own call has set [BillingStandIn.paid]; the app never sets it.
package com.belroto.meb.billing

import java.util.concurrent.atomic.AtomicInteger

/**
 * Billing stand-in: takes a payment only while [paid] is set, and names each payment taken.
 */
object BillingStandIn {

    /** Paying by the app store's billing. */
    const val STORE = "store"

    /** Paying with the store's coins. */
    const val COIN = "coin"

    /** Whether payments go through; false unless a test sets it. */
    @Volatile
    var paid = false

    private val payments = AtomicInteger()

    /** How many payments were taken. */
    val taken: Int
        get() = payments.get()

    /** Asks for [amount] baht by [method]: the payment's reference when paid, null when not. */
    fun pay(method: String, amount: Double): String? =
        if (paid) "$method-${payments.incrementAndGet()}-$amount" else null
}
