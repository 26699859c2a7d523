/*
 * Holds one lazily created instance of each app-wide manager and preference store, and exposes
 * each through a top-level getter. Nothing is built until its getter is first called; the lazy
 * block then runs its factory once, and every later call returns the same object. Factories reach
 * their dependencies through these same getters, so asking for one service can build others first;
 * the follow manager, for example, builds the user manager before itself. The JvmName annotation
 * gives Java callers a class named AppServiceLocator that holds these functions.
 */
@file:JvmName("AppServiceLocator")

package unnamed

import android.content.SharedPreferences

/**
 * These lazy blocks use Kotlin's default synchronized mode, so concurrent first calls still run a
 * factory only once. If a factory throws, no value is stored and the next getter call runs the
 * factory again.
 */
private val userManagerDelegate = lazy { UserManagerFactory.invoke() }
private val shoppingCartDelegate = lazy { ShoppingCartFactory.invoke() }
private val lineManagerDelegate = lazy { LineManagerFactory.invoke() }
private val storeManagerDelegate = lazy { StoreManagerFactory.invoke() }
private val notificationManagerDelegate = lazy { NotificationManagerFactory.invoke() }
private val tagManagerDelegate = lazy { TagManagerFactory.invoke() }
private val myCloudManagerDelegate = lazy { MyCloudManagerFactory.invoke() }
private val collectionManagerDelegate = lazy { CollectionManagerFactory.invoke() }
private val myBookManagerDelegate = lazy { MyBookManagerFactory.invoke() }
private val themeManagerDelegate = lazy { ThemeManagerFactory.invoke() }
private val settingManagerDelegate = lazy { SettingManagerFactory.invoke() }
private val followManagerDelegate = lazy { FollowManagerFactory.invoke() }
private val personalizeManagerDelegate = lazy { PersonalizeManagerFactory.invoke() }
private val myCartManagerDelegate = lazy { MyCartManagerFactory.invoke() }
private val myReviewPreferencesDelegate = lazy { MyReviewPreferencesFactory.invoke() }
private val myTagPreferencesDelegate = lazy { MyTagPreferencesFactory.invoke() }
private val mebDownloadManagerDelegate = lazy { MebDownloadManagerFactory.invoke() }

// Manager provider function that leverages lazy delegates
fun getUserManager(): IUserManager = userManagerDelegate.value
fun getShoppingCart(): ShoppingCart = shoppingCartDelegate.value
fun getLineManager(): LineManager = lineManagerDelegate.value
fun getStoreManager(): IStoreManager = storeManagerDelegate.value
fun getNotificationManager(): NotificationManager = notificationManagerDelegate.value
fun getTagManager(): ITagManager = tagManagerDelegate.value
fun getMyCloudManager(): MyCloudManager = myCloudManagerDelegate.value
fun getCollectionManager(): CollectionManager = collectionManagerDelegate.value
fun getMyBookManager(): BookManager = myBookManagerDelegate.value
fun getThemeManager(): IThemeManager = themeManagerDelegate.value
fun getSettingManager(): SettingManager = settingManagerDelegate.value
fun getFollowManager(): IFollowManager = followManagerDelegate.value
fun getPersonalizeManager(): IPersonalizeManager = personalizeManagerDelegate.value
fun getMyCartManager(): IMyCartManager = myCartManagerDelegate.value
/**
 * Both preference getters return SharedPreferences; their factories differ only in the file name
 * they open.
 */
fun getMyReviewSharedPreferences(): SharedPreferences = myReviewPreferencesDelegate.value
fun getMyTagSharedPreferences(): SharedPreferences = myTagPreferencesDelegate.value
fun getMebDownloadManager(): DownloadManager = mebDownloadManagerDelegate.value
