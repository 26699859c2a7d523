package com.belroto.meb.store.buybook

import android.widget.EditText
import com.belroto.meb.R
import com.belroto.meb.billing.BillingStandIn
import unnamed.Book
import unnamed.BookAdapterItem
import unnamed.ButtonItemViewModel
import unnamed.PriceButtonViewModel
import unnamed.ShoppingCart
import unnamed.StoreView
import unnamed.Subscription
import unnamed.chargedPrice
import unnamed.getMyBookManager
import unnamed.getShoppingCart
import unnamed.getStoreManager
import unnamed.getUserManager

/**
 * Buying books from a store screen, [view]: a book bought or subscribed to goes into the shopping
 * cart, after the reader confirms their age for an adult book and picks the price of a
 * flexible-priced one. The cart is paid at checkout, by the app store's billing or with coins; a
 * paid order goes to the store, whose books then come onto the shelf with a sync; every line it paid
 * leaves the cart. An unpaid payment orders nothing, and no payment is asked for with no one signed in.
 */
class BuyBookPresenter(private val view: StoreView) : IBuyBookPresenter {

    private var isBuying = false
    private var isAgeConfirmed = false
    private var waitingForAge: (() -> Unit)? = null
    private var priceChoice: PriceButtonViewModel? = null

    private val cart: ShoppingCart
        get() = getShoppingCart()

    override fun onBuyBook(aBook: Book, position: Int) {
        if (getStoreManager().isOwned(aBook.bookId)) {
            return
        }
        afterAgeCheck(aBook) {
            if (aBook.flexiblePricingEnable) {
                priceChoice = PriceButtonViewModel(aBook).also(view::showFlexiblePrice)
            } else {
                cart.addWithDialog(null, aBook, addedListener(aBook))
            }
        }
    }

    override fun onSubscribeBook(book: Book, subscription: Subscription, position: Int) = afterAgeCheck(book) {
        book.buyAsSubscription = true
        book.subsPackageId = subscription.subsPackageId
        book.buyingPrice = subscription.priceBaht
        cart.addWithDialog(null, book, addedListener(book))
    }

    /** While a purchase is under way, taps that buy are dropped. */
    override fun setBuying(isBuying: Boolean) {
        this.isBuying = isBuying
    }

    override fun onClickButtonItem(viewModel: ButtonItemViewModel) {
        if (getStoreManager().isOwned(viewModel.book.bookId)) {
            view.openReader(viewModel.book, false)
        } else {
            onBuyBook(viewModel.book, viewModel.position)
        }
    }

    override fun onClickButtonPrice(viewModel: PriceButtonViewModel, text: EditText?) = choose(viewModel, 1, text)

    override fun onClickButtonPriceCustom(viewModel: PriceButtonViewModel, text: EditText?) =
        choose(viewModel, PriceButtonViewModel.CUSTOM, text)

    override fun onClickButtonPriceX3(viewModel: PriceButtonViewModel, text: EditText?) = choose(viewModel, 3, text)

    override fun onClickButtonPriceX5(viewModel: PriceButtonViewModel, text: EditText?) = choose(viewModel, 5, text)

    override fun onClickBuyBook(book: Book, adapterItem: BookAdapterItem) {
        onBuyBook(book, -1)
        adapterItem.updateState()
    }

    /** Pays for the whole cart, books and subscriptions, by the app store's billing. */
    override fun onClickBuyOrSubScribeBundle() = pay(cart.items.toList(), BillingStandIn.STORE, true)

    override fun onClickConfirmAge() {
        isAgeConfirmed = true
        val next = waitingForAge
        waitingForAge = null
        next?.invoke()
    }

    /** Adds [book] at the price chosen, which may not be below the book's price. */
    override fun onClickConfirmFlexiblePrice(book: Book) {
        val choice = priceChoice?.takeIf { it.book.bookId == book.bookId } ?: return
        val price = choice.chosenPrice()
        if (price < book.priceBaht) {
            view.showBuyMessage(R.string.flexible_price_warning)
            return
        }
        priceChoice = null
        book.buyingPrice = price
        view.dismissBuyDialog()
        cart.addWithListener(book, addedListener(book))
    }

    override fun onClickContinueShopping() = view.dismissBuyDialog()

    override fun onClickGotoCheckoutPage() {
        view.dismissBuyDialog()
        view.showCheckout(cart.items.toList(), total(cart.items))
    }

    override fun onClickOpen(book: Book, isSample: Boolean, item: BookAdapterItem) {
        if (isSample || getStoreManager().isOwned(book.bookId)) {
            view.openReader(book, isSample)
        }
    }

    override fun onClickPayWithMebCoin(bookList: List<Book>, isBundle: Boolean) = pay(bookList, BillingStandIn.COIN, isBundle)

    override fun onClickShowCart() = view.openCart(cart.items.toList(), total(cart.items))

    override fun onClickSubscription(book: Book, subscription: Subscription, position: Int) =
        onSubscribeBook(book, subscription, position)

    /** Runs [next] for [book] unless a purchase is under way, once the reader confirmed their age for an adult book. */
    private fun afterAgeCheck(book: Book, next: () -> Unit) {
        if (isBuying) {
            return
        }
        if (book.adultOnly && !isAgeConfirmed) {
            waitingForAge = next
            view.showAgeConfirm(book)
        } else {
            next()
        }
    }

    private fun choose(viewModel: PriceButtonViewModel, times: Int, text: EditText?) {
        viewModel.times = times
        viewModel.customText = text
        priceChoice = viewModel
    }

    private fun addedListener(book: Book) = object : ShoppingCart.CartListener {
        override fun onResult(isAdded: Boolean) = view.showAddedToCart(book)

        override fun onCancel() {}
    }

    /** What [books] cost: the price chosen or of the subscription where one was, else the book's price. */
    private fun total(books: List<Book>) = books.sumOf { it.chargedPrice }

    private fun pay(books: List<Book>, method: String, isBundle: Boolean) {
        if (isBuying || books.isEmpty()) {
            return
        }
        if (getUserManager().currentUser == null) {
            view.showBuyMessage(R.string.buy_sign_in)
            return
        }
        val payment = BillingStandIn.pay(method, total(books))
        if (payment == null) {
            view.showBuyMessage(R.string.buy_unpaid)
            return
        }
        setBuying(true)
        getStoreManager().buyBooks(books, payment, isBundle, onFail = { _, _ ->
            setBuying(false)
            view.showBuyMessage(R.string.buy_failed)
        }, onSuccess = {
            cart.removeItems(books)
            getMyBookManager().syncMyBooks(false) {
                setBuying(false)
                view.dismissBuyDialog()
                view.refreshBookStates()
                view.showBuyMessage(R.string.buy_done)
            }
        })
    }
}
