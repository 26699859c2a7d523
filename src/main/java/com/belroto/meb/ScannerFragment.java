/*
 * Scans barcodes and QR codes, or takes a typed code, and turns the text into either a browser
 * prompt for URLs or a paged store search. Codes come from live camera frames or a picked gallery
 * image, and both paths run through one ZBar ImageScanner. Search results fill the shared books
 * list behind the list adapter, packed into BookPack rows, with a placeholder row marking that
 * more pages can load; scrolling to the end requests the next page. Books with no local thumbnail
 * are either downloaded straight from their path or queued in pendingBookIds, and their links are
 * fetched one at a time. The camera opens only after the permission callback runs initCamera, and
 * onPause releases it.
 */
package com.belroto.meb;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;

import androidx.fragment.app.FragmentActivity;

import com.belroto.meb.store.bookdetail.BookDetailInitialData;
import com.belroto.meb.view.FragmentExtension;
import com.belroto.meb.view.dialog.AlertDialogKt;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.StringTokenizer;
import java.util.TreeMap;

import kotlin.Unit;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppLog;
import unnamed.ThumbnailDownloadTask;
import unnamed.FragmentCallbacks;
import unnamed.ResourceUtil;
import unnamed.ScanResult;
import unnamed.UriUtil;
import unnamed.ScanParser;
import unnamed.ToastUtil;
import unnamed.ViewInflater;
import unnamed.TabPage;
import unnamed.CollectionUtil;
import unnamed.ToolbarHost;
import unnamed.PermissionUtil;
import unnamed.BaseFragment;
import unnamed.ToolbarViewModel;
import unnamed.FragmentScannerBinding;
import unnamed.BookParser;
import unnamed.UiDispatcher;
import unnamed.Book2;
import unnamed.BookDetailLauncher;
import unnamed.ThumbnailUtil;
import unnamed.FontAssets;
import unnamed.DimensionUtil;
import unnamed.ToolbarState;
import unnamed.AppConfig;
import unnamed.BitmapDecoder;
import unnamed.DeviceConfig;
import unnamed.AmountInputFilter;
import unnamed.MessageUtil;
import unnamed.ApiRequestTask;
import unnamed.BookPack;

/**
 * Watches its own result list's scrolling to drive paging. Scan text from outside arrives through
 * onScanResult, and book opens arrive through openBook and openBookById, which all end in the same
 * search and detail paths used by the buttons.
 */
