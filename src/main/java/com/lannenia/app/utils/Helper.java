package com.lannenia.app.utils;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lannenia.app.R;
import com.lannenia.app.adapters.MyFilesRecyclerViewAdapter;
import com.lannenia.app.database.MedicalRecords;
import com.lannenia.app.database.QueryHelper;
import com.lannenia.app.dialogs.ProgressDialogCustom;
import com.lannenia.app.models.MedicalRecordsListResponse;
import com.lannenia.app.models.MedicalRecordsUploadResponse;
import com.lannenia.app.webservices.WebServiceHelper;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.vansuita.pickimage.bean.PickResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Shared helpers of the screens: network state, dialogs, keyboard, the app's image folders, dates,
 * image loading and downloading, favourites and the local copy of the medical records.
 */
public class Helper {

    /**
     * What isUrlValid gives for a missing or non-http address: no Picasso handler loads it, so
     * Picasso reports an error and the caller's fallback image shows.
     */
    private static final String INVALID_URL = "invalid://no-image";

    /**
     * Status of a record file that is on the device (the value the upload and view screens use);
     * 0 means not fetched yet.
     */
    private static final int STATUS_ON_DEVICE = 2;
    private static final int STATUS_NOT_FETCHED = 0;

    /**
     * Resets the filter choices and their spinner positions.
     */
    public void clearConstants() {
        Globals.city = "";
        Globals.town = "";
        Globals.gender = "";
        Globals.expertise = "";
        Globals.availability = "";
        Globals.favourite = false;
        Globals.spinnerCityPos = 0;
        Globals.spinnerTownPos = 0;
        Globals.spinnerGenderPos = 0;
        Globals.spinnerExpertisePos = 0;
        Globals.spinnerAvailablityPos = 0;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * A progress dialog showing message, not cancellable by the user; the caller shows and
     * dismisses it.
     */
    public static ProgressDialogCustom proggressDialog(Context context, String message) {
        ProgressDialogCustom progressDialog = new ProgressDialogCustom(context, message);
        progressDialog.setCancelable(false);
        return progressDialog;
    }

    public static void hideSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Path of the app folder with this name (e.g. the folderImages, folderThumbnails or profile
     * string) in the app's external files dir, or its internal files dir when there is no external
     * storage. The folder is created when missing.
     */
    public static String getPath(Context context, String folder) {
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = new File(base, folder);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * Full path of the file with this name in the app folder (see getPath).
     */
    public static String getFilename(Context context, String folder, String fileName) {
        return getPath(context, folder) + "/" + fileName;
    }

    /**
     * Rewrites date from pattern fromFormat to pattern toFormat, e.g. "2020-03-01" from
     * "yyyy-MM-dd" to "dd-MMM-yyyy" gives "01-Mar-2020". A date not in fromFormat comes back as
     * it is.
     */
    public static String getDateFormat(String date, String fromFormat, String toFormat) {
        try {
            return new SimpleDateFormat(toFormat, Locale.US)
                    .format(new SimpleDateFormat(fromFormat, Locale.US).parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
            return date;
        }
    }

    /**
     * The calendar's date in this pattern.
     */
    public static String getDateFormatCalender(String format, Calendar calendar) {
        return new SimpleDateFormat(format, Locale.US).format(calendar.getTime());
    }

    /**
     * Returns url when it is an http or https address, otherwise a value Picasso fails on (so its
     * error callback runs).
     */
    public static String isUrlValid(String url) {
        if (URLUtil.isNetworkUrl(url)) {
            return url;
        }
        return INVALID_URL;
    }

    /**
     * True for null, blank, "NA" or "N/A" (any case).
     */
    public static boolean isNullOrNaOrEmpty(String value) {
        if (value == null) {
            return true;
        }
        String trimmed = value.trim();
        return trimmed.isEmpty() || trimmed.equalsIgnoreCase("NA") || trimmed.equalsIgnoreCase("N/A");
    }

    /**
     * Appends boldText in bold, then normalText, to builder.
     */
    public static void boldString(String boldText, String normalText, SpannableStringBuilder builder) {
        int start = builder.length();
        builder.append(boldText);
        builder.setSpan(new StyleSpan(Typeface.BOLD), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(normalText);
    }

    /**
     * Shows the picture at url (a user picture) in imageView through Picasso's caches, with the
     * default picture while loading and on failure; the progress bar hides when it is done.
     */
    public static void loadImageFromCache(Context context, String url, final ImageView imageView, final ProgressBar progressBar) {
        Picasso.with(context).load(isUrlValid(url))
                .placeholder(R.drawable.default_profile_pic)
                .error(R.drawable.default_profile_pic)
                .into(imageView, hideOnDone(progressBar));
    }

    /**
     * Like loadImageFromCache, but fetches the picture again, reading and writing no cache (for a
     * picture just replaced under the same address).
     */
    public static void loadImageWithoutCache(Context context, String url, final ImageView imageView, final ProgressBar progressBar) {
        Picasso.with(context).load(isUrlValid(url))
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                .placeholder(R.drawable.default_profile_pic)
                .error(R.drawable.default_profile_pic)
                .into(imageView, hideOnDone(progressBar));
    }

    private static Callback hideOnDone(final ProgressBar progressBar) {
        return new Callback() {
            @Override
            public void onSuccess() {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError() {
                progressBar.setVisibility(View.GONE);
            }
        };
    }

    /**
     * Fetches the user's picture from url in the background and saves it as fileName in the
     * profile folder, where the screens look for it first.
     */
    public static void downloadProfileImage(Context context, final String url, String fileName) {
        final File target = new File(getFilename(context, context.getString(R.string.profile), fileName));
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                downloadFile(url, target);
            }
        });
    }

    /**
     * A download of url into the images folder as fileName, for the caller to enqueue with the
     * DownloadManager.
     */
    public static DownloadManager.Request downloadImage(Context context, String url, String fileName) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(fileName);
        request.setDestinationUri(Uri.fromFile(new File(getFilename(context, context.getString(R.string.folderImages), fileName))));
        return request;
    }

    /**
     * Writes the picked image to path as a JPEG scaled to fit maxHeight x maxWidth (ImageOptimize)
     * and returns path. context must be an AppCompatActivity. The pick's file is handed over as a
     * file Uri, which ImageOptimize reads straight from disk (a content Uri would need its
     * provider to expose a file path).
     */
    public static String uploadImage(Context context, PickResult pickResult, String path, int maxHeight, int maxWidth) {
        ImageOptimize imageOptimize = new ImageOptimize((AppCompatActivity) context, path, maxHeight, maxWidth);
        return imageOptimize.compressImage(Uri.fromFile(new File(pickResult.getPath())).toString());
    }

    /**
     * Toggles the heart (red when favourite) and sends the new flag ("true"/"false") for the doctor
     * drId or, when drId is empty, the facility facilityId. Offline the heart stays and a toast
     * tells why.
     */
    public static void setFavorite(Context context, ImageView imageView, String drId, String facilityId) {
        boolean favourite = !isFavouriteShown(context, imageView);
        if (isNetworkConnected(context)) {
            imageView.setImageResource(favourite ? R.drawable.ic_favourite_red : R.drawable.ic_favourite);
        }
        new WebServiceHelper().callFavoriteAsyncTask(context, drId, facilityId, Globals.userID, String.valueOf(favourite));
    }

    /**
     * True when the image view shows the red heart.
     */
    private static boolean isFavouriteShown(Context context, ImageView imageView) {
        Drawable shown = imageView.getDrawable();
        Drawable red = ContextCompat.getDrawable(context, R.drawable.ic_favourite_red);
        return shown != null && red != null && shown.getConstantState() == red.getConstantState();
    }

    /**
     * Stores the listed records that are not on the device yet. Their thumbnails are fetched into
     * the thumbnails folder before this returns, so a grid built next shows them; the full images
     * are fetched when a record is opened. Blocks until the thumbnails are fetched.
     */
    public static void saveDataToDatabase(Context context, MedicalRecordsListResponse response) {
        QueryHelper queryHelper = new QueryHelper(context);
        String folderImages = context.getString(R.string.folderImages);
        String folderThumbnails = context.getString(R.string.folderThumbnails);
        final List<MedicalRecords> newRecords = new ArrayList<>();
        for (MedicalRecordsUploadResponse.Document document : response.getDocument()) {
            if (queryHelper.isMedicalRecordAvailable(document.getImageFile())) {
                continue;
            }
            newRecords.add(new MedicalRecords(document.getImageFile(), document.getFormat(),
                    document.getSubjectDate(), document.getUrl(), document.getNotes(),
                    document.getOwnerUserId(), document.getDocType(), document.getCreatedAt(),
                    getFilename(context, folderImages, document.getImageFile()), STATUS_NOT_FETCHED,
                    document.getThumbUrl(), getFilename(context, folderThumbnails, document.getImageFile()),
                    STATUS_NOT_FETCHED, document.getUpdatedAt()));
        }
        // Network access is not allowed on the main thread, so the thumbnails are fetched on a
        // worker thread and this one waits for it.
        Thread fetcher = new Thread(new Runnable() {
            @Override
            public void run() {
                for (MedicalRecords record : newRecords) {
                    if (downloadFile(record.getThumbUrl(), new File(record.getThumbPath()))) {
                        record.setThumbStatus(STATUS_ON_DEVICE);
                    }
                }
            }
        });
        fetcher.start();
        try {
            fetcher.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        for (MedicalRecords record : newRecords) {
            queryHelper.insertMyRecords(record);
        }
    }

    /**
     * An adapter over the stored records of the type named by the string typeResId (e.g.
     * R.string.txt_testResult), newest first.
     */
    public static MyFilesRecyclerViewAdapter getMedicalRecordsList(Context context, int typeResId) {
        QueryHelper queryHelper = new QueryHelper(context);
        List<MedicalRecords> records = queryHelper.getRequiredMedicalRecordsList(context.getString(typeResId));
        return new MyFilesRecyclerViewAdapter(context, records, R.layout.list_my_files, typeResId);
    }

    /**
     * Saves what url answers into target; false when url is not http(s) or the fetch fails.
     */
    private static boolean downloadFile(String url, File target) {
        if (!URLUtil.isNetworkUrl(url)) {
            return false;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.i("Download", "HTTP " + connection.getResponseCode() + " for " + url);
                return false;
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
                in.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            target.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
