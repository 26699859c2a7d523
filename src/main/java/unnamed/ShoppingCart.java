/*
 * Keeps the user's shopping cart as an in-memory list of Book2 entries and mirrors it in the local
 * "mycart" table, one set of rows per current user. Adding goes through addItem, which appends to
 * the list, inserts a row, logs an add-to-cart event and posts a CartChangedEvent. Removal goes by
 * book id plus subscription package id, and a package id of zero or less matches rows whose
 * selected_subs_package is NULL. Event bus handlers drop books the user already owns, and a
 * deprecated dialog lets the user pick a flexible price before the book is added. When the app
 * code is "NIP", entries are keyed by article code instead of package columns.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belroto.meb.R;
import com.belroto.meb.facebook.FacebookManager;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * ShoppingCart.java เป็นคลาสสำหรับเก็บข้อมูลของหนังสือที่อยู่ในตะกร้าหนังสือของผู้ใช้
 */
public class ShoppingCart {

	/**
	 * The live cart contents, shared by every method here and returned as-is by getItems, so
	 * callers that change it bypass the database and the change event.
	 */
	public final ArrayList<Book2> items = new ArrayList<>();

	/**
	 * Callback for add operations: onResult reports the outcome, and onCancel is called when the
	 * price dialog is closed or cancelled.
	 */
	public interface CartListener {
		void onResult(boolean isAdded);

		void onCancel();
	}

	public ShoppingCart() {
		// Registers this cart on the event bus so that the @Subscribe handlers below receive events.
		EventBusRegistrar.register(this);
	}