public class ScannerFragment extends BaseFragment implements
        AbsListView.OnScrollListener,
        FragmentCallbacks, TabPage {
    /**
     * Built in onCreateView with scan density 3 on both axes and used by both the live preview and
     * the gallery decode, so any config change affects both.
     */
    public ImageScanner scanner;

    /**
     * Rows behind the adapter: BookPack rows (id -5), loading placeholders (id -1), or single
     * books when addBook takes its flat branch. The adapter holds this same list, so changes
     * appear only after notifyDataSetChanged.
     */
    public ArrayList<Book2> books;
    public StoreBookCellArrayAdapter adapter;

    /**
     * Thumbnail-link queue of book ids, keyed by the rising pendingCounter so firstKey is always
     * the oldest entry. Ids are unique because a search checks containsValue before queuing.
     */
    public SortedMap<Integer, Integer> pendingBookIds;
    /**
     * File path to save each queued book's thumbnail to, written when the id is queued and taken
     * out when its link arrives.
     */
    public HashMap<Integer, String> pendingThumbPaths;
    /**
     * Only ever incremented, so later queue entries always sort after earlier ones, even across
     * searches.
     */
    public int pendingCounter = 0;
    public int totalCount = 0;
    /**
     * Pages for the current keyword, ceil(count / 80); stays 0 until the first successful
     * response, and searchBooks treats 0 as "not known yet".
     */
    public int pageCount = 0;
    /**
     * Last page received, 1-based; 0 before the first page of a search.
     */
    public int currentPage;
    public int pageRequested;
    /**
     * Last keyword sent; searchBooks compares it to reset paging, and onScroll compares it with
     * the input box before loading more.
     */
    public String keyword = "";
    public String searchType = "";
    public String searchScope = "";
    public String sortField = "";
    public String sortOrder = "";

    /**
     * Copied from the list in onScroll so the thumbnail download callback can tell which rows are
     * on screen.
     */
    public int firstVisibleItem = 0;
    public int visibleItemCount = 0;

    public boolean itemClicked;
    /**
     * One endpoint serves both the search request and the thumbnail-link request.
     */
    public static final String SEARCH_URL =
            "https://" + AppConfig.apiHost + "/private/meb/api/released/index.php";

    /**
     * True while a search request is in flight; once pageCount is known it stops searchBooks from
     * sending another page.
     */
    public boolean isSearching = false;
    /**
     * Lets only one thumbnail-link request run at a time. requestNextThumbnail sends the next one
     * after each response.
     */
    public boolean isDownloadingThumb = false;

    /**
     * Makes showResults build the adapter and click listener only once; later calls just notify
     * it.
     */
    public boolean isFirstLoad = true;
    public Camera camera;
    public ToolbarState toolbarState = new ToolbarState();

    /**
     * Set on a hit and in onPause; startScan restarts the preview of an open camera only when this
     * is true.
     */
    public boolean barcodeScanned = false;
    /**
     * Read by autoFocusRunnable so the focus loop stops once the preview is stopped or released.
     */
    public boolean previewing = true;
    /**
     * True while the camera view is the active mode; onResume reopens the camera only then.
     * pickImage and onSearchSubmitted clear it.
     */
    public boolean isScanning = false;

    /**
     * Paused and resumed with the fragment; dialogs and scan results are posted through it.
     */
    public UiDispatcher uiDispatcher = new UiDispatcher();


    public FragmentScannerBinding binding = null;
    /**
     * Set in onCreateView; pixelScale is the pixel size of one unit and scales the 60-unit preview
     * offset in initCamera.
     */
    public float scale = 1f;
    public float scaleFactor = 1f;
    public float pixelScale = 1f * 1f;
    /**
     * Created in initCamera and used by autoFocusCallback to schedule the next focus attempt.
     */
    public Handler handler;

    static {
        // Runs once when the class is first loaded, before any ImageScanner is built.
        System.loadLibrary("iconv");
    }

    @Override
    public ToolbarViewModel createViewModel() {
        // Uses the smaller app bar height on small screens and hides the back button when nested
        // inside a ToolbarHost parent.
        ToolbarViewModel toolbarViewModel = FragmentExtension.viewModelOfFragment(this, ToolbarViewModel.class);
        toolbarViewModel.getAppBarHeight().set(
                (int) (DeviceConfig.isSmallScreen ?
                        DimensionUtil.getDimen(R.dimen.small_total_app_bar_height) :
                        DimensionUtil.getDimen(R.dimen.total_app_bar_height)));

        if (getParentFragment() instanceof ToolbarHost) {
            toolbarViewModel.getShowBackButton().set(false);
        }

        return toolbarViewModel;
    }

    /**
     * Always posted to the UI thread; the null check covers calls made before the first
     * showResults has built the adapter.
     */
    public Runnable updateAdapterRunnable = new Runnable() {
        @Override
        public void run() {
            AppLog.info("Check", "UIThread: UIUpdater notify date change.");
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };


    /**
     * Arguments start as an empty Bundle; nothing is read from them here.
     */
    public static ScannerFragment newInstance() {
        ScannerFragment fragment = new ScannerFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    // --- Initial Lifecycle ---
    @Override
    public void onCreateView(LayoutInflater inflater, ViewGroup container) {
        // Sets up the view and ends in camera mode: binding must exist before any listener or
        // visibility call, and the closing startScan asks for the camera permission, so the
        // preview opens once it is granted.
        AppLog.info("Check", "CameraTestOnCreate");
        // Loads the user profile on first use if nothing has loaded it yet.
        if (AppLog.getUserProfile() == null) {
            AppLog.info("Check", "GlobalVariables.loadUserProfile");
            AppLog.loadUserProfile(getActivity());
        }
        if (getParentFragment() instanceof ToolbarHost) {
            ToolbarHost toolbarHost = ((ToolbarHost) getParentFragment());
            toolbarHost.setTitle(CollectionUtil.getString(R.string.scan_tab_label));
            toolbarHost.showToolbar(true);
        }

        binding = (FragmentScannerBinding) ViewInflater.inflate(inflater, R.layout.zbarscannerlayout, container, false);
        container.addView(binding.getRoot());

        scale = FontAssets.getScale(getActivity());
        // scaleFactor starts at 1 and is turned into pixels, so pixelScale = density * that pixel
        // value * font scale.
        scaleFactor = 1;
        scaleFactor = AppLog.toPixels(scaleFactor, getActivity());
        pixelScale = FontAssets.toDensity(1, getActivity()) * scaleFactor * scale;

        scanner = new ImageScanner();
        scanner.setConfig(0, Config.X_DENSITY, 3);
        scanner.setConfig(0, Config.Y_DENSITY, 3);

        binding.searchInput.setHint("Insert code here or use camera to scan code");
        // Only the IME search action submits and is consumed (true); other actions return false
        // and keep their default handling.
        binding.searchInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                onSearchSubmitted(binding.searchInput.getText().toString());
                return true;
            }
            return false;
        });

        binding.resultList.setBackgroundResource(R.drawable.list_selector_normal);
        registerForContextMenu(binding.resultList);
        binding.resultList.setOnScrollListener(this);
        books = new ArrayList<>();
        pendingBookIds = new TreeMap<>();
        pendingBookIds.clear();
        pendingThumbPaths = new HashMap<>();

        // Both mode buttons reset paging and empty the list before switching, so old results never
        // show over a new scan.
        binding.galleryButton.setOnClickListener(v -> {
            currentPage = 0;
            books.clear();
            showResults();
            pickImage();
        });
        binding.cameraButton.setOnClickListener(v -> {
            currentPage = 0;
            books.clear();
            showResults();
            startScan();
        });
        binding.searchButton.setOnClickListener(
                v -> onSearchSubmitted(binding.searchInput.getText().toString()));
        // Starts with the result list hidden and the footer area (resultContainer) shown.
        binding.resultList.setVisibility(View.INVISIBLE);
        setFooterVisibility(View.VISIBLE);

        // Keeps the soft keyboard hidden while the camera view is on screen.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The custom typeface and rounded input are applied only for these two app codes.
        if ("ASK".equals(AppConfig.appCode) || "NIP".equals(AppConfig.appCode)) {
            applyTypeface();
        }
        startScan();
    }

    @Override
    public void onCreateFooter(LayoutInflater inflater, ViewGroup container) {
    }

    @Override
    public void onCreateToolbar(LayoutInflater inflater, ViewGroup container) {
        // The custom toolbar shows only the title, with no back or option menu button.
        toolbarState.getShowBackButton().set(false);
        toolbarState.getShowOptionMenuButton().set(false);
        toolbarState.getTitle().set(CollectionUtil.getString(R.string.scan_tab_label));
        FragmentExtension.createToolbar(this, container, toolbarState);
    }

    @Override
    public boolean useCustomToolbar() {
        return true;
    }

    // --- Lifecycle ---
    @Override
    public void onPause() {
        // barcodeScanned is set before release so that, once the camera is reopened, startScan
        // takes its restart branch and reattaches the preview callback.
        super.onPause();
        uiDispatcher.onPause();

        AppLog.info("checkCamera", "PAUSE " + (camera == null));
        barcodeScanned = true;
        releaseCamera();
    }


    @Override
    public void onResume() {
        // Reopens the camera only if scanning was active and onPause released it; the permission
        // request leads to initCamera, and any exception from it is only logged.
        AppLog.info("checkCamera", "RESUME 1 " + (camera != null));
        super.onResume();

        // The hint text is refreshed on every resume.
        showManualHint();
        if (camera == null && isScanning) {
            try {
                List<String> permissions = new ArrayList<>();
                permissions.add(Manifest.permission.CAMERA);
                requestCameraPermission(permissions);
            } catch (Exception e) {
                AppLog.info("check", "Exception: " + e);
            }
        }

        AppLog.info("checkCamera", "RESUME 2 " + (camera != null));
        uiDispatcher.onResume();
    }

    // --- UI Updates ---
    public void showResults() {
        // First call builds the adapter over books plus the click listener; later calls only
        // notify the adapter on the UI thread.
        binding.resultList.setVisibility(View.VISIBLE);
        setFooterVisibility(View.INVISIBLE);

        if (isFirstLoad) {
            isFirstLoad = false;
            adapter = new StoreBookCellArrayAdapter(getActivity(), books, "Scan");
            binding.resultList.setAdapter(adapter);
            binding.resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Book2 selectBook = (Book2) binding.resultList.getItemAtPosition(position);
                    // Rows with a promo code pass their price and subscription data; others pass
                    // -1 price, no subscription and package -1. Placeholder (-1) and pack (-5)
                    // rows open nothing, since openBookDetail returns on negative ids.
                    if (selectBook.getPromo_code() != null) {
                        openBookDetail(selectBook.getBookId(),
                                selectBook.getThumbnailPath(),
                                selectBook.getPromo_code(),
                                selectBook.getPriceBaht(),
                                selectBook.getBuyAsSubscription(),
                                selectBook.getSubsPackageId(),
                                selectBook.getArticleCode());
                    } else {
                        openBookDetail(selectBook.getBookId(), selectBook.getThumbnailPath(), null, -1d, false, -1, null);
                    }
                    itemClicked = true;
                }
            });
        } else {
            this.getActivity().runOnUiThread(updateAdapterRunnable);
        }
    }

    /**
     * Sets the container and each direct child, so a child hidden on its own still follows the
     * container.
     */
    public void setFooterVisibility(int visibility) {
        binding.resultContainer.setVisibility(visibility);
        for (int i = 0; i < binding.resultContainer.getChildCount(); i++) {
            View v = binding.resultContainer.getChildAt(i);
            v.setVisibility(visibility);
        }
    }

    // --- Book Management ---
    public boolean addBook(Book2 book) {
        boolean isBookAdded = false;
        // && binds tighter than ||, so this reads: debug, or a negative id other than -1, or NIP,
        // or a -1 placeholder on a tablet. On phones a placeholder falls through and is packed
        // like a real book.
        if (AppLog.isDebugMode() || book.getBookId() < 0 && book.getBookId() != -1 || "NIP".equals(AppConfig.appCode) || book.getBookId() == -1 && AppLog.isTablet(getActivity())) {
            books.add(book);
            isBookAdded = true;
            AppLog.warn("addBook bookId " + book.getBookId() + " added");
        } else if (books.isEmpty()) {
            AppLog.log("addBook --- index 0");
            BookPack newRow = AppLog.isTablet(getActivity()) ? new BookPack(4): new BookPack(3);
            isBookAdded = newRow.addBook(book);
            books.add(0, newRow);
        } else {
            // Walks back from the end, skipping placeholder rows, until it reaches the last pack
            // or book; new rows thus go before any trailing placeholder.
            int index = books.size() - 1;
            AppLog.debug("addBook --- index " + index);
            while (index >= 0) {
                if (books.get(index).getBookId() == -1) {
                    // A list holding only placeholders reaches index 0 here; the new pack goes at
                    // the front and index drops to -1, ending the loop.
                    if (index == 0) {
                        BookPack newRow =  AppLog.isTablet(getActivity()) ? new BookPack(4): new BookPack(3);
                        isBookAdded = newRow.addBook(book);
                        books.add(0, newRow);
                        AppLog.warn("addBook new row bookId " + book.getBookId() + " added " + 0 + " >> " + books.size());
                    } else {
                        AppLog.debug("addBook --- index " + index + " skip cell loading");
                    }
                    index--;
                } else {
                    // The last real row is a pack: it gets the book unless it refuses, in which
                    // case a new pack goes right after it.
                    if (books.get(index).getBookId() == -5) {
                        //add to last row, if it is full then create new row
                        AppLog.warn("addBook --- index " + index);
                        boolean added = ((BookPack) books.get(index)).addBook(book);
                        if (!added) {
                            BookPack newRow = AppLog.isTablet(getActivity()) ? new BookPack(4): new BookPack(3);
                            if (newRow.addBook(book)) {
                                books.add(index + 1, newRow);
                                isBookAdded = true;
                                AppLog.warn("addBook new row bookId " + book.getBookId() + " added " + 1 + " >> " + books.size());
                            } else AppLog.trace("addBook cannot add book to list --- " + 1);
                        } else {
                            AppLog.warn("addBook to row bookId " + book.getBookId() + " added >> " + books.size());
                            isBookAdded = true;
                        }
                    } else {
                        //last row is book
                        BookPack newRow = AppLog.isTablet(getActivity()) ? new BookPack(4): new BookPack(3);
                        isBookAdded = newRow.addBook(book);
                        books.add(index + 1, newRow);
                        AppLog.warn("addBook new row bookId " + book.getBookId() + " added " + 2 + " >> " + books.size());
                    }
                    break;
                }
            }
        }
        AppLog.trace("addBook success " + isBookAdded + " size " + books.size());
        return isBookAdded;
    }

    /**
     * Returns -1 when books is null, else a count of 1 per top-level placeholder removed plus each
     * pack's getBookCount. Duplicates go first, and packs are removed only when empty. The i--
     * after each removal keeps the loop on the element that shifted into place.
     */
    public int removeLoadingPlaceholders() {
        int removed = -1;
        if (books == null) return removed;
        removed = 0;
        removeDuplicateBooks();
        for (int i = 0; i < books.size(); i++) {
            Book2 book = books.get(i);
            if (book.getBookId() == -1) {
                books.remove(i);
                i--;
                removed++;
            } else if (book.getBookId() == -5) {
                removed += ((BookPack)book).getBookCount();
                if (((BookPack)book).isEmpty()) {
                    books.remove(i);
                    i--;
                }
            }
        }
        return removed;
    }

    /**
     * Keeps the first entry of each id and removes later ones with the same id, so [A(7),
     * placeholder, B(7)] loses B and several -1 placeholders collapse into one. Packs are skipped
     * as the outer entry; as inner entries they never match, because the outer id is then never
     * -5.
     */
    public void removeDuplicateBooks() {
        if (books == null) return;

        for (int i = 0; i < books.size(); i++) {
            Book2 outerBook = books.get(i);
            if ( outerBook.getBookId() == -5) continue;
            for (int j = i + 1; j < books.size(); j++) {
                Book2 innerBook = books.get(j);

                if (outerBook.getBookId() == innerBook.getBookId()) {
                    books.remove(j);
                    j--;
                }
            }
        }
    }

    /**
     * Replaces the old placeholder with a fresh one while pages remain. With count 200 (pageCount
     * 3), pages 1 and 2 end with a placeholder row and page 3 ends without one.
     */
    public void onPageLoaded() {
        removeLoadingPlaceholders();
        if (currentPage < pageCount) {
            addLoadingRows(1);
        }
    }

    /**
     * Each placeholder has id -1, "loading..." texts and zero prices, and goes through addBook so
     * it follows the same row rules as real books.
     */
    public void addLoadingRows(int rows) {
        for (int i = 0; i < rows; i++) {
            Book2 book = new Book2(-1);
            book.setBookId(-1);
            book.setBookName("loading...");
            book.setAuthor("loading...");
            book.setPublisherName("loading...");
            book.setBuyDate("loading...");
            book.setPriceBaht(0d);
            book.setPriceCover(0d);
            book.setRating(0d);
            addBook(book);
        }
    }

    // --- Scan Functions ---
    public void startScan() {
        isScanning = true;
        binding.resultList.setVisibility(View.INVISIBLE);
        setFooterVisibility(View.VISIBLE);

        if (camera == null) {
            AppLog.info("check", "startScan camera is null: getCameraInstance");
            List<String> permissions = new ArrayList<>();
            permissions.add(Manifest.permission.CAMERA);
            requestCameraPermission(permissions);
        } else if (barcodeScanned) {
            AppLog.info("check", "startScan barcodeScanned");
            barcodeScanned = false;
            // The callback is set again because a hit or releaseCamera cleared it; autoFocus can
            // throw RuntimeException in some camera states, which is only printed.
            camera.setPreviewCallback(previewCallback);
            camera.startPreview();
            previewing = true;
            try {
                camera.autoFocus(autoFocusCallback);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        } else {
            AppLog.info("check", "startScan empty state");
        }
    }

    /**
     * Clears isScanning so the resume after the picker closes does not reopen the camera; the
     * result comes back to onActivityResult with code 109.
     */
    public void pickImage() {
        isScanning = false;
        FragmentActivity activity = getActivity();

        List<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);

        if (activity != null) {
            PermissionUtil.request(activity, permissions, 0, () -> {
                Intent chooserIntent = new Intent(Intent.ACTION_PICK);
                chooserIntent.setType("image/*");
                startActivityForResult(chooserIntent, 109);
                return Unit.INSTANCE;
            });
        }

    }

    // Scan image from file path
    public final void decodeImageAndScan(String  path) {
        // Decode image to Bitmap
        Bitmap bitmap = BitmapDecoder.decodeSampled(path,
                (int) AppLog.getScreenWidth(getContext()),
                (int) AppLog.getScreenHeight(getContext()));

        // Create ZBar Image wrapper for bitmap
        Image barcode = null;
        // Decodes a sampled bitmap no bigger than the screen, copies its ARGB pixels into a ZBar
        // "RGB4" image and converts it to "Y800" greyscale, the format the camera frames use. It
        // passes true so no camera preview is touched.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // One int per pixel: a 1080x1920 bitmap needs 2,073,600 ints, about 8.3 MB.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        barcode = new Image(width, height, "RGB4");
        barcode.setData(pixels);

        // Convert to grayscale
        barcode = barcode.convert("Y800");

        // Scan the image
        boolean foundBarcode = scanImageAndHandle(barcode, true);

        // If no barcode found, show a message
        if (!foundBarcode) {
            // The no-code dialog is posted through the UI thread and uiDispatcher, and both its
            // buttons only close it; a null activity throws NullPointerException here, which is
            // swallowed.
            try {
                getActivity().runOnUiThread(() -> {
                    uiDispatcher.post(() -> {
                        AlertDialogKt.showConfirmActionDialog(
                                getContext(),
                                null,
                                "barcode or qr code not found",
                                CollectionUtil.getString(R.string.dialog_cancel),
                                CollectionUtil.getString(R.string.dialog_ok),
                                () -> {
                                    return Unit.INSTANCE;
                                }
                        );
                        return Unit.INSTANCE;
                    });
                });
            } catch (NullPointerException e) {
            }
        }
    }

    // --- Camera Functions ---
    public static Camera openCamera() {
        // Camera.open opens the first back-facing camera; any failure is logged and null is
        // returned.
        Camera c = null;
        try {
            c = Camera.open();
        } catch (Exception e) {
            AppLog.info("check", "Can't get camera Instance");
        }
        return c;
    }

    /**
     * Returns false only while requestingPermission is set; otherwise it returns true even when no
     * camera could be opened. Each call makes a new handler and preview and replaces whatever the
     * container held before.
     */
    public final boolean initCamera() {
        if (requestingPermission) {
            AppLog.info("check", "isRequestingPermission");
            return false;
        }
        AppLog.info("check", " getCamera");

        handler = new Handler();
        camera = openCamera(); // Acquire the camera resource
        cameraPreview = new CameraPreview(getContext(), camera, previewCallback, autoFocusCallback);
        binding.cameraContainer.removeAllViews();    //clear view before add view
        binding.cameraContainer.addView(cameraPreview);

        if (camera != null) {
            previewing = true;
            Camera.Parameters param = camera.getParameters();
            Camera.Size pictureSize = param.getPreviewSize();
            int cameraWidth;
            int cameraHeigth;

            // Puts the short side as width and the long side as height, matching a portrait
            // screen: a 1280x720 preview gives 720 wide, 1280 high.
            cameraWidth = pictureSize.width < pictureSize.height ? pictureSize.width : pictureSize.height;
            cameraHeigth = pictureSize.width >= pictureSize.height ? pictureSize.width : pictureSize.height;


            // Screen size is read in dp and turned into pixels.
            float screenHeigth = AppLog.toPixels(AppLog.getScreenHeightDp(getContext()), getContext());
            float screenWidth = AppLog.toPixels(AppLog.getScreenWidthDp(getContext()), getContext());

            // Preview height scaled so the preview fills the screen width with its aspect ratio
            // kept, e.g. a 1280x720 preview on a screen 1080 pixels wide gives
            // 1280 * 1080 / 720 = 1920.
            int height = (int) (cameraHeigth * screenWidth / cameraWidth);

            cameraPreview.getLayoutParams().width = (int) screenWidth;
            cameraPreview.getLayoutParams().height = height;


            // Centres the preview, then moves it down by 60 scaled units, but never below the top.
            // With screen height 2340, preview 1920 and pixelScale 3: 210 + 180 = 390, clamped to
            // 0. With 1600, 1920 and pixelScale 2: -160 + 120 = -40, so the preview rises 40
            // pixels.
            float marginTop = (screenHeigth - height) / 2 + pixelScale * 60;
            if (marginTop > 0) {
                marginTop = 0;
            }
            (
                    (ViewGroup.MarginLayoutParams) cameraPreview.getLayoutParams()).setMargins(0, (int) marginTop, 0, 0);
            AppLog.info("check", " getCamera mCamera " + (camera != null));
        }

        AppLog.info("check", " getCamera mCamera " + (camera != null));
        return true;
    }

    /**
     * Does nothing without a camera. The preview callback is cleared before stopPreview and
     * release so no frame is handled after release; the preview view is then told it has no
     * camera.
     */
    public final void releaseCamera() {
        if (camera != null) {
            previewing = false;
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
            cameraPreview.setCamera(null);
            AppLog.info("check", "Release Camera");
        }
    }

    // --- Camera Callbacks ---
    public CameraPreview cameraPreview;
    /**
     * initCamera refuses to run while this is true; the camera permission result for code 203
     * clears it.
     */
    public boolean requestingPermission = false;
    /**
     * Re-arms autofocus only while previewing, so the focus loop ends when the preview stops;
     * autoFocus errors are only printed.
     */
    public Runnable autoFocusRunnable = new Runnable() {
        @Override
        public void run() {
            AppLog.info("check", "previewing: " + previewing);
            if (previewing == true) {
                try {
                    camera.autoFocus(autoFocusCallback);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    public Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            // Each finished focus attempt, successful or not, schedules the next one a second
            // later, so focusing repeats about once per second.
            handler.postDelayed(autoFocusRunnable, 1000);
        }
    };

    /**
     * Each frame is wrapped as a "Y800" image of the current preview size; in the camera's default
     * NV21 format the first width*height bytes are the greyscale plane this reads.
     */
    public Camera.PreviewCallback previewCallback = (data, camera) -> {
        Camera.Size size = camera.getParameters().getPreviewSize();

        Image barcode = new Image(size.width, size.height, "Y800");
        barcode.setData(data);
        scanImage(barcode);
    };

    @Override
    public void onScanResult(String rawText) {
        // Text the parser rejects (null) is ignored; accepted text is filled in and searched
        // through uiDispatcher.
        ScanResult result = ScanParser.parse(rawText);
        if (result == null) return;
        uiDispatcher.post(() -> {
            searchScannedText(result.getText());
            return null;
        });
    }

    /**
     * The input always shows the text, but only non-empty text starts a search.
     */
    public void searchScannedText(String text) {
        binding.searchInput.setText(text);
        if (text != null && !text.isEmpty()) {
            onSearchSubmitted(text);
        }
    }

    //DownloadThumbnail
    @Override
    public void openBookById(int bookId) {
        // This only opens the book's detail page, using a thumbnail path found
        // in the list.
        openBookDetailById(bookId, getThumbnailPathForBook(bookId));
    }

    // Requests the thumbnail link for the first queued book
    public void requestNextThumbnail() {
        // Sends only the head of the queue. The entry is removed and the next one sent when its
        // link response arrives.
        if (!pendingBookIds.isEmpty()) {
            // If a link request is already running, loadBookThumbnailLink returns at once, so
            // calling this again sends nothing extra.
            loadBookThumbnailLink(pendingBookIds.get(pendingBookIds.firstKey()), ThumbnailUtil.getDensitySuffix(getActivity()));
        }
    }

    /**
     * Searches top-level rows only and keeps the last match, so books held inside a BookPack are
     * not found here; returns null when nothing matches.
     */
    public String getThumbnailPathForBook(int bookId) {
        AppLog.verbose("CheckRejectedExecutionException", "getThumnailPathFromBookID");
        if (books == null) {
            return null;
        } else {
            String path = null;
            for (Book2 book : books) {
                if (book.getBookId() == bookId) {
                    path = book.getThumbnailPath();
                }
            }
            return path;
        }
    }

    /**
     * Takes the book id from the request key, e.g. "getBookThumbnailLink/4521" gives "4521". It
     * makes the thumbnail directory if needed and, when a top-level row has that id, saves under
     * that book's own file name instead of the path passed in.
     */
    public void downloadBookThumbnail(String requestKey, String link, String filePath) {
        if (!ToastUtil.isNetworkAvailable(getContext())) {
            if ("NIP".equals(AppConfig.appCode)) {
                MessageUtil.show(getContext(), "Internet connection appears to be offline \n" +
                        "ไม่สามารถเชื่อมต่ออินเทอร์เน็ตได้");
            } else {
                MessageUtil.show(getContext(), "No internet connection. Cannot connect to server");
            }
            return;
        }

        StringTokenizer tokenizer = new StringTokenizer(requestKey, "/");
        String[] tokens = new String[2];
        int i = 0;
        while (tokenizer.hasMoreElements()) {
            tokens[i] = tokenizer.nextToken();
            i++;
        }

        String bookId = tokens[1];
        AppLog.info("check", "thumbnail bookId = " + bookId);

        String thumbnailDirPath = AppConfig.storagePath + "small/";
        File thumbnailDir = new File(thumbnailDirPath);

        if (!thumbnailDir.isDirectory()) {
            boolean success = thumbnailDir.mkdirs();
            AppLog.info("check", "hasDirCreated = " + success);
        }
        //set thumbnail path
        for (Book2 book : books) {
            String id = "" + book.getBookId();
            if (bookId.equals(id)) {
                filePath = thumbnailDirPath + book.getThumbnailFileName();
                break;
            }
        }
        downloadThumbnailByUrl(bookId, filePath, link);
    }

    /**
     * Tags the download with "downloadThumbnailByUrl/<id>" so the listener can recover the id, and
     * saves the image to fileSpecifiedUrl.
     */
    public final void downloadThumbnailByUrl(String bookId, String fileSpecifiedUrl, String thumbnailUrl) {

        ThumbnailDownloadTask task = new ThumbnailDownloadTask(
                "downloadThumbnailByUrl/" + bookId,
                fileSpecifiedUrl,
                new ThumbnailDownloadTask.Listener() {

                    @Override
                    public void onDownloaded(String requestId, boolean success, String savedPath) {
                        StringTokenizer tokenizer = new StringTokenizer(requestId, "/");
                        String[] tokens = new String[2];
                        int i = 0;
                        while (tokenizer.hasMoreElements()) {
                            tokens[i] = tokenizer.nextToken();
                            i++;
                        }
                        // get bookId
                        String bookId = tokens[1];
                        AppLog.info("check", "thumbnail bookId = " + bookId);

                        // While the tab is shown, refreshes the list only when the downloaded
                        // book is in the rows currently on screen, including books inside a
                        // visible pack. Off-screen rows pick up the file when they are next drawn.
                        int index = firstVisibleItem;
                        // getActivity is checked on every pass so a detached fragment stops the
                        // scan. A match inside a pack only leaves the inner loop, so the scan of
                        // visible rows goes on; a match on a single row ends it.
                        while (getActivity() != null && index < firstVisibleItem + visibleItemCount && index < binding.resultList.getCount()) {
                            Book2 bookVisible = (Book2) binding.resultList.getItemAtPosition(index);
                            if (bookVisible != null) {
                                if (bookVisible.getBookId() == -5) {
                                    ArrayList<Book2> bookList = ((BookPack) bookVisible).getBooks();
                                    for (Book2 book : bookList) {
                                        if (book.getBookId() == Integer.parseInt(bookId)) {
                                            getActivity().runOnUiThread(updateAdapterRunnable);
                                            break;
                                        }
                                    }
                                } else {
                                    if (bookVisible.getBookId() == Integer.parseInt(bookId)) {
                                        getActivity().runOnUiThread(updateAdapterRunnable);
                                        break;
                                    }
                                }
                            }
                            index++;
                        }

                        // Runs after the refresh check for every finished download of this book
                        // id.
                        String thumbnailDirPath = AppConfig.storagePath + "small/";
                        int bookIdInt = Integer.parseInt(bookId);
                        ThumbnailUtil.markDownloaded(thumbnailDirPath, bookIdInt);
                    }

                    @Override
                    public void onProgress(String requestId, int bytesRead, long contentLength, long done) {
                    }
                }
        );
        task.execute(thumbnailUrl);
    }

    //Server api for thumbnail
    public void loadBookThumbnailLink(int bookId, String thumbnail_size) {
        // A second request while one is running is dropped here; requestNextThumbnail sends it
        // again later from the queue.
        AppLog.info("check", "getBookThumbnailLink bookid : " + bookId);
        if (isDownloadingThumb) {
            return;
        }
        isDownloadingThumb = true;

        // The server gets the density-based size suffix and the book id; a JSON error here is only
        // printed and the request is still sent.
        JSONObject jsonObjSend = new JSONObject();
        try {
            jsonObjSend.put("size", thumbnail_size);
            jsonObjSend.put("book_id", bookId);
            AppLog.trace("check", jsonObjSend.toString(2));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Tagged "getBookThumbnailLink/<id>"; the callback reads the id back from character 21 on,
        // right after that prefix.
        ApiRequestTask getBookThumbnailLink = new ApiRequestTask("getBookThumbnailLink/" + bookId, "MyBook", "getBookThumbnailLink", jsonObjSend,
                new ApiRequestTask.Callback() {
                    @Override
                    public void onASKAsyncTaskFinishedResponseString(String resultKey, String resultString) {
                        // A tab that was left drops the answers to its requests.
                        if (getActivity() == null) return;
                        JSONObject jsonObjRecv = null;
                        Boolean success = false;

                        // success stays false for a null body or any JSON error, and the book is
                        // then only dropped from the queue.
                        if (resultString != null) {
                            try {
                                jsonObjRecv = new JSONObject(resultString);
                                AppLog.info("check", "jsonObjRecv = " + jsonObjRecv.toString());

                                JSONObject responseStatus = jsonObjRecv.getJSONObject("status");
                                String message = responseStatus.getString("message");
                                success = (Boolean) responseStatus.get("success");
                                responseStatus.optInt("code", 99);
                                responseStatus.optString("description", "Unknown error, please try again later");

                                AppLog.info("check", "success = " + success);
                                AppLog.info("check", "message = " + message);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        AppLog.info("check", "bookid = " + resultKey.substring(21));
                        // "getBookThumbnailLink/" is 21 characters, so "getBookThumbnailLink/4521"
                        // yields 4521.
                        int bookId = Integer.parseInt(resultKey.substring(21));

                        if (success) {
                            if (jsonObjRecv != null) {
                                try {
                                    String link = jsonObjRecv.getString("link");
                                    AppLog.info("check", "link from json = " + link);
                                    // The path saved when the id was queued replaces the default
                                    // "<id>_1.jpgmeb" name and is used up here;
                                    // downloadBookThumbnail may still replace it with the row's
                                    // own file name.
                                    String fileSpecifiedUrl = AppConfig.storagePath + "small/" + bookId + "_1.jpgmeb";

                                    if (pendingThumbPaths.containsKey(bookId)) {
                                        fileSpecifiedUrl = pendingThumbPaths.get(bookId);
                                        pendingThumbPaths.remove(bookId);
                                    }
                                    downloadBookThumbnail(resultKey, link, fileSpecifiedUrl);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // A refused or failed link leaves its book without a thumbnail; it is
                        // dropped from the queue all the same, so the next one is sent.
                        if (!pendingBookIds.isEmpty()) {
                            // findKeyByValue gives the queue key holding this book id so that
                            // entry, and no other, is removed.
                            Integer key = findKeyByValue(pendingBookIds, bookId);
                            AppLog.info("check", "bookIdQueue remove key = " + key);
                            AppLog.info("check", "bookIdQueue remove bookid = " + bookId);

                            pendingBookIds.remove(key);
                        }

                        // Cleared before requestNextThumbnail so the next queued id gets past the
                        // isDownloadingThumb check.
                        isDownloadingThumb = false;
                        // Continue processing the next bookId in the queue
                        requestNextThumbnail();
                    }

                    @Override
                    public void onASKAsyncTaskFinishedResponseStream(String resultKey, InputStream resultStream) {
                    }
                }, false);

        getBookThumbnailLink.execute(SEARCH_URL);
    }

    // --- Search Functions ---
    public final void onSearchSubmitted(String keyword) {
        // Leaves camera mode for good: scanning stops, paging and the list reset, the camera is
        // released and the keyboard hidden. Text the URL check accepts gets a browser prompt;
        // anything else is searched.
        isScanning = false;

        currentPage = 0;
        books.clear();
        showResults();
        releaseCamera();

        Activity activity = getActivity();
        if (activity != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(binding.searchInput.getWindowToken(), 0);
        }

        if (AmountInputFilter.isUrl(keyword)) {
            openInBrowser(keyword);
        } else {
            searchBooks(keyword);
        }
    }

    public final void searchBooks(String keyword) {
        // No request is made while offline, only a message is shown.
        if (!ToastUtil.isNetworkAvailable(getContext())) {
            if ("NIP".equals(AppConfig.appCode)) {
                MessageUtil.show(getContext(), "Internet connection appears to be offline \n" +
                        "ไม่สามารถเชื่อมต่ออินเทอร์เน็ตได้");
            } else {
                MessageUtil.show(getContext(), "No internet connection. Cannot connect to server");
            }
            return;
        }
        // Empty or null keywords are refused with a message.
        if (keyword == null || "".equals(keyword)) {
            MessageUtil.show(getContext(), "No keyword to search or keyword is too short");
            return;
        }


        binding.resultList.setVisibility(View.VISIBLE);
        setFooterVisibility(View.INVISIBLE);

        // Every search here is an ISBN search over all prices, newest first.
        String type = "ISBN";
        String scope = "All";
        String order = "Descending";
        String sort = "Date";

        // A new keyword clears rows and paging; the same keyword keeps pageCount, so resubmitting
        // it after onSearchSubmitted reset currentPage to 0 asks for page 1 again.
        if (this.keyword != null && !this.keyword.equals(keyword)) {
            if (books != null) {
                books.clear();
            }
            this.currentPage = 0;
            this.pageCount = 0;
        }
        this.keyword = keyword;
        searchType = type;
        searchScope = scope;
        sortField = sort;
        sortOrder = order;

        int currentPageTab = this.currentPage;
        // Once pageCount is known, nothing is sent while a search is in flight or when all pages
        // are loaded (pageCount 3, currentPage 3 returns). While pageCount is 0 the request always
        // goes out.
        if ((isSearching || currentPageTab >= this.pageCount) && this.pageCount > 0) {
            return;
        }
        pageRequested = currentPageTab;
        currentPageTab++;

        AppLog.trace("currentPageTab1 " + this.currentPage + " nextPage " + currentPageTab + " pageCount " + this.pageCount);

        String typeParam = searchType.toLowerCase();
        String scopeParam = searchScope.toLowerCase();
        String sortParam = sortField.toLowerCase();
        String orderParam = sortOrder.toLowerCase();

        // With the fixed values above: type "isbn" stays as is, sort "date" maps to "date", and
        // the order becomes "desc"; the scope is sent as "all".
        typeParam = typeParam == null ? "title" : typeParam.contains("keyword") ? "tag" : typeParam;
        sortParam = sortParam.contains("best seller") ? "sale_count" : sortParam.contains("price") ? "book_baht_price" : sortParam.contains("rating") ? "rating" : "date";
        if (orderParam.contains("ascending")) {
            sortParam = "asc";
        } else {
            orderParam = "desc";
        }

        // An empty version name is sent if the package lookup fails.
        String versionName = "";
        try {
            versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        // page_no is the 1-based page after currentPage, and result_per_page 80 matches the 80.0
        // used to derive pageCount.
        JSONObject jsonObjSend = new JSONObject();
        try {
            JSONObject filterJson = new JSONObject();
            filterJson.put("type", typeParam);
            filterJson.put("value", keyword);

            JSONObject sortJson = new JSONObject();
            sortJson.put("type", orderParam);
            sortJson.put("by", sortParam);

            jsonObjSend.put("filter", filterJson);
            jsonObjSend.put("sort", sortJson);
            jsonObjSend.put("price", scopeParam);
            jsonObjSend.put("app_id", AppConfig.appId);
            jsonObjSend.put("app_type_id", AppConfig.appTypeId);
            jsonObjSend.put("app_platform", "AND");
            jsonObjSend.put("app_ver", versionName);
            jsonObjSend.put("result_per_page", "80");
            jsonObjSend.put("page_no", String.valueOf(currentPageTab));
            if (AppLog.bundleInfo != null) {
                jsonObjSend.put("bundle_type", AppLog.bundleInfo.bundleType);
            }
            AppLog.trace("check", jsonObjSend.toString(7));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        this.isSearching = true;
        // The full-screen loading view shows only for the first page of a fresh search; later
        // pages rely on the placeholder row.
        if (this.pageCount == 0 && this.currentPage == 0) {
            binding.loadingView.setVisibility(View.VISIBLE);
        }

        // The key carries the keyword and page number. The callback reads the page after the last
        // ':' and, for promo results, the keyword after the 17-character "userSearchItems_/"
        // prefix.
        ApiRequestTask userSearchTask = new ApiRequestTask("userSearchItems_/" + keyword + ":" + currentPageTab, "Store", "userSearchItems",
                jsonObjSend, new ApiRequestTask.Callback() {

            // Runs with the key built above; the page and, for promo results, the promo code come
            // from that key rather than from fields that may have changed since.
            @Override
            public void onASKAsyncTaskFinishedResponseString(String resultKey, String resultString) {
                // A tab that was left drops the answers to its requests.
                if (getActivity() == null) return;
                JSONObject objRecv = null;
                // Kept when there is no response body, so a failed request shows "Connection
                // timeout".
                String message = "Connection timeout";
                Boolean success = false;
                if (resultString != null) {
                    try {
                        objRecv = new JSONObject(resultString);
                        AppLog.info("check", "jsonObjRecv = " + objRecv.toString());

                        JSONObject objStatus = objRecv.getJSONObject("status");
                        String statusMessage = objStatus.getString("message");
                        success = (Boolean) objStatus.get("success");
                        objStatus.optInt("code", 99);
                        String description = objStatus.optString("description", "Unknown error, please try again later");

                        AppLog.info("check", "success = " + success);
                        AppLog.info("check", "message = " + statusMessage);
                        message = description;
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }

                // When success is true objRecv is non-null, because success is only set after the
                // body parsed.
                if (success) {
                    JSONObject objData;
                    try {
                        objData = objRecv.getJSONObject("data");
                        if (objData == null) {
                            AppLog.info("check", "userSearchItems_: data is null!");
                            isSearching = false;
                            binding.loadingView.setVisibility(View.GONE);
                            return;
                        }
                        String apiResultType = objData.optString("result_type", "search");
                        JSONArray items = objData.getJSONArray("items");
                        totalCount = objData.getInt("count");
                        // Example: count 161 gives ceil(2.0125) = 3 pages.
                        pageCount = (int) Math.ceil(totalCount / 80.0);

                        int newPage = currentPage;
                        try {
                            // "userSearchItems_/9786160000000:2" gives page 2; if that fails, the
                            // page is taken as one past the current one.
                            newPage = Integer.parseInt(resultKey.substring(resultKey.lastIndexOf(":") + 1));
                        } catch (Exception e) {
                            e.printStackTrace();
                            newPage = currentPage + 1;
                        }
                        currentPage = newPage;

                        AppLog.info("check", "userSearchItems_: currentPageTab1 " + currentPage + " pageCount " + pageCount);
                        for (int i = 0; i < items.length(); i++) {
                            JSONObject bookRow = items.getJSONObject(i);
                            AppLog.info("check", "item bookRow = " + bookRow.toString(2));
                            Book2 book = new BookParser(bookRow).parse();
                            if ("promo".equals(apiResultType)) {
                                // "userSearchItems_/PROMO10:1" gives "PROMO10": characters 17 up
                                // to the last ':'.
                                book.setPromo_code(resultKey.substring(17, resultKey.lastIndexOf(":")));
                            }
                            // Each book is placed in the rows before its thumbnail is handled, so
                            // it shows even when no image arrives.
                            addBook(book);
                            //set filename
                            File thumbnailDir = new File(AppConfig.storagePath + "small/");
                            String fileSpecificThumbPath = AppConfig.storagePath + "small/" + book.getThumbnailFileName();
                            if (!thumbnailDir.isDirectory()) {
                                boolean dirCreated = thumbnailDir.mkdirs();
                                AppLog.info("check", "hasDirCreated = " + dirCreated);
                            }
                            String thumbnailPath = book.getThumbnailPath();
                            //download thumbnail
                            int bookId = book.getBookId();
                            // An existing file needs nothing; a book with no path is queued once
                            // for a link request; a book with a path is downloaded now from that
                            // path plus the density suffix and ".gif".
                            if (!book.isThumbnailFileExists(AppConfig.storagePath + "small/")) {
                                if (thumbnailPath == null || thumbnailPath.equals("null") || thumbnailPath.equals("")) {
                                    if (!pendingBookIds.containsValue(bookId)) {
                                        pendingCounter++;
                                        pendingBookIds.put(pendingCounter, bookId);
                                        pendingThumbPaths.put(bookId, fileSpecificThumbPath); // save filename
                                    }
                                } else {
                                    thumbnailPath += ThumbnailUtil.getDensitySuffix(getActivity()) + ".gif";
                                    downloadThumbnailByUrl("" + bookId, fileSpecificThumbPath, thumbnailPath);
                                }
                            }
                        }

                        // Hide keyboard
                        InputMethodManager imm = null;
                        // The keyboard is hidden again, since the response can arrive after the
                        // user has reopened it.
                        Activity activity = getActivity();
                        if (activity != null) {
                            imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(binding.searchInput.getWindowToken(), 0);

                        }

                        // Order matters: the old placeholder goes and a new one comes before the
                        // adapter is notified, and the thumbnail queue starts only after the rows
                        // exist.
                        onPageLoaded();
                        showResults();
                        isSearching = false;
                        binding.loadingView.setVisibility(View.GONE);

                        requestNextThumbnail();

                    } catch (JSONException e1) {
                        // A malformed data block resets the loading state with no dialog.
                        isSearching = false;
                        binding.loadingView.setVisibility(View.GONE);
                        e1.printStackTrace();
                    }
                } else {
                    isSearching = false;
                    binding.loadingView.setVisibility(View.GONE);
                    // message is reassigned above, so it is copied into an effectively final local
                    // for the lambda.
                    String msg = message;
                    uiDispatcher.post(() -> {
                        AlertDialogKt.showConfirmActionDialog(
                                getContext(),
                                "Search error",
                                msg,
                                CollectionUtil.getString(R.string.dialog_cancel),
                                CollectionUtil.getString(R.string.dialog_ok),
                                () -> {
                                    return Unit.INSTANCE;
                                }
                        );
                        return Unit.INSTANCE;
                    });
                }
            }

            @Override
            public void onASKAsyncTaskFinishedResponseStream(String resultKey, InputStream resultStream) {
            }
        }, false);
        // Both search and thumbnail-link requests go to SEARCH_URL; the second and third
        // constructor arguments choose the server call.
        userSearchTask.execute(SEARCH_URL);

        AppLog.info("Check", "Send messege to server for: " + keyword);
    }

    // --- Permissions ---
    public final void requestCameraPermission(List<String> permission) {
        // Uses request code 203, which onRequestPermissionsResult also checks; without an activity
        // nothing is requested.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            PermissionUtil.request(activity, permission, 203, () -> {
                // Both outcomes return Unit; a refused initCamera is only logged.
                if (!initCamera()) {
                    AppLog.info("check", "startScan camera is null: getCameraInstance cameraReady false");
                    return Unit.INSTANCE;
                }
                return Unit.INSTANCE;
            });

        }
    }

    // --- Image Processing ---
    public final boolean scanImage(Image barcode) {
        // Live frames pass false so the preview stops on the first hit and no later frame starts a
        // second search.
        return scanImageAndHandle(barcode, false);
    }

    public final boolean scanImageAndHandle(Image barcode, boolean keepPreviewRunning) {
        // scanImage returns the number of symbols found; 0 means no code in this image.
        int result = scanner.scanImage(barcode);

        if (result != 0) {
            if (!keepPreviewRunning) {
                previewing = false;
                camera.setPreviewCallback(null);
                camera.stopPreview();
            }

            // With several symbols, the input ends up holding the last one's data, and only that
            // text is searched.
            for (Symbol sym : scanner.getResults()) {
                binding.searchInput.setText(sym.getData());
                barcodeScanned = true;
                AppLog.info("Check", "Reading...");
            }

            // onSearchSubmitted also releases the camera, so after a live hit the camera stays
            // closed until startScan runs again.
            onSearchSubmitted(binding.searchInput.getText().toString());
            return true;  // barcode found
        }

        return false; // no barcode found
    }

    @Override
    public void openBook(Book2 book) {
        // Same choice as a list click: promo rows pass their pricing and subscription data, other
        // rows pass the -1 and null defaults.
        if (book.getPromo_code() != null) {
            openBookDetail(book.getBookId(),
                    book.getThumbnailPath(),
                    book.getPromo_code(),
                    book.getPriceBaht(),
                    book.getBuyAsSubscription(),
                    book.getSubsPackageId(),
                    book.getArticleCode());
        } else {
            openBookDetail(book.getBookId(), book.getThumbnailPath(), null, -1d, false, -1, null);
        }
    }

    public void openBookDetailById(int bookId, String thumbnailPath) {
        openBookDetail(bookId, thumbnailPath, null, -1d, false, -1, null);
    }

    /**
     * Checks the network before the id, so offline taps on placeholder rows still show the offline
     * message. Negative ids (placeholders -1, packs -5) open nothing.
     */
    public void openBookDetail(int bookId, String bookThumbnailPath, String promoCode, double priceDiscount, boolean buyAsSubscription, int subsPackageId, String articleCode) {
        if (!ToastUtil.isNetworkAvailable(getContext())) {
            if ("NIP".equals(AppConfig.appCode)) {
                MessageUtil.show(getContext(), "Internet connection appears to be offline \n" +
                        "ไม่สามารถเชื่อมต่ออินเทอร์เน็ตได้");
            } else {
                MessageUtil.show(getContext(), "No internet connection. Cannot connect to server");
            }
            return;
        }
        if (bookId < 0) return;

        FragmentActivity activity = getActivity();

        // subsPackageId is passed only when positive, otherwise null; the price is always passed,
        // -1 when there is no promo.
        BookDetailInitialData initialData = new BookDetailInitialData(
                bookId,
                null,
                bookThumbnailPath,
                null,
                null,
                null,
                null,
                null,
                Double.valueOf(priceDiscount),
                null,
                promoCode, subsPackageId > 0 ? Integer.valueOf(subsPackageId) : null,
                null,
                null,
                null,
                null,
                null
        );
        BookDetailLauncher.launch(activity, initialData);
    }


    /**
     * Linear scan in ascending key order, returning the first key whose value equals the one
     * given, or null; value itself must not be null since equals is called on it.
     */
    public static <T, E> T findKeyByValue(SortedMap<T, E> map, E value) {
        for (Map.Entry<T, E> entry : map.entrySet()) {
            if (value.equals(entry.getValue())) {
                return entry.getKey(); // Return the key if value matches
            }
        }
        return null; // Return null if no match is found
    }

    public final void openInBrowser(String url) {
        // The URL is opened only after the user confirms; cancelling only closes the dialog.
        uiDispatcher.post(() -> {
            AlertDialogKt.showConfirmActionDialog(
                    getContext(),
                    CollectionUtil.getString(R.string.scanner_open_browser_title),
                    ResourceUtil.getString(R.string.scanner_open_browser_description, " \"" + url + "\" "),
                    CollectionUtil.getString(R.string.dialog_cancel),
                    CollectionUtil.getString(R.string.dialog_open),
                    () -> {
                        AmountInputFilter.openUrl(getActivity(), url);
                        return Unit.INSTANCE;
                    }
            );
            return Unit.INSTANCE;
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful picks with code 109 are handled; content URIs are resolved to a path
        // through UriUtil, others use the URI path directly.
        if (requestCode == 109 && resultCode == Activity.RESULT_OK) {

            Uri imageUri = data.getData();
            String path = null;
            if (imageUri == null) return;
            if ("content".equals(imageUri.getScheme())) {
                path = UriUtil.getPath(getContext(), imageUri);
            } else {
                path = imageUri.getPath();
            }
            decodeImageAndScan(path);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Empty result arrays return early and leave requestingPermission as it was; a denial
        // shows a message and leaves the camera closed.
        if (requestCode == 203) {
            if (grantResults.length == 0 || permissions.length == 0) {
                return;
            }
            requestingPermission = false;
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                MessageUtil.show(getContext(), "Need Camera permission.");
            } else {
                initCamera();
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Runs on every scroll callback, so while offline the offline message repeats as the list
     * moves.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (!ToastUtil.isNetworkAvailable(getContext())) {
            if ("NIP".equals(AppConfig.appCode)) {
                MessageUtil.show(getContext(), "Internet connection appears to be offline \n" +
                        "ไม่สามารถเชื่อมต่ออินเทอร์เน็ตได้");
            } else {
                MessageUtil.show(getContext(), "No internet connection. Cannot connect to server");
            }
            return;
        }

        AppLog.verbose("Check", "onScroll firstVisibleItem:" + firstVisibleItem +
                ", visibleItemCount:" + visibleItemCount +
                ", totalItemCount" + totalItemCount +
                ", pageCount" + pageCount +
                ", currentPageTab" + currentPage);

        // End reached when the visible window touches the last item: first 10 with 6 visible out
        // of 16 items counts.
        boolean isReachEnd = firstVisibleItem + visibleItemCount >= totalItemCount;

        // Stored before the load check so the thumbnail download callback sees the current visible
        // range.
        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;

        AppLog.info("onScroll", "firstVisibleItem" + firstVisibleItem +
                "  visibleItemCount" + visibleItemCount +
                "  totalItemCount" + totalItemCount);

        // Loads more only when the end is reached, the list holds more than one item, and pages
        // remain.
        if (!(!isReachEnd || totalItemCount <= 1 || this.currentPage >= this.pageCount)) {
            AppLog.info("onScroll", "LoadmorefirstVisibleItem" + firstVisibleItem +
                    "  visibleItemCount" + visibleItemCount +
                    "  totalItemCount" + totalItemCount);

            // Only when the input still holds the searched keyword, so text edited but not
            // submitted never pages the old results; searchBooks applies its own in-flight check.
            if (this.keyword.contentEquals(String.valueOf(binding.searchInput.getText()))) {
                searchBooks(this.keyword);
            }
        }
    }

    public void applyTypeface() {
        // The manual hint gets the asset typeface; the input background changes only when rounded
        // corners are configured.
        binding.manualHint.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), FontAssets.fontPath));

        if (AppConfig.useRoundedCorners) {
            binding.searchInput.setBackgroundResource(R.drawable.rounded_corner_white);
        }
    }

    public final void showManualHint() {
        // The hint text is set from resources, which showManualHint repeats on each resume.
        binding.manualHint.setText(ResourceUtil.getString(R.string.scan_manual_text));
    }
}
