package com.belroto.meb.store.buybook

import android.widget.EditText
import unnamed.Book
import unnamed.BookAdapterItem
import unnamed.ButtonItemViewModel
import unnamed.PriceButtonViewModel
import unnamed.StoreView
import unnamed.Subscription

/**
 * Buying books from a store screen, [view]. Only the entry points the store tab hands on; none
 * buys anything yet.
 */
class BuyBookPresenter(private val view: StoreView) : IBuyBookPresenter {
    override fun onBuyBook(aBook: Book, position: Int) {}
    override fun onSubscribeBook(book: Book, subscription: Subscription, position: Int) {}
    override fun setBuying(isBuying: Boolean) {}
    override fun onClickButtonItem(viewModel: ButtonItemViewModel) {}
    override fun onClickButtonPrice(viewModel: PriceButtonViewModel, text: EditText?) {}
    override fun onClickButtonPriceCustom(viewModel: PriceButtonViewModel, text: EditText?) {}
    override fun onClickButtonPriceX3(viewModel: PriceButtonViewModel, text: EditText?) {}
    override fun onClickButtonPriceX5(viewModel: PriceButtonViewModel, text: EditText?) {}
    override fun onClickBuyBook(book: Book, adapterItem: BookAdapterItem) {}
    override fun onClickBuyOrSubScribeBundle() {}
    override fun onClickConfirmAge() {}
    override fun onClickConfirmFlexiblePrice(book: Book) {}
    override fun onClickContinueShopping() {}
    override fun onClickGotoCheckoutPage() {}
    override fun onClickOpen(book: Book, isSample: Boolean, item: BookAdapterItem) {}
    override fun onClickPayWithMebCoin(bookList: List<Book>, isBundle: Boolean) {}
    override fun onClickShowCart() {}
    override fun onClickSubscription(book: Book, subscription: Subscription, position: Int) {}
}