	/**
	 * Adds the book to the cart only if no book exists with the same article code
	 *
	 * @return true if the book is added to the cart, false otherwise
	 */
	public final boolean addByArticleCode(Book2 book) {

		// A null, empty or literal "null" article code is rejected, so the book is neither added
		// nor stored and false is returned.
		AppLog.log("Check", "addBookByArticleCode '" + book.getArticleCode() + "'");
		if (book.getArticleCode() == null || book.getArticleCode().equals("")
				|| book.getArticleCode().equals("null")) {
			return false;
		}

		// Linear scan for an entry with an equal article code; for example, adding code "A1" twice
		// adds it once and returns false the second time.
		boolean bookExists = false;
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getArticleCode().equals(book.getArticleCode())) {
				bookExists = true;
				break;
			}
		}
		if (!bookExists) {
			addItem(book);
		}
		return !bookExists;
	}

	/**
	 * คืนค่าหนังสือที่อยู่ในตะกร้าทั้งหมด
	 *
	 * @return หนังสือที่อยู่ในตะกร้าทั้งหมด
	 */
	public ArrayList<Book2> getItems() {
		// Returns the same list instance, not a copy.
		return items;
	}

	/**
	 * โหลดหนังสือจากฐานข้อมูลในเครื่องมาใส่ในตะกร้า
	 */
	public void loadFromDatabase() {

		// Without a current user there is no user_name to filter by, so nothing is loaded and the
		// list is left unchanged.
		final User user = AppServiceLocator.getUserManager().getCurrentUser();
		if (user == null) {
			return; // No user
		}

		DatabaseUtil.execute(null, db -> {
            try {
                // Reads every stored row of this user; the cursor walk below stops once
                // moveToFirst or moveToNext leaves it after the last row, so an empty result adds
                // nothing.
                Cursor cursor = db.rawQuery("SELECT * FROM mycart WHERE user_name = ?;", new String[]{user.getUserName()});
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Book2 book = new Book2(cursor.getInt(cursor.getColumnIndex("book_id")));
                    book.setBookName(cursor.getString(cursor.getColumnIndex("book_name")));
                    book.setAuthor(cursor.getString(cursor.getColumnIndex("author")));
                    book.setPublisherName(cursor.getString(cursor.getColumnIndex("publisher_name")));
                    book.setCategoryName(cursor.getString(cursor.getColumnIndex("category_name")));
                    book.setBookFileSize(cursor.getInt(cursor.getColumnIndex("book_file_size")));
                    book.setBookEdition(cursor.getInt(cursor.getColumnIndex("book_edition")));
                    book.setSubsId(cursor.getInt(cursor.getColumnIndex("subs_id")));
                    book.setRating(cursor.getInt(cursor.getColumnIndex("rating")));
                    book.setPriceCover(cursor.getDouble(cursor.getColumnIndex("price_cover")));
                    book.setPriceBaht(cursor.getDouble(cursor.getColumnIndex("price_baht")));
					book.setBuyingPrice(cursor.getDouble(cursor.getColumnIndex("book_buying_price")));
					book.setConditionPrice(cursor.getDouble(cursor.getColumnIndex("book_condition_discount_price")));
                    book.setPriceDollar(cursor.getDouble(cursor.getColumnIndex("price_dollar")));
                    // has_subs_package is stored as an integer, and only the value 1 counts as
                    // true.
                    book.setHasSubsPackage(cursor.getInt(cursor.getColumnIndex("has_subs_package")) == 1);
                    book.setThumbnailPath(cursor.getString(cursor.getColumnIndex("book_thumbnail_path")));
                    book.setThumbnailEdition(cursor.getInt(cursor.getColumnIndex("book_thumbnail_edition")));

					String bookPackage = cursor.getString(cursor.getColumnIndex("book_package"));
					String subsPackage = cursor.getString(cursor.getColumnIndex("subs_package"));
					// A NULL selected_subs_package means the entry was bought outright, so the
					// book keeps its default package id and is not marked as a subscription.
					Integer selectedSubsPackage = cursor.isNull(cursor.getColumnIndex("selected_subs_package"))
							? null : cursor.getInt(cursor.getColumnIndex("selected_subs_package"));

					if (selectedSubsPackage != null) {
						book.setSubsPackageId(selectedSubsPackage);
						book.setBuyAsSubscription(true);
					}

					if (subsPackage != null && !subsPackage.isEmpty()) {
						List<SubscriptionItem> subscriptionItems = new ArrayList<>();
						try {
							// subs_package holds the JSON list written by insertIntoDatabase; a
							// malformed value is logged and the book keeps no subscription items
							// instead of failing the load.
							List<SubscriptionPackage> subsPackageList = SubscriptionPackage.parseList(subsPackage);
							if (!subsPackageList.isEmpty()) {
								for (SubscriptionPackage item : subsPackageList) {
									subscriptionItems.add(item.toSubscriptionItem(book));
								}
								book.setSubsPackageArray(new ArrayList<>(subscriptionItems));
							}
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						}
					}

					if (bookPackage != null && !bookPackage.isEmpty()) {
						book.setPackageBookIdList(SubscriptionPackage.parseBookIds(bookPackage));
					}

                    // Only "NIP" rows carry an article code, matching the column set written by
                    // insertIntoDatabase for that app code.
                    if ("NIP".equals(AppConfig.appCode)) {
                        book.setArticleCode(cursor.getString(cursor.getColumnIndex("article_code")));
                    }

					// The row is already stored: it goes into the list only, not into the table again.
					items.add(book);
                    cursor.moveToNext();
                }
                cursor.close();
                // One change event is posted after all rows are loaded rather than one per row.
                notifyChanged();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return null;
        });
	}

	public void removeBook(Book2 book) {
		removeFromDatabase(book);
	}

	/**
	 * Returns true when an entry is chosen for removal. A plain purchase of a book the user
	 * already owns is removed by id without scanning the cart. Otherwise a subscription matches
	 * the first cart subscription with the same package id, and a plain purchase matches the first
	 * non-subscription entry with the same book id.
	 */
	public final boolean removeMatchingBook(Book2 incomingBook) {
	    // If there's an existing entry on ShoppingCart, first check through the stored entries
        // and remove them off the cart to avoid duplicates (by buy/rent and by subscription)
        // Note: The incoming book may not be the same instance as one of the existing entries
        int bookId = -1;
        // Stays -1 on the owned-book path, so removeByIds then looks for an entry with that book
        // id and package id -1.
        int packageId = -1;

	    boolean useSubs = incomingBook.getBuyAsSubscription();
        LibraryOwnership ownership = AppServiceLocator.getStoreManager();
        if (!useSubs && ownership.isOwned(incomingBook.getBookId())) {
            bookId = incomingBook.getBookId();
        } else {
            // Scans a snapshot so the loop is not tied to the live list that removeByIds later
            // changes.
            final List<Book2> currentList = new ArrayList<>(items);
            for (Book2 book: currentList) {
                if (useSubs) {
                    if (book.getBuyAsSubscription() && book.getSubsPackageId() == incomingBook.getSubsPackageId()) {
                        bookId = book.getBookId();
                        packageId = book.getSubsPackageId();
                        break;
                    }
                } else {
                    if (!book.getBuyAsSubscription() && book.getBookId() == incomingBook.getBookId()) {
                        bookId = book.getBookId();
                        packageId = book.getSubsPackageId();
                        break;
                    }
                }
            }
        }

        // The result is true whenever an id was chosen, whether or not removeByIds then found an
        // entry with both ids.
        if (bookId != -1) {
            removeByIds(bookId, packageId);
            return true;
        }
        return false;
    }

	/**
	 * ลบหนังสือที่ผู้ใช้เป็นเจ้าของอยู่แล้ว ถูกบล็อก หรือหมดอายุ ออกจากตะกร้า
	 */
	public void removeUnavailable() {
		// Returns early so an empty cart posts no change event.
		if (items.isEmpty()) {
			return;
		}

		// Gathers entries first and removes them in one batch through removeItems, which posts a
		// single change event.
		List<Book2> onlineUnavailable = new ArrayList<>();
		LibraryOwnership ownership = AppServiceLocator.getStoreManager();
		for (int i = 0; i < items.size(); i++) {
			Book2 book = items.get(i);
			if (ownership.isOwned(items.get(i).getBookId()) || AppLog.isBlocked(items.get(i).getBookId())
					|| AppLog.isExpired(items.get(i).getBookId())) {
				onlineUnavailable.add(book);
			}
		}
		removeItems(onlineUnavailable);
	}

	/**
	 * If one of the books in the shopping cart was already bought, we remove it from the cart.
	 */
	@Subscribe
	public void onBookInCloudUpdated(BookInCloudUpdatedEvent event) {
		removeOwned();
	}

	/**
	 * If one of the books in the shopping cart was already bought, we remove it from the cart.
	 */
	@Subscribe
	public void onMyCloudUpdated(MyCloudUpdatedEvent event) {
		removeOwned();
	}

	@Subscribe
	public void onSyncStateChanged(SyncStateChangedEvent event) {
		// Only the Idle sync state triggers the cleanup; other states are ignored.
		if (event.getState() instanceof SyncState.Idle) {
			removeOwned();
		}
	}

	/**
	 * Adds the book by article code, or replaces a flexible-priced book in the cart without showing the price dialog
	 */
	public void addWithListener(Book2 book, CartListener listener) {
		// In the "NIP" branch the listener is never called and the add result is discarded.
		if ("NIP".equals(AppConfig.appCode)) {
			addByArticleCode(book);
		} else {
			// A flexible-priced book replaces its outright entry (package 0) and reports true; a
			// book without flexible pricing is not added and the listener is not called.
			if (book.getFlexiblePricingEnable()) {
				removeByIds(book.getBookId(), 0);
				addItem(book);
                if (listener != null) {
                    listener.onResult(true);
                }
			}
		}
	}

	public final void insertIntoDatabase(Book2 book) {
		User user = AppServiceLocator.getUserManager().getCurrentUser();
		// Without a current user the book stays only in memory, since addItem has already put it
		// in the list.
		if (user == null) {
			return;
		}

		SQLiteDatabase database;
		try {
			database = DatabaseHelper.getInstance().getWritableDatabase();
		} catch (SQLiteException e) {
			e.printStackTrace();
			// If the database cannot be opened, the method returns before the finally block, so
			// release is not called for this attempt.
			return;
		}

		try {
			// The "NIP" row stores article_code but no package columns; the other branch stores
			// the three package columns but no article_code.
			if ("NIP".equals(AppConfig.appCode)) {
				database.execSQL(
						"INSERT INTO mycart"
								+ " (user_name,book_id,book_name,author,publisher_name,category_name,book_file_size,book_edition,"
								+ "subs_id,rating,price_cover,price_baht,price_dollar,has_subs_package,article_code,book_thumbnail_path,book_thumbnail_edition,book_buying_price,book_condition_discount_price)"
								+ " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
						new Object[] { user.getUserName(), book.getBookId(), book.getBookName(),
								book.getAuthor(), book.getPublisherName(), book.getCategoryName(), book.getBookFileSize(),
								book.getBookEdition(), book.getSubsId(), book.getRating(), book.getPriceCover(),
								book.getPriceBaht(), book.getPriceDollar(), book.getHasSubsPackage(), book.getArticleCode(),
								book.getThumbnailPath(), book.getThumbnailEdition(), book.getBuyingPrice(), book.getConditionPrice() }
				);
			} else {
				// A package id of zero or less is written as NULL, which is what
				// deleteFromDatabase matches when its package id is not positive.
				Integer packageId = book.getSubsPackageId() > 0 ? book.getSubsPackageId() : null;

				Type listType = new TypeToken<List<Integer>>() {}.getType();
				List<Integer> packageBookIds = book.getPackageBookIdList();
				// An empty or null id list is stored as NULL rather than "[]", and
				// loadFromDatabase skips NULL or empty strings when reading it back.
				String packageBookIdListToJson = (packageBookIds != null) && !packageBookIds.isEmpty()
						? JsonUtil.toJson(packageBookIds, listType) : null;

				Type subsType = new TypeToken<List<SubscriptionPackage>>() {}.getType();
				List<SubscriptionItem> subsItemList = book.getSubsPackageArray();
				String subsItemListToJson = null;
				if (subsItemList != null && !subsItemList.isEmpty()) {
					List<SubscriptionPackage> subsPackages = new ArrayList<>();
					// Each SubscriptionItem is turned back into a SubscriptionPackage so the JSON
					// has the shape that SubscriptionPackage.parseList reads on load.
					for (SubscriptionItem item : subsItemList) {
						subsPackages.add(item.toSubscriptionPackage());
					}
					subsItemListToJson = JsonUtil.toJson(subsPackages, subsType);
				}

				database.execSQL(
						"INSERT INTO mycart"
								+ " (user_name,book_id,book_name,author,publisher_name,category_name,book_file_size,book_edition,"
								+ "subs_id,rating,price_cover,price_baht,price_dollar,has_subs_package, selected_subs_package, subs_package, book_package"
								+ ",book_thumbnail_path,book_thumbnail_edition,book_buying_price,book_condition_discount_price)"
								+ " VALUES (?,?,?,?,? ,?,?,?,?,? ,?,?,?,?,?,?,?,?,?,?,?)",
						new Object[] {
								user.getUserName(), book.getBookId(), book.getBookName(),
								book.getAuthor(), book.getPublisherName(), book.getCategoryName(),
								book.getBookFileSize(), book.getBookEdition(), book.getSubsId(), book.getRating(),
								book.getPriceCover(), book.getPriceBaht(), book.getPriceDollar(),
								book.getHasSubsPackage(), packageId, subsItemListToJson, packageBookIdListToJson,
								book.getThumbnailPath(), book.getThumbnailEdition(), book.getBuyingPrice(), book.getConditionPrice()
						}
				);
			}
		} finally {
			// Runs after either insert, including when execSQL throws.
			DatabaseHelper.getInstance().release();
		}
	}

	/**
	 * EventBus: Notifies the cart is changed
	 */
	public final void notifyChanged() {
		// Subscribers learn of every cart change through this event; callers do not pass the
		// changed book.
		EventBusRegistrar.post(new CartChangedEvent());
	}

	/**
	 * ลบหนังสือออกจากตะกร้าและฐานข้อมูล
	 */
	public final void removeFromDatabase(Book2 book) {
		// Nothing happens for a book not found in the list by equals, so no row is deleted and no
		// event is posted.
		if (items.contains(book)) {
			// The book id is passed as a string and the package id picks between the
			// matching-package and NULL-package delete.
			deleteFromDatabase("" + book.getBookId(), book.getSubsPackageId());
			items.remove(book);
			notifyChanged();
		}
	}

	// Show flexible price dialog so the user can pick the price to pay
	@Deprecated
	@SuppressLint("SetTextI18n")
	public void showFlexiblePriceDialog(final Context context, final Book2 book, CartListener listener) {
		// The dialog shows four prices: the book's baht price, three times it, five times it, or a
		// custom amount. A custom amount below the base price disables submit and shows the
		// warning.
		Typeface primary = Typeface.createFromAsset(context.getAssets(), FontAssets.PRIMARY);
		final Typeface secondary = Typeface.createFromAsset(context.getAssets(), FontAssets.SECONDARY);
		final double price = book.getPriceBaht();

		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(true);

		Window dialogWindow = dialog.getWindow();
		if (dialogWindow != null) {
			// Keeps the keyboard hidden when the dialog opens; it is shown only when the custom
			// price toggle is checked.
			dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
		dialog.setOnCancelListener(dialog1 -> {
			if (listener != null) {
				listener.onCancel();
			}
		});

		View v = View.inflate(context, R.layout.selectflexiblepricedialoglayout, null);

		v.findViewById(R.id.closeButton).setOnClickListener(v1 -> {
			dialog.dismiss();
			if (listener != null) {
				listener.onCancel();
			}
		});

		final Button submitButton = v.findViewById(R.id.submitButton);
		TextView description = v.findViewById(R.id.description);
		final TextView sellingPriceLabel = v.findViewById(R.id.sellingPriceLabel);
		final TextView originalPriceLabel = v.findViewById(R.id.originalPriceLabel);
		final ToggleButton price1XButton = v.findViewById(R.id.priceOriginal);
		final ToggleButton price3XButton = v.findViewById(R.id.price3X);
		final ToggleButton price5XButton = v.findViewById(R.id.price5X);
		final ToggleButton priceCustomButton = v.findViewById(R.id.priceCustom);
		final ViewGroup customPriceLayout = v.findViewById(R.id.customPriceLayout);
		final EditText customPriceEditText = v.findViewById(R.id.priceEditText);
		TextView priceUnit = v.findViewById(R.id.priceUnit);
		final TextView warning = v.findViewById(R.id.warning);

		description.setTypeface(secondary);
		sellingPriceLabel.setTypeface(secondary);
		originalPriceLabel.setTypeface(secondary);
		price1XButton.setTypeface(primary);
		price3XButton.setTypeface(primary);
		price5XButton.setTypeface(primary);
		priceCustomButton.setTypeface(primary);
		customPriceEditText.setTypeface(primary);
		priceUnit.setTypeface(secondary);
		warning.setTypeface(primary);

		// Makes the four toggles act as a radio group: the clicked one is checked and the rest are
		// cleared. The text field is enabled only for the custom choice. parseAmount returns -1
		// for empty or unparsable text, so such input fails the check against any price of -1 or
		// more.
		View.OnClickListener listenerClickTypeRadio = view -> {
			price1XButton.setChecked(price1XButton == view);
			price3XButton.setChecked(price3XButton == view);
			price5XButton.setChecked(price5XButton == view);
			priceCustomButton.setChecked(priceCustomButton == view);
			customPriceEditText.setEnabled(priceCustomButton.isChecked());

			double customPrice = parseAmount(customPriceEditText.getText());
			boolean isValid = !priceCustomButton.isChecked() || customPrice >= price;
			submitButton.setEnabled(isValid);
			warning.setVisibility(isValid ? View.INVISIBLE : View.VISIBLE);
		};
		price1XButton.setOnClickListener(listenerClickTypeRadio);
		price3XButton.setOnClickListener(listenerClickTypeRadio);
		price5XButton.setOnClickListener(listenerClickTypeRadio);
		priceCustomButton.setOnClickListener(listenerClickTypeRadio);

		// Reacts to checked-state changes, including those set by the click listener above, to
		// show or hide the custom price field.
		priceCustomButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
			customPriceLayout.setVisibility((isChecked) ? View.VISIBLE : View.GONE);
			if (isChecked) {
				// Force show keyboard
				customPriceEditText.clearFocus(); // To reset internal state so next line will work
				customPriceEditText.requestFocus();

				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.showSoftInput(customPriceEditText, 0);
				}
				customPriceEditText.setSelection(customPriceEditText.getText().length());
			}
		});

		// Pattern "0" shows whole numbers only; for a price of 99.99 the buttons read 100, 300 and
		// 500, while checks and the stored buying price use the unrounded values.
		final DecimalFormat decimal = new DecimalFormat("0");
		price1XButton.setText(decimal.format(price));
		price1XButton.setTextOn(decimal.format(price));
		price1XButton.setTextOff(decimal.format(price));
		price3XButton.setText(decimal.format(3 * price));
		price3XButton.setTextOn(decimal.format(3 * price));
		price3XButton.setTextOff(decimal.format(3 * price));
		price5XButton.setText(decimal.format(5 * price));
		price5XButton.setTextOn(decimal.format(5 * price));
		price5XButton.setTextOff(decimal.format(5 * price));
		customPriceEditText.setText(decimal.format(price));
		// Restricts what can be typed into the custom amount through AmountInputFilter with
		// arguments 4 and 2.
		customPriceEditText.setFilters(AmountInputFilter.create(4, 2));
		customPriceEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
				//do nothing
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
				//do nothing
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Checks the typed amount again on every edit; for a price of 59, typing 50
				// disables submit and typing 60 enables it.
				boolean isValid = parseAmount(customPriceEditText.getText()) >= price;
				submitButton.setEnabled(isValid);
				warning.setVisibility(isValid ? View.INVISIBLE : View.VISIBLE);
			}
		});
		originalPriceLabel.setText(decimal.format(price) + " " + context.getString(R.string.default_flexible_price_unit));
		String bookPriceDescription = book.getFlexiblePricingDescription();
		String descriptionText;
		// Falls back to the default description string when the book has none.
		if (bookPriceDescription == null || bookPriceDescription.isEmpty()) {
			descriptionText = context.getString(R.string.default_flexible_price_description);
		} else {
			descriptionText = bookPriceDescription;
		}
		description.setText(descriptionText);

		submitButton.setTypeface(primary);
		// The submit click is handled by PriceConfirmListener, which is given this cart, the book,
		// the toggles, the custom field, the context, the listener and the dialog.
		submitButton.setOnClickListener(new PriceConfirmListener(
				this,
			book,
			price1XButton, price, price3XButton, price5XButton, priceCustomButton, customPriceEditText,
			context, listener, dialog));

		dialog.setContentView(v);
		dialog.show();
	}

	/**
	 * For a flexible-priced book with a context, only the dialog is shown here and the listener is
	 * left for the price confirmation step.
	 */
	public void addWithDialog(Context ctx, Book2 book, CartListener listener) {
		boolean isAdded = true;
		if ("NIP".equals(AppConfig.appCode)) {
			// isAdded here holds the inverse of the add result, so the final call reports true
			// when the article code was new.
			isAdded = !addByArticleCode(book);
		} else {
			if (ctx != null && book.getFlexiblePricingEnable()) {
				showFlexiblePriceDialog(ctx, book, listener);
				return; // Do not notify listener, because it'll be done when the price is confirmed
			}

			// Any matching entry is removed first, then the book is always added. The listener
			// gets true only when nothing was replaced.
			isAdded = removeMatchingBook(book);
			addItem(book);
		}
		if (listener != null) {
			listener.onResult(!isAdded);
		}
	}

	public final void updateInDatabase(Book2 book) {
		User user = AppServiceLocator.getUserManager().getCurrentUser();
		// Without a current user no row is touched.
		if (user == null) {
			return;
		}

		SQLiteDatabase database;
		try {
			database = DatabaseHelper.getInstance().getWritableDatabase();
		} catch (SQLiteException e) {
			e.printStackTrace();
			return;
		}

		try {
			if ("NIP".equals(AppConfig.appCode)) {
				// The WHERE clause keys on user and book id only, so every row of this user with
				// that book id gets the new values, whatever its package.
				database.execSQL(
					"UPDATE mycart SET "
					+ "book_name = ? "
					+ ",author = ?"
					+ ",publisher_name = ?"
					+ ",category_name = ?"
					+ ",book_file_size = ?"
					+ ",book_edition = ?"
					+ ",subs_id = ?"
					+ ",rating = ?"
					+ ",price_cover = ?"
					+ ",price_baht = ?"
					+ ",price_dollar = ?"
					+ ",has_subs_package = ?"
					+ ",article_code = ?"
					+ ",book_thumbnail_path = ? "
					+ ",book_thumbnail_edition = ?"
					+ ",book_buying_price = ?"
					+ ",book_condition_discount_price = ?"
					+ " WHERE user_name = ? AND book_id = ?",
					new Object[] { book.getBookName(), book.getAuthor(),
						book.getPublisherName(), book.getCategoryName(), book.getBookFileSize(),
						book.getBookEdition(), book.getSubsId(), book.getRating(), book.getPriceCover(),
						book.getPriceBaht(), book.getPriceDollar(), book.getHasSubsPackage(), book.getArticleCode(),
						book.getThumbnailPath(), book.getThumbnailEdition(), book.getBuyingPrice(), book.getConditionPrice(),
						user.getUserName(), book.getBookId()}
				);

			} else {
				// Builds the NULL-or-id package column and the two JSON columns with the same
				// rules as insertIntoDatabase, so rows read back the same way after an update.
				Integer packageId = book.getSubsPackageId() > 0 ? book.getSubsPackageId() : null;

				Type listType = new TypeToken<List<Integer>>() {}.getType();
				List<Integer> packageBookIds = book.getPackageBookIdList();
				String packageBookIdListToJson = (packageBookIds != null) && !packageBookIds.isEmpty()
						? JsonUtil.toJson(packageBookIds, listType) : null;

				Type subsType = new TypeToken<List<SubscriptionPackage>>() {}.getType();
				List<SubscriptionItem> subsItemList = book.getSubsPackageArray();
				String subsItemListToJson = null;
				if (subsItemList != null && !subsItemList.isEmpty()) {
					List<SubscriptionPackage> subsPackages = new ArrayList<>();
					for (SubscriptionItem item : subsItemList) {
						subsPackages.add(item.toSubscriptionPackage());
					}
					subsItemListToJson = JsonUtil.toJson(subsPackages, subsType);
				}

				database.execSQL(
					"UPDATE mycart SET "
					+ "book_name = ? "
					+ ",author = ? "
					+ ",publisher_name = ? "
					+ ",category_name = ? "
					+ ",book_file_size = ? "
					+ ",book_edition = ? "
					+ ",subs_id = ? "
					+ ",rating = ? "
					+ ",price_cover = ? "
					+ ",price_baht = ? "
					+ ",price_dollar = ? "
					+ ",has_subs_package = ? "
					+ ", selected_subs_package = ? "
					+ ", subs_package = ? "
					+ ", book_package = ? "
					+ ",book_thumbnail_path = ? "
					+ ",book_thumbnail_edition = ? "
					+ ",book_buying_price = ?"
					+ ",book_condition_discount_price = ?"
					+ " WHERE user_name = ? "
					+ "AND book_id = ?",
					new Object[] {
						book.getBookName(), book.getAuthor(), book.getPublisherName(), book.getCategoryName(),
						book.getBookFileSize(), book.getBookEdition(), book.getSubsId(), book.getRating(),
						book.getPriceCover(), book.getPriceBaht(), book.getPriceDollar(), book.getHasSubsPackage(),
						packageId, subsItemListToJson, packageBookIdListToJson, book.getThumbnailPath(),
						book.getThumbnailEdition(), book.getBuyingPrice(), book.getConditionPrice(), user.getUserName(), book.getBookId()
					}
				);
			}

		} finally {
			DatabaseHelper.getInstance().release();
		}
	}

	/**
	 * The list is cleared before the table, so memory is empty even when no user is signed in and
	 * the delete is skipped.
	 */
	public void clear() {
		items.clear();
		clearDatabase();
		notifyChanged();
	}

	/**
	 * removeMatchingBook is evaluated first in the condition, so it runs for every book even after
	 * isExist is true. The listener gets true only if no book replaced an existing entry.
	 */
	public void addAllWithListener(List<Book2> books, CartListener listener) {
		boolean isExist = false;
		for (Book2 book : books) {
			if (removeMatchingBook(book) || isExist) {
				isExist = true;
			}
			addItem(book);
		}
		if (listener != null) {
			listener.onResult(!isExist);
		}
	}

	/**
	 * Matches on both ids; for example, (42, 0) removes a plain entry for book 42 but not a
	 * subscription entry for book 42 with package 7.
	 */
	public void removeByIds(int bookId, int subsPackageId) {
		List<Book2> currentList = new ArrayList<>(items);
		Book2 book = null;
		for (Book2 entry: currentList) {
			if (entry.getBookId() == bookId && entry.getSubsPackageId() == subsPackageId) {
				book = entry;
				break;
			}
		}
		if (book != null) {
			removeBook(book);
		}
	}

	/**
	 * Updates only the first cart entry with this id, then rewrites its row. A non-positive id
	 * does nothing.
	 */
	public void updateBookPrices(int bookId, double bookPrice, double discount, String thumbnailPath, int newEdition) {
		if (bookId <= 0) {
			return;
		}
		for (Book2 book : items) {
			if (book.getBookId() != bookId) {
				continue;
			}
			// The price only rises; with a stored 100, a new 80 leaves 100 and a new 120 sets 120.
			if (bookPrice > book.getPriceBaht()) {
				book.setPriceBaht(bookPrice);
			}
			if (discount > 0) {
				book.setConditionPrice(discount);
			}
			if ((thumbnailPath != null) && !thumbnailPath.isEmpty()) {
				book.setThumbnailPath(thumbnailPath);
			}
			// Any non-negative edition replaces the stored one, so a negative value means leave it
			// unchanged.
			if (newEdition >= 0) {
				book.setThumbnailEdition(newEdition);
			}
			updateInDatabase(book);
			break;
		}
	}

	/**
	 * Sets the buying price from the checked toggle: 1x, 3x or 5x the base price, or the custom
	 * amount. If no toggle is checked, the buying price is left as it was and the book is still
	 * added.
	 */
	public void confirmPriceSelection(Book2 book, ToggleButton price1XButton, double price, ToggleButton price3XButton, ToggleButton price5XButton,
			ToggleButton customPriceButton, EditText customPriceText, Context context, CartListener listener, Dialog dialog, View submitButton) {
		// The price = minimum value = original price of the book
		if (price1XButton.isChecked()) {
			book.setBuyingPrice(price);
		} else if (price3XButton.isChecked()) {
			book.setBuyingPrice(3 * price);
		} else if (price5XButton.isChecked()) {
			book.setBuyingPrice(5 * price);
		} else if (customPriceButton.isChecked()) {
			double customPrice = parseAmount(customPriceText.getText());

			// For a price of 59, a custom 50 shows a toast and returns without adding the book or
			// closing the dialog.
			if (customPrice >= price) {
				book.setBuyingPrice(customPrice);
			} else {
				ToastUtil.show("กรุณาระบุจำนวนเงินให้มากกว่าหรือเท่ากับราคาหนังสือด้วยค่ะ", context);
				return;
			}
		}

		// Once the price is accepted, the entry bought outright (package 0) is replaced by the
		// book as a new entry.
		removeByIds(book.getBookId(), 0);
		addItem(book);

        // addItem has already posted a CartChangedEvent, so a non-null listener leads to a second
        // event.
        if (listener != null) {
            listener.onResult(true);
            EventBusRegistrar.post(new CartChangedEvent());
        }
        // The dialog is closed only once a price has been accepted and the book added.
        dialog.dismiss();
	}

	/**
	 * ลบหนังสือทั้งหมดออกจากตาราง my cart ในฐานข้อมูล
	 */
	public final void clearDatabase() {
		// Without a current user the table is left as it is.
		User user = AppServiceLocator.getUserManager().getCurrentUser();
		if (user == null) {
			return;
		}
		// The database is opened outside the try, so a failure to open it is not caught and
		// release is not reached.
		SQLiteDatabase database = DatabaseHelper.getInstance().getWritableDatabase();
		try {
			database.execSQL("DELETE FROM mycart WHERE user_name = ?", new Object[]{user.getUserName()});
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			DatabaseHelper.getInstance().release();
		}
	}

	/**
	 * ลบหนังสือตามรหัสหนังสือที่ระบุออกจากฐานข้อมูล
	 */
	public final void deleteFromDatabase(String id, int subsPackageId) {
		User user = AppServiceLocator.getUserManager().getCurrentUser();
		if (user == null) {
			return;
		}

		SQLiteDatabase database = DatabaseHelper.getInstance().getWritableDatabase();
		try {
			// Package ids above zero delete only the row with that selected package; zero or less
			// deletes only the row stored with a NULL package, as insertIntoDatabase writes it.
			if (subsPackageId > 0) {
				database.execSQL("DELETE FROM mycart WHERE user_name = ? AND book_id = ? "
								+ "AND selected_subs_package = ?;",
						new Object[]{user.getUserName(), id, subsPackageId}
				);
			} else {
				database.execSQL("DELETE FROM mycart WHERE user_name = ? AND book_id = ? "
								+ "AND selected_subs_package is NULL;",
						new Object[]{user.getUserName(), id}
				);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			DatabaseHelper.getInstance().release();
		}
	}

	/**
	 * Order: list, table, event logging, then the change event, so subscribers see the new entry
	 * in the list.
	 */
	public final void addItem(Book2 book) {
		items.add(book);
		insertIntoDatabase(book);
		FacebookManager.logAddToCartEvent(book);
		notifyChanged();
	}

	/**
	 * An empty list returns early, so no event is posted.
	 */
	public final void removeItems(List<Book2> books) {
		if (books.isEmpty()) {
			return;
		}
		for (Book2 book : books) {
			// Deletes each row by id and package, then drops all matching entries from the list in
			// one pass and posts a single event.
			deleteFromDatabase("" + book.getBookId(), book.getSubsPackageId());
		}
		items.removeAll(books);
		notifyChanged();
	}

	/**
	 * Only plain purchases of owned books are removed; subscription entries for an owned book
	 * stay.
	 */
	public final void removeOwned() {
		List<Book2> onlineOwned = new ArrayList<>();
		for (Book2 book : items) {
			LibraryOwnership ownership = AppServiceLocator.getStoreManager();
			if (!book.getBuyAsSubscription() && ownership.isOwned(book.getBookId())) {
				onlineOwned.add(book);
			}
		}

		if (!onlineOwned.isEmpty()) {
			for (Book2 book: onlineOwned) {
				// removeBook posts a change event for each removed book, and one more event
				// follows after the loop.
				removeBook(book);
			}
			notifyChanged();
		}
	}

	/**
	 * Returns -1 when the text is null or cannot be parsed as a double, including empty text, so a
	 * price check against it fails.
	 */
	public final double parseAmount(Editable text) {
		double value = -1;
		try {
			if (text != null) {
				value = Double.parseDouble(text.toString());
			}
		} catch (NumberFormatException nfe) {
			nfe.printStackTrace();
		}
		return value;
	}
}
