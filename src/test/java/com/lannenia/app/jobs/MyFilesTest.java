/*
 * Exercises the records screen end to end against a test server. Records are seeded straight on
 * the server through a shared OkHttp client, so the app meets them as if they came from another
 * device. Each step clicks through the app's screens. Because the screens are launched separately,
 * each screen's result is handed back by hand with receiveResult. The server is then queried
 * directly to confirm what was stored. Private helpers pick images from PickImageDialog, play the
 * system's part in a DownloadManager download, and wait until a tab's list has an adapter. The
 * tests also cover a cancelled download, offline use, tab recreation and refresh errors.
 */
package com.lannenia.app.jobs;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lannenia.app.AppTestBase;
import com.lannenia.app.R;
import com.lannenia.app.activities.AddFileActivity;
import com.lannenia.app.activities.HomeActivity;
import com.lannenia.app.activities.MyFilesActivity;
import com.lannenia.app.activities.NavigationDrawerActivity;
import com.lannenia.app.activities.UpdateFileActivity;
import com.lannenia.app.activities.ViewFileActivity;
import com.lannenia.app.utils.Helper;
import com.lannenia.app.utils.Globals;
import com.vansuita.pickimage.dialog.PickImageDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The user's records under three tabs, from the server and the local database; add, view
 * (downloaded when not on the device), update and delete.
 */
public class MyFilesTest extends AppTestBase {

    /**
     * Used only by the helpers that seed and read the server directly, outside the app's own
     * networking.
     */
    private static final OkHttpClient HTTP = new OkHttpClient();

