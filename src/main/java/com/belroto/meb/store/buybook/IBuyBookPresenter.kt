/*
 * Declares the calls a screen makes as the user goes through buying: picking or subscribing a book
 * at a list position, choosing a flexible price, confirming age or price, and moving between cart,
 * checkout and payment.
 */
package com.belroto.meb.store.buybook

import android.widget.EditText
import unnamed.Book
import unnamed.BookAdapterItem
import unnamed.ButtonItemViewModel
import unnamed.PriceButtonViewModel
import unnamed.Subscription

/**
 * The buying flow's taps, which store screens hand to a [BuyBookPresenter].
 */
interface IBuyBookPresenter {
    fun onBuyBook(aBook: Book, position: Int)
    fun onSubscribeBook(book: Book, subscription: Subscription, position: Int)
    fun setBuying(isBuying: Boolean)
    fun onClickButtonItem(viewModel: ButtonItemViewModel)
    /**
     * The four price taps take the chosen price button's view model and the dialog's price field,
     * which may be null.
     */
    fun onClickButtonPrice(viewModel: PriceButtonViewModel, text: EditText?)
    fun onClickButtonPriceCustom(viewModel: PriceButtonViewModel, text: EditText?)
    fun onClickButtonPriceX3(viewModel: PriceButtonViewModel, text: EditText?)
    fun onClickButtonPriceX5(viewModel: PriceButtonViewModel, text: EditText?)
    fun onClickBuyBook(book: Book, adapterItem: BookAdapterItem)
    fun onClickBuyOrSubScribeBundle()
    fun onClickConfirmAge()
    fun onClickConfirmFlexiblePrice(book: Book)
    fun onClickContinueShopping()
    fun onClickGotoCheckoutPage()
    fun onClickOpen(book: Book, isSample: Boolean, item: BookAdapterItem)
    fun onClickPayWithMebCoin(bookList: List<Book>, isBundle: Boolean)
    fun onClickShowCart()
    fun onClickSubscription(book: Book, subscription: Subscription, position: Int)
}