    @Test
    public void addViewUpdateAndDeleteRecords() throws Exception {
        // The returned id is sent as user_id with every direct upload and list query below.
        String id = signedInUser("03001313001");
        // The seeded record exists only on the server, so the app has its thumbnail from the list
        // but no local image.
        uploadOnServer(id, "Test Result", "blood.jpg", "Blood count", "2020-03-01");
        HomeActivity home = launch(HomeActivity.class, new Intent());
        home.findViewById(R.id.img_btn_lab).performClick();
        MyFilesActivity files = launch(MyFilesActivity.class, nextStarted(home));
        RecyclerView prescriptions = list(files, "prescriptionFragment");
        // The prescription tab starts empty because the seeded record's type is Test Result.
        assertEquals(0, prescriptions.getAdapter().getItemCount());

        // Add: pick a photo, then the add screen uploads it with its notes.
        Fragment tab = files.getSupportFragmentManager().findFragmentByTag("prescriptionFragment");
        tab.getView().findViewById(R.id.btn_add_file).performClick();
        // In this tab the picker dialog lives in the tab fragment's child fragment manager, so
        // that manager is the one searched.
        pickImage(files, tab.getChildFragmentManager(), 400, 300);
        Intent addIntent = nextStarted(files);
        AddFileActivity add = launch(AddFileActivity.class, addIntent);
        ((EditText) add.findViewById(R.id.ed_notes)).setText("Dr. Khan's prescription");
        add.findViewById(R.id.btn_submit).performClick();
        // The upload finishes asynchronously, and the add screen only finishes afterwards, so the
        // test waits for that.
        waitFor(add::isFinishing);
        // Passing the add screen's result code back lets the records screen reload; the count of
        // one depends on that reload.
        shadowOf(files).receiveResult(addIntent, shadowOf(add).getResultCode(), null);
        assertEquals(1, prescriptions.getAdapter().getItemCount());
        assertEquals("Dr. Khan's prescription", serverRecords(id, "Prescription").get(0).getAsJsonObject().get("notes").getAsString());

        // View a record from another device: its thumbnail came with the list, the image is downloaded.
        files.findViewById(R.id.txt_test_result).performClick();
        RecyclerView results = list(files, "testResultFragment");
        assertEquals(1, results.getAdapter().getItemCount());
        // A RecyclerView creates no child views until it is laid out, so it is given a 480 by 800
        // box before getChildAt(0).
        results.layout(0, 0, 480, 800);
        results.getChildAt(0).performClick();
        Intent viewIntent = shadowOf(files).getNextStartedActivity();
        // Launching from a copy leaves viewIntent as it was, because it is matched again in
        // receiveResult when the record is deleted.
        ViewFileActivity view = launch(ViewFileActivity.class, new Intent(viewIntent));
        // Deleting before the picture is on the device leaves the screen usable.
        view.findViewById(R.id.img_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // The record survives this delete: it is still on the server later and is updated and then
        // deleted there.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Only now does the image arrive, after the delete attempt, by way of the same completion
        // broadcast the system would send.
        File image = completeDownload();
        assertTrue(image.exists());
        assertEquals("Blood count", ((TextView) view.findViewById(R.id.txt_notes)).getText().toString());
        // The server's year-month-day date is shown as a two-digit day, an abbreviated month name
        // and the year.
        assertEquals("01-Mar-2020", ((TextView) view.findViewById(R.id.txt_date)).getText().toString());

        // Update: new date, notes and image.
        view.findViewById(R.id.btn_update).performClick();
        Intent updateIntent = shadowOf(view).getNextStartedActivity();
        UpdateFileActivity update = launch(UpdateFileActivity.class, new Intent(updateIntent));
        update.findViewById(R.id.txt_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so index 4 is May; this matches month 05 on the
        // server and May on screen.
        picker.updateDate(2021, 4, 9);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((EditText) update.findViewById(R.id.ed_notes)).setText("Blood count, repeated");
        update.findViewById(R.id.img_file).performClick();
        // On the update screen the picker is in the activity's own fragment manager.
        pickImage(update, update.getSupportFragmentManager(), 600, 450);
        update.findViewById(R.id.btn_submit).performClick();
        waitFor(update::isFinishing);
        // The view screen reads the update's result code and must refresh its notes and date in
        // place.
        shadowOf(view).receiveResult(updateIntent, shadowOf(update).getResultCode(), null);
        assertEquals("Blood count, repeated", ((TextView) view.findViewById(R.id.txt_notes)).getText().toString());
        assertEquals("09-May-2021", ((TextView) view.findViewById(R.id.txt_date)).getText().toString());
        JsonObject updated = serverRecords(id, "Test Result").get(0).getAsJsonObject();
        assertEquals("2021-05-09", updated.get("subject_date").getAsString());
        assertEquals("Blood count, repeated", updated.get("notes").getAsString());
        // The seeded image is 300 pixels wide and the new pick is 600, so a width of 600 shows
        // that the server's image was replaced.
        assertEquals(600, widthOf(updated.get("url").getAsString()));
        // A second update starts from the new values.
        view.findViewById(R.id.btn_update).performClick();
        Intent again = shadowOf(view).getNextStartedActivity();
        // The next update screen receives the new notes, and the date in the server's
        // year-month-day form.
        assertEquals("Blood count, repeated", again.getStringExtra("image_note"));
        assertEquals("2021-05-09", again.getStringExtra("image_date"));

        // Delete, confirmed in the dialog.
        view.findViewById(R.id.img_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // The confirmed delete finishes the view screen once the server has answered.
        waitFor(view::isFinishing);
        // Handing the view screen's result back to the records screen makes the test-result tab
        // drop the row.
        shadowOf(files).receiveResult(viewIntent, shadowOf(view).getResultCode(), null);
        assertEquals(0, results.getAdapter().getItemCount());
        assertEquals(0, serverRecords(id, "Test Result").size());
        // The downloaded copy of the image is removed from the device together with the record.
        assertFalse(image.exists());
    }

    @Test
    public void removedDownloadLeavesTheRecordShown() throws Exception {
        String id = signedInUser("03220000003");
        uploadOnServer(id, "Others", "gone.jpg", "Removed", "2020-04-02");
        // Drawer position 2 leads to the records screen, the same entry the offline test opens.
        MyFilesActivity files = launch(MyFilesActivity.class, openFromDrawer(launch(HomeActivity.class, new Intent()), 2));
        files.findViewById(R.id.txt_other).performClick();
        RecyclerView others = list(files, "othersFilesFragment");
        others.layout(0, 0, 480, 800);
        others.getChildAt(0).performClick();
        ViewFileActivity view = launch(ViewFileActivity.class, new Intent(shadowOf(files).getNextStartedActivity()));
        // The download is cancelled before it completes, so its query finds no row.
        context.getSystemService(DownloadManager.class).remove(0L);
        context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        // Idling the main looper runs the app's broadcast receiver before the notes are read.
        shadowOf(Looper.getMainLooper()).idle();
        // The notes that came with the list are still shown although the image never arrived.
        assertEquals("Removed", ((TextView) view.findViewById(R.id.txt_notes)).getText().toString());
    }

    @Test
    public void recordsAreKeptForOfflineUse() throws Exception {
        String id = signedInUser("03001313002");
        uploadOnServer(id, "Others", "xray.jpg", "Chest X-ray", "2020-01-10");
        uploadOnServer(id, "Others", "scan.jpg", "Ultrasound", "2020-02-20");
        HomeActivity home = launch(HomeActivity.class, new Intent());
        MyFilesActivity files = launch(MyFilesActivity.class, openFromDrawer(home, 2));
        files.findViewById(R.id.txt_other).performClick();
        assertEquals(2, list(files, "othersFilesFragment").getAdapter().getItemCount());
        // The thumbnails then go missing from the device.
        for (File thumb : new File(Helper.getFilename(context, context.getString(R.string.folderThumbnails), "")).listFiles())
            thumb.delete();

        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        // With no active network info the app sees no connection, so the next screen must load
        // from local storage.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // A new records screen is opened from the old one's drawer, so nothing is carried over in
        // memory.
        MyFilesActivity offline = launch(MyFilesActivity.class, openFromDrawer(files, 2));
        offline.findViewById(R.id.txt_other).performClick();
        RecyclerView grid = list(offline, "othersFilesFragment");
        // Both records are still listed, from the local database.
        assertEquals(2, grid.getAdapter().getItemCount());
        // Their rows show "not available", with no spinner.
        grid.layout(0, 0, 480, 800);
        View row = grid.getChildAt(0);
        assertEquals(View.GONE, row.findViewById(R.id.pb_img).getVisibility());
        // getCreatedFromResId identifies the placeholder by its drawable resource, confirming that
        // the not-available image is shown.
        assertEquals(R.drawable.not_availble, shadowOf(((ImageView) row.findViewById(R.id.img_file)).getDrawable()).getCreatedFromResId());

        // Adding needs the network.
        Fragment tab = offline.getSupportFragmentManager().findFragmentByTag("othersFilesFragment");
        tab.getView().findViewById(R.id.btn_add_file).performClick();
        pickImage(offline, tab.getChildFragmentManager(), 200, 200);
        AddFileActivity add = launch(AddFileActivity.class, nextStarted(offline));
        add.findViewById(R.id.btn_submit).performClick();
        // The submit is refused before any upload, and the server still holds just the two seeded
        // records.
        assertEquals(context.getString(R.string.noInternetConnection), dialogMessage());
        assertEquals(2, serverRecords(id, "Others").size());
    }

    @Test
    public void tabsShowOneListAlsoAfterRecreation() {
        signedInUser("03110000005");
        ActivityController<MyFilesActivity> screen = Robolectric.buildActivity(MyFilesActivity.class, new Intent()).setup();
        MyFilesActivity files = screen.get();
        // Switches tabs away and back; each switch waits until the tab's list has an adapter.
        list(files, "prescriptionFragment");
        files.findViewById(R.id.txt_other).performClick();
        list(files, "othersFilesFragment");
        files.findViewById(R.id.txt_prescription).performClick();
        list(files, "prescriptionFragment");
        // A single child in the container means the tabs replace one another instead of stacking.
        assertEquals(1, ((ViewGroup) files.findViewById(R.id.fragment_container)).getChildCount());
        // Recreation restores fragments from saved state, and the container must still hold one
        // child afterwards.
        screen.recreate();
        list(screen.get(), "prescriptionFragment");
        assertEquals(1, ((ViewGroup) screen.get().findViewById(R.id.fragment_container)).getChildCount());
    }

    /** In each tab, a refresh that the server answers with an error ends and says so. */
    @Test
    public void refreshAnsweredWithErrorEndsAndSaysSo() {
        String id = signedInUser("03440000002");
        MyFilesActivity files = launch(MyFilesActivity.class, new Intent());
        String[] tags = {"prescriptionFragment", "testResultFragment", "othersFilesFragment"};
        int[] tabs = {R.id.txt_prescription, R.id.txt_test_result, R.id.txt_other};
        list(files, tags[0]);
        for (int i = 0; i < 3; i++) {
            // The real id is restored before each switch so the tab's first load succeeds.
            Globals.userID = id;
            files.findViewById(tabs[i]).performClick();
            list(files, tags[i]);
            Fragment tab = files.getSupportFragmentManager().findFragmentByTag(tags[i]);
            SwipeRefreshLayout swipe = tab.getView().findViewById(R.id.swipe_refresh_layout);
            // Only the refresh is sent with an id the server does not know, which draws the error
            // answer.
            Globals.userID = "unknown";
            // Because onRefresh is called directly, the spinner is turned on by hand, and the
            // assertion below checks that the tab turns it off again.
            swipe.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) tab).onRefresh();
            assertEquals(context.getString(R.string.unknownReason), dialogMessage());
            assertFalse(swipe.isRefreshing());
            // Dismissing the dialog keeps it from answering the next round's message check.
            ShadowDialog.getLatestDialog().dismiss();
        }
    }

    /** Opens the drawer entry at this position and returns the intent it starts. */
    static Intent openFromDrawer(NavigationDrawerActivity activity, int position) {
        activity.findViewById(R.id.img_btn_menu).performClick();
        ListView menu = activity.findViewById(R.id.lv_menu);
        // getView builds the row for the position, because a menu that is not laid out has no
        // child view to pass as the clicked one.
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
        // Half a second on the main looper lets any delayed start run before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return nextStarted(activity);
    }

    /** Picks a new w x h photo from the gallery in the shown PickImageDialog. */
    static void pickImage(FragmentActivity host, FragmentManager manager, int w, int h) throws IOException {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = null;
        // Takes the last PickImageDialog among the manager's fragments.
        for (Fragment f : manager.getFragments()) {
            if (f instanceof PickImageDialog) {
                dialog = (DialogFragment) f;
            }
        }
        ArrayList<View> gallery = new ArrayList<>();
        // The Gallery option is found by its visible text.
        dialog.getDialog().getWindow().getDecorView().findViewsWithText(gallery, "Gallery", View.FIND_VIEWS_WITH_TEXT);
        gallery.get(0).performClick();
        // System.nanoTime gives each pick its own file name, so repeated picks within one test do
        // not overwrite each other.
        File photo = new File(host.getCacheDir(), "photo" + System.nanoTime() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // The pixels are blank; only the size matters, for the width checks on the server's
            // copy.
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Clicking Gallery started an activity; answering with RESULT_OK and a file Uri stands in
        // for the gallery's reply.
        shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
    }

    /** Waits for the tab's list to be filled and returns it. */
    private static RecyclerView list(MyFilesActivity files, String tag) {
        // A one-element array lets the lambda hand the found view out, since a lambda cannot
        // assign a local variable.
        RecyclerView[] list = new RecyclerView[1];
        waitFor(() -> {
            Fragment f = files.getSupportFragmentManager().findFragmentByTag(tag);
            // The fragment or its view can be null while the tab is being created; an adapter
            // being set is taken to mean the list is filled.
            return f != null && f.getView() != null
                    && (list[0] = f.getView().findViewById(R.id.rv_files)).getAdapter() != null;
        });
        return list[0];
    }

    /** Completes the one enqueued download as the system would: the file, then the broadcast. */
    private File completeDownload() throws IOException {
        DownloadManager manager = context.getSystemService(DownloadManager.class);
        // Index 0 is the first enqueued request; this helper expects exactly one download.
        DownloadManager.Request request = shadowOf(manager).getRequest(0);
        File target = new File(shadowOf(request).getDestination().getPath());
        // Fetches the request's source URL and writes it to its destination; Files.copy throws if
        // the file already exists.
        try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
            Files.copy(in, target.toPath());
        }
        // A successful status lets the app's query of the download see it as finished.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        shadowOf(Looper.getMainLooper()).idle();
        return target;
    }

    /** Uploads a record from another device of the user. */
    private static void uploadOnServer(String userId, String type, String name, String notes, String date) throws IOException {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        RequestBody image = RequestBody.create(MediaType.parse("image/jpeg"), jpeg.toByteArray());
        // The same JPEG is sent as both the image and the thumbnail, with the record's fields as
        // form parts.
        RequestBody form = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("image", name, image).addFormDataPart("thumb_image", name, image)
                .addFormDataPart("user_id", userId).addFormDataPart("doc_type", type)
                .addFormDataPart("notes", notes).addFormDataPart("subject_date", date).build();
        // The response is closed unread; only the stored record matters.
        HTTP.newCall(new Request.Builder().url(SERVER.getBaseUrl() + "api/document/upload").post(form).build()).execute().close();
    }

    /** The server's records of this type. */
    static JsonArray serverRecords(String userId, String type) throws IOException {
        RequestBody form = new FormBody.Builder().add("user_id", userId).add("doc_type", type).build();
        String json = HTTP.newCall(new Request.Builder().url(SERVER.getBaseUrl() + "api/document/list").post(form).build())
                .execute().body().string();
        // The records are the "document" array of the answer object.
        return new JsonParser().parse(json).getAsJsonObject().getAsJsonArray("document");
    }

    private static int widthOf(String url) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds makes decodeStream fill outWidth without decoding any pixels.
        options.inJustDecodeBounds = true;
        try (InputStream in = new URL(url).openStream()) {
            BitmapFactory.decodeStream(in, null, options);
        }
        return options.outWidth;
    }
}
